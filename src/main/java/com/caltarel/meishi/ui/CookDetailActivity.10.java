package com.caltarel.meishi.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.caltarel.meishi.R;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.adapter.CookStepAdapter2;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.codec.AppConfig;
import com.caltarel.meishi.download.ImageCache;
import com.caltarel.meishi.listeners.CookDetailPhoneListener;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.util.CookDetailMenuHelper;
import com.caltarel.meishi.util.DensityUtils;
import com.caltarel.meishi.util.TextUtils2;
import com.caltarel.meishi.mode.ContentCookingParagraph;
import com.caltarel.meishi.mode.CookDetailCookingParagraph;
import com.caltarel.meishi.mode.CookingStepKitchenMode;
import com.caltarel.meishi.netresponse.CookDetailResult;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CookDetailActivity extends BaseActivity implements View.OnClickListener {
	private ImageButton favButton;
	private ImageButton mMoreButton;
	class DishTagClickListener implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			// The tag on a clicked view carries the dish to open. Views without a tag ignore the
			// click.
			ContentCookingParagraph tag = (ContentCookingParagraph) arg0.getTag();
			if (tag != null) {
				Intent tagIntent = new Intent(CookDetailActivity.this,
						TempActivity.class);
				tagIntent.putExtra("dish_id", tag.dishId);
				tagIntent.putExtra("is_recipe",CookDetailActivity.this.cookDetail.is_recipe);
				tagIntent.putExtra("pre_title", cookDetail.dish_name);
				CookDetailActivity.this.startActivity(tagIntent);
			}
		}
	}
	public boolean isPlaying;
	private ImageCache downloadManager;
	private TextView descTextView;
	private CookStepAdapter2 stepAdapter;
	private CookDetailMenuHelper detailFiller;
	private TextView playStepText;
	private TextView hintText;
	private TextView stepQuizText;
	private TextView labelText;
	private TextView prevStepText;
	private TextView nextStepText;
	private SharedPreferences preferences;
	private SeekBar progressBar;
	TextView label;
	boolean hasLoadedDetail = false;
	public TextView playButtonText;
	private Dialog menuDialog;
	private Window dialogWindow;
	boolean isLoaded;
	private ImageView iconPrev;
	private ImageView iconPlay;
	private ImageView iconNext;
	private ImageView iconShare;
	private ImageView iconMore;
	/**
	 * Text colour for the step dialog labels in night mode.
	 */
	int grayColor = Color.parseColor("#ff707070");
	private ImageView imageLeft;
	private ImageView imageRight;
	private ImageView imageCenter;
	private ImageView imageExtra;
	private GradientDrawable normalBackground;
	private GradientDrawable nightBackground;
	private View indicatorView;
	CookingStepKitchenMode currentStep;

	CookingStepKitchenMode playingStep;
	AlertDialog errorDialog;
	AlertDialog noticeDialog;
	boolean pendingFlag;
	private void togglePlay(int viewId, String playText) {
		// When playback is active this stops the speech, clears playingStep and deselects the
		// buttons, then returns, so none of the start steps below run.
		if (isPlaying) {
			if (viewId == R.id.ll_play_text_menu_item) {
				StatisticsHelper.logEvent(this,pageName,"more_text_stop_play_click");
			} else if (viewId == R.id.ll_cook_step_play) {
				StatisticsHelper.logEvent(this,pageName,"step_text_stop_play_click");
			}
			speakText(false, playText);
			isPlaying = false;
			playingStep = null;
			mMoreButton.setSelected(false);
			favButton.setSelected(false);
			return;
		}
		// Playback only starts with a network connection. Without one, a toast is shown and
		// nothing changes.
		if (!isNetWork(CookDetailActivity.this)) {
			Toast.makeText(CookDetailActivity.this, "吃得太撑，稍后再试吧",
					Toast.LENGTH_SHORT).show();
			return;
		}

		if (viewId == R.id.ll_play_text_menu_item) {
			StatisticsHelper.logEvent(this,pageName,"more_text_start_play_click");
		} else if (viewId == R.id.ll_cook_step_play) {
			StatisticsHelper.logEvent(this,pageName,"step_text_start_play_click");
		}
		// Speech is initialised here only when no update is pending.
		if(!hasPendingUpdate){
			initSpeech();
		}
		// A call-state listener is registered on every start, so CookDetailPhoneListener can react
		// to phone calls during playback.
		TelephonyManager tManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);  
		tManager.listen(new CookDetailPhoneListener(this), PhoneStateListener.LISTEN_CALL_STATE);
		isPlaying = true;
		speakText(true, playText);
		// The selected state of these two buttons follows isPlaying.
		mMoreButton.setSelected(true);
		favButton.setSelected(true);
	}

	public void showStepDialog() {
		// The dialog is built once and then reused. show() runs before getWindow()/setContentView
		// so the window exists and its layout params can be set.
		if (menuDialog == null) {
			menuDialog = new Dialog(activity,
					R.style.mydialog2);
			menuDialog.show();
			dialogWindow = menuDialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			lp.gravity = Gravity.CENTER;
			lp.width = ViewGroup.LayoutParams.FILL_PARENT;
			lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			dialogWindow.setAttributes(lp);
			dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
			dialogWindow.setContentView(R.layout.dialog_cook_step);
			menuDialog.setCanceledOnTouchOutside(true);
			
			View modeItem = dialogWindow.findViewById(R.id.ll_cook_step_mode);
			indicatorView = dialogWindow.findViewById(R.id.ll_step_root);
			imageLeft = (ImageView) indicatorView.findViewById(R.id.iv_cook_step_mode);
			imageRight = (ImageView)indicatorView.findViewById(R.id.iv_cook_step_quizzing);
			imageCenter = (ImageView)indicatorView.findViewById(R.id.iv_cook_step_play);
			imageExtra = (ImageView)indicatorView.findViewById(R.id.iv_cook_step_report);
			normalBackground = new GradientDrawable();
			int r = DensityUtils.dpToPx(this, 4.0F);
			normalBackground.setCornerRadius(r);
			normalBackground.setColor(Color.parseColor("#ffffff"));
			normalBackground.setStroke(1, Color.parseColor("#ffffff"));
			nightBackground = new GradientDrawable();
			nightBackground.setCornerRadius(r);
			nightBackground.setColor(Color.parseColor("#252525"));
			View questionItem = dialogWindow
					.findViewById(R.id.ll_cook_step_quizzing);
			View vDishReport = dialogWindow
					.findViewById(R.id.ll_cook_step_report);
			View vPlayStepText = dialogWindow
					.findViewById(R.id.ll_cook_step_play);
			
			playStepText = (TextView) dialogWindow.findViewById(R.id.tv_step_play);
			labelText =  (TextView)dialogWindow.findViewById(R.id.tv_cook_step_mode);
			stepQuizText = (TextView)dialogWindow.findViewById(R.id.tv_cook_step_quizzing);
			hintText = (TextView)dialogWindow.findViewById(R.id.tv_cook_step_report);
			// 图解大图
			modeItem.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only real steps numbered above 0 open the large-picture mode. The dialog is
					// dismissed in every case.
					if (currentStep != null && currentStep.isStep) {
						if (currentStep.stepNo > 0) {
							StatisticsHelper.logEvent(CookDetailActivity.this,pageName,"cook_step_mode_click");
							Intent stepModeInten = new Intent(
									CookDetailActivity.this,
									CookStepKitchenModeActivity.class);
							stepModeInten.putExtra("dish_id", dishId);
							stepModeInten.putExtra("step_number",
									currentStep.stepNo);
							stepModeInten.putExtra("steps_json",
									cookDetail.zuofa_str);
							stepModeInten.putExtra("dish_name",
									cookDetail.dish_name);
							stepModeInten.putExtra("newsphoto",
									cookDetail.newsphoto);
							stepModeInten.putExtra("share_long_img",
									cookDetail.share_long_img);
							stepModeInten.putExtra("share_long_img_pre",
									cookDetail.share_long_img_pre);
							startActivity(stepModeInten);
						}
					}
					menuDialog.dismiss();
				}

			});
			
			// 提问
			questionItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// When no user is logged in and no login prompt is already up, the shared flag
					// is set and a login prompt is shown. The step dialog stays open in that case.
					if(UserSession.getInstance().userInfo == null && !TextUtils2.dialogShowing){
						TextUtils2.dialogShowing = true;
						TextUtils2.showLoginDialog(activity, 2, null,null);
					}else{
						StatisticsHelper.logEvent(CookDetailActivity.this,pageName,"cook_step_query_click");
						Intent stepQuizzingIntent = new Intent(activity,CookStepQueryActivity.class);
						stepQuizzingIntent.putExtra("dish_id", dishId);
						if (currentStep != null) {
							stepQuizzingIntent.putExtra("stepNo",currentStep.stepNo);
						}
						startActivity(stepQuizzingIntent);
						menuDialog.dismiss();
					}
					
				}
			});
			// 我有话说
			vDishReport.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity,
							DishCommentReportActivity.class);
					if (currentStep != null) {
						intent.putExtra("stepNo", currentStep.stepNo);
					}
					intent.putExtra("dish_id", dishId);
					StatisticsHelper.logEvent(CookDetailActivity.this,pageName,"cook_step_report_click");
					intent.putExtra("report_type", "dish_step");
					startActivity(intent);
					
					menuDialog.dismiss();
				}
			});
			// 手机播放当前步骤
			vPlayStepText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (currentStep != null && currentStep.text.size() > 0) {
						CookDetailCookingParagraph paragraph = currentStep.text.get(0);
						if(paragraph != null && !CommonUtils.isBlank(paragraph.content)){
							// Any current speech is stopped first and isPlaying is cleared, so
							// togglePlay below always takes its "start" branch.
							speakText(false, paragraph.content);
							isPlaying = false;// 变成将要播放状态
							if(playButtonText != null){
								playButtonText.setText("播放语音");
								if(AppConfig.nightMode){
									if(detailFiller.playIcon != null){
										detailFiller.playIcon.setBackgroundResource(R.drawable.top_play_icon_night);
									}
								}else{
									if(detailFiller.playIcon != null){
										detailFiller.playIcon.setBackgroundResource(R.drawable.top_play_icon);
									}
								}
							}
							// Tapping the step that is already playing only stops it. Tapping a
							// different step starts reading it, and playingStep records which step
							// that is.
							if(currentStep != playingStep){
								togglePlay(v.getId(), paragraph.content);
								playingStep = currentStep;
							}else{
								playingStep = null;
							}
						}
					}
					menuDialog.dismiss();
				}
			});
		
		}
		// Colours are reapplied on every show, not only when the dialog is built, so a night-mode
		// change made after the first build still takes effect.
		if(AppConfig.nightMode){
			indicatorView.setBackgroundDrawable(nightBackground);
			imageLeft.setBackgroundResource(R.drawable.step_big_pic_icon_night);
			imageRight.setBackgroundResource(R.drawable.step_tiwen_icon_night);
			imageCenter.setBackgroundResource(R.drawable.step_play_icon_night);
			imageExtra.setBackgroundResource(R.drawable.step_rep_icon_night);
			playStepText.setTextColor(grayColor);
			labelText.setTextColor(grayColor);
			stepQuizText.setTextColor(grayColor);
			hintText.setTextColor(grayColor);
		}else{
			playStepText.setTextColor(Color.BLACK);
			labelText.setTextColor(Color.BLACK);
			stepQuizText.setTextColor(Color.BLACK);
			hintText.setTextColor(Color.BLACK);
			imageLeft.setBackgroundResource(R.drawable.step_big_pic_icon);
			imageRight.setBackgroundResource(R.drawable.step_tiwen_icon);
			imageCenter.setBackgroundResource(R.drawable.step_play_icon);
			imageExtra.setBackgroundResource(R.drawable.step_rep_icon);
			indicatorView.setBackgroundDrawable(normalBackground);
		}
		// Dismissing the dialog always clears currentStep, so currentStep must be set again before
		// each showStepDialog call.
		menuDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface arg0) {
				currentStep = null;
			}
		});
		menuDialog.show();

	}

	/**
	 * Grade n shows the first n icons in the order prev, next, play, share, more. Any grade
	 * outside 0–5, including a negative one, shows all five.
	 */
	private void setStarLevel(int grade) {
		switch (grade) {
		case 0:
			iconPrev.setVisibility(View.GONE);
			iconNext.setVisibility(View.GONE);
			iconPlay.setVisibility(View.GONE);
			iconShare.setVisibility(View.GONE);
			iconMore.setVisibility(View.GONE);
			break;
		case 1:
			iconPrev.setVisibility(View.VISIBLE);
			iconNext.setVisibility(View.GONE);
			iconPlay.setVisibility(View.GONE);
			iconShare.setVisibility(View.GONE);
			iconMore.setVisibility(View.GONE);
			break;
		case 2:
			iconPrev.setVisibility(View.VISIBLE);
			iconNext.setVisibility(View.VISIBLE);
			iconPlay.setVisibility(View.GONE);
			iconShare.setVisibility(View.GONE);
			iconMore.setVisibility(View.GONE);
			break;
		case 3:
			iconPrev.setVisibility(View.VISIBLE);
			iconNext.setVisibility(View.VISIBLE);
			iconPlay.setVisibility(View.VISIBLE);
			iconShare.setVisibility(View.GONE);
			iconMore.setVisibility(View.GONE);
			break;
		case 4:
			iconPrev.setVisibility(View.VISIBLE);
			iconNext.setVisibility(View.VISIBLE);
			iconPlay.setVisibility(View.VISIBLE);
			iconShare.setVisibility(View.VISIBLE);
			iconMore.setVisibility(View.GONE);
			break;
		case 5:
			iconPrev.setVisibility(View.VISIBLE);
			iconNext.setVisibility(View.VISIBLE);
			iconPlay.setVisibility(View.VISIBLE);
			iconShare.setVisibility(View.VISIBLE);
			iconMore.setVisibility(View.VISIBLE);
			break;
		default:
			iconPrev.setVisibility(View.VISIBLE);
			iconNext.setVisibility(View.VISIBLE);
			iconPlay.setVisibility(View.VISIBLE);
			iconShare.setVisibility(View.VISIBLE);
			iconMore.setVisibility(View.VISIBLE);
			break;
		}
	}

	public static String sTag = "";

	/**
	 * This field is static, so every instance of the activity shares the same font step.
	 */
	public static int textSizeStep = 0;
	
	int baseTextSize = 16;
	
	List<TextView> tagViews = new ArrayList<TextView>();

	/**
	 * The font dialog is built once. Its preview and seek bar start from the saved textSizeStep. A
	 * step outside 0–2 leaves both at their layout defaults.
	 */
	public void showTextSizeDialog() {

		if (loadingDialog == null) {
			loadingDialog = new Dialog(activity,
					R.style.mydialog);
			loadingDialog.show();
			Window dialogWindow = loadingDialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			lp.width = ViewGroup.LayoutParams.FILL_PARENT;
			lp.height = ViewGroup.LayoutParams.FILL_PARENT;
			dialogWindow.setAttributes(lp);
			dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
			dialogWindow.setContentView(R.layout.dialog_cook_text_change);
			loadingDialog.setCanceledOnTouchOutside(true);
			prevStepText = (TextView) dialogWindow
					.findViewById(R.id.tv_text_preview_1);
			nextStepText = (TextView) dialogWindow
					.findViewById(R.id.tv_text_preview_2);
			progressBar = (SeekBar) dialogWindow
					.findViewById(R.id.sb_text_change);
			// Applies the size to the page text when the dialog closes, whether it closes from the
			// back button or from a touch outside.
			loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface arg0) {
					applyTextSize();
				}
			});

			dialogWindow.findViewById(R.id.ll_title_back).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							StatisticsHelper.logEvent(CookDetailActivity.this,pageName,"font_change_close");
							loadingDialog.dismiss();
						}
					});
			TextView tvMiddle = (TextView) dialogWindow
					.findViewById(R.id.tv_title_middle);
			tvMiddle.setText("字体预览");
			TextView tvRight = (TextView) dialogWindow
					.findViewById(R.id.tv_title_right);
			tvRight.setText("");
			switch (textSizeStep) {
			case 0:
				progressBar.setProgress(0);
				prevStepText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				nextStepText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				break;
			case 1:
				progressBar.setProgress(50);
				prevStepText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				nextStepText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				break;
			case 2:
				progressBar.setProgress(100);
				prevStepText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				nextStepText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				break;
			default:
				break;
			}

			progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar arg0) {
					// Uses the same stop ranges as onProgressChanged, so releasing the bar ends on
					// the same step that dragging showed.
					int progreess = progressBar.getProgress();
					if ((progreess > 25 && progreess < 47)
							|| (progreess > 52 && progreess <= 75)) {
						progressBar.setProgress(50);
						textSizeStep = 1;
					} else if (progreess > 75) {
						progressBar.setProgress(100);
						textSizeStep = 2;
					} else if (progreess <= 25) {
						textSizeStep = 0;
						progressBar.setProgress(0);
					}
					switch (textSizeStep) {
					case 0:
						prevStepText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
						nextStepText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
						break;
					case 1:
						prevStepText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
						nextStepText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
						break;
					case 2:
						prevStepText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
						nextStepText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
						break;
					default:
						break;
					}
					// Stores the step under "text_standard" each time the bar is released, so it
					// is kept for later visits.
					SharedPreferences.Editor editor = preferences.edit();
					editor.putInt("text_standard", textSizeStep);
					editor.commit();

				}

				@Override
				public void onStartTrackingTouch(SeekBar arg0) {
				}

				@Override
				public void onProgressChanged(SeekBar arg0, int arg1,
						boolean arg2) {
					// Snaps the bar to three stops: 26–46 and 53–75 go to 50 (step 1), above 75
					// goes to 100 (step 2), and 25 or below goes to 0 (step 0). For example,
					// dragging to 30 gives 50, step 1 and 18 sp. setProgress calls this method
					// again with the snapped value. 50 falls in the 47–52 gap, which no branch
					// handles, and 0 and 100 snap to themselves, so the nested call stops. A value
					// left in 47–52 keeps the previous step.
					if ((arg1 > 25 && arg1 < 47) || (arg1 > 52 && arg1 <= 75)) {
						StatisticsHelper.logEvent(CookDetailActivity.this,pageName,"font_change_mol");
						progressBar.setProgress(50);
						textSizeStep = 1;
					} else if (arg1 > 75) {
						StatisticsHelper.logEvent(CookDetailActivity.this,pageName,"font_change_max");
						progressBar.setProgress(100);
						textSizeStep = 2;
					} else if (arg1 <= 25) {
						StatisticsHelper.logEvent(CookDetailActivity.this,pageName,"font_change_min");
						textSizeStep = 0;
						progressBar.setProgress(0);
					}
					switch (textSizeStep) {
					case 0:
						prevStepText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
						nextStepText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
						break;
					case 1:
						prevStepText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
						nextStepText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
						break;
					case 2:
						prevStepText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
						nextStepText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
						break;
					default:
						break;
					}
					SharedPreferences.Editor editor = preferences.edit();
					editor.putInt("text_standard", textSizeStep);
					editor.commit();
				}
			});
		}
		loadingDialog.show();
	}
	/**
	 * Applies the chosen step to the page text: size = 16 + 2 × step, so steps 0, 1 and 2 give 16,
	 * 18 and 20 sp, the same sizes the preview uses. It runs when the font dialog is dismissed, so
	 * the page changes only after the dialog closes.
	 */
	private void applyTextSize() {
		int leftSize = (baseTextSize + 2 * textSizeStep);
		for (TextView textView : tagViews) {
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, leftSize);
		}
		descTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, leftSize);
		stepAdapter.notifyDataSetChanged();
	}
	public void loadPage(final String downUrl, final int shareType) {
		// A blank URL shows a toast, but the method does not return, so the steps below still run.
		if (CommonUtils.isBlank(downUrl)) {
			Toast.makeText(activity, "数据出错", Toast.LENGTH_SHORT).show();
		}
		showLoading();
		downloadManager = new ImageCache(this);
		// A cached image counts as usable only if the URL-keyed flag is set and the file exists.
		// The flag is written only after a download succeeds.
		boolean existKey = preferences.getBoolean(downUrl, false);
		File file = downloadManager.getCacheFile(downUrl);
		if (existKey && file.exists()) {
			closeLoading();
			shareLongImage(downloadManager.getCachePath(downUrl), shareType);
		} else {
			// a cached file without the "downloaded" flag is incomplete
			if (!existKey && file.exists()) {
				file.delete();
			}
			new Thread() {
				@Override
				public void run() {
					// Runs on a worker thread. The result is posted back with runOnUiThread
					// because closing the loading view, showing toasts and sharing all touch the
					// UI.
					boolean flag = downloadManager.downloadImage(downUrl);
					if (flag) {
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								closeLoading();
								// The flag is set only after a complete download, so an
								// interrupted download leaves a file without a flag, and the next
								// call deletes it.
								SharedPreferences.Editor editor = preferences.edit();
								editor.putBoolean(downUrl, true);
								editor.commit();
								shareLongImage(downloadManager.getCachePath(downUrl),shareType);
							}
						});

					} else {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								closeLoading();
								Toast.makeText(activity, "分享失败",Toast.LENGTH_SHORT).show();
							}
						});
					}
				}

			}.start();
		}
	}
	private String pageName = "CookDetail1";
	public CookDetailResult cookDetail;
	CookDetailActivity activity;
	Dialog loadingDialog;
	private String dishId;
	boolean hasPendingUpdate;

}
