// Stand-in for the umeng social SDK's SocializeEntity: the share target (descriptor) a service works for, passed back to listeners.
package com.umeng.socialize.bean;

public class SocializeEntity {
	public final String descriptor;
	public final RequestType type;

	public SocializeEntity(String descriptor, RequestType type) {
		this.descriptor = descriptor;
		this.type = type;
	}
}
