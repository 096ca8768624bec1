/*
 * Hosts the guanzhu and fensi lists as two tabs over a ViewPager whose pages come from
 * FollowPagerAdapter for the uid extra. onCreate builds the views, then picks and colours the
 * starting tab from is_follow. Tab clicks and page swipes both update currentTab, the tab colours
 * and a sliding underline; a tab click also moves the pager.
 */
package com.caltarel.meishi.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.adapter.FollowPagerAdapter;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.util.DensityUtils;

public class FollowNewActivity extends BaseActivity {
	
	View titleBar;
	TextView titleTextView;
	TextView preTitleView;
	String title;
	String preTitle;
	boolean isFollowMode;
	/**
	 * Holds this activity for the analytics calls made from inner listeners.
	 */
	FollowNewActivity activity;
	String userId;
	String extra;
	private static final String PAGE_KEY = "fansAndguanzhu";

	private LinearLayout titleBarLayout;
	/**
	 * Index 0 is the guanzhu tab and index 1 the fensi tab, matching FOLLOW_TAB, FANS_TAB and the
	 * pager pages.
	 */
	TextView[] tabViews = new TextView[2];
	private View scrollLine;
	/**
	 * After initViews this is one tab's width including its padding, so tab i's underline offset
	 * is i*tabWidth.
	 */
	private int tabWidth;
	private ViewPager viewPager;
	int currentTab = 0;
	public static final int FOLLOW_TAB = 0;
	public static final int FANS_TAB = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow_new);
        activity = this;
        title = getIntent().getStringExtra("title");
        preTitle = getIntent().getStringExtra("pre_title");
        userId = getIntent().getStringExtra("uid");
        isFollowMode = getIntent().getBooleanExtra("is_follow",false);
        
        // finish() only schedules the close; setup below still runs.
        if(userId == null || "".equals(userId)){
        	finish();
		}
        initViews();
        if(isFollowMode){
        	tabViews[0].setTextColor(getResources().getColor(R.color.color_ff4c39));
        	tabViews[1].setTextColor(getResources().getColor(R.color.color_63));
        	viewPager.setCurrentItem(FOLLOW_TAB);
        }else{
        	tabViews[0].setTextColor(getResources().getColor(R.color.color_63));
        	tabViews[1].setTextColor(getResources().getColor(R.color.color_ff4c39));
        	// Changing pages here runs the page change listener set in initViews, which slides the
        	// underline from tab 0 to the fensi tab.
        	viewPager.setCurrentItem(FANS_TAB);
        }
	}
	
	private void initViews(){
		findViewById(R.id.ll_title_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		tabViews[0] = (TextView)findViewById(R.id.tv_guanzhu);
		tabViews[1] = (TextView)findViewById(R.id.tv_fensi);
		tabViews[0].setOnClickListener(tabClickListener);
		tabViews[1].setOnClickListener(tabClickListener);
		scrollLine = findViewById(R.id.v_scroll_line);
		DensityUtils.adjustView(tabViews[0]);
		tabWidth = tabViews[0].getMeasuredWidth();
		// The underline is as wide as the tab text; its margins below equal the padding, so it
		// sits under the text.
		scrollLine.getLayoutParams().width = tabWidth;
		// spread both tabs evenly over the width left beside the 160dp of other title content
		int padding = (displayWidth - DensityUtils.dpToPx(this, 160.0F) - tabWidth*2)/4;
		tabViews[0].setPadding(padding, 0, padding, 0);
		tabViews[1].setPadding(padding, 0, padding, 0);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) scrollLine.getLayoutParams();
		params.leftMargin = params.rightMargin = padding;
		tabWidth +=2*padding;
		
		viewPager = (ViewPager)findViewById(R.id.viewpager);
		viewPager.setAdapter(new FollowPagerAdapter(this, userId, title));
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Runs before currentTab changes, so currentTab still names the old tab and the
				// underline slides from there to the new one.
				animateScrollLine(scrollLine, currentTab*tabWidth, position * tabWidth);
				tabViews[currentTab].setTextColor(getResources().getColor(R.color.color_63));
				StatisticsHelper.logEvent(activity,PAGE_KEY, "fansAndGuanzhu_pageSelected"+position);
				currentTab = position;
				tabViews[currentTab].setTextColor(getResources().getColor(R.color.color_ff4c39));
				
			}
		});
	}
	/**
	 * Clicking the tab already shown returns early, leaving colours and pager as they are.
	 */
	View.OnClickListener tabClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_guanzhu:
				if(currentTab != FOLLOW_TAB){
					StatisticsHelper.logEvent(activity, PAGE_KEY, "guanzhu_click");
					animateScrollLine(scrollLine, currentTab*tabWidth, FOLLOW_TAB * tabWidth);
					tabViews[currentTab].setTextColor(getResources().getColor(R.color.color_63));
					currentTab = FOLLOW_TAB;
				}else{
					return;
				}
				break;
			case R.id.tv_fensi:
				if(currentTab != FANS_TAB){
					StatisticsHelper.logEvent(activity, PAGE_KEY, "fans_click");
					animateScrollLine(scrollLine, currentTab*tabWidth, FANS_TAB * tabWidth);
					tabViews[currentTab].setTextColor(getResources().getColor(R.color.color_63));
					currentTab = FANS_TAB;
				}else{
					return;
				}
				break;
			}
			tabViews[currentTab].setTextColor(getResources().getColor(R.color.color_ff4c39));
			// Colours and the underline are already updated; this only moves the pager.
			viewPager.setCurrentItem(currentTab);
			
		}
	};
	
	
	private void animateScrollLine(View scrollLine,float fromX,float toX){
		final TranslateAnimation ta = new TranslateAnimation(fromX, toX, 0, 0);
		ta.setDuration(300);
		// A TranslateAnimation does not move the view itself, so fill-after keeps the underline
		// drawn at its end point; each new slide starts from the offset computed from currentTab.
		ta.setFillAfter(true);
		scrollLine.startAnimation(ta);
	}

	@Override
	protected void onPause() {
		StatisticsHelper.recordPageView("ms_guanzhu_fensi");
		super.onPause();
	}

	@Override
	protected void onResume() {
		StatisticsHelper.recordEvent(PAGE_KEY);
		StatisticsHelper.logEvent(this, PAGE_KEY, "page_show");
		super.onResume();
	}
	

}
