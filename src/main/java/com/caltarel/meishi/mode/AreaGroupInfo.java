package com.caltarel.meishi.mode;

public class AreaGroupInfo {
	public int gid;
	public String name;
	public int type;
}
