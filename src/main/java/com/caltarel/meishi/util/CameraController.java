/*
 * Runs a camera preview on a SurfaceHolder and takes pictures, keeping the open Camera, its cached
 * Parameters and the current cameraId as shared state. The constructor registers a surface
 * callback, so the preview starts once the surface is created. startPreview then releases any
 * earlier camera, opens the current id, picks a preview size for the ratio, sets continuous focus
 * when supported, attaches the surface, sets the display orientation and reports through the
 * LoadCallback. switchCamera, resumePreview and stopPreview reopen or release the camera through
 * that same path, toggleFlash writes the flash mode into the cached parameters, and takePicture
 * sets size and rotation before capturing.
 */
package com.caltarel.meishi.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.Size;
import android.os.Build;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.widget.CheckBox;
import android.widget.Toast;

import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.listeners.LoadCallback;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CameraController {

    Activity activity;
    SurfaceHolder surfaceHolder;
    /**
     * Target aspect ratio passed to CameraSizeChooser for both preview and picture sizes.
     */
    float ratio;

    CameraWrapper cameraWrapper;
    private CameraSizeChooser sizeChooser;
    public Camera camera;
    /**
     * Read at the last startPreview; setFlashMode edits and reapplies this copy, and releaseCamera
     * leaves it non-null.
     */
    Parameters parameters = null;
    boolean flashEnabled = false;

    LoadCallback listener;

    /**
     * The camera opens only from surfaceCreated, so a holder whose surface already exists shows no
     * preview until resumePreview is called.
     */
    public CameraController(Activity activity, float ratio,
            SurfaceHolder surfaceHolder, LoadCallback listener) {
        this.activity = activity;
        this.listener = listener;
        this.surfaceHolder = surfaceHolder;
        this.cameraWrapper = new CameraWrapper();
        this.sizeChooser = CameraSizeChooser.getInstance();
        surfaceHolder.addCallback(new SurfaceCallback());
        this.ratio = ratio;
    }

    public int getCameraCount() {
        return cameraWrapper.getNumberOfCameras();
    }

    public boolean hasFrontCamera() {
        return cameraWrapper.hasCamera(CameraInfo.CAMERA_FACING_FRONT);
    }

    public boolean hasBackCamera() {
        return cameraWrapper.hasCamera(CameraInfo.CAMERA_FACING_BACK);
    }

    public Camera openCameraById(int cameraId) {
        return cameraWrapper.openCamera(cameraId);
    }

    public Camera openDefaultCamera() {
        return cameraWrapper.openDefaultCamera();
    }

    public Camera openFrontCamera() {
        return cameraWrapper.openCameraByFacing(CameraInfo.CAMERA_FACING_FRONT);
    }

    public Camera openBackCamera() {
        return cameraWrapper.openCameraByFacing(CameraInfo.CAMERA_FACING_BACK);
    }

    public void readCameraInfo(int cameraId, CameraInfoHolder infoHolder) {
        cameraWrapper.readCameraInfo(cameraId, infoHolder);
    }

    /**
     * The angle comes from computeDisplayOrientation, which reads the controller's cameraId field;
     * the cameraId argument plays no part.
     */
    public void applyDisplayOrientation(int cameraId, Camera camera) {
        camera.setDisplayOrientation(computeDisplayOrientation());
    }

    /**
     * Combines display rotation with the sensor mounting angle. Back camera: orientation 90 at
     * rotation 0 gives (90 - 0 + 360) % 360 = 90. Front camera: the sum is negated to undo the
     * mirror, so orientation 270 at rotation 0 gives (360 - 270) % 360 = 90.
     */
    public int computeDisplayOrientation() {
        int displayOrientation;
        int degrees = 0;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        CameraInfoHolder cameraInfo = new CameraInfoHolder();
        readCameraInfo(cameraId, cameraInfo);
        if (cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT) {
            displayOrientation = (cameraInfo.orientation + degrees) % 360;
            displayOrientation = (360 - displayOrientation) % 360;
        } else {
            displayOrientation = (cameraInfo.orientation - degrees + 360) % 360;
        }

        return displayOrientation;
    }

    /**
     * Prefers the fixed DCIM/Camera path and falls back to a Camera folder under
     * ImageCacheHelper.cacheDir, creating it; returns null only when that folder cannot be made.
     * The file itself is not created, and names resolve to the second, so two calls within one
     * second return the same path.
     */
    public static File newPhotoFile() {
        File targetDir = new File("/storage/emulated/0/DCIM/Camera");

        if (!targetDir.exists()) {
            targetDir = new File(ImageCacheHelper.cacheDir, "Camera");
            if (!targetDir.exists() && !targetDir.mkdirs()) {
                return null;
            }
        }

        String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
                .format(new Date());
        String filename = targetDir.getPath() + File.separator + "IMG_"
                + timestamp + ".jpg";
        return new File(filename);
    }

    /**
     * Copy of the facing and orientation fields of CameraInfo, filled by readCameraInfo.
     */
    public static class CameraInfoHolder {
        public int orientation;
        public int facing;
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public class CameraWrapper {
        public int getNumberOfCameras() {
            return Camera.getNumberOfCameras();
        }

        public Camera openCamera(int cameraId) {
            return Camera.open(cameraId);
        }

        public Camera openDefaultCamera() {
            return Camera.open(0);
        }

        public boolean hasCamera(int facing) {
            return findCameraIdByFacing(facing) != -1;
        }

        public Camera openCameraByFacing(int facing) {
            return Camera.open(findCameraIdByFacing(facing));
        }

        public void readCameraInfo(int cameraId, CameraInfoHolder infoHolder) {
            CameraInfo cameraInfo = new CameraInfo();
            Camera.getCameraInfo(cameraId, cameraInfo);
            infoHolder.facing = cameraInfo.facing;
            infoHolder.orientation = cameraInfo.orientation;
        }

        /**
         * Returns the lowest id whose facing matches, or -1; hasCamera tests for -1, while
         * openCameraByFacing passes it straight to Camera.open.
         */
        private int findCameraIdByFacing(int facing) {
            int cameraId = -1;
            int numberOfCameras = Camera.getNumberOfCameras();

            CameraInfo cameraInfo = new CameraInfo();
            for (int i = 0; i < numberOfCameras; i++) {
                Camera.getCameraInfo(i, cameraInfo);
                if (cameraInfo.facing == facing) {
                    cameraId = i;
                    break;
                }
            }

            return cameraId;
        }
    }

    /**
     * Starts at 0; startPreview stores each id it opens, and switchCamera, takePicture and the
     * orientation math read it.
     */
    int cameraId;

    private final class SurfaceCallback implements SurfaceHolder.Callback {

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                int height) {

        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {

            // The preview starts here because setPreviewDisplay needs a holder that already
            // contains a surface.
            startPreview(cameraId);
        }

        /**
         * Nothing is released here, so the owner has to call stopPreview to free the camera when
         * the surface goes away.
         */
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
        }

    }

    /**
     * Opens the next id in turn, wrapping to 0 after the last; with no cameras the modulo throws
     * ArithmeticException. The flash checkbox stays usable only for id 0; for other ids it is
     * disabled and unchecked, and toggleFlash(false) then sets the flash off.
     */
    public void switchCamera(CheckBox checkBox) {
        releaseCamera();
        cameraId = (cameraId + 1) % getCameraCount();
        startPreview(cameraId);
        if (checkBox != null) {
            if (cameraId == 0) {
                // 后置
                StatisticsHelper.logEvent(activity, "ReleaseWork",
                        "CameraAfter_click");
                checkBox.setEnabled(true);
            } else {
                StatisticsHelper.logEvent(activity, "ReleaseWork",
                        "CameraBefore_click");
                checkBox.setEnabled(false);
                checkBox.setChecked(false);
                toggleFlash(checkBox.isChecked());
            }

        }
    }

    /**
     * Nulling the field makes a second call harmless and lets setFlashMode and takePicture see
     * that no camera is open.
     */
    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }

    }

    /**
     * 闪光灯 true 为开启关闭
     */
    public boolean toggleFlash(boolean isChecked) {
        // Returns false when no parameters have been read yet or the update throws; otherwise
        // true, even when setFlashMode declines because the camera was released.
        Parameters params = parameters;
        try {
            if (params == null) {
                return false;
            }
            String flashConfig = params.getFlashMode();
            // && binds tighter than ||, so the flash goes off when any non-off mode is set or
            // isChecked is false; only a checked box with the flash off or unset turns the torch
            // on.
            if (!TextUtils.isEmpty(flashConfig) && !"off".equals(flashConfig)
                    || !isChecked) {
                // 已打开则关闭
                StatisticsHelper.logEvent(activity, "ReleaseWork",
                        "ToggleFlash_close_click");
                setFlashMode("off");

            } else {
                StatisticsHelper.logEvent(activity, "ReleaseWork",
                        "ToggleFlash_open_click");
                setFlashMode("torch");
            }
            return true;

        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Every failure reaches the listener as false; an IOException from setPreviewDisplay shows a
     * toast when there is no listener, while a RuntimeException, as from Camera.open or rejected
     * parameters, is only printed then.
     */
    private void startPreview(int cameraId) {
        try {
            // Releasing first frees the device before Camera.open runs again, so the same method
            // serves first starts and restarts.
            releaseCamera();
            this.cameraId = cameraId;
            camera = openCamera(cameraId);

            // Kept in the field so toggleFlash can change the flash mode later without reading
            // them again.
            parameters = camera.getParameters();

            List<Size> sizes = camera.getParameters()
                    .getSupportedPreviewSizes();
            Size size = sizeChooser
                    .chooseSize(sizes, 1000, ratio);
            parameters.setPreviewSize(size.width, size.height);

            List<String> focusModes = parameters.getSupportedFocusModes();
            // Set only when listed as supported, since setParameters throws on unsupported values.
            if (focusModes.contains(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }

            camera.setParameters(parameters);

            computeDisplayOrientation();

            CameraInfoHolder infoHolder = new CameraInfoHolder();
            readCameraInfo(this.cameraId, infoHolder);
            if (infoHolder.facing == CameraInfo.CAMERA_FACING_FRONT) {

            }
            camera.setPreviewDisplay(surfaceHolder);
            camera.setDisplayOrientation(computeDisplayOrientation());

            camera.startPreview();

            // Success is reported only after startPreview has returned.
            if (listener != null) {
                listener.onResult(true, null);
            }
        } catch (IOException e) {

            if (listener != null) {
                listener.onResult(false, e);
            } else {
                Toast.makeText(activity, "打开摄像头失败", Toast.LENGTH_SHORT).show();
            }

        } catch (RuntimeException e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onResult(false, e);
            }
        }
    }

    /** 打开摄像头选择后 */
    private Camera openCamera(int cameraId) {
        return Camera.open(cameraId);
    }

    /**
     * Applies only "torch" or "off", re-sending the whole cached parameters; any other mode is
     * skipped yet still returns true. False means no camera or parameters, or setParameters threw.
     */
    private boolean setFlashMode(String mode) {
        if (parameters == null || camera == null) {
            return false;
        }
        try {
            if ("torch".equals(mode) || "off".equals(mode)) {
                parameters.setFlashMode(mode);
                camera.setParameters(parameters);
            }
            return true;
        } catch (Exception e) {

        }
        return false;
    }

    public void resumePreview() {
        // Reopens the camera at the current id; pairs with stopPreview, which only releases it.
        startPreview(cameraId);
    }

    public void stopPreview() {
        releaseCamera();
    }

    public void takePicture(PictureCallback callback) {
        // Without an open camera nothing happens, and without an armeabi-v7a ABI a toast replaces
        // the capture.
        if (camera != null) {
            if (!CpuUtils.hasArmV7Abi()) {
                Toast.makeText(activity, "暂不支持您的手机CPU型号", Toast.LENGTH_SHORT)
                        .show();

            } else {
                // Fresh parameters are read from the camera, so the picture size and rotation set
                // below never reach the cached field that toggleFlash uses.
                Parameters parameters = camera.getParameters();

                List<Size> sizes = parameters.getSupportedPictureSizes();
                Size size = sizeChooser.chooseSizeForRatio(sizes, 1000,
                        ratio);
                parameters.setPictureSize(size.width, size.height);

                // Rotation 90 for id 0 and 270 for id 1 is applied to the captured JPEG; other ids
                // keep the rotation the camera reports.
                if ((cameraId == 0)) {

                    parameters.setRotation(90);
                } else if ((cameraId == 1)) {

                    parameters.setRotation(270);
                }

                camera.setParameters(parameters);

                // Only the JPEG callback is passed, so the shutter and raw stages get none.
                camera.takePicture(null, null, callback);
            }

        }
    }

}
