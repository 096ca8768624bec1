/*
 * Shows a full-screen dialog that pages through a list of TopicImageModel images, lets the user
 * mark each image as selected, and reports the checkbox state for the current page to a
 * SelectionListener. The first call to show builds the dialog, pager, animations and listeners.
 * Later calls rebuild only the page views and URL list and notify the adapter, which reads both
 * lists. Loaded bitmaps are kept as soft references in bitmapCache, which the loader callback and
 * the dismiss handler guard with cacheLock. Selections are written straight into the caller's
 * selectedImages list, limited by existingCount and maxCount, and tapping an image toggles the
 * title bar and full-screen mode.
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
import com.caltarel.meishi.mode.TopicImageModel;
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
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 图片预览dialog
 * 可选择TopicImageModel对象的集合，
 * 并将图片缓存到SoftReference中，dismiss的时候清空
 *
 */
public class PicturePreviewDialog3 {

    private Activity activity;
    private Dialog dialog;
    private View dialogView;
    /**
     * Created once on the first show and reused afterwards; because getItemPosition returns
     * POSITION_NONE, notifyDataSetChanged makes the pager rebuild every page from the new lists.
     */
    PagerAdapter adapter;

    private RelativeLayout titleBar;
    private Animation titleInAnimation;
    private Animation titleOutAnimation;
    PicturePreviewViewPager viewPager;
    private CheckBox selectCheckBox;

    // 引用外部图片加载工具
    private ImageLoaderHelper imageLoader;

    // 图片展示列表
    private ArrayList<View> pageViews;
    /**
     * Kept parallel to models and pageViews: index i holds models.get(i).big, and pageViews.get(i)
     * is the page that shows it; show rebuilds all of them together.
     */
    private List<String> imageUrls;
    private List<TopicImageModel> models;
    /**
     * Keyed by image URL; soft references let the garbage collector reclaim bitmaps under memory
     * pressure. The dismiss handler sets it to null, after which instantiateItem skips the lookup
     * and onLoadingComplete stores nothing.
     */
    private Map<String, SoftReference<Bitmap>> bitmapCache = new HashMap<String, SoftReference<Bitmap>>();
    /**
     * The caller's list, changed in place; it holds the big URLs of the selected models, so the
     * caller sees every add and remove.
     */
    ArrayList<String> selectedImages;
    /**
     * Counted together with selectedImages against maxCount: with existingCount 3 and maxCount 9,
     * adding stops once selectedImages holds 6 entries, because 6 + 3 < 9 is false.
     */
    int existingCount;
    int maxCount;
    int currentPosition;
    /**
     * Serialises writes to bitmapCache from the loader callback with the clear-and-null step in
     * the dismiss handler.
     */
    private Lock cacheLock;
    SelectionListener listener;
    /**
     * Passed back unchanged through onSelectionChanged so the caller can tell which preview
     * reported.
     */
    int callbackId;
    String eventTag = "SelectPicturePreview";

    /**
     * Only stores the arguments; no views are built until show is called.
     */
    public PicturePreviewDialog3(Activity activity, ArrayList<String> selectedImages, int existingCount, int maxCount,
            ImageLoaderHelper imageloader, SelectionListener listener, int callbackId) {
        this.selectedImages = selectedImages;
        this.activity = activity;
        cacheLock = new ReentrantLock();
        this.maxCount = maxCount;
        // 引用外部图片加载工具
        this.imageLoader = imageloader;
        this.existingCount = existingCount;
        this.listener = listener;
        this.callbackId = callbackId;
    }

