/*
 * Works on a Serializable SendResponseMode that arrives as the mode extra and is handed on the
 * same way. The activity records its step in the mode, shows the first source picture and copies
 * it into now_path when the user goes on, then opens the label step for result. The label step's
 * results either close this step with the same code or replace the local mode with the one it
 * returns. UriPathResolver is a standalone helper that turns picked Uris into file paths.
 */
package com.caltarel.meishi.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.caltarel.meishi.R;
import com.caltarel.meishi.netresponse.SendResponseMode;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * The work's picture step (step 11): shows the chosen photo and hands the mode on to the label
 * step, whose 201/204 results (work submitted) it passes back to its caller. A draft reopened past
 * this step goes straight on to the label step. Opened without a photo (the camera screen's album
 * button), it lets the user pick one in the album first.
 */
public class PicturesActivity extends BaseActivity {

	/**
	 * Cleared in onDestroy only while it still refers to this activity.
	 */
	public static PicturesActivity instance;
	private static final int REQUEST_LABEL = 100;
	private static final int REQUEST_ALBUM = 101;
	private SendResponseMode mode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pictures);
		instance = this;
		mode = (SendResponseMode) getIntent().getSerializableExtra("mode");
		// A missing mode or a null src_path closes the screen at once. An empty src_path is
		// allowed and handled by the album request below.
		if (mode == null || mode.src_path == null) {
			Toast.makeText(this, "请选择图片", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// isBackPressed separates a return from the label step, which must stay here, from a draft
		// restored at a later step. Otherwise the step is set here so that a saved draft reopens
		// at this screen.
		if (mode.step > SendResponseMode.step_PicturesActivity && !mode.isBackPressed) {
			openLabelStep();
		} else {
			mode.step = SendResponseMode.step_PicturesActivity;
		}

		findViewById(R.id.ll_title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		((TextView) findViewById(R.id.tv_title_middle)).setText("图片");
		TextView nextView = (TextView) findViewById(R.id.tv_title_right);
		nextView.setText("下一步");
		nextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the first source path is used. If its file has been deleted since it was
				// chosen, the user stays here.
				if (!new File(mode.src_path.get(0)).exists()) {
					Toast.makeText(PicturesActivity.this, "图片不存在", Toast.LENGTH_SHORT).show();
					return;
				}
				// now_path is rebuilt as a one-element list each time, so pressing next again does
				// not add up paths.
				mode.now_path = new ArrayList<String>();
				mode.now_path.add(mode.src_path.get(0));
				// Cleared so that the mode handed on is not treated as a return by back.
				mode.isBackPressed = false;
				openLabelStep();
			}
		});
		// With no source picture, the album opens for exactly one image (PicCount 0, MaxCount 1),
		// and the picture is shown only after the album returns.
		if (mode.src_path.isEmpty()) {
			Intent album = new Intent(this, ImgSelectActivity.class);
			album.putExtra("PicCount", 0);
			album.putExtra("MaxCount", 1);
			startActivityForResult(album, REQUEST_ALBUM);
			return;
		}
		showPicture();
	}

	private void showPicture() {
		ImageView pictureView = (ImageView) findViewById(R.id.iv_picture);
		// decodeFile returns null for a missing or undecodable file, which leaves the view empty.
		pictureView.setImageBitmap(BitmapFactory.decodeFile(mode.src_path.get(0)));
	}

	private void openLabelStep() {
		Intent intent = new Intent(this, ReleaseLabelActivity.class);
		intent.putExtra("mode", mode);
		startActivityForResult(intent, REQUEST_LABEL);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_ALBUM) {
			// The album returns its choice as a serializable list in fileInfo, and only its first
			// entry is taken.
			ArrayList<String> picked = data == null ? null : (ArrayList<String>) data.getSerializableExtra("fileInfo");
			// Cancelling or picking nothing ends the step, since there is then no picture to
			// publish.
			if (resultCode != RESULT_OK || picked == null || picked.isEmpty()) {
				finish();
			} else {
				mode.src_path.add(picked.get(0));
				showPicture();
			}
			return;
		}
		if (requestCode != REQUEST_LABEL) {
			return;
		}
		// 201 and 204 from the label step end this step too, passing the same code and data to the
		// caller.
		if (resultCode == 201 || resultCode == 204) {
			setResult(resultCode, data);
			finish();
		} else if (data != null) {
			Serializable extra = data.getSerializableExtra("mode");
			if (extra != null) {
				mode = (SendResponseMode) extra;
			}
		}
	}

	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	/** Turns a picked picture's Uri (file:// or a media content Uri) into a file path. */
	public static class UriPathResolver {
		public static String resolvePath(Context context, Uri uri) {
			// A null Uri gives null, and a file Uri gives its path directly without a query.
			if (uri == null) {
				return null;
			}
			if ("file".equals(uri.getScheme())) {
				return uri.getPath();
			}
			// Other schemes are queried for the DATA column. A null cursor or a missing first row
			// gives null, and the cursor is closed in every case.
			Cursor cursor = context.getContentResolver().query(uri,
					new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
			if (cursor == null) {
				return null;
			}
			try {
				return cursor.moveToFirst() ? cursor.getString(0) : null;
			} finally {
				cursor.close();
			}
		}
	}
}
