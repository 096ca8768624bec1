package com.caltarel.meishi.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.adapter.SancanPagerAdapter;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.listeners.ClickInfoListener;
import com.caltarel.meishi.mode.NewHomeSancanInfo;
import com.caltarel.meishi.mode.SancanTimeInfo;
import com.caltarel.meishi.mode.SancanTitleInfo;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.util.DensityUtils;
import com.caltarel.meishi.util.ImageLoaderHelper;
import com.caltarel.meishi.util.TrackingUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Home-page meal-time block: five top tabs, a pager of large pictures and a strip of square
 * thumbnails, kept in step. Tab i covers items 3i to 3i+2, so item position / 3 gives the tab
 * index.
 */
public class SancanView extends RelativeLayout implements View.OnClickListener {

	private List<NewHomeSancanInfo> infoList;
	private List<SancanTitleInfo> titleList;
	private ViewPager bigViewPager;
	private View rootView;
	private LinearLayout smallListLayout;
	private String pageTag= "main3_HomePage";
	int selectedColor = Color.parseColor("#ff5151");
	int unselectedColor = Color.parseColor("#999999");
	private ClickInfoListener trackingHelper;
	public int currentIndex = 0;
	public ImageLoaderHelper imageLoader = new ImageLoaderHelper(R.drawable.loading_common_img);
	ArrayList<ImageView> tabIcons = new ArrayList<ImageView>();
	ArrayList<TextView> tabTitles = new ArrayList<TextView>();
	ArrayList<LinearLayout> tabLayouts = new ArrayList<LinearLayout>();
	public View selectedView;
	private HorizontalScrollView smallScrollView;
	private int itemSize;
	Activity activity;
	int screenWidth;
	int screenHeight;
	public SancanView(Activity context, List<NewHomeSancanInfo> infoList,List<SancanTitleInfo> titleList) {
		super(context);
		WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;// 获取分辨率宽度
		screenHeight = dm.heightPixels;// 获取分辨率高度
		this.activity = context;
		trackingHelper = new ClickInfoListener(activity, "首页", null, null, null, null);
		this.infoList = infoList;
		this.titleList = titleList;
		// Each item's index is set to its list position, because clicks, tracking events and the
		// position / 3 tab mapping all read info.index.
		if (infoList!=null) {
			for (int i = 0; i < infoList.size(); i++) {
				infoList.get(i).index = i;
			}
		}
		initViews();
	}

	public View findView(int resId) {
		return rootView.findViewById(resId);
	}

