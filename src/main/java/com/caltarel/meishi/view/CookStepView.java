/*
 * Shows one recipe step built from paragraphs that are fed in one at a time through addParagraph
 * and then drawn by render. The first image paragraph becomes the main picture, shown above the
 * text. Every other paragraph fills in the step label, the text, the ingredient row, the time row
 * or an extra image. render clears both image containers before it adds to them, so it can be
 * called again. When clicks are enabled, a tap opens the kitchen-mode screen, passing the dish id,
 * the title, the step number found by the last render and the wrapped steps JSON.
 */
package com.caltarel.meishi.view;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.util.DensityUtils;
import com.caltarel.meishi.mode.CookDetailCookingParagraph;
import com.caltarel.meishi.ui.CookDetailActivity;
import com.caltarel.meishi.ui.CookStepKitchenModeActivity;

import java.util.ArrayList;
import java.util.List;

public class CookStepView extends RelativeLayout implements View.OnClickListener {

	private TextView stepNumberText;

	private ImageView shicaiIcon;

	private TextView shicaiText;

	private ImageView timeIcon;

	private TextView timeText;

	private TextView contentText;

	private LinearLayout shicaiLayout, timeLayout;

	private LinearLayout imageLayout;

	private LinearLayout firstImageLayout;

	private View rootView;
	private String stepsJson;
	private String dishId;

	int stepWidth = 0;

	CookDetailActivity activity;

	int stepNo = 0;
	private String preTitle;

	List<CookDetailCookingParagraph> paragraphs = new ArrayList<CookDetailCookingParagraph>();

	CookDetailCookingParagraph mainParagraph;
	public CookStepView(CookDetailActivity activity, String stepsJson, String dishId, String preTitle) {
		super(activity);
		this.dishId = dishId;
		// Wraps the raw JSON array in an object under the key "steps", so "[...]" becomes
		// {"steps":[...]} before it goes to kitchen mode.
		this.stepsJson = "{\"steps\":" + stepsJson + "}";
		this.activity = activity;
		this.preTitle = preTitle;
		// Every step image is sized to this width, which is the activity's screenWidth2 minus
		// 32dp.
		this.stepWidth = this.activity.screenWidth2 - DensityUtils.dpToPx(this.activity, 32.0f);
		initViews();
	}

	public String getText() {
		// The step number is joined to the text with no separator, so step 3 with "Boil" gives
		// "3Boil". stepNo stays 0 until render parses a step.
		return stepNo + contentText.getText().toString();
	}
	
	public String getContent(){
		return contentText.getText().toString();
	}
	
	public void setContentTextSize(int unit,float size){
		contentText.setTextSize(unit, size);
	}
	
	public void setStepNumberTextSize(int unit,float size){
		stepNumberText.setTextSize(unit, size);
	}
	
	/**
	 * Passing false removes the listener, so onClick no longer fires.
	 */
	public void setStepClickable(boolean clickable){
		if(clickable){
			rootView.setOnClickListener(this);
		}else{
			rootView.setOnClickListener(null);
		}
	}

	private void initViews() {
		rootView = View.inflate(activity, R.layout.item_step_cookdetail, this);
		stepNumberText = (TextView) rootView.findViewById(R.id.tv_cook_step_number);
		contentText = (TextView) rootView.findViewById(R.id.tv_step_content);

		shicaiIcon = (ImageView) rootView.findViewById(R.id.iv_step_shicai_icon);
		shicaiText = (TextView) rootView.findViewById(R.id.tv_step_shicai_content);
		timeIcon = (ImageView) rootView.findViewById(R.id.iv_step_time_icon);
		timeText = (TextView) rootView.findViewById(R.id.tv_step_time_content);

		shicaiLayout = (LinearLayout) rootView.findViewById(R.id.ll_step_shicai);
		timeLayout = (LinearLayout) rootView.findViewById(R.id.ll_step_time);
		imageLayout = (LinearLayout) rootView.findViewById(R.id.ll_step_img);
		firstImageLayout = (LinearLayout) rootView.findViewById(R.id.ll_step_img_first);

		// These rows stay hidden until render finds data for them. The number is INVISIBLE rather
		// than GONE, so it still keeps its space in the layout.
		shicaiLayout.setVisibility(GONE);
		timeLayout.setVisibility(GONE);
		imageLayout.setVisibility(GONE);
		stepNumberText.setVisibility(View.INVISIBLE);
	}

