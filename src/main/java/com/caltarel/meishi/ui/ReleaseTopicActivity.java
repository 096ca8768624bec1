/*
 * Builds the screen for composing a topic post: text checked against a 500-character mark, up to
 * nine pictures from the album or the camera, imported recipes, and a board choice when no gid was
 * passed in. A SendResponseMode object is the shared state that most handlers read and write. It
 * comes from saved instance state, from the launching intent, or is created fresh. It is then
 * either handed to the application's request manager on submit, or stored as JSON in a
 * preferences-backed draft box keyed by its time field on exit. bindViews must run before anything
 * touches the views or sendMode.recipes, and the picture grid is driven by picCount together with
 * sendMode.src_path.
 */
package com.caltarel.meishi.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caltarel.meishi.AppConstants;
import com.caltarel.meishi.PicturePreviewDialog;
import com.caltarel.meishi.R;
import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.imageloader.view.RoundedCornerRecyclingImageView;
import com.caltarel.meishi.mode.AreaGroupInfo;
import com.caltarel.meishi.mode.SendImageInfo;
import com.caltarel.meishi.mode.TopicRecipesInfo;
import com.caltarel.meishi.netresponse.SendResponseMode;
import com.caltarel.meishi.util.BitmapUtils;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.util.DensityUtils;
import com.caltarel.meishi.UserSession;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.socialize.sso.e;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

public class ReleaseTopicActivity extends BaseActivity implements OnClickListener {
	/**
	 * Alias of this, used by the inner listeners to reach the imageLoader inherited from the base
	 * activity.
	 */
	ReleaseTopicActivity activity;
	private SendResponseMode sendMode;
	private int unusedD;
	private AlertDialog.Builder exitDialogBuilder;
	/**
	 * Number of attached pictures, kept in step with sendMode.src_path by the add, delete and
	 * preview paths; it is also the index of the first empty grid cell.
	 */
	int picCount = 0;
	/**
	 * Mirrors the size of sendMode.recipes after an import or a delete.
	 */
	int recipeCount = 0;
	/**
	 * The grid has nine cells, matching the nine layouts, image views and delete buttons bound in
	 * bindViews; indexes into those lists must stay below this value.
	 */
	private final int maxPicCount = 9;
	/**
	 * Draft box store: each draft is sendMode serialized as JSON under the key sendMode.time.
	 */
	private SharedPreferences draftPrefs;
	private Dialog picSelectDialog;
	/**
	 * File URI handed to the camera activity and read back in onActivityResult to find the photo,
	 * so it must survive until that result arrives.
	 */
	private Uri cameraUri;
	/**
	 * Set only by the board radio buttons; submitTopic reads its gid and type when the board row
	 * is visible.
	 */
	private AreaGroupInfo selectedArea;
	private TextView rightTitleView;
	private EditText contentEdit;
	private InputMethodManager inputManager;
	boolean initialized = true;
	private Gson gson;
	private LinearLayout recipesContainer;
	private ListView recipesListView;
	private RecipesAdapter recipesAdapter;
	private LinearLayout areaLayout;
	private RadioGroup areaGroup;
	private RelativeLayout addRecipesLayout;
	/**
	 * Static, so each onCreate replaces it; holds the board list JSON under
	 * AppConstants.topicAreaKey.
	 */
	static SharedPreferences configPrefs;
	/**
	 * Request codes that onActivityResult uses to tell the album, camera and recipe results apart.
	 */
	final int albumRequestCode=2,cameraRequestCode=3,recipesRequestCode=4;
	private static final String LOG_TAG = "ReleaseTopic";
	private final String pageName = "ReleaseTopic";
	private CountDownLatch saveLatch;
	
