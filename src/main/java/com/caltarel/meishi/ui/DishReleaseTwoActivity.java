/*
 * Second step of publishing a dish. It edits the SendResponseMode held in PublishManager.lastMode:
 * the story text, main and side ingredients, ordered steps, tips, a cover picture and up to four
 * finished-dish pictures. Text, ingredients and steps live in child views of three LinearLayout
 * containers and are copied back into dish only when collectFormData or the getters run: on saving
 * state, going back, saving a draft, previewing or publishing. Pictures are written into dish
 * directly. A single picture dialog serves every picture slot, and picTarget records which slot
 * started it so onActivityResult can route the gallery, camera and crop results. Publishing and
 * draft saving both end by broadcasting the exit action, which every screen registered for it
 * answers by finishing.
 */
package com.caltarel.meishi.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caltarel.meishi.AppConstants;
import com.caltarel.meishi.R;
import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.codec.Base64Encoder;
import com.caltarel.meishi.mode.DishStepInfo;
import com.caltarel.meishi.mode.FuliaoInfo;
import com.caltarel.meishi.mode.SendImageInfo;
import com.caltarel.meishi.mode.ZhuliaoInfo;
import com.caltarel.meishi.net.ContextResponseListener;
import com.caltarel.meishi.netresponse.RecipeRelateDataResult;
import com.caltarel.meishi.netresponse.SendResponseMode;
import com.caltarel.meishi.publish.PublishManager;
import com.caltarel.meishi.util.ApiRequestParams;
import com.caltarel.meishi.util.BitmapUtils;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.util.DensityUtils;
import com.caltarel.meishi.view.DishStepView;
import com.caltarel.meishi.view.DishStepView.DishStepChangeListener;
import com.caltarel.meishi.view.IngredientItemView;
import com.caltarel.meishi.view.IngredientItemView.IngredientItemListener;
import com.google.gson.Gson;
import com.umeng.socialize.utils.i;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;

public class DishReleaseTwoActivity extends BaseActivity implements OnClickListener {
	
	/**
	 * Event category passed to every StatisticsHelper.logEvent call here, so all clicks on this
	 * screen are grouped together.
	 */
	static final String STAT_DISH_EDIT = "DishReleaseEdit";
	/**
	 * Used by both the main and the side ingredient listeners when editing a row, so the result
	 * always lands in selectedIngredientView whichever list the row belongs to.
	 */
	static final int REQ_ZHULIAO_EDIT = 101; //编辑主料或辅料
	static final int REQ_ZHULIAO_ADD = 102; //添加主料
	static final int REQ_FULIAO_ADD = 103; //添加辅料

	private RelativeLayout zhuliaoAddLayout;
	private RelativeLayout zhuliaoAlterLayout;
	private RelativeLayout fuliaoAddLayout;
	private RelativeLayout fuliaoAlterLayout;
	private RelativeLayout stepAddLayout;
	private RelativeLayout stepAlterLayout;
	private LinearLayout zhuliaoLayout;
	private LinearLayout fuliaoLayout;
	private LinearLayout stepLayout;
	private SendResponseMode dish;
	private EditText descEdit;
	private LinearLayout stepContainer;
	private LinearLayout zhuliaoContainer;
	private LinearLayout fuliaoContainer;
	private EditText unusedEditOne;
	private EditText unusedEditTwo;
	private TextView titleText;
	private TextView rightTitleText;
	private TextView dishNameText;
	private TextView zhuliaoAlterText;
	private TextView fuliaoAlterText;
	private TextView stepAlterText; //编辑
	private TextView stepAddText; //添加
	private TextView saveBoxText;
	private ListView unusedListOne;
	private ListView unusedListTwo;
	private Gson draftSerializer;
	private RelativeLayout bigPicLayout;
	private ImageView bigPicView;
	/**
	 * Set by either ingredient listener just before opening the ingredient editor;
	 * onActivityResult writes the edited name and quantity back into this row.
	 */
	IngredientItemView selectedIngredientView;
	/**
	 * Set on every delete request; the delete dialog builder is created once and its button reads
	 * this field, so it always acts on the latest step.
	 */
	DishStepView selectedStepView;
	private AlertDialog unusedAlertDialog;
	private Dialog picSelectDialog;
	private View picDeleteView;

	private AlertDialog.Builder deleteStepDialogBuilder;
	private EditText tipsEdit;
	//当前选图的目标：步骤图、封面大图或成品图
	private int picTarget;
	DishReleaseTwoActivity activity;
	/**
	 * Step view that opened the picture dialog; applyPicToPendingStep consumes it and clears it,
	 * and the dialog's delete button clears its picture.
	 */
	private DishStepView pendingStepView;
	/**
	 * Minimum decoded width in pixels for cover and finished-dish pictures; a 320 px wide image is
	 * refused with a "too small" toast.
	 */
	int minPicWidth = 400;
	List<IngredientItemView> mainIngredientViews = new ArrayList<IngredientItemView>();
	List<IngredientItemView> sideIngredientViews = new ArrayList<IngredientItemView>();
	/**
	 * Values of picTarget: which slot the next gallery, camera or crop result belongs to.
	 */
	private static final int PIC_TYPE_STEP = 1; //步骤图片
	private static final int PIC_TYPE_BIG = 2; //大图片
	private static final int PIC_TYPE_RESULT = 3; //最终图片

	/**
	 * Draft store: each draft is one JSON string keyed by dish.time, so saving the same dish again
	 * replaces its earlier entry.
	 */
	private SharedPreferences draftPrefs;
	/**
	 * Gates the cover check on publish and preview; the shown code only ever sets it to true.
	 */
	private boolean bigPicRequired = true; //是否强制提供大图
	/**
	 * Tracks dish.uploadImg_infos.size(); it indexes the last filled slot when an image is
	 * removed, so it must change together with that list.
	 */
	int uploadedImageCount = 0;
	private final int stepCountLimit = 4;

