// Stand-in for the umeng social SDK's SinaSsoHandler (the same handler as c_2, under its full name).
package com.umeng.socialize.sso;

public class SinaSsoHandler extends c_2 {
}
