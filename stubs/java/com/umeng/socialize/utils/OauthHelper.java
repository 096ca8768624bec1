// Stand-in for the umeng social SDK's OauthHelper (the same helper as k, under its full name).
package com.umeng.socialize.utils;

public class OauthHelper extends k {
}
