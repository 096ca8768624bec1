/*
 * Fills one seasonal ingredient row from a ListShicaiInfo with its icon image, title, heat word
 * with a level icon and text colour, and up to two effect tags that must fit the given content
 * width. A null item leaves the row showing its previous content.
 */
package com.caltarel.meishi.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.mode.ListShicaiInfo;
import com.caltarel.meishi.util.DensityUtils;
import com.caltarel.meishi.util.ImageLoaderHelper;

public class SeasonMateriaListItemlView extends RelativeLayout {
    public SeasonMateriaListItemlView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    public SeasonMateriaListItemlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public SeasonMateriaListItemlView(Context context) {
        super(context);
        initViews(context);
    }

    ImageView icon;
    TextView titleView;
    LinearLayout gongxiaoLayout;
    ImageView heatLevelIcon;
    TextView heatWordView;
    TextView tagView;

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.common_season_material_item, this);

        icon = (ImageView)findViewById(R.id.iv_icon);
        titleView = (TextView)findViewById(R.id.tv_shicai_title);
        gongxiaoLayout = (LinearLayout)findViewById(R.id.ll_shicai_gongxiao);

        heatLevelIcon = (ImageView)findViewById(R.id.iv_heat_level);
        heatWordView = (TextView)findViewById(R.id.tv_heat_word);

        tagView = (TextView)findViewById(R.id.tv_shicai_tag);
    }

    /**
     * contentWidth is the pixel width the tag row may take; it is compared with each tag's natural
     * measured width.
     */
    public void bind(ImageLoaderHelper imgHelper
            , ListShicaiInfo data
            , int contentWidth) {
        if(data != null) {
            imgHelper.loadImage(data.image, icon);
            titleView.setText(data.title);
            heatWordView.setText(data.heat_word);

            // Old tags are removed first so that tags from an earlier bind do not pile up.
            gongxiaoLayout.removeAllViews();
            Context context = getContext();
            int leftWidth = contentWidth;
            for(int i = 0; i < data.gongxiao.size() && i < 2; i++) {
                View gongxiaoView = View.inflate(context, R.layout.item_material_tag, null);
                gongxiaoView.setBackgroundColor(Color.parseColor("#E8E8E8"));
                TextView textView = (TextView)gongxiaoView.findViewById(R.id.tv);
                textView.setText(data.gongxiao.get(i));
                // The tag is added before its params are touched: inflated without a parent, it
                // has no params until addView gives it LinearLayout ones, which the next line
                // casts.
                gongxiaoLayout.addView(gongxiaoView);

                ((LinearLayout.LayoutParams)gongxiaoView.getLayoutParams()).rightMargin = DensityUtils.dip2px(context, 4);
                measureView(gongxiaoView);
                // Each tag lowers the remaining width by its measured width and adds 4dp back.
                // With 300px, density 3 and tag widths 120 and 200, the budget goes from 300 to
                // 192 to 4, so both tags stay.
                leftWidth = leftWidth - gongxiaoView.getMeasuredWidth() + DensityUtils.dip2px(context, 4);
                // A tag that takes the budget to zero or below is removed again and ends the loop.
                if(leftWidth <= 0) {
                    gongxiaoLayout.removeView(gongxiaoView);
                    break;
                }
            }

            // Level 0 clears the icon and gives back the layout's grey; any level other than 0
            // to 3 keeps the icon and colour from the previous bind.
            switch (data.heat_level) {
                case 0: {
                    heatLevelIcon.setBackgroundResource(0);
                    heatWordView.setTextColor(Color.parseColor("#999999"));
                } break;
                // Levels 1 to 3 choose the low, mid and high drawables and share the darker text
                // colour.
                case 1: {
                    heatLevelIcon.setBackgroundResource(R.drawable.yyxx_icon_low);
                    heatWordView.setTextColor(Color.parseColor("#333333"));
                } break;
                case 2: {
                    heatLevelIcon.setBackgroundResource(R.drawable.yyxx_icon_mid);
                    heatWordView.setTextColor(Color.parseColor("#333333"));
                } break;
                case 3: {
                    heatLevelIcon.setBackgroundResource(R.drawable.yyxx_icon_high);
                    heatWordView.setTextColor(Color.parseColor("#333333"));
                } break;
            }
        }
    }

    /**
     * Measures with unspecified width and height, so the tag reports its natural size whatever
     * space the parent has.
     */
    private void measureView(View child) {
        child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    }
}
