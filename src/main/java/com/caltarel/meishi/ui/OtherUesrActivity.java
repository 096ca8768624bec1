/*
 * Shows another user's read-only profile from intent extras: name, avatar, verified flag and
 * signature, with no network request. onCreate reads the extras, shows a toast and calls
 * onBackPressed when the user name is blank, then initViews fills the views. Tapping the avatar
 * opens it in a picture preview.
 */
package com.caltarel.meishi.ui;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.caltarel.meishi.PicturePreviewDialog2;
import com.caltarel.meishi.R;
import com.caltarel.meishi.imageloader.view.CircleRecyclingImageView;
import com.caltarel.meishi.mode.TopicImageModel;
import com.caltarel.meishi.util.BitmapUtils;
import com.caltarel.meishi.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class OtherUesrActivity extends BaseActivity {
	/**
	 * All four values come straight from the intent extras and are only displayed.
	 */
	String avatarUrl, userName, verifiedFlag,signature;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_other_user);
		userName = getIntent().getStringExtra("user_name");
		avatarUrl = getIntent().getStringExtra("avatar");
		verifiedFlag = getIntent().getStringExtra("if_v");
		signature = getIntent().getStringExtra("signature");
		// Only user_name is checked for blankness; the avatar, verification flag and signature are
		// displayed whatever they hold.
		if (CommonUtils.isBlank(userName)) {
			Toast.makeText(OtherUesrActivity.this, "数据出错", Toast.LENGTH_SHORT)
					.show();
			onBackPressed();
		}
		initViews();
	}

	private void initViews() {
		((TextView) findViewById(R.id.tv_title)).setText("个人信息");
		findViewById(R.id.ll_title_back).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});
		findViewById(R.id.iv_arrow_sign).setVisibility(View.GONE);
		CircleRecyclingImageView avatar = (CircleRecyclingImageView) this
				.findViewById(R.id.iv_head);
		EditText nameEditText = (EditText) this.findViewById(R.id.et_name);
		// Both focus flags are cleared, so the EditText shows the name but cannot take focus or
		// bring up the keyboard.
		nameEditText.setFocusable(false);
		nameEditText.setFocusableInTouchMode(false);// 不获得焦点
		TextView signView = (TextView) this.findViewById(R.id.tv_sign);
		imageLoader.displayImage(avatarUrl, avatar);
		 BitmapUtils.setUserVerifiedFlag(avatar,verifiedFlag);
		nameEditText.setText(userName);
		signView.setText(signature);
		avatar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Builds a one-item list that uses the avatar URL for both big and small, and
				// opens the preview at index 0.
				List<TopicImageModel> images = new ArrayList<TopicImageModel>();
					TopicImageModel image = new TopicImageModel();
					image.big = avatarUrl;
					image.small = avatarUrl;
					images.add(image);
				PicturePreviewDialog2	picturePreviewDialog = new PicturePreviewDialog2(
							OtherUesrActivity.this);
				picturePreviewDialog.show2(images, 0);
			}
		});
	}
	
}
