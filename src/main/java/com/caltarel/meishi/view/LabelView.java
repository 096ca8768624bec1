package com.caltarel.meishi.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.mode.LabelInfo;
import com.caltarel.meishi.ui.BaseActivity;
import com.caltarel.meishi.ui.ReleaseLabelActivity;

/**
 * 标签控件，拖拽和点击编辑标签
 * 
 */
public class LabelView extends RelativeLayout implements View.OnTouchListener {

	private RelativeLayout rootLayout;
	private View labelView;
	private TextView textView;
	public ReleaseLabelActivity releaseActivity;
	public BaseActivity baseActivity;

	/** 标签控件的额外的宽度 */
	int extraWidth = 0;

	/** 按住标签的点在x轴和y轴的距离 */
	int[] touchOffset = new int[2];

	/** 标签在父控件中的位置 */
	int left = 0;
	int top = 0;
	int right = 0;
	int bottom = 0;

	boolean movable = true;
	private int type;
	private int parentTop;
	private int parentRight;
	private int parentHeight;
	private int downRawX;
	private int downRawY;
	/**
	 * Label type is stored only to be copied into getInfo().
	 */
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Takes every touch from the children so the drag and tap handling in onTouch sees the whole
	 * gesture.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return true;
	}

	/**
	 * 带发布页activity，点击标签时打开编辑
	 * 
	 * @param baseActivity
	 */
	public LabelView(ReleaseLabelActivity baseActivity) {
		super(baseActivity);

		this.baseActivity = baseActivity;
		this.releaseActivity = baseActivity;

		initViews();

	}

	/**
	 * 不带点击编辑
	 * 
	 * @param baseActivity
	 */
	public LabelView(BaseActivity baseActivity) {
		super(baseActivity);

		this.baseActivity = baseActivity;

		initViews();

	}

	private void initViews() {

		left = 0;
		top = 0;

		LayoutInflater li = (LayoutInflater) baseActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this view as root returns this view, so the touch listener and all later
		// layout calls act on the label itself.
		labelView = li.inflate(R.layout.item_label, this);

		labelView.setOnTouchListener(this);

		textView = (TextView) labelView.findViewById(R.id.tv);
		rootLayout = (RelativeLayout) labelView.findViewById(R.id.label_root);

		measureView(rootLayout);
		measureView(textView);

		int textWidth = textView.getMeasuredWidth();
		int labelWidth = rootLayout.getMeasuredWidth();
		// The width the label adds around its text. It is added back whenever the label is resized
		// to new text.
		extraWidth = labelWidth - textWidth;

	}


	public void setDragEnabled(boolean enabled) {
		if (enabled) {
			labelView.setOnTouchListener(this);
		} else {
			labelView.setOnTouchListener(null);
		}
	}

	/**
	 * onTouch consumes every event, so the drag listener is removed here or the click listener
	 * would never fire.
	 */
	@Override
	public void setOnClickListener(OnClickListener l) {
		labelView.setOnTouchListener(null);
		labelView.setClickable(true);
		super.setOnClickListener(l);
	}

	public void setLabelText(String text) {
		textView.setText(text);
		resizeToText();
	}

	public String getText() {
		return textView.getText().toString();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		RelativeLayout parent = ((RelativeLayout) v.getParent());
		parentTop = parent.getTop();
		parentRight = parent.getRight();
		parentHeight= parent.getHeight();

		int rawX = (int) event.getRawX();
		int rawY = (int) event.getRawY();

		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:
			touchOffset[0] = (int) event.getX();
			// The x offset is taken within the view, the y offset from the raw y minus the view's
			// top. Both are subtracted on move so the label keeps its grip point under the finger.
			touchOffset[1] = rawY - v.getTop();
			downRawX = (int) event.getRawX();
			downRawY = (int) event.getRawY();
			break;

		case MotionEvent.ACTION_MOVE:

			// 只能在父控件中移动
			
			left = rawX - touchOffset[0];
			top = rawY - touchOffset[1];
			right = rawX - touchOffset[0] + v.getWidth();
			bottom = rawY - touchOffset[1] + v.getHeight();

			// Each clamp moves both edges together so the label keeps its width and height while
			// it is pushed back inside the parent.
			if (left < 0) {
				left = 0;
				right = v.getWidth();
			}
			if (top < 0) {
				top = 0;
				bottom = v.getHeight();
			}

			if (right > parentRight) {
				right = parentRight;
				left = parentRight - v.getWidth();
			}
			if (bottom > parentHeight) {
				bottom = parentHeight;
				top = parentHeight - v.getHeight();
			}

			v.layout(left, top, right, bottom);
			v.postInvalidate();
			break;

		case MotionEvent.ACTION_UP:

			// A release within 9 px of the press on both axes counts as a tap. It opens the editor
			// only when the label was built with a ReleaseLabelActivity.
			float rawXUp = event.getRawX();
			float rawYUp = event.getRawY();
			int distanceX = (int) rawXUp - downRawX;
			int distanceY = (int) rawYUp - downRawY;
			// 移动距离很小时视为点击，打开编辑
			if (distanceX < 10 && distanceX > -10 && distanceY < 10 && distanceY > -10 && releaseActivity != null) {
				releaseActivity.currentLabel = this;
				
				releaseActivity.showLabelEditor();
				movable = false;
			}

			v.layout(left, top, right, bottom);
			v.postInvalidate();
			break;

		default:
			break;
		}

		return true;
	}

	/**
	 * Reapplies the last dragged or set bounds. Zero right or bottom means the label was never
	 * placed, and laying it out would collapse it.
	 */
	public void restoreLayout() {
		if (right == 0 || bottom == 0)
			return;
		layout(left, top, right, bottom);
		postInvalidate();
	}

	/** 根据文字改变标签大小 */
	public void resizeToText() {
		if(left<0){
			left= 0;
		}
		measureView(textView);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
		if (layoutParams == null) {
			layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		}
		// The same params object is set on both this view and the inner root, so both get the new
		// width of text plus extraWidth.
		layoutParams.width = (textView.getMeasuredWidth() + extraWidth);
		this.setLayoutParams(layoutParams);
		rootLayout.setLayoutParams(layoutParams);
		right = left + textView.getMeasuredWidth() + extraWidth;
		// When the wider label would pass the parent's right edge, it is shifted left by the
		// overflow instead of being narrowed.
		if(parentRight > 0 && right>parentRight){
			int overRight= right-parentRight;
			left= left- overRight;
			right= parentRight;
		}
		restoreLayout();

	}

	/**
	 * Relies on sizes measured earlier by measureView, which initViews already does for both
	 * views.
	 */
	public void setPosition(int x, int y) {
		left = x;
		top = y;
		right = x + textView.getMeasuredWidth() + extraWidth;
		bottom = y + rootLayout.getMeasuredHeight();

		this.layout(left, top, right, bottom);
		this.postInvalidate();
	}

	@Override
	public void requestLayout() {
		super.requestLayout();
	}

	public LabelInfo getInfo() {
		LabelInfo info = new LabelInfo();
		info.text = textView.getText().toString();
		// Both coordinates are divided by the display width, so y must also be multiplied by the
		// width to restore it. For example, left 540 on a 1080 px display gives x = 0.5.
		info.x = (float) getLeft() / baseActivity.displayWidth;
		info.y = (float) getTop() / baseActivity.displayWidth;
		info.type = type;
		return info;
	}

	/**
	 * UNSPECIFIED in both directions measures the view at its natural size, whatever its parent
	 * allows.
	 */
	public void measureView(View v) {
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		v.measure(w, h);
	}

}
