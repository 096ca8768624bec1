// Stand-in for the umeng push SDK's unregister callback (push is never registered here, so it is never called).
package com.umeng.message;

public interface IUmengUnregisterCallback {
	void onUnregistered(String response);
}
