/*
 * Feeds a pinned-section list with a recipe's cooking steps. setSteps copies the given steps and
 * builds items, putting a header row of view type 1 before each step flagged isStep. getView
 * inflates or recycles one row per type. It binds header rows inline and sends content rows to
 * bindStepItem, which rebuilds their text and image children on every bind. buildImageView sizes
 * each picture to contentWidth, keeps its aspect ratio, and loads it through the activity's image
 * loader.
 */
package com.caltarel.meishi.adapter;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.mode.CookDetailCookingParagraph;
import com.caltarel.meishi.mode.CookingStepKitchenMode;
import com.caltarel.meishi.ui.CookDetailActivity;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.util.DensityUtils;
import com.caltarel.meishi.view.PinnedSectionListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 每一步为一些的数据结构，每一步的第一项数据之前添加一个步骤序号的text。
 */
public class CookDetailStepAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {
	/**
	 * Supplies the context for inflating rows, the screen width and the image loader used for
	 * pictures.
	 */
	CookDetailActivity activity;
	/**
	 * 最源始的步骤数
	 */
	List<CookingStepKitchenMode> steps = new ArrayList<CookingStepKitchenMode>();
	/**
	 * 邮数字(步骤序号)包装后的列表
	 */
	List<CookingStepKitchenMode> items = new ArrayList<CookingStepKitchenMode>();
	/**
	 * Width in pixels given to every step picture: the activity's screenWidth2 minus 20dp, which
	 * is unitPadding plus 4.
	 */
	int contentWidth;
	final int unitPadding = 16;
	/**
	 * 10dp converted to pixels, used as row padding in bindStepItem.
	 */
	private int padding;

