/*
 * Runs a custom camera screen for publishing a dish photo. The preview is sized about 4:3 under
 * the title bar. A captured photo is cropped to a square in the background, or an album image is
 * cropped, and the result is packed into a SendResponseMode and sent to PicturesActivity with
 * request code 100. The cameraReady flag is set by the CameraHelper callback and gates every
 * camera button. The capture button is disabled during a shot and re-enabled by abortCapture or
 * onResume. onResume restarts the preview and onPause stops the camera and turns the flash off.
 */
package com.caltarel.meishi.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore.MediaColumns;
import android.support.v4.content.CursorLoader;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caltarel.meishi.R;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.listeners.LoadCallback;
import com.caltarel.meishi.netresponse.SendResponseMode;
import com.caltarel.meishi.util.BitmapUtils;
import com.caltarel.meishi.util.CameraController;
import com.caltarel.meishi.util.CameraHelper;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.util.LocalImageLoader;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 自定义相机发布作品Activity
 */
public class ReleaseWorkActivity2 extends BaseActivity implements OnClickListener {

	/**
	 * Request codes for the album and crop steps; the picture-list screen is started with the
	 * literal code 100 instead.
	 */
	private static final int REQUEST_PICK_ALBUM = 1;
	private static final int REQUEST_CROP = 2;

	/**
	 * Read from the launching intent and copied into every SendResponseMode built here, as
	 * recipe_id and huodong_ids.
	 */
	String dishId;
	String huodongId;

	private CheckBox cameraSwitch;
	private CheckBox ledSwitch;

	private ImageButton captureButton;
	private ImageButton albumButton;

	private Gson gson;
	/**
	 * Path of the thumbnail currently shown on the album button, so onResume decodes a new bitmap
	 * only when the newest image changes.
	 */
	private String lastImagePath;

	/**
	 * Written by the CameraHelper load callback; the LED, switch and capture clicks do nothing
	 * while it is false.
	 */
	private boolean cameraReady = false;
	private CameraHelper cameraHelper;
	private View barView;
	private View titleView;
	private View frontSurface;
	private String picturePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSwipeBackEnable(false);
		setContentView(R.layout.activity_release_work);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		watermarkPrefs = getSharedPreferences("watermark", MODE_PRIVATE);
		dishId = getIntent().getStringExtra("dish_id");
		huodongId = getIntent().getStringExtra("huodong_id");

