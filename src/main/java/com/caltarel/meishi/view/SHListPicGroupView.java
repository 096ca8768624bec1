/*
 * Lays out topic pictures within a width budget: a single picture goes in one large view, four go
 * in a two-by-two block, and other counts fill a three-column grid of nine fixed cells. All ten
 * image views are created once in init. After that they are only shown, hidden and reloaded, and
 * hidden ones are set back to the loading placeholder. Grid cell size and offsets come from the
 * width and gap known at init, while the large view is resized on each bind from the picture's
 * width and height. When configure enables clicks, each loaded view opens a preview dialog on the
 * whole list at its own position.
 */
package com.caltarel.meishi.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.caltarel.meishi.PicturePreviewDialog2;
import com.caltarel.meishi.R;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.imageloader.view.RoundedCornerRecyclingImageView;
import com.caltarel.meishi.mode.TopicImageModel;
import com.caltarel.meishi.util.DensityUtils;
import com.caltarel.meishi.util.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SHListPicGroupView extends RelativeLayout {
    public SHListPicGroupView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public SHListPicGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SHListPicGroupView(Context context) {
        super(context);
        init(context);
    }

    /**
     * This is the divisor in sizeOnePic, which reads a picture width as thousandths of maxWidth.
     */
    private static final int SCALE_BASE = 1000;
    private RoundedCornerRecyclingImageView bigImage;
    private List<RoundedCornerRecyclingImageView> gridImages;
    private LayoutInflater inflater;
    private int picMargin = 0;
    /**
     * Starts as the screen width minus 53dp and can be replaced by setDisplayMaxWidth; only the
     * large view's sizing reads a new value, because grid cells are sized once in init.
     */
    private int maxWidth = 0;
    private String statName = "SHListPicGroupView";
    /**
     * When false, loadImage attaches no preview listener to the views it loads.
     */
    private boolean clickEnabled = false;

    private void init(Context context) {
        inflater = LayoutInflater.from(context);
        picMargin = DensityUtils.dip2px(context, 6);
        int sidemargin = DensityUtils.dip2px(context, 53);
        int screenWidth = getScreenWidth(context);
        int displayMaxWidth = screenWidth - sidemargin;
        maxWidth = displayMaxWidth;

        bigImage = (RoundedCornerRecyclingImageView) inflater.inflate(R.layout.rounded_corner_recycling_imageview, null);
        bigImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        bigImage.setVisibility(View.GONE);
        RelativeLayout.LayoutParams bigImageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        bigImage.setLayoutParams(bigImageParams);
        addView(bigImage);

        gridImages = new ArrayList<RoundedCornerRecyclingImageView>();
        // Cell side = (maxWidth - 3 gaps) / 4: a 1080px screen at density 3 gives maxWidth 1080 -
        // 159 = 921 and a gap of 18, so each cell is (921 - 54) / 4 = 216px.
        int picWidth = getPicSize();

        for (int i = 0; i < 9; i++) {
            RoundedCornerRecyclingImageView imageView = (RoundedCornerRecyclingImageView) inflater.inflate(R.layout.rounded_corner_recycling_imageview, null);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setVisibility(View.GONE);
            // Cells are placed by margins alone: cell i sits in row i/3 and column i%3, so in the
            // example above cell 5 is at left 2*(18+216) = 468 and top 234.
            int rowIndex = (int) (i / 3);
            int columnIndex = i % 3;

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(picWidth, picWidth);
            params.leftMargin = columnIndex * (picMargin + picWidth);
            params.topMargin = rowIndex * (picMargin + picWidth);
            imageView.setLayoutParams(params);

            gridImages.add(imageView);
            addView(imageView);
        }
    }

    private int getScreenWidth(Context context) {
        //获取屏幕宽度
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;

        return screenWidth;
    }

    /**
     * Applies the night flag to the large view and to all nine cells, shown or not.
     */
    public void setNightMode(boolean isNight) {
        if (bigImage != null) {
            bigImage.setNightMode(isNight);
        }
        if (gridImages != null) {
            for (RoundedCornerRecyclingImageView iv : gridImages) {
                iv.setNightMode(isNight);
            }
        }
    }

    /**
     * Only later getPicSize calls see this gap; cells already placed in init keep their margins.
     */
    public void setPicMargins(int margin) {
        this.picMargin = margin;
    }

    public void setDisplayMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    /**
     * Copies the array into a list and treats null as empty, so a null array hides the group.
     */
    public void bindImageArray(ImageLoaderHelper imgHelper
            , TopicImageModel[] imageModels
            , boolean adjustImageWidth) {
        List<TopicImageModel> list = new ArrayList<TopicImageModel>();
        if (imageModels != null) {
            Collections.addAll(list, imageModels);
        }
        bindImageList(imgHelper, list, adjustImageWidth);
    }

    public void bindImageList(ImageLoaderHelper imgHelper
            , List<TopicImageModel> models, boolean adjustImageWidth) {

        int pictureCount = 0;
        if (models != null) {
            pictureCount = models.size();
        }

        if (pictureCount == 0) {
            // gone all image view
            setVisibility(GONE);
        } else if (pictureCount == 1) {
            // show big image
            setVisibility(VISIBLE);
            // loop hide all first.
            bigImage.setVisibility(VISIBLE);
            // The single-picture case hides every cell and resets it to the placeholder, so no
            // earlier image is left behind the large view.
            for (int i = 0; i < gridImages.size(); ++i) {
                gridImages.get(i).setVisibility(GONE);
                gridImages.get(i).setImageResource(R.drawable.loading_common_img);
            }
            // adjust image view width
            if (adjustImageWidth) {
                // This lasts beyond the current bind: later binds attach no preview listeners
                // until configure turns it back on.
                clickEnabled = false;
                sizeMultiPic(bigImage, models.get(0).width, models.get(0).height);
                loadImage(imgHelper, bigImage, models, 0);
            } else {
                // Otherwise the large view is scaled from the picture's own width; see sizeOnePic.
                sizeOnePic(bigImage, models.get(0).width, models.get(0).height);
                loadImage(imgHelper, bigImage, models, 0);
            }
        } else if (pictureCount == 4) {
            // 2 row
            setVisibility(VISIBLE);

            // loop hide big image and image at special position
            bigImage.setVisibility(GONE);
            bigImage.setImageResource(R.drawable.loading_common_img);

            // Four pictures use cells 0, 1, 3 and 4, a two-by-two block that skips the third
            // column; cells 3 and 4 show models 2 and 3.
            for (int i = 0; i < gridImages.size(); ++i) {
                ImageView iv = gridImages.get(i);
                if (i == 0 || i == 1) {
                    iv.setVisibility(VISIBLE);
                    loadImage(imgHelper, iv, models, i);
                } else if (i == 3 || i == 4) {
                    iv.setVisibility(VISIBLE);
                    loadImage(imgHelper, iv, models, i - 1);
                } else {
                    iv.setVisibility(GONE);
                    iv.setImageResource(R.drawable.loading_common_img);
                }
            }
        } else {
            setVisibility(VISIBLE);

            // loop hide big image and image after index
            bigImage.setVisibility(GONE);
            bigImage.setImageResource(R.drawable.loading_common_img);

            // Other counts fill cells in reading order: three pictures take the first row, and
            // seven take two rows plus one cell of the third. Past nine, only the first nine show,
            // because the loop stops at the cell count.
            for (int i = 0; i < gridImages.size(); ++i) {
                ImageView iv = gridImages.get(i);
                if (i < pictureCount) {
                    iv.setVisibility(VISIBLE);
                    loadImage(imgHelper, iv, models, i);
                } else {
                    iv.setVisibility(GONE);
                    iv.setImageResource(R.drawable.loading_common_img);
                }
            }
        }
    }

    /**
     * Loads the model's small image; the click listener records the model index, which in the
     * four-picture layout differs from the cell index.
     */
    private void loadImage(ImageLoaderHelper imgHelper
            , ImageView iv
            , List<TopicImageModel> models, int index) {
        final TopicImageModel model = models.get(index);
        imgHelper.loadImage(model.small, iv);
        if (clickEnabled) {
            iv.setOnClickListener(new ImageClickListener(models, index));
        }
    }

    /**
     * Keeps the whole bound list and the tapped index, so the preview opens on that picture with
     * the rest of the list passed along.
     */
    private class ImageClickListener implements OnClickListener {
        private List<TopicImageModel> images;
        private int position;

        public ImageClickListener(List<TopicImageModel> images, int position) {
            this.images = images;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The event is logged under statName before the list is checked; statName keeps the
            // class-name default unless configure supplied a non-empty one.
            StatisticsHelper.logEvent(getContext(), statName, "topic_image_click");

            if (images != null && images.size() > 0) {
                PicturePreviewDialog2 ppd = new PicturePreviewDialog2(getContext());
                ppd.show2(images, position);
            }
        }
    }

    /**
     * Call this before binding, because clickEnabled is read when images load, not when they are
     * tapped.
     */
    public void configure(boolean clickEnabled, String statName) {
        this.clickEnabled = clickEnabled;
        if (!TextUtils.isEmpty(statName)) {
            this.statName = statName;
        }
    }

    private int getPicSize() {
        return (int) ((maxWidth - picMargin * 3) / 4f);
    }

    /**
     * A picture 500 wide and 600 high with maxWidth 921 gives width 921*500/1000 = 460 and height
     * 460*600/500 = 552; widths above 1000 are capped at maxWidth and heights at 1.5 times
     * maxWidth.
     */
    private void sizeOnePic(ImageView iv, int picWidth, int picHeight) {
        try {
            int iv_width = (int) (maxWidth * picWidth * 1.0f / SCALE_BASE);
            if (iv_width > maxWidth) {
                iv_width = maxWidth;
            }
            int iv_height = (int) (iv_width * picHeight * 1.0f / picWidth);

            // A zero size, such as one from a zero picture width, falls to the catch block, which
            // wraps the content within maxWidth by 1.5 times maxWidth and fits the image inside
            // without cropping.
            if (iv_width == 0 || iv_height == 0) {
                throw new Exception("setOnePicSize iv_width=0 or iv_height=0");
            }

            if (iv_height >= maxWidth * 1.5f) {
                iv_height = (int) (maxWidth * 1.5f);
            }

            iv.getLayoutParams().width = iv_width;
            iv.getLayoutParams().height = iv_height;
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } catch (Exception e) {
            iv.getLayoutParams().width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            iv.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            iv.setMaxWidth(maxWidth);
            iv.setMaxHeight((int) (maxWidth * 1.5));
            iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            e.printStackTrace();
        }
    }


    /**
     * Fills maxWidth and keeps the aspect ratio with integer division: a 400 by 600 picture at
     * width 921 gets height 921*600/400 = 1381, with no height cap.
     */
    private void sizeMultiPic(ImageView iv, int picWidth, int picHeight){
        int iv_width = 0;
        try {
            iv_width = maxWidth;
            int iv_height = (int) (iv_width * picHeight / picWidth);

            iv.getLayoutParams().width = iv_width;
            iv.getLayoutParams().height = iv_height;
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } catch (Exception e) {
            // A zero picture width throws ArithmeticException above, which leaves full width with
            // a wrap-content height.
            e.printStackTrace();
            iv.getLayoutParams().width = iv_width;
            iv.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }

    }

    /**
     * Replaces the cell's params with a new square of the current getPicSize, which carries no
     * margins.
     */
    private ImageView getGridItem(int which) {
        ImageView iv = gridImages.get(which);
        int picSize = getPicSize();
        iv.setLayoutParams(new RelativeLayout.LayoutParams(picSize, picSize));
        return iv;
    }

    /**
     * Gives the large view fresh wrap-content params and drops any size set by the sizing methods.
     */
    private ImageView resetBigImageParams(){
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        bigImage.setLayoutParams(params);
        return bigImage;
    }
}
