// Stand-in for the umeng push SDK's register callback: PushAgent.enable hands it the device token.
package com.umeng.message;

public interface IUmengRegisterCallback {
	void onRegistered(String registrationId);
}
