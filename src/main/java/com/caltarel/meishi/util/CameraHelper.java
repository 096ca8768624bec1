/*
 * Wraps the legacy android.hardware.Camera API to run a preview on a SurfaceHolder, cycle through
 * the device's cameras, use the flash as a torch and take a JPEG picture. The constructor only
 * registers a surface callback, so the first preview starts when the surface is created.
 * startPreview then releases any open camera, reopens the one at cameraId, sets a 4:3 preview
 * size, focus mode and display orientation, and reports the outcome through the LoadCallback. The
 * fields camera, parameters and cameraId are shared state: the flash methods reuse the Parameters
 * cached by startPreview, and takePicture works only while a camera is open.
 */
package com.caltarel.meishi.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.os.Build;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.widget.CheckBox;
import android.widget.Toast;

import com.caltarel.meishi.listeners.LoadCallback;
import com.caltarel.meishi.analytics.StatisticsHelper;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CameraHelper {
	CameraWrapper cameraWrapper;
	private CameraSizeChooser sizeChooser;
	LoadCallback listener;
	SurfaceHolder holder;
	/**
	 * Index passed to Camera.open. It starts at 0, is advanced modulo the camera count by
	 * switchCamera, and also selects the JPEG rotation in takePicture.
	 */
	int cameraId;
	/**
	 * Cached by startPreview and edited in place by setFlashMode. It stays null until a preview
	 * has been started, which makes both flash methods return false until then.
	 */
	Parameters parameters = null;
	public Camera camera;
	Activity activity;
	boolean flashOn = false;

	public CameraHelper(Activity activity, SurfaceHolder holder,
			LoadCallback listener) {
		this.activity = activity;
		this.listener = listener;
		this.holder = holder;
		cameraWrapper = new CameraWrapper();
		sizeChooser = CameraSizeChooser.getInstance();
		// The camera is opened from surfaceCreated rather than here, so setPreviewDisplay always
		// receives a surface that already exists.
		holder.addCallback(new PreviewSurfaceCallback());
	}

	public int getCameraCount() {
		return cameraWrapper.getNumberOfCameras();
	}

	public Camera openCamera(int id) {
		return cameraWrapper.openCamera(id);
	}

	public Camera openDefaultCamera() {
		return cameraWrapper.openBackCamera();
	}

	public Camera openFrontCamera() {
		return cameraWrapper.openCameraFacing(CameraInfo.CAMERA_FACING_FRONT);
	}

	public Camera openBackCamera() {
		return cameraWrapper.openCameraFacing(CameraInfo.CAMERA_FACING_BACK);
	}

	public boolean hasFrontCamera() {
		return cameraWrapper.hasCamera(CameraInfo.CAMERA_FACING_FRONT);
	}

	public boolean hasBackCamera() {
		return cameraWrapper.hasCamera(CameraInfo.CAMERA_FACING_BACK);
	}

	public void readCameraInfo(int cameraId, CameraFacingInfo cameraFacingInfo) {
		cameraWrapper.readCameraInfo(cameraId, cameraFacingInfo);
	}

	/**
	 * The angle comes from getPreviewOrientation, which reads the cameraId field rather than the
	 * argument, so both must refer to the same camera.
	 */
	public void applyDisplayOrientation(int cameraId, Camera c) {
		c.setDisplayOrientation(getPreviewOrientation());
	}

	/**
	 * Turns the display rotation into degrees and combines it with the sensor orientation of the
	 * camera at the cameraId field. For example, a back camera with sensor 90 and display
	 * ROTATION_0 gives (90 - 0 + 360) % 360 = 90.
	 */
	public int getPreviewOrientation() {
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

		CameraFacingInfo info = new CameraFacingInfo();
		readCameraInfo(cameraId, info);
		int result;
		if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
			// For a front camera the angles are added and the sum is then negated, to allow for
			// the mirrored preview. With sensor 270 and rotation 90: (270 + 90) % 360 = 0, then
			// (360 - 0) % 360 = 0.
			result = (info.orientation + degrees) % 360;
			result = (360 - result) % 360;
		} else {
			// Adding 360 keeps the value non-negative before the modulo. With sensor 0 and
			// rotation 270: (0 - 270 + 360) % 360 = 90.
			result = (info.orientation - degrees + 360) % 360;
		}

		return result;
	}

	/**
	 * Returns only a path; no file is created here. It prefers the fixed DCIM directory when that
	 * exists, otherwise a Camera folder under ImageCacheHelper.cacheDir, made on demand, and
	 * returns null if that folder cannot be made. Names carry second-precision local time, so two
	 * calls within the same second return the same path.
	 */
	public static File createPhotoFile() {
		File filePath = new File("/storage/emulated/0/DCIM/Camera");
		if (!filePath.exists()) {
			filePath = new File(ImageCacheHelper.cacheDir, "Camera");
			if (!filePath.exists() && !filePath.mkdirs()) {
				return null;
			}
		}
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		File imageFile = new File(filePath.getPath() + File.separator
				+ "IMG_" + timeStamp + ".jpg");

		return imageFile;
	}

	public void switchCamera(CheckBox fbCheckBox) {
		this.releaseCamera();
		// Wraps around; with two cameras the index goes 0 → 1 → 0.
		cameraId = (cameraId + 1) % getCameraCount();
		startPreview(cameraId);
		// The flash checkbox is enabled only for camera 0. When moving to any other camera it is
		// unchecked, and toggleFlash(false) then turns the flash off on the new camera.
		if (fbCheckBox != null) {
			if (cameraId == 0) {
				StatisticsHelper.logEvent(activity, "ReleaseWork",
						"CameraAfter_click");
				fbCheckBox.setEnabled(true);
			} else {
				StatisticsHelper.logEvent(activity, "ReleaseWork",
						"CameraBefore_click");
				fbCheckBox.setEnabled(false);
				fbCheckBox.setChecked(false);
				toggleFlash(fbCheckBox.isChecked());
			}
		}
	}

	/**
	 * Stops the preview and clears the preview callback before releasing. Setting camera to null
	 * makes setFlashMode and takePicture treat the camera as closed.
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
	 * Acts as a toggle. The flash is switched off if the current mode is set and not "off", or if
	 * on is false; otherwise torch mode is switched on. For example, mode "torch" with on = true
	 * switches it off. Returns false when no parameters are cached or an exception is thrown.
	 */
	public boolean toggleFlash(boolean on) {
		try {
			if (this.parameters != null) {
				String flash = this.parameters.getFlashMode();
				if (!TextUtils.isEmpty(flash) && !"off".equals(flash) || !on) {
					StatisticsHelper.logEvent(activity, "ReleaseWork",
							"ToggleFlash_close_click");
					setFlashMode("off");
				} else {
					StatisticsHelper.logEvent(activity, "ReleaseWork",
							"ToggleFlash_open_click");
					setFlashMode("torch");
				}
				return true;
			}
		} catch (Exception ex) {
		}
		return false;

	}

	/**
	 * Order matters: release the old camera, open the new one, apply parameters, attach the
	 * surface, set the orientation, start the preview, then notify. An IOException goes to the
	 * listener, or becomes a toast if there is no listener. A RuntimeException, such as
	 * Camera.open failing, is only passed to the listener.
	 */
	private void startPreview(int cameraId) {
		try {
			this.releaseCamera();
			this.cameraId = cameraId;
			camera = openCameraById(cameraId);
			parameters = camera.getParameters();
			List<Size> preview = null;
			Size previewSize = null;
			preview = camera.getParameters().getSupportedPreviewSizes();
			previewSize = sizeChooser.pickPreviewSize43(preview, 480);
			parameters.setPreviewSize(previewSize.width, previewSize.height);
			// Continuous-picture focus is requested only when the camera lists it, because
			// setParameters throws a RuntimeException when given a mode the camera does not
			// support.
			if (parameters.getSupportedFocusModes().contains(
					Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			}
			camera.setParameters(parameters);
			getPreviewOrientation();
			CameraFacingInfo cameraFacingInfo = new CameraFacingInfo();
			readCameraInfo(this.cameraId, cameraFacingInfo);
			if (cameraFacingInfo.facing == CameraInfo.CAMERA_FACING_FRONT) {
			}
			camera.setPreviewDisplay(holder);
			camera.setDisplayOrientation(getPreviewOrientation());
			camera.startPreview();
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

	private Camera openCameraById(int cameraId) {
		return Camera.open(cameraId);
	}

	/**
	 * Only "torch" and "off" are applied. Any other mode still returns true without changing
	 * anything, and the method returns false when there is no camera or no cached parameters.
	 */
	private boolean setFlashMode(String mode) {
		try {
			if (this.parameters != null && camera != null) {
				if ("torch".equals(mode) || "off".equals(mode)) {
					this.parameters.setFlashMode(mode);
					this.camera.setParameters(this.parameters);
				}
				return true;
			}
		} catch (Exception ex) {
			// do nothing
		}
		return false;
	}

	public void restartPreview() {
		startPreview(cameraId);
	}

	public void stopCamera() {
		releaseCamera();
	}

	/**
	 * Does nothing if no camera is open. On CPUs without the ARMv7 ABI, as reported by CpuUtils,
	 * it shows a toast and returns. Otherwise it sets a 4:3 picture size and a JPEG rotation of 90
	 * for camera 0 or 270 for camera 1; other ids keep the current rotation. The callback receives
	 * the JPEG data.
	 */
	public void takePicture(Camera.PictureCallback pictureCallback) {
		if (camera != null) {
			if (!CpuUtils.hasArmV7Abi()) {
				Toast.makeText(activity, "暂不支持您的手机CPU型号", Toast.LENGTH_SHORT).show();
				return;
			}
			Parameters parameters = camera.getParameters();
			List<Size> picture = parameters.getSupportedPictureSizes();
			Size pictureSize = sizeChooser.pickPictureSize43(picture, 1920);
			parameters.setPictureSize(pictureSize.width, pictureSize.height);
			if(cameraId == 0){
				parameters.setRotation(90);
			}else if(cameraId == 1){
				parameters.setRotation(270);
			}
			camera.setParameters(parameters);
			camera.takePicture(null, null, pictureCallback);
		}
	}

	/**
	 * Only surfaceCreated acts. It starts a preview with the current cameraId, so a recreated
	 * surface reopens the same camera.
	 */
	private final class PreviewSurfaceCallback implements SurfaceHolder.Callback {
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {

		}

		public void surfaceCreated(SurfaceHolder holder) {
			startPreview(cameraId);
		}

		public void surfaceDestroyed(SurfaceHolder holder) {

		}
	}

	public static class CameraFacingInfo {
		public int facing;
		public int orientation;
	}

	/**
	 * The multi-camera calls such as getNumberOfCameras and getCameraInfo need API level 9
	 * (Gingerbread).
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public class CameraWrapper {

		public int getNumberOfCameras() {
			return Camera.getNumberOfCameras();
		}

		public Camera openCamera(int cameraId) {
			return Camera.open(cameraId);
		}

		/**
		 * Always opens index 0, whatever that camera's facing is.
		 */
		public Camera openBackCamera() {
			return Camera.open(0);
		}

		public boolean hasCamera(int cameraFacingType) {
			int cameraId = findCameraIdByFacing(cameraFacingType);
			return cameraId != -1;
		}

		public Camera openCameraFacing(int cameraFacingType) {
			return Camera.open(findCameraIdByFacing(cameraFacingType));
		}

		public void readCameraInfo(int cameraId,
				CameraFacingInfo cameraFacingInfo) {
			CameraInfo cameraInfo = new CameraInfo();
			Camera.getCameraInfo(cameraId, cameraInfo);
			cameraFacingInfo.facing = cameraInfo.facing;
			cameraFacingInfo.orientation = cameraInfo.orientation;
		}

		/**
		 * Scans ids in order and returns the first camera with the requested facing, or -1 when
		 * there is none. One CameraInfo object is reused for every id.
		 */
		private int findCameraIdByFacing(int face) {
			int result = -1;
			int cameraCount = Camera.getNumberOfCameras();
			CameraInfo cameraInfo = new CameraInfo();
			for (int i = 0; i < cameraCount; i++) {
				Camera.getCameraInfo(i, cameraInfo);
				if (cameraInfo.facing == face) {
					result = i;
					break;
				}
			}
			return result;
		}

	}

}