	/**
	 * dish fields reflect the views only after collectFormData, so the views are flushed before
	 * the model is stored under "temp" for onCreate to restore.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		collectFormData();
		outState.putSerializable("temp", dish);
	}


	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Order matters: the model is taken from PublishManager.lastMode, replaced by the saved copy
	 * after process recreation, then views are found before listeners and content use them; the
	 * exit receiver is registered last and released in onDestroy.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_release_dish_two);
		setSwipeBackEnable(false);
		activity = this;
		// lastMode must already hold a model here; the assignment to dish.step below dereferences
		// it unconditionally.
		this.dish = PublishManager.lastMode;
		draftPrefs = getSharedPreferences("sp_draftbox", Context.MODE_PRIVATE);
		draftSerializer = new Gson();
		i.a("1111", "onCreate");
		if (savedInstanceState != null) {
			i.a("1111", "onRestoreInstanceState_onCreate");
			SendResponseMode tempDish = (SendResponseMode) savedInstanceState.getSerializable("temp");
			if (tempDish != null) {
				dish = tempDish;
				// The restored copy is written back to lastMode so any screen that reads the
				// shared model sees the same object as this activity.
				PublishManager.lastMode = dish;
			}
		}
		// Sets step to 77 on every creation, including a restore from saved state.
		dish.step = 77;
		findViews();
		bindClickListeners();
		populateForm();
		registerExitReceiver();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * Every control is routed to the onClick switch by view id, except title back, which logs and
	 * goes through onBackPressed so the form is saved into dish.
	 */
	private void bindClickListeners() {
		rightTitleText.setOnClickListener(this);
		saveBoxText.setOnClickListener(this);
		zhuliaoAddLayout.setOnClickListener(this);
		zhuliaoAlterLayout.setOnClickListener(this);
		fuliaoAddLayout.setOnClickListener(this);
		fuliaoAlterLayout.setOnClickListener(this);
		stepAddLayout.setOnClickListener(this);
		stepAlterLayout.setOnClickListener(this);
		findViewById(R.id.btn_pre_dish).setOnClickListener(this);
		findViewById(R.id.ll_title_back).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				StatisticsHelper.logEvent(activity, STAT_DISH_EDIT, "top_left_back");
				onBackPressed();
			}
		});
	}

	/**
	 * Fills the views from dish. Saved ingredient lists come first; then either a server lookup by
	 * dish name fills empty containers, or one placeholder row is added to each empty container.
	 * Steps fall back to one empty step, and images are shown only when present.
	 */
	private void populateForm() {
		titleText.setText("编辑菜谱");
		rightTitleText.setText("发布");
		if (dish != null && !CommonUtils.isBlank(dish.content)) {
			descEdit.setText(dish.content);
		}
		if (dish != null) {
			dishNameText.setText(dish.dish_name);
		}
		if (dish != null) {

			if (dish.zhuliao != null && dish.zhuliao.size() > 0) {
				addZhuliaoItems(dish.zhuliao);
			}
			if (dish.fuliao != null && dish.fuliao.size() > 0) {
				addFuliaoItems(dish.fuliao);
			}
			// Only a src value of 222 triggers the lookup; the containers are filled later, when
			// the response or the error arrives, so they may stay empty until then.
			if (dish.src == 222) {
				fetchRelatedData(dish.dish_name);
			} else {
				//如果没有添加默认用料
				if (zhuliaoContainer.getChildCount() == 0) {
					addDefaultZhuliao();
				}
				if (fuliaoContainer.getChildCount() == 0) {
					addDefaultFuliao();
				}
			}

		} else if (dish == null) {
			Toast.makeText(activity, "数据出错", Toast.LENGTH_SHORT).show();
		}
		//用料处理结束

		//添加步骤
		if (dish != null && dish.dishstep != null && dish.dishstep.size() > 0) {
			addStepItems(dish.dishstep);
		} else {
			//没有步骤时添加默认步骤
			addDefaultStep();
		}

		//小贴士
		if (!CommonUtils.isBlank(dish.tips)) {
			tipsEdit.setText(dish.tips);
		}

		//成品图片
		if (dish.uploadImg_infos.size() > 0) {
			// The counter starts from the restored list so removeResultImage indexes the correct
			// slots.
			uploadedImageCount = dish.uploadImg_infos.size();
			refreshResultImages();
		}

		if (dish.bigpic != null) {
			// showBigPic re-validates a local cover file and may drop it from dish if it can no
			// longer be read.
			showBigPic();
		}
		
	}

	
	
	/**
	 * Caches views and builds the finished-dish grid: four fixed slots with parallel lists for the
	 * frames, images and delete icons. Only the first slot is shown at first, and delete icons
	 * stay hidden until an image fills their slot.
	 */
	private void findViews() {
		bigPicLayout = (RelativeLayout) findViewById(R.id.rl_dish_big_pic);
		bigPicView = (ImageView) findViewById(R.id.iv_dish_big_pic);
		bigPicLayout.setOnClickListener(this);
		descEdit = (EditText) findViewById(R.id.et_dish_desc);
		titleText = (TextView) findViewById(R.id.tv_title_middle);
		rightTitleText = (TextView) findViewById(R.id.tv_title_right);
		dishNameText = (TextView) findViewById(R.id.tv_dish_name);
		zhuliaoAlterText = (TextView) findViewById(R.id.tv_dish_zhuliao_alter);
		fuliaoAlterText = (TextView) findViewById(R.id.tv_dish_fuliao_alter);
		stepAlterText = (TextView) findViewById(R.id.tv_dish_step_alter);
		saveBoxText = (TextView) findViewById(R.id.tv_dish_save_box);
		zhuliaoLayout = (LinearLayout) findViewById(R.id.layout_dish_zhuliao);
		fuliaoLayout = (LinearLayout) findViewById(R.id.layout_dish_fuliao);
		stepLayout = (LinearLayout) findViewById(R.id.layout_dish_step);
		stepContainer = (LinearLayout) findViewById(R.id.ll_dish_step_content);
		zhuliaoContainer = (LinearLayout) findViewById(R.id.ll_dish_zhuliao_content);
		fuliaoContainer = (LinearLayout) findViewById(R.id.ll_dish_fuliao_content);
		zhuliaoAddLayout = (RelativeLayout) findViewById(R.id.rl_dish_zhuliao_add);
		zhuliaoAlterLayout = (RelativeLayout) findViewById(R.id.rl_dish_zhuliao_alter);
		fuliaoAddLayout = (RelativeLayout) findViewById(R.id.rl_dish_fuliao_add);
		fuliaoAlterLayout = (RelativeLayout) findViewById(R.id.rl_dish_fuliao_alter);
		tipsEdit = (EditText) findViewById(R.id.et_dish_tips);

		stepAddLayout = (RelativeLayout) findViewById(R.id.rl_dish_step_add);
		stepAddText = (TextView) findViewById(R.id.tv_dish_step_add);
		stepAlterLayout = (RelativeLayout) findViewById(R.id.rl_dish_step_alter);

		final LinearLayout layoutDishResultImg = (LinearLayout) findViewById(R.id.layout_dish_result_img);
		LinearLayout layoutDishResultImgLine1 = (LinearLayout) findViewById(R.id.layout_dish_result_img_line1);
		LinearLayout layoutDishResultImgLine2 = (LinearLayout) findViewById(R.id.layout_dish_result_img_line2);

		resultImageLayouts.add((RelativeLayout) findViewById(R.id.rl_dish_result_img1));
		resultImageLayouts.add((RelativeLayout) findViewById(R.id.rl_dish_result_img2));
		resultImageLayouts.add((RelativeLayout) findViewById(R.id.rl_dish_result_img3));
		resultImageLayouts.add((RelativeLayout) findViewById(R.id.rl_dish_result_img4));

		//动态设定大小
		int picSize = (displayWidth - DensityUtils.dip2px(this, 30.0F)) / 2;

		resultImageViews.add((ImageView) findViewById(R.id.iv_dish_result_img1));
		resultImageViews.add((ImageView) findViewById(R.id.iv_dish_result_img2));
		resultImageViews.add((ImageView) findViewById(R.id.iv_dish_result_img3));
		resultImageViews.add((ImageView) findViewById(R.id.iv_dish_result_img4));

		resultDeleteViews.add((ImageView) findViewById(R.id.iv_dish_result_img1_del));
		resultDeleteViews.add((ImageView) findViewById(R.id.iv_dish_result_img2_del));
		resultDeleteViews.add((ImageView) findViewById(R.id.iv_dish_result_img3_del));
		resultDeleteViews.add((ImageView) findViewById(R.id.iv_dish_result_img4_del));

		// Frames and images get the same square size; the frame click opens the picker, and slots
		// after the first are revealed one at a time by refreshResultImages.
		for (int i = 0; i < resultImageLayouts.size(); i++) {
			resultImageLayouts.get(i).getLayoutParams().width = picSize;
			resultImageLayouts.get(i).getLayoutParams().height = picSize;
			resultImageLayouts.get(i).setOnClickListener(resultImageClickListener);

			resultImageViews.get(i).getLayoutParams().width = picSize;
			resultImageViews.get(i).getLayoutParams().height = picSize;

			if (i > 0) {
				resultImageLayouts.get(i).setVisibility(View.GONE);
			}
		}

		// Delete icons share the grid listener, which maps each icon id to its slot index.
		for (int i = 0; i < resultDeleteViews.size(); i++) {
			resultDeleteViews.get(i).setClickable(true);
			resultDeleteViews.get(i).setOnClickListener(resultImageClickListener);
			resultDeleteViews.get(i).setVisibility(View.GONE);
		}

		// Must run after stepAddLayout, stepAddText and stepAlterLayout are found above, since it
		// restyles them.
		updateStepButtons();
	}

	/**
	 * Adds one empty step; every step view's id is set to its zero-based position, which
	 * getDishSteps, moving and deleting all rely on.
	 */
	private void addDefaultStep() {
		for (int i = 0; i < 1; i++) {
			DishStepView dishStepView = new DishStepView(this);
			dishStepView.setOnDishStepChangeListener(stepListener);
			stepContainer.addView(dishStepView);
			// The id is assigned after addView and equals the child index, here 0.
			dishStepView.setId(i);
		}
	}

	/**
	 * Adds one hinted placeholder row marked non-input; hideTopLine on the first row avoids a
	 * divider above the list.
	 */
	private void addDefaultFuliao() {
		for (int i = 0; i < 1; i++) {
			IngredientItemView ingredientItemView = new IngredientItemView(this);
			if (i == 0) {
				ingredientItemView.hideTopLine();
			}
			ingredientItemView.setHints("添加辅料", "添加用量");
			ingredientItemView.setInput(false);
			fuliaoContainer.addView(ingredientItemView);
			ingredientItemView.setOnClickEventListener(fuliaoListener);
		}
	}

	private void addDefaultZhuliao() {
		for (int i = 0; i < 1; i++) {
			IngredientItemView ingredientItemView = new IngredientItemView(this);
			if (i == 0) {
				ingredientItemView.hideTopLine();
			}
			ingredientItemView.setHints("添加主料", "添加用量");
			ingredientItemView.setInput(false);
			zhuliaoContainer.addView(ingredientItemView);
			ingredientItemView.setOnClickEventListener(zhuliaoListener);
		}
	}
	

	/**
	 * Builds the main ingredient list in display order, skipping any row missing either name or
	 * quantity. For example, rows (salt, 5 g) and (blank, 3 g) give one entry, and a lone
	 * placeholder gives an empty list, which publish rejects.
	 */
	public List<ZhuliaoInfo> getZhuliaoInfos() {
		List<ZhuliaoInfo> zhuliaoInfos = new ArrayList<ZhuliaoInfo>();
		int count = zhuliaoContainer.getChildCount();
		for (int i = 0; i < count; i++) {
			IngredientItemView ingredientItemView = (IngredientItemView) zhuliaoContainer.getChildAt(i);
			ZhuliaoInfo zhuliaoInfo = new ZhuliaoInfo();
			if (CommonUtils.isBlank(ingredientItemView.getLiaoName()) || CommonUtils.isBlank(ingredientItemView.getLiaoQuantity())) {
				continue;
			}
			zhuliaoInfo.zlsc = ingredientItemView.getLiaoName();
			zhuliaoInfo.zlyl = ingredientItemView.getLiaoQuantity();
			zhuliaoInfos.add(zhuliaoInfo);
		}
		return zhuliaoInfos;
	}

	/**
	 * Same rule as the main list: only rows with both a name and a quantity are kept, in display
	 * order.
	 */
	public List<FuliaoInfo> getFuliaoInfos() {
		List<FuliaoInfo> fuliaoInfos = new ArrayList<FuliaoInfo>();
		int count = fuliaoContainer.getChildCount();
		for (int i = 0; i < count; i++) {
			IngredientItemView ingredientItemView = (IngredientItemView) fuliaoContainer.getChildAt(i);
			FuliaoInfo fuliaoInfo = new FuliaoInfo();
			if (CommonUtils.isBlank(ingredientItemView.getLiaoName()) || CommonUtils.isBlank(ingredientItemView.getLiaoQuantity())) {
				continue;
			}
			fuliaoInfo.flsc = ingredientItemView.getLiaoName();
			fuliaoInfo.flyl = ingredientItemView.getLiaoQuantity();
			fuliaoInfos.add(fuliaoInfo);
		}
		return fuliaoInfos;
	}

	/**
	 * Every step view is included even with a blank description; publish and preview check
	 * descriptions afterwards. The index comes from the view id, which the move and delete logic
	 * keeps equal to position.
	 */
	public List<DishStepInfo> getDishSteps() {
		List<DishStepInfo> dishStepInfos = new ArrayList<DishStepInfo>();
		int count = stepContainer.getChildCount();
		for (int i = 0; i < count; i++) {
			DishStepInfo dishStepInfo = new DishStepInfo();
			DishStepView dishStepView = (DishStepView) stepContainer.getChildAt(i);
			dishStepInfo.desc = dishStepView.getDesc();
			dishStepInfo.index = dishStepView.getId();
			dishStepInfo.title = dishStepView.getTitle();
			dishStepInfo.img_info = dishStepView.getImgUrl();
			dishStepInfos.add(dishStepInfo);
		}
		return dishStepInfos;
	}

	/**
	 * Only result codes RESULT_OK, 2 and 100 are handled; any other, such as a cancel, leaves
	 * everything unchanged. Handling is chosen by request code and, for pictures, by picTarget.
	 */
	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		if (arg1 == RESULT_OK || arg1 == 2 || arg1 == 100) {
			switch (arg0) {
				// Overwrites the row remembered when the editor was opened; if that reference is
				// null the result is dropped.
				case REQ_ZHULIAO_EDIT:
					if (arg2 != null) {
						String zlName = arg2.getStringExtra("Name");
						String zlQuantity = arg2.getStringExtra("Quantity");
						if (selectedIngredientView != null) {
							selectedIngredientView.setName(zlName);
							selectedIngredientView.setQuantity(zlQuantity);
						}
					}
					break;
				case REQ_ZHULIAO_ADD:
					if (arg2 != null) {
						String zlName = arg2.getStringExtra("Name");
						String zlQuantity = arg2.getStringExtra("Quantity");
						// A result with both fields blank adds nothing.
						if (CommonUtils.isBlank(zlName) && CommonUtils.isBlank(zlQuantity)) {
							break;
						}
						//如果最后一个item为空项，则更新最后一项的值
						if (zhuliaoContainer.getChildCount() > 0) {
							IngredientItemView lastItem = (IngredientItemView) zhuliaoContainer.getChildAt(zhuliaoContainer.getChildCount() - 1);
							if (CommonUtils.isBlank(lastItem.getLiaoName()) && CommonUtils.isBlank(lastItem.getLiaoQuantity())) {
								lastItem.setName(zlName);
								lastItem.setQuantity(zlQuantity);
								break;
							}
						}
						// Otherwise a new filled row is appended with the main ingredient
						// listener, so delete and edit work on it.
						IngredientItemView ingredientView = new IngredientItemView(this);
						ingredientView.setName(zlName);
						ingredientView.setQuantity(zlQuantity);
						ingredientView.setOnClickEventListener(zhuliaoListener);
						zhuliaoContainer.addView(ingredientView);
					}
					break;
				case REQ_FULIAO_ADD:
					if (arg2 != null) {
						String flName = arg2.getStringExtra("Name");
						String flQuantity = arg2.getStringExtra("Quantity");
						if (CommonUtils.isBlank(flName) && CommonUtils.isBlank(flQuantity)) {
							break;
						}
						//如果最后一个item为空项，则更新最后一项的值
						if (fuliaoContainer.getChildCount() > 0) {
							IngredientItemView lastItem = (IngredientItemView) fuliaoContainer.getChildAt(fuliaoContainer.getChildCount() - 1);
							if (CommonUtils.isBlank(lastItem.getLiaoName()) && CommonUtils.isBlank(lastItem.getLiaoQuantity())) {
								lastItem.setName(flName);
								lastItem.setQuantity(flQuantity);
								break;
							}
						}
						IngredientItemView ingredientView = new IngredientItemView(this);
						ingredientView.setName(flName);
						ingredientView.setQuantity(flQuantity);
						ingredientView.setOnClickEventListener(fuliaoListener);
						fuliaoContainer.addView(ingredientView);
					}
					break;
				
				// The selector returns a list under "fileInfo"; only the first path is used,
				// matching the single-image limit set when it is opened.
				case REQ_PICK_IMAGE: {
					if (arg2 != null) {
						@SuppressWarnings("unchecked")
						ArrayList<String> paths = (ArrayList<String>) arg2.getSerializableExtra("fileInfo");
						if (paths != null && paths.size() > 0) {
							String path = paths.get(0);
							if (CommonUtils.isBlank(path)) {
								Toast.makeText(activity, "选择图片失败", Toast.LENGTH_SHORT).show();
								break;
							}
							switch (picTarget) {
								case PIC_TYPE_STEP: { //步骤图片
									// The step picture is applied directly, with no size check.
									applyPicToPendingStep(path);
									break;
								}
								case PIC_TYPE_BIG: { //大图

									BitmapFactory.Options opt = new BitmapFactory.Options();
									// Bounds-only decoding reads the width and height without
									// loading pixels; a zero dimension means the file could not be
									// read as an image.
									opt.inJustDecodeBounds = true;
									BitmapFactory.decodeFile(path, opt);
									if (opt.outWidth == 0 || opt.outHeight == 0) {
										Toast.makeText(this, "读取图片失败", Toast.LENGTH_SHORT).show();
										break;
									}
									if (opt.outWidth < minPicWidth) {
										Toast.makeText(this, "图片太小哦，亲", Toast.LENGTH_SHORT).show();
										bigPicRequired = true;
										break;
									}

									// The cover is not stored yet; it is cropped at 328:440 first
									// and stored only when the crop result returns under REQ_CROP.
									if (!CommonUtils.isBlank(path)) {
										Intent intent = new Intent(this, CropImageActivity.class);
										intent.putExtra("AspectRatioX", 328);
										intent.putExtra("AspectRatioY", 440);
										intent.putExtra("path", path);
										this.startActivityForResult(intent, REQ_CROP);
									} else {
										Toast.makeText(this, "选择图片失败", Toast.LENGTH_SHORT).show();
									}
									break;
								}
								case PIC_TYPE_RESULT: { //成品图
									BitmapFactory.Options opt = new BitmapFactory.Options();
									opt.inJustDecodeBounds = true;
									BitmapFactory.decodeFile(path, opt);
									// A zero-size read here only shows a toast and falls through,
									// but width 0 is below 400, so the next check still stops it.
									if (opt.outWidth == 0 || opt.outHeight == 0) {
										Toast.makeText(this, "读取图片失败", Toast.LENGTH_SHORT).show();
									}
									if (opt.outWidth < minPicWidth) {
										Toast.makeText(this, "图片太小哦，亲", Toast.LENGTH_SHORT).show();
										break;
									}

									if (!CommonUtils.isBlank(path)) {
										// Local files must fully decode; paths starting with http
										// skip this check.
										if (!path.startsWith("http") && BitmapUtils.loadBitmap(path) == null) {
											Toast.makeText(this, "图片格式错误", Toast.LENGTH_SHORT).show();
											break;
										}
										// Each accepted image records its local path and decoded
										// dimensions, then the grid is redrawn from
										// dish.uploadImg_infos.
										SendImageInfo sendImageInfo = new SendImageInfo();
										sendImageInfo.locationUrl = path;
										sendImageInfo.step_img_h = opt.outHeight;
										sendImageInfo.step_img_w = opt.outWidth;
										dish.uploadImg_infos.add(sendImageInfo);
										uploadedImageCount++;
										refreshResultImages();
									} else {
										Toast.makeText(this, "选择图片失败", Toast.LENGTH_SHORT).show();
									}
									break;
								}
								default:
									break;
							}
						}
					}
					break;
				}
				case REQ_CAMERA: {
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						if (cameraUri != null && !TextUtils.isEmpty(cameraUri.toString())) {
							String uri = cameraUri.toString().replace("file://", "");
							File imgFile = new File(uri);
							if (imgFile.exists()) {
								switch (picTarget) {
									case PIC_TYPE_STEP: //步骤图片
										applyPicToPendingStep(uri);
										break;
									case PIC_TYPE_BIG: //大图
										// A camera cover is stored at once and then cropped to a
										// 656x880 output, the same 328:440 ratio doubled; if the
										// file has vanished the cover is cleared again.
										dish.bigpic = new SendImageInfo();
										dish.bigpic.locationUrl = uri;
										if (new File(dish.bigpic.locationUrl).exists()) {
											//裁切
											Intent intent = new Intent(this, CropImageActivity.class);
											intent.putExtra("scaleWidth", 656);
											intent.putExtra("scaleHeight", 880);
											intent.putExtra("AspectRatioX", 656);
											intent.putExtra("AspectRatioY", 880);
											intent.putExtra("path", dish.bigpic.locationUrl);
											this.startActivityForResult(intent, REQ_CROP);
										} else {
											dish.bigpic = null;
										}
										break;
									case PIC_TYPE_RESULT: { //成品图
										SendImageInfo sendImageInfo = new SendImageInfo();
										sendImageInfo.locationUrl = uri;
										// Camera pictures record fixed 656x880 dimensions instead
										// of measured ones.
										sendImageInfo.step_img_h = 880;
										sendImageInfo.step_img_w = 656;
										dish.uploadImg_infos.add(sendImageInfo);
										uploadedImageCount++;
										refreshResultImages();
										break;
									}
									default:
										break;
								}

							}
						}
					}
					break;
				}
				// Only the cover target is handled; the crop returns the new file path under
				// "img".
				case REQ_CROP: {
					switch (picTarget) {
						case PIC_TYPE_BIG: //大图
							if (arg2 != null) {
								String url = arg2.getStringExtra("img");
								if (!CommonUtils.isBlank(url)) {
									if (dish.bigpic == null) {
										dish.bigpic = new SendImageInfo();
									} else {
										//如果已经有图片，那么重复编辑时，删除url
										dish.bigpic.NetUrl = null;
									}
									dish.bigpic.locationUrl = url;
									showBigPic();
								}
							}
							break;
						default:
							break;
					}
				}

			}
		}
	}

	/**
	 * Attaches the picture to the step that opened the dialog and then forgets that step; with no
	 * pending step the path is ignored and the dialog stays as it is.
	 */
	private void applyPicToPendingStep(String path) {
		if (pendingStepView != null) {
			SendImageInfo sendImageInfo = new SendImageInfo();
			sendImageInfo.locationUrl = path;
			pendingStepView.setPic(sendImageInfo);
			pendingStepView = null;
			picSelectDialog.dismiss();
		}

	}

	/**
	 * Draws image i in slot i, makes that frame non-clickable so tapping it does not pick again,
	 * shows its delete icon and reveals slot i+1 as the next add target. For example, two images
	 * fill slots 0 and 1 and leave slot 2 visible and empty; a fourth image has no further slot to
	 * reveal.
	 */
	private void refreshResultImages() {
		for (int i = 0; i < dish.uploadImg_infos.size(); i++) {
			SendImageInfo sendImageInfo = dish.uploadImg_infos.get(i);
			if (i != 3) {
				resultImageLayouts.get(i + 1).setVisibility(View.VISIBLE);
				resultImageViews.get(i + 1).setVisibility(View.VISIBLE);
			}
			resultImageLayouts.get(i).setClickable(false);
			imageLoader.displayImage(sendImageInfo.locationUrl, resultImageViews.get(i));
			resultDeleteViews.get(i).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A remote URL is displayed directly. A local file must report non-zero bounds, be at least
	 * minPicWidth wide and fully decode; unreadable or undecodable files clear dish.bigpic, while
	 * a too-small file keeps it but is not displayed.
	 */
	private void showBigPic() {
		if (dish.bigpic != null && !CommonUtils.isBlank(dish.bigpic.locationUrl)) {
			if (!dish.bigpic.locationUrl.startsWith("http")) {
				BitmapFactory.Options opt = new BitmapFactory.Options();
				opt.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(dish.bigpic.locationUrl, opt);
				if (opt.outWidth == 0 || opt.outHeight == 0) {
					Toast.makeText(this, "读取图片失败", Toast.LENGTH_SHORT).show();
					dish.bigpic = null;
					return;
				}
				if (opt.outWidth < minPicWidth) {
					Toast.makeText(this, "图片太小哦，亲", Toast.LENGTH_SHORT).show();
					return;
				}

				//过大的图片按比例采样解码，否则容易oom
				opt.inSampleSize = BitmapUtils.calcScaleFactor(opt, 1000, 1000);
				opt.inJustDecodeBounds = false;
				Bitmap bitmap = BitmapFactory.decodeFile(dish.bigpic.locationUrl, opt);
				if (bitmap == null) {
					dish.bigpic = null;
					Toast.makeText(this, "解释图片失败", Toast.LENGTH_SHORT).show();
					return;
				}
				bitmap.recycle();
			}

			imageLoader.displayImage(dish.bigpic.locationUrl, bigPicView);

		}

	}

	/**
	 * Asks for confirmation before deleting a step. On confirm, with more than one step, ids from
	 * the selected position to the end are decreased by one and the view is removed. For example,
	 * deleting the step at position 1 of ids 0, 1, 2 leaves ids 0 and 1; the last remaining step
	 * cannot be deleted.
	 */
	public void showDeleteStepDialog(DishStepView dishStepView) {
		if (dishStepView == null) {
			return;
		}
		selectedStepView = dishStepView;
		if (deleteStepDialogBuilder == null) {
			deleteStepDialogBuilder = new AlertDialog.Builder(activity);
			deleteStepDialogBuilder.setTitle("提示");
			deleteStepDialogBuilder.setMessage("您确定要删除该步骤吗？");
			deleteStepDialogBuilder.setNegativeButton("取消", null);
			deleteStepDialogBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The selected view's id is its position, so the renumbering starts at that
					// view itself.
					int start = selectedStepView.getId();
					int total = stepContainer.getChildCount();
					if (total != 1) {
						for (int i = start; i < total; i++) {
							DishStepView dishStepView = (DishStepView) stepContainer.getChildAt(i);
							dishStepView.setId(dishStepView.getId() - 1);
						}
						stepContainer.removeView(selectedStepView);
					} else {
						Toast.makeText(activity, "不能缺少步骤", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
		deleteStepDialogBuilder.show();
	}
	
	/**
	 * stepEditable true means adding is allowed, so the add button gets the filled style and the
	 * edit button the outline style; edit mode swaps them.
	 */
	private void updateStepButtons() {
		if (!stepEditable) {
			stepAddLayout.setBackgroundResource(R.drawable.shape_1dp_round_f51_bg);
			stepAddText.setTextColor(Color.parseColor("#ff4c39"));
			stepAlterLayout.setBackgroundResource(R.drawable.shape_dish_step_ok);
			stepAlterText.setTextColor(Color.parseColor("#ffffff"));
		} else {
			stepAddLayout.setBackgroundResource(R.drawable.shape_dish_step_ok);
			stepAddText.setTextColor(Color.parseColor("#ffffff"));
			stepAlterLayout.setBackgroundResource(R.drawable.shape_1dp_round_f51_bg);
			stepAlterText.setTextColor(Color.parseColor("#ff4c39"));
		}
	}

	/**
	 * Publish checks, in order: description, cover, at least one complete main and one complete
	 * side ingredient, at least one step, and a description on every step; the first failure shows
	 * a toast and stops.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.tv_title_right: { //发布
				StatisticsHelper.logEvent(activity, STAT_DISH_EDIT, "next_click");
				dish.content = descEdit.getText().toString();
				if (CommonUtils.isBlank(dish.content)) {
					Toast.makeText(this, "请完善这道菜背后的故事", Toast.LENGTH_SHORT).show();
					break;
				}

				if (bigPicRequired && (dish.bigpic == null || CommonUtils.isBlank(dish.bigpic.locationUrl))) {
					Toast.makeText(this, "请完善封面图片", Toast.LENGTH_SHORT).show();
					break;
				}

				dish.zhuliao = getZhuliaoInfos();
				if (dish.zhuliao.size() < 1) {
					Toast.makeText(activity, "请完善主料的信息", Toast.LENGTH_SHORT).show();
					break;
				}

				dish.fuliao = getFuliaoInfos();
				if (dish.fuliao.size() < 1) {
					Toast.makeText(activity, "请完善辅料的信息", Toast.LENGTH_SHORT).show();
					break;
				}
				dish.dishstep = getDishSteps();

				if (dish.dishstep.size() < 1) {
					Toast.makeText(activity, "不能缺少步骤", Toast.LENGTH_SHORT).show();
					break;
				}
				for (int i = 0; i < dish.dishstep.size(); i++) {
					if (CommonUtils.isBlank(dish.dishstep.get(i).desc)) {
						// The message uses 1-based step numbers; a blank description at index 2
						// reports step 3.
						Toast.makeText(activity, "请完善第" + (i + 1) + "步步骤描述", Toast.LENGTH_SHORT).show();
						return;
					}
				}
				dish.tips = tipsEdit.getText().toString();
				// The shared model is released before submitting, so a later entry into the flow
				// does not pick up this dish; the broadcast then closes the other flow screens and
				// this one.
				PublishManager.lastMode = null;
				UILApplication.getInstance().requestManager.submit(dish);
				sendBroadcast(new Intent("com.caltarel.meishi.action.dish.release.out"));
				finish();
				break;
			}
			case R.id.rl_dish_big_pic:
				picTarget = PIC_TYPE_BIG;
				showPicSelectDialog();
				break;
			// Preview runs the same checks and writes the same fields but leaves lastMode set and
			// this screen open.
			case R.id.btn_pre_dish: //预览
				dish.content = descEdit.getText().toString();
				if (CommonUtils.isBlank(dish.content)) {
					Toast.makeText(this, "请完善这道菜背后的故事", Toast.LENGTH_SHORT).show();
					break;
				}
				if (dish.bigpic == null || CommonUtils.isBlank(dish.bigpic.locationUrl)) {
					if (bigPicRequired) {
						Toast.makeText(this, "请完善封面图片", Toast.LENGTH_SHORT).show();
						break;
					}
				}
				dish.zhuliao = getZhuliaoInfos();
				if (dish.zhuliao.size() < 1) {
					Toast.makeText(activity, "请完善主料的信息", Toast.LENGTH_SHORT).show();
					break;
				}

				dish.fuliao = getFuliaoInfos();
				if (dish.fuliao.size() < 1) {
					Toast.makeText(activity, "请完善辅料的信息", Toast.LENGTH_SHORT).show();
					break;
				}
				dish.dishstep = getDishSteps();
				if (dish.dishstep.size() < 1) {
					Toast.makeText(activity, "不能缺少步骤", Toast.LENGTH_SHORT).show();
					break;
				}
				for (int i = 0; i < dish.dishstep.size(); i++) {
					if (CommonUtils.isBlank(dish.dishstep.get(i).desc)) {
						Toast.makeText(activity, "请完善第" + (i + 1) + "步步骤描述", Toast.LENGTH_SHORT).show();
						return;
					}
				}
				dish.tips = tipsEdit.getText().toString();
				startActivity(new Intent(this, DishReleasePreviewActivity.class));
				break;
			case R.id.rl_dish_zhuliao_add: //主料添加
				// While the list shows "完成" it is in delete mode, and adding is blocked until that
				// mode is left.
				if ("完成".equals(zhuliaoAlterText.getText().toString())) {
					break;
				}
				StatisticsHelper.logEvent(activity, STAT_DISH_EDIT, "add_zhuliao_click");
				Intent intent = new Intent(activity, DishLiaoInputActivity.class);
				intent.putExtra("type", 1);
				startActivityForResult(intent, REQ_ZHULIAO_ADD);
				break;

			case R.id.rl_dish_zhuliao_alter: //主料编辑
				toggleZhuliaoEdit();
				break;
			case R.id.rl_dish_fuliao_add: //辅料添加
				if ("完成".equals(fuliaoAlterText.getText().toString())) {
					break;
				}
				StatisticsHelper.logEvent(activity, STAT_DISH_EDIT, "add_fuliao_click");
				Intent fuliaoIntent = new Intent(activity, DishLiaoInputActivity.class);
				fuliaoIntent.putExtra("type", 2);
				startActivityForResult(fuliaoIntent, REQ_FULIAO_ADD);
				break;
			case R.id.rl_dish_fuliao_alter: //辅料编辑
				toggleFuliaoEdit();
				break;
			// "编辑步骤" means steps are not being edited; entering edit mode turns on each step's
			// alter controls and sets stepEditable false, which blocks step adding.
			case R.id.rl_dish_step_alter: //修改完成
				String alter = stepAlterText.getText().toString();
				int stepCount = stepContainer.getChildCount();
				if ("编辑步骤".equals(alter)) {
					stepEditable = false;
					stepAlterText.setText("完成");
					StatisticsHelper.logEvent(activity, STAT_DISH_EDIT, "alter_ok_step_click");
					for (int i = 0; i < stepCount; i++) {
						DishStepView dishStepView = (DishStepView) stepContainer.getChildAt(i);
						dishStepView.setOpenAlter(true);
					}
				} else {
					stepEditable = true;
					StatisticsHelper.logEvent(activity, STAT_DISH_EDIT, "alter_step_click");
					stepAlterText.setText("编辑步骤");
					for (int i = 0; i < stepCount; i++) {
						DishStepView dishStepView = (DishStepView) stepContainer.getChildAt(i);
						dishStepView.setOpenAlter(false);
					}
				}
				updateStepButtons();
				break;
			case R.id.rl_dish_step_add: //添加步骤
				// In step edit mode the add click does nothing.
				if (!stepEditable) {
					break;
				}
				StatisticsHelper.logEvent(activity, STAT_DISH_EDIT, "add_step_click");
				int numSteps = stepContainer.getChildCount();
				DishStepView dishStepView1 = new DishStepView(activity);
				dishStepView1.setOnDishStepChangeListener(stepListener);
				stepContainer.addView(dishStepView1);
				// The new step's id is the old count, which is its position at the end of the
				// container.
				dishStepView1.setId(numSteps);
				break;
			case R.id.tv_dish_save_box: //存草稿
				// Flushes the form, replaces the draft stored under dish.time with its Gson JSON,
				// commits synchronously, then releases the shared model and closes the flow the
				// same way as publish.
				collectFormData();
				StatisticsHelper.logEvent(activity, STAT_DISH_EDIT, "save_box_click");
				Toast.makeText(activity, "已经保存到草稿箱！", Toast.LENGTH_SHORT).show();

				SharedPreferences.Editor editor = draftPrefs.edit();
				editor.remove(dish.time);
				{
					String jsonString = draftSerializer.toJson(dish);
					editor.putString(dish.time, jsonString);
				}
				editor.commit();
				PublishManager.lastMode = null;
				sendBroadcast(new Intent("com.caltarel.meishi.action.dish.release.out"));
				finish();
				break;
		}
	}

	/**
	 * Last response from the related-data lookup, kept after it has been used to fill the
	 * ingredients.
	 */
	private RecipeRelateDataResult relatedData;
	
	/**
	 * Looks up suggested ingredients for the dish title. The request carries the common params
	 * plus recipe_title, a User-Agent with the app version and device id, and an Authorization
	 * header when a user is logged in.
	 */
	private void fetchRelatedData(String title) {
		showLoading();
		if (!CommonUtils.isBlank(title)) {
			List<BasicNameValuePair> params = ApiRequestParams.buildCommonParams();
			params.add(new BasicNameValuePair("recipe_title", title));
			String userAgent = "model:android;Version:recipeapp" + CommonUtils.getVersionName(this) + ";udid:" + deviceId;
			HashMap<String, String> headers = new HashMap<String, String>();
			if (UserSession.getInstance().userInfo != null) {
				try {
					if (UserSession.getInstance().userInfo != null) {
						// Standard HTTP Basic form: Base64 of "email:password" in UTF-8.
						headers.put("Authorization",
								"Basic " + Base64Encoder.encode((UserSession.getInstance().userInfo.email + ":" + UserSession.getInstance().userInfo.password).getBytes("utf-8")));
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			UILApplication.dataManager.request("http://api.recipeapp.example/v5/recipe_relate_data.php", RecipeRelateDataResult.class, userAgent, headers, params, new ContextResponseListener(this, "") {
				@Override
				public void onBaseResponse(Object response) {
					closeLoading();
					relatedData = (RecipeRelateDataResult) response;
					// Suggestions fill a container only if it is still empty, so rows already
					// present win; a missing list falls back to one placeholder row.
					if (relatedData != null) {
						//主料
						if (relatedData.zhuliao != null && relatedData.zhuliao.size() > 0) {
							if (zhuliaoContainer.getChildCount() == 0) {
								addZhuliaoItems(relatedData.zhuliao);
							}
						} else {
							if (zhuliaoContainer.getChildCount() == 0) {
								addDefaultZhuliao();
							}
						}
						//辅料
						if (relatedData.fuliao != null && relatedData.fuliao.size() > 0) {
							if (fuliaoContainer.getChildCount() == 0) {
								addFuliaoItems(relatedData.fuliao);
							}
						} else {
							if (fuliaoContainer.getChildCount() == 0) {
								addDefaultFuliao();
							}
						}
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					closeLoading();
					if (zhuliaoContainer.getChildCount() == 0) {
						addDefaultZhuliao();
					}
					if (fuliaoContainer.getChildCount() == 0) {
						addDefaultFuliao();
					}
				}
			});
		}
	}

	/**
	 * Copies text, ingredients and steps from the views; pictures are not touched because they are
	 * written into dish as they are picked.
	 */
	protected void collectFormData() {
		dish.content = descEdit.getText().toString();
		dish.tips = tipsEdit.getText().toString();
		dish.zhuliao = getZhuliaoInfos();
		dish.fuliao = getFuliaoInfos();
		dish.dishstep = getDishSteps();
	}

	/**
	 * 添加主料的项目
	 * @param zhuliaos
	 */
	protected void addZhuliaoItems(List<ZhuliaoInfo> zhuliaos) {
		for (int i = 0; i < zhuliaos.size(); i++) {
			ZhuliaoInfo zhuliaoInfo = zhuliaos.get(i);
			IngredientItemView ingredientItemView = new IngredientItemView(this);
			if (i == 0) {
				ingredientItemView.hideTopLine();
			}
			ingredientItemView.setName(zhuliaoInfo.zlsc);
			ingredientItemView.setQuantity(zhuliaoInfo.zlyl);
			zhuliaoContainer.addView(ingredientItemView);
			ingredientItemView.setOnClickEventListener(zhuliaoListener);
		}
	}

	/**
	 * 添加辅料的项目
	 * @param fuliaos
	 */
	protected void addFuliaoItems(List<FuliaoInfo> fuliaos) {
		// Same as addZhuliaoItems but for side ingredients, with the side listener attached.
		for (int i = 0; i < fuliaos.size(); i++) {
			FuliaoInfo fuliaoInfo = fuliaos.get(i);
			IngredientItemView ingredientItemView = new IngredientItemView(this);
			if (i == 0) {
				ingredientItemView.hideTopLine();
			}
			ingredientItemView.setName(fuliaoInfo.flsc);
			ingredientItemView.setQuantity(fuliaoInfo.flyl);
			fuliaoContainer.addView(ingredientItemView);
			ingredientItemView.setOnClickEventListener(fuliaoListener);
		}
	}
	
	/**
	 * Rebuilds step views in list order with their picture, description and title; ids are
	 * reassigned from position, so a stored index is not trusted.
	 */
	private void addStepItems(List<DishStepInfo> steps) {
		for (int i = 0; i < steps.size(); i++) {
			DishStepInfo dishStepInfo = steps.get(i);
			DishStepView dishStepView = new DishStepView(this);
			dishStepView.setOnDishStepChangeListener(stepListener);
			if (dishStepInfo.img_info != null && !CommonUtils.isBlank(dishStepInfo.img_info.locationUrl)) {
				dishStepView.setPic(dishStepInfo.img_info);
			}
			if (!CommonUtils.isBlank(dishStepInfo.desc)) {
				dishStepView.setDesc(dishStepInfo.desc);
			}
			if (!CommonUtils.isBlank(dishStepInfo.title)) {
				dishStepView.setTitle(dishStepInfo.title);
			}
			stepContainer.addView(dishStepView);
			dishStepView.setId(i);
		}
	}
	
	/**
	 * Writes the form into the shared model before leaving, so returning to this step restores the
	 * edits; isBackPressed marks that the user left this way.
	 */
	@Override
	public void onBackPressed() {
		//返回时保存当前填写的内容
		if (dish != null) {
			dish.isBackPressed = true;
			dish.tips = tipsEdit.getText().toString();
			dish.zhuliao = getZhuliaoInfos();
			dish.fuliao = getFuliaoInfos();
			dish.dishstep = getDishSteps();
			dish.content = descEdit.getText().toString();
			
		}

		super.onBackPressed();
	}
	
	/**
	 * The dialog is built once and reused; only its delete row depends on the current picTarget
	 * and is shown just for step pictures.
	 */
	private void showPicSelectDialog() {
		if (picSelectDialog == null) {
			picSelectDialog = new Dialog(this, R.style.dialog_translucent3);
			picSelectDialog.setContentView(R.layout.dialog_dish_pic_select);
			picSelectDialog.show();
			picDeleteView = picSelectDialog.findViewById(R.id.layout_delete);
			picSelectDialog.findViewById(R.id.rl_root).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (picSelectDialog != null && picSelectDialog.isShowing()) {
						picSelectDialog.dismiss();
					}
				}
			});
			picSelectDialog.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (picSelectDialog.isShowing()) {
						StatisticsHelper.logEvent(DishReleaseTwoActivity.this, "ReleaseTopic", "img_cancel_click");
						picSelectDialog.dismiss();
					}
				}
			});
			picSelectDialog.findViewById(R.id.btn_album).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					StatisticsHelper.logEvent(activity, STAT_DISH_EDIT, "img_album_click");
					// A media scan request for the storage root is broadcast before the selector
					// opens; the selector is limited to one image.
					Intent media = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
					File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
					Uri uri = Uri.fromFile(file);
					media.setData(uri);
					sendBroadcast(media);
					Intent intent = new Intent(activity, ImgSelectActivity.class);
					intent.putExtra("PicCount", 0);
					intent.putExtra("MaxCount", 1);
					startActivityForResult(intent, REQ_PICK_IMAGE);
					picSelectDialog.dismiss();
					picSelectDialog.dismiss();
				}
			});
			picSelectDialog.findViewById(R.id.btn_camera).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					StatisticsHelper.logEvent(DishReleaseTwoActivity.this, STAT_DISH_EDIT, "img_camera_click");
					Intent intent = new Intent(activity, TakePhotoActivity.class);
					DateFormat dateFormat = new DateFormat();
					// The photo file is named from the current time in the app's external
					// directory, which is created if missing; cameraUri is kept so the camera
					// branch of onActivityResult can find the file.
					String filename = dateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
					File dir = new File(AppConstants.externalMeishijDir);
					if (!dir.exists()) {
						dir.mkdirs();
					}
					File file = new File(dir, filename);
					cameraUri = Uri.parse("file://" + file.getAbsolutePath());
					intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, cameraUri);
					startActivityForResult(intent, REQ_CAMERA);
					picSelectDialog.dismiss();
				}
			});
			picSelectDialog.findViewById(R.id.btn_delete).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// Removes the picture of the step that opened the dialog; for other targets
					// this row is hidden.
					if (pendingStepView != null) {
						pendingStepView.setPic(null);
					}
					StatisticsHelper.logEvent(DishReleaseTwoActivity.this, STAT_DISH_EDIT, "img_del_click");
					picSelectDialog.dismiss();
				}
			});
		}
		if (picTarget == PIC_TYPE_STEP) {
			picDeleteView.setVisibility(View.VISIBLE);
		} else {
			picDeleteView.setVisibility(View.GONE);
		}
		picSelectDialog.show();
	}
	
	/**
	 * From API 19 resolution is delegated; before that, content URIs are resolved by querying the
	 * "_data" column and file URIs are stripped of the scheme and prefixed with /mnt. Any
	 * exception yields null.
	 */
	private String getPathFromUri(Uri uri) {
		String photoPath = null;
		try {
			if (Build.VERSION.SDK_INT >= 19) {
				photoPath = PicturesActivity.UriPathResolver.resolvePath(activity, uri);
			} else {
				//kitkat之前的版本
				if (uri.getScheme().toString().compareTo("content") == 0) {
					Cursor cursor = getContentResolver().query(uri, new String[] { "_data" }, null, null, null);
					if (cursor.moveToFirst()) {
						photoPath = cursor.getString(0);
					}
				} else if (uri.getScheme().toString().compareTo("file") == 0) {
					photoPath = uri.toString();
					photoPath = uri.toString().replace("file://", "");

					if (!photoPath.startsWith("/mnt")) {

						photoPath = "/mnt" + photoPath;
					}

				}
			}
		} catch (Exception e) {
		}
		return photoPath;
	}
	
	/**
	 * Switches the side list between normal and delete mode based on its label: "编辑" switches to
	 * delete mode, showing every row's delete icon, and the other label switches back. An empty
	 * list only shows a toast.
	 */
	public void toggleFuliaoEdit() {
		String fuliao = fuliaoAlterText.getText().toString();
		int count = fuliaoContainer.getChildCount();
		if (count == 0) {
			Toast.makeText(activity, "辅料不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if ("编辑".equals(fuliao)) {
			fuliaoAlterText.setText("完成");
			StatisticsHelper.logEvent(activity, STAT_DISH_EDIT, "alter_ok_fuliao_click");
			fuliaoAlterLayout.setBackgroundResource(R.drawable.shape_hot_bg_alter);
			fuliaoAlterText.setTextColor(Color.WHITE);
			for (int i = 0; i < count; i++) {
				IngredientItemView ingredientItemView = (IngredientItemView) fuliaoContainer.getChildAt(i);
				ingredientItemView.setDeleteVisibility(View.VISIBLE);
			}
		} else {
			StatisticsHelper.logEvent(activity, STAT_DISH_EDIT, "alter_fuliao_click");
			fuliaoAlterLayout.setBackgroundResource(R.drawable.shape_hot_bg);
			fuliaoAlterText.setTextColor(Color.parseColor("#999999"));
			fuliaoAlterText.setText("编辑");
			for (int i = 0; i < count; i++) {
				IngredientItemView ingredientItemView = (IngredientItemView) fuliaoContainer.getChildAt(i);
				ingredientItemView.setDeleteVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Same toggle for the main list, except that an empty list is silently ignored.
	 */
	public void toggleZhuliaoEdit() {
		String zhuliao = zhuliaoAlterText.getText().toString();
		int count = zhuliaoContainer.getChildCount();
		if (count == 0) {
		}
		//为完成状态，点击编辑
		else if ("编辑".equals(zhuliao)) {
			StatisticsHelper.logEvent(activity, STAT_DISH_EDIT, "alter_ok_zhuliao_click");
			zhuliaoAlterLayout.setBackgroundResource(R.drawable.shape_hot_bg_alter);
			zhuliaoAlterText.setTextColor(Color.WHITE);
			zhuliaoAlterText.setText("完成");
			for (int i = 0; i < count; i++) {
				IngredientItemView ingredientItemView = (IngredientItemView) zhuliaoContainer.getChildAt(i);
				ingredientItemView.setDeleteVisibility(View.VISIBLE);
			}
		} else {
			StatisticsHelper.logEvent(activity, STAT_DISH_EDIT, "alter_zhuliao_click");
			zhuliaoAlterLayout.setBackgroundResource(R.drawable.shape_hot_bg);
			zhuliaoAlterText.setTextColor(Color.parseColor("#999999"));
			zhuliaoAlterText.setText("编辑");
			for (int i = 0; i < count; i++) {
				IngredientItemView ingredientItemView = (IngredientItemView) zhuliaoContainer.getChildAt(i);
				ingredientItemView.setDeleteVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Row deletes work only in delete mode and always keep at least one row; after a removal, the
	 * new first row hides its top divider when more than one row remains.
	 */
	IngredientItemListener zhuliaoListener = new IngredientItemView.IngredientItemListener() {
		@Override
		public void onDelete(View thisView) {
			if ("编辑".equals(zhuliaoAlterText.getText().toString())) {
				return;
			}

			if (zhuliaoContainer.getChildCount() == 1) { // 至少保留一个编辑框
				Toast.makeText(activity, "主料不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			StatisticsHelper.logEvent(activity, STAT_DISH_EDIT, "del_zhuliao_click");
			ViewGroup mainContent = (ViewGroup) thisView.getParent();
			mainContent.removeView(thisView);
			//如果编辑框大于1个，隐藏第一个的顶线
			if (zhuliaoContainer.getChildCount() > 1) {
				IngredientItemView ingredientItemView = (IngredientItemView) zhuliaoContainer.getChildAt(0);
				ingredientItemView.hideTopLine();
			}
			if (mainContent.getChildCount() == 0) {
				zhuliaoAlterLayout.performClick();
			}
		}

		@Override
		public void OnClick(View thisView) {
			StatisticsHelper.logEvent(activity, STAT_DISH_EDIT, "edit_zhuliao_click");
			selectedIngredientView = (IngredientItemView) thisView;
			Intent zlIntent = new Intent(activity, DishLiaoInputActivity.class);
			zlIntent.putExtra("type", 1);
			zlIntent.putExtra("Name", CommonUtils.nullToEmpty(selectedIngredientView.getLiaoName()));
			zlIntent.putExtra("Quantity", CommonUtils.nullToEmpty(selectedIngredientView.getLiaoQuantity()));
			startActivityForResult(zlIntent, REQ_ZHULIAO_EDIT);
		}
	};
	/**
	 * Same delete and edit rules as the main ingredient listener, applied to the side container.
	 */
	IngredientItemListener fuliaoListener = new IngredientItemView.IngredientItemListener() {
		@Override
		public void onDelete(View thisView) {
			if ("编辑".equals(fuliaoAlterText.getText().toString())) {
				return;
			}

			if (fuliaoContainer.getChildCount() == 1) { // 至少保留一个编辑框
										   
				Toast.makeText(activity, "辅料不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			StatisticsHelper.logEvent(activity, STAT_DISH_EDIT, "del_fuliao_click");
			ViewGroup mainContent = (ViewGroup) thisView.getParent();
			mainContent.removeView(thisView);
			if (mainContent.getChildCount() == 0) {
				fuliaoAlterText.setText("编辑");
			}
			//如果编辑框大于1个，隐藏第一个的顶线
			if (fuliaoContainer.getChildCount() > 1) {
				IngredientItemView ingredientItemView = (IngredientItemView) fuliaoContainer.getChildAt(0);
				ingredientItemView.hideTopLine();
			}
		}

		@Override
		public void OnClick(View thisView) {
			StatisticsHelper.logEvent(activity, STAT_DISH_EDIT, "edit_fuliao_click");
			selectedIngredientView = (IngredientItemView) thisView;
			Intent zlIntent = new Intent(activity, DishLiaoInputActivity.class);
			zlIntent.putExtra("type", 2);
			zlIntent.putExtra("Name", CommonUtils.nullToEmpty(selectedIngredientView.getLiaoName()));
			zlIntent.putExtra("Quantity", CommonUtils.nullToEmpty(selectedIngredientView.getLiaoQuantity()));
			// Side rows use the main edit request code too; the result is applied to
			// selectedIngredientView either way.
			startActivityForResult(zlIntent, REQ_ZHULIAO_EDIT);
		}
	};
	
	
	/**
	 * Reordering swaps ids with the neighbour and reinserts the view, keeping id equal to
	 * position. For example, moving id 2 up gives it id 1, gives the old step 1 id 2 and inserts
	 * the view at index 1; moves past either end are ignored.
	 */
	DishStepChangeListener stepListener = new DishStepView.DishStepChangeListener() {
		@Override
		public void onUp(DishStepView dishStepView) {
			int index = dishStepView.getId();
			if (index != 0) {
				dishStepView.setId(index - 1);
				((DishStepView) stepContainer.getChildAt(index - 1)).setId(index);
				stepContainer.removeView(dishStepView);
				stepContainer.addView(dishStepView, index - 1);
				StatisticsHelper.logEvent(activity, STAT_DISH_EDIT, "step_up_click");
			}
		}

		@Override
		public void onDown(DishStepView dishStepView) {
			int index = dishStepView.getId();
			int total = stepContainer.getChildCount();
			if (index < total - 1) {
				dishStepView.setId(index + 1);
				((DishStepView) stepContainer.getChildAt(index + 1)).setId(index);
				stepContainer.removeView(dishStepView);
				stepContainer.addView(dishStepView, index + 1);
				StatisticsHelper.logEvent(activity, STAT_DISH_EDIT, "step_down_click");
			}
		}

		@Override
		public void onDelete(DishStepView dishStepView) {
			StatisticsHelper.logEvent(activity, STAT_DISH_EDIT, "step_del_click");
			showDeleteStepDialog(dishStepView);
		}

		@Override
		public void onPicClick(DishStepView dishStepView) {
			// The pending step and target are set before the dialog opens so its delete row is
			// shown and the result is routed to this step.
			pendingStepView = dishStepView;
			picTarget = PIC_TYPE_STEP;
			StatisticsHelper.logEvent(activity, STAT_DISH_EDIT, "step_add_pic_click");
			showPicSelectDialog();
		}
	};

	private Uri cameraUri;
	/**
	 * True outside step edit mode; adding steps is allowed only while true.
	 */
	private boolean stepEditable = true;
	static final int REQ_PICK_IMAGE = 104; //从本地选图
	static final int REQ_CAMERA = 105; //启用摄像头
	static final int REQ_CROP = 106; //启用裁切

	/**
	 * Parallel lists indexed by grid slot 0 to 3, filled in findViews.
	 */
	List<ImageView> resultImageViews = new ArrayList<ImageView>();
	List<RelativeLayout> resultImageLayouts = new ArrayList<RelativeLayout>();
	List<ImageView> resultDeleteViews = new ArrayList<ImageView>();

	/**
	 * A frame click picks a finished-dish picture; each delete icon passes its fixed slot index to
	 * removeResultImage.
	 */
	OnClickListener resultImageClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.rl_dish_result_img1:
				case R.id.rl_dish_result_img2:
				case R.id.rl_dish_result_img3:
				case R.id.rl_dish_result_img4:
					StatisticsHelper.logEvent(activity, STAT_DISH_EDIT, "addPic_result_click");
					picTarget = PIC_TYPE_RESULT;
					showPicSelectDialog();
					break;
				case R.id.iv_dish_result_img1_del:
					StatisticsHelper.logEvent(activity, STAT_DISH_EDIT, "result_del_click");
					removeResultImage(0);
					break;
				case R.id.iv_dish_result_img2_del:
					StatisticsHelper.logEvent(activity, STAT_DISH_EDIT, "result_del_click");
					removeResultImage(1);
					break;
				case R.id.iv_dish_result_img3_del:
					StatisticsHelper.logEvent(activity, STAT_DISH_EDIT, "result_del_click");
					removeResultImage(2);
					break;
				case R.id.iv_dish_result_img4_del:
					StatisticsHelper.logEvent(activity, STAT_DISH_EDIT, "result_del_click");
					removeResultImage(3);
					break;
			}
		}
	};


	@Override
	protected void onResume() {
		// Analytics for page display are recorded on each resume, paired with the page-view record
		// in onPause.
		i.a("1111", "onResume");
		StatisticsHelper.recordEvent(STAT_DISH_EDIT);
		StatisticsHelper.logEvent(this, STAT_DISH_EDIT, "page_show");
		super.onResume();
		StatisticsHelper.resumeStats(this);
	}

	@Override
	protected void onPause() {
		StatisticsHelper.recordPageView(STAT_DISH_EDIT);
		super.onPause();
		StatisticsHelper.pauseStats(this);
	}

	/**
	 * Any broadcast of the flow exit action, including this screen's own from publish or draft,
	 * releases the shared model and finishes this screen.
	 */
	BroadcastReceiver exitReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			PublishManager.lastMode = null;
			finish();
		}
	};

	/**
	 * Registered in onCreate and released in onDestroy; the pair must stay in these callbacks so
	 * the receiver is never left registered or unregistered twice.
	 */
	public void registerExitReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.caltarel.meishi.action.dish.release.out");
		registerReceiver(exitReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(exitReceiver);
		super.onDestroy();
	}
	
	/**
	 * Removes one finished-dish picture and redraws the remaining ones, shifted to the front. For
	 * example, with three images, removing index 0 sets the count to 2, hides delete icon 2, draws
	 * the second and third images into slots 0 and 1, resets slot 2 to the add placeholder and
	 * makes it clickable, and hides slot 3.
	 */
	private void removeResultImage(int index) {
		uploadedImageCount--;
		resultDeleteViews.get(uploadedImageCount).setVisibility(View.GONE);
		dish.uploadImg_infos.remove(index);
		for (int i = 0; i < dish.uploadImg_infos.size(); i++) {
			imageLoader.displayImage(dish.uploadImg_infos.get(i).locationUrl, resultImageViews.get(i));
		}
		resultImageViews.get(uploadedImageCount).setImageResource(R.drawable.rela_dish_upload_result);
		if (uploadedImageCount < 4) {
			resultImageLayouts.get(uploadedImageCount).setVisibility(View.VISIBLE);
			resultImageLayouts.get(uploadedImageCount).setClickable(true);
		}
		if (uploadedImageCount + 1 < 4) {
			resultImageLayouts.get(uploadedImageCount + 1).setVisibility(View.GONE);
		}
	}

}