    /**
     * Returns without doing anything when models is null or empty; currentPosition must be a valid
     * index into models, because models.get(currentPosition) is read on both paths.
     */
    public void show(List<TopicImageModel> models, int currentPosition) {
        if (models == null || models.size() < 1) {
            return;
        }
        // 第一次使用需要初始化
        this.models = models;
        // A null dialog means this is the first call, so everything is built below; otherwise the
        // else branch reuses what exists.
        if (dialog == null) {

            titleInAnimation = AnimationUtils.loadAnimation(activity, R.anim.dailog_title_in);
            // Both title animations wait 200 ms before they start.
            titleInAnimation.setStartOffset(200);
            titleInAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    // The title bar becomes visible when the fade-in starts, so the animation is
                    // drawn rather than played on a hidden view.
                    titleBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }
            });

            titleOutAnimation = AnimationUtils.loadAnimation(activity, R.anim.dailog_title_out);
            titleOutAnimation.setStartOffset(200);
            titleOutAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Hiding the bar first and then entering full screen means the status bar goes
                    // away only after the title has animated out.
                    titleBar.setVisibility(View.GONE);
                    setFullScreen(true);
                }
            });
            // A black, title-less theme gives the dialog a whole-screen window that the custom
            // layout fills.
            dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar);
            Window window = dialog.getWindow();
            // 自定义出入动画
            window.setWindowAnimations(R.style.picture_preview_dialog_style);

            dialogView = View.inflate(activity, R.layout.dialog_select_picture_preview, null);
            // 布局延伸到状态栏下方
            dialogView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            dialog.setContentView(dialogView);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // Each soft reference is cleared, then the map is emptied and set to null, all
                    // under the lock, so a load completing at the same time cannot put into a map
                    // being cleared.
                    cacheLock.lock();
                    if (bitmapCache != null) {
                        for (String key : bitmapCache.keySet()) {
                            SoftReference<Bitmap> reference = bitmapCache.get(key);
                            reference.clear();
                        }
                        bitmapCache.clear();
                        bitmapCache = null;
                    }
                    cacheLock.unlock();

                    if (listener != null) {
                        // Reports the checkbox state for the page shown at dismiss time, together
                        // with callbackId.
                        listener.onSelectionChanged(selectCheckBox.isChecked(), callbackId);
                    }
                }
            });
            window.setBackgroundDrawable(new ColorDrawable(Color.BLACK));

            // One inflated page view is built up front for each model.
            pageViews = new ArrayList<View>();
            imageUrls = new ArrayList<String>();
            for (int i = 0; i < this.models.size(); i++) {
                imageUrls.add(this.models.get(i).big);
                pageViews.add(createPageView());

            }

            titleBar = (RelativeLayout) dialogView.findViewById(R.id.rl_title);
            // 获取状态栏高度
            int statusBarHeight = DensityUtils.getStatusBarHeight(activity);
            ((RelativeLayout.LayoutParams) titleBar.getLayoutParams()).setMargins(0, statusBarHeight, 0, 0);
            LinearLayout backLayout = (LinearLayout) dialogView.findViewById(R.id.ll_title_back);
            selectCheckBox = (CheckBox) dialogView.findViewById(R.id.checkBox1);
            // The initial check state is set before the checked-change listener is attached, so
            // this does not run the selection logic.
            TopicImageModel model = models.get(currentPosition);
            if (selectedImages.contains(model.big)) {
                selectCheckBox.setChecked(true);
            } else {
                selectCheckBox.setChecked(false);
            }

            backLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // dismiss runs the dismiss handler, which reports the state to the listener;
                    // this handler then reports it again.
                    StatisticsHelper.logEvent(activity, eventTag, "picture_selectClose_click");
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onSelectionChanged(selectCheckBox.isChecked(), callbackId);
                    }
                }
            });

            viewPager = (PicturePreviewViewPager) dialogView.findViewById(R.id.vp_picture);
            // With a single image the pager stops intercepting touches, so the image cannot be
            // swiped.
            if (models.size() == 1) {
                viewPager.setTouchIntercept(false);
            }
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    StatisticsHelper.logEvent(activity, eventTag, "picture_pageSelected" + position);
                    // 更新选择状态
                    TopicImageModel model = PicturePreviewDialog3.this.models.get(position);

                    // setChecked here triggers onCheckedChanged with the new page already current:
                    // checking an already-selected URL returns early, and unchecking removes a URL
                    // that is not in the list, so neither call changes selectedImages.
                    if (selectedImages.contains(model.big)) {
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
            // Moves to the starting page before the checkbox listener exists, so the page-selected
            // callback's setChecked does not run the selection logic.
            viewPager.setCurrentItem(currentPosition);
            selectCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                    // Reads the model from the pager's current item rather than from any stored
                    // position, so the change always applies to the page on screen.
                    StatisticsHelper.logEvent(activity, eventTag, "picture_select_click");
                    int index = viewPager.getCurrentItem();
                    TopicImageModel model = PicturePreviewDialog3.this.models.get(index);
                    if (isChecked) {
                        if (selectedImages.contains(model.big)) {
                            // 已选中，无需处理
                            return;
                        }
                        // Adds only while the total is below the cap. Example: existingCount 2,
                        // maxCount 3 and one URL already selected gives 1 + 2 = 3, which is not
                        // below 3, so the box is set back to unchecked. That re-enters this
                        // handler in the unchecked branch, which removes a URL that is absent and
                        // changes nothing.
                        if ((selectedImages.size() + existingCount) < maxCount) {
                            // 选中操作
                            if (!selectedImages.contains(model.big)) {
                                selectedImages.add(model.big);
                            } else {
                                view.setChecked(false);
                            }
                        } else {
                            view.setChecked(false);
                        }

                    } else {
                        // 取消选择
                        selectedImages.remove(model.big);
                    }
                }
            });
        } else {
            // Later calls reuse the dialog, pager and listeners, rebuild the page views and URLs
            // for the new models, and refresh the checkbox for the current model.
            pageViews = new ArrayList<View>();
            imageUrls = new ArrayList<String>();
            for (int i = 0; i < this.models.size(); i++) {
                imageUrls.add(this.models.get(i).big);
                pageViews.add(createPageView());

            }
            // Re-enables swiping when the new list has more than one image, since an earlier
            // one-image call may have turned it off.
            viewPager.setTouchIntercept(models.size() != 1);
            adapter.notifyDataSetChanged();
            viewPager.setCurrentItem(currentPosition);
            // The checkbox listener is already attached here, so this setChecked runs
            // onCheckedChanged for the current page; because the value matches selectedImages, the
            // list does not change.
            selectCheckBox.setChecked(selectedImages.contains(this.models.get(currentPosition).big));
        }

        dialog.show();
    }

    /**
     * Writes bmp as a quality-100 JPEG named after the MD5 hex of the URL's UTF-8 bytes plus
     * ".jpg". The file goes into the camera directory when it exists, otherwise into the app
     * directory, which is created if needed. The file is then inserted into MediaStore and a media
     * scan is broadcast. Returns the absolute path, or null when bmp is null or recycled or any
     * step throws.
     */
    private String saveBitmap(Context context, String imageUrl, Bitmap bmp) {
        FileOutputStream os = null;
        String path = null;
        if (bmp != null) {
            try {
                if (bmp.isRecycled()) {
                    return path;
                }

                File appDir = new File(AppConstants.externalMeishijDir);
                if (!appDir.exists()) {
                    appDir.mkdir();
                }
                File cameraDir = new File(AppConstants.externalCameraDir);
                String fileName = String.valueOf(Md5Utils.md5Hex(imageUrl.getBytes("utf-8"))) + ".jpg";
                File file = null;
                if (cameraDir.exists()) {
                    file = new File(cameraDir, fileName);
                } else {
                    file = new File(appDir, fileName);
                }
                os = new FileOutputStream(file);
                // 转化为jpg格式
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, os);
                os.flush();
                os.close();

                // 其次把文件插入到系统图库
                try {
                    // A FileNotFoundException from the MediaStore insert is caught here, so the
                    // scan broadcast still runs and the path is still returned.
                    MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), fileName,
                            null);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                // 最后通知图库更新
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"
                        + file.getAbsolutePath())));

                path = file.getAbsolutePath();

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closes the stream on the path where compress or flush threw before the close
                // inside the try was reached.
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return path;
    }

    /**
     * The holder is stored as the view's tag so instantiateItem and destroyItem can reach the
     * image and progress views without searching for them. Progress views start hidden until a
     * load begins.
     */
    private View createPageView() {

        View pageView = View.inflate(activity, R.layout.item_image, null);
        PreviewHolder holder = new PreviewHolder();
        holder.image = (ZoomImageView) pageView.findViewById(R.id.iv_image);
        holder.progressBar = (ProgressBar) pageView.findViewById(R.id.pb_load_progress);
        holder.progressText = (TextView) pageView.findViewById(R.id.tv_progress);
        holder.progressBar.setVisibility(View.GONE);
        holder.progressText.setVisibility(View.GONE);

        pageView.setTag(holder);

        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (titleBar.getVisibility() == View.GONE) {
                    // Full-screen mode is left before the title slides in, so the status bar
                    // returns while the bar animates; the out-animation's end handler turns
                    // full-screen mode back on.
                    setFullScreen(false);
                    StatisticsHelper.logEvent(activity, eventTag, "picture_showTitle_click");
                    titleBar.startAnimation(titleInAnimation);

                } else {
                    StatisticsHelper.logEvent(activity, eventTag, "picture_hideTitle_click");
                    titleBar.startAnimation(titleOutAnimation);
                }
            }
        });
        // Limits pinch zoom to four times.
        holder.image.setMaxZoom(4.0F);
        return pageView;
    }

    /**
     * true sets FLAG_FULLSCREEN and FLAG_LAYOUT_NO_LIMITS, and false clears both; it needs a
     * dialog, so it may only be called after show has built one.
     */
    private void setFullScreen(boolean show) {
        if (show) {
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            dialog.getWindow().setAttributes(params);
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialog.getWindow().setAttributes(params);
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        }
    }

    /**
     * 缓存ViewHolder
     *
     */
    static class PreviewHolder {
        /**
         * The views of one page, built once in createPageView and reused each time the pager
         * re-adds that page.
         */
        ZoomImageView image;
        ProgressBar progressBar;
        TextView progressText;
    }

    /**
     * 预览页面的PagerAdapter
     *
     */
    class PreviewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {

            // Follows imageUrls, which show fills before it sets or notifies the adapter.
            return imageUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            PreviewHolder holder = (PreviewHolder) view.getTag();
            // Drops the bitmap from the view when the page leaves the pager; the view itself stays
            // in pageViews and is added again by instantiateItem.
            holder.image.setImageBitmap(null);
            container.removeView(view);

        }

        @Override
        public int getItemPosition(Object object) {
            // Tells the pager that no existing page keeps its position, so notifyDataSetChanged
            // destroys and re-instantiates all of them.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Uses the prebuilt view for this index instead of inflating one, so position must be
            // within pageViews.
            View view = pageViews.get(position);
            container.addView(view);
            final PreviewHolder holder = (PreviewHolder) view.getTag();
            final String url = imageUrls.get(position);
            // 先判断缓存是否可用
            Bitmap cacheBitmap = null;
            if (bitmapCache != null && bitmapCache.containsKey(url)) {
                SoftReference<Bitmap> cache = bitmapCache.get(url);
                if (cache != null) {
                    cacheBitmap = cache.get();
                }
            }

            // A reference the collector has cleared, a recycled bitmap or a missing entry falls
            // through to a fresh load.
            if (cacheBitmap != null && !cacheBitmap.isRecycled()) {
                holder.progressBar.setVisibility(View.GONE);
                holder.progressText.setVisibility(View.GONE);
                holder.image.setImageBitmap(cacheBitmap);
            } else {
                imageLoader.loadImage(url, holder.image, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        // 开启
                        holder.progressBar.setVisibility(View.VISIBLE);
                        holder.progressText.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View loadingView, FailReason failReason) {
                        // 显示错误信息
                        holder.progressBar.setVisibility(View.GONE);
                        holder.progressText.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // 关闭进度显示
                        holder.progressBar.setVisibility(View.GONE);
                        holder.progressText.setVisibility(View.GONE);
                        // 将图片装载到视图中
                        ((ZoomImageView) view).setImageBitmap(loadedImage);
                        // 缓存图片
                        cacheLock.lock();
                        if (bitmapCache != null) {
                            bitmapCache.put(url, new SoftReference<Bitmap>(loadedImage));
                        }
                        cacheLock.unlock();

                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View loadingView) {

                    }
                }, new ImageLoadingProgressListener() {

                    // Records the first total reported, so the bar's maximum is set once per load.
                    int maxProgress = 0;

                    @Override
                    public void onProgressUpdate(String imageUri, View view, int current, int total) {
                        // 显示进度Progress
                        if (maxProgress == 0) {
                            holder.progressBar.setMax(total);
                            maxProgress = total;
                        }

                        // Percentage of bytes received: current 2500 with total 10000 gives 25,
                        // shown as "25%", while the bar itself is driven by the raw byte count.
                        int progrss = (int) (current * 1f / total * 100);
                        holder.progressText.setText(progrss + "%");
                        holder.progressBar.setProgress(current);

                    }
                });
            }
            return view;
        }

    }

    /**
     * Receives the checkbox state and the callbackId given to the constructor, which is passed in
     * the parameter named index.
     */
    public interface SelectionListener {
        void onSelectionChanged(boolean checked, int index);
    }

}