	private void initViews() {
		final SancanTimeInfo timeInfo = new SancanTimeInfo();
		rootView = inflate(activity, R.layout.layout_home_sancan_top, this);
		// With no items the block is hidden and nothing else is built, so tabs, pager and
		// thumbnail strip stay uninitialised.
		if (infoList == null || infoList.size() <= 0) {
			rootView.setVisibility(View.GONE);
			return;
		}
		
		initTabs();
		initBigPager();
		initSmallList();
		CommonUtils.setMealTimeInfo(timeInfo);
		
		// onClick ignores a tab whose group already holds the pager's current item, and the pager
		// starts at item 0. The first click moves the pager to another group so the second click
		// on the meal-time tab is not filtered out. Index 0 and 4 use tab 3 as that other tab.
		if (timeInfo.index==0||timeInfo.index==4) {
			tabLayouts.get(2).performClick();
		}else{
			tabLayouts.get(timeInfo.index+1).performClick();
		}
		tabLayouts.get(timeInfo.index).performClick();
		
		// Scrolling before layout has no effect, so the scroll waits for the first layout with a
		// non-zero height. The listener removes itself so it runs only once, and it scrolls to the
		// first item of the meal-time group.
		smallScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (smallScrollView.getHeight() != 0) {
					smallScrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					scrollSmallListTo(timeInfo.index*3);
				}
			}
		});
	}

	private void initSmallList() {
		// Thumbnails are square and 4.5 fit across the screen. For example, a 1080 px screen gives
		// 240 px items.
		itemSize = (int) ((float) screenWidth / 4.5f);
		smallScrollView = (HorizontalScrollView) findView(R.id.hsv);
		// 禁止手动滑动小图列表
		smallScrollView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		smallListLayout = (LinearLayout) findView(R.id.ll_sancan_samll_list);
		smallListLayout.getLayoutParams().height= itemSize;
		if (infoList == null || infoList.size() <= 0) {
			return;
		}
		for (int i = 0; i < infoList.size(); i++) {
			View smallPicView = inflate(activity, R.layout.item_home_sancan_small, null);
			smallPicView.setTag(infoList.get(i));
			smallPicView.setOnClickListener(smallItemClickListener);
			ImageView iv = (ImageView) smallPicView.findViewById(R.id.iv_small_pic);
			imageLoader.loadImage(infoList.get(i).titlepic_m, iv);
			smallPicView.setLayoutParams(new LinearLayout.LayoutParams(itemSize, itemSize));
			smallListLayout.addView(smallPicView);
		}
	}
	
	OnClickListener smallItemClickListener= new OnClickListener() {
		@Override
		public void onClick(View v) {
			NewHomeSancanInfo info = (NewHomeSancanInfo) v.getTag();
			
			// The overlay child "v" is visible on unselected thumbnails and GONE on the selected
			// one. The first tap on a thumbnail only selects it; a tap on the already selected one
			// opens it.
			if(v.findViewById(R.id.v).getVisibility()== View.GONE){
				StatisticsHelper.logEvent(activity,pageTag,"repice_small_click_" + info.index );
				handleItemClick(info);
			}
			int selectIndex= info.index/3;
			updateTabColor(selectIndex);
			scrollSmallListTo(info.index);
			selectSmallItem(v);
			bigViewPager.setCurrentItem(info.index);
		}
	};
	
	/**
	 * Only one thumbnail at a time has its overlay hidden. The previous one gets its overlay back
	 * unless it is the same view.
	 */
	private void selectSmallItem(View newSelectedView){
		View v = newSelectedView.findViewById(R.id.v);
		if (selectedView != null && selectedView != newSelectedView) {
			selectedView.findViewById(R.id.v).setVisibility(View.VISIBLE);
		}
		if(v.getVisibility() == View.VISIBLE){
			v.setVisibility(View.GONE);
		}
		selectedView = newSelectedView;
	}
	
	private void initBigPager() {
		bigViewPager = (ViewPager) findView(R.id.vp_sancan_big);
		// The pager height is 0.8 of the screen width, for example 864 px on a 1080 px screen.
		bigViewPager.getLayoutParams().height= (int) (screenWidth*0.8);
		bigViewPager.setAdapter(new SancanPagerAdapter(activity, infoList, imageLoader, bigItemClickListener));
		bigViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

				// Guards the list lookup so a position beyond the list only skips the impression
				// tracking.
				if(position<infoList.size()){
					NewHomeSancanInfo info = infoList.get(position);
					TrackingUtils.track(activity, info.pv_trackingURL);
				}
				StatisticsHelper.logEvent(activity,pageTag,"repice_big_sroll_"+position);
				int selectIndex= position/3;
				updateTabColor(selectIndex);
				scrollSmallListTo(position);
				selectSmallItem(smallListLayout.getChildAt(position));
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}
	
	
	/**
	 * Puts the item's centre at the centre of the 4.5-item viewport (2.25 items from the left).
	 * With itemSize 240 and index 6, the offset is 1440 - 240 - 180 = 1020. Items 0 and 1 give
	 * negative offsets, which the scroll view clamps to 0.
	 */
	public void scrollSmallListTo(int index) {
		StatisticsHelper.logEvent(activity,pageTag,"repice_small_sroll_"+index);
		int leftScorllOffset= index*itemSize- itemSize- itemSize/4*3;
		smallScrollView.smoothScrollTo(leftScorllOffset, 0);
	}

	/** 初始化顶部标签栏 */
	private void initTabs() {
		tabLayouts.add((LinearLayout) findView(R.id.ll_tab1));
		tabLayouts.add((LinearLayout) findView(R.id.ll_tab2));
		tabLayouts.add((LinearLayout) findView(R.id.ll_tab3));
		tabLayouts.add((LinearLayout) findView(R.id.ll_tab4));
		tabLayouts.add((LinearLayout) findView(R.id.ll_tab5));
		
		tabIcons.add((ImageView) findView(R.id.iv_icon1));
		tabIcons.add((ImageView) findView(R.id.iv_icon2));
		tabIcons.add((ImageView) findView(R.id.iv_icon3));
		tabIcons.add((ImageView) findView(R.id.iv_icon4));
		tabIcons.add((ImageView) findView(R.id.iv_icon5));
		
		tabTitles.add((TextView) findView(R.id.tv_title1));
		tabTitles.add((TextView) findView(R.id.tv_title2));
		tabTitles.add((TextView) findView(R.id.tv_title3));
		tabTitles.add((TextView) findView(R.id.tv_title4));
		tabTitles.add((TextView) findView(R.id.tv_title5));
		
		
		// Measures the natural title widths so the leftover screen width can be shared out as tab
		// padding.
		int totalTabsWidth= 0;
		for(TextView tv:tabTitles){
			DensityUtils.measureView(tv);
			totalTabsWidth+= tv.getMeasuredWidth();
		}
		int leftRightPadding= DensityUtils.dpToPx(activity, 20.0f)*2;
		// Five tabs, each with left and right padding, give ten gaps. For example, with a 1080 px
		// screen, 600 px of titles and 120 px of outer padding (20 dp each side at density 3), the
		// result is (1080 - 600 - 120) / 10 = 36 px.
		int innerPadding= (screenWidth- totalTabsWidth-leftRightPadding)/10;
		
		for (LinearLayout ll : tabLayouts) {
			ll.setOnClickListener(this);
			ll.setPadding(innerPadding, 0, innerPadding, 0);
		}
		// Only five tab views exist, so titles beyond the fifth are ignored and missing titles
		// leave the layout defaults.
		int size = 5;
		if(titleList.size()<=5){
			size = titleList.size();
		}
		for (int i = 0; i < size; i++) {
			tabTitles.get(i).setText(titleList.get(i).title);
			imageLoader.loadImage(titleList.get(i).titlepic,tabIcons.get(i));
		}
	}

	@Override
	public void onClick(View v) {
		int currentItem = bigViewPager.getCurrentItem();
		switch (v.getId()) {
		case R.id.ll_tab1:
			
			// Each tab jumps to the first item of its group only when the pager is outside that
			// group and the list is long enough to reach that item.
			if(currentItem!=0 && currentItem!=1 && currentItem!=2 && infoList.size()>0){
				StatisticsHelper.logEvent(activity,pageTag,"top_tab1_click");
				updateTabColor(0);
				bigViewPager.setCurrentItem(0);
				scrollSmallListTo(0);
				selectSmallItem(smallListLayout.getChildAt(0));
			}	
			break;
		case R.id.ll_tab2:
			if(currentItem!=3 && currentItem!=4 && currentItem!=5 && infoList.size()>3){
				StatisticsHelper.logEvent(activity,pageTag,"top_tab2_click");
				updateTabColor(1);
				bigViewPager.setCurrentItem(3);
				scrollSmallListTo(3);
				selectSmallItem(smallListLayout.getChildAt(3));
			}
			break;
		case R.id.ll_tab3:
			if(currentItem!=6 && currentItem!=7 && currentItem!=8 && infoList.size()>6){
				StatisticsHelper.logEvent(activity,pageTag,"top_tab3_click");
				updateTabColor(2);
				bigViewPager.setCurrentItem(6);
				scrollSmallListTo(6);
				selectSmallItem(smallListLayout.getChildAt(6));
			}
			break;
		case R.id.ll_tab4:
			if(currentItem!=9 && currentItem!=10 && currentItem!=11 && infoList.size()>9){
				StatisticsHelper.logEvent(activity,pageTag,"top_tab4_click");
				updateTabColor(3);
				bigViewPager.setCurrentItem(9);
				scrollSmallListTo(9);
				selectSmallItem(smallListLayout.getChildAt(9));
			}
			break;
		case R.id.ll_tab5:
			if(currentItem!=12 && currentItem!=13 && currentItem!=14 && infoList.size()>12){
				StatisticsHelper.logEvent(activity,pageTag,"top_tab5_click");
				updateTabColor(4);
				bigViewPager.setCurrentItem(12);
				scrollSmallListTo(12);
				selectSmallItem(smallListLayout.getChildAt(12));
			}
			break;
		}
	}

	/** 更新标题栏的颜色 */
	private void updateTabColor(int index) {
		// currentIndex starts at 0, so tab 0's first highlighted state comes from the layout, not
		// from this method.
		if (index != currentIndex) {
			tabIcons.get(currentIndex).setVisibility(View.GONE);
			tabTitles.get(currentIndex).setTextColor(unselectedColor);
			
			tabIcons.get(index).setVisibility(View.VISIBLE);
			tabTitles.get(index).setTextColor(selectedColor);
			currentIndex = index;
		}
	}

	OnClickListener bigItemClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			SancanPagerAdapter.SancanHolder holder = (SancanPagerAdapter.SancanHolder) v.getTag();
			if(holder != null){
				NewHomeSancanInfo info = holder.info;
				if(info != null){
					StatisticsHelper.logEvent(activity,pageTag,"repice_big_click_"+info.index);
					handleItemClick(info);
				}
			}
		}
	};

	/**
	 * Reports the click tracking URL, then hands the item's jump info to the shared
	 * ClickInfoListener, which is invoked with a null view.
	 */
	public void handleItemClick(NewHomeSancanInfo info) {
		String clickTrackingUrl = info.click_trackingURL;
		TrackingUtils.track(activity, clickTrackingUrl);
		trackingHelper.setClickTrackingUrl(clickTrackingUrl);
		trackingHelper.setClickInfo(info.jump);
		trackingHelper.onClick(null);
	}
}
