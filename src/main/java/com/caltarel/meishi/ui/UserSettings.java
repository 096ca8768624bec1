package com.caltarel.meishi.ui;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.mode.UserInfo;
import com.caltarel.meishi.publish.PhotoUploadTask;

/**
 * The signed-in user's own profile: head image and name; tapping the head picks a photo from the
 * gallery and uploads it as the new head image.
 */
public class UserSettings extends BaseActivity {

	private static final int REQUEST_PICK_PHOTO = 1;
	private ImageView headImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_settings);
		UserInfo user = UserSession.getInstance().userInfo;
		if (user == null) {
			finish();
			return;
		}
		findViewById(R.id.ll_title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		headImage = (ImageView) findViewById(R.id.iv_user_head);
		((TextView) findViewById(R.id.tv_nick_name)).setText(user.user_name);
		imageLoader.loadImage(user.photo, headImage);
		headImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_PICK_PHOTO);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_PICK_PHOTO && resultCode == RESULT_OK && data != null && data.getData() != null) {
			String path = pathOf(data.getData());
			if (path != null) {
				new PhotoUploadTask(this).execute(path);
			}
		}
	}

	private String pathOf(Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	public void showLoadingDialog(String text) {
		showLoading();
	}

	public void hideLoadingDialog() {
		closeLoading();
	}

	/** The uploaded head image: shown here and kept on the session's user. */
	public void setHeadImage(String url) {
		if (UserSession.getInstance().userInfo != null) {
			UserSession.getInstance().userInfo.photo = url;
			UserSession.getInstance().userInfo.photo_40 = url;
		}
		imageLoader.loadImage(url, headImage);
	}
}
