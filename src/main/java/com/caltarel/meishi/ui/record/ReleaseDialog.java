/*
 * Shows a full-screen publish dialog for a recorded video: a thumbnail, a text field prefilled
 * from the pending submission, and a list of server-side events the post can join. Pressing the
 * right title button starts EncodeService on the project's input and output paths, then the
 * handler polls UtilityAdapter.FilterParserInfo(4) every 200 ms until it reaches 100, stores
 * FilterParserInfo(5), hides the spinner and calls publish. publish checks the text and the joined
 * events, writes them into the caller's SendResponseMode, submits it through the request manager
 * and sets published before dismissing. The back button instead saves the text and event choices
 * into that same object as a draft.
 */
package com.caltarel.meishi.ui.record;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caltarel.meishi.R;
import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.adapter.HuodongAdapter;
import com.caltarel.meishi.mode.HuodongInfo;
import com.caltarel.meishi.net.ContextResponseListener;
import com.caltarel.meishi.netresponse.HuoDongResult;
import com.caltarel.meishi.netresponse.SendResponseMode;
import com.caltarel.meishi.ui.BaseActivity;
import com.caltarel.meishi.util.DensityUtils;
import com.caltarel.meishi.service.EncodeService;
import com.caltarel.meishi.util.ProcessingWaiter;
import com.yixia.a.b.d;
import com.yixia.videoeditor.adapter.UtilityAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ReleaseDialog implements View.OnClickListener {

	/**
	 * START shows the spinner, PROGRESS reschedules itself and DONE ends the chain; startEncoding
	 * clears all three before a new run, so a second tap does not leave an older polling loop
	 * running.
	 */
	private static final int MSG_ENCODING_START = 100;
	private static final int MSG_ENCODING_PROGRESS = 101;
	private static final int MSG_ENCODING_DONE = 102;
	private Dialog dialog;
	BaseActivity activity;
	protected ProgressDialog progressDialog2;
	private int encodedFrameCount;
	private ProgressDialog encodeDialog;
	private com.yixia.a.a.a_2 project;
	private ImageView thumbnailView;
	private EditText contentEdit;
	private TextView preTitleView;
	private TextView publishButton;
	private String title;
	private String contentText;
	/**
	 * Set to true only after publish has submitted, so code listening for the dismiss can tell a
	 * publish from a back-out.
	 */
	public boolean published = false;
	private SendResponseMode sendData;
	private ListView huodongList;
	private HuodongAdapter huodongAdapter;
	private HuoDongResult huodongResult;
	private LinearLayout huodongContainer;
	private ProcessingWaiter imageLoader;
	/**
	 * A Handler built without a Looper binds to the thread that creates it, so a ReleaseDialog
	 * must be constructed on the UI thread.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ENCODING_START:
				// If the dialog has already been closed, neither the spinner nor the polling
				// starts.
				if (dialog.isShowing()) {
					showProgress("",
							activity.getString(R.string.record_preview_encoding));
					sendEmptyMessage(MSG_ENCODING_PROGRESS);
				}
				break;
			case MSG_ENCODING_PROGRESS:
				// Poll the encoder until it reports 100 percent
				int progress = UtilityAdapter
						.FilterParserInfo(4);
				if (ReleaseDialog.this.progressDialog2 != null) {
					ReleaseDialog.this.progressDialog2
							.setMessage(activity
									.getString(
											R.string.record_preview_encoding_format,
											progress));
				}
				// Example: a reading of 40 schedules another check 200 ms later, while 100 or more
				// goes straight to DONE; polling continues until such a reading arrives.
				if (progress < 100) {
					this.sendEmptyMessageDelayed(MSG_ENCODING_PROGRESS, 200);
				} else {
					this.sendEmptyMessage(MSG_ENCODING_DONE);
				}
				break;
			case MSG_ENCODING_DONE:
				// The value is stored before onEncodeFinished hides the spinner and starts
				// publish.
				encodedFrameCount = UtilityAdapter
						.FilterParserInfo(5);
				onEncodeFinished();
				break;
			case 2:
				if (dialog.isShowing()) {

				}
				break;
			case 3:
				if (dialog.isShowing()) {
					Toast.makeText(activity,
							R.string.record_preview_theme_load_faild,
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	public ReleaseDialog(BaseActivity activity, SendResponseMode sendData,
			com.yixia.a.a.a_2 mediaObject) {
		this.project = mediaObject;
		this.activity = activity;
		dialog = new Dialog(activity, R.style.dialog_translucent);
		dialog.setContentView(R.layout.activity_release_last);
		dialog.findViewById(R.id.root_layout).setBackgroundColor(
				Color.WHITE);
		this.sendData = sendData;
		// step here and cook_type in initThumbnail are written into the caller's object, so the
		// caller sees them even when the dialog is closed without publishing.
		this.sendData.step = 55;
		// initViews must run first, because initThumbnail and the request callbacks use the views
		// it looks up.
		initViews();
		initThumbnail();
		loadHuodongs();
	}

	private void initThumbnail() {
		this.sendData.cook_type = 222;
		// Filterpath is set to the same g() path that startEncoding passes as the encoder output.
		this.sendData.Filterpath = this.project.g();
		// The thumbnail is cropped to a square of 80 dp in pixels, e.g. 240 px on a screen with
		// density 3.0.
		int minSide=	DensityUtils.dipToPx(activity, 80f);
		Bitmap bitmap = createThumbnail(project.i(),
				minSide, minSide, MediaStore.Images.Thumbnails.MICRO_KIND);
		thumbnailView.setImageBitmap(bitmap);
		imageLoader=ProcessingWaiter.getInstance();
	}

	private void loadHuodongs() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", "2");
		String url = "http://api.recipes.example/v5/current_huodong.php?format=json";
		// On a response with code 1 the list is shown; on an error response it is hidden, and any
		// other code leaves it hidden as initViews set it.
		UILApplication.dataManager.request(url,
				HuoDongResult.class, map, new ContextResponseListener(activity,
						"") {

					@Override
					public void onBaseResponse(Object response) {
						huodongResult = (HuoDongResult) response;
						if (null != huodongResult
								&& 1 == huodongResult.code) {
							// A null list hides the container, while an empty list shows it with
							// no rows.
							if (huodongResult.huodongs != null) {
								huodongContainer.setVisibility(View.VISIBLE);
								if (huodongResult.huodongs != null
										&& huodongResult.huodongs.size() > 0) {
									// Mark the activities this post already takes part in
									String[] ids = sendData.huodong_ids
											.split(";");
									// The ids come from the semicolon-joined draft string, e.g.
									// "7;12" marks the events with hid 7 and 12 as joined; an
									// empty string splits into one empty id.
									for (int i = 0; i < huodongResult.huodongs
											.size(); i++) {
										HuodongInfo info = huodongResult.huodongs
												.get(i);
										for (int j = 0; j < ids.length; j++) {
											if (info.hid.equals(ids[j])) {
												info.isjoin = true;
											}
										}
									}
									// The flags are set before replaceItems, so the adapter shows
									// the earlier choices from the start.
									huodongAdapter
											.replaceItems(huodongResult.huodongs);
								}
							} else {
								huodongContainer.setVisibility(View.INVISIBLE);
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						huodongContainer.setVisibility(View.INVISIBLE);
					}
				});
	}

	public ProgressDialog showProgress(String title,
			String message, int theme) {
		// Same lazy pattern as the activity helper: the dialog is built once with the activity as
		// context and reused for each encoding run.
		if (null == progressDialog2) {
			if (theme > 0) {
				progressDialog2 = new ProgressDialog(activity, theme);
			} else {
				progressDialog2 = new ProgressDialog(activity);
			}

			progressDialog2.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog2.setCanceledOnTouchOutside(false);
			progressDialog2.setIndeterminate(true);
		}

		if (!d.b(title)) {
			progressDialog2.setTitle(title);
		}

		progressDialog2.setMessage(message);
		progressDialog2.show();

		return progressDialog2;
	}

	private void initViews() {
		findView(R.id.ll_title_back).setOnClickListener(this);
		preTitleView = ((TextView) findView(R.id.tv_pre_title));
		huodongContainer = ((LinearLayout) findView(R.id.ll_huodongs));
		// Kept hidden until the event request reports success.
		huodongContainer.setVisibility(View.INVISIBLE);
		((TextView) findView(R.id.tv_title_middle)).setText("\u7f16\u8f91\u6587\u5b57");
		((TextView) findView(R.id.tv_title_middle)).setTextColor(Color.BLACK);

		publishButton = ((TextView) findView(R.id.tv_title_right));
		publishButton.setOnClickListener(this);
		publishButton.setText("\u53d1\u5e03");
		thumbnailView = ((ImageView) findView(R.id.iv_img));
		contentEdit = ((EditText) findView(R.id.et_content));
		huodongList = ((ListView) findView(R.id.lv_houdong));
		huodongAdapter = new HuodongAdapter(activity, new ArrayList<HuodongInfo>());
		huodongList.setAdapter(huodongAdapter);
		// Restores text from an earlier draft or from the caller.
		if (!TextUtils.isEmpty(sendData.content)) {
			contentEdit.setText(sendData.content);
		}
	}

	private View findView(int id) {
		// All lookups search the dialog's content view, not the activity's layout.
		return dialog.findViewById(id);
	}

	public void show() {
		dialog.show();
	}

	public void saveDraftAndDismiss() {
		sendData.content = contentEdit.getText().toString();
		StringBuilder sb = new StringBuilder();
		if (null != huodongResult && huodongResult.huodongs != null
				&& huodongResult.huodongs.size() > 0) {
			for (int i = 0; i < huodongResult.huodongs.size(); i++) {
				HuodongInfo info = huodongResult.huodongs.get(i);
				if (info.isjoin) {
					sb.append(info.hid);
				}
				// A separator is added for every event, joined or not, and the last one is dropped
				// afterwards: events 7 (joined), 9 (not) and 12 (joined) give "7;;12".
				sb.append(";");
			}
		}
		// With no event list loaded the result is empty, so any earlier huodong_ids are cleared.
		sendData.huodong_ids = sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "";
		dialog.dismiss();
	}

	public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
		dialog.setOnDismissListener(onDismissListener);
	}

	/**
	 * The dispatch lives here; the interface method onClick only forwards to it.
	 */
	public void OnClick(View v) {
		switch (v.getId()) {
		case R.id.ll_title_back:
			saveDraftAndDismiss();
			break;
		case R.id.tv_title_right:
			// Publishing happens only after encoding finishes, through the MSG_ENCODING_DONE
			// handler.
			startEncoding();
			break;
		}
	}

	private void publish() {
		contentText = contentEdit.getText().toString();
		// Empty text shows a toast and keeps the dialog open with nothing submitted.
		if (TextUtils.isEmpty(contentText)) {
			Toast.makeText(activity, "\u8bf7\u8f93\u5165\u5185\u5bb9", Toast.LENGTH_SHORT).show();
		} else {
			sendData.content = contentText;
			// The previous selection is kept so the check below can tell when an earlier choice no
			// longer yields any joined event.
			String newHuodongID = sendData.huodong_ids;
			StringBuilder sb = new StringBuilder();
			if (null != huodongResult && huodongResult.huodongs != null
					&& huodongResult.huodongs.size() > 0) {
				for (int i = 0; i < huodongResult.huodongs.size(); i++) {
					HuodongInfo info = huodongResult.huodongs.get(i);
					if (info.isjoin) {
						sb.append(info.hid);
					}
					sb.append(";");
				}
			}
			sendData.huodong_ids = sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "";
			// Without a recipe_id at least one joined event is needed: one toast covers an earlier
			// selection that now yields none, another covers no selection at all; with a recipe_id
			// the post is submitted either way.
			if (TextUtils.isEmpty(sendData.recipe_id)
					&& (!TextUtils.isEmpty(newHuodongID))
					&& TextUtils.isEmpty(sendData.huodong_ids)) {
				Toast.makeText(activity, "\u60a8\u4e4b\u524d\u53c2\u52a0\u7684\u6d3b\u52a8\u5df2\u8fc7\u671f\uff0c\u8bf7\u9009\u62e9\u4f60\u65b0\u7684\u6d3b\u52a8\u53c2\u52a0",
						Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(sendData.recipe_id)
					&& (TextUtils.isEmpty(sendData.huodong_ids))) {
				Toast.makeText(activity, "\u8bf7\u9009\u62e9\u4f60\u9700\u8981\u53c2\u52a0\u7684\u6d3b\u52a8",
						Toast.LENGTH_SHORT).show();
			} else {
				UILApplication.getInstance().requestManager.submit(sendData);
				// The flag is set before dismiss so that a dismiss listener already sees it.
				published = true;
				dialog.dismiss();
			}
		}
	}

	private Bitmap createThumbnail(String path, int width, int height,
			int kind) {
		// OPTIONS_RECYCLE_INPUT recycles the full-size frame once the scaled copy exists; if no
		// frame can be read, the view gets no image.
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, kind);
		return ThumbnailUtils.extractThumbnail(bitmap, width, height,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}

	private void onEncodeFinished() {
		hideProgress();
		publish();
	}

	/**
	 * Only dismisses; the instance is kept, so the next encoding run reuses it.
	 */
	private void hideProgress() {
		if (this.progressDialog2 != null) {
			this.progressDialog2.dismiss();
		}
	}

	public ProgressDialog showProgress(String title,
			String message) {
		return showProgress(title, message, -1);
	}

	private void startEncoding() {
		messageHandler.removeMessages(MSG_ENCODING_START);
		messageHandler.removeMessages(MSG_ENCODING_PROGRESS);
		messageHandler.removeMessages(MSG_ENCODING_DONE);
		Intent encodeIntent = new Intent(activity, EncodeService.class);
		// The encoder reads i(), the same file the thumbnail comes from, and writes g(), in the
		// form "-i <input> <output>".
		encodeIntent.putExtra("setting", "-i " + project.i() + " " + project.g());
		encodeIntent.putExtra("outputPath", project.g());
		activity.startService(encodeIntent);
		// Progress is then tracked by the handler polling on the UI thread, not by callbacks from
		// the service.
		messageHandler.sendEmptyMessage(MSG_ENCODING_START);
	}

	@Override
	public void onClick(View v) {
		OnClick(v);
	}

}
