/*
 * Queues user submissions of several kinds, keyed by their time string, and sends them one at a
 * time on a background thread. Each item is also kept as JSON in the sp_draftbox preferences, so a
 * send that fails remains as a draft. submit records the item, writes the draft and starts
 * processQueue if no worker is running. The worker dispatches on the item's type to a publish
 * method, which first uploads any local images and then posts the form through ApiClient or
 * ImageUploadState; most of these methods block on a CountDownLatch until a listener reports.
 * Listeners set the shared result flags, update mode.last and remove the time from pendingTimes,
 * then either delete the draft and its temporary files or rewrite the draft. Status reaches the UI
 * through broadcasts and through toasts posted on MainActivity2.instance.
 */
package com.caltarel.meishi.publish;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caltarel.meishi.AppConstants;
import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.codec.Base64Encoder;
import com.caltarel.meishi.net.ApiClient;
import com.caltarel.meishi.net.ContextResponseListener;
import com.caltarel.meishi.util.BitmapUtils;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.util.DeviceIdProvider;
import com.caltarel.meishi.util.NetStateCache;
import com.caltarel.meishi.mode.DishStepInfo;
import com.caltarel.meishi.mode.FuliaoInfo;
import com.caltarel.meishi.mode.ReportContentMode;
import com.caltarel.meishi.mode.ReportStepMode;
import com.caltarel.meishi.mode.SendImageInfo;
import com.caltarel.meishi.mode.ZhuliaoInfo;
import com.caltarel.meishi.netresponse.CreateResult;
import com.caltarel.meishi.netresponse.DishPicUplodResult;
import com.caltarel.meishi.netresponse.SendResponseMode;
import com.caltarel.meishi.netresponse.UploadImgResult;
import com.caltarel.meishi.netresponse.UploadImgResult2;
import com.caltarel.meishi.ui.HuodongWorkDetailActivity;
import com.caltarel.meishi.ui.MainActivity2;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishManager {

	/**
	 * Single eagerly created instance. The constructor is private, so every caller shares the
	 * queue, pendingTimes and the result flags below.
	 */
	private static PublishManager instance = new PublishManager();
	/**
	 * FIFO of items waiting for the worker thread: submit appends at the end and processQueue
	 * removes from index 0.
	 */
	LinkedList<SendResponseMode> queue = new LinkedList<SendResponseMode>();
	/**
	 * Time keys of items that were submitted and are not yet finished; isPending checks this list.
	 * Each submit adds one entry and remove(Object) drops only the first match, so a time that is
	 * submitted twice stays pending after a single removal.
	 */
	LinkedList<String> pendingTimes = new LinkedList<String>();
	/**
	 * Opened lazily in submit. Every method that edits drafts relies on submit having opened it
	 * first.
	 */
	private static SharedPreferences draftPrefs;
	/**
	 * True while a worker loop is draining the queue; submit starts a new worker only when this is
	 * false.
	 */
	private boolean running = false;
	/**
	 * Replaced on every getInstance call. It serializes items into the draft store and parses the
	 * upload replies.
	 */
	static Gson gson;
	public static SendResponseMode lastMode;
	/**
	 * Result flags written by the upload and request callbacks. The method that started the call
	 * reads them after the call returns, or after its latch has opened.
	 */
	boolean imageUploadOk;
	boolean topicOk;
	boolean commentOk;
	private SendResponseMode current;
	/**
	 * Written by the listeners of both publishRecipe and publishReport.
	 */
	boolean recipeOk = false;

	private PublishManager() {

	}

	/**
	 * Creates a new Gson on each call before returning the shared instance.
	 */
	public  static  PublishManager getInstance() {
		gson = new Gson();
		return instance;
	}
	
	/**
	 * True from the moment submit accepts the item until a listener or a failure path removes its
	 * time key.
	 */
	public boolean isPending(String time){
		return pendingTimes.contains(time);
	}

	/**
	 * Lets the next submit start a fresh worker thread.
	 */
	private void stopRunning() {
		this.running = false;
	}

	private void processQueue() {
		// The work runs off the caller's thread because every publish path compresses files and
		// waits on network replies.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// Drains until the queue is empty. Items that submit adds while the loop is
					// running are picked up by this same thread, because running stops submit from
					// starting another worker.
					while (queue.size() != 0) {
						PublishManager.this.running = true;
						// The current field also lets the catch block below save whichever item
						// was in flight.
						current = queue.remove(0);
						if (NetStateCache.isNetworkConnected(UILApplication
								.getInstance())) {
							// Marks the item as sending again before it is dispatched.
							current.last = 2;
							
							// Each type code selects one publish method. A false result counts as
							// a failure: the key leaves pendingTimes and the item is written back
							// as a draft with last = 4. A type that matches no branch is taken off
							// the queue with nothing else done.
							if (current.type == 22) {
								boolean result = publishTopicV2(current);
								if(!result){
									pendingTimes.remove(current.time);
									current.last = 4;
									SharedPreferences.Editor editor = draftPrefs.edit();
									editor.putString(current.time,gson.toJson(current));
									editor.commit();
									
								}
							} else if (current.type == 55) {
								boolean result = publishComment(current);
								if(!result){
									pendingTimes.remove(current.time);
									current.last = 4;
									SharedPreferences.Editor editor = draftPrefs.edit();
									editor.putString(current.time,gson.toJson(current));
									editor.commit();
								}
							} else if (current.type == 33) {
								// publishCookMy returns true as soon as task.upload returns
								// without an IOException; its own callback then records success or
								// failure.
								if (!publishCookMy(current)){
									pendingTimes.remove(current.time);
									current.last = 4;
									SharedPreferences.Editor editor = draftPrefs.edit();
									editor.putString(current.time,gson.toJson(current));
									editor.commit();
								}
							} else if (current.type == 44) {
								boolean result = publishRecipe(current);
								if(!result){
									pendingTimes.remove(current.time);
									current.last = 4;
									SharedPreferences.Editor editor = draftPrefs.edit();
									editor.putString(current.time,gson.toJson(current));
									editor.commit();
								}
							}else if (current.type == 66) {
								boolean result = publishReport(current);
								if(!result){
									pendingTimes.remove(current.time);
									current.last = 4;
									SharedPreferences.Editor editor = draftPrefs.edit();
									editor.putString(current.time,gson.toJson(current));
									editor.commit();
								}
							}
						} else {
							pendingTimes.remove(current.time);
							current.last = 4;
							SharedPreferences.Editor editor = draftPrefs
									.edit();
							editor.putString(current.time, gson.toJson(current));
							editor.commit();

							// Toasts need the UI thread, so they are posted through
							// MainActivity2.instance, which must be set.
							MainActivity2.instance.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									// On this path only type 22 items receive the status
									// broadcast.
									if (current.type == 22) {
										Intent intent = new Intent(
												"com.caltarel.meishi.action.topic_public_status");
										intent.putExtra("mode", current);
										UILApplication.getInstance()
												.sendBroadcast(intent);
									}

									Toast.makeText(
											MainActivity2.instance,
											"网络不给力，已保存到草稿箱",
											Toast.LENGTH_SHORT).show();
									

								}
							});
						}
					}
					// The queue is empty, so the worker ends and a later submit can start a new
					// one.
					stopRunning();
				} catch (Exception ex) {
					stopRunning();
					// Any exception ends this thread. The item that was in flight is saved as a
					// failed draft, a status broadcast and a toast are sent, and processQueue
					// starts a new thread for the rest of the queue.
					if (current != null) {
						pendingTimes.remove(current.time);
						current.last = 4;
						SharedPreferences.Editor editor = draftPrefs.edit();
						editor.putString(current.time, gson.toJson(current));
						editor.commit();
						Intent intent = new Intent("com.caltarel.meishi.action.topic_public_status");
						intent.putExtra("mode", current);
						UILApplication.getInstance().sendBroadcast(intent);
						MainActivity2.instance.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(
										MainActivity2.instance,
										"发布失败，已保存到草稿箱",
										Toast.LENGTH_SHORT).show();
							}
						});

						// Continues draining on a fresh thread, because this one ends when the
						// catch block finishes.
						processQueue();
					}

				}
			}
		}).start();
	}

	/** 提交发布 **/
	public void submit(SendResponseMode mode) {
		// Clears the values a previous publishCookMy callback left for HuodongWorkDetailActivity,
		// so that screen reads -1 and null until this item's own callback sets them.
		HuodongWorkDetailActivity.pendingSourceType = -1;
		HuodongWorkDetailActivity.publishedResult = null;
		// The draft store is opened on the first submit, and only once the application instance
		// exists.
		if (UILApplication.getInstance() != null && draftPrefs == null) {
			draftPrefs = UILApplication.getInstance().getSharedPreferences(
					"sp_draftbox", Context.MODE_PRIVATE);
		}

		// The item is queued, marked pending and committed as a draft with last = 2 before any
		// sending starts. commit writes synchronously, so the draft is already stored when the
		// upload begins.
		this.queue.add(mode);
		this.pendingTimes.add(mode.time);
		mode.last = 2;
		SharedPreferences.Editor editor = draftPrefs.edit();
		editor.putString(mode.time, gson.toJson(mode));
		editor.commit();
		// Topic screens are told at once that the item is being sent.
		if (mode.type == 22) {
			Intent intent = new Intent("com.caltarel.meishi.action.topic_public_status");
			intent.putExtra("mode", mode);
			UILApplication.getInstance().sendBroadcast(intent);
		}
		// Starts a worker only when none is running; otherwise the running loop will reach this
		// item.
		if (!running)
			processQueue();

	}

	/**
	 * Sends a topic form and all its images in a single multipart request through
	 * ImageUploadState. It returns true once upload returns without throwing and leaves the final
	 * outcome to the callback.
	 */
	protected boolean publishTopic(final SendResponseMode mode) {
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("gid", mode.gid);
			if (!TextUtils.isEmpty(mode.cid)) {
				map.put("cid", mode.cid);
			}
			map.put("recipe_ids", mode.recipe_ids);
			map.put("content", mode.content);
			map.put("source", "android");
			map.put("format", "json");

			// Compression is redone only when the path counts differ. For example, 3 sources with
			// 3 compressed paths are reused, while 3 sources with 0 paths are compressed again.
			// Source files that no longer exist are skipped, so now_path can end up shorter than
			// src_path.
			if (mode.src_path != null && mode.src_path.size() > 0
					&& mode.src_path.size() != mode.now_path.size()) {
				mode.now_path.clear();
				for (int i = 0; i < mode.src_path.size(); i++) {
					String path = mode.src_path.get(i);
					if (new File(path).exists()) {
						mode.now_path.add(compressImage(mode.src_path.get(i)));
					}
				}
			}

			// The callback uses this editor to write the draft back after a failure.
			final SharedPreferences.Editor editor = draftPrefs.edit();
			List<ImageUploadState.FilePart> files = new ArrayList<ImageUploadState.FilePart>();
			ImageUploadState task = new ImageUploadState(UILApplication
					.getInstance(), UserSession.getInstance().userInfo.email,
					UserSession.getInstance().userInfo.password,
					"http://api.meishi.cc/v5/create_topic.php?format=json", map, files);

			try {
				// Each compressed path becomes one part, named img_0, img_1 and so on in list
				// order.
				if (mode.now_path != null && mode.now_path.size() > 0) {
					for (int i = 0; i < mode.now_path.size(); i++) {
						files.add(task.new FilePart(mode.now_path.get(i),
								"image/jpeg", "img_" + i));
					}
				}

				task.upload(new ImageUploadState.UploadCallback() {
					@Override
					public void onResponse(String json) {
						// The reply is parsed as a CreateResult. On this path a code of 0 or more
						// counts as success.
						final CreateResult result = gson.fromJson(json, CreateResult.class);
						if (result != null) {
							MainActivity2.instance.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(
													MainActivity2.instance,
													result.msg,
													Toast.LENGTH_SHORT).show();
										}
									});
							// On success the raw reply JSON is broadcast with the item and its
							// time. The draft and the files are deleted here only when no Weibo
							// share is requested; otherwise shareToSina is called instead.
							if (result.code >= 0) {
								mode.last = 3;
								Intent intent = new Intent(
										"com.caltarel.meishi.action.topic_public_status");
								intent.putExtra("result", json);
								intent.putExtra("mode", mode);
								intent.putExtra("create_time", mode.time);
								UILApplication.getInstance().sendBroadcast(
										intent);
								if (mode.isSyncWeibo) {
									MainActivity2.instance.shareToSina(mode);
								}else{
									deleteLocalFiles(mode);
								}
							} else {
								// The server rejected the item: it is stored as a failed draft and
								// the status is broadcast.
								mode.last = 4;
								editor.putString(mode.time, gson.toJson(mode));
								editor.commit();

								Intent intent = new Intent(
										"com.caltarel.meishi.action.topic_public_status");
								intent.putExtra("mode", mode);
								UILApplication.getInstance().sendBroadcast(
										intent);
							}
						} else {
							MainActivity2.instance
									.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(
													MainActivity2.instance,
													"发送失败，已保存到草稿箱",
													Toast.LENGTH_SHORT).show();
										}
									});
							mode.last = 4;
							Intent intent = new Intent(
									"com.caltarel.meishi.action.topic_public_status");
							intent.putExtra("mode", mode);
							UILApplication.getInstance().sendBroadcast(intent);
							editor.putString(mode.time, gson.toJson(mode));
							editor.commit();
						}
						// Runs for every reply that Gson returns, whether it succeeded or failed.
						pendingTimes.remove(mode.time);
					}
				});

				return true;
			} catch (Exception ex) {
				MainActivity2.instance.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(
										MainActivity2.instance,
										"发送失败，已保存到草稿箱",
										Toast.LENGTH_SHORT).show();
							}
						});
				mode.last = 4;
				Intent intent = new Intent("com.caltarel.meishi.action.topic_public_status");
				intent.putExtra("mode", mode);
				UILApplication.getInstance().sendBroadcast(intent);

				editor.putString(mode.time, gson.toJson(mode));
				editor.commit();
				return false;
			}
		} catch (IOException e) {
			MainActivity2.instance.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(
									MainActivity2.instance,
									"发送失败，已保存到草稿箱",
									Toast.LENGTH_SHORT).show();
						}
					});
			mode.last = 4;
			Intent intent = new Intent("com.caltarel.meishi.action.topic_public_status");
			intent.putExtra("mode", mode);
			UILApplication.getInstance().sendBroadcast(intent);

		}catch (OutOfMemoryError ex){
			ex.printStackTrace();
		}
		return false;
	}

	/**
	 * Posts a cook entry as one multipart request through ImageUploadState. cook_type 111 adds
	 * PicTag and the last compressed picture, cook_type 222 adds VideoTag and Filterpath as
	 * video/mp4, and any other value sends the form with no tags and no file.
	 */
	private Boolean publishCookMy(final SendResponseMode mode) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("huodong_ids", mode.huodong_ids);
		map.put("source", "android");
		map.put("format", "json");
		if (!TextUtils.isEmpty(mode.recipe_id)){
			map.put("recipe_id", mode.recipe_id);
		}
		map.put("content", mode.content);
		if(mode.cook_type==111){
			map.put("tags", mode.PicTag);
		}else if(mode.cook_type==222){
			map.put("tags", mode.VideoTag);
		}
		
		try {
			// 创建上传块
			List<ImageUploadState.FilePart> files = new ArrayList<ImageUploadState.FilePart>();
			ImageUploadState task = new ImageUploadState(UILApplication
					.getInstance(), UserSession.getInstance().userInfo.email,
					UserSession.getInstance().userInfo.password,
					"http://api.meishi.cc/v5/create_cook_my.php?format=json", map, files);
			try {

				if (mode.cook_type==111) {
					// Only the last entry of now_path is sent. An empty list makes get(-1) throw,
					// and the catch below turns that into false.
					String path = mode.now_path.get(mode.now_path.size()-1);
					if (!TextUtils.isEmpty(path)) {
						files.add(task.new FilePart(path, "image/jpeg", "img"));
					}
				} else if(mode.cook_type==222){
					String path = mode.Filterpath;
					if (!TextUtils.isEmpty(path)) {
						files.add(task.new FilePart(path, "video/mp4",
								("video")));
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				return false;
			}
			task.upload(new ImageUploadState.UploadCallback() {
				@Override
				public void onResponse(String json) {
					// Every reply Gson returns is shown and then broadcast on the hd status
					// action; the broadcast carries the CreateResult object itself rather than its
					// JSON.
					final CreateResult result = gson.fromJson(json,
							CreateResult.class);
					if (result != null) {
						MainActivity2.instance.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast
												.makeText(
														MainActivity2.instance,
														result.msg,
														Toast.LENGTH_SHORT)
												.show();
									}
								});

						Intent intent = new Intent("com.caltarel.meishi.action.hd_public_status");
						intent.putExtra("result", result);
						intent.putExtra("create_time", mode.time);
						UILApplication.getInstance().sendBroadcast(intent);
						// Success passes the result to HuodongWorkDetailActivity through its
						// static fields and removes the draft immediately, before any Weibo share.
						if (result.code >= 0) {
							HuodongWorkDetailActivity.pendingSourceType = 3;
							mode.last = 3;
							draftPrefs.edit().remove(mode.time).commit(); // sent: no longer a draft
							HuodongWorkDetailActivity.publishedResult = result;
							if (mode.isSyncWeibo) {
								MainActivity2.instance.shareToSina(mode);
							}else{
								deleteLocalFiles(mode);
							}

						} else {
							// Rejection sets pendingSourceType to 4 and clears the result.
							HuodongWorkDetailActivity.pendingSourceType = 4;
							HuodongWorkDetailActivity.publishedResult = null;
						}
					}
					// This covers both a rejected reply and a null parse, so the draft is
					// rewritten in either case.
					if (mode.last != 3) {
						mode.last = 4;
						SharedPreferences.Editor editor = draftPrefs.edit();
						editor.putString(mode.time, gson.toJson(mode));
						editor.commit();
					}
					pendingTimes.remove(mode.time);
				}
			});
			return true;
		} catch (IOException e) {
			mode.last = 4;
			SharedPreferences.Editor editor = draftPrefs.edit();
			editor.putString(mode.time, gson.toJson(mode));
			editor.commit();
			Intent intent = new Intent("com.caltarel.meishi.action.hd_public_status");
			UILApplication.getInstance().sendBroadcast(intent);
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Removes the draft entry and the local files left by a sent item, choosing which fields hold
	 * file paths according to the type. Types other than 22, 55, 44 and 66 are ignored.
	 */
	public void deleteLocalFiles(SendResponseMode mode) {
		if (mode != null) {
			if (mode.type == 22) {
				SharedPreferences.Editor editor = draftPrefs.edit();
				editor.remove(mode.time);
				editor.commit();
				// For topics, now_path holds the copies that compressImage made, so the user's own
				// source pictures are not deleted.
				for (String filePath : mode.now_path) {
					File pic = new File(filePath);
					if (pic.exists()) {
						pic.delete();
					}
				}
			} else if (mode.type == 55) {
				SharedPreferences.Editor editor = draftPrefs.edit();
				editor.remove(mode.time);
				editor.commit();
				for (String filePath : mode.now_path) {
					File pic = new File(filePath);
					if (pic.exists()) {
						pic.delete();
					}
				}
			} else if (mode.type == 44) {

				// For recipes the cover, each step image and each result image is deleted if its
				// file exists, and the draft entry is removed last.
				File pic = new File(mode.bigpic != null ? CommonUtils.nullToEmpty(mode.bigpic.locationUrl) : "");
				if (pic.exists()) {
					pic.delete();
				}

				if (mode.dishstep != null && mode.dishstep.size() > 0) {
					for (int i = 0; i < mode.dishstep.size(); i++) {
						DishStepInfo step = mode.dishstep.get(i);
						if (step.img_info != null
								&& !CommonUtils.isBlank(step.img_info.locationUrl)) {
							pic = new File(step.img_info.locationUrl);
							if (pic.exists()) {
								pic.delete();
							}
						}
					}
				}

				if (mode.uploadImg_infos.size() > 0) {
					for (int i = 0; i < mode.uploadImg_infos.size(); i++) {
						SendImageInfo info = mode.uploadImg_infos.get(i);
						if (!CommonUtils.isBlank(info.locationUrl)) {
							pic = new File(info.locationUrl);
							if (pic.exists()) {
								pic.delete();
							}
						}
					}

				}

				SharedPreferences.Editor editor = draftPrefs.edit();
				editor.remove(mode.time);
				editor.commit();
			}else if(mode.type == 66){
				// Report steps without imageInfo are skipped. The draft is removed after the loop.
				for(int i=0; i<mode.report_steps.size(); i++){
					ReportStepMode step = mode.report_steps.get(i);
					if(step.imageInfo!=null){
						// 只删除应用目录下生成的图片
						if(step.imageInfo.locationUrl.startsWith(AppConstants.externalMeishijDir)){
							File pic = new File(step.imageInfo.locationUrl);
							if (pic.exists()) {
								pic.delete();
							}
						}
					}
				}

				SharedPreferences.Editor editor = draftPrefs.edit();
				editor.remove(mode.time);
				editor.commit();
			}
		}
	}

	/**
	 * Decodes path scaled to fit width x height, writes it as a JPEG at the given quality into
	 * Temp/img/ under externalMeishijDir, and returns that path. The file name is the current time
	 * in milliseconds.
	 */
	private String compressToFile(String path, int quality, int width,int height) {
		// 按指定尺寸解码图片
		Bitmap bitmap = BitmapUtils.decodeScaledFile(path, width, height);
		// 创建目录
		File uploadDir = new File(AppConstants.externalMeishijDir + "Temp/img/");
		if (!uploadDir.exists()) {
			uploadDir.mkdirs();
		}
		// 创建文件
		File avatar = new File(uploadDir, System.currentTimeMillis() + "");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(avatar);
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		} catch (FileNotFoundException e) {
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
		// The bitmap is recycled because only the written file is needed from here on.
		bitmap.recycle();
		return avatar.getAbsolutePath();
	}
	private String compressImage(String path) {
		// Topic and comment pictures use quality 50 within 1000 x 1000.
		return compressToFile(path,50,1000,1000);
	}

	/**
	 * Uploads one local picture as part img_0. The URL is read from the reply's imgs JSON under
	 * the key img_0 and stored in info.NetUrl. The flag is reset first and read right after
	 * task.upload returns, so true comes back only if the callback has already run with a readable
	 * reply.
	 */
	public boolean uploadTopicImage(final SendImageInfo info) throws IOException,OutOfMemoryError {
		imageUploadOk = false;
		// A null info returns false without sending any request.
		if (info == null)
			return imageUploadOk;
		Map<String, String> map = new HashMap<String, String>();
		map.put("source", "android");
		map.put("format", "json");
		final SharedPreferences.Editor editor = draftPrefs.edit();
		List<ImageUploadState.FilePart> files = new ArrayList<ImageUploadState.FilePart>();
		ImageUploadState task = new ImageUploadState(UILApplication
				.getInstance(), UserSession.getInstance().userInfo.email,
				UserSession.getInstance().userInfo.password,
				"http://api.meishi.cc/v5/topic_img_upload.php?format=json", map, files);
		files.add(task.new FilePart(info.locationUrl, "image/jpeg", "img_0"));

		task.upload(new ImageUploadState.UploadCallback() {
			@Override
			public void onResponse(String json) {
				UploadImgResult result = gson.fromJson(json,
						UploadImgResult.class);
				try {
					// imgs is itself a JSON string, so it is parsed a second time to pick out
					// img_0.
					JSONObject obj = new JSONObject(result.imgs);
					info.NetUrl = obj.getString("img_0");
					imageUploadOk = true;
				} catch (JSONException e) {
					imageUploadOk = false;
				}
			}
		});
		return imageUploadOk;
	}

	/**
	 * Works like uploadTopicImage, but posts to the url it is given and reads the URL from the
	 * typed imgs_news.img_0 field. A null, empty or malformed reply leaves the flag false.
	 */
	public boolean uploadRecipeImage(String url, final SendImageInfo info)throws IOException, OutOfMemoryError {
		imageUploadOk = false;
		if (info == null)
			return imageUploadOk;
		Map<String, String> map = new HashMap<String, String>();
		map.put("source", "android");
		map.put("format", "json");
		final SharedPreferences.Editor editor = draftPrefs.edit();
		List<ImageUploadState.FilePart> files = new ArrayList<ImageUploadState.FilePart>();
		ImageUploadState task = new ImageUploadState(UILApplication
				.getInstance(), UserSession.getInstance().userInfo.email,
				UserSession.getInstance().userInfo.password,
				 url, map, files);
		files.add(task.new FilePart(info.locationUrl, "image/jpeg", "img_0"));

		task.upload(new ImageUploadState.UploadCallback() {
			@Override
			public void onResponse(String json) {
				try {
					UploadImgResult2 result = gson.fromJson(json,
							UploadImgResult2.class);
					if (result != null && result.imgs_news != null) {
						info.NetUrl = result.imgs_news.img_0;
						imageUploadOk = true;
					} else {
						imageUploadOk = false;
					}
				} catch (JsonSyntaxException e) {
					imageUploadOk = false;
				}
			}
		});
		return imageUploadOk;
	}

	/**
	 * Uploads each comment image that has no NetUrl yet, then posts the comment through ApiClient
	 * and blocks on the latch until the success or error listener runs. It returns commentOk as
	 * those listeners leave it.
	 */
	protected boolean publishComment(final SendResponseMode mode) {
		commentOk = false;
		final CountDownLatch lock = new CountDownLatch(1);
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", mode.dish_id);
		// isHelp is sent as its string form.
		map.put("help", mode.isHelp + "");
		map.put("rate", mode.rate);
		if (!CommonUtils.isBlank(mode.tags)) {
			map.put("tags", mode.tags);
		}
		map.put("saytext", mode.content);

		// The image list is rebuilt from src_path only when the sizes differ, and a rebuild
		// discards any NetUrl already obtained. When the sizes are equal, earlier upload results
		// are kept, so a retried draft does not upload the same images again.
		if (mode.src_path != null && mode.src_path.size() > 0
				&& mode.src_path.size() != mode.uploadImg_infos.size()) {
			mode.uploadImg_infos.clear();
			for (String path : mode.src_path) {
				SendImageInfo info = new SendImageInfo();
				info.locationUrl = path;
				mode.uploadImg_infos.add(info);
			}
		}

		boolean isUploadImageOk = true;
		try {
			int i = 0;
			for (; i < mode.uploadImg_infos.size(); i++) {
				SendImageInfo curr = mode.uploadImg_infos.get(i);
				// Images that are already uploaded are skipped, and each remaining one is
				// compressed first. The first failure stops the loop, so later images keep a blank
				// NetUrl and can be retried.
				if (CommonUtils.isBlank(curr.NetUrl)) {
					curr.locationUrl = compressImage(curr.locationUrl);
					isUploadImageOk = uploadRecipeImage(
							"http://api.meishi.cc/v5/cook_my_img_upload.php?format=json", curr);
					if (!isUploadImageOk) {
						break;
					}
				}
			}
		} catch (IOException e) {
			isUploadImageOk = false;
		}catch (OutOfMemoryError memError){
			isUploadImageOk = false;
		}
		final SharedPreferences.Editor editor = draftPrefs.edit();
		if (isUploadImageOk) {
			// Image URLs go into the form as img_0, img_1 and so on, in list order.
			for (int i = 0; i < mode.uploadImg_infos.size(); i++) {
				SendImageInfo curr = mode.uploadImg_infos.get(i);
				map.put("img_" + i, curr.NetUrl);
			}

			// The user agent carries the app version and a device id. When the telephony id is
			// null, a UUID from DeviceIdProvider is used instead.
			String udid = "";
			TelephonyManager telephone = (TelephonyManager) UILApplication
					.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
			udid = telephone.getDeviceId();
			if (udid == null) {
				DeviceIdProvider provider = new DeviceIdProvider(
						UILApplication.getInstance());
				udid = provider.getDeviceUuid().toString();
			}

			String userAgent = "model:android;Version:meishij"
					+ CommonUtils.getVersionName(UILApplication.getInstance())
					+ ";udid:" + udid;
			HashMap<String, String> requestHeaders = new HashMap<String, String>();
			// Credentials are sent as HTTP Basic: the base64 of email:password encoded as UTF-8.
			if (UserSession.getInstance().userInfo != null) {
				try {
					if (UserSession.getInstance().userInfo != null) {
						String loginCode = Base64Encoder.encode(
								(UserSession.getInstance().userInfo.email + ":" + UserSession
										.getInstance().userInfo.password)
										.getBytes("utf-8"));
						requestHeaders
								.put("Authorization", "Basic " + loginCode);
					}
				} catch (UnsupportedEncodingException e) {

					e.printStackTrace();
				}
			}
			ApiClient apiClient = UILApplication.dataManager;
			ContextResponseListener listener = new ContextResponseListener(
					MainActivity2.instance, "") {
				@Override
				public void onBaseResponse(final Object obj) {
					final CreateResult result = (CreateResult) obj;
					if (result != null) {
						MainActivity2.instance.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(MainActivity2.instance,
										result.msg, Toast.LENGTH_SHORT).show();
							}
						});

						// Unlike the topic paths, only code > 0 counts as success here, so a code
						// of 0 is treated as a failure.
						if (result.code > 0) {
							mode.last = 3;
							commentOk = true;
							deleteLocalFiles(mode);
						} else {
							mode.last = 4;
							commentOk = false;
							editor.putString(mode.time, gson.toJson(mode));
							editor.commit();
						}
					} else {
						commentOk = false;
						MainActivity2.instance.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(
										MainActivity2.instance,
										"发送失败，已保存到草稿箱",
										Toast.LENGTH_SHORT).show();

							}
						});

						mode.last = 4;
						editor.putString(mode.time, gson.toJson(mode));
						editor.commit();
					}

					pendingTimes.remove(mode.time);
					// Opens the latch so the waiting worker thread can return commentOk.
					lock.countDown();
				}

			};

			// The error path does not touch pendingTimes; processQueue removes the key once it
			// sees the false return.
			Response.ErrorListener errorListener = new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					commentOk = false;
					MainActivity2.instance.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(MainActivity2.instance,
									"发送失败，已保存到草稿箱",
									Toast.LENGTH_SHORT).show();

						}
					});

					mode.last = 4;
					editor.putString(mode.time, gson.toJson(mode));
					editor.commit();
					lock.countDown();
				}
			};
			String url = "http://api.meishi.cc/v5/pub_pl_new.php";

			apiClient.request(url, CreateResult.class, userAgent,
					requestHeaders, map, listener, errorListener);
			try {
				// Blocks the worker until one listener counts down. If the thread is interrupted,
				// the method returns whatever commentOk holds at that moment.
				lock.await();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return commentOk;
		} else {
			// An image upload failed: a toast is shown and last is set to 4. processQueue writes
			// the draft after the false return.
			MainActivity2.instance.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(MainActivity2.instance,
							"发送失败，已保存到草稿箱",
							Toast.LENGTH_SHORT).show();
				}
			});
			mode.last = 4;
			Intent intent = new Intent("com.caltarel.meishi.action.topic_public_status");
			intent.putExtra("mode", mode);
		}
		return false;
	}

	/**
	 * Posts a topic in two phases. Each picture is first compressed and uploaded on its own; then
	 * the form with the img_i URLs is sent through ApiClient, and the worker waits on the latch
	 * for the reply.
	 */
	protected boolean publishTopicV2(final SendResponseMode mode) {
		topicOk = false;
		final CountDownLatch lock = new CountDownLatch(1);
		Map<String, String> map = new HashMap<String, String>();
		map.put("gid", mode.gid);
		if (!TextUtils.isEmpty(mode.cid)) {
			map.put("cid", mode.cid);
		}
		if (!CommonUtils.isBlank(mode.recipe_ids)) {
			map.put("recipe_ids", mode.recipe_ids);
		}
		map.put("content", mode.content);
		map.put("source", "android");
		map.put("format", "json");

		// When the counts differ, each existing source file is compressed. The matching
		// uploadImg_infos entry is reused or appended, and only entries without a NetUrl take the
		// new local path.
		if (mode.src_path != null && mode.src_path.size() > 0
				&& mode.src_path.size() != mode.now_path.size()) {
			mode.now_path.clear();
			for (int i = 0; i < mode.src_path.size(); i++) {
				String path = mode.src_path.get(i);
				if (new File(path).exists()) {
					String new_path = compressImage(mode.src_path.get(i));
					mode.now_path.add(new_path);

					SendImageInfo info;
					// get throws when the list is shorter than i; that exception is how a missing
					// entry is detected, and a new one is appended.
					try {
						info = mode.uploadImg_infos.get(i);
					} catch (Exception e) {
						info = new SendImageInfo();
						mode.uploadImg_infos.add(info);
					}

					if (CommonUtils.isBlank(info.NetUrl)) {
						info.locationUrl = new_path;
					}
				}
			}
		}
		// src_path is replaced by the compressed paths, so the size test above passes on the next
		// attempt and compression is not repeated. For example, 2 sources compressed to 2 paths
		// leave both lists holding the same 2 compressed paths.
		mode.src_path.clear();
		mode.src_path.addAll(mode.now_path);
		boolean isUploadImageOk = true;
		try {
			int i = 0;
			for (; i < mode.src_path.size(); i++) {
				String path = mode.src_path.get(i);
				// Adds an info entry for any path beyond the end of the list, so the list is at
				// least as long as src_path.
				if (i >= mode.uploadImg_infos.size()) {
					SendImageInfo _info = new SendImageInfo();
					_info.locationUrl = path;
					mode.uploadImg_infos.add(_info);
				}
				SendImageInfo curr = mode.uploadImg_infos.get(i);
				if (CommonUtils.isBlank(curr.NetUrl)) {
					isUploadImageOk = uploadRecipeImage(
							"http://api.meishi.cc/v5/topic_img_upload.php?format=json", curr);
					if (!isUploadImageOk) {
						break;
					}
				}
			}
		} catch (IOException e) {
			isUploadImageOk = false;
		} catch (OutOfMemoryError memError) {
			isUploadImageOk = false;
		}

		final SharedPreferences.Editor editor = draftPrefs.edit();
		if (isUploadImageOk) {
			// Every info entry is sent, in index order, as img_i.
			for (int i = 0; i < mode.uploadImg_infos.size(); i++) {
				SendImageInfo curr = mode.uploadImg_infos.get(i);
				map.put("img_" + i, curr.NetUrl);
			}

			String udid = "";
			TelephonyManager telephone = (TelephonyManager) UILApplication
					.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
			udid = telephone.getDeviceId();
			if (udid == null) {
				DeviceIdProvider provider = new DeviceIdProvider(
						UILApplication.getInstance());
				udid = provider.getDeviceUuid().toString();
			}

			String userAgent = "model:android;Version:meishij"
					+ CommonUtils.getVersionName(UILApplication.getInstance())
					+ ";udid:" + udid;
			HashMap<String, String> requestHeaders = new HashMap<String, String>();
			if (UserSession.getInstance().userInfo != null) {
				try {
					if (UserSession.getInstance().userInfo != null) {
						String loginCode = Base64Encoder.encode(
								(UserSession.getInstance().userInfo.email + ":" + UserSession
										.getInstance().userInfo.password)
										.getBytes("utf-8"));
						requestHeaders
								.put("Authorization", "Basic " + loginCode);
					}
				} catch (UnsupportedEncodingException e) {

					e.printStackTrace();
				}
			}
			ApiClient apiClient = UILApplication.dataManager;
			ContextResponseListener listener = new ContextResponseListener(
					MainActivity2.instance, "") {
				@Override
				public void onBaseResponse(final Object obj) {
					final CreateResult result = (CreateResult) obj;
					if (result != null) {
						MainActivity2.instance.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(MainActivity2.instance,
										result.msg, Toast.LENGTH_LONG).show();
							}
						});

						// A code of 0 or more is success. The parsed result is turned back into
						// JSON with gson for the broadcast extra.
						if (result.code >= 0) {
							mode.last = 3;
							Intent intent = new Intent(
									"com.caltarel.meishi.action.topic_public_status");
							intent.putExtra("result", gson.toJson(result));
							intent.putExtra("mode", mode);
							intent.putExtra("create_time", mode.time);
							topicOk = true;
							UILApplication.getInstance().sendBroadcast(intent);
							if (mode.isSyncWeibo) {
								MainActivity2.instance.shareToSina(mode);
							}else{
								deleteLocalFiles(mode);
							}

						} else {
							mode.last = 4;
							topicOk = false;
							editor.putString(mode.time, gson.toJson(mode));
							editor.commit();

							Intent intent = new Intent(
									"com.caltarel.meishi.action.topic_public_status");
							intent.putExtra("mode", mode);
							UILApplication.getInstance().sendBroadcast(intent);
						}
					} else {
						topicOk = false;
						MainActivity2.instance.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(
										MainActivity2.instance,
										"发送失败，已保存到草稿箱",
										Toast.LENGTH_SHORT).show();
							}
						});

						mode.last = 4;
						Intent intent = new Intent("com.caltarel.meishi.action.topic_public_status");
						intent.putExtra("mode", mode);
						UILApplication.getInstance().sendBroadcast(intent);
						editor.putString(mode.time, gson.toJson(mode));
						editor.commit();
					}
					// Runs for every reply that reaches the listener, so a key leaves pendingTimes
					// whether the post succeeded or failed.
					pendingTimes.remove(mode.time);
					lock.countDown();
				}

			};

			Response.ErrorListener errorListener = new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					topicOk = false;
					MainActivity2.instance.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(MainActivity2.instance,
									"发送失败，已保存到草稿箱",
									Toast.LENGTH_SHORT).show();
						}
					});
					mode.last = 4;
					Intent intent = new Intent("com.caltarel.meishi.action.topic_public_status");
					intent.putExtra("mode", mode);
					UILApplication.getInstance().sendBroadcast(intent);

					editor.putString(mode.time, gson.toJson(mode));
					editor.commit();
					// Releases the worker with topicOk false; the draft has already been committed
					// above.
					lock.countDown();
				}
			};
			String url = "http://api.meishi.cc/v5/create_topic2.php?format=json";

			apiClient.request(url, CreateResult.class, userAgent,
					requestHeaders, map, listener, errorListener);
			try {
				lock.await();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return topicOk;
		} else {
			MainActivity2.instance.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(MainActivity2.instance,
							"发送失败，已保存到草稿箱",
							Toast.LENGTH_SHORT).show();
				}
			});
			mode.last = 4;
			Intent intent = new Intent("com.caltarel.meishi.action.topic_public_status");
			intent.putExtra("mode", mode);
			UILApplication.getInstance().sendBroadcast(intent);
			editor.putString(mode.time, gson.toJson(mode));
			editor.commit();
		}
		return false;
	}

	/**
	 * Uploads the cover, the result pictures and the step pictures through uploadImageTo,
	 * compressing each first, and then posts the full recipe form and waits on the latch. Any
	 * image failure saves the draft and returns false straight away.
	 */
	private boolean publishRecipe(final SendResponseMode mode) {
		final CountDownLatch lock = new CountDownLatch(1);
		Map<String, String> map = new HashMap<String, String>();
		final SharedPreferences.Editor editor = draftPrefs.edit();
		boolean isUploadImageOk = true;

		try {
			// 封面图
			if (mode.bigpic != null) {

				if (CommonUtils.isBlank(mode.bigpic.NetUrl)) {

					if (CommonUtils.isBlank(mode.bigpic.NetUrl)) {
						// The cover uses quality 70 within 2000 x 2000.
						mode.bigpic.locationUrl = compressToFile(
								CommonUtils.nullToEmpty(mode.bigpic.locationUrl), 70, 2000,
								2000);
						isUploadImageOk = uploadImageTo(mode.bigpic, "titlepic");
					}
					if (!isUploadImageOk) {
						MainActivity2.instance.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(
										MainActivity2.instance,
										"发送失败，已保存到草稿箱",
										Toast.LENGTH_SHORT).show();
							}
						});

						mode.last = 4;
						editor.putString(mode.time, gson.toJson(mode));
						editor.commit();
						return false;
					}
				}

				// The form receives only the uploaded value held in NetUrl, never the local path.
				map.put("newsphoto", CommonUtils.nullToEmpty(mode.bigpic.NetUrl));
			}

			// 成品图
			if (mode.uploadImg_infos.size() > 0) {
				for (int i = 0; i < mode.uploadImg_infos.size(); i++) {
					SendImageInfo curr = mode.uploadImg_infos.get(i);

					if (CommonUtils.isBlank(curr.NetUrl)) {
						// Result pictures use quality 50 within 2000 x 2000, and their form index
						// starts at 0, unlike the steps.
						curr.locationUrl = compressToFile(CommonUtils.nullToEmpty(curr.locationUrl),
								50,2000,2000);
						isUploadImageOk = uploadImageTo(curr, "step_result");
						if (!isUploadImageOk) {
							MainActivity2.instance
									.runOnUiThread(new Runnable() {

										@Override
										public void run() {
											Toast
													.makeText(
															MainActivity2.instance,
															"发送失败，已保存到草稿箱",
															Toast.LENGTH_SHORT)
													.show();
										}
									});

							mode.last = 4;
							editor.putString(mode.time, gson.toJson(mode));
							editor.commit();
							return false;
						} else {
							map.put("step_result_img[" + i + "]", curr.NetUrl);
						}

					} else {
						map.put("step_result_img[" + i + "]", curr.NetUrl);
					}
				}
			}

			// 步骤参数，下标从1开始
			if (mode.dishstep != null && mode.dishstep.size() > 0) {
				for (int i = 0; i < mode.dishstep.size(); i++) {
					DishStepInfo info = mode.dishstep.get(i);
					// For example, the first step (i = 0) is sent as step_img[1], step_text[1] and
					// step_title[1].
					int id = i + 1;
					if (info.img_info != null) {
						if (CommonUtils.isBlank(info.img_info.NetUrl)) {
							if(info.img_info!=null){
								// A step with neither a NetUrl nor a local path is sent with an
								// empty image value.
								if (!CommonUtils.isBlank(info.img_info.locationUrl)) {
									info.img_info.locationUrl = compressToFile(
											CommonUtils.nullToEmpty(info.img_info.locationUrl),
											50,1000,1000);
									isUploadImageOk = uploadImageTo(info.img_info,
											"step");
									if (!isUploadImageOk) {
										MainActivity2.instance.runOnUiThread(new Runnable() {

											@Override
											public void run() {
												Toast.makeText(
														MainActivity2.instance,
														"发送失败，已保存到草稿箱",
														Toast.LENGTH_SHORT).show();
											}
										});

										mode.last = 4;
										editor.putString(mode.time, gson.toJson(mode));
										editor.commit();

										return false;
									}
								}
							}
						}
						map.put("step_img[" + id + "]", CommonUtils.nullToEmpty(info.img_info.NetUrl));
					} else {
						// A step without image info still gets an empty step_img entry, so every
						// step index carries the same set of fields.
						map.put("step_img[" + id + "]", "");
					}
					map.put("step_text[" + id + "]", info.desc);
					map.put("step_title[" + id + "]", CommonUtils.nullToEmpty(info.title));
					// The time and frame fields are sent empty for every step.
					map.put("step_sc_input[" + id + "]", "");

					map.put("step_time[" + id + "]", "");
					map.put("start_frames[" + id + "]", "");
					map.put("end_frames[" + id + "]", "");
					map.put("step_time_min[" + id + "]", "");
					map.put("step_time_sec[" + id + "]", "");
				}
			}
		} catch (OutOfMemoryError memError) {
			// Out of memory or an IOException during the uploads lands on the generic failure just
			// below.
			isUploadImageOk = false;
		} catch (IOException e) {
			isUploadImageOk = false;
		}

		if (!isUploadImageOk) {
			MainActivity2.instance.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(MainActivity2.instance,
							"发送失败，已保存到草稿箱",
							Toast.LENGTH_SHORT).show();
				}
			});
			mode.last = 4;
			editor.putString(mode.time, gson.toJson(mode));
			editor.commit();
			return false;
		}

		// A dish_id means an existing recipe is being edited; without one, act=new creates a
		// recipe.
		if (!CommonUtils.isBlank(mode.dish_id)) {
			map.put("id", mode.dish_id);
			map.put("act", "edit");
		} else {
			map.put("act", "new");
		}

		map.put("title", mode.dish_name);
		map.put("descr", mode.content);
		map.put("source", "android");
		map.put("format", "json");
		map.put("hd_id", CommonUtils.nullToEmpty(mode.hd_id));

		// Each option contributes only its id, so all six option objects must be non-null.
		map.put("gongyi", mode.gongyiOpt.id);
		map.put("kouwei", mode.kouweiOpt.id);
		map.put("make_diff", mode.nanduOpt.id);
		map.put("make_pretime", mode.readyTimeOpt.id);
		map.put("make_time", mode.workTimeOpt.id);
		map.put("make_amount", mode.numOpt.id);
		map.put("pub_type", "1");
		map.put("from_site", "");
		map.put("video", "");

		map.put("descr", mode.content);
		map.put("tips", mode.tips);

		// Non-blank tags are joined as #tag#, separated by spaces. For example, tag1 = a, a blank
		// tag2 and tag3 = c give "#a# #c#".
		StringBuilder tagsBuilder = new StringBuilder();
		if (!CommonUtils.isBlank(mode.tag1)) {
			tagsBuilder.append("#");
			tagsBuilder.append(mode.tag1);
			tagsBuilder.append("#");
		}

		if (!CommonUtils.isBlank(mode.tag2)) {
			tagsBuilder.append(" #");
			tagsBuilder.append(mode.tag2);
			tagsBuilder.append("#");
		}

		if (!CommonUtils.isBlank(mode.tag3)) {
			tagsBuilder.append(" #");
			tagsBuilder.append(mode.tag3);
			tagsBuilder.append("#");
		}
		map.put("tags", tagsBuilder.toString());

		// 主料：zlsc/zlyl，下标从1开始
		if (mode.zhuliao != null && mode.zhuliao.size() > 0) {
			for (int i = 0; i < mode.zhuliao.size(); i++) {
				ZhuliaoInfo info = mode.zhuliao.get(i);
				map.put("zlsc" + (i + 1), info.zlsc);
				map.put("zlyl" + (i + 1), info.zlyl);
			}
		}
		// 辅料
		if (mode.fuliao != null && mode.fuliao.size() > 0) {
			for (int i = 0; i < mode.fuliao.size(); i++) {
				FuliaoInfo info = mode.fuliao.get(i);
				// Auxiliary ingredients follow the same scheme as the main ones: two entries give
				// flsc1, flyl1, flsc2 and flyl2.
				map.put("flsc" + (i + 1), info.flsc);
				map.put("flyl" + (i + 1), info.flyl);
			}
		}
		String udid = "";
		TelephonyManager telephone = (TelephonyManager) UILApplication
				.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
		udid = telephone.getDeviceId();
		if (udid == null) {
			DeviceIdProvider provider = new DeviceIdProvider(UILApplication
					.getInstance());
			udid = provider.getDeviceUuid().toString();
		}
		String userAgent = "model:android;Version:meishij"
				+ CommonUtils.getVersionName(UILApplication.getInstance())
				+ ";udid:" + udid;
		HashMap<String, String> requestHeaders = new HashMap<String, String>();
		if (UserSession.getInstance().userInfo != null) {
			try {
				if (UserSession.getInstance().userInfo != null) {
					String loginCode = Base64Encoder.encode((UserSession
							.getInstance().userInfo.email
							+ ":" + UserSession.getInstance().userInfo.password)
							.getBytes("utf-8"));
					requestHeaders.put("Authorization", "Basic " + loginCode);
				}
			} catch (UnsupportedEncodingException e) {

				e.printStackTrace();
			}
		}
		ApiClient apiClient = UILApplication.dataManager;
		ContextResponseListener listener = new ContextResponseListener(
				MainActivity2.instance, "") {
			@Override
			public void onBaseResponse(final Object obj) {
				final CreateResult result = (CreateResult) obj;
				if (result != null) {
					MainActivity2.instance.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(MainActivity2.instance, result.msg,
									Toast.LENGTH_SHORT).show();
						}
					});
					// Success needs code > 0. It deletes the draft and the files and asks the
					// published list to refresh through a broadcast.
					if (result.code > 0) {
						mode.last = 3;
						recipeOk = true;
						deleteLocalFiles(mode);
						Intent intent = new Intent("com.caltarel.meishi.action.refresh.mypublished");
						UILApplication.getInstance().sendBroadcast(intent);
					} else {
						mode.last = 4;
						recipeOk = false;
						editor.putString(mode.time, gson.toJson(mode));
						editor.commit();
						MainActivity2.instance.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// Known negative codes get a second, specific toast after the
								// result.msg toast; any other code gets only the first toast.
								switch (result.code) {
								case -1:
									Toast.makeText(MainActivity2.instance,"发布错误，已保存到草稿箱",
											Toast.LENGTH_SHORT).show();
									break;
								case -3:
									Toast.makeText(MainActivity2.instance,"缺少主料参数，已保存到草稿箱",
											Toast.LENGTH_SHORT).show();
									break;
								case -4:
									Toast.makeText(MainActivity2.instance,"缺少辅料参数，已保存到草稿箱",
											Toast.LENGTH_SHORT).show();
									break;
								case -5:
									Toast.makeText(MainActivity2.instance,"步骤图不正确，已保存到草稿箱",
											Toast.LENGTH_SHORT).show();
									break;
								case -6:
									Toast.makeText(MainActivity2.instance,"操作失败，请重试，已保存到草稿箱",
											Toast.LENGTH_SHORT).show();
									break;
								case -7:
									Toast.makeText(MainActivity2.instance,"发布已成功的菜谱不能修改，已保存到草稿箱",
											Toast.LENGTH_SHORT).show();
									break;
								}

							}
						});

					}
				} else {
					// A null result rewrites the draft without showing a toast.
					recipeOk = false;
					mode.last = 4;
					editor.putString(mode.time, gson.toJson(mode));
					editor.commit();
				}

				pendingTimes.remove(mode.time);
				lock.countDown();
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// A transport error saves the draft but leaves pendingTimes alone; processQueue
				// removes the key after the false return.
				recipeOk = false;
				MainActivity2.instance.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(MainActivity2.instance,
								"发送失败，已保存到草稿箱",
								Toast.LENGTH_SHORT).show();
					}
				});
				mode.last = 4;
				editor.putString(mode.time, gson.toJson(mode));
				editor.commit();
				lock.countDown();
			}
		};
		String url = "http://api.meishi.cc/v5/create_recipe.php?format=json";

		apiClient.request(url, CreateResult.class, userAgent,
				requestHeaders, map, listener, errorListener);

		try {
			// The worker waits here until one listener has set recipeOk and counted down.
			lock.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return recipeOk;
	}
	
	/**
	 * Uploads one picture as part photos, with act telling the server which slot it fills. On code
	 * > 0, result.obj.id is stored in info.NetUrl. As with the other upload helpers, the flag is
	 * read right after task.upload returns.
	 */
	public boolean uploadImageTo(final SendImageInfo info, String act)throws IOException, OutOfMemoryError {
		imageUploadOk = false;
		if (info == null)
			return imageUploadOk;
		Map<String, String> map = new HashMap<String, String>();
		map.put("source", "android");
		map.put("format", "json");
		map.put("act", act);
		List<ImageUploadState.FilePart> files = new ArrayList<ImageUploadState.FilePart>();
		ImageUploadState task = new ImageUploadState(UILApplication
				.getInstance(), UserSession.getInstance().userInfo.email,
				UserSession.getInstance().userInfo.password,
				"http://api.meishi.cc/v5/upload_recipe_pic.php?format=json", map, files);
		files.add(task.new FilePart(info.locationUrl, "image/jpeg", "photos"));

		task.upload(new ImageUploadState.UploadCallback() {
			@Override
			public void onResponse(String json) {
				try {
					DishPicUplodResult result = gson.fromJson(json,DishPicUplodResult.class);
					if (result != null && result.code > 0) {
						imageUploadOk = true;
						info.NetUrl = result.obj.id;
					} else {
						imageUploadOk = false;
					}
				} catch (JsonSyntaxException e) {
					imageUploadOk = false;
				}
			}
		});
		return imageUploadOk;
	}
	
	/**
	 * Uploads the step pictures through uploadTopicImage, then posts the steps as a JSON array of
	 * text and img pairs, with act=add and the goods ids, and waits on the latch.
	 */
	protected boolean publishReport(final SendResponseMode mode) {
		final SharedPreferences.Editor editor = draftPrefs.edit();
		final CountDownLatch lock = new CountDownLatch(1);
		Map<String, String> map = new HashMap<String, String>();
		boolean isUploadImageOk = true;
		for(int i=0; i<mode.report_steps.size(); i++){
			ReportStepMode step = mode.report_steps.get(i);
			
			try {
				if(step.imageInfo!=null && CommonUtils.isBlank(step.imageInfo.NetUrl)){
					// Pictures whose path starts with http are not uploaded; the step is sent with
					// whatever its NetUrl holds.
					if(step.imageInfo.locationUrl.startsWith("http")){
						continue;
					}
					// Report pictures use quality 50 within 1000 x 1000.
					step.imageInfo.locationUrl =compressToFile(CommonUtils.nullToEmpty(step.imageInfo.locationUrl), 50,1000,1000);
					isUploadImageOk = uploadTopicImage(step.imageInfo);
					if (!isUploadImageOk) {
						MainActivity2.instance.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(MainActivity2.instance, "发送失败，已保存到草稿箱", Toast.LENGTH_SHORT).show();
							}
						});
						mode.last = 4;
						editor.putString(mode.time, gson.toJson(mode));
						editor.commit();
						return false;
					}
				}
			} catch (IOException e) {
				// An exception does not leave the loop; the remaining steps are still attempted.
				isUploadImageOk = false;
			}catch (OutOfMemoryError memError){
				isUploadImageOk = false;
			}
		}
		
		if(isUploadImageOk){
			
			List<ReportContentMode> contents = new ArrayList<ReportContentMode>();
			// Steps keep their order in the array, and a step without image info gets an empty
			// img.
			for(int i=0; i<mode.report_steps.size(); i++){
				ReportStepMode step = mode.report_steps.get(i);
				ReportContentMode content = new ReportContentMode();
				content.text = CommonUtils.nullToEmpty(step.content);
				if(step.imageInfo!=null){
					content.img = CommonUtils.nullToEmpty(step.imageInfo.NetUrl);
				}else{
					content.img = "";
				}
				contents.add(content);
			}
			map.put("content", gson.toJson(contents));
			map.put("act", "add");
			map.put("goods_id", mode.goods_id);
			// For example, goods with ids 5 and 8 give goods_ids "5,8" once the trailing comma is
			// cut off.
			if(mode.goods_list.size()>0){
				StringBuilder ids = new StringBuilder();
				for(int i=0; i<mode.goods_list.size(); i++){
					ids.append(mode.goods_list.get(i).id);
					ids.append(",");
				}
				// 去掉末尾的逗号
				map.put("goods_ids", ids.substring(0,ids.length()-1));
			}
			
			String udid = "";
			TelephonyManager telephone = (TelephonyManager) UILApplication
					.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
			udid = telephone.getDeviceId();
			if (udid == null) {
				DeviceIdProvider provider = new DeviceIdProvider(
						UILApplication.getInstance());
				udid = provider.getDeviceUuid().toString();
			}

			String userAgent = "model:android;Version:meishij"
					+ CommonUtils.getVersionName(UILApplication.getInstance())
					+ ";udid:" + udid;
			HashMap<String, String> requestHeaders = new HashMap<String, String>();
			if (UserSession.getInstance().userInfo != null) {
				try {
					if (UserSession.getInstance().userInfo != null) {
						String loginCode = Base64Encoder.encode(
								(UserSession.getInstance().userInfo.email + ":" + UserSession
										.getInstance().userInfo.password)
										.getBytes("utf-8"));
						requestHeaders
								.put("Authorization", "Basic " + loginCode);
					}
				} catch (UnsupportedEncodingException e) {

					e.printStackTrace();
				}
			}
			ApiClient apiClient = UILApplication.dataManager;
			ContextResponseListener listener = new ContextResponseListener(MainActivity2.instance, "") {
				@Override
				public void onBaseResponse(final Object obj) {
					final CreateResult result = (CreateResult) obj;
					if (result != null) {
						MainActivity2.instance.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(MainActivity2.instance,result.msg, Toast.LENGTH_SHORT).show();
							}
						});
						
						// Shares recipeOk with publishRecipe; here too, code > 0 is success.
						if (result.code > 0) {
							mode.last = 3;
							recipeOk = true;
							deleteLocalFiles(mode);
							Intent intent = new Intent("com.caltarel.meishi.action.refresh.mypublished");
							UILApplication.getInstance().sendBroadcast(intent);
						} else {
							mode.last = 4;
							recipeOk = false;
							editor.putString(mode.time, gson.toJson(mode));
							editor.commit();
							MainActivity2.instance.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									// Only codes -1, -5, -6 and -7 get a specific second toast on
									// this path.
									switch (result.code) {
									case -1:
										Toast.makeText(MainActivity2.instance,"发布错误，已保存到草稿箱",
												Toast.LENGTH_SHORT).show();
										break;
									case -5:
										Toast.makeText(MainActivity2.instance,"步骤图不正确，已保存到草稿箱",
												Toast.LENGTH_SHORT).show();
										break;
									case -6:
										Toast.makeText(MainActivity2.instance,"操作失败，请重试，已保存到草稿箱",
												Toast.LENGTH_SHORT).show();
										break;
									case -7:
										Toast.makeText(MainActivity2.instance,"发布已成功的菜谱不能修改，已保存到草稿箱",
												Toast.LENGTH_SHORT).show();
										break;
									}

								}
							});

						}
					} else {
						recipeOk = false;
						mode.last = 4;
						editor.putString(mode.time, gson.toJson(mode));
						editor.commit();
					}

					pendingTimes.remove(mode.time);
					lock.countDown();
				}
			};

			Response.ErrorListener errorListener = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					recipeOk = false;
					MainActivity2.instance.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(MainActivity2.instance,"发送失败，已保存到草稿箱",
									Toast.LENGTH_SHORT).show();
						}
					});
					mode.last = 4;
					editor.putString(mode.time, gson.toJson(mode));
					editor.commit();
					lock.countDown();
				}
			};
			String url = "http://api.meishi.cc/v5/daren_report.php?format=json";

			apiClient.request(url, CreateResult.class, userAgent,requestHeaders, map, listener, errorListener);
			// The worker waits for the listener or the error listener before returning recipeOk.
			try {lock.await();} catch (InterruptedException e) {e.printStackTrace();}
			return recipeOk;
		}else{
			MainActivity2.instance.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(MainActivity2.instance,"发送失败，已保存到草稿箱",
							Toast.LENGTH_SHORT).show();
				}
			});
			// A step upload threw, so the item is saved as a failed draft and false is returned.
			mode.last = 4;
			editor.putString(mode.time, gson.toJson(mode));
			editor.commit();
		}
		return false;
	}
}
