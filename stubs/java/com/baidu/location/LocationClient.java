// Stand-in for the Baidu location SDK's LocationClient: start() hands one fix, read from the system properties location.latitude / location.longitude (default 39.9042, 116.4074), to the registered listeners on the main thread.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	static final double DEFAULT_LATITUDE = 39.9042;
	static final double DEFAULT_LONGITUDE = 116.4074;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option;
	private boolean started;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void setLocOption(LocationClientOption option) {
		// The option is only stored, and the context in the constructor is ignored. start() gives
		// one fix whatever the scan span is, unlike the Baidu SDK, where a span of 1000 ms or more
		// repeats fixes.
		this.option = option;
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		final BDLocation fix = new BDLocation(setting("location.latitude", DEFAULT_LATITUDE),
				setting("location.longitude", DEFAULT_LONGITUDE));
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!started) {
					return;
				}
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(fix);
				}
			}
		});
	}

	public boolean isStarted() {
		return started;
	}

	public void stop() {
		started = false;
	}

	private static double setting(String key, double fallback) {
		String value = System.getProperty(key);
		if (value != null) {
			try {
				return Double.parseDouble(value.trim());
			} catch (NumberFormatException e) {
				// an unreadable setting falls back to the default
			}
		}
		return fallback;
	}
}
