/*
 * Lays out a recipe's cooking steps as list rows. setSteps or updateSteps replace the whole list,
 * and getView binds each CookingStepKitchenMode into a row through a holder. bindStep rebuilds the
 * paragraphs and images from scratch, and then day or night text colors and image masks are
 * applied. Step rows show a number or a title, ingredient and time lines, and a prompt icon.
 * Non-step rows show only pictures, with a header on the first picture row after the steps. Each
 * row's position is stored as its view id so bindStep can look back through the list to place that
 * header.
 */
package com.caltarel.meishi.adapter;

import android.app.AlertDialog;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.codec.AppConfig;
import com.caltarel.meishi.mode.CookDetailCookingParagraph;
import com.caltarel.meishi.mode.CookingStepKitchenMode;
import com.caltarel.meishi.ui.CookDetailActivity;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.util.DensityUtils;
import com.caltarel.meishi.util.DialogHelper;
import com.caltarel.meishi.view.MaskImageView;

import java.util.ArrayList;
import java.util.List;

public class CookStepAdapter2 extends BaseAdapter {
	List<CookingStepKitchenMode> steps = new ArrayList<CookingStepKitchenMode>();
	CookDetailActivity activity;
	int contentWidth;
	final int defaultTextSize = 16;
	private int padding;
	public CookStepAdapter2(CookDetailActivity activity) {
		super();
		this.activity = activity;
		// Images span the screen width less 20dp, which matches the 10dp padding set on each side
		// of step rows.
		contentWidth = activity.screenWidth2 - DensityUtils.dpToPx(activity, 20.0F);
		padding = DensityUtils.dpToPx(activity, 10.0F);
	}

	@Override
	public int getCount() {

		return steps.size();
	}

	@Override
	public Object getItem(int position) {

		if (position < steps.size()) {
			return steps.get(position);
		}
		return null;
	}

	/**
	 * Replaces all steps and refreshes. A null list is ignored, so the current rows stay.
	 */
	public void setSteps(List<CookingStepKitchenMode> items) {
		if (items != null) {
			steps.clear();
			steps.addAll(items);
			notifyDataSetChanged();
		}
	}

	/**
	 * Same replace-and-refresh as setSteps; a null list is ignored.
	 */
	public void updateSteps(List<CookingStepKitchenMode> items) {
		if (items != null) {
			steps.clear();
			steps.addAll(items);

			notifyDataSetChanged();
		}
	}

	@Override
	public long getItemId(int position) {

		return position;
	}
	/**
	 * Title color for day mode; night mode uses nightTextColor for titles and text.
	 */
	int titleColor = Color.parseColor("#ffffff");
	int nightTextColor = Color.parseColor("#707070");
	int dayTextColor = Color.parseColor("#333333");

	View cacheView;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final CookingStepKitchenMode mode = steps.get(position);

		StepViewHolder holder = null;

		// A row that is the same object as cacheView is inflated again instead of being reused.
		if (convertView == null || convertView == cacheView) {
			holder = new StepViewHolder();
			convertView = View.inflate(activity, R.layout.item_step_cookdetail,
                    null);
			holder.stepNumber = (TextView) convertView
					.findViewById(R.id.tv_cook_step_number);
			holder.contentLayout=(LinearLayout)convertView.findViewById(R.id.ll_cook_step_content);
			holder.shicaiIcon=(ImageView)convertView.findViewById(R.id.iv_step_shicai_icon);
			holder.shicaiContent=(TextView)convertView.findViewById(R.id.tv_step_shicai_content);
			holder.titleLayout = (LinearLayout) convertView.findViewById(R.id.ll_cook_step_title);
			holder.stepTitle = (TextView) convertView.findViewById(R.id.tv_cook_step_title);
			holder.stepTitleText = (TextView) convertView.findViewById(R.id.tv_cook_step_title_text);
			holder.timeIcon=(ImageView)convertView.findViewById(R.id.iv_step_time_icon);
			holder.timeContent=(TextView)convertView.findViewById(R.id.tv_step_time_content);
			holder.shicaiLayout=(LinearLayout)convertView.findViewById(R.id.ll_step_shicai);
			holder.timeLayout=(LinearLayout)convertView.findViewById(R.id.ll_step_time);
			holder.imageLayout = (LinearLayout) convertView.findViewById(R.id.ll_step_img);
			holder.firstImageLayout = (LinearLayout) convertView.findViewById(R.id.ll_step_img_first);
			holder.promptIcon=(ImageView)convertView.findViewById(R.id.iv_cook_prompt);
			convertView.setTag(holder);
		} else {
			holder = (StepViewHolder) convertView.getTag();
		}
		// The holder keeps the bound step so the shared row click listener can pass it to
		// showStepMode.
		holder.mode = mode;
		// The position is stored as the view id because bindStep passes convertView.getId() to
		// isFirstFinishedRow.
		convertView.setId(position);
		bindStep(convertView,holder, mode);
		convertView.setOnClickListener(stepClickListener);

