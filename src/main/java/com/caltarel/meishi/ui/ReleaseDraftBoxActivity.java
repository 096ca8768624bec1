/*
 * Lists the signed-in user's drafts, which are stored as JSON in the "sp_draftbox" preferences,
 * newest first by other_time, and lets the user reopen, delete or clear them. onResume rebuilds
 * the drafts list from preferences on every resume. The adapter, the row delete button and the
 * clear dialog all index into that same list. Deleting a draft removes its preference entry by
 * mode.time and deletes local files according to its type; the list entry is dropped separately by
 * the caller. Row taps route by type, and for type 33 also by step, to an editor screen, passing
 * the draft as the "mode" extra.
 */
package com.caltarel.meishi.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fortysevendeg.android.swipelistview.listview.SwipeListView;
import com.fortysevendeg.android.swipelistview.listview.b_2;
import com.caltarel.meishi.R;
import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.AppConstants;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.util.DensityUtils;
import com.caltarel.meishi.mode.ReportStepMode;
import com.caltarel.meishi.netresponse.SendResponseMode;
import com.caltarel.meishi.ui.record.BaseRecordActivity;
import com.google.gson.Gson;
import com.yixia.a.a.a_2;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 草稿箱
 */
public class ReleaseDraftBoxActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Serves as the event tag for every analytics call on this screen.
	 */
	private static final String DRAFT_BOX_TAG = "DraftBox";
	private SwipeListView draftListView;

	DraftAdapter draftAdapter;
	private SharedPreferences draftPrefs;
	/**
	 * Holds a snapshot of every preference entry; each value is one draft's JSON, which onResume
	 * parses.
	 */
	private Map<String, String> draftMap;
	Gson jsonParser = new Gson();
	private RelativeLayout emptyView;
	/**
	 * A value of -1 means no position is pending. The callback a(int, boolean) sets it, and a(int)
	 * consumes it and resets it to -1.
	 */
	int pendingSwipePosition = -1;
	/**
	 * The callback c(int) reports this as -1 while true and 0 while false. It is cleared in a(int,
	 * boolean) and set again in b(int, boolean).
	 */
	boolean swipeAllowed = true;

	/**
	 * Its order defines the adapter rows, so a row position is also an index into this list.
	 */
	List<SendResponseMode> drafts = new ArrayList<SendResponseMode>();
	/**
	 * Sorts newest first by comparing rhs to lhs. For example, lhs 1500 and rhs 1200 gives
	 * 1200.compareTo(1500) = -1, so lhs comes first. An unparsable other_time counts as 0 and
	 * sinks to the end.
	 */
	Comparator<SendResponseMode> otherTimeComparator = new Comparator<SendResponseMode>() {
		@Override
		public int compare(final SendResponseMode lhs, final SendResponseMode rhs) {
			Long value1 = 0l;
			try {
				value1 = Long.parseLong(lhs.other_time);
			} catch (NumberFormatException e) {

			}
			Long value2 = 0l;
			try {
				value2 = Long.parseLong(rhs.other_time);
			} catch (NumberFormatException e) {

			}

			return value2.compareTo(value1);
		}
	};
	/**
	 * Sorts in ascending order of time. Unlike the comparator above, an unparsable time throws
	 * NumberFormatException.
	 */
	Comparator<SendResponseMode> timeComparator = new Comparator<SendResponseMode>() {
		@Override
		public int compare(final SendResponseMode lhs, final SendResponseMode rhs) {

			return Long.valueOf(Long.parseLong(lhs.time)).compareTo(Long.valueOf(Long.parseLong(rhs.time)));
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSwipeBackEnable(false);
		// Opened before initViews and onResume, both of which depend on it.
		draftPrefs = getSharedPreferences("sp_draftbox", Context.MODE_PRIVATE);
		setContentView(R.layout.activity_draft_box);
		initViews();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		// Clearing first stops repeated resumes from adding the same drafts twice.
		drafts.clear();
		draftMap = (Map<String, String>) draftPrefs.getAll();
		if (draftMap != null) {
			for (String time : draftMap.keySet()) {
				String value = draftMap.get(time);
				// Each stored value is parsed back into a SendResponseMode.
				SendResponseMode mode = jsonParser.fromJson(value, SendResponseMode.class);
				// Keeps only drafts that are not being published and belong to the signed-in user's
				// email.
				if (!UILApplication.getInstance().requestManager.isPending(mode.time)) {
					if(mode.user_email.equals(UserSession.getInstance().userInfo.email)){
						drafts.add(mode);						
					}
				}
			}
		}
		// Sorting happens after filtering, so only the kept drafts are ordered.
		Collections.sort(drafts, otherTimeComparator);
		draftAdapter.notifyDataSetChanged();
		// Shows the empty view when nothing is left after filtering, and the list otherwise.
		if (drafts.size() > 0) {
			emptyView.setVisibility(View.GONE);
			draftListView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.VISIBLE);
			draftListView.setVisibility(View.GONE);
		}
		StatisticsHelper.recordEvent(DRAFT_BOX_TAG);
		StatisticsHelper.logEvent(this, DRAFT_BOX_TAG, "page_show");
		super.onResume();
	}

	/**
	 * Must run in onCreate before the first onResume, because onResume calls
	 * draftAdapter.notifyDataSetChanged().
	 */
	private void initViews() {
		TextView tvPre = (TextView) findViewById(R.id.tv_pre_title);
		LinearLayout llBack = (LinearLayout) findViewById(R.id.ll_title_back);
		TextView tvTitle = (TextView) findViewById(R.id.tv_title_middle);
		TextView btnRight = (TextView) findViewById(R.id.tv_title_right);
		btnRight.setOnClickListener(this);
		btnRight.setText("清空");
		emptyView = (RelativeLayout) findViewById(R.id.ll_empty);
		tvPre.setText(CommonUtils.getFourSpaces(getIntent()));
		tvTitle.setText("草稿箱");
		llBack.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StatisticsHelper.logEvent(ReleaseDraftBoxActivity.this, DRAFT_BOX_TAG, "top_left_back");
				finish();
			}
		});

		draftListView = (SwipeListView) findViewById(R.id.lv_draft);
		// 设置空view
		if (drafts.size() > 0) {
			emptyView.setVisibility(View.GONE);
			draftListView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.VISIBLE);
			draftListView.setVisibility(View.GONE);
		}
		draftAdapter = new DraftAdapter();
		draftListView.setPullRefreshEnable(false);
		draftListView.setSwipeMode(3);
		draftListView.setSwipeActionLeft(0);

		// The offset is the screen width minus 50dp converted to pixels.
		draftListView.setOffsetLeft(displayWidth - DensityUtils.dip2px(this, 50));

		draftListView.a(false, true);

		draftListView.setAnimationTime(100);

		draftListView.setSwipeOpenOnLongPress(false);
		draftListView.setSwipeCloseAllItemsWhenMoveList(true);
		draftListView.setSwipeListViewListener(new b_2() {

			@Override
			public void a(int position, int action, boolean toRight) {

			}

			@Override
			public void c(int position, boolean toRight) {

			}

			@Override
			public void a(int[] reverseSortedPositions) {

			}

			@Override
			public void a(int position, float x) {

			}

			@Override
			public void a(int position) {
				// If a position was recorded by a(int, boolean), this call only passes it to e and
				// clears it, and no editor opens.
				if (pendingSwipePosition != -1) {
					draftListView.e(pendingSwipePosition);
					pendingSwipePosition = -1;
				} else {

					// Subtracts the list's header count to get the drafts index; for example,
					// position 3 with one header maps to index 2.
					final int p = position - draftListView.getHeaderViewsCount();
					StatisticsHelper.logEvent(ReleaseDraftBoxActivity.this, DRAFT_BOX_TAG, "release_item_click_" + p);
					SendResponseMode mode = drafts.get(p);
					// Picks the target screen by draft type. A type matching none of these
					// branches opens nothing.
					if (mode.type == 22) {
						Intent intent2 = new Intent(ReleaseDraftBoxActivity.this, ReleaseTopicActivity.class);
						intent2.putExtra("mode", mode);
						startActivity(intent2);
					} else if (mode.type == 55) {
						Intent intent2 = new Intent(ReleaseDraftBoxActivity.this, CookDishPinlunActivity.class);
						intent2.putExtra("mode", mode);
						startActivity(intent2);
					}else if (mode.type == 33) {
						Intent intent2 = null;
						// Steps 11, 22 and 33 open PicturesActivity. Any other step (44 and 55 are a
						// video work's, which has no editor screen to reopen) returns without starting a screen.
						switch (mode.step) {
						case 11:
						case 22:
						case 33:
							intent2 = new Intent(ReleaseDraftBoxActivity.this, PicturesActivity.class);
							break;
						case 44:
						case 55:
						default:
							return;
						}
						// The flag is reset to false before the draft is handed to the picture
						// screen.
						mode.isBackPressed = false;
						intent2.putExtra("mode", mode);
						startActivity(intent2);
					} else if (mode.type == 44) {
						Intent intent2 = new Intent(ReleaseDraftBoxActivity.this, DishReleaseOneActivity.class);
						mode.isBackPressed = false;
						// Types 44 and 66 set src to 111 before the draft is passed on.
						mode.src = 111;
						intent2.putExtra("mode", mode);
						startActivity(intent2);
					} else if (mode.type == 66) {
						Intent intent2 = new Intent(ReleaseDraftBoxActivity.this, MasterReportActivity.class);
						mode.src = 111;
						intent2.putExtra("mode", mode);
						startActivity(intent2);
					}
				}
			}

			@Override
			public void b(int position) {
				// Forwards the position to e, the same call a(int) uses for a pending position.
				draftListView.e(position);
			}

			@Override
			public void b() {

			}

			@Override
			public void c() {

			}

			@Override
			public void d(int position, boolean toRight) {

			}

			@Override
			public int c(int position) {
				// Returns -1 while swiping is allowed and 0 once a position has been recorded.
				return swipeAllowed ? -1 : 0;
			}

			@Override
			public void a() {

			}

			@Override
			public void e() {

			}

			@Override
			public void d() {

			}

			@Override
			public void a(int position, boolean toRight) {

				// Records the position so that the next a(int) call consumes it instead of opening
				// an editor.
				pendingSwipePosition = position;
				swipeAllowed = false;
			}

			@Override
			public void b(int position, boolean toRight) {
				swipeAllowed = true;
			}
		});
		draftListView.setAdapter(draftAdapter);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_title_back:
			onBackPressed();
			break;
		// Clear only prompts when the adapter has rows; otherwise a toast says there is nothing to
		// clear.
		case R.id.tv_title_right:
			StatisticsHelper.logEvent(this, DRAFT_BOX_TAG, "boxClear_click");
			if (draftAdapter != null && draftAdapter.getCount() > 0) {
				showClearDialog();
			} else {
				Toast.makeText(ReleaseDraftBoxActivity.this, "你没有要清除的内容", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The positive button deletes every draft's stored data and empties the list. The negative
	 * button has no listener, so it only dismisses the dialog.
	 */
	private void showClearDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("清空草稿箱").setMessage("你真的要酱紫吗").setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				StatisticsHelper.logEvent(ReleaseDraftBoxActivity.this, DRAFT_BOX_TAG, "clear_draft_click");
				// deleteDraft reads drafts by index without removing anything, so the indexes stay
				// valid for the whole loop; the list is cleared afterwards in one step.
				for (int i = 0; i < drafts.size(); i++) {
					deleteDraft(i);
				}
				drafts.clear();
				draftAdapter.notifyDataSetChanged();
				// 设置空view
				if (drafts.size() > 0) {
					emptyView.setVisibility(View.GONE);
					draftListView.setVisibility(View.VISIBLE);
				} else {
					emptyView.setVisibility(View.VISIBLE);
					draftListView.setVisibility(View.GONE);
				}
			}
		}).setNegativeButton("取消", null);
		builder.show();
	}

	/**
	 * Looks up the draft by index and removes its preference entry only in the branches below. A
	 * type-33 draft whose cook_type is neither 111 nor 222, or any unlisted type, keeps its entry.
	 */
	private void deleteDraft(int position) {
		SendResponseMode mode = drafts.get(position);
		SharedPreferences.Editor edit = draftPrefs.edit();
		if (mode.type == 33) {
			if (mode.cook_type == 111) {
				edit.remove(mode.time);
				// Deletes both the source and processed image files when either list is present.
				if (mode.src_path != null && mode.src_path.size() > 0) {
					for (String src : mode.src_path) {
						File file = new File(src);
						if (file.exists()) {
							file.delete();
						}
					}
				}
				if (mode.now_path != null && mode.now_path.size() > 0) {
					for (String path : mode.now_path) {
						File file = new File(path);
						if (file.exists()) {
							file.delete();
						}
					}
				}
			} else if (mode.cook_type == 222) {
				// Before the project file is deleted, its n() info has q set to false and is
				// passed back through a(info, true). The preference entry is removed even when
				// ObjectPath is null.
				if (mode.ObjectPath != null) {
					a_2 project = BaseRecordActivity.loadProject(mode.ObjectPath);
					if (project != null) {
						a_2.a_3 info = project.n();
						if (info != null) {
							info.q = false;
							project.a(info, true);
						}
						File file = new File(mode.ObjectPath);
						if (file.exists()) {
							file.delete();
						}
					}
				}
				edit.remove(mode.time);
			}
		} else if (mode.type == 22) {
			for (int i = 0; i < mode.now_path.size(); i++) {
				String now_path = mode.now_path.get(i);
				File file = new File(now_path);
				if (file.exists()) {
					file.delete();
				}
			}
			edit.remove(mode.time);
		} else if (mode.type == 55) {
			for (int i = 0; i < mode.now_path.size(); i++) {
				String now_path = mode.now_path.get(i);
				File file = new File(now_path);
				if (file.exists()) {
					file.delete();
				}
			}
			edit.remove(mode.time);
		}else if(mode.type == 66){
			for(int i = 0; i < mode.report_steps.size(); i++){
				ReportStepMode step = mode.report_steps.get(i);
				// Only step images under the app's external directory are deleted, so files stored
				// anywhere else are left in place.
				if (step.imageInfo != null && step.imageInfo.locationUrl.startsWith(AppConstants.externalAppDir)) {
					File file = new File(step.imageInfo.locationUrl);
					if (file.exists()) {
						file.delete();
					}
				}
			}
			edit.remove(mode.time);
		} else if (mode.type == 44) {
			if (mode.bigpic != null && !CommonUtils.isBlank(mode.bigpic.locationUrl)) {
				File file = new File(mode.bigpic.locationUrl);
				if (file.exists()) {
					file.delete();
				}
			}
			edit.remove(mode.time);
		}
		// A single commit writes every removal synchronously.
		edit.commit();
	}

	/**
	 * Reads drafts directly, and getItem returns the position itself rather than a draft.
	 */
	class DraftAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return drafts.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses the holder stored in the view tag when a recycled view is given. Every field is
		 * reset on each call, so values from an old row do not carry over.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			SendResponseMode mode = drafts.get(position);
			String thumbPath = null;
			DraftViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new DraftViewHolder();

				convertView = View.inflate(ReleaseDraftBoxActivity.this, R.layout.item_draft_context, null);

				viewHolder.deleteButton = (Button) convertView.findViewById(R.id.btn_delete);
				viewHolder.image = (ImageView) convertView.findViewById(R.id.img);
				viewHolder.titleView = (TextView) convertView.findViewById(R.id.title);
				viewHolder.statusView = (TextView) convertView.findViewById(R.id.status);
				viewHolder.timeView = (TextView) convertView.findViewById(R.id.time);
				viewHolder.contentLayout = (LinearLayout) convertView.findViewById(R.id.ll_layout);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (DraftViewHolder) convertView.getTag();
			}

			// Sets the default status text, which types 66 and 44 then overwrite with their own
			// title or dish name.
			if (TextUtils.isEmpty(mode.content)) {
				viewHolder.statusView.setText("未完成");
			} else {
				viewHolder.statusView.setText(mode.content);
			}
			if (mode.type == 22) {
				viewHolder.titleView.setText("话题");
				if (mode.src_path != null && mode.src_path.size() > 0) {
					thumbPath = mode.src_path.get(0);
				}
			} else if (mode.type == 55) {
				viewHolder.titleView.setText("评论");
				if (mode.src_path != null && mode.src_path.size() > 0) {
					thumbPath = mode.src_path.get(0);
				}
			} else if(mode.type == 66){
				viewHolder.titleView.setText("体验报告");
				viewHolder.statusView.setText(mode.title);
				// Uses the first report step's image as the thumbnail.
				ReportStepMode step = mode.report_steps.get(0);
				if (step.imageInfo != null && !CommonUtils.isBlank(step.imageInfo.locationUrl)) {
					thumbPath = step.imageInfo.locationUrl;
				}
			} else if (mode.type == 33) {
				viewHolder.titleView.setText("作品");
				if (mode.cook_type == 111) {
					if (mode.now_path != null && mode.now_path.size() > 0) {
						// Prefers the last processed image and falls back to the first source
						// image.
						thumbPath = mode.now_path.get(mode.now_path.size() - 1);
					} else if (mode.src_path != null && mode.src_path.size() > 0) {
						thumbPath = mode.src_path.get(0);
					}
				} else if (mode.cook_type == 222) {
					// Builds an 80dp thumbnail here, preferring Filterpath over Srcpath. The image
					// is set directly, so thumbPath stays null for this case.
					String path = "";
					int size = DensityUtils.dip2px(ReleaseDraftBoxActivity.this, 80);
					if (!TextUtils.isEmpty(mode.Filterpath)) {
						path = mode.Filterpath;
					} else if (!TextUtils.isEmpty(mode.Srcpath)) {
						path = mode.Srcpath;
					}
					if (!TextUtils.isEmpty(path)) {
						Bitmap b = createThumbnail(path, size, size, 3);
						viewHolder.image.setImageBitmap(b);
					} else {
						viewHolder.image.setImageResource(R.drawable.box_def_icon);
					}
				} else {
					viewHolder.image.setImageResource(R.drawable.box_def_icon);
				}
			} else if (mode.type  == 44){
				viewHolder.titleView.setText("菜谱");
				int size = DensityUtils.dip2px(ReleaseDraftBoxActivity.this, 90);
				if (!CommonUtils.isBlank(mode.dish_name)) {
					viewHolder.statusView.setText(mode.dish_name);
				} else {
					viewHolder.statusView.setText("未完成");
				}
				if (mode.bigpic !=  null) {
					thumbPath = mode.bigpic.locationUrl;
				}
			}
			// Web URLs load as they are. A local path loads only if the file still exists;
			// otherwise the default icon is shown.
			if(!CommonUtils.isBlank(thumbPath)){
				if(thumbPath.startsWith("http")){
					imageLoader.displayImage(thumbPath, viewHolder.image);
				}else{
					File file = new File(thumbPath);
					if(file.exists()){
						imageLoader.displayImage(thumbPath, viewHolder.image);
					}else{
						viewHolder.image.setImageResource(R.drawable.box_def_icon);
					}
				}
			}else if (!(mode.type == 33 && mode.cook_type == 222)) {
				viewHolder.image.setImageResource(R.drawable.box_def_icon);
			}

			try {
				// If other_time is unparsable, the time text keeps whatever it showed before.
				String time = formatTime(Long.parseLong(mode.other_time));
				viewHolder.timeView.setText("创建于" + time);
			} catch (NumberFormatException e) {

			}
			// The listener captures the position of the row at bind time.
			viewHolder.deleteButton.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Refreshes the adapter and toggles the empty view after removal, the same way
					// onResume does.
					removeItem(position);
					notifyDataSetChanged();
					if (drafts.size() > 0) {
						emptyView.setVisibility(View.GONE);
						draftListView.setVisibility(View.VISIBLE);
					} else {
						emptyView.setVisibility(View.VISIBLE);
						draftListView.setVisibility(View.GONE);
					}
				}
			});
			return convertView;
		}
	}

	class DraftViewHolder {
		Button deleteButton;
		ImageView image;
		TextView titleView;
		TextView statusView;
		TextView timeView;
		LinearLayout contentLayout;
	}

	/**
	 * Deletes the stored data first, while the index still points at the same draft, and only then
	 * removes the entry from the list and calls i on the list.
	 */
	public void removeItem(int position) {
		deleteDraft(position);

		drafts.remove(position);
		draftListView.i();
	}

	/**
	 * 毫秒时间转时间格式
	 */
	public String formatTime(long ms) {
		// A new formatter is built on each call and uses the device's default time zone; for
		// example, 0 ms formats as "1970-01-01 00:00:00" in UTC.
		String strReturn = "";
		Date d = new Date(ms);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		strReturn = sdf.format(d);
		return strReturn;
	}

	/**
	 * 创建预览bitmap
	 * 
	 * @param filePath
	 *            视频文件路径
	 * @param width
	 *            压缩后图像宽度
	 * @param height
	 *            压缩后图像高度
	 * @param kind
	 *            {@link android.provider.MediaStore.Images.Thumbnails#MICRO_KIND},
	 *            {@link android.provider.MediaStore.Images.Thumbnails#MINI_KIND}
	 */
	private Bitmap createThumbnail(String filePath, int width, int height, int kind) {
		// 创建视频的缩略图
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(filePath, kind);
		// Crops and scales the video frame to width by height. OPTIONS_RECYCLE_INPUT recycles the
		// full-size frame, so only the returned bitmap can be used.
		bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		return bitmap;
	}

	@Override
	protected void onPause() {
		// Records the page view before super.onPause, then pauses statistics after it.
		StatisticsHelper.recordPageView(DRAFT_BOX_TAG);
		super.onPause();
		StatisticsHelper.pauseStats(this);
	}

}
