/*
 * Shows one goods row with an action button; for goods_type 1, the button reflects a timed sale.
 * bindData stores the item and two source strings, fills the views, and calls setButtonState.
 * setButtonState compares the current time with start_time and end_time (seconds, multiplied to
 * milliseconds) and checks AlarmCache for a reminder. One listener serves both the row and the
 * button: it recomputes that state at click time, then opens GoodsDetailActivity or adds or
 * cancels a reminder, logging clicks under statsSource. Clicks do nothing until bindData has set a
 * non-null item.
 */
package com.caltarel.meishi.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.category.AlarmCache;
import com.caltarel.meishi.mode.ListGoodsInfo1;
import com.caltarel.meishi.ui.GoodsDetailActivity;
import com.caltarel.meishi.util.ImageLoaderHelper;

public class GoodsListItemView2 extends LinearLayout {
    private ImageView imageView;
    private TextView titleTextView;
    private TextView priceTextView;
    private TextView marketPriceTextView;
    private Button flashButton;
    private View dividerView;
    /**
     * Holds the item last passed to bindData; the click listener and openDetail read it.
     */
    private ListGoodsInfo1 goodsInfo;
    /**
     * Event source passed to StatisticsHelper for the logged clicks.
     */
    private String statsSource;
    /**
     * Forwarded unchanged to the detail screen as the "sourceContent" extra.
     */
    private String sourceContent;

    /**
     * Serves both the row and the button; v.getId() tells them apart, and only the button id takes
     * the sale and reminder paths.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override public void onClick(View v) {
            if (goodsInfo == null) {
                return;
            }

            Context context = getContext();

            if (v.getId() == R.id.btn_function) {
                if (goodsInfo.goods_type == 1) {
                    // 限时抢
                    long now = System.currentTimeMillis();
                    long start_time = 0;
                    long end_time = 0;
                    // A missing or non-numeric time leaves the value at 0. An end time of 0 makes
                    // the sale count as ended, because the current time is past it.
                    try {
                        start_time = Long.valueOf(goodsInfo.start_time) * 1000;
                        end_time = Long.valueOf(goodsInfo.end_time) * 1000;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The state is checked again here because time may have passed since bindData
                    // drew the button. The checks run in this order: ended, then started, then not
                    // yet started.
                    if (now > end_time) {
                        flashButton.setText("已结束");
                        flashButton.setTextColor(normalTextColor);
                        flashButton.setEnabled(false);
                        flashButton.setBackgroundResource(R.drawable.flash_sale_btn_aaa);
                        return;
                    }

                    if (now > start_time) {
                        // Once the sale has started, a store below 1 disables the button instead
                        // of opening the detail screen.
                        if(goodsInfo.store < 1){ // 无库存
                            flashButton.setText("已抢光");
                            flashButton.setTextColor(normalTextColor);
                            flashButton.setEnabled(false);
                            flashButton.setBackgroundResource(R.drawable.flash_sale_btn_aaa);

                        }else{
                            // Flash Sale
                            StatisticsHelper.logEvent(getContext(), statsSource, "goodsItemClick");

                            flashButton.setText("马上抢");
                            flashButton.setTextColor(normalTextColor);
                            flashButton.setEnabled(true);
                            flashButton.setBackgroundResource(R.drawable.flash_sale_btn_f51);
                                    
                            openDetail(context);
                        }
                        return;
                    }

                    // 具体时间未到， 可以设置提醒
                    if (AlarmCache.getInstance().hasAlarm(getContext(), goodsInfo.id, start_time)) {
                        // Cancel Remind
                        StatisticsHelper.logEvent(getContext(), statsSource, "goodsItemCancelRemindClick");

                        AlarmCache.getInstance().cancelAlarm(context, goodsInfo.id, start_time);
                        flashButton.setText("提醒我");
                        flashButton.setTextColor(normalTextColor);
                        flashButton.setEnabled(true);
                        flashButton.setBackgroundResource(R.drawable.flash_sale_btn_green);

                    } else {
                        // Remind Me
                        StatisticsHelper.logEvent(getContext(), statsSource, "goodsItemRemindClick");

                        AlarmCache.getInstance().addAlarm(context, goodsInfo.id, goodsInfo.title, start_time);
                        flashButton.setText("取消提醒");
                        flashButton.setTextColor(greenTextColor);
                        flashButton.setEnabled(true);
                        flashButton.setBackgroundResource(R.drawable.flash_sale_btn_green_rect);
                    }
                } else {
                    // Buy
                    StatisticsHelper.logEvent(getContext(), statsSource, "goodsItemBuyClick");

                    // Goods of any other type skip the time checks and open the detail screen
                    // directly.
                    openDetail(context);
                }

            } else {
                // A row click opens the detail screen whatever the sale state is.
                openDetail(context);

                // Item Click
                StatisticsHelper.logEvent(getContext(), statsSource, "goodsItemClick");
            }
        }
    };

    /**
     * These fields initialize after clickListener in source order, but the listener reads them
     * only when clicked, after construction has finished.
     */
    private int normalTextColor = Color.parseColor("#ffffff");
    private int greenTextColor = Color.parseColor("#6FBA2C");

