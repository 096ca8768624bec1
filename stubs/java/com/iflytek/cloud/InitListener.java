// Stand-in for the iflytek speech SDK's InitListener: told when an engine is ready (0 = ready).
package com.iflytek.cloud;

public interface InitListener {
	void onInit(int code);
}
