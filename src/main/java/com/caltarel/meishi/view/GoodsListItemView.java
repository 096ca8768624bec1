/*
 * Shows one goods row. Each constructor inflates common_goods_view without a parent, keeps
 * references to its views, and moves the image and info blocks into this layout. bindData then
 * fills the text from a ListGoodsInfo1 and loads the picture through ImageLoaderHelper. A null
 * item leaves every view as it was.
 */
package com.caltarel.meishi.view;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.mode.ListGoodsInfo1;
import com.caltarel.meishi.util.ImageLoaderHelper;

public class GoodsListItemView extends RelativeLayout {
    private ImageView imageView;
    private TextView titleTextView;
    private TextView priceTextView;
    private TextView marketPriceTextView;
    private TextView specTextView;
    private TextView salesCountTextView;

    public GoodsListItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    public GoodsListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public GoodsListItemView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        ViewGroup view = (ViewGroup) LayoutInflater.from(context).inflate(
                R.layout.common_goods_view, null);
        imageView = (ImageView) view.findViewById(R.id.iv_goods_image);
        View infoView = view.findViewById(R.id.rl_goods_info);
        titleTextView = (TextView) view.findViewById(R.id.tv_goods_name);
        priceTextView = (TextView) view.findViewById(R.id.tv_goods_price);
        specTextView = (TextView) view.findViewById(R.id.tv_goods_guige);
        marketPriceTextView = (TextView) view.findViewById(R.id.tv_market_price);
        // setFlags replaces the paint's flags, so the market price is drawn struck through with
        // anti-aliasing and with no other paint flags.
        marketPriceTextView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        salesCountTextView = (TextView) view.findViewById(R.id.tv_goods_sales_count);

        // A view that still has a parent cannot be added to another, so the inflated container is
        // emptied before its image and info children are added to this layout.
        view.removeAllViews();
        addView(imageView);
        addView(infoView);
    }

    public void bindData(ImageLoaderHelper imageLoaderHelper, ListGoodsInfo1 goodsInfo) {
        if (goodsInfo != null) {
            imageLoaderHelper.loadImage(goodsInfo.image, imageView);
            titleTextView.setText(goodsInfo.title);
            // The currency sign goes in front of the raw price value; the market price below uses
            // the same format.
            priceTextView.setText("￥" + goodsInfo.price);
            if (!TextUtils.isEmpty(goodsInfo.guige)) {
                // A spec such as "500g" shows as "/500g". An empty or null guige clears the text,
                // so a recycled row does not keep the old spec.
                specTextView.setText("/" + goodsInfo.guige);
            } else {
                specTextView.setText("");
            }
            marketPriceTextView.setText("￥" + goodsInfo.market_price);
            salesCountTextView.setText(String.valueOf(goodsInfo.sale_num));
        }
    }
}
