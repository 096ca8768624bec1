// Stand-in for the umeng social SDK's RequestType enum (the kind of service UMServiceFactory hands out).
package com.umeng.socialize.bean;

public enum RequestType {
	SOCIAL
}
