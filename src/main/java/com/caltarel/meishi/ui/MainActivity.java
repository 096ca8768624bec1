/*
 * Runs the launch splash: it picks one of two overlay pictures, tries a scheduled welcome image
 * from stored JSON or else a single cached one, and then hands off to MainActivity2. Background
 * threads wait one second and post to the shared handler. The handler either opens MainActivity2
 * directly (MSG_GO_MAIN) or fades the overlay out (MSG_FADE_OUT) and then starts a once-per-second
 * countdown (MSG_COUNTDOWN). The jumped flag is shared by the handler, the skip button and the
 * image click, so only the first of them leaves the screen; the two click paths also cancel the
 * timer and null the handler. onDestroy clears pending messages while the handler still exists.
 */
package com.caltarel.meishi.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.caltarel.meishi.R;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.category.UnreadBadge;
import com.caltarel.meishi.codec.AppConfig;
import com.caltarel.meishi.database.DatabaseHelper2;
import com.caltarel.meishi.download.ImageCache;
import com.caltarel.meishi.mode.NextImg;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.util.BitmapUtils;
import com.caltarel.meishi.util.TrackingUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Timer;

import external.sdk.startup.StartupHook;

public class MainActivity extends Activity {
	/**
	 * Message codes read by the handler below: leave at once, fade out the overlay, and tick the
	 * countdown.
	 */
	final public static int MSG_GO_MAIN = 1;
	final public static int MSG_FADE_OUT = 2;
	final public static int MSG_COUNTDOWN = 3;
	final public static int MSG_FOUR = 4;
	final public static int MSG_FIVE = 5;
	SharedPreferences prefs;
	ImageView welcomeImage, welcomeOverlayImage;
	String clickTrackingUrl;
	int showDuration = 2 * 1000;
	/**
	 * Decremented before it is shown, so the button reads 3, 2, 1 and the screen leaves on the
	 * tick that reaches 1.
	 */
	int countdownSeconds = 4;
	private Timer countdownTimer;
	private TextView skipButton;
	private String nextImageJson;
	String clickHref = "";
	/**
	 * Set by whichever path leaves first (the countdown end, the skip button or a welcome image
	 * click); the other paths check it and stop.
	 */
	boolean jumped = false;
	/**
	 * Created on the main thread during construction, so the view changes and activity starts in
	 * each case run there, while the timer and sleeper threads only send it messages.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_COUNTDOWN:
				// With the timer at delay 0 and period 1000 ms, ticks at 0, 1 and 2 seconds show
				// 3, 2 and 1, so the screen leaves about two seconds after the fade-out ends.
				countdownSeconds--;
				skipButton.setVisibility(View.VISIBLE);
				skipButton.setText("跳过" + countdownSeconds);
				if (countdownSeconds == 1) {
					jumped = true;
					Intent intent = new Intent(MainActivity.this,
							MainActivity2.class);
					startActivity(intent);
					countdownTimer.cancel();
					MainActivity.this.finish();
				}
				break;
			case MSG_GO_MAIN:
				// Skipped once a click or the countdown has already left, so MainActivity2 is not
				// opened twice.
				if (!jumped) {
					Intent intent = new Intent(MainActivity.this,
							MainActivity2.class);
					startActivity(intent);
					// the intro shows once, over the tabs of the first launch
					if (!prefs.getBoolean("introduct_shown", false)) {
						prefs.edit().putBoolean("introduct_shown", true).commit();
						startActivity(new Intent(MainActivity.this, IntroductActivity.class));
					}
					MainActivity.this.finish();
				}
				break;
			case MSG_FADE_OUT:
				// Fades the top overlay from opaque to clear in 200 ms, uncovering welcomeImage
				// beneath it.
				Animation animation = new AlphaAnimation(1.0f, 0.0f);
				animation.setDuration(200);
				animation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation anim) {

					}

					@Override
					public void onAnimationRepeat(Animation anim) {

					}

					@Override
					public void onAnimationEnd(Animation anim) {
						welcomeOverlayImage.setVisibility(View.GONE);
						// A click during the fade has already left the screen, so no countdown
						// timer is created.
						if (jumped) {
							return;
						}
						// Ticks every second starting immediately; the timer thread only posts
						// MSG_COUNTDOWN and leaves the UI work to the handler.
						countdownTimer = new Timer();
						countdownTimer.schedule(new java.util.TimerTask() {

							@Override
							public void run() {
								handler.sendEmptyMessage(MSG_COUNTDOWN);
							}
						}, 0, 1000);
					}
				});
				welcomeOverlayImage.startAnimation(animation);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		StatisticsHelper.startActivityStats(this);
		BaseActivity.initDeviceId(this);
		prefs = getSharedPreferences("config",
				MODE_PRIVATE);
		// Without a signed-in user the stored private messages are wiped.
		if (UserSession.getInstance().userInfo == null) {
			getSharedPreferences("privatemessage", MODE_PRIVATE).edit().clear()
					.commit();
		}
		AppConfig.firstStartupFlag = true;
		AppConfig.secondStartupFlag = true;
		AppConfig.thirdStartupFlag = true;
		AppConfig.fourthStartupFlag = true;
		AppConfig.sixthStartupFlag = false;

		// Stored as whole seconds in a string: "3" gives 3000 ms, and anything non-numeric falls
		// back to 2000 ms.
		String showTime = prefs.getString("start_image_click_time", "2");
		try {
			showDuration = Integer.parseInt(showTime) * 1000;
		} catch (NumberFormatException e) {
			showDuration = 2 * 1000;
		}

		skipButton = (TextView) findViewById(R.id.btn_skip);
		skipButton.setClickable(true);
		skipButton.setVisibility(View.GONE);
		skipButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!jumped) {
					StatisticsHelper.logEvent(MainActivity.this, "welcome",
							"welcome_skip_click");
					jumped = true;
					Intent intent = new Intent(MainActivity.this,
							MainActivity2.class);
					startActivity(intent);
					// the countdown only starts after the fade-out
					if (countdownTimer != null) {
						countdownTimer.cancel();
					}
					// Once nulled, the null checks in the later sleeper threads and in onDestroy
					// skip the handler.
					handler = null;
					MainActivity.this.finish();
				}
			}
		});

		welcomeImage = (ImageView) findViewById(R.id.iv_welcom);
		welcomeOverlayImage = (ImageView) findViewById(R.id.iv_welcom_out);
		// i runs from 1 to 10, so i % 2 picks between the two overlay pictures about evenly; for
		// example, 7 gives 1 and pic_welcome_2.
		int i = (int) (Math.random() * 10 + 1);
		System.out.println(i % 2);
		switch (i % 2) {
		case 0:
			welcomeOverlayImage.setBackgroundResource(R.drawable.pic_welcome_1);
			break;
		case 1:
			welcomeOverlayImage.setBackgroundResource(R.drawable.pic_welcome_2);
			break;
		}
		welcomeOverlayImage.setVisibility(View.VISIBLE);
		welcomeImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clicks only count when a shown welcome image has set a link; with no link the
				// image does nothing.
				if (!TextUtils.isEmpty(clickHref)) {
					if (!jumped) {
						TrackingUtils.sendTrackingUrl(MainActivity.this, clickTrackingUrl);
						StatisticsHelper.logEvent(MainActivity.this, "welcome",
								"welcome_click");
						jumped = true;
						// the countdown task must not post to the cleared handler
						if (countdownTimer != null) {
							countdownTimer.cancel();
						}
						handler = null;
						Intent intent = new Intent(MainActivity.this,
								MainActivity2.class);
						// The link travels to MainActivity2 in the url extra.
						intent.putExtra("url", clickHref);
						startActivity(intent);
						MainActivity.this.finish();
					}
				}
			}
		});
		// With no scheduled-image JSON the splash leaves after one second without fading.
		// Otherwise a scheduled image is tried first, then the single cached image; either success
		// leads to the fade and countdown, and failure of both leaves after one second.
		nextImageJson = prefs.getString("start_image_next_json", null);
		if (TextUtils.isEmpty(nextImageJson)) {
			new Thread() {
				public void run() {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					handler.sendEmptyMessage(MSG_GO_MAIN);
				};
			}.start();
		} else {
			if (tryShowNextImage()) {
				// The skip button appears at once for a scheduled image; for the cached image it
				// appears with the first countdown tick.
				skipButton.setVisibility(View.VISIBLE);
				new Thread() {
					public void run() {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						if (handler != null)
							handler.sendEmptyMessage(MSG_FADE_OUT);
					};
				}.start();
			} else if (tryShowCachedImage()) {
				new Thread() {
					public void run() {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						if (handler != null)
							handler.sendEmptyMessage(MSG_FADE_OUT);
					};
				}.start();
			} else {
				new Thread() {
					public void run() {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						if (handler != null)
							handler.sendEmptyMessage(MSG_GO_MAIN);
					};
				}.start();
			}
		}
		DatabaseHelper2.prepareDatabase(this);
		UnreadBadge.refresh(true);
		// The shortcut broadcast is sent only while add_shortcut is unset; the flag is written
		// after a successful send, so an exception leaves it unset and the next launch tries
		// again.
		String flag = prefs.getString("add_shortcut", "");
		if (flag == null || "".equals(flag)) {
			try {
				createShortcut();
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("add_shortcut", "yes");
				editor.commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}


		StartupHook.attach(this);
	}

	/**
	 * Parses the JSON as a list of NextImg and shows the first entry that showNextImage accepts;
	 * malformed JSON yields false, so the caller falls back to the cached image.
	 */
	private boolean tryShowNextImage() {
		boolean shown = false;
		Gson gson = new Gson();
		try {
			Type type = new TypeToken<List<NextImg>>() {
			}.getType();
			List<NextImg> imageList = gson.fromJson(nextImageJson, type);
			for (NextImg nextImage : imageList) {
				shown = showNextImage(nextImage);
				if (shown) {
					break;
				}
			}
		} catch (JsonSyntaxException e) {
			shown = false;
		}
		return shown;
	}

