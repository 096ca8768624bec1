/*
 * Shows a list of picture paths as a full-screen swipeable pager, with a title bar that taps
 * toggle and a delete button that removes the current picture after confirmation. show() builds
 * the dialog, the animations and the pager once; later calls only rebuild the page lists and
 * refresh the adapter. Pages load images through ImageLoaderHelper and keep loaded bitmaps as soft
 * references keyed by path. The load-completion callback and the dismiss handler share a lock
 * around this map, and dismissing clears the map and sets it to null. On dismiss,
 * PreviewDismissListener learns whether any picture was deleted.
 */
package com.caltarel.meishi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.codec.Md5Utils;
import com.caltarel.meishi.mode.SendImageInfo;
import com.caltarel.meishi.util.DensityUtils;
import com.caltarel.meishi.util.ImageLoaderHelper;
import com.caltarel.meishi.view.PicturePreviewViewPager;
import com.caltarel.meishi.view.ZoomImageView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class PicturePreviewDialog {
	private Activity activity;
	private Dialog previewDialog;
	/**
	 * Holds the caller's list itself, not a copy, so confirmed deletions remove entries from the
	 * caller's list, as they also do from imageInfos.
	 */
	private List<String> picturePaths;
	/**
	 * A copy of picturePaths that the adapter reads; pageViews holds one pre-built page per entry
	 * at the same index.
	 */
	private List<String> displayPaths;
	private ArrayList<View> pageViews;
	private View contentView;
	private Dialog deleteDialog;
	PicturePreviewViewPager viewPager;
	PagerAdapter adapter;
	int currentIndex;
	private Animation titleShowAnim;
	private Animation titleHideAnim;
	private RelativeLayout titleBar;
	private ArrayList<SendImageInfo> imageInfos;
	private ImageLoaderHelper imageLoader;
	String pageName="DeletePicturePreview";
	/**
	 * Maps each path to its loaded bitmap; the soft references let the VM reclaim bitmaps under
	 * memory pressure, after which the page loads the image again. Dismissing sets the map to null
	 * and nothing recreates it, so afterwards every page loads through imageLoader.
	 */
	private Map<String, SoftReference<Bitmap>> bitmapCache = new HashMap<String, SoftReference<Bitmap>>();
	private Lock lock;
	/**
	 * Becomes true once a delete is confirmed and is passed to the listener on dismiss.
	 */
	boolean deleted;
	PreviewDismissListener listener;

	public PicturePreviewDialog(Activity activity,ImageLoaderHelper imageLoader,PreviewDismissListener listener) {
		deleted=false;
		this.activity = activity;
		lock = new ReentrantLock();
		this.imageLoader =imageLoader;
		this.listener=listener;
	}

	/**
	 * Does nothing for a null or empty list. defaultIndex must be a valid index into picturePaths.
	 * imageInfos must be non-null with the same order and length, because deletion removes the
	 * same index from both.
	 */
	public void show(List<String> picturePaths, ArrayList<SendImageInfo> imageInfos, int defaultIndex) {
		if (picturePaths == null || picturePaths.size() < 1)
			return;
		this.picturePaths = picturePaths;
		this.imageInfos = imageInfos;
		if (previewDialog == null) {

			titleShowAnim = AnimationUtils.loadAnimation(activity, R.anim.dailog_title_in);
			// Both title animations wait 200 ms. The show animation makes the bar visible when it
			// starts. The hide animation removes the bar only when it ends and then enters full
			// screen, so the bar stays on screen while it slides out.
			titleShowAnim.setStartOffset(200);
			titleShowAnim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					titleBar.setVisibility(View.VISIBLE);

				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
				}
			});
			titleHideAnim = AnimationUtils.loadAnimation(activity, R.anim.dailog_title_out);
			titleHideAnim.setStartOffset(200);
			titleHideAnim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					titleBar.setVisibility(View.GONE);
					setFullScreen(true);
				}
			});

			previewDialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
			Window window = previewDialog.getWindow();
			window.setWindowAnimations(R.style.picture_preview_dialog_style);
			contentView = View.inflate(activity, R.layout.dialog_delete_picture_preview, null);
			// 内容延伸到状态栏下方，标题栏再按状态栏高度下移
			contentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

			previewDialog.setContentView(contentView);
			// Takes the lock so that a load completing at the same moment cannot insert into the
			// map while it is being cleared; setting the map to null afterwards makes later
			// completions skip caching.
			previewDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialogInterface) {
					lock.lock();
					if (bitmapCache != null) {
						Set<String> keys = bitmapCache.keySet();
						for (String key : keys) {
							SoftReference<Bitmap> softReference = bitmapCache.get(key);
							softReference.clear();
						}
						bitmapCache.clear();
						bitmapCache = null;
					}

					lock.unlock();
					if(listener!=null){
						listener.onPreviewDismissed(deleted);
					}
					
				}
			});

			window.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
			pageViews = new ArrayList<View>();
			displayPaths = new ArrayList<String>();
			// Creates one page view per picture up front; the adapter hands out these views by
			// position instead of inflating new ones.
			for (int i = 0; i < picturePaths.size(); i++) {
				displayPaths.add(picturePaths.get(i));
				pageViews.add(createPageView());
			}

			titleBar = (RelativeLayout) contentView.findViewById(R.id.rl_title);

			int titleBarTopMargin = DensityUtils.getStatusBarHeight(activity);
			RelativeLayout.LayoutParams rlparams = (RelativeLayout.LayoutParams) titleBar.getLayoutParams();
			rlparams.setMargins(0, titleBarTopMargin, 0, 0);

			LinearLayout titleBack = (LinearLayout) contentView.findViewById(R.id.ll_title_back);
			ImageView btnDelete = (ImageView) contentView.findViewById(R.id.iv_pic_delete);
			btnDelete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showDeleteConfirm();

				}
			});

			String picturePath = picturePaths.get(defaultIndex);
			titleBack.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					previewDialog.dismiss();

				}
			});

			viewPager = (PicturePreviewViewPager) contentView.findViewById(R.id.vp_picture);
			// Touch interception on the pager is switched off when there is only one picture.
			if (picturePaths.size() == 1) {
				viewPager.setTouchIntercept(false);
			}

			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
					String picturePath = PicturePreviewDialog.this.picturePaths.get(position);

				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});

			adapter = new PicturePagerAdapter();
			viewPager.setAdapter(adapter);
			viewPager.setCurrentItem(defaultIndex);
		} else {
			// On reuse, the paths and pages are rebuilt for the new list and the existing adapter
			// is refreshed instead of building a new dialog.
			pageViews = new ArrayList<View>();
			displayPaths = new ArrayList<String>();
			for (int i = 0; i < picturePaths.size(); i++) {
				displayPaths.add(picturePaths.get(i));
				pageViews.add(createPageView());
			}
			// Reapplies the single-picture rule, since this call's list may differ in size from
			// the first one.
			viewPager.setTouchIntercept(picturePaths.size() != 1);
			adapter.notifyDataSetChanged();
			viewPager.setCurrentItem(defaultIndex);
		}

		previewDialog.show();
	}

	class PicturePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			// The page count follows displayPaths, so a deletion shrinks the pager once
			// notifyDataSetChanged runs.
			return displayPaths.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			View view = (View) object;
			ItemViewHolder holder = (ItemViewHolder) view.getTag();
			// Clearing the image drops the page's hold on the bitmap when the page leaves the
			// pager; the soft-referenced cache entry can still restore it.
			holder.image.setImageBitmap(null);
			container.removeView(view);

		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager destroy and re-instantiate every page on
			// notifyDataSetChanged, so after a deletion each position is rebound to its new path.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final View view = pageViews.get(position);

			container.addView(view);

			final ItemViewHolder holder = (ItemViewHolder) view.getTag();
			final String path = displayPaths.get(position);
			Bitmap bmp = null;
			// A cached bitmap is reused only while its soft reference still holds it and it has
			// not been recycled; otherwise the image is loaded again.
			if (bitmapCache != null && bitmapCache.containsKey(path)) {
				SoftReference<Bitmap> ref = bitmapCache.get(path);
				if (ref != null) {
					bmp = ref.get();
				}
			}

			if (bmp == null || bmp.isRecycled()) {
				imageLoader.loadImage(path, holder.image, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						holder.progressBar.setVisibility(View.VISIBLE);
						holder.progressText.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						holder.progressBar.setVisibility(View.GONE);
						holder.progressText.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						holder.progressBar.setVisibility(View.GONE);
						holder.progressText.setVisibility(View.GONE);
						((ZoomImageView) view).setImageBitmap(loadedImage);
						// The bitmap is cached only while the map still exists; after dismiss the
						// map is null and the bitmap is only displayed.
						lock.lock();
						if (bitmapCache != null) {
							bitmapCache.put(path, new SoftReference<Bitmap>(loadedImage));
						}
						lock.unlock();
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}

				}, new ImageLoadingProgressListener() {
					int maxValue = 0;

					@Override
					public void onProgressUpdate(String imageUri, View view, int current, int total) {
						// The bar's maximum is set from the first report's total only. Example:
						// current 512 of total 2048 gives 0.25 * 100, shown as 25%.
						if (maxValue == 0) {
							holder.progressBar.setMax(total);
							maxValue = total;
						}

						int percent = (int) (((float) current / total) * 100);
						holder.progressText.setText(percent + "%");
						holder.progressBar.setProgress(current);
					}
				});

			} else {
				holder.progressBar.setVisibility(View.GONE);
				holder.progressText.setVisibility(View.GONE);
				holder.image.setImageBitmap(bmp);
			}

			return view;
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			return view == obj;
		}
	}

	/**
	 * 保存图片并通知图库，返回保存的文件路径
	 */
	private String saveBitmap(Context context, String path, Bitmap bitmap) {
		String result = null;
		FileOutputStream fos = null;
		try {
			if (bitmap != null && !bitmap.isRecycled()) {
				// mkdir creates only the last directory level; the camera directory is used
				// instead whenever it already exists.
				File filepath = new File(AppConstants.externalMeishijDir);
				if (!filepath.exists())
					filepath.mkdir();
				File cameraFilePath = new File(AppConstants.externalCameraDir);

				// The name is the MD5 hex of the path's UTF-8 bytes plus .jpg, so saving the same
				// path again writes to the same file.
				String fileName = Md5Utils.md5Hex(path.getBytes("utf-8"));
				String md5FileName = fileName + ".jpg";
				File file;
				if (cameraFilePath.exists()) {
					file = new File(cameraFilePath, md5FileName);
				} else {
					file = new File(filepath, md5FileName);
				}

				fos = new FileOutputStream(file);
				// Quality 100 is the JPEG maximum.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
				// A failure to add the image to MediaStore is only logged; the scan broadcast and
				// the returned path still follow.
				try {
					MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(),
							md5FileName, null);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				// 最后通知图库更新
				context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file
						.getAbsolutePath())));
				result = file.getAbsolutePath();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// Closing an already closed stream does no harm, and this close also covers exceptions
			// thrown before the close inside try.
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
		// Null when the bitmap is null or recycled, or when any step threw.
		return result;
	}

	static class ItemViewHolder {
		ZoomImageView image;
		ProgressBar progressBar;
		TextView progressText;
	}

	private View createPageView() {
		View view = View.inflate(activity, R.layout.item_image, null);
		ItemViewHolder holder = new ItemViewHolder();
		holder.image = (ZoomImageView) view.findViewById(R.id.iv_image);
		holder.progressBar = (ProgressBar) view.findViewById(R.id.pb_load_progress);
		holder.progressText = (TextView) view.findViewById(R.id.tv_progress);
		holder.progressBar.setVisibility(View.GONE);
		holder.progressText.setVisibility(View.GONE);
		view.setTag(holder);
		// Tapping an image toggles the title bar. When the bar is hidden, full screen is left
		// first so the status bar returns as the bar slides in. When the bar is shown, the hide
		// animation restores full screen at its end. Each direction logs its own event under
		// pageName.
		holder.image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (titleBar.getVisibility() == View.GONE) {
					setFullScreen(false);
					StatisticsHelper.logEvent(activity, pageName, "picture_showTitle_click");
					titleBar.startAnimation(titleShowAnim);

				} else {
					StatisticsHelper.logEvent(activity, pageName, "picture_hideTitle_click");
					titleBar.startAnimation(titleHideAnim);
				}
			}
		});
		// Allows zooming up to four times.
		holder.image.setMaxZoom(4f);
		return view;
	}
	
	public interface PreviewDismissListener {
		public void onPreviewDismissed(boolean deleted);
	}

	/**
	 * Built once on first use and reused afterwards; the dialog is a fixed 250 x 150 dp box,
	 * centered, with a white background rounded at 4 dp.
	 */
	public void showDeleteConfirm() {
		if (deleteDialog == null) {
			deleteDialog = new Dialog(activity, R.style.mydialog2);
			View confirmView = View.inflate(activity, R.layout.dialog_ok, null);
			Window window = deleteDialog.getWindow();
			window.setContentView(confirmView);
			GradientDrawable gradientDrawable = new GradientDrawable();
			int roundRadius = DensityUtils.dip2px(activity, 4);
			int fillColor = Color.parseColor("#ffffffff");
			gradientDrawable.setCornerRadius(roundRadius);
			gradientDrawable.setColor(fillColor);
			WindowManager.LayoutParams params = window.getAttributes();
			params.width = DensityUtils.dip2px(activity, 250);
			params.height = DensityUtils.dip2px(activity, 150);
			params.gravity = android.view.Gravity.CENTER;
			window.setAttributes(params);
			window.setBackgroundDrawable(gradientDrawable);

			View btnCancel = confirmView.findViewById(R.id.tv_cancel);
			btnCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					deleteDialog.dismiss();

				}
			});

			View btnOk = confirmView.findViewById(R.id.tv_ok);
			btnOk.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Removes the current index from all three lists together so they stay
					// aligned. Deleting the last picture also dismisses the preview, which reports
					// deleted as true to the listener.
					deleted=true;
					int index = viewPager.getCurrentItem();
					displayPaths.remove(index);
					picturePaths.remove(index);
					imageInfos.remove(index);
					adapter.notifyDataSetChanged();
					deleteDialog.dismiss();
					if (picturePaths.size() == 0) {
						previewDialog.dismiss();
					}

				}
			});

			deleteDialog.setCancelable(true);
			deleteDialog.setCanceledOnTouchOutside(true);
		}
		deleteDialog.show();
	}

	/**
	 * true adds FLAG_FULLSCREEN, which hides the status bar, and FLAG_LAYOUT_NO_LIMITS, which lets
	 * the window lay out beyond the screen limits; false clears both flags.
	 */
	private void setFullScreen(boolean fullScreen) {
		if (fullScreen) {

			WindowManager.LayoutParams attrs = previewDialog.getWindow().getAttributes();
			attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			previewDialog.getWindow().setAttributes(attrs);
			previewDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		} else {
			WindowManager.LayoutParams attrs = previewDialog.getWindow().getAttributes();
			attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			previewDialog.getWindow().setAttributes(attrs);
			previewDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
	}
}