		// userInfo must be non-null because its email and password are read whenever a
		// SendResponseMode is built.
		if (UserSession.getInstance().userInfo == null) {
			Toast.makeText(this,"请先登录在进行拍照",Toast.LENGTH_SHORT).show();
			finish();
		}
		gson = new Gson();
		initViews();
	}

	private void initViews() {
		findViewById(R.id.ll_title_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				StatisticsHelper.logEvent(ReleaseWorkActivity2.this, "ReleaseWork", "top_left_back");
				onBackPressed();
			}
		});
		albumButton = (ImageButton)findViewById(R.id.ibtn_album);
		albumButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				StatisticsHelper.logEvent(ReleaseWorkActivity2.this, "ReleaseWork", "img_system_album_click");

				//进入图片选择界面
				SendResponseMode sendResponseMode = new SendResponseMode();
				// The send time is the current epoch milliseconds as a string, and other_time gets
				// the same value.
				sendResponseMode.time = "" + System.currentTimeMillis();
				sendResponseMode.other_time = sendResponseMode.time;
				sendResponseMode.huodong_ids = huodongId;
				sendResponseMode.recipe_id = dishId;
				sendResponseMode.user_email = UserSession.getInstance().userInfo.email;
				sendResponseMode.user_psw = UserSession.getInstance().userInfo.password;
				sendResponseMode.type = 33;
				sendResponseMode.cook_type = 111;
				Intent intent = new Intent(ReleaseWorkActivity2.this, PicturesActivity.class);
				intent.putExtra("mode", sendResponseMode);
				startActivityForResult(intent, 100);
			}
		});
		SurfaceView surfaceView = (SurfaceView)findViewById(R.id.surfaceView);
		// The preview is about 4:3 portrait, so a displayWidth of 1080 gives a height of
		// (int)(1080 * 1.33) = 1436.
		int height = (int)(displayWidth * 1.33f);
		ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
		params.height = height;
		frontSurface = findViewById(R.id.surfaceView_front);
		frontSurface.getLayoutParams().height = height;
		frontSurface.setVisibility(View.INVISIBLE);
		barView = findViewById(R.id.bar);
		titleView = findViewById(R.id.title);
		String preTitle = getIntent().getStringExtra("pre_title");
		TextView tvPreTitle = (TextView)findViewById(R.id.tv_pre_title);
		if (!TextUtils.isEmpty(preTitle)) {
			tvPreTitle.setText(preTitle);
		}
		captureButton = (ImageButton)findViewById(R.id.button_capture);
		captureButton.setOnClickListener(this);
		RelativeLayout.LayoutParams barLayoutParams = (RelativeLayout.LayoutParams)barView.getLayoutParams();
		// The bottom bar starts displayWidth pixels from the top, so it sits just below a square
		// region of the preview.
		barLayoutParams.topMargin = displayWidth;
		barView.setLayoutParams(barLayoutParams);
		SurfaceHolder holder = surfaceView.getHolder();
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		holder.setFixedSize(displayWidth, height);
		cameraSwitch = (CheckBox)findViewById(R.id.img_switch_camera);
		cameraSwitch.setOnClickListener(this);
		ledSwitch = (CheckBox)findViewById(R.id.img_switch_led);
		ledSwitch.setOnClickListener(this);
		// The LED toggle is shown only when this check on the package manager returns true, and is
		// otherwise kept invisible so the layout does not shift.
		if(com.yixia.a.b.a_2.a(getPackageManager())) {
			ledSwitch.setVisibility(View.VISIBLE);
		} else {
			ledSwitch.setVisibility(View.INVISIBLE);
		}
		cameraHelper = new CameraHelper(this, holder, new LoadCallback() {
			// Makes the error toast appear only for the first failed open; later failures just
			// show the front overlay.
			private boolean firstFailure = true;
			@Override
			public void onResult(boolean success, Throwable throwable) {
				cameraReady = success;
				if (firstFailure && !cameraReady) {
					Toast.makeText(ReleaseWorkActivity2.this, "打开摄像头失败，请检查您的设置是否允许使用摄像头", Toast.LENGTH_SHORT).show();
					firstFailure = !firstFailure;
				}
				// The front surface covers the preview while the camera is unavailable and is
				// hidden again once it opens.
				if (!cameraReady) {
					frontSurface.setVisibility(View.VISIBLE);
				} else{
					frontSurface.setVisibility(View.INVISIBLE);
				}
			}
		});
		// Switching needs both a front and a back camera, so the toggle is removed when either one
		// is missing.
		if (!cameraHelper.hasFrontCamera() || !cameraHelper.hasBackCamera()) {
			cameraSwitch.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.img_switch_led:
				if (cameraReady) {
					StatisticsHelper.logEvent(ReleaseWorkActivity2.this, "ReleaseWork", "camera_led_click");
					cameraHelper.toggleFlash(ledSwitch.isChecked());
				}
				break;

			case R.id.img_switch_camera:
				if (cameraReady) {
					StatisticsHelper.logEvent(ReleaseWorkActivity2.this, "ReleaseWork", "camera_change_click");
					// The LED checkbox is passed along so the helper can update it for the newly
					// selected camera.
					cameraHelper.switchCamera(ledSwitch);
				}
				break;

			case R.id.button_capture:
				if (cameraReady) {
					StatisticsHelper.logEvent(ReleaseWorkActivity2.this, "ReleaseWork", "camera_capture_click");
					// Disabled to block a second shot while one is in progress; abortCapture or
					// the next onResume enables it again.
					captureButton.setEnabled(false);
					// Continuous-picture mode already keeps focus, so the shot is taken at once;
					// otherwise one autofocus pass runs first and the picture is taken whether or
					// not focus succeeded.
					if (cameraHelper.camera.getParameters().getFocusMode().equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
						cameraHelper.takePicture(pictureCallback);
					} else {
						cameraHelper.camera.autoFocus(new Camera.AutoFocusCallback() {
							@Override
							public void onAutoFocus(boolean success, Camera camera) {
								cameraHelper.takePicture(pictureCallback);
							}
						});
					}
				}
				break;
		}
	}

	@Override
	protected void onResume() {
		Log.i("1111", "onResume1");
		String imagePath = LocalImageLoader.getLatestImagePath();
		// Skips decoding when there is no image or the newest image is already shown.
		if (!TextUtils.isEmpty(imagePath) && !imagePath.equals(lastImagePath)) {
			lastImagePath = imagePath;
			Bitmap bitmap = BitmapUtils.loadBitmap(lastImagePath);
			if (bitmap != null) {
				albumButton.setImageBitmap(bitmap);
			}
		}

		StatisticsHelper.recordEvent("ReleaseWork");
		StatisticsHelper.logEvent(ReleaseWorkActivity2.this, "ReleaseWork", "page_show");

		// Re-enables capture after returning from PicturesActivity, where it was left disabled by
		// the shot.
		if (captureButton != null) {
			captureButton.setEnabled(true);
		}

		super.onResume();
		// The preview is restarted after super.onResume because onPause stopped the camera.
		cameraHelper.restartPreview();
	}

	@Override
	protected void onPause() {
		StatisticsHelper.recordPageView("ReleaseWork");
		cameraHelper.stopCamera();
		// The checkbox is cleared and the flash turned off together, so both agree when the
		// preview restarts.
		if (ledSwitch != null) {
			ledSwitch.setChecked(false);
			cameraHelper.toggleFlash(false);
		}
		super.onPause();
	}

	@Override
	protected void onStart() {
		// Asks the media scanner to scan the external storage root so newly written images are
		// indexed.
		Intent intent =new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		Uri uri = Uri.fromFile(new File(rootPath));
		intent.setData(uri);
		sendBroadcast(intent);
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case REQUEST_PICK_ALBUM:
				// The picked image's content URI is resolved to a file path, which the crop screen
				// takes as its "path" extra.
				if (data != null) {
					Uri uri = data.getData();
					if (uri != null) {
						picturePath = getPathFromUri(uri);
						Intent intent = new Intent(this, CropImageActivity.class);
						intent.putExtra("path", picturePath);
						startActivityForResult(intent, REQUEST_CROP);
					}
				}
				break;

			case REQUEST_CROP:
				if (data != null) {
					// The crop screen returns the cropped file path in the "img" extra, and a
					// blank value ends the flow here.
					String cutImgPath = data.getStringExtra("img");
					if (!CommonUtils.isBlank(cutImgPath)) {
						picturePath = cutImgPath;

						//进入图片选择界面
						SendResponseMode sendResponseMode = new SendResponseMode();
						sendResponseMode.time = "" + System.currentTimeMillis();
						sendResponseMode.other_time = sendResponseMode.time;
						sendResponseMode.huodong_ids = huodongId;
						sendResponseMode.recipe_id = dishId;
						sendResponseMode.user_email = UserSession.getInstance().userInfo.email;
						sendResponseMode.user_psw = UserSession.getInstance().userInfo.password;
						sendResponseMode.type = 33;
						sendResponseMode.cook_type = 111;
						sendResponseMode.src_path.add(cutImgPath);
						Intent intent = new Intent(ReleaseWorkActivity2.this, PicturesActivity.class);
						intent.putExtra("mode", sendResponseMode);
						startActivityForResult(intent, 100);
					}
				}
				break;

			case 100:
				switch (resultCode) {
					// Result codes 201 and 204 both end this screen; any other result leaves the
					// camera open.
					case 201:
					case 204:
						if (isNetWork(this)) {
							Intent intent = new Intent(ReleaseWorkActivity2.this, HuodongWorkDetailActivity.class);
							// The "ok_mode" object from the picture screen is forwarded unchanged
							// as the detail screen's "local_video" extra.
							intent.putExtra("local_video",
									(SendResponseMode) data.getSerializableExtra("ok_mode"));
							startActivity(intent);
							finish();
							return;
						}
						// With no network the detail screen is not opened and this screen simply
						// closes.
						finish();
						break;

					default:
						break;
				}
				break;
			default:
				break;
		}
	}

	private String getPathFromUri(Uri uri) {
		String[] projection =  {MediaColumns.DATA};
		CursorLoader cursorLoader = new CursorLoader(this, uri, projection, null, null, null);
		// loadInBackground runs the query synchronously on the calling thread, here the UI thread.
		Cursor cursor = cursorLoader.loadInBackground();
		int columnIndex = cursor.getColumnIndexOrThrow(MediaColumns.DATA);
		// Only the first row is read, because a single-item URI yields one row holding the DATA
		// file path.
		cursor.moveToFirst();
		return cursor.getString(columnIndex);
	}

	private void abortCapture() {
		// Called from the worker thread, so hiding the loading view and re-enabling the button are
		// posted to the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				closeLoading();
				captureButton.setEnabled(true);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private SharedPreferences watermarkPrefs; 
	/**
	 * Receives the JPEG bytes from takePicture, shows the loading view, and does all decoding and
	 * file work on a new thread.
	 */
	Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(final byte[] data, Camera camera) {
			showLoading();
			new Thread(){
				SendResponseMode sendMode;
				public void run() {
					BitmapFactory.Options options = new BitmapFactory.Options();
					Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
					final File file = CameraController.newPhotoFile();
					if (file != null) {
						try {
							FileOutputStream fileOutputStream = new FileOutputStream(file);
							// The raw shot is first saved at full quality so that
							// BitmapUtils.decodeFile can reload it from disk, and if the save
							// fails the capture is aborted so the user can try again.
							bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
							fileOutputStream.close();
						} catch (FileNotFoundException e) {
							bitmap.recycle();
							abortCapture();
							return;
						} catch (IOException e) {
							bitmap.recycle();
							abortCapture();
							return;
						}
						bitmap.recycle();
						Bitmap bitmap1 = BitmapUtils.decodeFile(file);
						// A landscape frame is turned to portrait, so a 4000x3000 decode becomes
						// 3000x4000.
						if(bitmap1.getWidth() > bitmap1.getHeight()) {
							bitmap1 = BitmapUtils.rotateBitmap(90,bitmap1);
						}
						/** 创建一个位图 */
						Bitmap timg = Bitmap.createBitmap(bitmap1.getWidth(),
								bitmap1.getWidth(), Bitmap.Config.ARGB_4444);
						// timg is width by width and is drawn from the top-left corner, so a
						// 3000x4000 photo keeps its top 3000 rows and drops the bottom 1000, and
						// ARGB_4444 stores 16 bits per pixel.
						Canvas canvas = new Canvas(timg);
						Paint paint = new Paint();
						canvas.drawBitmap(bitmap1, 0, 0, paint);
						canvas.save(Canvas.ALL_SAVE_FLAG);// 保存
						canvas.restore();
						// The full-size file is deleted and the same path is rewritten with the
						// square image at JPEG quality 90.
						file.delete();
						FileOutputStream out = null;
						try {
							out = new FileOutputStream(file);
							timg.compress(Bitmap.CompressFormat.JPEG, 90, out);
							out.close();
						} catch (IOException e1) {
							// A failed rewrite is only printed, and the flow still goes on to hand
							// the path to the picture screen.
							e1.printStackTrace();
						}
						timg.recycle();
						// Built with the same fields as the album path; src_path is filled on the
						// UI thread.
						sendMode = new SendResponseMode();
						sendMode.time = "" + System.currentTimeMillis();
						sendMode.other_time = sendMode.time;
						sendMode.huodong_ids = huodongId;
						sendMode.recipe_id = dishId;
						sendMode.user_email = UserSession.getInstance().userInfo.email;
						sendMode.user_psw = UserSession.getInstance().userInfo.password;
						sendMode.type = 33;
						sendMode.cook_type = 111;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								closeLoading();
								Intent intent = new Intent(ReleaseWorkActivity2.this, PicturesActivity.class);
								// A new list holds just this photo's path, so the picture screen
								// gets exactly one source image.
								sendMode.src_path = new ArrayList<String>();
								sendMode.src_path.add(file.getAbsolutePath());
								intent.putExtra("mode", sendMode);
								startActivityForResult(intent, 100);
							}
						});

					}
				};
			}.start();
		}
	};
	
}
