/*
 * Custom view for one step of a dish, inflated into itself, with a title, a description, an
 * optional picture and up, down and delete buttons. Picture and button taps are passed to a
 * DishStepChangeListener along with this view; the view does not move or remove itself. setId
 * restyles the step from its position among the parent's children. setPic checks a local image
 * before accepting it and records the accepted SendImageInfo, which getImgUrl returns, while the
 * title and description text live only in the EditTexts.
 */
package com.caltarel.meishi.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caltarel.meishi.R;
import com.caltarel.meishi.mode.SendImageInfo;
import com.caltarel.meishi.ui.BaseActivity;
import com.caltarel.meishi.util.BitmapUtils;
import com.caltarel.meishi.util.CommonUtils;

public class DishStepView extends RelativeLayout {
	DishStepChangeListener changeListener;
	private View itemView;
	BaseActivity activity;
	private TextView stepTitleLabel, indexView;
	private EditText titleEdit, descEdit;
	private View uploadPrompt;
	private View upButton, downButton, deleteButton;
	private View alterLayout;
	private LinearLayout addPicLayout, contentLayout;
	private ImageView picView;
	/**
	 * Accepted picture, or null when none was set or the last setPic got null or a blank path; a
	 * rejected local image leaves the previous value in place.
	 */
	SendImageInfo imageInfo;
	/**
	 * Minimum pixel width of a local image file, compared with its decoded bounds.
	 */
	private final int MIN_IMAGE_WIDTH = 400;

	public DishStepView(BaseActivity activity) {
		super(activity);
		this.activity = activity;
		itemView = View.inflate(this.activity, R.layout.item_dish_step, this);
		initViews();
	}
	
	public void setOnDishStepChangeListener(DishStepChangeListener listener){
		this.changeListener = listener;
	}
	
	/**
	 * Must be called after the view has been added to a parent, because the parent's child count
	 * is read. The label shows id + 1, so id 0 shows "1". Id 0 gets the first style, an id not
	 * below the child count minus one gets the last style, and any other id gets the middle style.
	 * A new last step gives the step before it its first or middle style back.
	 */
	@Override
	public void setId(int id) {
		super.setId(id);
		ViewGroup parentLayout = (ViewGroup) getParent();
		int count = parentLayout.getChildCount();
		indexView.setText("" + (id + 1));
		if (id == 0) {
			setFirstStyle();
		} else if (id >= count - 1) {
			setLastStyle();
			// The guard skips a call on itself; e.g. with count 3, this child at index 2 given id
			// 3 would fetch itself at index 2.
			View previous = parentLayout.getChildAt(id - 1);
			if (previous != this && previous instanceof DishStepView) {
				// The previous step's id is now below count - 1, so it is restyled as first or
				// middle; e.g. with count 3 and id 2, child 1 goes from last style to middle
				// style.
				previous.setId(id - 1);
			}
		} else {
			setMiddleStyle();
		}
	}