	/**
	 * Copies the edit text into sendMode before serializing it, so a recreated activity restores
	 * the typed text along with the pictures and recipes.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		saveContentToSend();
		outState.putSerializable("temp", sendMode);
	}

	private void saveContentToSend() {
		sendMode.content = contentEdit.getText().toString();
	}

	/**
	 * Resolves sendMode in priority order: saved state wins over the intent extra, and a fresh
	 * draft is created only when both are absent.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_release_topic);
		setSwipeBackEnable(false);
		gson = new Gson();
		activity = this;
		inputManager = (InputMethodManager) this
				.getSystemService(INPUT_METHOD_SERVICE);
		draftPrefs = getSharedPreferences("sp_draftbox", Context.MODE_PRIVATE);
		configPrefs = getSharedPreferences("config", Context.MODE_PRIVATE);
		sendMode = (SendResponseMode) getIntent().getSerializableExtra(
				"mode");
		if (savedInstanceState != null) {
			Log.i(LOG_TAG,"-----------------------------savedInstanceState data");
			SendResponseMode stored = (SendResponseMode) savedInstanceState.getSerializable("temp");
			if (stored != null) {
				sendMode = stored;
			}
		}
		if (sendMode == null) {
			// New draft with type 22 and the current millis as time, which doubles as the
			// draft-box key; other_time starts equal to it. For example, a start at 1700000000000
			// ms with no gid extra gives time "1700000000000" and gid "0", and that gid makes
			// bindViews show the board picker.
			sendMode = new SendResponseMode();
			sendMode.cid = getIntent().getStringExtra("cid");
			sendMode.type = 22;
			sendMode.time = System.currentTimeMillis() + "";
			sendMode.other_time = sendMode.time;
			sendMode.gid = getIntent().getIntExtra("gid", 0) + "";
			// bindViews runs after gid is set because it decides from gid whether to show the
			// board row.
			bindViews();
			sendMode.user_email = UserSession.getInstance().userInfo.email;
			sendMode.user_psw = UserSession.getInstance().userInfo.password;
		} else {
			// Views are bound first so the text, grid and recipe list can be refilled from the
			// restored sendMode.
			bindViews();
			if (!TextUtils.isEmpty(sendMode.content)) {
				contentEdit.setText(sendMode.content);
			}
			picCount = sendMode.src_path.size();
			if (sendMode.src_path != null && sendMode.src_path.size() > 0) {
				for (int i = 0; i < sendMode.src_path.size()
						&& i < maxPicCount; i++) {
					loadSelectedImages();
				}
			}
			// This adapter's notifyDataSetChanged also resizes the list and swaps the add-recipes
			// row, so the restored recipes get their layout here.
			recipesAdapter.notifyDataSetChanged();
		}
		// Syncs the publish button with any restored text.
		updateRightButton();
	}
	
	/**
	 * Broadcasts a media-scan request for the external storage root on every start, before the
	 * base class runs its own onStart.
	 */
	protected void onStart() {
		Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);  
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();  
        Uri uri = Uri.fromFile(new File(path));  
        scanIntent.setData(uri);  
        sendBroadcast(scanIntent);
		super.onStart();
	}

	/**
	 * Wires the title, text, grid and recipe views to their listeners and sizes the picture grid.
	 * It makes sure sendMode.recipes is non-null before the adapter reads it, and builds the board
	 * radio buttons when no board was preset.
	 */
	private void bindViews() {
		findViewById(R.id.ll_title_back).setOnClickListener(this);
		TextView titleView = (TextView) findViewById(R.id.tv_title_middle);
		TextView preTitle = (TextView)findViewById(R.id.tv_pre_title);
		preTitle.setText(CommonUtils.getFourSpaces(getIntent()));
		preTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		titleView.setText("食话");
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		rightTitleView = (TextView) findViewById(R.id.tv_title_right);
		rightTitleView.setText("发布");
		rightTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		rightTitleView.setClickable(true);
		rightTitleView.setOnClickListener(this);
		contentEdit = (EditText) findViewById(R.id.et_content);
		contentEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Compares with ==, so the toast appears only when the length lands exactly on
				// 500.
				if (s.length() == 500) {
					Toast.makeText(ReleaseTopicActivity.this, "已经超出字数限制",
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Keeps the publish button's selected state in step with whether the text is
				// blank.
				updateRightButton();
			}
		});
		contentEdit.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, android.view.MotionEvent event) {
				// Stops the parent from intercepting touches so the edit text can scroll its own
				// content; returning false still lets the edit text handle the event.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		addRecipesLayout = (RelativeLayout) findViewById(R.id.rl_add_recipes);
		addRecipesLayout.setClickable(true);
		addRecipesLayout.setOnClickListener(this);

		Typeface typeFace=Typeface.createFromAsset(getAssets(),"fonts/FZXiHei-YS01.ttf"); 
		RelativeLayout layout1 = (RelativeLayout) findViewById(R.id.rl_add_pic_1);
		RelativeLayout layout2 = (RelativeLayout) findViewById(R.id.rl_add_pic_2);
		RelativeLayout layout3 = (RelativeLayout) findViewById(R.id.rl_add_pic_3);
		RelativeLayout layout4 = (RelativeLayout) findViewById(R.id.rl_add_pic_4);
		RelativeLayout layout5 = (RelativeLayout) findViewById(R.id.rl_add_pic_5);
		RelativeLayout layout6 = (RelativeLayout) findViewById(R.id.rl_add_pic_6);
		RelativeLayout layout7 = (RelativeLayout) findViewById(R.id.rl_add_pic_7);
		RelativeLayout layout8 = (RelativeLayout) findViewById(R.id.rl_add_pic_8);
		RelativeLayout layout9 = (RelativeLayout) findViewById(R.id.rl_add_pic_9);
		// The three lists are filled in the same order, so index i refers to the same grid cell in
		// picLayouts, picViews and deleteViews.
		picLayouts.add(layout1);
		picLayouts.add(layout2);
		picLayouts.add(layout3);
		picLayouts.add(layout4);
		picLayouts.add(layout5);
		picLayouts.add(layout6);
		picLayouts.add(layout7);
		picLayouts.add(layout8);
		picLayouts.add(layout9);
		ImageView pic1 = (ImageView) findViewById(R.id.iv_add_pic_1);
		ImageView pic2 = (ImageView) findViewById(R.id.iv_add_pic_2);
		ImageView pic3 = (ImageView) findViewById(R.id.iv_add_pic_3);
		ImageView pic4 = (ImageView) findViewById(R.id.iv_add_pic_4);
		ImageView pic5 = (ImageView) findViewById(R.id.iv_add_pic_5);
		ImageView pic6 = (ImageView) findViewById(R.id.iv_add_pic_6);
		ImageView pic7 = (ImageView) findViewById(R.id.iv_add_pic_7);
		ImageView pic8 = (ImageView) findViewById(R.id.iv_add_pic_8);
		ImageView pic9 = (ImageView) findViewById(R.id.iv_add_pic_9);
		picViews.add(pic1);
		picViews.add(pic2);
		picViews.add(pic3);
		picViews.add(pic4);
		picViews.add(pic5);
		picViews.add(pic6);
		picViews.add(pic7);
		picViews.add(pic8);
		picViews.add(pic9);
		ImageView delete1 = (ImageView) findViewById(R.id.iv_delete_pic_1);
		ImageView delete2 = (ImageView) findViewById(R.id.iv_delete_pic_2);
		ImageView delete3 = (ImageView) findViewById(R.id.iv_delete_pic_3);
		ImageView delete4 = (ImageView) findViewById(R.id.iv_delete_pic_4);
		ImageView delete5 = (ImageView) findViewById(R.id.iv_delete_pic_5);
		ImageView delete6 = (ImageView) findViewById(R.id.iv_delete_pic_6);
		ImageView delete7 = (ImageView) findViewById(R.id.iv_delete_pic_7);
		ImageView delete8 = (ImageView) findViewById(R.id.iv_delete_pic_8);
		ImageView delete9 = (ImageView) findViewById(R.id.iv_delete_pic_9);
		deleteViews.add(delete1);
		deleteViews.add(delete2);
		deleteViews.add(delete3);
		deleteViews.add(delete4);
		deleteViews.add(delete5);
		deleteViews.add(delete6);
		deleteViews.add(delete7);
		deleteViews.add(delete8);
		deleteViews.add(delete9);
		layoutPicGrid();
		recipesContainer = (LinearLayout) findViewById(R.id.ll_recipes_list);
		recipesListView = (ListView) findViewById(R.id.lv_recipes_list);
		if (sendMode.recipes == null) {
			sendMode.recipes = new ArrayList<TopicRecipesInfo>();
		}
		recipesAdapter = new RecipesAdapter();
		recipesListView.setAdapter(recipesAdapter);
		// Row height in pixels for the recipe list, 122 dp plus one pixel; updateRecipesList uses
		// it to give the ListView a fixed total height.
		itemHeight = DensityUtils.dpToPx(this, 122) + 1;
		
		areaLayout = (LinearLayout) findViewById(R.id.ll_area_selet);
		areaGroup = (RadioGroup) findViewById(R.id.rg_area_selet);
		// The board picker appears only when no board was preset (gid empty or "0"); otherwise its
		// row is hidden.
		if (TextUtils.isEmpty(sendMode.gid)|| "0".equals(sendMode.gid)) {
			// Falls back to a built-in list of three boards when the config store has no entry
			// under the key.
			String areaJson = configPrefs.getString(AppConstants.topicAreaKey,"[{\"gid\":20,\"type\":1,\"name\":\"餐桌食光\",\"img\":\"http://static.example/wap/images/v5/zhms.png\"},{\"gid\":21,\"type\":1,\"name\":\"玩转烘焙\",\"img\":\"http://static.example/wap/images/v5/bake.png\"},{\"gid\":22,\"type\":1,\"name\":\"美食课堂\",\"img\":\"http://static.example/wap/images/v5/question.png\"}]");
			if (!TextUtils.isEmpty(areaJson)) {
				List<AreaGroupInfo> areas = gson.fromJson(areaJson,
						new TypeToken<List<AreaGroupInfo>>() {
						}.getType());
				if (areas != null && areas.size() > 0) {
					int margin = DensityUtils.dpToPx(this, 16);
					// Each button gets a third of the screen width minus margins: with
					// displayWidth 1080 px and 16 dp = 48 px, width = (1080 - 48) / 3 - 48 = 296
					// px.
					int width = (displayWidth - margin) / 3
							- DensityUtils
									.dpToPx(this, 16);
					RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(width,
							RadioGroup.LayoutParams.MATCH_PARENT);
					params.leftMargin = margin;
					for (int i = 0; i < areas.size(); i++) {
						AreaGroupInfo area = areas.get(i);
						RadioButton bt = new RadioButton(this);
						bt.setGravity(Gravity.CENTER);
						bt.setButtonDrawable(R.drawable.select_dot_area_rb);
						bt.setTypeface(typeFace);
						bt.setText(area.name + "");
						bt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
						bt.setTextColor(Color.parseColor("#666666"));
						bt.setTag(area);
						bt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(
									CompoundButton buttonView,
									boolean isChecked) {
								// Checking a button copies its board into selectedArea and
								// sendMode.gid, which submitTopic then validates.
								if (isChecked) {
									selectedArea = (AreaGroupInfo) buttonView
											.getTag();
									sendMode.gid = selectedArea.gid
											+ "";
									StatisticsHelper.logEvent(ReleaseTopicActivity.this, pageName, "topic_area_select_click");
								}
							}
						});
						// Buttons are added in list order; right after the loop the first one is
						// checked, which runs the listener and so preselects the first board.
						areaGroup.addView(bt, params);
					}
					((RadioButton) areaGroup.getChildAt(0)).setChecked(true);
				} else {
					areaLayout.setVisibility(View.GONE);
				}
			} else {
				areaLayout.setVisibility(View.GONE);
			}
		} else {
			areaLayout.setVisibility(View.GONE);
		}
		updateRightButton();
		initHook();
	}

	/**
	 * Resets the grid to its empty state: sizes each cell to a third of the screen width, shows
	 * only the first cell as an add button, hides every delete button and puts the add placeholder
	 * in every image. Callers then run loadSelectedImages to refill cells from src_path. With
	 * displayWidth 1080 and 10 dp = 30 px, cells are (1080 - 30) / 3 = 350 px and images are 320
	 * px.
	 */
	public void layoutPicGrid() {
		int picSpace = DensityUtils.dpToPx(this, 10);
		int outerPicSize = (displayWidth - picSpace) / 3;
		for (int i = 0; i < picLayouts.size(); i++) {
			picLayouts.get(i).getLayoutParams().width = outerPicSize;
			picLayouts.get(i).getLayoutParams().height = outerPicSize;
			picLayouts.get(i).setOnClickListener(this);
			picLayouts.get(i).setClickable(true);
			picLayouts.get(i).setVisibility(View.GONE);
		}
		int picSize = outerPicSize - DensityUtils.dpToPx(this, 10);
		for (int i = 0; i < picViews.size(); i++) {
			picViews.get(i).getLayoutParams().width = picSize;
			picViews.get(i).getLayoutParams().height = picSize;
			picViews.get(i).setOnClickListener(picClickListener);
			// While a cell is empty its layout takes clicks to open the source dialog and its
			// image does not; loadSelectedImages flips this once a picture is shown.
			picViews.get(i).setClickable(false);
			picViews.get(i).setImageResource(R.drawable.add_pic);
		}
		for (int i = 0; i < deleteViews.size(); i++) {
			deleteViews.get(i).setClickable(true);
			deleteViews.get(i).setOnClickListener(this);
			deleteViews.get(i).setVisibility(View.GONE);
		}
		picLayouts.get(0).setVisibility(View.VISIBLE);
	}

	/**
	 * The selected state reflects only whether the text is non-blank; submitTopic runs its own
	 * checks on text and board.
	 */
	public void updateRightButton() {
		String content = contentEdit.getText().toString();
		if (CommonUtils.isBlank(content)) {
			rightTitleView.setSelected(false);
		} else {
			rightTitleView.setSelected(true);
		}
	}

	private void initHook() {

	}

	int picClick = 0;

	List<ImageView> picViews = new ArrayList<ImageView>();
	List<RelativeLayout> picLayouts = new ArrayList<RelativeLayout>();
	List<ImageView> deleteViews = new ArrayList<ImageView>();

	/**
	 * Delete button k removes the picture at index k-1. All add cells open the same source dialog
	 * whichever one was tapped.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_title_back:
			StatisticsHelper.logEvent(ReleaseTopicActivity.this, pageName, "top_left_back");
			onBackPressed();
			break;
		case R.id.iv_delete_pic_1:
			StatisticsHelper.logEvent(ReleaseTopicActivity.this, pageName, "delete_pic_click");
			deletePic(0);
			return;
		case R.id.iv_delete_pic_2:
			StatisticsHelper.logEvent(ReleaseTopicActivity.this, pageName, "delete_pic_click");
			deletePic(1);
			return;
		case R.id.iv_delete_pic_3:
			StatisticsHelper.logEvent(ReleaseTopicActivity.this, pageName, "delete_pic_click");
			deletePic(2);
			return;
		case R.id.iv_delete_pic_4:
			StatisticsHelper.logEvent(ReleaseTopicActivity.this, pageName, "delete_pic_click");
			deletePic(3);
			return;
		case R.id.iv_delete_pic_5:
			StatisticsHelper.logEvent(ReleaseTopicActivity.this, pageName, "delete_pic_click");
			deletePic(4);
			return;
		case R.id.iv_delete_pic_6:
			StatisticsHelper.logEvent(ReleaseTopicActivity.this, pageName, "delete_pic_click");
			deletePic(5);
			return;
		case R.id.iv_delete_pic_7:
			StatisticsHelper.logEvent(ReleaseTopicActivity.this, pageName, "delete_pic_click");
			deletePic(6);
			return;
		case R.id.iv_delete_pic_8:
			StatisticsHelper.logEvent(ReleaseTopicActivity.this, pageName, "delete_pic_click");
			deletePic(7);
			return;
		case R.id.iv_delete_pic_9:
			StatisticsHelper.logEvent(ReleaseTopicActivity.this, pageName, "delete_pic_click");
			deletePic(8);
			return;
		case R.id.rl_add_pic_1:
		case R.id.rl_add_pic_2:
		case R.id.rl_add_pic_3:
		case R.id.rl_add_pic_4:
		case R.id.rl_add_pic_5:
		case R.id.rl_add_pic_6:
		case R.id.rl_add_pic_7:
		case R.id.rl_add_pic_8:
		case R.id.rl_add_pic_9:
			showPicDialog();
			return;
		case R.id.tv_title_right:
			submitTopic();
			break;
		case R.id.rl_add_recipes:
			StatisticsHelper.logEvent(ReleaseTopicActivity.this, pageName, "import_recipes_click");
			Intent intent = new Intent(this, TopicListActivity.class);
			// Passes the current recipes and a count of 1 to the recipe picker; its result comes
			// back under recipesRequestCode.
			intent.putExtra("RecipesInfos", sendMode.recipes);
			intent.putExtra("RecipeCount", 1);
			startActivityForResult(intent, recipesRequestCode);
			break;
		}
	}

	/**
	 * Gives the ListView an explicit height of count * itemHeight so it shows all rows at once
	 * inside its parent, and swaps between the list and the add-recipes row. With two recipes and
	 * itemHeight 367 px, the list is 734 px tall.
	 */
	public void updateRecipesList() {
		int count = recipesAdapter.getCount();
		recipesListView.getLayoutParams().height = count * itemHeight;
		if (count > 0) {
			addRecipesLayout.setVisibility(View.GONE);
			recipesContainer.setVisibility(View.VISIBLE);
		} else {
			recipesContainer.setVisibility(View.GONE);
			addRecipesLayout.setVisibility(View.VISIBLE);
		}
	}

	int itemHeight = 0;

	/**
	 * Tapping a filled image opens the preview at that image's index in picViews, which is its
	 * index in src_path.
	 */
	OnClickListener picClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			new PicturePreviewDialog(activity, activity.imageLoader,
					uploadCallback).show(
					sendMode.src_path, sendMode.uploadImg_infos, picViews
							.indexOf(v));
		}
	};

	/**
	 * After the preview closes with a change, picCount is resynced from src_path and the grid is
	 * rebuilt from scratch, since pictures may have been removed.
	 */
	PicturePreviewDialog.PreviewDismissListener uploadCallback = new PicturePreviewDialog.PreviewDismissListener() {
		@Override
		public void onPreviewDismissed(boolean picChanged) {
			if (picChanged) {
				picCount = sendMode.src_path.size();
				layoutPicGrid();
				loadSelectedImages();
			}
		}
	};

	/**
	 * The dialog and its listeners are built once and reused; later calls only show it again.
	 */
	private void showPicDialog() {
		if (picSelectDialog == null) {
			picSelectDialog = new Dialog(this, R.style.dialog_translucent3);
			picSelectDialog.setContentView(R.layout.dialog_dish_pic_select);
			picSelectDialog.show();
			picSelectDialog.findViewById(R.id.layout_delete).setVisibility(
					View.GONE);
			picSelectDialog.findViewById(R.id.rl_root).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (picSelectDialog != null
									&& picSelectDialog.isShowing()) {
								StatisticsHelper.logEvent(
										ReleaseTopicActivity.this, pageName, "img_camcel_click");
							}
							picSelectDialog.dismiss();
						}
					});
			picSelectDialog.findViewById(R.id.btn_cancel)
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (picSelectDialog.isShowing()) {
								StatisticsHelper.logEvent(
										ReleaseTopicActivity.this, pageName, "img_camcel_click");
								picSelectDialog.dismiss();
							}
						}
					});
			picSelectDialog.findViewById(R.id.btn_album)
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							StatisticsHelper.logEvent(ReleaseTopicActivity.this, pageName, "img_album_click");
							Intent intent = new Intent(ReleaseTopicActivity.this,
									ImgSelectActivity.class);
							// The picker gets the current count and the cap so it can limit how
							// many more pictures can be chosen.
							intent.putExtra("PicCount", picCount);
							intent.putExtra("MaxCount", maxPicCount);
							startActivityForResult(intent, albumRequestCode);
							picSelectDialog.dismiss();
						}
					});
			picSelectDialog.findViewById(R.id.btn_camera)
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							StatisticsHelper.logEvent(ReleaseTopicActivity.this, pageName, "img_camera_click");
							Intent intent = new Intent(
									ReleaseTopicActivity.this,
									TakePhotoActivity.class);
							// Names the photo after the current time and places it in the app's
							// external directory, creating that directory if needed.
							String fileName = new DateFormat().format(
									"yyyyMMdd_hhmmss",
									Calendar.getInstance(Locale.CHINA))
									+ ".jpg";
							File file = new File(
									AppConstants.externalAppDir);
							if (!file.exists()) {
								file.mkdirs();
							}
							file = new File(file, fileName);
							cameraUri = Uri.parse("file://"
									+ file.getAbsolutePath());
							intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
							startActivityForResult(intent, cameraRequestCode);
							picSelectDialog.dismiss();
						}
					});
		}
		picSelectDialog.show();
	}

	/**
	 * Fills cells 0..n-1 from src_path and reveals cell n as the next add button; for the last
	 * slot (index 8) there is no following cell, so that reveal is skipped. With three pictures,
	 * cells 0 to 2 show images with delete buttons and cell 3 becomes visible as the add button.
	 */
	public void loadSelectedImages() {
		for (int i = 0; i < sendMode.src_path.size(); i++) {
			String localPath = sendMode.src_path.get(i);
			if (i != maxPicCount - 1) {
				picLayouts.get(i + 1).setVisibility(View.VISIBLE);
				picViews.get(i + 1).setVisibility(View.VISIBLE);
			}
			// In a filled cell the image takes clicks to open the preview, and the layout no
			// longer opens the source dialog.
			picViews.get(i).setClickable(true);
			picLayouts.get(i).setClickable(false);
			activity.imageLoader.displayImage(localPath, picViews
					.get(i));
			deleteViews.get(i).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Removes the picture at index from both lists, redraws the remaining images shifted down by
	 * one, then turns the old last cell into the add button and hides the cell after it. With four
	 * pictures and index 1, picCount drops to 3, and paths 0, 2 and 3 are redrawn into cells 0 to
	 * 2. Cell 3 gets the placeholder and becomes the add button, and cell 4 is hidden.
	 */
	private void deletePic(int index) {
		picCount--;
		// Any exception from removing the upload info is swallowed, so src_path is still updated.
		try {
			sendMode.uploadImg_infos.remove(index);
		} catch (Exception e) {
		}
		sendMode.src_path.remove(index);
		deleteViews.get(picCount).setVisibility(View.GONE);
		for (int i = 0; i < sendMode.src_path.size(); i++) {
			activity.imageLoader.displayImage(sendMode.src_path.get(i), picViews.get(i));
		}
		picViews.get(picCount).setImageResource(R.drawable.add_pic);
		if (picCount < maxPicCount) {
			picLayouts.get(picCount).setVisibility(View.VISIBLE);
			picLayouts.get(picCount).setClickable(true);
			picViews.get(picCount).setClickable(false);
		}
		// Keeps picCount + 1 inside the nine cells; with picCount 8 there is no next cell to hide.
		if (picCount + 1 < maxPicCount) {
			picLayouts.get(picCount + 1).setVisibility(View.GONE);
		}
	}

	/**
	 * Forwards the result to the social SDK handler first, then handles this screen's three
	 * request codes. Each branch decides from its own data, not from resultCode: the camera branch
	 * checks whether the file exists, and the other two check whether data is non-null.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		e ssoHandler = umSocialService.c().a(requestCode);
		if (ssoHandler != null) {
			ssoHandler.a(requestCode, resultCode, data);
		}
		switch (requestCode) {
		case cameraRequestCode:
			// A camera photo is accepted only when storage is mounted and the file at cameraUri
			// exists, so a cancelled shot adds nothing.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				if (cameraUri != null && !TextUtils.isEmpty(cameraUri.toString())) {
					String path = cameraUri.toString().replace("file://", "");
					File file = new File(path);
					if (file.exists()) {
						Log.i(LOG_TAG,"-----------------------------onActivityResult camera");
						picCount++;
						sendMode.src_path.add(path);
						SendImageInfo info = new SendImageInfo();
						info.locationUrl = path;
						sendMode.uploadImg_infos.add(info);
						loadSelectedImages();
					}
				}
			}
			break;
		case albumRequestCode:
			if (data != null) {
				ArrayList<String> list = (ArrayList<String>) data
						.getSerializableExtra("fileInfo");
				if (list != null && list.size() > 0) {
					for (String path : list) {
						// Each album path is decoded first; a path that fails to decode is skipped
						// and not counted in picCount.
						Bitmap bmp = BitmapUtils.loadBitmap(path);
						if (bmp != null) {
							picCount++;
							sendMode.src_path.add(path);
							SendImageInfo info = new SendImageInfo();
							info.locationUrl = path;
							sendMode.uploadImg_infos.add(info);
						}
					}
					loadSelectedImages();
				}
			}
			break;
		case recipesRequestCode:
			if (data != null) {
				ArrayList<TopicRecipesInfo> recipes = (ArrayList<TopicRecipesInfo>) data
						.getSerializableExtra("recipes");
				// The picker's list replaces the current recipes in place, so the adapter keeps
				// reading the same list object.
				sendMode.recipes.clear();
				sendMode.recipes.addAll(recipes);
				recipeCount = sendMode.recipes.size();
				recipesAdapter.notifyDataSetChanged();
				updateRecipesList();
			}
			break;
		}
	}

	/**
	 * Requires non-blank text and a board other than "0"; otherwise it shows a toast and stays on
	 * screen.
	 */
	public void submitTopic() {
		String content = contentEdit.getText().toString();
		if (CommonUtils.isBlank(content)) {
			Toast.makeText(this, "请输入文字内容", Toast.LENGTH_SHORT).show();
		} else if (CommonUtils.isBlank(sendMode.gid)
				|| "0".equals(sendMode.gid)) {
			Toast.makeText(this, "请选择你要发布的版块，亲", Toast.LENGTH_SHORT).show();
		} else {
			sendMode.send_time = System.currentTimeMillis();
			StatisticsHelper.logEvent(ReleaseTopicActivity.this, pageName, "ReleaseTopic_click");
			sendMode.content = content;
			// Joins recipe ids with ';' and drops the trailing separator, so ids 12 and 34 give
			// "12;34".
			if (sendMode.recipes.size() > 0) {
				StringBuilder ids = new StringBuilder();
				for(int i = 0 ; i < sendMode.recipes.size(); i++){
					ids.append(sendMode.recipes.get(i).id).append(";");
				}
				sendMode.recipe_ids = ids.substring(0, ids.length() - 1);
			}
			// The copy is made before sendMode is given to the request manager; the copy is the
			// one passed on in the intent.
			SendResponseMode copied =  sendMode.copyTopicSend();
			UILApplication.getInstance().requestManager.submit(sendMode);
			Toast.makeText(this, "正在上传中，请稍后，亲", Toast.LENGTH_SHORT).show();
			// With the board row visible, the board screen is started for the chosen board;
			// otherwise the copy is returned to the caller as this activity's result.
			if (areaLayout.getVisibility() == View.VISIBLE) {
				Intent intent = new Intent(this, TopicColumnActivity.class);
				intent.putExtra("gid", String.valueOf(selectedArea.gid));
				intent.putExtra("topic_type",
						String.valueOf(selectedArea.type));
				intent.putExtra("mode", copied);
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, TopicColumnActivity.class);
				intent.putExtra("mode", copied);
				setResult(RESULT_OK, intent);
			}
			finish();
		}
	}

	/**
	 * Writes a thumbnail of the picture at path as a JPEG at quality 90 into Temp/img under the
	 * app directory, names it after the current millis, and returns the new path whether or not
	 * the write succeeded.
	 */
	private String saveBitmapToTemp(String path) {
		Bitmap bmp = BitmapUtils.loadThumbnail(path);
		File dir = new File(AppConstants.externalAppDir + "Temp/img/");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, System.currentTimeMillis() + "");
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, fos);
		} catch (FileNotFoundException e) {
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}
		return file.getAbsolutePath();
	}

	/**
	 * Reads straight from sendMode.recipes, so any change to that list must be followed by
	 * notifyDataSetChanged.
	 */
	class RecipesAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return sendMode.recipes.size();
		}

		@Override
		public Object getItem(int position) {
			return sendMode.recipes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			TopicRecipesInfo info = sendMode.recipes.get(position);
			RecipeViewHolder viewHolder;
			// Inflates a row and caches its child views in a holder once; recycled rows reuse the
			// holder stored in the tag.
			if (convertView == null) {
				convertView = View.inflate(ReleaseTopicActivity.this,
						R.layout.item_topic_recipes, null);
				viewHolder = new RecipeViewHolder();
				viewHolder.pictureView = (RoundedCornerRecyclingImageView) convertView
						.findViewById(R.id.article_icon_item_search_result);
				viewHolder.titleLayout = (LinearLayout) convertView
						.findViewById(R.id.title);
				viewHolder.titleView = (TextView) convertView
						.findViewById(R.id.tv_title);
				viewHolder.nameView = (TextView) convertView
						.findViewById(R.id.tv_name);
				viewHolder.rateBar = (RatingBar) convertView
						.findViewById(R.id.dish_rate);
				viewHolder.stepTimeView = (TextView) convertView
						.findViewById(R.id.tv_step_and_time);
				viewHolder.flavorView = (TextView) convertView
						.findViewById(R.id.tv_kouwei_and_gongyi);
				viewHolder.selectCheckBox = (CheckBox) convertView
						.findViewById(R.id.cb_recipes);
				viewHolder.deleteButton = (ImageView) convertView
						.findViewById(R.id.iv_delete);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (RecipeViewHolder) convertView.getTag();
			}
			viewHolder.selectCheckBox.setVisibility(View.GONE);
			viewHolder.nameView.setText(CommonUtils.nullToEmpty(info.title));
			imageLoader.displayImage(info.titlepic,
					viewHolder.pictureView);
			viewHolder.deleteButton.setVisibility(View.VISIBLE);
			// Rounds the rating half up to a whole star: 3.5 becomes 4 and 3.4 becomes 3.
			viewHolder.rateBar.setRating((int) (info.rate + 0.5));
			viewHolder.stepTimeView.setText(CommonUtils.formatSteps(
					info.step, info.make_time));
			viewHolder.flavorView.setText(CommonUtils
					.joinOrDefault(info.kouwei, info.gongyi));
			// The listener is set again on every bind so it captures the row's current position.
			viewHolder.deleteButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					StatisticsHelper.logEvent(ReleaseTopicActivity.this, pageName, "delete_recipes_click");
					sendMode.recipes
							.remove(position);
					recipeCount--;
					RecipesAdapter.this.notifyDataSetChanged();
				}
			});
			return convertView;
		}

		/**
		 * Overridden so every data change also recomputes the list height and toggles the
		 * add-recipes row.
		 */
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			updateRecipesList();
		}
	}

	class RecipeViewHolder {
		LinearLayout titleLayout;
		TextView titleView;
		RoundedCornerRecyclingImageView pictureView;
		TextView nameView;
		RatingBar rateBar;
		TextView flavorView;
		TextView stepTimeView;
		CheckBox selectCheckBox;
		ImageView deleteButton;
	}

	/**
	 * Leaves at once only when the text is empty and no pictures are attached; recipes alone do
	 * not bring up the save prompt.
	 */
	@Override
	public void onBackPressed() {
		if (TextUtils.isEmpty(contentEdit.getText().toString())
				&& sendMode.src_path.size() == 0) {
			super.onBackPressed();
		} else {
			showExitDialog();
		}
	}

	/**
	 * Built once and reused. "No" deletes the temp copies listed in now_path and the draft stored
	 * under time, then closes. "Yes" copies each distinct picture to a temp file on a background
	 * thread, then stores sendMode as JSON under time on the UI thread and closes.
	 */
	private void showExitDialog() {
		if (exitDialogBuilder == null) {
			exitDialogBuilder = new AlertDialog.Builder(this);
			exitDialogBuilder.setTitle("提示");
			exitDialogBuilder.setMessage("是否保存到草稿箱")
					.setNegativeButton("否", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									StatisticsHelper.logEvent(ReleaseTopicActivity.this, pageName, "cancel_topic_click");
									for (int i = 0; i < sendMode.now_path
											.size(); i++) {
										String path = sendMode.now_path.get(i);
										File f = new File(path);
										if (f.exists()) {
											f.delete();
										}
									}
									SharedPreferences.Editor editor = draftPrefs
											.edit();
									// Dropping the key discards any earlier saved copy of this
									// draft.
									editor.remove(sendMode.time);
									editor.commit();
									finish();
								}
							}).setPositiveButton("是", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									StatisticsHelper.logEvent(ReleaseTopicActivity.this, pageName, "save_topic_click");
									showLoading();
									sendMode.content = contentEdit.getText().toString();
									new Thread() {
										public void run() {
											if (sendMode.src_path.size() > 0) {
												// now_path is rebuilt from scratch so it lists only
												// the temp copies made during this save.
												sendMode.now_path.clear();
												for (int i = 0; i < sendMode.src_path
														.size(); i++) {
													String path = sendMode.src_path.get(i);
													// A path that appeared earlier in src_path is
													// skipped, so a duplicate path is processed once.
													if (sendMode.src_path.indexOf(path) == i) {
														sendMode.now_path.add(saveBitmapToTemp(path));
													}
												}
											}
											// The preference write and finish run back on the UI
											// thread after all copies are done.
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													closeLoading();
													SharedPreferences.Editor editor = draftPrefs.edit();
													// Doing remove and then putString in one commit
													// replaces any earlier copy of this draft.
													editor.remove(sendMode.time);
													editor.putString(sendMode.time, gson.toJson(sendMode));
													editor.commit();
													finish();
												}
											});
										};
									}.start();
								}
							});
		}
		exitDialogBuilder.show();
	}

	/**
	 * Uses the top of the window's visible frame. When that is 0, it reads the platform's internal
	 * status_bar_height dimension by reflection, and returns 0 if that lookup throws.
	 */
	@Override
	public int getStatusHeight(Activity activity) {
		int statusHeight = 0;
		Rect frame = new Rect();
		activity.getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(frame);
		statusHeight = frame.top;
		if (0 == statusHeight) {
			Class<?> dimenClass;
			try {
				dimenClass = Class.forName("com.android.internal.R$dimen");
				Object dimen = dimenClass.newInstance();
				int dimenId = Integer.parseInt(dimenClass
						.getField("status_bar_height").get(dimen)
						.toString());
				statusHeight = activity.getResources().getDimensionPixelSize(dimenId);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}
		}
		return statusHeight;
	}
	/**
	 * Records the page and a page_show event before the base class resumes, then resumes the
	 * statistics session.
	 */
	@Override
	protected void onResume() {
		StatisticsHelper.recordEvent(pageName);
		StatisticsHelper.logEvent(ReleaseTopicActivity.this, pageName, "page_show");
		super.onResume();
		StatisticsHelper.resumeStats(this);
	}

	/**
	 * Records the page view before the base class pauses, then pauses the statistics session.
	 */
	@Override
	protected void onPause() {
		StatisticsHelper.recordPageView(pageName);
		super.onPause();
		StatisticsHelper.pauseStats(this);
	}
}