	public CookDetailStepAdapter(CookDetailActivity activity) {
		this.activity = activity;
		this.contentWidth = activity.screenWidth2 - DensityUtils.dpToPx(activity, unitPadding + 4);
		padding = DensityUtils.dpToPx(activity, 10);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	/**
	 * A null list changes nothing. Each header row copies stepNo and title from its step. It has
	 * isStep false and item_type 1, so getItemViewType sends it to the title layout. Example:
	 * steps A (isStep) and B (not a step) give items [header of A, A, B].
	 */
	public void setSteps(List<CookingStepKitchenMode> steps) {
		if (steps != null) {
			this.steps.clear();
			this.steps.addAll(steps);

			// 填充items
			for (int i = 0; i < steps.size(); i++) {
				CookingStepKitchenMode step = steps.get(i);
				if (step.isStep) {
					// 只有步骤type的才显示步骤序号
					CookingStepKitchenMode mode = new CookingStepKitchenMode();
					mode.stepNo = step.stepNo;
					mode.title = step.title;
					mode.isStep = false;
					mode.item_type = 1;
					items.add(mode);
				}
				items.add(step);
			}

			notifyDataSetChanged();
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		StepViewHolder viewHolder = null;
		TitleViewHolder titleView = null;
		CookingStepKitchenMode mode = items.get(position);

		// getViewTypeCount returns 2, so every item_type must be 0 or 1. Type 0 is a content row
		// and type 1 is a header built in setSteps.
		int type = getItemViewType(position);
		// A new row stores its holder as the tag. The list only hands back a recycled view of the
		// same view type, so the cast of its tag in the else branch matches.
		if (convertView == null) {
			switch (type) {
				case 0:
					viewHolder = new StepViewHolder();
					convertView = View.inflate(activity, R.layout.item_step_cookdetail, null);
					viewHolder.contentLayout = (LinearLayout) convertView.findViewById(R.id.ll_cook_step_content);
					viewHolder.shicaiIcon = (ImageView) convertView.findViewById(R.id.iv_step_shicai_icon);
					viewHolder.shicaiText = (TextView) convertView.findViewById(R.id.tv_step_shicai_content);
					viewHolder.timeIcon = (ImageView) convertView.findViewById(R.id.iv_step_time_icon);
					viewHolder.timeText = (TextView) convertView.findViewById(R.id.tv_step_time_content);
					viewHolder.shicaiLayout = (LinearLayout) convertView.findViewById(R.id.ll_step_shicai);
					viewHolder.timeLayout = (LinearLayout) convertView.findViewById(R.id.ll_step_time);
					viewHolder.imgLayout = (LinearLayout) convertView.findViewById(R.id.ll_step_img);
					viewHolder.firstImgLayout = (LinearLayout) convertView.findViewById(R.id.ll_step_img_first);

					convertView.setTag(viewHolder);
					break;
				case 1:
					convertView = View.inflate(activity, R.layout.item_recipe_step_title, null);
					titleView = new TitleViewHolder();
					titleView.numberText = (TextView) convertView.findViewById(R.id.tv_cook_step_number);
					titleView.titleText = (TextView) convertView.findViewById(R.id.tv_cook_step_title_text);
					titleView.stepLabel = (TextView) convertView.findViewById(R.id.tv_cook_step_title);
					titleView.titleLayout = (LinearLayout) convertView.findViewById(R.id.ll_cook_step_title);
					convertView.setTag(titleView);
					break;
			}
		} else {
			switch (type) {
				case 0:
					viewHolder = (StepViewHolder) convertView.getTag();
					break;
				case 1:
					titleView = (TitleViewHolder) convertView.getTag();
					break;
			}
		}

		switch (type) {
			case 0:
				bindStepItem(convertView, viewHolder, mode);
				break;
			case 1:
				String title = mode.title;
				// A titled step shows its number in stepLabel next to the title. An untitled one
				// shows only numberText; for example, stepNo 3 gives "- 步骤 3 -".
				if(!CommonUtils.isBlank(title)){
					titleView.numberText.setVisibility(View.GONE);
					titleView.titleLayout.setVisibility(View.VISIBLE);
					titleView.stepLabel.setText(""+mode.stepNo);
					titleView.titleText.setText(mode.title);
				} else {
					String txt = "- 步骤 " + mode.stepNo + " -";
					titleView.numberText.setVisibility(View.VISIBLE);
					titleView.titleLayout.setVisibility(View.GONE);
					titleView.numberText.setText(txt);
				}
				break;
		}

		return convertView;
	}

	class StepViewHolder {
		LinearLayout contentLayout;
		LinearLayout shicaiLayout;
		ImageView shicaiIcon;
		TextView shicaiText;

		LinearLayout timeLayout;
		ImageView timeIcon;
		TextView timeText;

		/**
		 * 存放所有步骤图片（除第一张）
		 */
		LinearLayout imgLayout;
		/**
		 * 第一张特写的图片
		 */
		LinearLayout firstImgLayout;
	}

	class TitleViewHolder
	{
		 //记载步骤序号
		 public TextView numberText;
		 //步骤右边的标题
		 public TextView titleText;
		 //记载步骤序号
		 public TextView stepLabel;
		 //步骤标题（右边）容器
		 public LinearLayout titleLayout;
	}

	/**
	 * Rows are recycled, so this first hides the optional rows and removes every child left from
	 * the last bind before adding new ones.
	 */
	private void bindStepItem(View view, StepViewHolder viewHolder, CookingStepKitchenMode mode) {
		viewHolder.shicaiLayout.setVisibility(View.GONE);
		viewHolder.timeLayout.setVisibility(View.GONE);
		viewHolder.imgLayout.setVisibility(View.GONE);
		viewHolder.firstImgLayout.removeAllViews();
		viewHolder.imgLayout.removeAllViews();
		viewHolder.contentLayout.removeAllViews();

		// Step items get padding on all four sides and may add a first close-up picture before
		// their text.
		if (mode.isStep) {
			view.setPadding(padding, padding, padding, padding);
			if (mode.firstPic != null) {
				ImageView imgView0 = buildImageView(mode.firstPic);
				viewHolder.firstImgLayout.addView(imgView0);
			}

			if (mode.text.size() > 0) {
				viewHolder.contentLayout.setVisibility(View.VISIBLE);
				for (int i = 0; i < mode.text.size(); i++) {
					CookDetailCookingParagraph text = mode.text.get(i);
					TextView textview = (TextView) View.inflate(activity, R.layout.item_cook_detail_txt_content, null);
					textview.setText(CommonUtils.nullToEmpty(text.d));
					// Size in sp is textSizeStep * 2 + 16, so a textSizeStep of 1 gives 18sp.
					textview.setTextSize(TypedValue.COMPLEX_UNIT_SP, CookDetailActivity.textSizeStep * 2 + 16);
					viewHolder.contentLayout.addView(textview);
					// The shicai and time rows are single views. A paragraph with ingredients or
					// a time shows its row, and later paragraphs without them leave it shown.
					if (!TextUtils.isEmpty(text.shicai)) {
						viewHolder.shicaiLayout.setVisibility(View.VISIBLE);
						viewHolder.shicaiText.setText(text.shicai);
					}

					if (text.u_time != null && !TextUtils.isEmpty(text.u_time.title)) {
						viewHolder.timeLayout.setVisibility(View.VISIBLE);
						viewHolder.timeText.setText(text.u_time.title);
					}

				}
			} else {
				viewHolder.contentLayout.setVisibility(View.GONE);
			}
			// The remaining pictures go into imgLayout, one ImageView each, in list order.
			if (mode.pic.size() > 0) {
				viewHolder.imgLayout.setVisibility(View.VISIBLE);
				for (int i = 0; i < mode.pic.size(); i++) {
					CookDetailCookingParagraph pic = mode.pic.get(i);
					ImageView imgView = buildImageView(pic);
					viewHolder.imgLayout.addView(imgView);
				}
			} else {
				viewHolder.imgLayout.setVisibility(View.GONE);
			}
		} else {
			// For non-step items, an is_fmap of "1" drops the top and bottom padding and keeps
			// 10dp at the left and right.
			if (!"1".equals(mode.is_fmap)) {
				view.setPadding(padding, padding, padding, padding);
			} else {
				view.setPadding(padding, 0, padding, 0);
			}

			if (mode.text.size() > 0) {
				viewHolder.contentLayout.setVisibility(View.VISIBLE);
				for (int i = 0; i < mode.text.size(); i++) {
					CookDetailCookingParagraph text = mode.text.get(i);

					TextView textview = (TextView) View.inflate(activity, R.layout.item_cook_detail_txt_content, null);
					textview.setText(CommonUtils.nullToEmpty(text.d));

					viewHolder.contentLayout.addView(textview);

					if (!TextUtils.isEmpty(text.shicai)) {
						viewHolder.shicaiLayout.setVisibility(View.VISIBLE);
						viewHolder.shicaiText.setText(text.shicai);
					}

					if (text.u_time != null && !TextUtils.isEmpty(text.u_time.title)) {
						viewHolder.timeLayout.setVisibility(View.VISIBLE);
						viewHolder.timeText.setText(text.u_time.title);
					}
				}
			}
			if (mode.pic.size() > 0) {
				viewHolder.imgLayout.setVisibility(View.VISIBLE);
				for (int i = 0; i < mode.pic.size(); i++) {
					CookDetailCookingParagraph pic = mode.pic.get(i);
					ImageView imgView = buildImageView(pic);
					viewHolder.imgLayout.addView(imgView);
				}
			} else {
				viewHolder.imgLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The height keeps the picture's aspect ratio at width contentWidth. With contentWidth 1000,
	 * pic.w 400 and pic.h 300, the height is 1000 * 300 / 400 = 750. FIT_XY then stretches the
	 * bitmap to exactly that box.
	 */
	private ImageView buildImageView(CookDetailCookingParagraph pic) {
		ImageView imgView = new ImageView(activity);
		int imgHeight = (int) (contentWidth * pic.h / pic.w);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(contentWidth, imgHeight);
		lp.bottomMargin = DensityUtils.dpToPx(activity, 10);
		imgView.setLayoutParams(lp);
		LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) imgView.getLayoutParams();
		lp2.bottomMargin = DensityUtils.dpToPx(activity, 10);
		imgView.setScaleType(ImageView.ScaleType.FIT_XY);
		activity.imageLoader.loadImage(pic.d, imgView);
		return imgView;
	}

	@Override
	public boolean isItemViewTypePinned(int position) {
		return position == 1;
	}

	@Override
	public int getItemViewType(int position) {
		return items.get(position).item_type;
	}

	@Override
	public int getViewTypeCount() {
		// Matches the two item_type values, 0 for content rows and 1 for step headers.
		return 2;
	}
}
