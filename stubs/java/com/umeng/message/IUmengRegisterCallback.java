// Stand-in for the umeng push SDK's register callback (push is never registered here, so it is never called).
package com.umeng.message;

public interface IUmengRegisterCallback {
	void onRegistered(String registrationId);
}
