/*
 * Shows a list of image URLs as a full-screen swipeable pager of zoomable pages with download
 * progress, plus a button that saves the current image to the gallery. show2 builds the dialog
 * once and on later calls refills imageUrls and pageViews and notifies the adapter. PictureAdapter
 * hands out the prebuilt page views, loads missing images through ImageLoaderHelper and stores
 * each result as a SoftReference in bitmapCache, which the save button reads. The dismiss listener
 * clears and nulls the cache under cacheLock, and the next show2 recreates it.
 */
package com.caltarel.meishi;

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
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.codec.Md5Utils;
import com.caltarel.meishi.mode.TopicImageModel;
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
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class PicturePreviewDialog2 {

	/**
	 * Page name passed to StatisticsHelper with the save-click event.
	 */
	String statPageName = "PicturePreview";

	private Context context;
	private Dialog dialog;
	PicturePreviewViewPager viewPager;
	private ArrayList<View> pageViews;
	PagerAdapter adapter;
	int position;
	private List<String> imageUrls;
	
	private ImageLoaderHelper imageLoader;
	/**
	 * Keyed by image URL; soft references let the VM reclaim bitmaps under memory pressure, so a
	 * lookup can yield null even for a loaded image.
	 */
	private Map<String, SoftReference<Bitmap>> bitmapCache = new HashMap<String, SoftReference<Bitmap>>();
	/**
	 * Held while the cache is written, torn down or recreated, since load callbacks and dismissal
	 * both touch it.
	 */
	private Lock cacheLock;

	public PicturePreviewDialog2(Context context) {
		this.context = context;
		// Default loader shows the common loading drawable as its placeholder.
		imageLoader = new ImageLoaderHelper(R.drawable.loading_common_img);
		cacheLock = new ReentrantLock();
	}
	
	public PicturePreviewDialog2(Context context, ImageLoaderHelper imageLoader) {
		this.context = context;
		this.imageLoader = imageLoader;
		cacheLock = new ReentrantLock();
	}

	public void show2(List<TopicImageModel> imageList, int position) {

		// A null or empty list does nothing, leaving any earlier dialog as it was.
		if (imageList == null || imageList.size() < 1) {
			return;
		}

		// Only the first call builds the window, pager, adapter and save button; later calls reuse
		// them and only swap the data.
		if (dialog == null) {

			dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
			Window window = dialog.getWindow();
			window.setWindowAnimations(R.style.picture_preview_dialog_style);
			View layoutView = View.inflate(context, R.layout.dialog_picture_preview, null);
			dialog.setContentView(layoutView);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					// Clears each reference and then nulls the map; other code treats a null cache
					// as dismissed and skips caching.
					cacheLock.lock();
					if (bitmapCache != null) {
						for (String key : bitmapCache.keySet()) {
							SoftReference<Bitmap> ref = bitmapCache.get(key);
							ref.clear();
						}
						bitmapCache.clear();
						bitmapCache = null;
					}
					cacheLock.unlock();
				}
			});
			window.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
			pageViews = new ArrayList<View>();

			/** 构建 imageUrls */
			imageUrls = new ArrayList<String>();
			// One prebuilt page view per image, index-aligned with imageUrls so instantiateItem
			// can fetch both by position.
			for (int i = 0; i < imageList.size(); i++) {
				imageUrls.add(imageList.get(i).big);
				pageViews.add(createPageView());
			}

			viewPager = (PicturePreviewViewPager) layoutView.findViewById(R.id.vp_picture);

			// With a single image the pager stops intercepting touches, leaving gestures to the
			// zoom view.
			if (imageList.size() == 1) {
				viewPager.setTouchIntercept(false);
			}

			adapter = new PictureAdapter();
			viewPager.setAdapter(adapter);
			viewPager.setCurrentItem(position);

			ImageView ivDl = (ImageView) layoutView.findViewById(R.id.iv_dl);
			ivDl.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Does nothing after dismissal, when the cache is null.
					if (viewPager != null && bitmapCache != null) {
						StatisticsHelper.logEvent(context, statPageName, "picture_save_click");
						try {
							int currIndex = viewPager.getCurrentItem();
							String imageUrl = imageUrls.get(currIndex);
							// An image not yet cached makes get(imageUrl) null, which throws and
							// reaches the failure toast; a reclaimed reference yields null, for
							// which saveBitmap returns null and the same toast shows.
							Bitmap b = bitmapCache.get(imageUrl).get();
							String savedPath = saveBitmap(context, imageUrl, b);
							if (!TextUtils.isEmpty(savedPath)) {
								Toast.makeText(context, "已成功保存图片到相册," + savedPath, Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(context, "保存图片失败", Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(context, "保存图片失败", Toast.LENGTH_SHORT).show();
						}
					}
				}
			});

		} else {

			cacheLock.lock();
			// Recreates the cache that the last dismissal set to null.
			if (bitmapCache == null) {
				bitmapCache = new HashMap<String, SoftReference<Bitmap>>();
			}
			cacheLock.unlock();

			pageViews = new ArrayList<View>();

			/** 构建 imageUrls */
			imageUrls = new ArrayList<String>();
			for (int i = 0; i < imageList.size(); i++) {
				imageUrls.add(imageList.get(i).big);
				pageViews.add(createPageView());
			}

			viewPager.setTouchIntercept(imageList.size() != 1);
			// Because getItemPosition returns POSITION_NONE, this makes the pager drop and
			// re-instantiate every page for the new list.
			adapter.notifyDataSetChanged();
			viewPager.setCurrentItem(position);
		}
		dialog.show();
	}

	private String saveBitmap(Context context, String url, Bitmap b) {
		String path = null;
		if (b != null && !b.isRecycled()) {
			FileOutputStream fos = null;
			try {
				// The external app directory is created only as a fallback target when the camera
				// directory does not exist.
				File dir = new File(AppConstants.externalMeishijDir);
				if (!dir.exists()) {
					dir.mkdir();
				}
				File cameraDir = new File(AppConstants.externalCameraDir);
				// Named by the MD5 hex of the URL, so saving the same URL twice overwrites one
				// file.
				String fileName = Md5Utils.md5Hex(url.getBytes("utf-8")) + ".jpg";
				File file = null;
				if (cameraDir.exists()) {
					file = new File(cameraDir, fileName);
				}else{
					file = new File(dir, fileName);
				}
				fos = new FileOutputStream(file);
				b.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
				try {
					// Also adds a gallery entry; a missing file here is only logged, and the save
					// still reports success.
					MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), fileName, null);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				// Asks the media scanner to index the written file.
				Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.getAbsolutePath()));
				context.sendBroadcast(scannerIntent);
			
				// Set only after every step succeeds; any exception leaves null, which the caller
				// shows as a failure.
				path = file.getAbsolutePath();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return path;
	}

	static class PageViewHolder {
		ZoomImageView imageView;
		ProgressBar progressBar;
		TextView progressText;
	}

	private View createPageView() {

		View convertView = View.inflate(context, R.layout.item_image, null);
		PageViewHolder viewHolder = new PageViewHolder();
		viewHolder.imageView =  (ZoomImageView) convertView.findViewById(R.id.iv_image);
		viewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.pb_load_progress);
		viewHolder.progressText = (TextView) convertView.findViewById(R.id.tv_progress);
		convertView.setTag(viewHolder);
		
		// Tapping an image closes the whole preview.
		viewHolder.imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
		viewHolder.imageView.setMaxZoom(4.0F);
		
		return convertView;
	}

	class PictureAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageUrls.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object obj) {
			return arg0 == obj;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			View view = (View) object;
			ZoomImageView image = ((PageViewHolder)view.getTag()).imageView;
			// Drops the bitmap from the detached page view; the cached reference is left intact
			// for a later revisit.
			image.setImageBitmap(null);
			container.removeView(view);
		}
		
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Reuses the prebuilt view for this position instead of inflating a new one, so each
			// view is attached to the container at most once at a time.
			View view = pageViews.get(position);
			container.addView(view);
			final PageViewHolder holder = (PageViewHolder) view.getTag();
			holder.progressBar.setVisibility(View.VISIBLE);
			holder.progressText.setVisibility(View.VISIBLE);
			final String url = imageUrls.get(position);
			Bitmap bitmap = null;
			// A live, unrecycled cached bitmap is shown directly and the loader is skipped.
			if (bitmapCache != null && bitmapCache.containsKey(url)) {
				SoftReference<Bitmap> ref = bitmapCache.get(url);
				if (ref != null) {
					bitmap = ref.get();
				}
			}
			if (bitmap == null || bitmap.isRecycled()) {
				imageLoader.loadImage(url, holder.imageView, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						holder.progressBar.setVisibility(View.GONE);
						holder.progressText.setVisibility(View.GONE);
						ZoomImageView image = (ZoomImageView) view;
						image.setImageBitmap(loadedImage);
						// Locked because dismissal may null the cache while this load finishes.
						cacheLock.lock();
						if (bitmapCache != null) {
							bitmapCache.put(url, new SoftReference<Bitmap>(loadedImage));
						}
						cacheLock.unlock();
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				}, new ImageLoadingProgressListener() {
					int maxProgress = 0;

					@Override
					public void onProgressUpdate(String imageUri, View view, int current, int total) {
						// The bar's maximum is fixed from the first update's total.
						if (maxProgress == 0) {
							holder.progressBar.setMax(total);
							maxProgress = total;
						}
						// Percentage for the label, e.g. 512 of 2048 bytes gives 25%.
						int c = (int) ((current * 1.0f / total) * 100);
						holder.progressText.setText(c + "%");
						holder.progressBar.setProgress(current);
					}
				});
			} else {
				holder.progressBar.setVisibility(View.GONE);
				holder.progressText.setVisibility(View.GONE);
				holder.imageView.setImageBitmap(bitmap);
			}
			return view;
		}

	}
}
