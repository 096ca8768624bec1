/*
 * Lists offline data packages from the server, or from a cached copy when there is no network,
 * drives DownloadService through start and cancel intents and its shared static queues, and
 * imports finished archives. onCreate scans the stored per-URL states on a worker thread to build
 * a status string for the list request. loadDataPackages then fills the adapter, stores names and
 * "id:v" values, and seeds the priority and normal queues once per process. ProgressReceiver
 * relays service broadcasts to the adapter and offers import or retry dialogs. showImportDialog
 * runs importPackages on a worker thread that reports to handler through MSG_STATUS and
 * MSG_PROGRESS.
 */
package com.caltarel.meishi.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caltarel.meishi.AppConstants;
import com.caltarel.meishi.R;
import com.caltarel.meishi.TopGroundAdManager;
import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.adapter.DownloadPackageAdapter;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.codec.Base64Encoder;
import com.caltarel.meishi.download.DownloadService;
import com.caltarel.meishi.mode.DownloadingDataPackageInfo;
import com.caltarel.meishi.net.ContextResponseListener;
import com.caltarel.meishi.netresponse.DataPackageResult;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.util.DensityUtils;
import com.caltarel.meishi.util.NetStateCache;
import com.caltarel.meishi.util.StorageUtils;
import com.caltarel.meishi.view.RoundProgressBar;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadDataPackageActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Holds the last list from the server or from the cached JSON; loadDataPackages and
	 * syncDownloadQueues read its data list, so they must run only after it is set.
	 */
	DataPackageResult packageResult;

	SharedPreferences configPrefs;
	/**
	 * Static, set true in onCreate and false in onDestroy; network callbacks and the
	 * pending-import prompt check it before touching views or showing dialogs.
	 */
	public static boolean isActive = false;

	ListView listView;
	View headerSpace;
	View footerLoading;
	View bottomMenu;
	DownloadPackageAdapter adapter;
	TextView countText;
	TextView packageNameText;
	RoundProgressBar progressBar;
	AlertDialog importDialog;

	View downloadAllLayout;
	public TextView downloadAllText;
	public ImageView downloadAllIcon;

	View updateAllLayout;
	public TextView updateAllText;
	public ImageView updateAllIcon;

	/**
	 * True from issuing the list request until either callback runs; onDestroy uses it to decide
	 * whether to cancel the request.
	 */
	boolean requesting;

	final int MSG_PROGRESS = 200;
	final int MSG_STATUS = 300;

	int retryCount;
	/**
	 * Set when an import starts; while true, ProgressReceiver skips its "import now?" dialog. It
	 * is cleared only when no archives are pending or the user declines the follow-up prompt.
	 */
	boolean importing;
	public boolean promptingImport;
	/**
	 * Static so the queue sync runs at most once per process: syncing stops concurrent runs, and
	 * allDownloaded marks that a sync has completed, which also enables the "all downloaded"
	 * toast.
	 */
	static boolean syncing ;
	static boolean allDownloaded ;
	/**
	 * Static so a reopened screen restores both button labels in initTitleBar while the service
	 * keeps working.
	 */
	public static boolean downloadingAll = false;
	public static boolean updatingAll = false;

	/**
	 * Keyed by both link and update_link, so broadcasts and the update-all loop find the same info
	 * whichever URL they carry.
	 */
	HashMap<String, DownloadingDataPackageInfo> packageInfoMap = new HashMap<String, DownloadingDataPackageInfo>();

	ProgressReceiver progressReceiver;
	boolean paused = false;
	/**
	 * Reset at the start of each import and read by the final summary toast.
	 */
	int successCount = 0;
	int failCount = 0;

	/**
	 * All four files are keyed by download URL: titles shown during import, "id:v" strings sent to
	 * the server, MD5 values, and integer progress states (1 to 99 partial, 100 downloaded, -100
	 * installed).
	 */
	SharedPreferences nameMapPrefs;
	SharedPreferences dvsPrefs;
	SharedPreferences md5Prefs;
	SharedPreferences packagePrefs;

	private final static String OFFLINE_PACKAGE_KEY = "lixianshujubao";

	Gson jsonMapper = new Gson();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download_data_package);
		// Also holds the cached list JSON under "DownPackageList", written after each successful
		// request.
		configPrefs = getSharedPreferences("config", Context.MODE_PRIVATE);
		isActive = true;

		packagePrefs = getSharedPreferences("data_package", Context.MODE_PRIVATE);
		nameMapPrefs = getSharedPreferences(
				"data_package_name_map", 0);
		dvsPrefs = getSharedPreferences("data_package_dvs", Context.MODE_PRIVATE);
		md5Prefs = getSharedPreferences("data_package_md5", Context.MODE_PRIVATE);

		// Registered before any request so progress from a download already running in the service
		// reaches the list; it is unregistered in onDestroy.
		progressReceiver = new ProgressReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.caltarel.meishi.action.download.progress");
		filter.addAction("com.caltarel.meishi.action.downloaded_data_package_install");
		filter.addAction("com.caltarel.meishi.action.downloaded_data_package_error");
		registerReceiver(progressReceiver, filter);

		initTitleBar();

		// The scan runs off the main thread because getAll and the file checks touch storage; the
		// request is issued only after it finishes.
		new Thread() {
			@Override
			public void run() {
				// 构造文件号列表
				Map<String, ?> map = packagePrefs.getAll();
				final StringBuilder builder = new StringBuilder();
				for (String key : map.keySet()) {
					// The cast assumes every entry in this file was written with putInt, as all
					// writers here do.
					int p = (Integer) map.get(key);
					// Example: key "...name=a.zip" stored as 100, with Temp/down/a.zip present and
					// dvs "12:3", appends "12:3:4;".
					if (p == 100) {
						if (key != null) {
							String name = key.substring(key
									.lastIndexOf("=") + 1);
							File f = new File(AppConstants.externalMeishijDir
									+ "Temp/down/" + name);
							if (f.exists()) {
								String dvs = dvsPrefs.getString(key, null);
								// 已下载压缩包还未解压
								if (dvs != null) {
									builder.append(dvs + ":4");
									builder.append(";");
								}
							}
						}
					} else if (p == -100){
						//已安装
						if (key != null) {
							String dvs = dvsPrefs.getString(key, null);
							if (dvs != null) {
								builder.append(dvs + ":5");
								builder.append(";");
							}
						}
					} else if (p > 0 && p < 100) {
						// The package the service is downloading right now is left out; only other
						// partial downloads are reported with suffix 3.
						if (key != null && !key.equals(DownloadService.currentUrl)) {
							String dvs = dvsPrefs.getString(key, null);
							if (dvs != null) {
								builder.append(dvs + ":3");
								builder.append(";");
							}
						}
					}
				}

				// 去掉末尾的分号
				if (builder.length() > 0) {
					// Turns "12:3:4;15:1:5;" into "12:3:4;15:1:5"; an empty builder stays empty
					// and is still sent as dvs.
					builder.deleteCharAt(builder.length() - 1);
				}
				final String dvsList = builder.toString();

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// With network the server gets the status string. Otherwise the list comes
						// from the JSON saved by the last success, and the screen closes if that
						// JSON is blank or cannot be parsed.
						if (NetStateCache.isNetworkConnected(DownloadDataPackageActivity.this)) {
							showLoading();
							requestPackageList(dvsList);
						} else {
							String s = configPrefs.getString("DownPackageList",
									null);
							if(!CommonUtils.isBlank(s)) {
								try {
									packageResult = jsonMapper.fromJson(s,
											DataPackageResult.class);
									loadDataPackages();
								} catch (JsonSyntaxException e) {
									// 数据错误
									Toast.makeText(
											DownloadDataPackageActivity.this, "数据出错，请联网后重试!", Toast.LENGTH_SHORT).show();
									finish();
								}
							} else {
								// 本地缓存也没有数据
								Toast.makeText(
										DownloadDataPackageActivity.this,
										"没有数据，请联网后重试!", Toast.LENGTH_SHORT).show();
								finish();
							}
						}
					}
				});

			}
		}.start();

	}

	/**
	 * Besides the title bar, this sets up the list's header and footer spacers and restores the
	 * two bottom buttons from the static flags.
	 */
	private void initTitleBar() {
		View titleBar = findViewById(R.id.rl_title);
		// Measuring first makes getMeasuredHeight valid before layout has run, so the spacer
		// height below is not zero.
		DensityUtils.measureView(titleBar);
		titleBar.setBackgroundResource(R.color.title_max_bg);

		TextView titleText = (TextView) titleBar.findViewById(R.id.tv_title);
		LinearLayout backLayout = (LinearLayout) titleBar
				.findViewById(R.id.ll_title_back);

		TextView backText = (TextView) titleBar.findViewById(R.id.tv_back);

		titleText.setText("数据包下载");

		backText.setText(CommonUtils.getFourSpaces(getIntent()));

		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		listView = (ListView) findViewById(R.id.listview);
		headerSpace = View.inflate(this, R.layout.header_title_space, null);
		footerLoading = View.inflate(this, R.layout.footer_common_loading, null);

		View space = headerSpace.findViewById(R.id.v_title_space);
		ViewGroup.LayoutParams params = space.getLayoutParams();
		// The header spacer matches the title bar height so the first row starts below it; the
		// footer spacer matches the bottom menu in the same way.
		params.height = titleBar.getMeasuredHeight();
		listView.addHeaderView(headerSpace);
		bottomMenu = findViewById(R.id.ll_bottom_menu);
		DensityUtils.measureView(bottomMenu);
		View textView = footerLoading
				.findViewById(R.id.tv_more_loading);
		params = textView.getLayoutParams();
		params.height = bottomMenu.getMeasuredHeight();
		// INVISIBLE rather than GONE keeps the footer's height as bottom padding.
		footerLoading.setVisibility(View.INVISIBLE);
		listView.addFooterView(footerLoading);

		downloadAllLayout = findViewById(R.id.ll_download_all);
		downloadAllLayout.setOnClickListener(this);
		downloadAllText = (TextView) findViewById(R.id.tv_download_all);
		downloadAllIcon = (ImageView) findViewById(R.id.iv_download_all);

		if (downloadingAll) {
			downloadAllText.setText("暂停全部");
			downloadAllText.setTextColor(getResources().getColor(
					R.color.tab_name_main_selected));
			downloadAllIcon.setImageResource(R.drawable.downloaded_icon);
		} else {
			downloadAllText.setText("下载全部");
			downloadAllText.setTextColor(getResources().getColor(
					R.color.tab_name_main_normal));
			downloadAllIcon.setImageResource(R.drawable.download_icon);
		}

		updateAllLayout = findViewById(R.id.ll_update_all);
		updateAllLayout.setOnClickListener(this);
		updateAllText = (TextView) findViewById(R.id.tv_update_all);
		updateAllIcon = (ImageView) findViewById(R.id.iv_update_all);

		if (updatingAll) {
			updateAllText.setText("正在更新");
			updateAllText.setTextColor(getResources().getColor(
					R.color.tab_name_main_selected));
			updateAllIcon.setImageResource(R.drawable.refreshed_icon);
		} else {
			updateAllText.setText("更新全部");
			updateAllText.setTextColor(getResources().getColor(
					R.color.tab_name_main_normal));
			updateAllIcon.setImageResource(R.drawable.refresh_icon);
		}
	}

	/**
	 * Callers have already checked that packageResult is not null; nothing happens if its data
	 * list is null or the activity is no longer active.
	 */
	private void loadDataPackages() {
		if (packageResult.data != null) {
			// 初始化整理列表和进度
			if (isActive) {
				for (DownloadingDataPackageInfo info : packageResult.data) {
					packageInfoMap.put(info.link, info);
					if (info.update_link != null) packageInfoMap.put(info.update_link, info); // 更新全部 looks updates up by it
					// Each commit writes synchronously, and this loop runs on the main thread.
					SharedPreferences.Editor editor = md5Prefs.edit();
					editor.putString(info.link, info.md5);
					editor.commit();
				}

				adapter = new DownloadPackageAdapter(listView,
						DownloadDataPackageActivity.this, packageResult.data,
						packageResult.info_map);
				listView.setAdapter(adapter);
				
				
				//初始化文件名 和 version/id
				new Thread() {
					@Override
					public void run() {
						for(int i=0;i<packageResult.data.size();++i){
							DownloadingDataPackageInfo dInfo = packageResult.data.get(i);
							SharedPreferences.Editor editor = nameMapPrefs.edit();
							editor.putString(dInfo.link, dInfo.title);
							// Only packages with is_n == 1 get a title for update_link, matching
							// syncDownloadQueues, which queues update_link only for those.
							if(dInfo.is_n==1) {
								editor.putString(dInfo.update_link, dInfo.title);
							}
							editor.commit();
							
							SharedPreferences.Editor editor2 = dvsPrefs.edit();
							String d = dInfo.id+":"+dInfo.v;
							editor2.putString(dInfo.link, d);
							editor2.commit();
						}
					}
				}.start();

				// Example: the first visit starts the sync; later visits in the same process skip
				// it because allDownloaded stays true.
				if(!allDownloaded && !syncing) {
					syncing = true;
					new Thread() {
						@Override
						public void run() {
							syncDownloadQueues();
							syncing = false;
							allDownloaded = true;
						}
					}.start();
				}

				bottomMenu.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Rebuilds the service's static queues from stored progress. Unfinished packages (0 to 99) go
	 * to priorityUrls, and for is_n == 1 their update_link goes to normalUrls, as it does for
	 * installed ones (-100). Packages at 100 are not queued. The current download is left out of
	 * both queues.
	 */
	private void syncDownloadQueues() {
		if (packageResult.data != null) {
			DownloadService.normalUrls.clear();
			DownloadService.priorityUrls.clear();

			for (DownloadingDataPackageInfo info : packageResult.data) {
				if (info.link != null && !info.link.equals(DownloadService.currentUrl)) {
					// A missing key defaults to 0, so a package that never started counts as
					// unfinished and is queued.
					int progress = packagePrefs.getInt(info.link, 0);

					if (progress >= 0 && progress < 100) {
						if (info.is_n == 1) {
							DownloadService.normalUrls
									.add(info.update_link);
						}

						DownloadService.priorityUrls.add(info.link);
					} else if (progress == -100){
						// 已安装
						if(info.is_n==1) {
							DownloadService.normalUrls
									.add(info.update_link);
						}
					}
				}
			}

		}
	}

	private void requestPackageList(final String bv) {
		final String url = "http://api.recipeapp.example/v5/packlist.php";
		// deviceId is not declared here; it comes from BaseActivity.
		final String userAgent = "Version:recipeapp" + CommonUtils.getVersionName(this)
				+ ";udid:" + deviceId;
		Map<String, String> params = new HashMap<String, String>();
		params.put("format", "json");
		if (bv != null) {
			params.put("dvs", bv);
		}

		Map<String, String> headers = new HashMap<String, String>();
		try {
			if (UserSession.getInstance().userInfo != null) {
				// The header is added only when a user is signed in: "email:password" is encoded
				// as UTF-8 and then Base64. Without a user, the request goes out with no
				// Authorization header.
				headers.put(
						"Authorization",
						"Basic "
								+ Base64Encoder.encode((UserSession.getInstance().userInfo.email
										+ ":" + UserSession.getInstance().userInfo.password)
										.getBytes("utf-8")));
			}
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}

		ContextResponseListener<DataPackageResult> responseListener = new ContextResponseListener<DataPackageResult>(
				DownloadDataPackageActivity.this, "") {

			@Override
			public void onBaseResponse(final DataPackageResult response) {
				// 成功请求到数据包列表
				packageResult = response;
				if (packageResult != null) {
					SharedPreferences.Editor editor = configPrefs.edit();
					editor.putString("DownPackageList",
							jsonMapper.toJson(packageResult));
					editor.commit();
					loadDataPackages();
				}
				requesting = false;

				if (isActive) {
					// The loading view closes after 300 ms, and only while the activity is alive;
					// trackPage runs after it.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							closeLoading();
							trackPage();
						}
					}, 300);
				}

			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError e) {
				requesting = false;
				if (isActive) {
					// A failed request closes the whole screen once the loading view is gone.
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							closeLoading();
							finish();
						}
					}, 300);
				}
			}
		};

		// Set before the request is issued so onDestroy can cancel it, using the same URL string.
		requesting = true;
		UILApplication.dataManager.request(url,
				DataPackageResult.class, userAgent,
				headers, params, responseListener, errorListener);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isActive = false;
		if (requesting) {
			UILApplication.dataManager
					.cancelRequest("http://api.recipeapp.example/v5/packlist.php");
		}

		if (progressReceiver != null) {
			unregisterReceiver(progressReceiver);
		}
	}

	@Override
	protected void onPause() {
		StatisticsHelper.recordPageView("msj4_packagePage");
		super.onPause();
	}

	@Override
	protected void onResume() {
		StatisticsHelper.recordEvent("msj4_packagePage");
		StatisticsHelper.logEvent(this, "msj4_packagePage", "page_show");
		super.onResume();
	}

	/**
	 * Shows the top-ground ad only when its status text equals OFFLINE_PACKAGE_KEY and the manager
	 * allows showing.
	 */
	public void trackPage() {
		String title = TopGroundAdManager.getInstance().getStatusText();
		if(OFFLINE_PACKAGE_KEY.equals(title)) {
			if(TopGroundAdManager.getInstance().allowShow) {
				TopGroundAdManager.getInstance().show(this, "msj4_packagePage");
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Broadcast receivers run on the main thread, so onReceive updates views and builds dialogs
	 * directly.
	 */
	class ProgressReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.caltarel.meishi.action.download.progress".equals(intent
					.getAction())) {
				String url = intent.getStringExtra("url");
				int progress = intent.getIntExtra("progress", 0);

				DownloadingDataPackageInfo packageInfo = packageInfoMap.get(url);
				if (packageInfo != null) {
					// Every progress broadcast sets status 1 on the matching row; URLs not in the
					// list are still passed to the adapter.
					packageInfo.DOWNLOAD_STATUS = 1;
				}

				if (adapter != null) {
					adapter.postProgress(url, progress);
				}
			} else if ("com.caltarel.meishi.action.downloaded_data_package_install"
					.equals(intent.getAction())) {
				// 下载结束
				if (downloadingAll && DownloadService.priorityPendingCount == 0) {
					downloadingAll = false;

					downloadAllText.setText("下载全部");
					downloadAllText
							.setTextColor(getResources().getColor(
									R.color.tab_name_main_normal));
					downloadAllIcon.setImageResource(R.drawable.download_icon);
				}

				if (updatingAll && DownloadService.normalPendingCount == 0) {
					updatingAll = false;

					updateAllText.setText("更新全部");
					updateAllText
							.setTextColor(getResources().getColor(
									R.color.tab_name_main_normal));
					updateAllIcon.setImageResource(R.drawable.refresh_icon);
				}

				// The accepted dialog copies finishedUrls before clearing the shared list, so the
				// import thread works on its own list. Declining also clears the list, but those
				// packages stay at 100, so promptPendingImport can still find them while their
				// archive exists.
				if (!importing) {
					final String url = intent.getStringExtra("url");
					final String size = intent.getStringExtra("size");
					new AlertDialog.Builder(DownloadDataPackageActivity.this)
							.setTitle("提示")
							.setMessage("数据包下载完成，是否立即开始导入？")
							.setPositiveButton("立即导入",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog, int which) {
											ArrayList<String> packages = new ArrayList<String>();
											packages.addAll(DownloadService.finishedUrls);
											DownloadService.finishedUrls
													.clear();
											showImportDialog(packages, false);
										}

									}).setNegativeButton("以后再说", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									DownloadService.finishedUrls.clear();
								}
							}).show();
				}
			} else if ("com.caltarel.meishi.action.downloaded_data_package_error"
					.equals(intent.getAction())) {
				final String url = intent.getStringExtra("url");
				final String size = intent.getStringExtra("size");
				final String md5 = intent.getStringExtra("md5");
				// A failed download resets its row to progress 0.
				DownloadingDataPackageInfo packageInfo = packageInfoMap.get(url);
				if (packageInfo != null) {
					packageInfo.DOWNLOAD_STATUS = 1;
				}

				if (adapter != null) {
					adapter.postProgress(url, 0);
				}

				// 下载结束,网络异常时询问重新下载或取消
				if (!downloadingAll && !updatingAll) {
					new AlertDialog.Builder(DownloadDataPackageActivity.this)
							.setTitle("提示").setMessage("下载失败，是否重新下载")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog, int which) {
											DownloadService.finishedUrls
													.clear();
											startDownload(url, size, md5);
										}
									}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									DownloadService.finishedUrls.clear();
									dialog.dismiss();
								}
							}).show();
				} else {
					Toast.makeText(DownloadDataPackageActivity.this, "下载出错",
							Toast.LENGTH_SHORT).show();
				}
			}
		}

	}

	/**
	 * Every call delivers a new intent to DownloadService through startService, which also starts
	 * the service if it is not running.
	 */
	public void startDownload(final String url, final String size, final String md5) {
		Intent intent = new Intent(this, DownloadService.class);
		intent.putExtra("url", url);
		intent.putExtra("size", size);
		intent.putExtra("md5", md5);
		startService(intent);
	}

	public void cancelDownload(final String url, final String size) {
		Intent intent = new Intent(this, DownloadService.class);
		intent.putExtra("url", url);
		intent.putExtra("size", size);
		// Sends the same kind of intent, with the canceled flag set to true.
		intent.putExtra("canceled", true);
		startService(intent);
	}

	public void showImportDialog(final List<String> urlList, final boolean multiple) {
		// Example: while an import is running (importing is true), a call with multiple true is
		// ignored, but a call with multiple false always starts a new import.
		if (!importing || !multiple) {
			importing = true;
			successCount = 0;
			failCount = 0;
			// Made non-cancelable so the user cannot dismiss it in the middle of an import; it
			// closes only from importPackages.
			importDialog = new AlertDialog.Builder(this).create();
			importDialog.setCancelable(false);
			importDialog.show();

			Window window = importDialog.getWindow();
			WindowManager.LayoutParams param = window.getAttributes();
			param.width = WindowManager.LayoutParams.MATCH_PARENT;
			param.height = WindowManager.LayoutParams.MATCH_PARENT;
			window.setAttributes(param);
			window.setContentView(R.layout.dialog_content_add_update_package);

			progressBar = (RoundProgressBar) window
					.findViewById(R.id.roundProgressBar);
			progressBar.setMax(100);

			packageNameText = (TextView) window
					.findViewById(R.id.tv_package_name);
			countText = (TextView) window.findViewById(R.id.tv_count);
			// Starts at "1/n"; the worker thread updates it through MSG_STATUS.
			countText.setText("1" + "/" + urlList.size());

			new Thread() {

				@Override
				public void run() {
					Looper.prepare();
					// importPackages runs entirely on this thread, so archives are handled one
					// after another without blocking the UI.
					importPackages(urlList);
				}
			}.start();
		}
	}
	
	/**
	 * Handles URLs in order. On full progress a package is marked -100 (installed); on failure its
	 * state goes back to 0 and its archive is deleted. Views are updated only through handler or
	 * runOnUiThread.
	 */
	public void importPackages(final List<String> urlList) {
		successCount = 0;
		failCount = 0;
		for (int i = 0; i < urlList.size(); i++) {
			final String url = urlList.get(i);
			// Example: ".../get?name=a.zip" gives name "a.zip", read from Temp/down/a.zip.
			String name = url
					.substring(url.lastIndexOf("name=")
							+ "name=".length());
			File temp = new File(AppConstants.externalMeishijDir
					+ "Temp/down/", name);

			Message message = new Message();
			message.what = MSG_STATUS;
			// Example: the second of five packages sends "2/5@@Title"; a missing title leaves an
			// empty name after "@@".
			message.obj = (i + 1) + "/" + urlList.size() + "@@"
					+ nameMapPrefs.getString(urlList.get(i), "");
			handler.sendMessage(message);

			final int pos = i;
			final StorageUtils su = new StorageUtils();
			if (su.extractAndImportArchive(this, name,
					new StorageUtils.ProgressListener() {

						@Override
						public void onProgress(int progress, int max) {
							if (progress > 0) {
								Message message = new Message();
								message.what = MSG_PROGRESS;
								message.arg1 = progress;
								message.arg2 = max;
								handler.sendMessage(message);
							}

							// The last URL closes the dialog on its final progress event. The
							// installed state is written only when progress > 0, so a 0-of-0
							// report matches this branch but writes nothing.
							if (progress == max) {
								if (pos == urlList.size() - 1) {
									importDialog.dismiss();
								}

								if (progress > 0) {
									SharedPreferences.Editor editor = packagePrefs.edit();
									editor.putInt(url, -100);
									editor.commit();
								}
								
								if (adapter != null && adapter.packagesByUrl != null) {
									DownloadingDataPackageInfo packageInfo = adapter.packagesByUrl
											.get(url);
									if (packageInfo != null) {
										packageInfo.DOWNLOAD_STATUS = 6;
										// notifyDataSetChanged must run on the UI thread, while
										// this callback runs on the worker.
										runOnUiThread(new Runnable() {

											@Override
											public void run() {
												adapter.notifyDataSetChanged();
											}
										});
									}
								}


							}
						}
					})) {
				// The boolean returned by extractAndImportArchive alone decides which counter
				// grows.
				successCount++;
				if (adapter != null && adapter.packagesByUrl != null) {
					DownloadingDataPackageInfo packageInfo = adapter.packagesByUrl
							.get(url);
					if (packageInfo != null) {
						packageInfo.DOWNLOAD_STATUS = 6;
					}
				}
			} else {
				failCount++;

				SharedPreferences.Editor editor = packagePrefs.edit();
				// With its state back at 0 and its archive deleted, the package is downloaded from
				// scratch next time and no longer counts as pending import.
				editor.putInt(url, 0);
				editor.commit();

				if (temp != null && temp.exists()) {
					temp.delete();
				}

				if (adapter != null && adapter.packagesByUrl != null) {
					DownloadingDataPackageInfo packageInfo = adapter.packagesByUrl
							.get(url);
					adapter.packagesByUrl.put(url, packageInfo);
					if (packageInfo != null) {
						packageInfo.DOWNLOAD_STATUS = 0;
					}
					adapter.postProgress(url, 0);
				}
			}

			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			});

		}

		importDialog.dismiss();
		
		// Clears the list passed in; the callers here pass a list they built themselves.
		urlList.clear();
		// Checks for other archives still waiting, such as ones that finished during this import,
		// and offers to import them.
		promptPendingImport();
		
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(
						DownloadDataPackageActivity.this,
						successCount + " 个包导入成功，" + failCount + " 个包导入失败。",
						Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * promptingImport stops overlapping prompts and is cleared when the user answers or nothing is
	 * pending. importing stays true until then, so ProgressReceiver's dialog stays suppressed.
	 */
	private void promptPendingImport() {
		if(!promptingImport) {
			new Thread() {
				@Override
				public void run() {
					promptingImport = true;
					Map<String, ?> pendingImportMap = packagePrefs.getAll();
					final ArrayList<String> pendingImportList = new ArrayList<String>();
					for(String url : pendingImportMap.keySet()) {
						int p = (Integer) pendingImportMap.get(url);
						// Same test as the ":4" case in onCreate: state 100 and the archive file
						// still present.
						if(p == 100) {
							String f = url.substring(url.lastIndexOf("=")+1);
							File file = new File(AppConstants.externalMeishijDir + "Temp/down/" + f);
							if(file.exists()) {
								pendingImportList.add(url);
							}
						}
					}
					if(pendingImportList.size() > 0) {
						final String message = "发现您有" + pendingImportList.size() + "个离线数据包未安装，是否现在导入？";
						if(isActive) {
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								new AlertDialog.Builder(DownloadDataPackageActivity.this).setTitle("提示").setMessage(message).setPositiveButton("立即导入", new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										promptingImport = false;
										showImportDialog(pendingImportList, false);
									}
								}).setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										promptingImport = false;
										importing = false;
									}
								}).show();
							}
						});
						}
					} else {
						promptingImport = false;
						importing = false;
					}
				}
			}.start();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_update_all:
			StatisticsHelper.logEvent(this, "msj4_packagePage", "updateAll");
			// normalUrls is filled by syncDownloadQueues; an empty queue means no updates, and a
			// second press while updating does nothing.
			if (DownloadService.normalUrls.size() > 0) {
				if (!updatingAll) {
					updatingAll = true;
					// 先提交所有的
					for (String url : DownloadService.normalUrls) {
						// Update URLs resolve here because loadDataPackages also keys
						// packageInfoMap by update_link.
						DownloadingDataPackageInfo dpInfo = packageInfoMap.get(url);
						startDownload(url, dpInfo.size, dpInfo.md5);

						if (adapter != null && adapter.packagesByUrl != null) {
							DownloadingDataPackageInfo packageInfo = adapter.packagesByUrl
									.get(url);
							if (packageInfo != null) {
								packageInfo.DOWNLOAD_STATUS = 3;
							}
						}
					}

					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}

					updateAllText.setText("正在更新");
					updateAllText.setTextColor(getResources().getColor(
							R.color.tab_name_main_selected));
					updateAllIcon.setImageResource(R.drawable.refreshed_icon);
				}
			} else {
				Toast.makeText(DownloadDataPackageActivity.this, "暂无更新",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.ll_download_all:
			// Acts as a toggle: the first press submits every priority URL and the next press
			// stops everything. downloadingAll is flipped after either branch.
			if (DownloadService.priorityUrls.size() > 0) {
				if (!downloadingAll) {// 下载全部
					StatisticsHelper.logEvent(this, "msj4_packagePage", "downloadAll");
					for (String url : DownloadService.priorityUrls) {
						DownloadingDataPackageInfo dpInfo = packageInfoMap.get(url);
						startDownload(url, dpInfo.size, dpInfo.md5);

						if (adapter != null && adapter.packagesByUrl != null) {
							DownloadingDataPackageInfo packageInfo = adapter.packagesByUrl
									.get(url);
							if (packageInfo != null) {
								packageInfo.DOWNLOAD_STATUS = 3;
							}
						}
					}

					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}

					downloadAllText.setText("暂停全部");
					downloadAllText.setTextColor(getResources().getColor(
							R.color.tab_name_main_selected));
					downloadAllIcon.setImageResource(R.drawable.downloaded_icon);

				} else {
					StatisticsHelper.logEvent(this, "msj4_packagePage", "stopAll");
					// 将正在下载的和待下载的包都改成暂停状态
					if (DownloadService.normalPendingCount > 0
							&& updatingAll) {
						updatingAll = false;

						updateAllText.setText("更新全部");
						updateAllText.setTextColor(getResources().getColor(
								R.color.tab_name_main_normal));
						updateAllIcon.setImageResource(R.drawable.refresh_icon);
					}

					// Zeroing both counters makes the install broadcast's counter checks pass at
					// once.
					DownloadService.normalPendingCount = 0;
					DownloadService.priorityPendingCount = 0;

					String url = DownloadService.currentUrl;
					if (adapter != null && adapter.packagesByUrl != null) {
						DownloadingDataPackageInfo packageInfo = adapter.packagesByUrl
								.get(url);
						if (packageInfo != null) {
							// The current download's row gets status 2, queued rows get 0, and
							// then the service's queue is emptied so nothing further starts.
							packageInfo.DOWNLOAD_STATUS = 2;
						}
					}

					DownloadService.stopped = true;

					for (String u : DownloadService.pendingQueue) {
						if (adapter != null && adapter.packagesByUrl != null) {
							DownloadingDataPackageInfo packageInfo = adapter.packagesByUrl
									.get(u);
							if (packageInfo != null) {
								packageInfo.DOWNLOAD_STATUS = 0;
							}
						}
					}

					// 清空等待队列
					DownloadService.pendingQueue.clear();
					
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}

					downloadAllText.setText("下载全部");
					downloadAllText.setTextColor(getResources().getColor(
							R.color.tab_name_main_normal));
					downloadAllIcon.setImageResource(R.drawable.download_icon);
				}
				downloadingAll = !downloadingAll;
			} else {
				// The toast appears only after the one-time sync has finished; before that, an
				// empty queue shows nothing.
				if (allDownloaded){
					Toast.makeText(DownloadDataPackageActivity.this, "已全部下载",
							Toast.LENGTH_SHORT).show();
				}
			}
			break;

		default:
			break;
		}

	}

	/**
	 * Created during construction on the main thread, so messages sent from the import worker are
	 * handled on the main thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_PROGRESS:
				if (progressBar != null) {
					int currentProgress = msg.arg1;
					int maxProgress = msg.arg2;

					// The max is taken from each message, so the ring follows each archive's own
					// scale.
					progressBar.setMax(maxProgress);
					progressBar.setProgress(currentProgress);
				}
				break;
			case MSG_STATUS:
				String name = (String) msg.obj;

				if (name != null) {
					String[] ns = name.split("@@");
					if (ns.length > 0) {
						countText.setText(ns[0]);
					}
					if (ns.length > 1) {
						packageNameText.setText(ns[1]);
					}
				}
				
				// Each new package starts its ring at zero.
				progressBar.setProgress(0);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Back finishes the activity directly, and then the default key handling still
				// runs.
				finish();
				break;
		}

		return super.onKeyDown(keyCode, event);
	}
}