	public void addParagraph(CookDetailCookingParagraph item) {
		// Only the first paragraph with dt "1" becomes the main image. Later image paragraphs and
		// all other paragraphs are kept in arrival order.
		if (mainParagraph == null && "1".equals(item.dt)) {
			mainParagraph = item;
		} else {
			paragraphs.add(item);
		}		
	}

	public int getStepNo() {
		return stepNo;
	}

	public void render() {
		// Clearing first means a second render does not duplicate the main image.
		firstImageLayout.removeAllViews();
		if (mainParagraph != null) {
			if ("1".equals(mainParagraph.showNum)) {
				stepNumberText.setVisibility(VISIBLE);
				stepNumberText.setText("步骤 " + mainParagraph.step);
			}
			ImageView mainImageView = new ImageView(activity);
			// The height keeps the source aspect ratio. With stepWidth 1000, w 800 and h 600, the
			// height is 750, and the int cast truncates any fraction.
			int height = (int) (stepWidth * mainParagraph.h / mainParagraph.w);
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(stepWidth, height);
			p.bottomMargin = DensityUtils.dpToPx(activity, 10.0f);
			mainImageView.setLayoutParams(p);
			firstImageLayout.addView(mainImageView);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mainImageView.getLayoutParams();
			lp.bottomMargin = DensityUtils.dpToPx(activity, 10.0f);
			mainImageView.setScaleType(ImageView.ScaleType.FIT_XY);
			activity.imageLoader.displayImage(mainParagraph.d, mainImageView);

		}

		imageLayout.removeAllViews();
		for (int i = 0; i < paragraphs.size(); i++) {
			CookDetailCookingParagraph item = paragraphs.get(i);
			// Each parseable step overwrites stepNo, so after the loop it holds the last parseable
			// step. An unparseable step leaves the earlier value in place.
			try {
				stepNo = Integer.parseInt(item.step);
			} catch (NumberFormatException e) {
			}
			// If several paragraphs have showNum "1", the last one sets the label text.
			if ("1".equals(item.showNum)) {
				stepNumberText.setVisibility(VISIBLE);
				stepNumberText.setText("步骤 " + item.step);
			}
			// A dt "0" paragraph is text. A later text paragraph overwrites the content and
			// re-decides both rows, while an empty d keeps the previous text.
			if ("0".equals(item.dt)) {
				if (!TextUtils.isEmpty(item.d)) {
					contentText.setText(item.d);
				}
				if (!TextUtils.isEmpty(item.shicai)) {
					shicaiLayout.setVisibility(VISIBLE);
					shicaiText.setText(item.shicai);
				} else {
					shicaiLayout.setVisibility(GONE);
				}

				if (item.u_time != null && !TextUtils.isEmpty(item.u_time.title)) {
					timeLayout.setVisibility(VISIBLE);
					timeText.setText(item.u_time.title);
				} else {
					timeLayout.setVisibility(GONE);
				}

			} else if ("1".equals(item.dt)) {

				// Any dt other than "0" or "1" is skipped.
				imageLayout.setVisibility(VISIBLE);
				ImageView iv = new ImageView(activity);
				// 按原始比例重新设置大小
				int stepHeight = (int) (stepWidth * item.h / item.w);
				LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(stepWidth, stepHeight);
				p.bottomMargin = DensityUtils.dpToPx(activity, 10.0f);
				iv.setLayoutParams(p);

				imageLayout.addView(iv);
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) iv.getLayoutParams();
				lp.bottomMargin = DensityUtils.dpToPx(activity, 10.0f);
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				activity.imageLoader.displayImage(item.d, iv);

			}
		}
		invalidate();

	}

	@Override
	public void onClick(View v) {
			StatisticsHelper.logEvent(activity, "CookDetail", "cook_setp_click");
			Intent intent = new Intent(activity, CookStepKitchenModeActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("dish_id", dishId);
			intent.putExtra("pre_title", preTitle);
			// The step number sent is the one found by the most recent render, or 0 if render has
			// not run.
			intent.putExtra("step_number", stepNo);
			intent.putExtra("steps_json", stepsJson);
			activity.startActivity(intent);
	}
}
