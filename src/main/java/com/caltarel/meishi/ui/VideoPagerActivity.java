/*
 * Hosts three video tabs over a ViewPager and keeps selectedIndex, the tab text colors and a
 * sliding underline in step, whether the user taps a tab or swipes a page. Tab clicks update the
 * state first and then set the pager's item, while swipes go through onPageSelected; both animate
 * the underline between multiples of tabWidth. The adapter's auto scroll runs only while page 0 is
 * shown, and it is stopped when the activity pauses.
 */
package com.caltarel.meishi.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.adapter.VideoPagerAdapter;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.util.DensityUtils;

public class VideoPagerActivity extends BaseActivity {

	VideoPagerActivity activity;

	public String statPage = "ms_video";

	private ViewPager viewPager;
	private VideoPagerAdapter pagerAdapter;

	/**
	 * Index of the highlighted tab, equal to the current pager page; also the underline's current
	 * offset in units of tabWidth.
	 */
	private int selectedIndex = 0;
	private TextView[] tabs = new TextView[3];
	private View scrollLine;
	/**
	 * First holds the measured text width of the first tab, then, after padding is added, the
	 * stride from one tab to the next.
	 */
	private int tabWidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_pager);
		activity = this;
		
		setSwipeBackEnable(false);
		
		initViews();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		StatisticsHelper.recordPageView(statPage);

		super.onPause();
		// Auto scroll stops after super.onPause; onPageSelected restarts it only when page 0 is
		// selected again.
		pagerAdapter.stopAutoScroll();
	}

	@Override
	protected void onResume() {
		StatisticsHelper.recordEvent(statPage);

		super.onResume();

		StatisticsHelper.logEvent(activity, statPage, "page_show");
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private void initViews() {

		findViewById(R.id.ll_title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				VideoPagerActivity.this.onBackPressed();
			}
		});
		
		
		((TextView)findViewById(R.id.tv_pre_title)).setText(CommonUtils.getFourSpaces(getIntent()));
		
		tabs[0] = (TextView) findViewById(R.id.tv_video_new);
		tabs[1] = (TextView) findViewById(R.id.tv_video_hot);
		tabs[2] = (TextView) findViewById(R.id.tv_video_album);

		tabs[0].setOnClickListener(tabClickListener);
		tabs[1].setOnClickListener(tabClickListener);
		tabs[2].setOnClickListener(tabClickListener);

		scrollLine = findViewById(R.id.v_scroll_line);
		
		// The padding spreads the width left after the 160 dp margin and the three tab texts
		// evenly over six sides. For example, width 1080 px, margin 480 px and tabs of 100 px each
		// give (1080 - 480 - 300) / 6 = 50 px per side.
		int margin = DensityUtils.dip2px(this, 160.0F);
		int padding;
		
		DensityUtils.measureView(tabs[0]);
		tabWidth = tabs[0].getMeasuredWidth();
		// The underline width is set to the text width before tabWidth is widened, so it spans the
		// text but not the padding.
		scrollLine.getLayoutParams().width = tabWidth;
		padding = (displayWidth - margin);
		padding -= tabWidth * 3;
		padding /= 6;
		
		tabs[0].setPadding(padding, 0, padding, 0);
		tabs[1].setPadding(padding, 0, padding, 0);
		tabs[2].setPadding(padding, 0, padding, 0);
		
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) scrollLine.getLayoutParams();
		// A left margin equal to the padding puts the underline under the first tab's text; with
		// the example numbers the stride becomes 100 + 2 * 50 = 200 px.
		params.leftMargin = padding;
		params.rightMargin = padding;
		tabWidth += padding * 2;
		
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		pagerAdapter = new VideoPagerAdapter(this);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (position == 0) {
					pagerAdapter.startAutoScroll();
				} else {
					pagerAdapter.stopAutoScroll();
				}
				
				// The animation starts from the old selectedIndex offset, so selectedIndex must be
				// updated only after this call. After a tab click, selectedIndex already equals
				// position, so this animation starts and ends at the same offset.
				moveScrollLine(scrollLine, selectedIndex * tabWidth,
						position * tabWidth);
				tabs[selectedIndex].setTextColor(getResources().getColor(
						R.color.color_63));

				StatisticsHelper.logEvent(activity, statPage, "drag_item_"
						+ position);
				selectedIndex = position;
				tabs[selectedIndex].setTextColor(getResources().getColor(
						R.color.color_ff4c39));
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		
		tabs[0].setTextColor(getResources().getColor(R.color.color_ff4c39));
	}
	
	View.OnClickListener tabClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A tap on the tab that is already selected returns early, without logging or moving
			// the pager.
			switch (v.getId()) {

			case R.id.tv_video_new:
				if (selectedIndex != 0) {
					StatisticsHelper.logEvent(activity, statPage, "click_item_0");
					
					moveScrollLine(scrollLine, selectedIndex * tabWidth, 0 * tabWidth);
					tabs[selectedIndex].setTextColor(getResources().getColor(R.color.color_63));
					selectedIndex = 0;
				} else {
					return;
				}
				break;
			case R.id.tv_video_hot:
				if (selectedIndex != 1) {
					StatisticsHelper.logEvent(activity, statPage, "click_item_1");

					moveScrollLine(scrollLine, selectedIndex * tabWidth, 1 * tabWidth);
					tabs[selectedIndex].setTextColor(getResources().getColor(R.color.color_63));
					selectedIndex = 1;
				} else {
					return;
				}
				break;
			case R.id.tv_video_album:
				if (selectedIndex != 2) {
					StatisticsHelper.logEvent(activity, statPage, "click_item_2");

					moveScrollLine(scrollLine, selectedIndex * tabWidth, 2 * tabWidth);
					tabs[selectedIndex].setTextColor(getResources().getColor(R.color.color_63));
					selectedIndex = 2;
				} else {
					return;
				}
				break;
			}
			
			// Setting the pager item also fires onPageSelected when the page changes, which
			// repeats the coloring for the same index.
			tabs[selectedIndex].setTextColor(getResources().getColor(R.color.color_ff4c39));
			viewPager.setCurrentItem(selectedIndex);
		}
	};

	/**
	 * The deltas are offsets from the underline's laid-out position, not from where the last
	 * animation left it. setFillAfter keeps it drawn at toXDelta after 300 ms, so callers pass the
	 * previous selectedIndex offset as the start.
	 */
	private void moveScrollLine(View view, float fromXDelta, float toXDelta) {
		TranslateAnimation animation = new TranslateAnimation(fromXDelta,
				toXDelta, 0, 0);
		animation.setDuration(300);
		animation.setFillAfter(true);
		view.startAnimation(animation);
	}
}
