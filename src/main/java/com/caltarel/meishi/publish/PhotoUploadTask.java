/*
 * AsyncTask that uploads one image through ImageUploadState, using the session user's email and
 * password and fixed source and format text fields. onPreExecute shows a loading dialog on the
 * UserSettings screen, and doInBackground builds and starts the upload. The response callback
 * moves to the UI thread, hides the dialog, toasts the server msg and, when code is 1, sets the
 * new head image. An exception while setting up toasts a retry message and hides the dialog.
 */
package com.caltarel.meishi.publish;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.netresponse.UploadWorksResult;
import com.caltarel.meishi.ui.UserSettings;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoUploadTask extends AsyncTask<String, Integer, String>{
	private static final String TAG = "Task";
	private UserSettings settings;
	ImageUploadState uploader;
	
	public PhotoUploadTask(UserSettings settings) {
		super();
		this.settings = settings;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		settings.showLoadingDialog("正在上传...");
	}

	@Override
	protected String doInBackground(String... params) {
		String resultData = uploadPhotos(params);
		return resultData;
	}

	/**
	 * 上传头像
	 * @param params 第一个参数为图片路径
	 * @return
	 */
	protected String uploadPhotos(String... params) {
		// Only params[0], the image path, is read.
		String data = params[0];
		try {
			Map<String, String> textParams = new HashMap<String, String>();
			//1.source
			textParams.put("source", "android");
			//2.format
			textParams.put("format", "json");
			
			List<ImageUploadState.FilePart> listFiles = new ArrayList<ImageUploadState.FilePart>();
				// Reads UserSession's userInfo; if it is null, the resulting exception lands in
				// the outer catch, which toasts and hides the dialog.
				uploader = new ImageUploadState(settings, UserSession.getInstance().userInfo.email, UserSession.getInstance().userInfo.password, "https://api.recipes.example/v2/modi_userinfo.php", textParams, listFiles);
					// listFiles was handed to the uploader before this part is added. If building
					// the part fails, the error is only printed, and upload is still called with
					// the list left empty.
					try {
						ImageUploadState.FilePart part = uploader.new FilePart(data, "image/jpeg", "photo");
						listFiles.add(part);
					} catch (Exception e) {
						e.printStackTrace();
					}
			uploader.upload(new ImageUploadState.UploadCallback() {
				
				@Override
				public void onResponse(final String json) {
					// Dialog and toast work is posted through runOnUiThread, because both belong
					// on the main thread.
					settings.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							settings.hideLoadingDialog();
							// A null json still hides the dialog but shows no toast.
							if (json != null) {
								Gson parser = new Gson();
								try {
									UploadWorksResult result = parser.fromJson(json, UploadWorksResult.class);
									if (result != null) {
										if (!TextUtils.isEmpty(result.msg)) {
											Toast.makeText(settings, result.msg, Toast.LENGTH_SHORT).show();
										}
										// The head image changes only when code is 1 and data is
										// present, while a non-empty msg is toasted whatever the
										// code.
										if ((result.code == 1) && (result.data != null) ) {
											settings.setHeadImage(result.data.photo);
										}
									}
								} catch (Exception e) {
									Toast.makeText(settings, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
								}
								
							}
							
						}
					});
				}
			});
		} catch (Exception e) {
			settings.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(settings, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
					settings.hideLoadingDialog();
				}
			});
			e.printStackTrace();
		}
		// Reaching this line returns the string "0", which onPostExecute passes to onUploadResult.
		return 0+"";
	}

	protected void onUploadResult(String s) {
		super.onPostExecute(s);
		if ("200".equals(s)) {
		}else if ("0".equals(s)) {
		}
	}
	
	@Override
	protected void onPostExecute(String result) {
		onUploadResult(result);
	}
	
	public void showSuccessDialog() {
		// 首先,一个AlertDialog.Builder指定这是一个什么对话框
		new AlertDialog.Builder(settings)
				// 设置对话框的标题
				.setTitle("提示")
				// 设置对话框要显示的消息
				.setMessage("上传成功\n请等待审核后会显示")
				// 为对话框设置一个"确定"按钮
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					
					}
				}).show();
	}
}
