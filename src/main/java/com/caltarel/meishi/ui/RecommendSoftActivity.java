/*
 * Shows a list of recommended apps fetched from a remote endpoint, and downloads and launches the
 * installer for an entry when it is tapped. onCreate builds the views and then, after a short
 * delay, requests the list; a successful response fills the list and may show a top-ground ad.
 * Tapping a type 0 entry either installs a cached file named by its id or, after confirmation,
 * opens a progress dialog and starts a background download thread. That thread reports percent
 * progress to the main-thread handler and polls the per-URL cancelFlags map, which the dialog's
 * cancel button sets. The active flag keeps delayed callbacks from touching views after onDestroy.
 */
package com.caltarel.meishi.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caltarel.meishi.AppConstants;
import com.caltarel.meishi.R;
import com.caltarel.meishi.TopGroundAdManager;
import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.adapter.RecommendSoftAdapter;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.codec.Base64Encoder;
import com.caltarel.meishi.mode.RecommendSoftInfo;
import com.caltarel.meishi.net.ContextResponseListener;
import com.caltarel.meishi.netresponse.RecommondSoftListResult;
import com.caltarel.meishi.util.CommonUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

public class RecommendSoftActivity extends BaseActivity{

	RecommendSoftAdapter adapter;
	RecommondSoftListResult result;
	ListView listView;
	/**
	 * active is true from onCreate until onDestroy, and delayed runnables and network callbacks
	 * check it; requesting is true while a list request is outstanding.
	 */
	boolean active,requesting;
	private View titleInclude;
	private RelativeLayout titleLayout;
	private LinearLayout backLayout;
	private TextView backText,titleText;
	
