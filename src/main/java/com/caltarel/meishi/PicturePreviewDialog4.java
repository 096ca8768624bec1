/*
 * Shows a full-screen dialog that pages through a list of picture paths, letting the user zoom
 * each picture and tick it into a shared selection list. The first show() call builds the dialog,
 * the title bar animations, the pager and the check box handlers once; later calls only rebuild
 * the per-path page views and refresh the pager. PreviewPagerAdapter hands out the prebuilt page
 * views and fills them from a soft-reference bitmap cache or through the image loader. The
 * loader's completion callback writes to that cache under the same lock that dismissal takes to
 * empty it. When the dialog closes, the listener receives the check box state and the position
 * being shown.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.codec.Md5Utils;
import com.caltarel.meishi.util.DensityUtils;
import com.caltarel.meishi.util.ImageLoaderHelper;
import com.caltarel.meishi.view.PicturePreviewViewPager;
import com.caltarel.meishi.view.SelectionList;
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
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class PicturePreviewDialog4 {

	private Dialog dialog;
	private Activity activity;
	private View rootView;
	private List<String> paths;
	private RelativeLayout titleBar;
	private Animation showTitleAnimation;
	private Animation hideTitleAnimation;
	private ImageLoaderHelper imageLoader;
	private Lock lock;
	/**
	 * Soft references keyed by page URL, so a revisited page can reuse a decoded bitmap; emptied
	 * and set to null on dismiss, after which the adapter and the loader callback skip it.
	 */
	private Map<String, SoftReference<Bitmap>> bitmapCache = new HashMap<String, SoftReference<Bitmap>>();
	private CheckBox selectCheckBox;
	/**
	 * Shared with the caller and changed in place by the check box handler, so the caller sees the
	 * selection without it being copied back.
	 */
	SelectionList<String> selectedPaths;
	/**
	 * Index of the page on screen; updated on page changes and passed to the listener on close.
	 */
	int currentPosition;
	/**
	 * Limit for selectedPaths.size() plus preSelectedCount; a value of 1 or less switches the
	 * check box to single-selection mode.
	 */
	int maxSelectCount;
	int index;
	OnSelectionListener listener;
	/**
	 * Pictures already chosen outside this dialog, counted against maxSelectCount.
	 */
	int preSelectedCount;

	String pageName = "SelectPicturePreview";
	PicturePreviewViewPager viewPager;
	private List<String> urls;
	/**
	 * One inflated page per path, in the same order as urls, so the adapter can look up a page by
	 * position.
	 */
	private ArrayList<View> pageViews;

	PagerAdapter adapter;

	/**
	 * Only stores collaborators; views are built by the first show() call, which inflates them
	 * through the activity.
	 */
	public PicturePreviewDialog4(Activity activity,
			SelectionList<String> selectedPaths,int preSelectedCount, int maxSelectCount,
			ImageLoaderHelper imageLoader, OnSelectionListener listener) {
		this.selectedPaths = selectedPaths;
		this.activity = activity;
		lock = new ReentrantLock();
		this.maxSelectCount = maxSelectCount;
		this.imageLoader = imageLoader;
		this.preSelectedCount = preSelectedCount;
		this.listener = listener;

	}

	/**
	 * Does nothing for a null or empty list; currentPosition must be a valid index into paths
	 * because it is read with get() before the pager is set up.
	 */
	public void show(List<String> paths, int currentPosition) {
		if (paths == null || paths.size() < 1) {
			return;
		}

		this.currentPosition = currentPosition;
		this.paths = paths;
		// The dialog and its listeners are built once and reused; the else branch only swaps in
		// new page data.
		if (dialog == null) {
			showTitleAnimation = AnimationUtils.loadAnimation(activity,
					R.anim.dailog_title_in);
			// Both title animations wait 200 ms before running; the show animation makes the bar
			// visible as it starts, and the hide animation removes it and re-enters full screen
			// only when it ends.
			showTitleAnimation.setStartOffset(200);
			showTitleAnimation.setAnimationListener(new Animation.AnimationListener() {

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

			hideTitleAnimation = AnimationUtils.loadAnimation(activity,
					R.anim.dailog_title_out);
			hideTitleAnimation.setStartOffset(200);
			hideTitleAnimation.setAnimationListener(new Animation.AnimationListener() {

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

			dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar);
			Window window = dialog.getWindow();
			window.setWindowAnimations(R.style.picture_preview_dialog_style);
			rootView = View.inflate(activity,
					R.layout.dialog_select_picture_preview, null);

			// Lets content draw under the status bar, which is why the title bar is pushed down by
			// the status bar height below.
			rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

			dialog.setContentView(rootView);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {

					// release the cached bitmaps once the preview is closed
					lock.lock();
					// Runs under the same lock as the loader's completion callback, so a bitmap
					// cannot be put into the map while it is being cleared and nulled.
					if (bitmapCache != null) {
						for (String key : bitmapCache.keySet()) {
							bitmapCache.get(key).clear();
						}
						bitmapCache.clear();
						bitmapCache = null;
					}
					lock.unlock();

					// Reports the final check box state together with the page last shown.
					if (listener != null) {
						listener.onSelectionChanged(selectCheckBox.isChecked(),
								PicturePreviewDialog4.this.currentPosition);
					}
				}
			});

			window.setBackgroundDrawable(new ColorDrawable(Color.BLACK));

			pageViews = new ArrayList<View>();
			urls = new ArrayList<String>();

			// urls is a separate copy of paths, so the adapter's count and URLs are not tied to
			// the caller's list object.
			for (int i = 0; i < this.paths.size(); i++) {
				urls.add(this.paths.get(i));
				pageViews.add(createPageView());
			}

			titleBar = (RelativeLayout) rootView.findViewById(R.id.rl_title);

			int statusBarHeight = DensityUtils.getStatusBarHeight(activity);

			((RelativeLayout.LayoutParams) titleBar.getLayoutParams())
					.setMargins(0, statusBarHeight, 0, 0);

			LinearLayout backLayout = (LinearLayout) rootView
					.findViewById(R.id.ll_title_back);

			selectCheckBox = (CheckBox) rootView
					.findViewById(R.id.checkBox1);

			// The initial check state is set before the change listener is attached further down,
			// so this call adds nothing to selectedPaths and removes nothing from it.
			String currentPath = paths.get(currentPosition);
			if (selectedPaths.contains(currentPath)) {
				selectCheckBox.setChecked(true);	
			} else {
				selectCheckBox.setChecked(false);
			}
			
			backLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					StatisticsHelper.logEvent(activity, pageName, "picture_selectClose_click");
					
					dialog.dismiss();

					if (listener != null) {
						listener.onSelectionChanged(
								selectCheckBox.isChecked(), PicturePreviewDialog4.this.currentPosition);
					}
				}
			});

			viewPager = (PicturePreviewViewPager) rootView
					.findViewById(R.id.vp_picture);
			
			// With a single page, the pager's touch interception is turned off; the reuse branch
			// below turns it back on for longer lists.
			if (paths.size() == 1) {
				viewPager.setTouchIntercept(false);
			} 
			
			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
					StatisticsHelper.logEvent(activity, pageName, "picture_pageSelected"+position);
					
					// Setting the check box here also fires its listener; in multi-selection mode
					// that adds nothing new and removes only an absent path, so the selection is
					// unchanged.
					PicturePreviewDialog4.this.currentPosition = position;
					
					String path = PicturePreviewDialog4.this.paths.get(position);
					if (selectedPaths.contains(path)) {
						selectCheckBox.setChecked(true);	
					} else {
						selectCheckBox.setChecked(false);
					}
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

				}

				@Override
				public void onPageScrollStateChanged(int state) {

				}
			});

			adapter = new PreviewPagerAdapter();

			viewPager.setAdapter(adapter);


			// Set after the adapter is attached, so the pager opens on the requested picture
			// rather than the first one.
			viewPager.setCurrentItem(currentPosition);

			selectCheckBox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							StatisticsHelper.logEvent(activity, pageName, "picture_select_click");
							
							// Uses the pager's current item rather than currentPosition to find
							// the path being toggled.
							int current = viewPager.getCurrentItem();
							String path = PicturePreviewDialog4.this.paths.get(current);
							if (maxSelectCount > 1) {
								if (isChecked) {
									if (selectedPaths.contains(path)) {
										// already selected, nothing to change
									} else if (selectedPaths.size()+preSelectedCount < maxSelectCount) {
										selectedPaths.add(path);
									} else {
										// With maxSelectCount 9, preSelectedCount 3 and 6 paths
										// selected, 6 + 3 is not below 9, so the tick is undone;
										// that setChecked(false) re-enters this listener with
										// isChecked false and removes a path that was never added.
										buttonView.setChecked(false);
									}
								} else {
									selectedPaths.remove(path);
								}

							} else {
								// single selection: the new picture replaces the previous one
								if (isChecked) {
									selectedPaths.clear();
									selectedPaths.add(path);
								} else {
									selectedPaths.remove(path);
								}
							}
						}
					});
		} else {
			// For a reused dialog the page views are rebuilt for the new paths; because
			// getItemPosition returns POSITION_NONE, notifyDataSetChanged makes the pager drop and
			// re-create every page.
			pageViews = new ArrayList<View>();
			urls = new ArrayList<String>();

			for (int i = 0; i < this.paths.size(); i++) {
				urls.add(this.paths.get(i));
				pageViews.add(createPageView());
			}
			viewPager.setTouchIntercept(paths.size() != 1);
			adapter.notifyDataSetChanged();
			viewPager.setCurrentItem(currentPosition);
			// Syncs the check box with whether the opening picture is already selected.
			selectCheckBox.setChecked(selectedPaths.contains(this.paths.get(currentPosition)));
		}

		dialog.show();
	}

	/**
	 * Writes the bitmap as a quality-100 JPEG named by the MD5 hex of the URL, into the camera
	 * directory if it exists and otherwise into the app directory. It then registers the file with
	 * MediaStore, asks the media scanner to index it and returns its absolute path. The result is
	 * null for a null or recycled bitmap, or when a step throws before the path is recorded.
	 */
	private String saveBitmapToGallery(Context context, String url,
			Bitmap bitmap) {
		String saved = null;
		
		FileOutputStream fos = null;
		try {
			if (bitmap != null) {
				if (!bitmap.isRecycled()) {
					File difPictureDir = new File(AppConstants.externalAppDir);
					if (!difPictureDir.exists()) {
						difPictureDir.mkdir();
					}
					
					File cameraDir = new File(AppConstants.externalCameraDir);
					// The same URL always maps to the same file name, so saving a picture twice
					// overwrites the earlier copy.
					String fileName = Md5Utils.md5Hex(url.getBytes("utf-8"))+".jpg";
					if (cameraDir.exists()) {
						String pictureName = fileName;
						File file = new File(cameraDir, pictureName);// 设置路径
						fos = new FileOutputStream(file);
						if (fos != null) {
							bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);// 画质压缩
							fos.flush();
							fos.close();
								try {
									MediaStore.Images.Media.insertImage(
											context.getContentResolver(),
											file.getAbsolutePath(), fileName, null);
								} catch (FileNotFoundException e) {
									e.printStackTrace();
								}

							Intent intent = new Intent(
									Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
									Uri.parse("file://" + file.getAbsolutePath()));
							context.sendBroadcast(intent);

							saved = file.getAbsolutePath();
						}
					} else {
						String pictureName = fileName;
						File file = new File(difPictureDir, pictureName);// 设置路径
						fos = new FileOutputStream(file);
						if (fos != null) {
							bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);// 画质压缩
							fos.flush();
							fos.close();
								try {
									MediaStore.Images.Media.insertImage(
											context.getContentResolver(),
											file.getAbsolutePath(), fileName, null);
								} catch (FileNotFoundException e) {
									e.printStackTrace();
								}

							Intent intent = new Intent(
									Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
									Uri.parse("file://" + file.getAbsolutePath()));
							context.sendBroadcast(intent);

							saved = file.getAbsolutePath();
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closes the stream in case compress or flush threw before the inner close; after a
			// normal run the stream is already closed and closing it again has no further effect.
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return saved;
	}

	/**
	 * Serves the prebuilt views from pageViews instead of inflating one per position, and fills
	 * each view with a cached bitmap or a fresh load.
	 */
	class PreviewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return urls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			View view = (View) object;

			// Clears the image so the detached page no longer holds its bitmap; the bitmap can
			// still survive in bitmapCache through its soft reference.
			ItemHolder holder = (ItemHolder) view.getTag();
			holder.imageView.setImageBitmap(null);
			container.removeView(view);
		}

		@Override
		public int getItemPosition(Object object) {
			// Always reports pages as gone, so each notifyDataSetChanged rebuilds all pages from
			// the current pageViews.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// addView needs a view without a parent, which destroyItem provides by removing the
			// page before its position is instantiated again.
			final View view = pageViews.get(position);

			container.addView(view);

			final ItemHolder holder = (ItemHolder) view.getTag();

			final String url = urls.get(position);
			Bitmap data = null;
		    
			if (bitmapCache != null && bitmapCache.containsKey(url)) {
				SoftReference<Bitmap> reference = bitmapCache.get(url);
				if (reference != null) {
					data = reference.get();	
				}
			}

			// A missing entry, a reference the collector has cleared or a recycled bitmap all fall
			// through to a fresh load.
			if (data == null || data.isRecycled()) {
				imageLoader.loadImage(url, holder.imageView,
						new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
								holder.progressBar.setVisibility(View.VISIBLE);
								holder.progressText.setVisibility(View.VISIBLE);
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								holder.progressBar.setVisibility(View.GONE);
								holder.progressText.setVisibility(View.GONE);

							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								holder.progressBar.setVisibility(View.GONE);
								holder.progressText.setVisibility(View.GONE);
								((ZoomImageView) view)
										.setImageBitmap(loadedImage);
								// The cache is already null if the dialog was dismissed before
								// loading finished, and in that case the put is skipped.
								lock.lock();
								if (bitmapCache != null) {
									bitmapCache.put(url, new SoftReference<Bitmap>(
											loadedImage));
								}
								lock.unlock();

							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {

							}
						}, new ImageLoadingProgressListener() {

							int maxProgress = 0;

							@Override
							public void onProgressUpdate(String imageUri,
									View view, int current, int total) {
								// maxProgress only records that the bar's maximum was taken from
								// the first update's total; the text shows a percentage while the
								// bar tracks raw counts.
								if (maxProgress == 0) {
									holder.progressBar.setMax(total);
									maxProgress = total;
								}
								// For example, 512 of 2048 units gives 0.25 times 100, shown as
								// 25%.
								int progress = (int) (1.0f * current / total * 100.0f);
								holder.progressText.setText(progress + "%");
								holder.progressBar.setProgress(current);
							}
						});
			} else {
				// Cache hit: there is no load, so the progress widgets stay hidden.
				holder.progressBar.setVisibility(View.GONE);
				holder.progressText.setVisibility(View.GONE);
				holder.imageView.setImageBitmap(data);
			}

			return view;
		}

	}

	/**
	 * Each page carries its ItemHolder as the view tag, which the adapter reads; tapping the image
	 * toggles the title bar, and zoom is capped at four times.
	 */
	private View createPageView() {
		View view = View.inflate(activity, R.layout.item_image, null);
		final ItemHolder holder = new ItemHolder();
		holder.imageView = (ZoomImageView) view.findViewById(R.id.iv_image);
		holder.progressBar = (ProgressBar) view
				.findViewById(R.id.pb_load_progress);
		holder.progressText = (TextView) view.findViewById(R.id.tv_progress);
		holder.progressBar.setVisibility(View.GONE);
		holder.progressText.setVisibility(View.GONE);
		view.setTag(holder);

		holder.imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Full screen is left before the title bar slides in, so the bar has room below
				// the status bar; when hiding, full screen returns only in the animation's end
				// callback.
				if (titleBar.getVisibility() == View.GONE) {
					setFullScreen(false);
					StatisticsHelper.logEvent(activity, pageName, "picture_showTitle_click");
					titleBar.startAnimation(showTitleAnimation);
				} else {
					StatisticsHelper.logEvent(activity, pageName, "picture_hideTitle_click");
					titleBar.startAnimation(hideTitleAnimation);
				}
			}
		});
		
		holder.imageView.setMaxZoom(4.0f);
		return view;
	}

	/**
	 * FLAG_FULLSCREEN hides the status bar and FLAG_LAYOUT_NO_LIMITS lets the window extend past
	 * the screen decorations; the two flags are set or cleared together.
	 */
	private void setFullScreen(boolean full) {
		if(full) {
			WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
			lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			dialog.getWindow().setAttributes(lp);

			dialog.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		} else {
			WindowManager.LayoutParams attr = dialog.getWindow().getAttributes();
			attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			dialog.getWindow().setAttributes(attr);
			dialog.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}

	}

	/**
	 * Views of one page, kept on the page view's tag so they are looked up only once.
	 */
	static class ItemHolder {
		ZoomImageView imageView;
		ProgressBar progressBar;
		TextView progressText;
	}

	/**
	 * Receives whether the picture on screen is ticked and its position when the preview closes.
	 */
	public static interface OnSelectionListener {
		public void onSelectionChanged(boolean selected, int index);
	}
}
