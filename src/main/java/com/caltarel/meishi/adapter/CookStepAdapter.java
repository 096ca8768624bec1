/*
 * Renders recipe cooking steps as list rows: a step heading, text paragraphs, optional ingredient
 * and time sections, and images scaled to the screen width. setSteps replaces the data, and
 * getView reuses rows through a view holder. bindStep resets each row and then rebuilds its added
 * child views from the step. createImageView gives each image a height that keeps its aspect ratio
 * at a content width fixed in the constructor, then hands loading to the activity's image loader.
 */
package com.caltarel.meishi.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.mode.CookDetailCookingParagraph;
import com.caltarel.meishi.mode.CookingStepKitchenMode;
import com.caltarel.meishi.ui.BaseActivity;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class CookStepAdapter extends BaseAdapter {
	BaseActivity activity;
	List<CookingStepKitchenMode> steps = new ArrayList<CookingStepKitchenMode>();
	/**
	 * Pixel width that every step image is given, computed once from the screen width minus margin
	 * + 4 dp; e.g. a 1080 px screen at density 3 loses 60 px, giving 1020.
	 */
	int contentWidth;
	/**
	 * Horizontal margin in dp, used only in the contentWidth calculation.
	 */
	final int margin = 16;

	public CookStepAdapter(BaseActivity activity) {
		super();
		this.activity = activity;
		contentWidth = activity.displayWidth - DensityUtils.dipToPx(activity, margin + 4);
	}

	@Override
	public int getCount() {
		return steps.size();
	}

	@Override
	public Object getItem(int position) {
		return steps.get(position);
	}

	/**
	 * Passing null clears the steps, but the change notification is sent only for a non-null list.
	 */
	public void setSteps(List<CookingStepKitchenMode> steps) {
		this.steps.clear();
		if (steps != null) {
			this.steps.addAll(steps);
			notifyDataSetChanged();
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CookingStepKitchenMode data = steps.get(position);
		CookStepViewHolder holder;
		if (convertView == null) {
			holder = new CookStepViewHolder();
			convertView = View.inflate(activity, R.layout.item_step_cookdetail, null);
			holder.stepNumber = (TextView) convertView.findViewById(R.id.tv_cook_step_number);
			holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.ll_cook_step_content);
			holder.titleLayout = (LinearLayout) convertView.findViewById(R.id.ll_cook_step_title);
			holder.titleNumber = (TextView) convertView.findViewById(R.id.tv_cook_step_title);
			holder.titleText = (TextView) convertView.findViewById(R.id.tv_cook_step_title_text);
			holder.shicaiIcon = (ImageView) convertView.findViewById(R.id.iv_step_shicai_icon);
			holder.shicaiContent = (TextView) convertView.findViewById(R.id.tv_step_shicai_content);
			holder.timeIcon = (ImageView) convertView.findViewById(R.id.iv_step_time_icon);
			holder.timeContent = (TextView) convertView.findViewById(R.id.tv_step_time_content);
			holder.shicaiLayout = (LinearLayout) convertView.findViewById(R.id.ll_step_shicai);
			holder.timeLayout = (LinearLayout) convertView.findViewById(R.id.ll_step_time);
			holder.imgLayout = (LinearLayout) convertView.findViewById(R.id.ll_step_img);
			holder.firstImgLayout = (LinearLayout) convertView.findViewById(R.id.ll_step_img_first);
			convertView.setTag(holder);

		} else {
			holder = (CookStepViewHolder) convertView.getTag();
		}
		bindStep(holder, data);
		return convertView;
	}

	/**
	 * Every bind first hides the optional sections and removes the views added by earlier binds,
	 * so a recycled row shows nothing from the step it held before.
	 */
	private void bindStep(CookStepViewHolder holder, CookingStepKitchenMode data) {
		holder.shicaiLayout.setVisibility(View.GONE);
		holder.timeLayout.setVisibility(View.GONE);
		holder.imgLayout.setVisibility(View.GONE);
		holder.stepNumber.setVisibility(View.INVISIBLE);
		holder.firstImgLayout.removeAllViews();
		holder.imgLayout.removeAllViews();
		holder.contentLayout.removeAllViews();
		// Step rows get a heading. If a title exists, the title layout shows the number and title;
		// otherwise a plain label is used, e.g. stepNo 3 gives "- 步骤 3 -".
		if (data.isStep) {
			if (!CommonUtils.isBlank(data.title)) {
				holder.stepNumber.setVisibility(View.GONE);
				holder.titleLayout.setVisibility(View.VISIBLE);
				holder.titleNumber.setText("" + data.stepNo);
				holder.titleText.setText(data.title);
			} else {
				String text = "- 步骤 " + data.stepNo + " -";
				holder.stepNumber.setVisibility(View.VISIBLE);
				holder.titleLayout.setVisibility(View.GONE);
				holder.stepNumber.setText(text);

			}
			// The first picture goes into its own container, apart from the image list built
			// below.
			if (data.firstPic != null) {
				ImageView imageView = createImageView(data.firstPic);
				holder.firstImgLayout.addView(imageView);
			}
			// Each paragraph inflates a fresh text view, and a null paragraph text is shown as
			// empty.
			if (data.text.size() > 0) {
				holder.contentLayout.setVisibility(View.VISIBLE);
				for (int i = 0; i < data.text.size(); i++) {
					CookDetailCookingParagraph paragraph = data.text.get(i);
					TextView textView = (TextView) View.inflate(activity, R.layout.item_cook_detail_txt_content, null);
					textView.setText(CommonUtils.nullToEmpty(paragraph.d));
					holder.contentLayout.addView(textView);
					// A paragraph with ingredients or a time shows that section, and later
					// paragraphs without them leave it shown.
					if (!TextUtils.isEmpty(paragraph.shicai)) {
						holder.shicaiLayout.setVisibility(View.VISIBLE);
						holder.shicaiContent.setText(paragraph.shicai);
					}

					if (paragraph.u_time != null && !TextUtils.isEmpty(paragraph.u_time.title)) {
						holder.timeLayout.setVisibility(View.VISIBLE);
						holder.timeContent.setText(paragraph.u_time.title);
					}
				}

			} else
				holder.contentLayout.setVisibility(View.GONE);

			// Step images are stacked in list order, each sized by createImageView.
			if (data.pic.size() > 0) {
				holder.imgLayout.setVisibility(View.VISIBLE);
				for (int i = 0; i < data.pic.size(); i++) {
					ImageView imageView = createImageView(data.pic.get(i));
					holder.imgLayout.addView(imageView);
				}

			} else {
				holder.imgLayout.setVisibility(View.GONE);
			}
		} else {
			// Non-step rows hide both heading forms and never show firstPic. With no paragraphs,
			// the content layout keeps its earlier visibility but was emptied above.
			holder.stepNumber.setVisibility(View.GONE);
			holder.titleLayout.setVisibility(View.GONE);
			if (data.text.size() > 0) {
				holder.contentLayout.setVisibility(View.VISIBLE);
				for (int i = 0; i < data.text.size(); i++) {
					CookDetailCookingParagraph paragraph = data.text.get(i);
					TextView textView = (TextView) View.inflate(activity, R.layout.item_cook_detail_txt_content, null);
					textView.setText(CommonUtils.nullToEmpty(paragraph.d));
					holder.contentLayout.addView(textView);
					if (!TextUtils.isEmpty(paragraph.shicai)) {
						holder.shicaiLayout.setVisibility(View.VISIBLE);
						holder.shicaiContent.setText(paragraph.shicai);
					}

					if (paragraph.u_time != null && !TextUtils.isEmpty(paragraph.u_time.title)) {
						holder.timeLayout.setVisibility(View.VISIBLE);
						holder.timeContent.setText(paragraph.u_time.title);
					}
				}

			}

			if (data.pic.size() > 0) {
				holder.imgLayout.setVisibility(View.VISIBLE);
				for (int i = 0; i < data.pic.size(); i++) {
					ImageView imageView = createImageView(data.pic.get(i));
					holder.imgLayout.addView(imageView);
				}

			} else {
				holder.imgLayout.setVisibility(View.GONE);
			}
		}
	}

	private ImageView createImageView(CookDetailCookingParagraph pic) {
		ImageView imageView = new ImageView(activity);
		// Height keeps the picture's aspect ratio at contentWidth and is truncated to int; e.g.
		// contentWidth 1020 with w 600 and h 400 gives 680.
		int height = (int) (contentWidth * pic.h / pic.w);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(contentWidth, height);
		params.bottomMargin = DensityUtils.dipToPx(activity, 10);
		imageView.setLayoutParams(params);
		((LinearLayout.LayoutParams) imageView.getLayoutParams()).bottomMargin = DensityUtils.dipToPx(activity, 10);
		// FIT_XY fills the computed box, which already has the picture's ratio, so the image is
		// not distorted.
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		activity.imageLoader.loadImage(pic.d, imageView);
		return imageView;
	}

	/**
	 * Holds the row's fixed child views, found once at inflation and reused by every later bind.
	 */
	class CookStepViewHolder {
		TextView stepNumber;
		public TextView titleText;
		public TextView titleNumber;
		public LinearLayout titleLayout;
		LinearLayout contentLayout;
		ImageView shicaiIcon;
		ImageView timeIcon;
		TextView timeContent;
		TextView shicaiContent;
		LinearLayout shicaiLayout;
		LinearLayout timeLayout;
		LinearLayout imgLayout;
		LinearLayout firstImgLayout;
	}
}
