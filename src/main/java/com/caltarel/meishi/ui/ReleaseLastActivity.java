/*
 * Final screen of a publishing flow: it takes a SendResponseMode from the "mode" extra, shows the
 * last image in its now_path list as a preview and puts back any text saved earlier. It then asks
 * the server for the current activities and marks those whose ids were stored earlier. The text
 * and the activity choices are written back into the same mode object. Going back returns it with
 * result code 202. Publishing checks it, hands it to the application's request manager and returns
 * it with 201 or 204 before finishing.
 */
package com.caltarel.meishi.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response.ErrorListener;
import com.android.volley.VolleyError;
import com.caltarel.meishi.R;
import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.adapter.HuodongAdapter;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.net.ContextResponseListener;
import com.caltarel.meishi.util.BitmapUtils;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.util.DensityUtils;
import com.caltarel.meishi.util.DialogHelper;
import com.caltarel.meishi.util.ProcessingWaiter;
import com.caltarel.meishi.mode.HuodongInfo;
import com.caltarel.meishi.netresponse.HuoDongResult;
import com.caltarel.meishi.netresponse.SendResponseMode;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.utils.k;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ReleaseLastActivity extends BaseActivity implements
		View.OnClickListener {
	private EditText contentEdit;
	private ImageView imageView;
	private LinearLayout huodongLayout;
	private TextView titleView;
	private TextView publishButton;
	private ListView huodongList;
	/**
	 * Shared by the loader, onBackPressed and publish; the isjoin flags on its items decide which
	 * activity ids are stored.
	 */
	private HuoDongResult huodongResult;
	private HuodongAdapter huodongAdapter;
	
	private CheckBox syncDoubanBox;
	private CheckBox syncWeiboBox;
	private CheckBox syncTencentBox;
	
	private String mediaPath;

	private ProgressDialog loadingDialog;

	/**
	 * The single state object carried in and out of this screen through intent extras; every exit
	 * path writes into it.
	 */
	private SendResponseMode sendMode;
	
	private ProcessingWaiter mediaManager;
	
	private String content;
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_release_last);
		sendMode = (SendResponseMode) getIntent().getSerializableExtra("mode");
		sendMode.step = 33;
		// Must run after sendMode is read, because initViews fills the text box from
		// sendMode.content.
		initViews();

		// The preview always uses the last entry of now_path, so the list must hold at least one
		// element.
		mediaPath = sendMode.now_path.get(sendMode.now_path.size() -1);
			if(TextUtils.isEmpty(mediaPath)){
				onBackPressed();
			}
			Bitmap bitmap1 = BitmapUtils.decodeFile(new File(mediaPath));
			imageView.setImageBitmap(bitmap1);
		

		loadHuodongs();
	}

	private void initVideoPreview() {
		sendMode.cook_type = 222;
		
		String outputVideoPath = getIntent().getStringExtra("OutputVideoPath");
		sendMode.src_path = new ArrayList<String>();
		sendMode.src_path.add(outputVideoPath);
		com.yixia.a.a.a_2 mio = (com.yixia.a.a.a_2) getIntent().getSerializableExtra(
				"extra_media_object");
		int tumb = DensityUtils.dpToPx(this, 80.0F);
		Bitmap bitmap1 = extractVideoThumbnail(mio.i(), tumb, tumb, 3);
		imageView.setImageBitmap(bitmap1);
		
		mediaManager = com.caltarel.meishi.util.ProcessingWaiter.getInstance();
		
		
	}

	private void loadHuodongs() {
		showLoading();
		Map<String,String> params = new HashMap<String, String>();
		// The request is posted with type=2. Only a response with code 1 and a non-null list
		// changes the screen; any other reply leaves the layout invisible, as initViews left it.
		params.put("type", "2");
		UILApplication.dataManager.request("http://api.meishi.cc/v5/current_huodong.php?format=json", HuoDongResult.class,params, new ContextResponseListener(this,"") {

			@Override
			public void onBaseResponse(Object response) {
				closeLoading();
				huodongResult = (HuoDongResult) response;
				if (huodongResult != null && huodongResult.code == 1) {
					if (huodongResult.huodongs != null
							) {
						huodongLayout.setVisibility(View.VISIBLE);
						
						// mark the activities that were already chosen before
						if(huodongResult.huodongs != null && huodongResult.huodongs.size() >0 && !TextUtils.isEmpty(sendMode.huodong_ids)){
							String[] id = sendMode.huodong_ids.split(";");
							for(int i= 0;i<huodongResult.huodongs.size();i++){
								HuodongInfo info = huodongResult.huodongs.get(i);
								for(int j = 0;j < id.length;j++){
									if(info.hid.equals(id[j])){
										info.isjoin = true;
									}
								}
							}
						}
						
						// The adapter is created empty in initViews, so this replaces its items
						// with the fetched list, including the flags set above.
						huodongAdapter.replaceItems(huodongResult.huodongs);
					} else {
						huodongLayout.setVisibility(View.INVISIBLE);
					}
				}
			}},new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// On a network error the list of activities stays hidden, so publish sees no
				// joined activity.
				closeLoading();
				huodongLayout.setVisibility(View.INVISIBLE);
			}
		});
	}

	private void initViews() {
		findViewById(R.id.ll_title_back).setOnClickListener(this);
		
		
		preTitleView = (TextView) findViewById(R.id.tv_pre_title);
		huodongLayout = (LinearLayout) findViewById(R.id.ll_huodongs);
		huodongLayout.setVisibility(View.INVISIBLE);
		
		titleView = (TextView) findViewById(R.id.tv_title_middle);
		titleView.setText("发布作品");
		titleView.setTextColor(Color.BLACK);
		

		publishButton = (TextView) findViewById(R.id.tv_title_right);
		publishButton.setText("发布");
		publishButton.setOnClickListener(this);

		
		imageView = (ImageView) findViewById(R.id.iv_img);
		contentEdit = (EditText) findViewById(R.id.et_content);
		if(!TextUtils.isEmpty(sendMode.content)){
			contentEdit.setText(sendMode.content);
		}
		huodongList = (ListView) findViewById(R.id.lv_houdong);
		huodongAdapter = new HuodongAdapter(this, new ArrayList<HuodongInfo>());
		huodongList.setAdapter(huodongAdapter);

		syncDoubanBox = (CheckBox)findViewById(R.id.cb_sync_douban);
		syncWeiboBox = (CheckBox)findViewById(R.id.cb_sync_weibo);
		syncTencentBox = (CheckBox)findViewById(R.id.cb_sync_tencent);
		syncDoubanBox.setOnClickListener(this);
		syncWeiboBox.setOnClickListener(this);
		syncTencentBox.setOnClickListener(this);
	}
	
	public static final int REQUEST_NO_WIFI = 1;
	public static final int REQUEST_SKIP = 2;
	
	@Override
	public void onClick(View v) {
		OnClick(v);
	}
	
	/**
	 * Only the back arrow, the publish button and the Weibo box are handled; the Douban and
	 * Tencent boxes also reach this method but fall through to default.
	 */
	public void OnClick(View v) {
		switch (v.getId()) {
		case R.id.ll_title_back:
			StatisticsHelper.logEvent(this, "ReleaseLast", "top_left_back");
			onBackPressed();
			break;
		case R.id.tv_title_right:
			publish();
			break;
		case R.id.cb_sync_weibo:
			StatisticsHelper.logEvent(this, "ReleaseLast", "sync_weibo_click");
			// When k.a gives true the box is checked at once; otherwise a SinaSsoHandler is
			// registered and the box follows the listener's callbacks, checked only when the
			// returned Bundle carries a non-empty "uid".
			if(!k.a(this, SHARE_MEDIA.SINA)){
				umSocialService.c().a(new SinaSsoHandler());
				umSocialService.a(this, SHARE_MEDIA.SINA, new SocializeListeners.UMAuthListener() {
					
					@Override
					public void b(SHARE_MEDIA plat) {
						
					}
					
					@Override
					public void a(com.umeng.socialize.a.a_2 error, SHARE_MEDIA plat) {
						syncWeiboBox.setChecked(false);
					}
					
					@Override
					public void a(Bundle values, SHARE_MEDIA plat) {
						if(values != null&&!TextUtils.isEmpty(values.getString("uid"))){
							syncWeiboBox.setChecked(true);
						}else{
							syncWeiboBox.setChecked(false);
						}
						
					}
					
					@Override
					public void a(SHARE_MEDIA plat) {
						syncWeiboBox.setChecked(false);
					}
				});
			}else{
				syncWeiboBox.setChecked(true);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// Before leaving, the typed text and chosen activities are copied into sendMode so the
		// previous screen can bring this one back in the same state.
		sendMode.content = contentEdit.getText().toString();
		
		StringBuilder ids = new StringBuilder();
		if (huodongResult != null && huodongResult.huodongs != null
				&& huodongResult.huodongs.size() > 0) {
			// Every activity adds a ";" whether or not it is joined, and joined ones put their hid
			// first. With items a (joined) and b, this builds "a;;" and the last character is cut
			// off to give "a;".
			for (int i = 0; i < huodongResult.huodongs.size(); i++) {
				HuodongInfo info = huodongResult.huodongs.get(i);
				if (info.isjoin) {
					ids.append(info.hid);
				}
				ids.append(";");
			}
		}
		if(ids.length() > 1){
			sendMode.huodong_ids = ids.substring(0,ids.length() - 1);
		}
		sendMode.isBackPressed = true;
		Intent data = new Intent();
		data.putExtra("mode", sendMode);
		// Result code 202 marks a return by back, separate from the 201/204 that publish uses.
		setResult(202,data);
		
		super.onBackPressed();
	}

	private void publish() {

		content = contentEdit.getText().toString();
		// A blank text stops publishing with a toast and leaves sendMode untouched.
		if (CommonUtils.isBlank(content)) {
			Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
		} else {
			// The ids that came in are kept so an expired selection can be told apart from no
			// selection below.
			String oldHuodong_ids = sendMode.huodong_ids;
			StatisticsHelper.logEvent(this,"ReleaseLast", "upload_work_click");
				sendMode.content = content;
				sendMode.isSyncWeibo = syncWeiboBox.isChecked();
				sendMode.send_time = System.currentTimeMillis();
				
			StringBuilder sb = new StringBuilder();
			if(huodongResult != null && huodongResult.huodongs != null && huodongResult.huodongs.size() >0){
				for (int i = 0; i < huodongResult.huodongs.size(); i++) {
					HuodongInfo info = huodongResult.huodongs.get(i);
					if(info.isjoin){
						sb.append(info.hid);
						sb.append(";");
					}
				}
			}
			// With nothing joined the builder is empty and substring(0, -1) throws, so the catch
			// turns that case into an empty id string.
			try {
				sendMode.huodong_ids = sb.substring(0, sb.length() - 1);
			}catch (Exception ex){
				sendMode.huodong_ids="";
			}

			// This applies only when there is no recipe_id: ids existed before but none of the
			// fetched activities matched them, so the user must choose again.
			if(TextUtils.isEmpty(sendMode.recipe_id) && !TextUtils.isEmpty(oldHuodong_ids) && TextUtils.isEmpty(sendMode.huodong_ids)){
				Toast.makeText(this, "您之前参加的活动已过期，请选择你新的活动参加", Toast.LENGTH_SHORT).show();
				return;
			}

			// Without a recipe_id, at least one activity must be joined before submitting.
			if(TextUtils.isEmpty(sendMode.recipe_id) && TextUtils.isEmpty(sendMode.huodong_ids)){
				Toast.makeText(this, "请选择你需要参加的活动", Toast.LENGTH_SHORT).show();
				return;
			}
			UILApplication.getInstance().requestManager.submit(sendMode);
			
			Intent intent = new Intent();
			intent.putExtra("ok_mode", sendMode);
			// 201 is returned for a work tied to activities and 204 when a recipe_id is set; the
			// object goes under "ok_mode", not "mode".
			if(TextUtils.isEmpty(sendMode.recipe_id)){
				setResult(201,intent);
			}else{
				setResult(204,intent);
			}
			finish();
		}

	}
	

	/**
	 * Keeps the dialog in loadingDialog so dismissLoadingDialog can close it later; a second call
	 * replaces the reference.
	 */
	public void showLoadingDialog(String content) {
		loadingDialog = DialogHelper.showLoadingDialog(this, content);
	}

	public void dismissLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}
	
	/**
	 * The full-size frame from createVideoThumbnail is scaled to width by height, and
	 * OPTIONS_RECYCLE_INPUT recycles that first bitmap, so only the returned one may be used.
	 */
	private Bitmap extractVideoThumbnail(String videoPath, int width, int height,
			int kind) {
		Bitmap bitmap = null;
		bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
		bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		return bitmap;
	}
	
	/**
	 * The EditText's window token is used, so nothing happens before initViews has set
	 * contentEdit.
	 */
	public void hideKeyboard(){
		if(contentEdit != null){
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
		}
	}
	private TextView preTitleView;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results for this activity are forwarded to the handler that umSocialService.c().a
		// returns for the request code, when there is one, so the Weibo sign-in started in OnClick
		// can finish and call back the listener.
		UMSsoHandler ssoHandler = umSocialService.c().a(requestCode);
		if(ssoHandler != null){
			ssoHandler.a(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onResume() {
		// Analytics mark the page on resume and record the page view on pause, so each visit is
		// counted between these two calls.
		StatisticsHelper.recordEvent("ReleaseLast");
		StatisticsHelper.logEvent(this, "ReleaseLast", "page_show");
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		StatisticsHelper.recordPageView("ReleaseLast");
		super.onPause();
	}
}