	/**
	 * Replaced with a new dialog for each download; handler messages with what equal to
	 * progressWhat carry the percent in arg1.
	 */
	ProgressDialog progressDialog;
	final int progressWhat=100;	
	/**
	 * Created during field initialization on the main thread, so handleMessage runs there even
	 * when messages come from the download thread.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case progressWhat:
				if(progressDialog!=null){
					progressDialog.setProgress(msg.arg1);
					// The download loop only sends a message when the integer percent changes, so
					// reaching the full content length delivers 100 once, and that closes the
					// dialog.
					if(msg.arg1==100){
						progressDialog.dismiss();
					}
				}
				break;

			default:
				break;
			}
		};
	};;
	
	// 下载地址 -> 用户是否已取消下载
	HashMap<String,Boolean> cancelFlags=new HashMap<String, Boolean>();
	
	int count;
	/**
	 * Stays at 1 here; it is sent as the page header, and the adapter is only built when it is 1.
	 */
	int page=1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend_soft);
		
		active=true;
		
		initViews();
		
		// The 50 ms delay lets the layout appear first, and active is checked in case the activity
		// was destroyed meanwhile.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if(active){
					showLoading();
					requestList();
				}
			}
		}, 50);
	}
	
	private void initViews() {
		
		listView=(ListView) findViewById(R.id.listview);
		
		listView.setHeaderDividersEnabled(false);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only entries with type 0 react to taps; others are ignored.
				RecommendSoftInfo info = (RecommendSoftInfo)adapter.getItem(position);
				if(info.type==0){
					StatisticsHelper.logEvent(RecommendSoftActivity.this, "msj4_softwareRec", info.name);
					
					// 针对可以下载时提示对话框
					if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
						final String apkUrl = info.apk;
						final String fileName = info.id;
						// The cached file is named by the entry id, so an earlier complete
						// download is installed directly without asking.
						File file = new File(AppConstants.externalMeishijDir,
								fileName);
						if (file.exists()) {
							installApk(file);
						} else {
							new AlertDialog.Builder(RecommendSoftActivity.this)
									.setTitle("是否下载推荐软件？")
									.setMessage(info.desc)
									.setPositiveButton(
											"确认",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													// A true flag means a cancelled download of this URL
													// is still winding down; the thread's finally block
													// resets it, so the user is asked to retry later.
													if (cancelFlags
															.get(apkUrl) != null
															&& cancelFlags
																	.get(apkUrl)) {
														Toast.makeText(RecommendSoftActivity.this,"请稍后重试",Toast.LENGTH_SHORT).show();
													} else {
														// Must be set before the thread starts, because the
														// loop unboxes cancelFlags.get(url) and a missing
														// entry would throw a NullPointerException.
														cancelFlags.put(apkUrl,
																false);

														showDownloadDialog(apkUrl);
														downloadApk(
																apkUrl,
																fileName);
													}
												}
											})
									.setNegativeButton(
											"取消",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
												}
											}).show();
						}
					}else{
						Toast.makeText(RecommendSoftActivity.this,"请检查您的SD卡",Toast.LENGTH_SHORT).show();
					}					
				}
			}
		});
		
		titleInclude=findViewById(R.id.include1);
		titleLayout = (RelativeLayout) findViewById(R.id.rl_title);
		backLayout = (LinearLayout) findViewById(R.id.ll_title_back);
		backText = (TextView) findViewById(R.id.tv_back);
		titleText = (TextView) findViewById(R.id.tv_title);
		
		backText.setText("设置");
		titleText.setText("软件推荐");
		
		backLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		titleInclude.setBackgroundColor(CommonUtils.parseHexColor("F6F6F6"));		
	}
	
	/**
	 * Back cannot dismiss the dialog; only the negative button sets the URL's flag to true, which
	 * the download loop notices on its next check.
	 */
	private void showDownloadDialog(final String url) {
		progressDialog = new ProgressDialog(RecommendSoftActivity.this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setTitle("提示");
		progressDialog.setMessage("正在下载请稍候……");
		progressDialog.setProgress(100);
		progressDialog.setCancelable(false); // 设置是否可以通过点击Back键取消
		progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int i) {
						cancelFlags.put(url, true);
					}
				});
		progressDialog.show();	
	}	
	
	private void downloadApk(final String url,final String fileName){
		//启动另外一个线程去下载并安装
		new Thread(){
			@Override
			public void run() {
				// The directory is created if absent, and the file is checked again in case
				// another download finished first.
				File dir = new File(AppConstants.externalMeishijDir);
				if(!dir.exists()){
					dir.mkdirs();
				}
				File file = new File(dir, fileName);
				if (file.exists()) {
					installApk(file);
				} else {
					try {
						URL u = new URL(url.replaceFirst("^http://", "https://"));
						int tempTotalSize = 0;// 已下载的大小
						int fileSize = 0;// 取后台下载的总大小
						HttpURLConnection conn = (HttpURLConnection) u
								.openConnection();
						InputStream is = conn.getInputStream();
						fileSize = conn.getContentLength();//根据响应获取文件大小    
						FileOutputStream fos = new FileOutputStream(file);
						byte[] temp = new byte[1024];
						conn.connect();
						int step = 0;

						// Reads 1024-byte chunks until read returns zero or less at end of stream
						// or the flag turns true; the second check after read keeps a chunk read
						// after cancelling from being written.
						while (!cancelFlags.get(url)) {
							i = is.read(temp);
							if (i > 0) {
								if(cancelFlags.get(url))break;
								fos.write(temp, 0, i);

								tempTotalSize += i;

								// Example: with fileSize 2,000,000 and 20,480 bytes read, 20480 /
								// 2000000 * 100 = 1.024 truncates to 1, so a message is sent only
								// when this whole percent moves.
								if ((int) (tempTotalSize * 1.0 / (fileSize * 1.0) * 100.0) != step) {
									step = (int) (tempTotalSize * 1.0 / (fileSize * 1.0) * 100.0);
									Message msg = new Message();
									msg.what = progressWhat;
									msg.arg1 = step;
									handler.sendMessage(msg);
								}
								fos.flush();

							} else {
								break;
							}
						}
						conn.disconnect();
						fos.close();
						is.close();
						// A cancelled download leaves a partial file, which is deleted so the
						// cache check never installs it.
						if(!cancelFlags.get(url)){
							installApk(file);
						}else{
							file.delete();
						}						
					} catch (MalformedURLException e) {
						e.printStackTrace();
						file.delete();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(RecommendSoftActivity.this, "下载地址有误",
										Toast.LENGTH_SHORT).show();
							}
						});
						if(progressDialog!=null){
							progressDialog.dismiss();
						}						
					} catch (IOException e) {
						file.delete();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(RecommendSoftActivity.this, "网络很差，请重试。",
										Toast.LENGTH_SHORT).show();
							}
						});
						e.printStackTrace();
						if(progressDialog!=null){
							progressDialog.dismiss();
						}						
					}finally{
						// Resetting the flag to false lets a later tap on the same URL start a
						// fresh download.
						cancelFlags.put(url, false);
					}					
				}
			}			
			// Holds the byte count of the latest read, as a field of the anonymous thread.
			int i;
		}.start();			
	}
	
	/**
	 * Opens the system package installer on the file through ACTION_VIEW; NEW_TASK lets it start
	 * even when called from the download thread's context.
	 */
	private void installApk(File file) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}	
	
	
	private void requestList(){
		requesting=true;
		
		// Identifies the client by app version name and device id for the request.
		String clientInfo = "Version:recipeapp"+CommonUtils.getVersionName(this)+";udid:"+deviceId;
		
		HashMap<String, String> otherHeaders = new HashMap<String, String>();
		otherHeaders.put("format", "json");		
		otherHeaders.put("st", "n2");
		otherHeaders.put("page", page+"");
		
		// Basic authorization is added only for a logged-in user: email:password encoded as UTF-8
		// bytes, then Base64.
		HashMap<String, String> loginHead = new HashMap<String, String>();
		try {
			if(UserSession.getInstance().userInfo!=null){
				loginHead.put("Authorization", "Basic "+Base64Encoder.encode(new StringBuilder(String.valueOf(UserSession.getInstance().userInfo.email)).append(":")
							.append(UserSession.getInstance().userInfo.password).toString().getBytes("utf-8")));	
			}			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		UILApplication.dataManager.request("https://api.recipeapp.example/v5/softs.php", 
				RecommondSoftListResult.class, clientInfo, loginHead, otherHeaders,
				new ContextResponseListener(this,"") {

				@Override
				public void onBaseResponse(Object response) {
					result=(RecommondSoftListResult) response;
					if(active){
						// A null result or null list leaves the list empty, but loading still
						// closes below.
						if(result!=null&&result.obj!=null&&page==1){
							adapter=new RecommendSoftAdapter(RecommendSoftActivity.this, result.obj);
							listView.setAdapter(adapter);
						}
						
						// After 300 ms the loading indicator is closed and the ad check in
						// showGuide runs.
						handler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								
								closeLoading();
								showGuide();
							}
						},300);
					}
					// Cleared whether or not the activity is still active, so the flag never stays
					// set after a response.
					requesting=false;					
				}
			}, new Response.ErrorListener() {
				
				@Override
				public void onErrorResponse(VolleyError error) {
					requesting=false;
					if(active){						
						// A failed list request closes the activity after 300 ms instead of
						// showing an empty screen.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								closeLoading();
								finish();
							}
						},300);						
					}					
				}
			});			
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		active=false;
	}
	
	@Override
	protected void onPause() {
		StatisticsHelper.recordPageView("msj4_softwareRec");
		
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		StatisticsHelper.recordEvent("msj4_softwareRec");
		
		StatisticsHelper.endSession(this, "msj4_softwareRec");
		super.onResume();
	}
	
	/**
	 * The top-ground ad shows only when the manager's status text equals this key and its
	 * allowShow flag is set.
	 */
	private static final String pageKey="ruanjiantuijian";
	public void showGuide() {
		if(pageKey.equals(TopGroundAdManager.getInstance().getStatusText()) && TopGroundAdManager.getInstance().allowShow){
			TopGroundAdManager.getInstance().show(this,"msj4_softwareRec");
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity explicitly and is still passed on to the superclass.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;	
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}	
}
