package com.caltarel.meishi.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.caltarel.meishi.R;
import com.caltarel.meishi.ui.LoadingActivity;
import com.caltarel.meishi.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class LoadingDialog extends Dialog {

	List<ImageView> row1 = new ArrayList<ImageView>();
	List<ImageView> row2 = new ArrayList<ImageView>();
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Messages arriving after stopAnimations are ignored so the loop cannot restart.
				if(!dismissed){
					randomAnimate();
				}
				break;
			}
		}

	};

	float floatDistance = 150;
	boolean dismissed = false;
	Activity ac;
	private ImageView guoImage;
 
	private Dialog dialog;

	public LoadingDialog(Activity ac, int theme) {
		super(ac, theme);
		this.ac = ac;
		// Replaces the initial 150 with 70 dp in pixels. AlphaUpdateListener divides by this
		// value.
		floatDistance = DensityUtils.dpToPx(ac, 70);

		Window w = getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		w.setAttributes(lp);
		w.setContentView(R.layout.layout_loading);

		// The dialog can only be closed from code or with the back key.
		this.setCanceledOnTouchOutside(false);

		row1.add((ImageView) w.findViewById(R.id.iv2_1));
		row1.add((ImageView) w.findViewById(R.id.iv2_2));
		row1.add((ImageView) w.findViewById(R.id.iv2_3));
		row1.add((ImageView) w.findViewById(R.id.iv2_4));
		row1.add((ImageView) w.findViewById(R.id.iv2_5));

		// Within a row the delay argument steps by 300 from 10 to 1210, with 1200 passed for all
		// five icons.
		startFloatAnimation(row1.get(0), 10, 1200);
		startFloatAnimation(row1.get(1), 310, 1200);
		startFloatAnimation(row1.get(2), 610, 1200);
		startFloatAnimation(row1.get(3), 910, 1200);
		startFloatAnimation(row1.get(4), 1210, 1200);

		row2.add((ImageView) w.findViewById(R.id.iv3_1));
		row2.add((ImageView) w.findViewById(R.id.iv3_2));
		row2.add((ImageView) w.findViewById(R.id.iv3_3));
		row2.add((ImageView) w.findViewById(R.id.iv3_4));
		row2.add((ImageView) w.findViewById(R.id.iv3_5));

		startFloatAnimation(row2.get(0), 10, 1200);
		startFloatAnimation(row2.get(1), 310, 1200);
		startFloatAnimation(row2.get(2), 610, 1200);
		startFloatAnimation(row2.get(3), 910, 1200);
		startFloatAnimation(row2.get(4), 1210, 1200);

		guoImage = (ImageView) w.findViewById(R.id.iv_guo);

		this.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Returns false so the dialog still handles back itself after the animations are
				// stopped.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					stopAnimations();
				}
				return false;
			}

		});

	}

	@Override
	public void show() {
		super.show();
		// stopAnimations sets the flag, so it is cleared here or a re-shown dialog would stop its
		// loop at once.
		dismissed = false;
		randomAnimate();
	}

	public void randomAnimate() {

		Random random = new Random();
		int randomN = random.nextInt(100);
		// nextInt(100) has 50 even and 50 odd values, so each row is picked with equal chance.
		int index = randomN % 2;
		switch (index) {
		case 0:
			playRow1();
			break;
		case 1:
			playRow2();
			break;
		}

	}

	public void playRow2() {
		ObjectAnimator animator = (ObjectAnimator) row2.get(0).getTag();
		animator.start();

		animator = (ObjectAnimator) row2.get(1).getTag();
		animator.start();

		animator = (ObjectAnimator) row2.get(2).getTag();
		animator.start();

		animator = (ObjectAnimator) row2.get(3).getTag();
		animator.start();

		animator = (ObjectAnimator) row2.get(4).getTag();
		animator.start();

	}

	public void playRow1() {

		ObjectAnimator animator = (ObjectAnimator) row1.get(0).getTag();
		animator.start();

		animator = (ObjectAnimator) row1.get(1).getTag();
		animator.start();

		animator = (ObjectAnimator) row1.get(2).getTag();
		animator.start();

		animator = (ObjectAnimator) row1.get(3).getTag();
		animator.start();

		animator = (ObjectAnimator) row1.get(4).getTag();
		animator.start();

	}

	/**
	 * Builds a translationY animator from 0 to -floatDistance. The view's tag is the only place it
	 * is kept, which playRow1, playRow2 and stopAnimations rely on.
	 */
	private void startFloatAnimation(View view, int delay, int time) {
		ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", new float[] { 0, -floatDistance });
		animator.setDuration(time);
		animator.setStartDelay(delay);
		animator.setInterpolator(new DecelerateInterpolator());
		animator.setTarget(view);
		animator.addListener(new RowAnimListener(view));
		animator.addUpdateListener(new AlphaUpdateListener(view));
		view.setTag(animator);
	}

	class RowAnimListener implements Animator.AnimatorListener {

		View targetView;

		RowAnimListener(View triggerView) {
			this.targetView = triggerView;
		}

		@Override
		public void onAnimationCancel(Animator animation) {

		}

		@Override
		public void onAnimationEnd(Animator animation) {
			// The dismissed check ends the random row loop once stopAnimations has run.
			if(dismissed){
				return;
			}
			// 每行最后一个动画结束后重新随机播放
			if (targetView.getId() == R.id.iv3_5 || targetView.getId() == R.id.iv2_5) {
				animation.removeAllListeners();
				randomAnimate();
			}

		}

		@Override
		public void onAnimationRepeat(Animator animation) {
		}

		@Override
		public void onAnimationStart(Animator animation) {
			targetView.setVisibility(View.VISIBLE);
		}

	}

	class AlphaUpdateListener implements ValueAnimator.AnimatorUpdateListener {

		View targetView;

		AlphaUpdateListener(View triggerView) {
			this.targetView = triggerView;
		}

		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			float f1 = (Float) animation.getAnimatedValue();
			f1 = Math.abs(f1);
			// Alpha falls linearly with |f1|. With floatDistance 210, f1 = -105 gives 0.5, and at
			// |f1| = floatDistance it is 0.
			float alpha = 1 - f1 / floatDistance;
			targetView.setAlpha(alpha);
			ViewHelper.setAlpha(targetView, alpha);
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
		stopAnimations();
		// When the dialog is hosted by LoadingActivity, dismissing it also finishes that activity.
		if (ac instanceof LoadingActivity) {
			ac.finish();
		}
	}

	public void stopAnimations() {
		// Set first so listener callbacks fired while the animators are being stopped do not start
		// another row.
		dismissed = true;
		for (ImageView iv : row1) {
			ObjectAnimator animator = (ObjectAnimator) iv.getTag();
			if (animator != null) {
				animator.cancel();
				animator.removeAllListeners();
			}
			ViewHelper.setTranslationY(iv, 0);
		}
		for (ImageView iv : row2) {
			ObjectAnimator animator = (ObjectAnimator) iv.getTag();
			ViewHelper.setTranslationY(iv, 0);
			if (animator != null) {
				animator.cancel();
				animator.removeAllListeners();
			}
		}
	}
}