	/**
	 * Times are epoch seconds compared strictly: with start 100 and end 200, now 150 shows and now
	 * 200 does not. If either parse fails the end stays 0, so the window is empty and false is
	 * returned.
	 */
	private boolean showNextImage(NextImg nextImage) {
		String start = nextImage.start_time;
		String end = nextImage.end_time;
		long lstart = 0;
		long lend = 0;
		try {
			lstart = Long.parseLong(start);
			lend = Long.parseLong(end);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		long now = System.currentTimeMillis() / 1000;
		if (now > lstart && now < lend) {
			try {
				// The per-image preference holds a cache key and, after "@@", a tracking URL. For
				// "k@@t", "k" must be cached and its own preference must read "true" before the
				// image is used, and "t" is requested once the image is set.
				String cloudFile = prefs.getString(
						"start_image_next" + nextImage.image, null);
				if (cloudFile == null)
					return false;
				String[] split = cloudFile.split("@@");
				if (split.length > 0) {
					ImageCache imageCache = new ImageCache(MainActivity.this);
					if (imageCache.isCached(split[0])) {
						if ("true".equals(prefs.getString(split[0], ""))) {
							File file = imageCache.getCacheFile(split[0]);
							clickHref = nextImage.href;
							clickTrackingUrl = nextImage.click_trackingURL;
							try {
								showDuration = Integer
										.parseInt(nextImage.show_time) * 1000;
							} catch (NumberFormatException e) {
								return false;
							}
							try {
								welcomeImage.setImageBitmap(BitmapUtils
										.decodeFile(file));
								if (split.length > 1) {
									TrackingUtils.sendTrackingUrl(MainActivity.this,
											split[1]);
								}
							} catch (Exception e) {
								// a failed display still counts as shown
							}
							return true;
						}
					}
				}
			} catch (Exception e) {
			}
		}
		return false;
	}

	/**
	 * Uses the same "@@" split as showNextImage but reads the start_image preference and has no
	 * time window; clickTrackingUrl is assigned even when nothing is shown.
	 */
	private boolean tryShowCachedImage() {
		boolean shown = false;
		clickTrackingUrl = prefs.getString("start_image_click", null);
		String cloudFile = prefs.getString("start_image", null);
		if (cloudFile != null) {
			String[] split = cloudFile.split("@@");
			if (split.length > 0) {
				ImageCache imageCache = new ImageCache(MainActivity.this);
				if (imageCache.isCached(split[0])) {
					if ("true".equals(prefs.getString(split[0], ""))) {
						File file = imageCache.getCacheFile(split[0]);
						clickHref = prefs.getString("start_image_href", "");
						welcomeImage
								.setImageBitmap(BitmapUtils.decodeFile(file));
						if (split.length > 1) {
							TrackingUtils.sendTrackingUrl(MainActivity.this, split[1]);
						}
						shown = true;
					}
				}
			}
		}
		return shown;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		StatisticsHelper.recordEvent("welcome");
		StatisticsHelper.logEvent(this, "welcome", "page_show");
		super.onResume();
		StatisticsHelper.resumeStats(this);
	}

	@Override
	protected void onDestroy() {
		// The handler is null after a skip or image click; otherwise this removes pending fade or
		// countdown messages so none fire after the activity is gone.
		if (handler != null)
			handler.removeCallbacksAndMessages(null);
		BitmapUtils.recycleImageView(welcomeImage);
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		StatisticsHelper.recordPageView("welcome");
		super.onPause();
		StatisticsHelper.pauseStats(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed, so the splash can only be left through its own paths.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Looks up the app label and asks the launcher favorites provider for a row with that title;
	 * the provider URI changes below API level 8, and a failed label lookup leaves the title null.
	 */
	public boolean hasShortcut(Context cx) {
		String title = null;
		try {
			final PackageManager pm = cx.getPackageManager();
			title = pm.getApplicationLabel(
					pm.getApplicationInfo(cx.getPackageName(),
							PackageManager.GET_META_DATA)).toString();
		} catch (Exception e) {

		}

		final String uriStr;
		if (android.os.Build.VERSION.SDK_INT < 8) {
			uriStr = "content://com.android.launcher.settings/favorites?notify=true";
		} else {
			uriStr = "content://com.android.launcher2.settings/favorites?notify=true";
		}
		final Uri CONTENT_URI = Uri.parse(uriStr);
		final Cursor c = cx.getContentResolver().query(
				CONTENT_URI,
				null,
				"title=?",
				new String[] { title }, null);
				if (c != null && c.getCount() > 0) {
					return true;
				}
				return false;
	}

	private void createShortcut() {
		// Asks the launcher to add a home-screen icon that opens this activity, with the duplicate
		// extra set to false.
		Intent shortcut = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");

		String title = getResources().getString(R.string.app_name);
		Parcelable icon = Intent.ShortcutIconResource.fromContext(this,
				R.drawable.ic_launcher);

		Intent intent = new Intent(this, MainActivity.class);

		shortcut.putExtra("duplicate", false);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);

		sendBroadcast(shortcut);
	}
}
