/*
 * Runs a full-screen camera screen that returns one JPEG to the caller. The output path comes from
 * the launching intent's EXTRA_OUTPUT, CameraController owns the camera and its preview, and the
 * activity wires buttons and touch-to-focus onto it. A capture disables touch focus and takes the
 * picture, then pictureCallback decodes the bytes into capturedBitmap on a worker thread and swaps
 * the controls to ok/cancel. Ok writes that bitmap to the output path on another thread and
 * finishes, while cancel goes back to live preview. The flags cameraOpened, focusing and
 * focusSucceeded are shared by the camera callbacks and the click handler, and they gate every
 * camera action.
 */
package com.caltarel.meishi.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Toast;

import com.caltarel.meishi.R;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.listeners.LoadCallback;
import com.caltarel.meishi.util.CameraController;
import com.caltarel.meishi.util.CommonUtils;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 拍摄界面
 */

public class TakePhotoActivity extends BaseActivity implements OnClickListener {
    private String pageName = "takePhoto";
    /**
     * Filesystem path the JPEG is written to; it stays empty when the intent carries no
     * EXTRA_OUTPUT.
     */
    String outputPath = "";
    private TakePhotoActivity activity;
    private SurfaceView surfaceView;
    private CameraController cameraHelper;
    private Gson gson;
    private View frontSurfaceView;
    private Bitmap capturedBitmap;
    private ImageView captureButton, photoView, okButton, cancelButton;
    private CheckBox switchCameraCheckBox, ledCheckBox;
    private String cachePath;
    private View titleBar;
    float aspectRatio;
    /**
     * focusing is true only while a touch-started focus runs; focusSucceeded starts true so a
     * capture works before any touch, and the capture button checks it.
     */
    private boolean focusing = false, focusSucceeded = true;
    /**
     * Set only by the CameraController load callback; every camera button checks it before
     * touching the camera.
     */
    private boolean cameraOpened = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSwipeBackEnable(false);
        setContentView(R.layout.activity_take_photo);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Uri uri = (Uri) getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (uri != null && !CommonUtils.isBlank(uri.toString())) {
            outputPath = uri.toString().replace("file://", "");
        }
        this.activity = this;
        gson = new Gson();
        initView();
    }

    private void initView() {
        findViewById(R.id.ll_title_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                StatisticsHelper.logEvent(activity, pageName, "top_left_back");
                onBackPressed();
            }
        });

        // Returning true consumes every touch on the bar, so taps there do nothing else.
        findViewById(R.id.bar).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        // This listener is removed while a capture is pending and set again by iv_cancel.
        surfaceView.setOnTouchListener(focusTouchListener);
        frontSurfaceView = findViewById(R.id.surfaceView_front);
        frontSurfaceView.setVisibility(View.INVISIBLE);
        captureButton = (ImageView) findViewById(R.id.iv_capture);
        captureButton.setOnClickListener(this);
        okButton = (ImageView) findViewById(R.id.iv_ok);
        cancelButton = (ImageView) findViewById(R.id.iv_cancel);
        photoView = (ImageView) findViewById(R.id.iv_photo);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        titleBar = findViewById(R.id.title);
        SurfaceHolder holder = surfaceView.getHolder();
        // The camera pushes frames into this surface, which is fixed to the display size so its
        // shape matches aspectRatio.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        holder.setFixedSize(displayWidth, displayHeight);
        switchCameraCheckBox = (CheckBox) findViewById(R.id.img_switch_camera);
        switchCameraCheckBox.setOnClickListener(this);
        ledCheckBox = (CheckBox) findViewById(R.id.img_switch_led);
        ledCheckBox.setOnClickListener(this);
        // The LED toggle is visible only when this call returns true; INVISIBLE still keeps its
        // place in the layout.
        if (com.yixia.a.b.a_2.a(getPackageManager())) {
            ledCheckBox.setVisibility(View.VISIBLE);
        } else {
            ledCheckBox.setVisibility(View.INVISIBLE);
        }
        // Height over width, e.g. 1920 / 1080 ≈ 1.78, passed to CameraController.
        aspectRatio = (float) displayHeight / displayWidth;
        cameraHelper = new CameraController(TakePhotoActivity.this, aspectRatio, holder, new LoadCallback() {
            // Belongs to this one callback and flips to false after the first failure, so the
            // failure toast shows once however many failed opens follow.
            private boolean showToast = true;

            @Override
            public void onResult(boolean result, Throwable e) {
                cameraOpened = result;
                if (showToast && !cameraOpened) {
                    Toast.makeText(TakePhotoActivity.this.activity, "打开摄像头失败，请检查您的设置是否允许使用摄像头", Toast.LENGTH_SHORT).show();
                    showToast = !showToast;
                }
                // The overlay view covers the preview whenever the camera is not open.
                if (!cameraOpened) {
                    frontSurfaceView.setVisibility(View.VISIBLE);
                } else {
                    frontSurfaceView.setVisibility(View.INVISIBLE);
                }
            }
        });
        if (!cameraHelper.hasFrontCamera() || !cameraHelper.hasBackCamera()) {
            // 没有前置或后置，不显示切换按钮
            switchCameraCheckBox.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_switch_led:
                if (cameraOpened) {
                    StatisticsHelper.logEvent(activity, pageName, "camera_led_click");
                    // The checkbox has already toggled when onClick runs, so isChecked is the new
                    // flash setting.
                    boolean isChecked = ledCheckBox.isChecked();
                    cameraHelper.toggleFlash(isChecked);
                }
                break;
            case R.id.img_switch_camera:
                if (cameraOpened) {
                    StatisticsHelper.logEvent(activity, pageName, "camera_change_click");
                    cameraHelper.switchCamera(ledCheckBox);
                }
                break;
            case R.id.iv_capture:
                if (cameraOpened) {
                    if (focusSucceeded) {
                        StatisticsHelper.logEvent(activity, pageName, "camera_capture_click");
                        // Touch focus and the capture button are disabled first so no refocus or
                        // second capture starts while the picture is pending; iv_cancel turns both
                        // back on.
                        surfaceView.setOnTouchListener(null);
                        captureButton.setEnabled(false);
                        Camera.Parameters parameters = cameraHelper.camera.getParameters();
                        String mode = parameters.getFocusMode();
                        // In continuous-picture mode the picture is taken at once; in any other
                        // mode one autofocus runs first and the picture is taken whatever its
                        // success flag.
                        if (mode.equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                            cameraHelper.takePicture(pictureCallback);
                        } else {
                            cameraHelper.camera.autoFocus(new Camera.AutoFocusCallback() {

                                @Override
                                public void onAutoFocus(boolean success, Camera camera) {
                                    cameraHelper.takePicture(pictureCallback);
                                }
                            });
                        }
                    } else {
                        // While focus has not settled the tap is dropped, with a wait toast only
                        // while a touch focus is still running.
                        if (focusing) {
                            Toast.makeText(TakePhotoActivity.this, "正在聚焦，请稍等", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                }
                break;
            case R.id.iv_ok:
                showLoading();
                // Compressing and writing run off the UI thread; closeLoading and finish are
                // posted back to it.
                new Thread() {
                    public void run() {
                        File f = new File(outputPath);
                        if (f != null) {
                            try {
                                FileOutputStream out = new FileOutputStream(f);
                                // JPEG at quality 100; RESULT_OK is set only if the stream opened
                                // and compress returned without throwing, otherwise the caller
                                // gets the default result.
                                capturedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                setResult(RESULT_OK);

                            } catch (FileNotFoundException e) {
                            } catch (IOException e) {
                            }
                            // The bitmap is recycled whether or not the write worked, because the
                            // activity finishes in both cases.
                            capturedBitmap.recycle();
                            capturedBitmap = null;
                            activity.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    closeLoading();
                                    activity.finish();
                                }
                            });
                        }
                    }

                    ;
                }.start();
                break;
            case R.id.iv_cancel:
                // Back to live preview: touch focus and the capture button work again and the
                // pre-capture controls return.
                surfaceView.setOnTouchListener(focusTouchListener);
                cameraHelper.resumePreview();
                captureButton.setEnabled(true);
                captureButton.setVisibility(View.VISIBLE);
                okButton.setVisibility(View.GONE);
                titleBar.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Decoding a full-size JPEG can be slow, so it runs on a worker thread; capturedBitmap is set
     * there and read on the UI thread only inside the posted Runnable, after it is assigned.
     */
    Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {

        @Override
        public void onPictureTaken(final byte[] data, Camera camera) {
            new Thread() {

                @Override
                public void run() {
                    BitmapFactory.Options option = new BitmapFactory.Options();
                    // Default options decode at full resolution with no sampling.
                    capturedBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, option);
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            photoView.setImageBitmap(capturedBitmap);
                            captureButton.setVisibility(View.GONE);
                            okButton.setVisibility(View.VISIBLE);
                            titleBar.setVisibility(View.GONE);
                            cancelButton.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }

                    .start();
        }
    };

    /**
     * Touch-to-focus: only ACTION_DOWN acts; it aims focus and metering at the touch point,
     * switches to auto focus mode and starts one autofocus.
     */
    android.view.View.OnTouchListener focusTouchListener = new android.view.View.OnTouchListener() {
        int offX = 0;
        int offY = 0;

        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                focusing = true;
                // 为了实现触屏对焦，需要先拿到Parameters，进一步拿到支持对焦的设置
                try {
                    offX = (int) event.getX() - 100;
                    offY = (int) event.getY() - 100;
                    // Focus area is 200 units square and the metering area 300 (scale 1.5), both
                    // centred on the raw screen position.
                    Rect focusArea = calculateFocusRect(event.getRawX(), event.getRawY(), 1f);
                    Rect meteringArea = calculateFocusRect(event.getRawX(), event.getRawY(), 1.5f);
                    Camera.Parameters params = cameraHelper.camera.getParameters();
                    List<String> types = params.getSupportedFocusModes();
                    System.out.println("支持的变焦模式" + types);
                    // Any earlier mode, such as continuous-picture, is replaced by auto, so after
                    // a touch the capture path always runs its own autofocus first.
                    params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                    // Each kind of area is set only when the device reports at least one supported
                    // area of that kind.
                    if (params.getMaxNumFocusAreas() > 0) {
                        List<Camera.Area> focusAreas = new ArrayList<Camera.Area>();
                        focusAreas.add(new Camera.Area(focusArea, 600));
                        params.setFocusAreas(focusAreas);
                    }
                    if (params.getMaxNumMeteringAreas() > 0) {
                        List<Camera.Area> meteringAreas = new ArrayList<Camera.Area>();
                        meteringAreas.add(new Camera.Area(meteringArea, 1000));
                        params.setMeteringAreas(meteringAreas);
                    }
                    // Any focus already running is cancelled before the new parameters are
                    // applied.
                    cameraHelper.camera.cancelAutoFocus();
                    cameraHelper.camera.setParameters(params);
                    cameraHelper.camera.autoFocus(new Camera.AutoFocusCallback() {

                        @Override
                        public void onAutoFocus(boolean success, Camera camera) {

                            // Either result clears focusing and sets focusSucceeded, so a capture
                            // is allowed again after any focus attempt.
                            if (success) {
                                focusSucceeded = true;
                                focusing = false;

                            } else {
                                focusSucceeded = true;
                                focusing = false;

                            }
                        }
                    });

                } catch (Exception e) {
                    // A failure, e.g. no camera object yet, clears focusing so capture taps stop
                    // showing the wait toast.
                    focusing = false;
                }

            }
            // Always consumes the event, so the rest of the gesture also comes to this listener.
            return true;

        }
    };

    @Override
    protected void onResume() {
        StatisticsHelper.recordEvent(pageName);
        StatisticsHelper.logEvent(this, pageName, "page_show");
        super.onResume();
        // Preview restarts on every resume, the pair of stopPreview in onPause.
        cameraHelper.resumePreview();
    }

    @Override
    protected void onPause() {
        StatisticsHelper.recordPageView(pageName);
        cameraHelper.stopPreview();
        // The LED box is unchecked and the flash forced off, so the screen always comes back with
        // the flash off.
        if (ledCheckBox != null) {
            ledCheckBox.setChecked(false);
            cameraHelper.toggleFlash(false);
        }
        super.onPause();
    }

    /**
     * Convert touch position x:y to {@link Camera.Area} position -1000:-1000 to
     * 1000:1000.
     */
    private Rect calculateFocusRect(float x, float y, float scale) {
        // Side length in area units: 200 at scale 1, 300 at scale 1.5.
        Float f = 200 * scale;
        int areaSize = f.intValue();
        // Maps screen pixels to -1000..1000: on a 1080-wide display x = 810 gives 810 / 1080 *
        // 2000 - 1000 = 500, and with size 200 the rect spans 400..600.
        int centerX = (int) (x / displayWidth * 2000 - 1000);
        int centerY = (int) (y / displayHeight * 2000 - 1000);
        // A touch at x = 0 gives centre -1000 and left clamp(-1100) = -1000, so the rect spans
        // -1000..-800 and moves inward instead of starting off the grid.
        int left = clamp(centerX - areaSize / 2, -1000, 1000);
        int top = clamp(centerY - areaSize / 2, -1000, 1000);
        RectF rectF = new RectF(left, top, left + areaSize, top + areaSize);
        return new Rect(Math.round(rectF.left), Math.round(rectF.top),
        Math.round(rectF.right), Math.round(rectF.bottom));
    }

    /**
     * Limits x to the range min..max, e.g. clamp(-1100, -1000, 1000) returns -1000.
     */
    private int clamp(int x, int min, int max) {
        if (x > max) {
            return max;
        }
        if (x < min) {
            return min;
        }
        return x;
    }

}