	public void setOpenAlter(boolean isOpen) {
		if (isOpen) {
			alterLayout.setVisibility(View.VISIBLE);
		} else {
			alterLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Paths starting with http skip the local checks and are displayed directly. A local file must
	 * report a width of at least 400 px and must decode with a sample size picked for 1000 by
	 * 1000. Otherwise a toast is shown and both the views and imageInfo stay as they were.
	 */
	public void setPic(SendImageInfo imageInfo) {
		if (imageInfo == null || CommonUtils.isBlank(imageInfo.locationUrl)) {
			this.imageInfo = null;
			picView.setVisibility(View.GONE);
			uploadPrompt.setVisibility(View.VISIBLE);
			return;
		}
		if(!imageInfo.locationUrl.startsWith("http")){
			//test image size
			BitmapFactory.Options options = new BitmapFactory.Options();
			//only read the size, without loading the pixels into memory
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imageInfo.locationUrl, options);
			// An unreadable file reports 0, so after this toast the width check below also rejects
			// it (0 < 400) and returns.
			if(options.outWidth == 0 || options.outHeight == 0){
				Toast.makeText(activity, "读取图片失败", Toast.LENGTH_SHORT).show();
			}
			if(options.outWidth < MIN_IMAGE_WIDTH){
				Toast.makeText(activity,  "图片太小哦，亲", Toast.LENGTH_SHORT).show();
				return;
			}
			options.inSampleSize = BitmapUtils.calcScaleFactor(options, 1000, 1000);
			options.inJustDecodeBounds = false;
			// The full decode only proves the file can be read; the bitmap is recycled at once
			// because display goes through the activity's image loader.
			Bitmap bitmap = BitmapFactory.decodeFile(imageInfo.locationUrl, options);
			if(bitmap == null){
				Toast.makeText(activity, "解释图片失败", Toast.LENGTH_SHORT).show();
				return;
			}
			bitmap.recycle();
		}
		uploadPrompt.setVisibility(View.GONE);
		picView.setVisibility(View.VISIBLE);
		this.imageInfo = imageInfo;
		activity.imageLoader.displayImage(imageInfo.locationUrl, picView);
	}

	private View findView(int id) {
		return itemView.findViewById(id);
	}

	public void setDesc(String desc) {
		descEdit.setText(desc);
	}

	public String getDesc() {
		return descEdit.getText().toString();
	}

	public void setTitle(String title) {
		titleEdit.setText(title);
	}

	public String getTitle() {
		return titleEdit.getText().toString();
	}
	
	public void requestDescFocus(){
		// Touch-mode focus is enabled first so requestFocus succeeds while the user is touching
		// the screen; the soft keyboard is then asked to show.
		descEdit.setFocusableInTouchMode(true);
		descEdit.requestFocus();
		InputMethodManager imm = (InputMethodManager) descEdit.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(descEdit, 0);
	}

	public SendImageInfo getImgUrl() {
		return imageInfo;
	}

	/**
	 * Only the first step shows the step title label; up is disabled on the first step and down on
	 * the last.
	 */
	public void setFirstStyle() {
		stepTitleLabel.setVisibility(View.VISIBLE);
		contentLayout.setBackgroundResource(R.drawable.shape_step_nomral_bg);
		upButton.setEnabled(false);
		downButton.setEnabled(true);
	}
	
	public void setMiddleStyle() {
		stepTitleLabel.setVisibility(View.GONE);
		contentLayout.setBackgroundResource(R.drawable.shape_step_title_bg);
		upButton.setEnabled(true);
		downButton.setEnabled(true);
	}

	public void setLastStyle() {
		downButton.setEnabled(false);
		upButton.setEnabled(true);
		stepTitleLabel.setVisibility(View.GONE);
		contentLayout.setBackgroundResource(R.drawable.shape_step_title_bg);
	}

	private void initViews() {
		stepTitleLabel = (TextView) findView(R.id.tv_dish_step_title);
		indexView = (TextView) findView(R.id.tv_dish_step_index);
		addPicLayout = (LinearLayout) findView(R.id.rl_dish_step_add_pic);
		contentLayout = (LinearLayout) findView(R.id.ll_dish_step_content);
		alterLayout = findView(R.id.ll_dish_step_alter);
		descEdit = (EditText) findView(R.id.et_dish_step_desc);
		uploadPrompt = findView(R.id.rela_dish_upload_pic);
		titleEdit = (EditText) findView(R.id.et_dish_step_title);
		picView = (ImageView) findView(R.id.iv_dish_step_pic);
		RelativeLayout picLayout = (RelativeLayout) findView(R.id.rl_dish_step_pic);
		picLayout.setOnClickListener(clickListener);
		
		upButton = findView(R.id.iv_dish_step_up);
		downButton = findView(R.id.iv_dish_step_down);
		deleteButton = findView(R.id.iv_dish_step_del);
		upButton.setOnClickListener(clickListener);
		downButton.setOnClickListener(clickListener);
		deleteButton.setOnClickListener(clickListener);
		
		// Enter on the title moves focus to the description and shows the keyboard; Enter on the
		// description hides the keyboard. Both act only when the action comes with a key event, so
		// an IME action without one returns false and gets default handling.
		titleEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		descEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
		titleEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
				if(keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER){
					requestDescFocus();
					return true;
				}
				return false;
			}
		});
		
		descEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
				if(keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER){
					InputMethodManager imm = (InputMethodManager) textView.getContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
				    imm.hideSoftInputFromWindow(textView.getApplicationWindowToken(), 0);
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * Shared by the picture area and the three buttons and dispatched on view id. Each callback
	 * gets this step so the owner can locate it, and taps do nothing while no listener is set.
	 */
	View.OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rl_dish_step_pic:
				if (changeListener != null) {
					changeListener.onPicClick(DishStepView.this);
				}
				break;
			case R.id.iv_dish_step_up:
				if (changeListener != null) {
					changeListener.onUp(DishStepView.this);
				}
				break;
			case R.id.iv_dish_step_down:
				if (changeListener != null) {
					changeListener.onDown(DishStepView.this);
				}
				break;
			case R.id.iv_dish_step_del:
				if (changeListener != null) {
					changeListener.onDelete(DishStepView.this);
				}
				break;
			default:
				break;
			}
		}
	};

	public interface DishStepChangeListener {
		void onUp(DishStepView stepView);
		void onDown(DishStepView stepView);
		void onDelete(DishStepView stepView);
		void onPicClick(DishStepView stepView);
	}
}
