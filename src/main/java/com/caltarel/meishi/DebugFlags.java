package com.caltarel.meishi;

/**
 * bug flag, 用来设置是否为debug状态下的一些测试内容
 */
public final class DebugFlags {

	/**
	 * A compile-time constant, so code guarded by it stays in the build while it is true.
	 */
	public final static boolean DEBUG = true;

}
