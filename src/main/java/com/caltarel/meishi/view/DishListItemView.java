/*
 * Shows one dish row: each constructor inflates common_cook_item into this layout and caches its
 * child views, and bindData fills them from a ListDishInfo, loading the picture through the given
 * ImageLoaderHelper. bindData resets every view it touches, so a recycled row does not keep the
 * previous dish's values. A null item shows the placeholder image with empty text and zero stars.
 */
package com.caltarel.meishi.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.mode.ListDishInfo;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.util.ImageLoaderHelper;

public class DishListItemView extends RelativeLayout {
    private ImageView cookImageView;
    private ImageView videoIconView;
    private TextView nameTextView;
    private RatingBar ratingBar;
    private TextView stepTextView;
    private TextView flavorTextView;
    private TextView rightTextView;

    public DishListItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    public DishListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public DishListItemView(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * Inflating with this view as root attaches the layout's children directly here, which is why
     * findViewById on this view can find them.
     */
    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.common_cook_item, this);
        cookImageView = (ImageView) findViewById(R.id.iv_cook_img);
        videoIconView = (ImageView) findViewById(R.id.iv_has_video);
        nameTextView = (TextView) findViewById(R.id.tv_cook_name);
        ratingBar = (RatingBar) findViewById(R.id.rb_dish_rate);
        stepTextView = (TextView) findViewById(R.id.tv_cook_step);
        flavorTextView = (TextView) findViewById(R.id.tv_cook_flavor);
        rightTextView = (TextView) findViewById(R.id.tv_right);
    }

    public void bindData(ImageLoaderHelper imageLoaderHelper, ListDishInfo listDishInfo) {
        // The right label is cleared and hidden first, so it shows only when the current item has
        // a non-empty do_type, and stays hidden for a null item.
        rightTextView.setText("");
        rightTextView.setVisibility(GONE);

        if (listDishInfo != null) {
            if (!TextUtils.isEmpty(listDishInfo.do_type)) {
                rightTextView.setText(listDishInfo.do_type);
                rightTextView.setVisibility(VISIBLE);
            }

            imageLoaderHelper.loadImage(listDishInfo.titlepic, cookImageView);
            // Adding 0.5 before the int cast rounds a non-negative rate to the nearest whole star:
            // 3.6 becomes 4, and 3.4 becomes 3.
            ratingBar.setRating((int)(listDishInfo.rate + 0.5));
            nameTextView.setText(listDishInfo.title);
            stepTextView.setText(CommonUtils.formatSteps(listDishInfo.step, listDishInfo.make_time));
            flavorTextView.setText(CommonUtils.joinOrDefault(listDishInfo.kouwei, listDishInfo.gongyi));
            // Only an is_video value of exactly 1 shows the video badge; any other value hides it.
            if (listDishInfo.is_video == 1) {
                videoIconView.setVisibility(VISIBLE);
            } else {
                videoIconView.setVisibility(GONE);
            }
        } else {
            cookImageView.setImageResource(R.drawable.loading_common_img);
            videoIconView.setVisibility(GONE);
            nameTextView.setText("");
            stepTextView.setText("");
            flavorTextView.setText("");
            ratingBar.setRating(0);
        }
    }
}