    public GoodsListItemView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    public GoodsListItemView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public GoodsListItemView2(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        // Inflated without a root, then emptied below so the divider and info block, which would
        // otherwise still have a parent, can be stacked vertically in this layout.
        ViewGroup view = (ViewGroup)View.inflate(context, R.layout.common_goods_view2, null);

        dividerView = view.findViewById(R.id.line);
        View infoView = view.findViewById(R.id.rl_goods_view);
        imageView = (ImageView) view.findViewById(R.id.iv_goods_image);
        titleTextView = (TextView) view.findViewById(R.id.tv_goods_name);
        priceTextView = (TextView) view.findViewById(R.id.tv_goods_price);
        marketPriceTextView = (TextView) view.findViewById(R.id.tv_market_price);
        marketPriceTextView.getPaint()
                .setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        flashButton = (Button) view.findViewById(R.id.btn_function);
        flashButton.setOnClickListener(clickListener);
        setOnClickListener(clickListener);

        setOrientation(VERTICAL);

        view.removeAllViews();
        addView(dividerView);
        addView(infoView);
    }

    /**
     * Passes the item id, title, sourceContent, goodsSource, a fixed pre_title text, and whether a
     * reminder exists. If start_time cannot be parsed, the reminder lookup uses 0.
     */
    private void openDetail(Context context) {
        if (goodsInfo != null) {
            long start_time = 0;
            try {
                start_time = Long.valueOf(goodsInfo.start_time) * 1000;
            } catch (Exception e) {
                e.printStackTrace();
            }

            Intent intent = new Intent(context, GoodsDetailActivity.class);
            intent.putExtra("id", goodsInfo.id);
            intent.putExtra("pre_title", "返回");
            intent.putExtra("sourceContent", sourceContent);
            intent.putExtra("title", goodsInfo.title);
            intent.putExtra("is_tips", AlarmCache.getInstance()
                    .hasAlarm(context, goodsInfo.id, start_time));
            intent.putExtra("goodsSource", goodsInfo.goodsSource);

            context.startActivity(intent);
        }
    }

    /**
     * The item and sources are stored before the null check, so a later click on a row bound with
     * null does nothing.
     */
    public void bindData(ImageLoaderHelper imageLoaderHelper, ListGoodsInfo1 goodsInfo, String sourceContent, String statsSource) {
        this.goodsInfo = goodsInfo;
        this.sourceContent = sourceContent;
        this.statsSource = statsSource;

        if (goodsInfo != null) {
            imageLoaderHelper.loadImage(goodsInfo.image, imageView);
            titleTextView.setText(goodsInfo.title);
            priceTextView.setText("￥" + goodsInfo.price);
            marketPriceTextView.setText("￥" + goodsInfo.market_price);

            // 设置抢购按钮的状态
            if (goodsInfo.goods_type == 1) {
                flashButton.setVisibility(VISIBLE);
                setButtonState(goodsInfo);

            } else {
                // Other goods types get an enabled buy button with the flash_sale_btn_f51
                // background.
                flashButton.setText("马上抢");
                flashButton.setTextColor(normalTextColor);
                flashButton.setEnabled(true);
                flashButton.setBackgroundResource(R.drawable.flash_sale_btn_f51);
            }
        } else {
            // A null item shows the placeholder image, zero prices and a disabled buy button.
            imageView.setImageResource(R.drawable.loading_common_img);
            titleTextView.setText("");
            priceTextView.setText("￥0.0");
            marketPriceTextView.setText("￥0.0");
            flashButton.setText("马上抢");
            flashButton.setTextColor(normalTextColor);
            flashButton.setEnabled(false);
            flashButton.setBackgroundResource(R.drawable.flash_sale_btn_f51);
        }
    }

    /**
     * Applies the same checks as the click listener, without logging or changing alarms. For
     * example, with start_time "100" and end_time "200", the sale starts at 100000 ms and ends at
     * 200000 ms; any current time past 200000 shows the ended state.
     */
    private void setButtonState(ListGoodsInfo1 goodsInfo) {
        long now = System.currentTimeMillis();
        long end_time = 0;
        long start_time = 0;
        String id = null;
        try {
            id = goodsInfo.id;
            // end_time is parsed before start_time; if it fails, both stay 0 and the button shows
            // the ended state.
            end_time = Long.valueOf(goodsInfo.end_time) * 1000;
            start_time = Long.valueOf(goodsInfo.start_time) * 1000;
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (now > end_time) {
            // 已结束
            flashButton.setText("已结束");
            flashButton.setTextColor(normalTextColor);
            flashButton.setEnabled(false);
            flashButton.setBackgroundResource(R.drawable.flash_sale_btn_aaa);
            return;
        }

        if (now > start_time) {
          if (goodsInfo.store<1){
            flashButton.setText("已抢光");
            flashButton.setTextColor(normalTextColor);
            flashButton.setEnabled(false);
            flashButton.setBackgroundResource(R.drawable.flash_sale_btn_aaa);

          }else{
            flashButton.setText("马上抢");
            flashButton.setTextColor(normalTextColor);
            flashButton.setEnabled(true);
            flashButton.setBackgroundResource(R.drawable.flash_sale_btn_f51);
          }

            return;
        }

        // Has Remind
        if (AlarmCache.getInstance().hasAlarm(getContext(), id, start_time)) {
            flashButton.setText("取消提醒");
            flashButton.setTextColor(greenTextColor);
            flashButton.setEnabled(true);
            flashButton.setBackgroundResource(R.drawable.flash_sale_btn_green_rect);
            return;
        }

        flashButton.setText("提醒我");
        flashButton.setTextColor(normalTextColor);
        flashButton.setEnabled(true);
        flashButton.setBackgroundResource(R.drawable.flash_sale_btn_green);
    }
}
