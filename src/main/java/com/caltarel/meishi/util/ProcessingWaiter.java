/*
 * Blocks the calling thread, polling UtilityAdapter.FilterParserInfo(4) every 100 ms until it
 * returns 100. It then submits the given response mode to the application's requestManager,
 * through a single shared instance.
 */
package com.caltarel.meishi.util;

import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.netresponse.SendResponseMode;
import com.yixia.videoeditor.adapter.UtilityAdapter;

public class ProcessingWaiter {

	static ProcessingWaiter instance = new ProcessingWaiter();

	private ProcessingWaiter() {
	}

	public static ProcessingWaiter getInstance() {
		return instance;
	}

	int progress = 0;

	boolean ready;

	public void sendWhenReady(SendResponseMode responseMode) {
		progress = UtilityAdapter.FilterParserInfo(4);

		// There is no timeout: an interrupt is only printed and polling continues.
		while (progress != 100) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			progress = UtilityAdapter.FilterParserInfo(4);
		}
			
		if (progress == 100) {

			UILApplication.getInstance().requestManager
					.submit(responseMode);

		} 
	}

}
