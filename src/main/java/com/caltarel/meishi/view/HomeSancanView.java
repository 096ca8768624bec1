/*
 * Lays out one row of three dishes under a title, scaling every offset from a 710-unit design
 * width to the screen width minus 2 × DensityUtils.dip2px(context, 10). setupViews sizes the three
 * dish containers so the middle one, a trapezoid-clipped image, overlaps the slanted seams above
 * and below it. It also records the row boundaries that the touch listener later uses. bindData
 * fills row index i from dishes 3i to 3i+2 and from title i. A tap is mapped to a dish by its y
 * position, with each seam split along a sloped line, and onDishClicked then hands that dish's
 * jump and tracking values to ClickInfoListener.
 */
package com.caltarel.meishi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.imageloader.view.TrapezoidShapeRecyclingImageView;
import com.caltarel.meishi.listeners.ClickInfoListener;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.util.DensityUtils;
import com.caltarel.meishi.util.ImageLoaderHelper;
import com.caltarel.meishi.mode.NewHomeSancanInfo;
import com.caltarel.meishi.mode.SancanTitleInfo;

import java.util.List;

/**
 *三餐的显示条目
 *
 */
public class HomeSancanView extends FrameLayout {
	private static final String PAGE_NAME = "main3_HomePage";
	
	RelativeLayout dish1Container;
	TextView dish1Name;
	TextView dish1Desc;
	ImageView dish1Image;
	
	RelativeLayout dish2Container;
	TextView dish2Name;
	TextView dish2Desc;
	TrapezoidShapeRecyclingImageView dish2Image;
	
	RelativeLayout dish3Container;
	TextView dish3Name;
	TextView dish3Desc;
	ImageView dish3Image;
	
	TextView sancanName;
	TextView sancanDesc;
	
	/**
	 * 310 design units; used as the height of dishes 1 and 3, plus two line widths for dish 2, and
	 * as dish 3's height in hit testing.
	 */
	int dish1Height;
	
	NewHomeSancanInfo dish1Info;
	NewHomeSancanInfo dish2Info;
	NewHomeSancanInfo dish3Info;
	SancanTitleInfo titleInfo;
	int index;
	
	private int itemHeight;
	float scale;
	private int contentWidth;
	
	/**
	 * Pixel boundaries derived from scale. The first seam runs from row1Bottom to row2Top and the
	 * second from row3Bottom to row3Top; row3Bottom is the smaller of that pair.
	 */
	private int row1Bottom = 0;
	private int row2Top = 0;
	private int row3Top = 0;
	private int row3Bottom = 0;

	/**
	 * 构造方法
	 * @param context 上下文对象
	 */
	public HomeSancanView(Context context) {
		super(context);
		scale = 1;
		setupViews(context);
	}
	