		// Colors are applied after bindStep because bindStep creates new paragraph TextViews,
		// which start with the layout's own color.
		if (AppConfig.nightMode) {
			holder.stepTitle.setTextColor(nightTextColor);
			holder.stepTitleText.setTextColor(nightTextColor);
			holder.stepNumber.setTextColor(nightTextColor);

			setTextColorRecursive(holder.contentLayout, nightTextColor);
		} else {
			holder.stepTitle.setTextColor(titleColor);
			holder.stepTitleText.setTextColor(Color.BLACK);
			holder.stepNumber.setTextColor(Color.BLACK);

			setTextColorRecursive(holder.contentLayout, dayTextColor);
		}
		applyNightModeToImages(holder.firstImageLayout);
		applyNightModeToImages(holder.imageLayout);

		holder.promptIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				DialogHelper.showCookingTip(activity,mode);

			}
		});

		return convertView;
	}

	/**
	 * One listener shared by all rows. It reads the holder from the clicked row's tag, and ignores
	 * a view with no tag.
	 */
	View.OnClickListener stepClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			StepViewHolder tag = (StepViewHolder) view.getTag();
			if (tag != null) {
				activity.showStepMode(tag.mode);
			}
		}
	};

	private AlertDialog dialog;

	/**
	 * Only direct children are updated. This is enough because createStepImage's MaskImageViews
	 * are added straight into the image layouts.
	 */
	public void applyNightModeToImages(ViewGroup topLayout){
		int count = topLayout.getChildCount();
		for (int j = 0; j < count; j++) {
			View child = topLayout.getChildAt(j);

			if (child instanceof MaskImageView) {
				((MaskImageView) child).setNightMode(AppConfig.nightMode);
			}
		}
	}

	/**
	 * Walks the view tree depth first and recolors every TextView it reaches.
	 */
	private void setTextColorRecursive(View view, int color) {
		if(view instanceof  ViewGroup){
			int childCount = ((ViewGroup) view).getChildCount();
			for (int i = 0; i < childCount; i++) {
				setTextColorRecursive(((ViewGroup) view).getChildAt(i), color);
			}
		}else{
			if(view instanceof TextView){
				((TextView)view).setTextColor(color);
			}
		}
	}

	private void bindStep(View convertView,StepViewHolder holder,
			CookingStepKitchenMode mode) {
		int i = 0;
		int j = 0;
		// Everything is hidden and all child views are removed first, because a recycled row still
		// carries the previous step's images and paragraphs.
		holder.shicaiLayout.setVisibility(View.GONE);
		holder.timeLayout.setVisibility(View.GONE);
		holder.imageLayout.setVisibility(View.GONE);
		holder.stepNumber.setVisibility(View.INVISIBLE);
		holder.firstImageLayout.removeAllViews();
		holder.imageLayout.removeAllViews();
		holder.contentLayout.removeAllViews();
		if (mode.isStep) {
			// The prompt icon is shown as soon as a paragraph has a tip with an image, a title or
			// content, and the loop stops there. A paragraph without a tip hides the icon until a
			// later one shows it.
			for (int k = 0; k < mode.text.size(); k++) {
				System.out.println(mode.text.size());
				CookDetailCookingParagraph temp = mode.text.get(k);
				if (temp.stips != null
						&& (!TextUtils.isEmpty(temp.stips.image)
						|| !TextUtils.isEmpty(temp.stips.title) || !TextUtils
						.isEmpty(temp.stips.content))) {
					holder.promptIcon.setVisibility(View.VISIBLE);
					break;
				} else {
					holder.promptIcon.setVisibility(View.GONE);
				}
			}
			convertView.setPadding(padding, padding, padding, padding);
			// A non-blank title shows the step number and the title in the title bar. Otherwise a
			// label carrying the step number, such as 3 for step 3, is shown between dashes.
			if (!CommonUtils.isBlank(mode.title)) {
				holder.stepNumber.setVisibility(View.GONE);
				holder.titleLayout.setVisibility(View.VISIBLE);
				holder.stepTitle.setText(mode.stepNo + "");
				holder.stepTitleText.setText(mode.title);
			} else {
				String stepNumberText = "- 步骤 " + mode.stepNo + " -";
				holder.stepNumber.setVisibility(View.VISIBLE);
				holder.titleLayout.setVisibility(View.GONE);
				holder.stepNumber.setText(stepNumberText);
				holder.stepNumber.setPadding(0, 0, 0, 0);
			}

			if (mode.firstPic != null) {
				ImageView imageView = createStepImage(mode.firstPic);
				holder.firstImageLayout.addView(imageView);
			}
			if (mode.text.size() > 0) {
				holder.contentLayout.setVisibility(View.VISIBLE);
				for (i = 0; i < mode.text.size(); i++) {
					CookDetailCookingParagraph paragraph = mode.text.get(i);
					TextView tx = (TextView) View.inflate(activity, R.layout.item_cook_detail_txt_content,
                            null);
					tx.setText(CommonUtils.nullToEmpty(paragraph.d));
					// Text size grows by 2sp per textSizeStep; with textSizeStep 1 it is 16 + 2 =
					// 18sp.
					tx.setTextSize(TypedValue.COMPLEX_UNIT_SP, defaultTextSize + CookDetailActivity.textSizeStep*2);
					holder.contentLayout.addView(tx);
					// Once any paragraph has an ingredient line the layout stays visible, because
					// later paragraphs without one do not hide it. The text shown is the last
					// non-empty one; paragraphs with A, an empty value and B show B.
					if(!TextUtils.isEmpty(paragraph.shicai)){
						holder.shicaiLayout.setVisibility(View.VISIBLE);
						holder.shicaiContent.setText(paragraph.shicai);
					}else if(holder.shicaiLayout.getVisibility()!=View.VISIBLE){
						holder.shicaiLayout.setVisibility(View.GONE);
					}
					// The time line uses the same sticky rule, based on u_time.title.
					if(paragraph.u_time!=null&&!TextUtils.isEmpty(paragraph.u_time.title)){
						holder.timeLayout.setVisibility(View.VISIBLE);
						holder.timeContent.setText(paragraph.u_time.title);
					}else if(holder.timeLayout.getVisibility()!=View.VISIBLE){
						holder.timeLayout.setVisibility(View.GONE);
					}
					
				}
			} else {
				holder.contentLayout.setVisibility(View.GONE);
			}
			if (mode.pic.size() > 0) {
				holder.imageLayout.setVisibility(View.VISIBLE);
				for (j = 0; j < mode.pic.size(); j++) {
					ImageView imageView = createStepImage(mode.pic.get(j));
                    holder.imageLayout.addView(imageView);
				}
			} else {
				holder.imageLayout.setVisibility(View.GONE);
			}
			Log.i("aa","a1");
		} else {
			Log.i("aa","a2");
			// Non-step rows carry no prompt, number or title, only pictures.
			holder.promptIcon.setVisibility(View.GONE);
			holder.stepNumber.setVisibility(View.GONE);
			holder.titleLayout.setVisibility(View.GONE);

			if (mode.pic.size() > 0) {
				holder.imageLayout.setVisibility(View.VISIBLE);

				// The header is set only here, so other non-step picture rows keep the number
				// label hidden from the reset above.
				if (isFirstFinishedRow(convertView.getId())) {
					holder.stepNumber.setPadding(0, 0, 0, 0);
					holder.stepNumber.setVisibility(View.VISIBLE);
					holder.stepNumber.setText("- 成品图片  -");
				}
				for (j = 0; j < mode.pic.size(); j++) {
					ImageView imageView = createStepImage(mode.pic.get(j));
                    holder.imageLayout.addView(imageView);
				}
			} else {
				holder.imageLayout.setVisibility(View.GONE);
			}
		}
	}

	/** The finished-picture header goes on the first non-step row with pictures that follows a step row in the list. */
	private boolean isFirstFinishedRow(int position) {
		// Walks back from the previous row. A step row ends the search with true, an earlier row
		// with pictures ends it with false, and rows without pictures are skipped. For rows step,
		// step, pics, pics, index 2 gets true and index 3 gets false. A non-step row at index 0
		// also gets true.
		for (int p = position - 1; p >= 0; p--) {
			CookingStepKitchenMode prev = steps.get(p);
			if (prev.isStep) {
				return true;
			}
			if (prev.pic.size() > 0) {
				return false;
			}
		}
		return true;
	}

	private ImageView createStepImage(CookDetailCookingParagraph pic) {
		MaskImageView imageView = new MaskImageView(activity);
		// The height keeps the picture's aspect ratio at the full content width, truncated to int;
		// with contentWidth 700, w 600 and h 300 it is 350.
		int height = (int) (contentWidth * pic.h / pic.w);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				contentWidth, height);

		layoutParams.bottomMargin = DensityUtils.dpToPx(activity, 10.0F);
		imageView.setLayoutParams(layoutParams);
		(((LinearLayout.LayoutParams) imageView.getLayoutParams())).bottomMargin = DensityUtils
				.dpToPx(activity, 10.0F);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		// The loader fills the image asynchronously from pic.d; the view is returned at once with
		// its final size already fixed.
		activity.imageLoader.loadImage(pic.d, imageView);

		return imageView;
	}

	/**
	 * Holds a row's child views and the step last bound to it, and is stored as the row's tag.
	 */
	public class StepViewHolder {
		public CookingStepKitchenMode mode;
		public TextView stepNumber;
		public LinearLayout contentLayout;
		public ImageView shicaiIcon;
		public TextView shicaiContent;
		public LinearLayout titleLayout;
		public TextView stepTitle;
		public TextView stepTitleText;
		public ImageView timeIcon;
		public TextView timeContent;
		public LinearLayout shicaiLayout;
		public LinearLayout imageLayout;
		public LinearLayout firstImageLayout;
		public LinearLayout timeLayout;
		public ImageView promptIcon;
	}

}
