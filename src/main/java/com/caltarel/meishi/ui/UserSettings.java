/*
 * Lets the signed-in user change the head photo, nickname and signature. onCreate fills the fields
 * from UserSession's userInfo and closes the screen if there is no user. Tapping the head opens
 * the gallery; the picked image's path goes to PhotoUploadTask, whose answer comes back through
 * setHeadImage. Saving posts the trimmed name and signature, and copies them into the session user
 * only when the result code is 1. Both paths end in saveUser, which rewrites the stored user JSON
 * and broadcasts an update action.
 */
package com.caltarel.meishi.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caltarel.meishi.R;
import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.mode.UserInfo;
import com.caltarel.meishi.net.ContextResponseListener;
import com.caltarel.meishi.netresponse.ModifyUserInfoResult;
import com.caltarel.meishi.publish.PhotoUploadTask;
import com.caltarel.meishi.util.DialogHelper;
import com.google.gson.Gson;

import java.util.HashMap;

/**
 * 个人资料：头像（选图后由 PhotoUploadTask 上传）、昵称和签名。
 */
public class UserSettings extends BaseActivity implements View.OnClickListener {
	/**
	 * Request code sent with the gallery pick and checked again in onActivityResult.
	 */
	private static final int REQUEST_PICK_PHOTO = 1;

	private ImageView headView;
	private EditText nameEdit;
	private EditText signEdit;
	private ProgressDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_settings);
		headView = (ImageView) findViewById(R.id.iv_head);
		nameEdit = (EditText) findViewById(R.id.et_name);
		signEdit = (EditText) findViewById(R.id.et_content);
		headView.setOnClickListener(this);
		findViewById(R.id.ll_title_back).setOnClickListener(this);
		findViewById(R.id.tv_ok).setOnClickListener(this);
		// Views are bound and listeners set before this check, so a missing user only skips
		// filling the fields before the screen finishes.
		UserInfo user = UserSession.getInstance().userInfo;
		if (user == null) {
			finish();
			return;
		}
		imageLoader.displayImage(user.photo, headView);
		nameEdit.setText(user.user_name);
		signEdit.setText(user.signature);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_title_back:
			finish();
			break;
		case R.id.iv_head:
			Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(pick, REQUEST_PICK_PHOTO);
			break;
		case R.id.tv_ok:
			// Both values are trimmed, so a nickname of only spaces counts as empty in save and is
			// refused there.
			save(nameEdit.getText().toString().trim(), signEdit.getText().toString().trim());
			break;
		}
	}

	private void save(final String name, final String signature) {
		if (TextUtils.isEmpty(name)) {
			Toast.makeText(this, "昵称不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_name", name);
		params.put("signature", signature);
		// The success listener and the error listener both dismiss this dialog, so every answer
		// closes it.
		showLoadingDialog("正在保存...");
		UILApplication.dataManager.request("http://api.recipes.example/v2/modi_userinfo.php", ModifyUserInfoResult.class, params,
				new ContextResponseListener(this, "") {
					@Override
					public void onBaseResponse(Object response) {
						hideLoadingDialog();
						ModifyUserInfoResult result = (ModifyUserInfoResult) response;
						// The session changes only when the server answers code 1 and a user is
						// still signed in. The name and signature written are the final values
						// captured when save was called, not the current field text.
						if (result != null && result.code == 1 && UserSession.getInstance().userInfo != null) {
							UserSession.getInstance().userInfo.user_name = name;
							UserSession.getInstance().userInfo.signature = signature;
							saveUser("com.caltarel.meishi.action.update.user_name");
						}
						// A toast shows after every answer, including success: the server's msg
						// when it has one, else a fixed retry message.
						Toast.makeText(UserSettings.this, result == null || TextUtils.isEmpty(result.msg) ? "吃得太撑，稍后再试吧" : result.msg, Toast.LENGTH_SHORT).show();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						hideLoadingDialog();
						Toast.makeText(UserSettings.this, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
					}
				});
	}

	/** Stores the changed user as the log-in keeps it and tells the screens showing it. */
	private void saveUser(String action) {
		// The whole session user is stored as JSON under the key "user". commit writes to disk
		// before returning, on the main thread.
		getSharedPreferences("config", Context.MODE_PRIVATE).edit()
				.putString("user", new Gson().toJson(UserSession.getInstance().userInfo)).commit();
		sendBroadcast(new Intent(action));
	}

	public void showLoadingDialog(String content) {
		loadingDialog = DialogHelper.showLoadingDialog(this, content);
	}

	public void hideLoadingDialog() {
		// Guards a call made before any dialog was shown.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	/** The uploaded head photo (PhotoUploadTask's answer). */
	public void setHeadImage(String photo) {
		UserInfo user = UserSession.getInstance().userInfo;
		// An empty answer from the upload leaves the user, the view and the stored copy unchanged.
		// Both photo and photo_40 take the same URL.
		if (user != null && !TextUtils.isEmpty(photo)) {
			user.photo = photo;
			user.photo_40 = photo;
			imageLoader.displayImage(photo, headView);
			saveUser("com.caltarel.meishi.action.update.head");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or a result without a URI is ignored. The content URI is resolved to a
		// file path before the upload task gets it.
		if (requestCode == REQUEST_PICK_PHOTO && resultCode == RESULT_OK && data != null && data.getData() != null) {
			new PhotoUploadTask(this).execute(PicturesActivity.UriPathResolver.resolvePath(this, data.getData()));
		}
	}
}
