/*
 * Shows an editable share-text screen for one of four social platforms, picked by the integer
 * "share_type" extra, with the text prefilled from the "share_content" extra. Tapping share passes
 * the edited text to the static socialService, posts to the chosen platform and shows a blocking
 * progress dialog until the post listener reports back. The listener then closes the screen
 * whatever the result. Some other class has to assign socialService before the share button is
 * tapped, and onDestroy clears it again unless the screen is only being recreated.
 */
package com.caltarel.meishi.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import c.a.a.a.c_2;

import com.caltarel.meishi.R;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;

public class ShareCustomAcitivity extends Activity {
	
	/**
	 * Shared static handle that callers fill in before starting this screen, and that
	 * shareToPlatform reads on every share tap.
	 */
	public static UMSocialService socialService = null;
	
	/**
	 * Values a caller puts in the "share_type" extra; onCreate and shareToPlatform compare
	 * shareType against each of them to pick the title and the platform.
	 */
	public final static int SHARE_TYPE_SINA = 100;
	public final static int SHARE_TYPE_TENCENT = 101;
	public final static int SHARE_TYPE_DOUBAN = 102;
	public final static int SHARE_TYPE_RENREN = 103;
	
	private TextView shareToView;
	private EditText contentInput;
	ShareCustomAcitivity activity;
	String pageName="shareCustom";
	/**
	 * -1 doubles as the "extra missing" marker, so a caller must never send -1 as a real type.
	 */
	private int shareType = -1;
	/**
	 * Holds the latest dialog from shareToPlatform so onDestroy can dismiss it if the screen dies
	 * while a post is pending.
	 */
	private ProgressDialog shareProgress;
	
	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(c_2.a(newBase));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_custom);
		// Opens the keyboard at once, because the screen exists to edit the share text.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		contentInput = (EditText)findViewById(R.id.et_share_content);
		shareToView = (TextView)findViewById(R.id.tv_share_to);
		activity = this;
		bindButtons();
		Intent intent = getIntent();
		shareType = intent.getIntExtra("share_type", -1);
		// finish() does not return here, so the rest of onCreate still runs and reads the content
		// extra before the screen closes.
		if (shareType == -1) {
			Toast.makeText(this, "参数错误！", Toast.LENGTH_SHORT).show();
			finish();
		}
		else if (shareType == SHARE_TYPE_SINA) {
			shareToView.setText("分享到新浪微博");
		}
		else if (shareType == SHARE_TYPE_TENCENT) {
			shareToView.setText("分享到腾讯微博");
		}
		else if (shareType == SHARE_TYPE_DOUBAN) {
			shareToView.setText("分享到豆瓣");
		}
		else if (shareType == SHARE_TYPE_RENREN) {
			shareToView.setText("分享到人人网");
		}
		else {
			// An unknown type such as 105 gets a generic title, and shareToPlatform has no branch
			// for it, so tapping share passes the text but posts nothing.
			shareToView.setText("分享");
		}
		String shareContent = intent.getStringExtra("share_content");
		contentInput.setText(shareContent);
		// Puts the cursor after the prefilled text; a null extra leaves the field empty with the
		// cursor at 0.
		contentInput.setSelection(shareContent != null ? shareContent.length() : 0);
	}
	
	/**
	 * Both buttons log a named event under pageName before acting.
	 */
	private void bindButtons(){
		findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				StatisticsHelper.logEvent(activity, pageName, "top_left_back");
				finish();
				overridePendingTransition(R.anim.dialog_enter, R.anim.dialog_exit);
			}
		});
		findViewById(R.id.tv_share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				StatisticsHelper.logEvent(activity, pageName, "share_click");
				shareToPlatform();
			}
		});
	}
	
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here stops Android from leaking the dialog window when the activity goes away
		// with a post still running.
		if (shareProgress != null && shareProgress.isShowing()) {
			shareProgress.dismiss();
		}
		// the recreated screen still shares through it
		if (!isChangingConfigurations()) {
			socialService = null;
		}
	}

	/**
	 * The dialog is only shown inside a matching platform branch, so an unknown type builds one
	 * but never displays it.
	 */
	private void shareToPlatform() {
		final ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在分享，请稍等...");
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		shareProgress = progressDialog;
		// The text is read at tap time, so edits made after onCreate are what gets sent.
		socialService.a(contentInput.getText().toString());
		if (shareType == SHARE_TYPE_SINA) {
			progressDialog.show();
			socialService.b(this, SHARE_MEDIA.SINA,  new SocializeListeners.SnsPostListener() {
				@Override
				public void onStart() {
					
				}
				
				@Override
				public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					// 200 is the only code treated as success; other codes close the screen
					// without any message.
					if (eCode == 200) {
						// The Sina branch is the only one that logs a completion event.
						StatisticsHelper.logEvent(activity, pageName, "share_sina_complete");
						Toast.makeText(ShareCustomAcitivity.this, "分享成功", Toast.LENGTH_SHORT).show();
					}
					// Every completion, success or not, ends the screen with the same dialog
					// transition as the back button.
					ShareCustomAcitivity.this.finish();
					overridePendingTransition(R.anim.dialog_enter, R.anim.dialog_exit);
				}
			});
		}
		else if (shareType == SHARE_TYPE_TENCENT) {
			progressDialog.show();
			socialService.b(this, SHARE_MEDIA.TENCENT, new SocializeListeners.SnsPostListener() {
				@Override
				public void onStart() {
				}

				@Override
				public void onComplete(SHARE_MEDIA platform, int eCode,
						SocializeEntity entity) {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					if (eCode == 200) {
						Toast.makeText(ShareCustomAcitivity.this, "分享成功", Toast.LENGTH_SHORT).show();
					}
					ShareCustomAcitivity.this.finish();
					overridePendingTransition(R.anim.dialog_enter, R.anim.dialog_exit);
				}
			});
		}
		else if (shareType == SHARE_TYPE_DOUBAN) {
			progressDialog.show();
			socialService.b(this, SHARE_MEDIA.DOUBAN, new SocializeListeners.SnsPostListener() {
				@Override
				public void onStart() {
					
				}

				@Override
				public void onComplete(SHARE_MEDIA platform, int eCode,
						SocializeEntity entity) {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					if (eCode == 200) {
						Toast.makeText(ShareCustomAcitivity.this, "分享成功", Toast.LENGTH_SHORT).show();
					}
					ShareCustomAcitivity.this.finish();
					overridePendingTransition(R.anim.dialog_enter, R.anim.dialog_exit);
				}
			});
		}
		else if (shareType == SHARE_TYPE_RENREN) {
			progressDialog.show();
			socialService.b(this, SHARE_MEDIA.RENREN, new SocializeListeners.SnsPostListener() {
				@Override
				public void onStart() {
				}

				@Override
				public void onComplete(SHARE_MEDIA platform, int eCode,
						SocializeEntity entity) {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					if (eCode == 200) {
						Toast.makeText(ShareCustomAcitivity.this, "分享成功", Toast.LENGTH_SHORT).show();
					}
					ShareCustomAcitivity.this.finish();
					overridePendingTransition(R.anim.dialog_enter, R.anim.dialog_exit);
				}
			});
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pause and resume calls come in pairs around each visible period so the statistics can
		// track time on this page.
		StatisticsHelper.pauseStats(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatisticsHelper.resumeStats(this);
	}
	
	

}
