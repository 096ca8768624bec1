package com.caltarel.meishi.ui;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.iflytek.cloud.SpeechSynthesizer;
import com.caltarel.meishi.AdConfigManager;
import com.caltarel.meishi.R;
import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.adapter.ImagePagerAdapter;
import com.caltarel.meishi.codec.AppConfig;
import com.caltarel.meishi.codec.ItemInfo;
import com.caltarel.meishi.listeners.ClickInfoListener;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.util.TextUtils2;
import com.caltarel.meishi.util.DensityUtils;
import com.caltarel.meishi.util.ImageLoaderHelper;
import com.caltarel.meishi.util.TrackingUtils;
import com.caltarel.meishi.mode.ContentCookingParagraph;
import com.caltarel.meishi.mode.FuliaoInfo;
import com.caltarel.meishi.mode.NewADEntry;
import com.caltarel.meishi.mode.NewADInfo;
import com.caltarel.meishi.mode.ZhuliaoInfo;
import com.caltarel.meishi.mode.shoppingItemInfo;
import com.caltarel.meishi.netresponse.CookDetailResult;
import com.caltarel.meishi.view.CirclePageIndicator9;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CookDetailActivity extends BaseActivity implements View.OnClickListener {

	public static String pageTag = "";

	private boolean isLoaded;
	boolean isLoading;

	private ShoppingAdapter paragraphAdapter;
	private ArrayList<shoppingItemInfo> items;
	private SQLiteDatabase db;

	private String dishId;
	private String pageName = "CookDetail1";

	boolean isFinished = false;

	public SpeechSynthesizer mTts;

	AlertDialog alertDialog;
	private AlertDialog alertDialog2;
	boolean isHideADAd = false;

	boolean isOpen;
	public boolean isPlaying;
	public boolean isAdTouching;
	private ImageButton backButton;
	private ImageButton backButton2;
	private ImageButton mMoreButton;
	private ImageButton favButton;
	boolean isInit;

	private boolean isInShoppingList;
	private Toast toast;

	public int screenWidth2;
	public int screenHeight;

	public CookDetailResult cookDetail;
	public TextView playButtonText;
	private TextView playStepText;

	public UMSocialService mController = UMServiceFactory.getUMSocialService("meishi", RequestType.SOCIAL);

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The social SSO handler gets the result first, whatever the request code.
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		// Only request 100 returning result 101 toggles the collect state.
		if (requestCode == 100 && resultCode == 101) {
			toggleCollect();
		}
	}

	private void showShoppingListDialog() {
		if (!isInShoppingList) {
			StatisticsHelper.onEvent(CookDetailActivity.this, pageName, "pop_shopinglist_click");
			// The dialog is built once and reused. Its items come from cookDetail at first
			// opening, and later openings show the same list and checks.
			if (alertDialog2 == null) {
				alertDialog2 = new AlertDialog.Builder(this).create();
				// show() runs before the window is configured. The size, gravity and content view
				// are set on the shown dialog's window.
				alertDialog2.show();
				Window window = alertDialog2.getWindow();

				WindowManager.LayoutParams params = window.getAttributes();
				params.width = WindowManager.LayoutParams.MATCH_PARENT;
				params.height = WindowManager.LayoutParams.MATCH_PARENT;
				params.gravity = Gravity.BOTTOM;
				window.setAttributes(params);
				window.setContentView(R.layout.dialog_shoping_list);
				// 钻进动画
				window.setWindowAnimations(R.style.mystyle);
				alertDialog2.setCanceledOnTouchOutside(true);

				items = new ArrayList<shoppingItemInfo>();
				buildShoppingItems(items);
				ListView lv = (ListView) window.findViewById(R.id.lv_shoping_list);
				paragraphAdapter = new ShoppingAdapter(items);
				lv.setAdapter(paragraphAdapter);
				Button btn_ok = (Button) window.findViewById(R.id.btn_ok);
				ImageView iv_close_dialog = (ImageView) window.findViewById(R.id.iv_close_dialog);

				iv_close_dialog.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						StatisticsHelper.onEvent(CookDetailActivity.this, pageName, "shopinglist_close_click");
						alertDialog2.dismiss();
					}
				});
				btn_ok.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						StatisticsHelper.onEvent(CookDetailActivity.this, pageName, "add_shopinglist_click");
						updateShoppingList();
						alertDialog2.dismiss();

					}
				});
			} else {
				alertDialog2.show();
			}
		} else {
			// When the dish is already in the list, this removes it directly without showing the
			// dialog.
			updateShoppingList();
		}
	}

	private void buildShoppingItems(ArrayList<shoppingItemInfo> list) {
		if (cookDetail.zhuliaos != null && cookDetail.zhuliaos.size() > 0) {
			for (int i = 0; i < cookDetail.zhuliaos.size(); i++) {
				ZhuliaoInfo info = cookDetail.zhuliaos.get(i);
				shoppingItemInfo item = new shoppingItemInfo();
				item.title = info.title;
				item.unit = info.num;
				item.id = info.id;
				// Type 1 is a main ingredient and is the only type that carries an id. Type 2
				// comes from tiaoliaos and type 3 from fuliaos.
				item.type = 1;
				item.category = info.category;
				item.is_c = info.is_c;
				list.add(item);
			}
		}
		if (cookDetail.tiaoliaos != null && cookDetail.tiaoliaos.size() > 0) {
			for (int i = 0; i < cookDetail.tiaoliaos.size(); i++) {
				FuliaoInfo fuliao = cookDetail.tiaoliaos.get(i);
				shoppingItemInfo item = new shoppingItemInfo();
				item.title = fuliao.title;
				item.unit = fuliao.unit;
				item.category = fuliao.category;
				item.type = 2;
				item.is_c = fuliao.is_c;
				list.add(item);

			}
		}
		if (cookDetail.fuliaos != null && cookDetail.fuliaos.size() > 0) {
			for (int i = 0; i < cookDetail.fuliaos.size(); i++) {
				FuliaoInfo fuliao = cookDetail.fuliaos.get(i);
				shoppingItemInfo item = new shoppingItemInfo();
				item.type = 3;
				item.title = fuliao.title;
				item.unit = fuliao.unit;
				item.category = fuliao.category;
				item.is_c = fuliao.is_c;
				list.add(item);
			}
		}
	}

	public void hideKeyboard() {
		View view = commentInput;
		if (view != null) {
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/** Opens the dish referenced by the clicked paragraph view's tag. */
	class DishTagClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			ContentCookingParagraph paragraph = (ContentCookingParagraph) view.getTag();
			if (paragraph != null) {
				Intent intent = new Intent(CookDetailActivity.this, TempActivity.class);
				intent.putExtra("dish_id", paragraph.i);
				intent.putExtra("is_recipe", cookDetail.is_recipe);
				intent.putExtra("pre_title", cookDetail.dish_name);
				startActivity(intent);
			}
		}
	}

	boolean hasPendingUpdate;

	public void speakText(boolean isStart, String text) {
		String speakText = TextUtils2.convertNumbersInText(text);
		// Blank text returns before the synthesizer is checked, so this also does not stop
		// playback.
		if (speakText.equals("")) {
			return;
		}
		if (mTts != null) {
			if (isStart) {
				speakText = TextUtils2.convertNumbersInText(speakText);
				int code = mTts.startSpeaking(speakText, mTtsListener);
				// A non-zero return code from startSpeaking means synthesis failed, and the code
				// is shown to the user.
				if (code != 0) {
					showToast("语音合成失败,错误码: " + code);
				}
			} else {
				mTts.stopSpeaking();
			}
		}
	}

	private void showToast(String msg) {
		// A single Toast is reused, so a new message replaces the one on screen. The text is set
		// on the UI thread, so this can be called from worker threads.
		if (toast == null) {
			toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		}
		final String finalMsg = msg;
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				toast.setText(finalMsg);
				toast.show();
			}
		});

	}

	boolean cookDetailLoaded;

	public void updateShoppingList() {
		if (isInShoppingList) {
			StatisticsHelper.onEvent(CookDetailActivity.this, pageName, "remove_shopinglist_click");
			new Thread() {
				@Override
				public void run() {
					// The delete runs on a worker thread. The number of removed rows goes back to
					// the handler as what 201.
					int count = db.delete("shopping_list", "dish_id = ?", new String[] { dishId });
					Message msg = Message.obtain();
					msg.what = 201;
					msg.arg1 = count;
					mHandler.sendMessage(msg);
				}
			}.start();
		} else {
			// 需要更新购物清单
			new Thread() {
				@Override
				public void run() {

					// The adapter only exists after the shopping dialog has been built. Without
					// checked items, nothing is inserted.
					if (paragraphAdapter != null && paragraphAdapter.getItems() != null && paragraphAdapter.getItems().size() > 0) {
						// Final value is 0 if nothing was checked, 1 if every insert succeeded,
						// and -1 once any insert failed.
						int result = 0;
						for (int i = 0; i < paragraphAdapter.getItems().size(); i++) {
							shoppingItemInfo item = (shoppingItemInfo) paragraphAdapter.getItems().get(i);
							if (item.ischeck) {
								ContentValues values = new ContentValues();
								int mid;
								if (item.type == 1) {
									try {
										mid = Integer.parseInt(item.id);
									} catch (NumberFormatException e) {
										// A main ingredient whose id is not numeric falls back to
										// the same time-based id as the other types.
										mid = (int) (System.currentTimeMillis() / 1000) + i;
									}
								} else {
									// Seconds since the epoch plus the loop index, so checked
									// items inserted in one pass get distinct material_id values.
									mid = (int) (System.currentTimeMillis() / 1000) + i;
								}
								values.put("material_id", mid);
								values.put("dish_id", dishId);
								values.put("dish_name", cookDetail.dish_name);
								values.put("material_name", item.title);
								values.put("material_count", item.unit);
								values.put("material_type_name", item.category);
								values.put("is_c", item.is_c);
								values.put("bought", 0);
								values.put("cook_step", cookDetail.step);
								values.put("cook_time", cookDetail.make_time);
								values.put("dish_kouwei", cookDetail.kouwei);
								values.put("cook_gongyi", cookDetail.gongyi);
								values.put("titlepic", cookDetail.titlepic);
								values.put("rate", cookDetail.rate);
								values.put("is_video", (cookDetail.video == null || TextUtils.isEmpty(cookDetail.video.src)) ? 0 : 1);

								long res = db.insert("shopping_list", null, values);
								// once an insert has failed (-1) the failure is kept
								if (result != -1) {
									if (res > 0) {
										result = 1;
									} else {
										result = (int) res;
									}
								}
							}

						}
						// Sent with what 200 and the combined insert result in arg1.
						Message m = new Message();
						m.what = 200;
						m.arg1 = result;
						mHandler.sendMessage(m);
					} else {
						// This runs on a worker thread, so the toast is posted to the UI thread.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(CookDetailActivity.this, "没有相关食材哦~", Toast.LENGTH_LONG).show();
							}
						});
					}
				}
			}.start();
		}
	}

	public void showBottomAds() {
		if (AdConfigManager.getAdResult() != null && AdConfigManager.getAdResult().obj != null && AdConfigManager.getAdResult().obj.ad_map != null && AdConfigManager.getAdResult().obj.ad_map.size() > 0) {
			adInfo = null;
			// Only "0" and "1" select a slot. Any other value leaves adInfo null, and the
			// container is hidden.
			if ("0".equals(cookDetail.is_recipe)) {
				adInfo = AdConfigManager.getAdResult().obj.ad_map.get("wenzhang_detail");
			} else if ("1".equals(cookDetail.is_recipe)) {
				adInfo = AdConfigManager.getAdResult().obj.ad_map.get("recipe_detail2");
			}
			if (adInfo != null && adInfo.is_show == 1) {
				// When ads are disabled, the container's visibility is left as it was.
				if (AppConfig.showBottomAd == false) {
					// 无广告
				} else {
					adContainer.setVisibility(View.VISIBLE);
					ViewGroup.LayoutParams params = adContainer.getLayoutParams();
					try {
						if (adInfo != null && !TextUtils.isEmpty(adInfo.scale)) {
							if (params == null) {
								params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, DensityUtils.dipToPx(this, 60.0F));
							}
							// Height follows the ad's width-to-height ratio. For example, width
							// 1080 with scale "4.5" gives 240 px. A scale that does not parse
							// hides the container, but the params are still applied below.
							params.height = (int) (screenWidth2 / Float.parseFloat(adInfo.scale));
						}
					} catch (NumberFormatException e) {
						adContainer.setVisibility(View.GONE);
					} catch (NullPointerException e) {
						adContainer.setVisibility(View.GONE);
					}

					adContainer.setLayoutParams(params);
					if ((adInfo.ads != null && adInfo.ads.size() > 0)) {
						List<View> images = new ArrayList<View>();
						ArrayList<NewADEntry> adEntries = new ArrayList<NewADEntry>();
						boolean enableScroll = false;
						// With 2 to 4 ads the views are built twice and scrolling is enabled, so 3
						// ads give 6 views. A single ad or more than 4 gives one copy and no
						// scrolling. Entries with click_type 10 are dropped, so the view count can
						// be lower than the ad count.
						if ((adInfo.ads.size() > 4 || adInfo.ads.size() == 1)) {
							enableScroll = false;
							addAdEntries(images, adEntries);
						} else {
							enableScroll = true;
							addAdEntries(images, adEntries);
							addAdEntries(images, adEntries);
						}

						adAdapter = new ImagePagerAdapter(this, images, adEntries, enableScroll, imageLoader);
						adPager.setAdapter(adAdapter);

						// Every ad may have been skipped as click_type 10, leaving no views; the
						// modulo below needs a non-empty list.
						if (images.size() > 0) {
							// Starts the pager at a large index so there are pages on both sides
							// of the first one. With 3 views, 2100 % 3 = 0 and it starts at 21000;
							// with 8 views, 2100 % 8 = 4 and it starts at 20996.
							adPager.setCurrentItem(21000 - 2100 % images.size());
						}

						adIndicator.setViewPager(adPager);
						adIndicator.invalidate();
						adIndicator.requestLayout();

						// Only the first ad's impression is reported here. Later ones are reported
						// as their pages get selected.
						TrackingUtils.reportTracking(this, adInfo.ads.get(0).pv_trackingURL);
						adIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

							@Override
							public void onPageSelected(int pos) {
								// Maps the pager position back to an entry index. With 6 entries,
								// position 21001 gives 21001 % 6 = 1.
								pos = pos % adAdapter.entries.size();

								StatisticsHelper.onEvent(CookDetailActivity.this, pageName, "viewpager_bottom_adv_pageSelected" + pos);
								NewADEntry entry = adAdapter.entries.get(pos);
								TrackingUtils.reportTracking(CookDetailActivity.this, entry.pv_trackingURL);
							}

							@Override
							public void onPageScrolled(int arg0, float arg1, int arg2) {
							}

							@Override
							public void onPageScrollStateChanged(int arg0) {
							}
						});

						adPager.setOnTouchListener(new View.OnTouchListener() {
							float startX, startY;

							@Override
							public boolean onTouch(View v, MotionEvent event) {
								switch (event.getAction()) {
								case MotionEvent.ACTION_DOWN:
									isAdTouching = true;
									adPager.requestDisallowInterceptTouchEvent(false);
									startX = event.getRawX();
									startY = event.getRawY();
									break;
								case MotionEvent.ACTION_MOVE:
									isAdTouching = true;
									// isLoading marks that the drag has started. The start point
									// is taken again on the first move, and auto-scroll stops
									// until the finger lifts.
									if (!isLoading) {
										isLoading = true;
										startX = event.getRawX();
										startY = event.getRawY();
										cancelAdTimer();
									}
									// After more than 20 px of horizontal movement, the parent may
									// no longer intercept, so the swipe stays with the pager.
									if (Math.abs(startX - event.getRawX()) > 20) {
										// 左右
										adPager.requestDisallowInterceptTouchEvent(true);
									}

									break;

								case MotionEvent.ACTION_CANCEL:
								case MotionEvent.ACTION_UP:
									isAdTouching = false;
									isLoading = false;
									adPager.requestDisallowInterceptTouchEvent(false);
									startAdTimer();
									break;
								}
								// Returning false lets the pager still handle every event itself.
								return false;
							}
						});
						startAdTimer();
					} else {
						adContainer.setVisibility(View.GONE);
					}
				}

			} else {
				adContainer.setVisibility(View.GONE);
			}
		}
	}

	private void addAdEntries(List<View> images, List<NewADEntry> adEntries) {
		for (int i = 0; i < adInfo.ads.size(); i++) {
			final NewADEntry item = adInfo.ads.get(i);
			if(item.click_type == 10){
				continue;
			}
			adEntries.add(item);
			View image = View.inflate(this, R.layout.item_pager_adv_, null);
			ItemInfo info = new ItemInfo();
			info.type = i;
			info.position = item.click_type;
			info.title = pageName;
			info.url = "bottom_ads_click_";
			image.setOnClickListener(new ClickInfoListener(this, cookDetail.dish_name, item.jump, pageName, "bottom_ads_click_" + i,item.click_trackingURL));
			image.setTag(info);
			images.add(image);
		}
	}

	public void cancelAdTimer() {
		if (adTimer != null) {
			adTimer.cancel();
			adTimer = null;
		}
	}

	public void cancelTopicTimer() {
		if (topicTimer != null) {
			topicTimer.cancel();
			topicTimer = null;
		}
	}

	/**
	 * Any running timer is cancelled first, so only one ticks. It first fires after 5 s, then
	 * every 5 s, on a timer thread, with the page change posted to the UI thread.
	 */
	public void startAdTimer() {
		cancelAdTimer();
		adTimer = new Timer();
		adTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				// The timer stops itself when the indicator has no pages.
				if (adIndicator.pageCount == 0) {
					adTimer.cancel();
				} else if (!isAdTouching && !adPager.isFakeDragging() && !isFinishing()) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							int newPos = adPager.getCurrentItem();
							adPager.setCurrentItem(newPos + 1, true);
							// The indicator wraps. With 4 pages, position 7 moves to 8, and the
							// indicator shows 8 % 4 = 0.
							adIndicator.setCurrentItem((newPos + 1) % adIndicator.pageCount);
						}
					});
				}
			}
		}, 5000, 5000);
	}

	public void startTopicTimer() {
		cancelTopicTimer();
		topicTimer = new Timer();
		topicTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				if (centerAdIndicator.pageCount == 0) {
					// 停止定时器
					topicTimer.cancel();
				} else if (!isAdTouching && !centerAdPager.isFakeDragging() && !isFinishing()) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							int newPos = centerAdPager.getCurrentItem();
							centerAdPager.setCurrentItem(newPos + 1, true);
							centerAdIndicator.setCurrentItem((newPos + 1) % centerAdIndicator.pageCount);
						}
					});
				}
			}
		}, 5000, 5000);
	}

	private Timer adTimer;
	private CirclePageIndicator9 adIndicator;
	private ViewPager adPager;
	private ImagePagerAdapter adAdapter;
	private RelativeLayout adContainer;

	private Timer topicTimer;
	private ViewPager centerAdPager;

	private CirclePageIndicator9 centerAdIndicator;
	private int scrollY;
	private int maxScroll;
	public ImageLoaderHelper imageLoader = new ImageLoaderHelper(R.drawable.loading_common_img);

	private NewADInfo adInfo;
	private EditText commentInput;

	private synchronized void initSpeechSynthesizer() {
		hasPendingUpdate = true;
		mTts = SpeechSynthesizer.createSynthesizer(this, null);
		mTts.setParameter("voice_name", "xiaoqi");

		// 设置合成语速
		mTts.setParameter("speed", "50");
		// 设置合成音量
		mTts.setParameter("volume", "80");
		mTts.setParameter("engine_type", "cloud");
	}

	public void Measure(View view) {
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(w, h);
	}

	@Override
	protected void onStop() {
		// The synthesizer is destroyed and nulled. Until it is created again, speakText does
		// nothing.
		if (mTts != null) {
			isPlaying = false;
			mTts.stopSpeaking();
			hasPendingUpdate = false;
			mTts.destroy();
			mTts = null;
			if (playButtonText != null) {
				playButtonText.setText("语音播放");
			}
			mMoreButton.setSelected(false);
			favButton.setSelected(false);
		}
		super.onStop();
		// The ad timer is stopped while the activity is not visible. onRestart starts it again.
		cancelAdTimer();
	}


	@Override
	protected void onRestart() {
		super.onRestart();
		// Restores the button backgrounds' alpha from the saved scroll values; Drawable alpha runs
		// from 0 to 255.
		backButton.getBackground().setAlpha(scrollY);
		backButton2.getBackground().setAlpha(maxScroll);
		startAdTimer();
	}

	@Override
	public void finish() {
		// Pending requests to these endpoints are cancelled before the activity closes.
		UILApplication.dataManager.cancelRequest("http://api101.recipe-app.example/v5/recipe_news.php");
		UILApplication.dataManager.cancelRequest("http://api.recipe-app.example/v5/do_fav_recipe.php");
		closeLoading();
		super.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	/**
	 * 检查网络是否可用.
	 * 
	 * @return the boolean
	 */
	@Override
	public boolean isNetWork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return false;
		}
		try {
			NetworkInfo[] info = manager.getAllNetworkInfo();
			if (info == null) {
				return false;
			}
			// True as soon as any network reports connected. An exception is treated as no
			// network.
			for (NetworkInfo infonet : info) {
				if (infonet.isConnected()) {
					return true;
				}
			}
		} catch (Exception e) {

		}
		return false;
	}

	@Override
	protected void onResume() {
		checkCollectState();
		// Start and end times are logged with the dish id, paired with the entry in onPause.
		StatisticsHelper.logPageTime(this, pageName, dishId + "," + "pageStart" + "," + System.currentTimeMillis());
		StatisticsHelper.onPageStart(pageName);
		StatisticsHelper.onEvent(CookDetailActivity.this, pageName, "page_show");
		super.onResume();
		refreshShoppingState();
	}

	@Override
	protected void onPause() {

		StatisticsHelper.logPageTime(this, pageName, dishId + "," + "pageEnd" + "," + System.currentTimeMillis());
		StatisticsHelper.onPageEnd(pageName);
		super.onPause();
		// Speech is paused, not stopped, and both play labels return to their idle text.
		if (mTts != null) {
			mTts.pauseSpeaking();
		}
		if (playButtonText != null) {
			playButtonText.setText("语音播放");
		}
		if(playStepText!= null){
			playStepText.setText("播放此步骤");
		}
	}

}
