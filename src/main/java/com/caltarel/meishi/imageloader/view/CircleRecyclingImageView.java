package com.caltarel.meishi.imageloader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.caltarel.meishi.view.MaskImageView;

/**
 * Round avatar image: the picture is clipped to the largest circle that fits the view. A small
 * badge is drawn at the lower right when the user is verified (setUserVShow(true)).
 */
public class CircleRecyclingImageView extends MaskImageView {

	private boolean userVShow = false;
	private final Path clipPath = new Path();
	private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleRecyclingImageView(Context context) {
		super(context);
	}

	public CircleRecyclingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleRecyclingImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setUserVShow(boolean show) {
		if (userVShow != show) {
			userVShow = show;
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = Math.min(getWidth(), getHeight()) / 2f;
		canvas.save();
		clipPath.reset();
		clipPath.addCircle(getWidth() / 2f, getHeight() / 2f, radius, Path.Direction.CW);
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restore();
		if (userVShow && radius > 0) {
			float badge = radius / 3f;
			badgePaint.setColor(Color.rgb(0xF5, 0xA6, 0x23));
			canvas.drawCircle(getWidth() - badge, getHeight() - badge, badge, badgePaint);
		}
	}
}
