/*
 * Draws an index strip of "#" and A to Z along the right edge and turns touches on it into a
 * letter index for a listener. onSizeChanged builds the bounds rectangle that onDraw and the touch
 * code both read, so neither works before the first layout. A press inside the strip starts
 * tracking, a move inside it updates the index, and lifting the finger reports -1.
 */
package com.caltarel.meishi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SideBar extends View {

	private float density;
	private float scaledDensity;
	
	// 选中的字母表下标
	private int selectedIndex = -1;
	/**
	 * Set by a press inside the strip; moves are tracked only while it is true.
	 */
	private boolean touching = false;
	
	private int textColor = Color.parseColor("#FF4C39");
	
	private RectF bounds;
	private float barWidth;
	private float padding;
	
	private float alpha;

	private String[] letters = new String[] {
		"#", "A", "B", "C", "D",
		"E", "F", "G", "H", "I",
		"J", "K", "L", "M", "N",
		"O", "P", "Q", "R", "S",
		"T", "U", "V", "W", "X",
		"Y", "Z"
	};
	
	public SideBar(Context context) {
		super(context);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Only this constructor sets the densities, the 20dp bar width, the 2dp padding and full
		// alpha.
		this.density = context.getResources().getDisplayMetrics().density;
		this.scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;

		barWidth = 20 * density;
		padding = 2 * density;
		
		this.alpha = 1f;
	}
	
	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The width is always the bar width; the height is whatever size the parent's spec gives.
		setMeasuredDimension((int)barWidth, MeasureSpec.getSize(heightMeasureSpec));
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		{
			Paint bgPaint = new Paint();
			bgPaint.setColor(Color.WHITE);
			bgPaint.setAlpha((int)(64 * alpha));
			bgPaint.setAntiAlias(true);
			canvas.drawRoundRect(bounds, 1 * density, 1 * density, bgPaint);
		}
		
		
		if (letters != null && letters.length > 0) {
			Paint textPaint = new Paint();
			textPaint.setColor(this.textColor);
			textPaint.setAlpha((int)(255 * alpha));
			textPaint.setAntiAlias(true);
			textPaint.setTextSize(10 * scaledDensity);
			
			// Each of the 27 labels gets an equal slot of the inner height: bounds 1350px tall
			// with 6px padding give slots of 1338/27 ≈ 49.6px.
			float itemHeight = (bounds.height() - padding * 2) / letters.length;
			// Centres the text's ascent-to-descent height in the slot; the draw call then
			// subtracts the negative ascent to turn the slot top into a baseline.
			float textMarginY = (itemHeight - (textPaint.descent() - textPaint.ascent())) / 2;
			for (int i = 0; i < letters.length; ++i) {
				float textWidth = textPaint.measureText(letters[i]);
				float textMarginX = (barWidth - textWidth) / 2;
				canvas.drawText(letters[i],
						textMarginX + bounds.left, 
						bounds.top + padding  + itemHeight * i + textMarginY - textPaint.ascent(), 
						textPaint);
				
			}
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (isInside(event.getX(), event.getY())) {
					touching = true;
					selectedIndex = getIndexAt(event.getY());
					if (touchListener != null) {
						touchListener.onTouch(event, selectedIndex);
						return true;
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				if (touching) {
					touching = false;
					selectedIndex = -1;
					if (touchListener != null){
						touchListener.onTouch(event, selectedIndex);
						return true;
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (touching && isInside(event.getX(), event.getY())) {
					selectedIndex = getIndexAt(event.getY());
					if (touchListener != null) {
						touchListener.onTouch(event, selectedIndex);
						return true;
					}
				}
				break;
			default:
				break;
		}
		// This is reached when no listener took the event; returning false on a press means the
		// rest of that gesture is not delivered here.
		return false;
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		bounds = new RectF(w - padding - barWidth,
				padding,
				w - padding, 
				h - padding);
	}
	
	/**
	 * Checks x only against the left edge, so any point right of it at a height within the strip
	 * counts as inside.
	 */
	private boolean isInside(float x, float y) {
		return x >= bounds.left && y >= bounds.top && y <= bounds.top + bounds.height();
	}
	
	/**
	 * Clamps points above the inner area to 0 and points at or below its bottom to the last index;
	 * in between, y = 112 with top 6, padding 6 and slots of 49.6 gives (112-12)/49.6 = 2, the
	 * letter "B".
	 */
	private int getIndexAt(float y) {
		if (letters == null || letters.length == 0 || y < bounds.top + padding) {
			return 0;
		}
		
		if (y >= bounds.top + bounds.height() - padding) {
			return letters.length - 1;
		}
		
		float height = bounds.height() - padding * 2;
		float itemlen = height / letters.length;
		return (int) ((y - bounds.top - padding) / itemlen);
	}

	/**
	 * 触摸事件的监听器
	 */
	public OnSidebarTouchListener touchListener = null;
	
	public interface OnSidebarTouchListener {
		
		/**
		 * 在侧边栏上按下、移动或抬起手指时回调
		 * @param event 手指事件对象
		 * @param position 选中的字母下标，抬起时为 -1
		 */
		public boolean onTouch(MotionEvent event, int position);
	}
	
	public void setOnSidebarTouchListener(OnSidebarTouchListener listener) {
		this.touchListener = listener;
	}
}
