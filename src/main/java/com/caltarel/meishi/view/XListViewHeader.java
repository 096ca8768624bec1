/*
 * Pull-to-refresh header for XListView: an inflated layout inside a container that starts at zero
 * height and that XListView grows while the user drags. setState switches the hint text and starts
 * or stops a frame animation, driven by a Handler that swaps drawables every 50 ms.
 * setPullRefreshImage scales a bottom view up to readyHeight, and isReadyToRelease reports whether
 * it reached that height, which is how XListView decides to refresh.
 */
package com.caltarel.meishi.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.util.DensityUtils;

public class XListViewHeader extends LinearLayout {
	public final static int STATE_NORMAL = 0;
	public final static int STATE_READY = 1;
	public final static int STATE_REFRESHING = 2;

	// 动画标识
	private final static int MSG_ANIMATE = 0xb;
	private final static int MSG_RESET = 0x15;

	private LinearLayout container;
	private TextView hintText;
	private ImageView arrowImage;
	private ImageView refreshImage;

	private View bottomView1;
	private View bottomView2;

	private int readyHeight; // 最大阀值。

	/** 当前状态 */
	private int state = STATE_NORMAL;
	/** 动画的第几帧 */
	private int animFrame = 0;
	/** 动画帧数组 */
	private int[] animFrames = {
			R.drawable.pot81_1,
			R.drawable.pot81_2,
			R.drawable.pot81_3,
			R.drawable.pot81_4,
			R.drawable.pot81_5,
			R.drawable.pot81_6,
			R.drawable.pot81_7,
			R.drawable.pot81_8,
			R.drawable.pot81_9};

	// load提示语
	private String loadingText = "正在加载...";
	// pull 下拉刷新
	private String pullText = "下拉刷新";
	// relase松开刷新数据
	private String releaseText = "松开刷新数据";

	// 处理动画的handler
	private Handler animHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Frames wrap back to 0 after the last one, and each message schedules the next, so
			// the loop runs until stopAnimation removes pending messages.
			switch (msg.what) {
				case MSG_ANIMATE:
					// 动画帧 大于 帧数组长度
					if (animFrame > animFrames.length - 1) {
						animFrame = 0;
					}
					// 赋值当前帧
					refreshImage.setImageResource(animFrames[animFrame]);
					animFrame++;
					// 循环播放动画
					animHandler.sendEmptyMessageDelayed(MSG_ANIMATE, 50);// 50毫秒一次
					break;
				case MSG_RESET:
					stopAnimation();
					break;
			}
			super.handleMessage(msg);
		}
	};

	public XListViewHeader(Context context) {
		super(context);
		initView(context);
	}

	public XListViewHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public void setOnLoadingTitle(String text) {
		loadingText = text;
	}

	public void setOnPullTitle(String text) {
		pullText = text;
	}

	public void setOnReleaseTitle(String text) {
		releaseText = text;
	}

	private void initView(Context context) {
		// 我的目的是为了先设置好父vies的大小，再将对应的子view加入到布局中。
		// 为父vies的高度设为0的意义：最外层的Header不占用屏幕空间，可以随时通过setVisiableHeight(int
		// height)放大其高度
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, 0);
		container = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.home_refresh_header, null);
		addView(container, lp);

		// 将headview的重力设为底部，
		// 这样高度增大时，内部的childview会从下往上逐渐显示出来。
		setGravity(Gravity.BOTTOM);
		hintText = (TextView) findViewById(R.id.xlistview_header_hint_textview);
		arrowImage = (ImageView) findViewById(R.id.iv_refresh);
		refreshImage = (ImageView) findViewById(R.id.iv_refresh_anim);
		refreshImage.setVisibility(View.INVISIBLE);
		// 松开即可刷新的阈值，27dp
		readyHeight = DensityUtils.dip2px(getContext(), 27);

		bottomView1 = findViewById(R.id.view_bottom_1);
		bottomView2 = findViewById(R.id.view_bottom_2);
	}

	private void startAnimation() {
		stopAnimation();//停止上一次的动画
		
		refreshImage.setVisibility(View.VISIBLE);
		animHandler.sendEmptyMessage(MSG_ANIMATE);
	}

	/**
	 * 停止刷新动画
	 */
	private void stopAnimation() {
		// Removing all messages also cancels any pending delayed MSG_RESET.
		refreshImage.setVisibility(View.INVISIBLE);
		//移除所有消息和回调
		animHandler.removeCallbacksAndMessages(null);
		animFrame = 0;
	}

	/**
	 * 延迟停止刷新动画
	 *
	 * @param delayMillis 延迟的毫秒数
	 */
	public void stopAnimationDelayed(long delayMillis) {
		
		// Posts MSG_RESET so the animation stops after the delay, for example once a collapse of
		// that length ends.
		animHandler.sendEmptyMessageDelayed(MSG_RESET, delayMillis);
	}

	/**
	 * 设置下拉刷新布局的状态
	 * 
	 * @param state
	 */
	public void setState(int state) {
		// Repeated states are ignored, so drag moves neither restart the animation nor reset the
		// hint each time.
		if (state == this.state) {
			return;
		}

		// 刷新中
		if (state == STATE_REFRESHING) {
			// Drops any pending delayed stop, so that a collapse from an earlier pull does not
			// stop this new animation.
			if (null != animHandler) {
				// 移除所有类型为MSG_RESET的消息
				animHandler.removeMessages(MSG_RESET);
			}
			// 启动动画
			startAnimation();
		} else {
			// 停止动画
			stopAnimation();
		}

		switch (state) {
		// 静止，默认
		case STATE_NORMAL:
			// Leaving REFRESHING shrinks the indicator to 0, so the next pull starts from empty.
			if (this.state == STATE_REFRESHING) {
				setPullRefreshImage(0);
			}
			hintText.setText(pullText);
			break;
		case STATE_READY:
			if (this.state != STATE_READY) {
				hintText.setText(releaseText);
			}
			break;
		case STATE_REFRESHING:
			hintText.setText(loadingText);
			break;
		}
		this.state = state;
	}
	
	public void setVisiableHeight(int height) {
		if (height < 0)
			height = 0;
		LayoutParams lp = (LayoutParams) container.getLayoutParams();
		lp.height = height;
		container.setLayoutParams(lp);
	}

	/**
	 * Returns the laid-out height, so a value just set by setVisiableHeight shows up only after
	 * the next layout pass.
	 */
	public int getVisiableHeight() {
		return container.getHeight();
	}

	public boolean isReadyToRelease() {
		// Compares the indicator's requested height with readyHeight; setPullRefreshImage caps
		// that height at readyHeight, so this is true only when the cap was reached.
		return (bottomView2.getLayoutParams() != null ? bottomView2.getLayoutParams().height : 0) >= readyHeight;
	}

	public void setPullRefreshImage(double scale) {
		
		// Example: with a readyHeight of 54 px, scale 0.5 gives 27 px and scale 1.4 gives 75 px,
		// which is capped to 54.
		int ivBottomHeight = (int) (readyHeight * scale);
		ivBottomHeight = ivBottomHeight > readyHeight ? readyHeight : ivBottomHeight;
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bottomView2.getLayoutParams();
		lp.height = ivBottomHeight;
		bottomView2.setLayoutParams(lp);
	}
	
	
}