	/**
	 * 构造方法
	 * @param context 上下文对象
	 * @param attrs 属性
	 * @param defStyle 样式名
	 */
	public HomeSancanView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupViews(context);
	}
	
	/**
	 * 构造方法
	 * @param context 上下文对象
	 * @param attrs 属性
	 */
	public HomeSancanView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupViews(context);
	}
	
	/**
	 * 设置子View的绑定View
	 * @param context 上下文对象
	 */
	private void setupViews(Context context) {
		//计算缩放比例
		WindowManager windowManager =
	            (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	        DisplayMetrics metrics = new DisplayMetrics();
	        windowManager.getDefaultDisplay().getMetrics(metrics);
	        contentWidth = metrics.widthPixels - 2 * DensityUtils.dip2px(context,10);
	        // E.g. contentWidth 355px gives scale 0.5, so row1Bottom 136, row2Top 150, row3Top
	        // 286, row3Bottom 266 and lineWidth 4.
	        scale = contentWidth / 710.0f;
		
		int lineWidth = (int) (8 * scale);
		
		row1Bottom = (int) (272 * scale);
		row2Top = (int) (300 * scale);
		row3Top = (int) (572 * scale);
		row3Bottom = (int) (532 * scale);
		
		// With this view passed as root, inflate returns this view itself, so the touch listener
		// and the later measure cover the whole item.
		View tmp = View.inflate(context,R.layout.fragment_home_sancan_item,this);
		tmp.setOnTouchListener(new SancanTouchListener());

		dish1Name = (TextView) findViewById(R.id.tv_dish_name1);
		dish1Desc = (TextView) findViewById(R.id.tv_dish_desc1);
		RelativeLayout.LayoutParams dish1DescParam = (RelativeLayout.LayoutParams) dish1Desc.getLayoutParams();
		dish1DescParam.bottomMargin = (int) (58 * scale);
		dish1Image = (ImageView) findViewById(R.id.iv_dish_image1);
		dish1Container = (RelativeLayout) findViewById(R.id.rl_dish1);
		dish1Height = (int) (310 * scale);
		RelativeLayout.LayoutParams dish1ContainerParam = 
				(RelativeLayout.LayoutParams) dish1Container.getLayoutParams();
		dish1ContainerParam.height = dish1Height;

		dish2Name = (TextView) findViewById(R.id.tv_dish_name2);
		dish2Desc = (TextView) findViewById(R.id.tv_dish_desc2);
		dish2Image = (TrapezoidShapeRecyclingImageView) findViewById(R.id.iv_dish_image2);
		// The trapezoid's slanted top spans the first seam height and its bottom the second, e.g.
		// 14 and 20px at scale 0.5, matching the hit-test seams.
		dish2Image.setHeightFromTop(row2Top - row1Bottom);
		dish2Image.setHeightFromBottom(row3Top - row3Bottom);
		dish2Image.setLineWidth(lineWidth);
		
		// mask image
		TrapezoidShapeRecyclingImageView dish2ImageMask = 
				(TrapezoidShapeRecyclingImageView) findViewById(R.id.iv_dish_image2_mask);
		// The mask gets the same geometry so it lines up over dish2Image.
		dish2ImageMask.setHeightFromTop(row2Top - row1Bottom);
		dish2ImageMask.setHeightFromBottom(row3Top - row3Bottom);
		dish2ImageMask.setLineWidth(lineWidth);
		
		RelativeLayout.LayoutParams dish2DescParam = (RelativeLayout.LayoutParams) 
				dish2Desc.getLayoutParams();
		dish2DescParam.bottomMargin = (int) (58 * scale);
		dish2Container = (RelativeLayout) findViewById(R.id.rl_dish2);
		RelativeLayout.LayoutParams dish2ContainerParam = (RelativeLayout.LayoutParams) 
				dish2Container.getLayoutParams();
		// Dish 2 starts at row1Bottom and is taller by two line widths, so it reaches into both
		// seams.
		dish2ContainerParam.height = dish1Height + 2 * lineWidth;
		dish2ContainerParam.topMargin = row1Bottom;
		
		dish3Name = (TextView) findViewById(R.id.tv_dish_name3);
		dish3Desc = (TextView) findViewById(R.id.tv_dish_desc3);
		dish3Image = (ImageView) findViewById(R.id.iv_dish_image3);
		RelativeLayout.LayoutParams dish3DescParam = (RelativeLayout.LayoutParams) 
				dish3Desc.getLayoutParams();
		dish3DescParam.bottomMargin = (int) (48 * scale);
		dish3Container = (RelativeLayout) findViewById(R.id.rl_dish3);
		RelativeLayout.LayoutParams dish3ContainerParam = (RelativeLayout.LayoutParams) 
				dish3Container.getLayoutParams();
		dish3ContainerParam.height = dish1Height;
		dish3ContainerParam.topMargin = row3Bottom;
		
		sancanName = (TextView) findViewById(R.id.tv_sancan_name);
		sancanDesc = (TextView) findViewById(R.id.tv_sancan_desc);
		RelativeLayout.LayoutParams sancanNameParam = (RelativeLayout.LayoutParams) 
				sancanName.getLayoutParams();
		RelativeLayout.LayoutParams sancanDescParam = (RelativeLayout.LayoutParams) 
				sancanDesc.getLayoutParams();
		sancanNameParam.topMargin = (int) (40 * scale);
		sancanDescParam.topMargin = (int) (20 * scale);
		
		// Measured only after every margin and height above is set, since those change the result.
		itemHeight = measureItemHeight(tmp);
	}
	
	/**
	 * 得到item高度
	 * @return item的高度值
	 */
	public int getItemHeight() {
		return itemHeight;
	}
	
	/**
	 * 丈量Item高度
	 * @param tmp View
	 * @return 高度值
	 */
	private int measureItemHeight(View tmp) {
		// Caps width at contentWidth and leaves height unbounded, giving the item's natural height
		// before it is attached so callers can size rows in advance.
		tmp.measure(
				MeasureSpec.makeMeasureSpec(contentWidth,
						MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		return tmp.getMeasuredHeight();
	}
	
	/**
	 * 绑定Item显示的数据；该元素的索引为index
	 * @param loader 图片加载器
	 * @param dishes 菜品列表
	 * @param titles 标题列表
	 * @param index 元素索引
	 */
	public void bindData(ImageLoaderHelper loader, List<NewHomeSancanInfo> dishes, List<SancanTitleInfo> titles, int index)
	{
		// All containers start hidden so a reused view shows only the dishes bound in this call.
		dish1Container.setVisibility(View.INVISIBLE);
		dish2Container.setVisibility(View.INVISIBLE);
		dish3Container.setVisibility(View.INVISIBLE);
		this.index = index;

		// A null or too short title list blanks both title texts instead of failing.
		if (titles != null && index < titles.size()) {
			titleInfo = titles.get(index);
			sancanName.setText(CommonUtils.nullToEmpty(titleInfo.title));
			sancanDesc.setText(CommonUtils.nullToEmpty(titleInfo.sub_title));
		} else {
			sancanName.setText("");
			sancanDesc.setText("");
		}
		
		if (dishes != null && dishes.size() > 0) {
			// E.g. with 5 dishes and index 1, positions 3 and 4 fill dish 1 and dish 2, and the
			// third container stays hidden.
			if (index * 3 < dishes.size()) {
				dish1Info = dishes.get(index * 3);
				dish1Container.setVisibility(View.VISIBLE);
				loader.loadImage(dish1Info.titlepic, dish1Image);
				dish1Name.setText(CommonUtils.nullToEmpty(dish1Info.title));
				dish1Desc.setText(CommonUtils.nullToEmpty(dish1Info.descr));
			}
			
			if (index * 3 + 1 < dishes.size()) {
				dish2Info = dishes.get(index * 3 + 1);
				dish2Container.setVisibility(View.VISIBLE);
				loader.loadImage(dish2Info.titlepic, dish2Image);
				dish2Name.setText(CommonUtils.nullToEmpty(dish2Info.title));
				dish2Desc.setText(CommonUtils.nullToEmpty(dish2Info.descr));
			}
			
			if (index * 3 + 2 < dishes.size()) {
				dish3Info = dishes.get(index * 3 + 2);
				dish3Container.setVisibility(View.VISIBLE);
				loader.loadImage(dish3Info.titlepic, dish3Image);
				dish3Name.setText(CommonUtils.nullToEmpty(dish3Info.title));
				dish3Desc.setText(CommonUtils.nullToEmpty(dish3Info.descr));
			}
		}
	}
	
	/**
	 * On click dish.
	 * @param index dish index
	 */
	private void onDishClicked(int index) {
		// The tracking label combines the row index and dish position, e.g. row 2 dish 1 gives
		// homesc_click_2_1, and the listener is fired at once with a null view. A position whose
		// info field is null is ignored.
		Context context = getContext();
		if (index == 0 && dish1Info != null) {
			new ClickInfoListener(context, "返回", dish1Info.jump,
            		PAGE_NAME, String.format("homesc_click_%d_%d", this.index, index),
            		dish1Info.click_trackingURL).onClick(null);
		} else if (index == 1 && dish2Info != null) {
			new ClickInfoListener(context, "返回", dish2Info.jump,
            		PAGE_NAME, String.format("homesc_click_%d_%d", this.index, index),
            		dish2Info.click_trackingURL).onClick(null);
		} else if (index == 2 && dish3Info != null) {
			new ClickInfoListener(context, "返回", dish3Info.jump,
            		PAGE_NAME, String.format("homesc_click_%d_%d", this.index, index),
            		dish3Info.click_trackingURL).onClick(null);
		}
	}
	
	private class SancanTouchListener implements OnTouchListener
	{
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			// Returning true for DOWN and MOVE consumes them, so the UP for the same gesture is
			// delivered here.
			boolean ret = true;
			switch (action)
			{
			case MotionEvent.ACTION_UP:
				// a handled click returns false
				ret = false;
				int y = (int)event.getY();
				// Test order matters: dish 1 above the first seam, then dish 3, then the solid
				// dish 2 band, and only then the two sloped seam bands.
				if (y < row1Bottom) {
					// in dish 1
					onDishClicked(0);
				} else if (y > row3Top && y < row3Bottom + dish1Height) {
					// in dish 3
					onDishClicked(2);
				} else if (y >= row2Top && y <= row3Bottom) {
					// in dish 2
					onDishClicked(1);
				} else if (y >= row1Bottom && y < row2Top) {
					// between row1 and row2
				        double k = Math.abs(row2Top - row1Bottom) * (int)event.getX() / (contentWidth * 1.0);
					// The boundary slopes from row1Bottom at x 0 to row2Top at the right edge;
					// e.g. at scale 0.5 a tap at x 100 gives k = 14*100/355 ≈ 3.9, so the boundary
					// is 139 and y 145 picks dish 2.
					int between = (int)k + row1Bottom;
					if (y < between) {
						// dish 1
						onDishClicked(0);
					} else {
						// dish 2
						onDishClicked(1);
					}
				} else if (y >= row3Bottom && y < row3Top) {
					// between row2 and row3
					double k = Math.abs(row3Top - row3Bottom) * (int)event.getX() / (contentWidth * 1.0);
					// The second seam slopes the same way, from row3Bottom at the left edge to
					// row3Top at the right.
					int between = (int)k + row3Bottom;
					if (y < between) {
						// dish2
						onDishClicked(1);
					} else {
						// dish3
						onDishClicked(2);
					}
				} else {
					// Reached for y at or beyond row3Bottom + dish1Height, or exactly row3Top; the
					// event is consumed with no click.
					ret = true;
				}
				break;
			}
			return ret;
		}
	}
}
