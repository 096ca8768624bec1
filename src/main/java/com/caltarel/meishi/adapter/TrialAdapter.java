/*
 * Lists trial offers from a location result, one inflated row per entry, each showing an image,
 * title, date and an apply button. getView builds rows with a cached view holder and sizes the
 * image once, at inflation, to itemWidth minus padding on both sides. Each row has two click
 * handlers: both log a statistics event under eventKey, labeled with sourceType and the position.
 * One then opens the free-apply screen with the trial id; the other opens a web view with the
 * trial's url and details. Entries are copied into the adapter's own list by the constructor and
 * by addTrials.
 */
package com.caltarel.meishi.adapter;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.netresponse.TrialLocationResult;
import com.caltarel.meishi.ui.BaseActivity;
import com.caltarel.meishi.ui.FreeApplyActivity;
import com.caltarel.meishi.ui.MyWebView2;
import com.caltarel.meishi.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class TrialAdapter extends BaseAdapter {
	BaseActivity activity;
	/**
	 * The adapter keeps its own list and copies entries into it, so the caller's list is never
	 * changed.
	 */
	List<TrialLocationResult.TrialLocationInfo> trials = new ArrayList<TrialLocationResult.TrialLocationInfo>();
	int itemWidth;
	String sourceType;
	private int padding;
	String eventKey;

	public TrialAdapter(BaseActivity activity, int itemWidth,
			List<TrialLocationResult.TrialLocationInfo> list, String eventKey, String sourceType) {
		super();
		this.activity = activity;
		this.itemWidth = itemWidth;
		if (list != null) {
			this.trials.addAll(list);
		}
		// Converts 10dp to pixels for the current screen density; the image width subtracts this
		// on both sides.
		this.padding = DensityUtils.dip2px(activity, 10.0F);
		this.sourceType = sourceType;
		this.eventKey = eventKey;
	}

	@Override
	public int getCount() {
		return trials.size();
	}

	/**
	 * A null list adds nothing but still refreshes the view.
	 */
	public void addTrials(List<TrialLocationResult.TrialLocationInfo> list) {
		if (list != null) {
			this.trials.addAll(list);
		}
		notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		return trials.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class TrialViewHolder {
		ImageView iconView;
		public View divider;
		TextView titleText;
		LinearLayout applyLayout;
		TextView applyTimeText;
		TextView applyText;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		TrialViewHolder holder;
		final TrialLocationResult.TrialLocationInfo trial = trials.get(position);
		if (convertView == null) {
			holder = new TrialViewHolder();
			convertView = View.inflate(activity, R.layout.item_trial, null);
			convertView.setTag(holder);
			holder.iconView = (ImageView) convertView
					.findViewById(R.id.iv_trial_icon);
			holder.titleText = (TextView) convertView
					.findViewById(R.id.tv_trial_title);
			holder.applyLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_trial_apply);
			holder.applyTimeText = (TextView) convertView
					.findViewById(R.id.tv_trial_apply_time);
			holder.applyText = (TextView) convertView
					.findViewById(R.id.tv_trial_apply);
			holder.divider = convertView.findViewById(R.id.v_line);
			// Set only when the row is inflated, since recycled rows keep their layout params;
			// itemWidth 720 with 30px padding (10dp at 3x) gives 660px.
			holder.iconView.getLayoutParams().width = itemWidth - padding * 2;
		} else {
			holder = (TrialViewHolder) convertView.getTag();
		}
		
		// The first row hides its divider, so dividers appear only between rows; both branches are
		// needed because rows are recycled.
		if (position == 0){
			holder.divider.setVisibility(View.GONE);
		} else {
			holder.divider.setVisibility(View.VISIBLE);
		}

		activity.imageLoader.loadImage(trial.image, holder.iconView);
		
		holder.titleText.setText(trial.title);
		holder.applyTimeText.setText(trial.date);
		
		// isfree is a string compared on the literal's side, so a null value leaves the apply
		// layout hidden instead of throwing.
		if("1".equals(trial.isfree)){
			holder.applyLayout.setVisibility(View.VISIBLE);
		} else {
			holder.applyLayout.setVisibility(View.GONE);
			
		}

		// An is_over of 1 hides only the apply button; the layout with the date stays as isfree
		// decides.
		if (1 == trial.is_over) {
			holder.applyText.setVisibility(View.GONE);
		} else {
			holder.applyText.setVisibility(View.VISIBLE);
		}

		// Listeners are reassigned on every bind so the captured trial and position match the
		// entry now in this row.
		holder.applyText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// sourceType "home" at position 2 logs "homefreeApply_click_2".
				StatisticsHelper.logEvent(activity, eventKey, sourceType
						+ "freeApply_click_" + position);
				Intent intent = new Intent(activity, FreeApplyActivity.class);
				intent.putExtra("srcType", sourceType);
				intent.putExtra("id", trial.id);
				activity.startActivity(intent);
			}
		});

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StatisticsHelper.logEvent(activity, eventKey, sourceType
						+ "listItem_click_" + position);
				Intent intent = new Intent(activity, MyWebView2.class);
				intent.putExtra("url", trial.url);
				intent.putExtra("srcType", sourceType);
				intent.putExtra("isfeel", trial.isfeel);
				intent.putExtra("icon", trial.icon);
				intent.putExtra("title", trial.title);
				intent.putExtra("date", trial.date);
				intent.putExtra("id", trial.id);
				activity.startActivity(intent);
			}
		});

		return convertView;
	}

	public static final int TYPE_PRIMARY = 0;
	public static final int TYPE_SECONDARY = 1;
}
