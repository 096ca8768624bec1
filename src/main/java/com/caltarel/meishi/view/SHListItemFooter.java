/*
 * Displays the bottom strip of a topic list row: the posting time, a two-colour label with the
 * recipe title, and either an ad marker or like and reply counts with an optional delete button.
 * initView inflates the layout and moves its children into this RelativeLayout. bindData then
 * fills them from a TopicItem, or resets them when given null, so a recycled row shows no stale
 * data. All clickable children share one listener that reports a numeric code, the bound item and
 * itemUpdateListener to the SHListItemView.OnItemClickListener. That receiver can call
 * itemUpdateListener back to refresh the like count and icon in place.
 */
package com.caltarel.meishi.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.util.DensityUtils;
import com.caltarel.meishi.netresponse.TopicColumnNetResult;

public class SHListItemFooter extends RelativeLayout {
    private TextView timeView;
    private TextView fromView;
    private TextView adView;
    private View zanCommentLayout;
    private TextView delView;
    private ImageView zanIcon;
    private TextView zanCountView;
    private ImageView replyIcon;
    private TextView replyCountView;

    private View dividerView;

    private int rightMargin;
    private int leftMargin;
    private TopicColumnNetResult.TopicItem item;
    private SHListItemView.OnItemClickListener actionListener;

    public SHListItemFooter(Context context) {
        super(context);
        initView(context);
    }

    public SHListItemFooter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public SHListItemFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // Inflated without a parent so its children can be moved into this view below; the
        // references found here stay valid after the move.
        ViewGroup root = (ViewGroup) View.inflate(context, R.layout.sh_list_item_footer, null);

        timeView = (TextView) root.findViewById(R.id.tv_time);
        fromView = (TextView) root.findViewById(R.id.tv_from);
        fromView.setOnClickListener(clickListener);
        adView = (TextView) root.findViewById(R.id.tv_ad);
        // Ad marker and delete button start hidden; bindData decides both per item.
        adView.setVisibility(View.GONE);
        zanCommentLayout = root.findViewById(R.id.ll_zan_comment);
        delView = (TextView) root.findViewById(R.id.tv_del);
        delView.setOnClickListener(clickListener);
        delView.setVisibility(View.GONE);

        zanIcon = (ImageView) root.findViewById(R.id.iv_zan_icon);
        zanCountView = (TextView) root.findViewById(R.id.tv_zan_count);
        replyIcon = (ImageView) root.findViewById(R.id.iv_reply_icon);
        replyCountView = (TextView) root.findViewById(R.id.tv_reply_count);

        zanIcon.setVisibility(View.VISIBLE);
        zanCountView.setVisibility(View.VISIBLE);
        replyIcon.setVisibility(View.VISIBLE);
        replyCountView.setVisibility(View.VISIBLE);

        zanIcon.setOnClickListener(clickListener);
        zanCountView.setOnClickListener(clickListener);
        replyIcon.setOnClickListener(clickListener);
        replyCountView.setOnClickListener(clickListener);

        dividerView = root.findViewById(R.id.divider_common);

        // 16 dp on both sides, converted to pixels for the current screen density.
        rightMargin = leftMargin = DensityUtils.dpToPx(context, 16.0F);
        setMargins(leftMargin, rightMargin);

        // numChild is fixed before the loop and index 0 is always taken because each removeView
        // shifts the remaining children down; a view must leave root before addView accepts it,
        // since a view can have only one parent.
        int numChild = root.getChildCount();
        while (numChild > 0) {
            View v = root.getChildAt(0);
            root.removeView(v);
            addView(v);
            numChild--;
        }
    }

    /**
     * GONE rather than INVISIBLE, so a hidden divider takes no space.
     */
    public void setDividerVisiable(boolean isShow) {
        if (isShow) {
            dividerView.setVisibility(View.VISIBLE);
        } else {
            dividerView.setVisibility(View.GONE);
        }
    }

    /**
     * Edits the existing LayoutParams of the time view and the like/comment block in place,
     * relying on them being RelativeLayout params from the inflated layout; no layout is requested
     * here.
     */
    public void setMargins(int leftMargin, int rightMargin) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) timeView.getLayoutParams();
        lp.leftMargin = leftMargin;
        lp = (RelativeLayout.LayoutParams) zanCommentLayout.getLayoutParams();
        lp.rightMargin = rightMargin;
    }

    /**
     * Shared by the label, the delete button and both icon/count pairs; an icon and its count send
     * the same code, and nothing is sent while no listener is bound.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.tv_reply_count:
            case R.id.iv_reply_icon:
                if (actionListener != null) {
                    actionListener.onClick(6, item, itemUpdateListener);
                }
                break;
            case R.id.tv_zan_count:
            case R.id.iv_zan_icon:
                if (actionListener != null) {
                    actionListener.onClick(7, item, itemUpdateListener);
                }
                break;
            case R.id.tv_from:
                if (actionListener != null) {
                    actionListener.onClick(5, item, itemUpdateListener);
                }
                break;
            case R.id.tv_del:
                if (actionListener != null) {
                    actionListener.onClick(3, item, itemUpdateListener);
                }
                break;
            }
        };
    };

    public void bindData(TopicColumnNetResult.TopicItem item, SHListItemView.OnItemClickListener listener) {
        if (item != null) {
            this.item = item;
            this.actionListener = listener;

            timeView.setText(CommonUtils.formatDate(item.time));
            if (item.recipe_info != null && !TextUtils.isEmpty(item.recipe_info.title)) {
                // Colours are split at index 3: characters 0 to 2 get grey, and a span as long as
                // the title, starting at index 3, gets blue; the guard above ensures the title is
                // non-empty.
                SpannableStringBuilder ssb = new SpannableStringBuilder("来自  " + item.recipe_info.title);

                ForegroundColorSpan fontColorFrom = new ForegroundColorSpan(Color.rgb(0x99, 0x99, 0x99));
                ssb.setSpan(fontColorFrom, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ForegroundColorSpan fontColorTitle = new ForegroundColorSpan(Color.rgb(0x1e, 0x7a, 0xcf));
                ssb.setSpan(fontColorTitle, 3, item.recipe_info.title.length()+3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                fromView.setText(ssb);
            } else {
                fromView.setText("");
            }

            // Testing for null first keeps an item without sourceType on the non-ad path instead
            // of throwing.
            boolean isAd = (item.sourceType != null && item.sourceType.equals("1"));
            if (isAd) {
                adView.setVisibility(View.VISIBLE);

                delView.setVisibility(View.GONE);
                zanIcon.setVisibility(View.GONE);
                zanCountView.setVisibility(View.GONE);
                replyIcon.setVisibility(View.GONE);
                replyCountView.setVisibility(View.GONE);
            } else {
                adView.setVisibility(View.GONE);
                // Delete starts hidden here and is shown only by the rules below.
                delView.setVisibility(View.GONE);
                zanIcon.setVisibility(View.VISIBLE);
                zanCountView.setVisibility(View.VISIBLE);
                replyIcon.setVisibility(View.VISIBLE);
                replyCountView.setVisibility(View.VISIBLE);

                replyCountView.setText(String.valueOf(item.comment_num));
                zanCountView.setText(String.valueOf(item.ding_num));
                if (item.is_ding == 0) {
                    zanIcon.setImageResource(R.drawable.dish_comment_unzan_5);
                } else {
                    zanIcon.setImageResource(R.drawable.dish_comment_zan_5);
                }

                // When mode is present it alone decides, and can_delete is ignored: delete shows
                // unless mode.last is 3. Without mode, can_delete must equal 1. Example: mode.last
                // 2 shows it; mode null with can_delete 0 hides it.
                if (item.mode != null) {
                    if (item.mode.last != 3) {
                        delView.setVisibility(View.VISIBLE);
                    }
                } else if (item.can_delete == 1) {
                    delView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // Clearing item and listener means later clicks on this recycled footer report
            // nothing.
            this.item = null;
            this.actionListener = null;

            timeView.setText("");
            fromView.setText("");
            adView.setVisibility(View.GONE);
            delView.setVisibility(View.GONE);
            zanIcon.setVisibility(View.VISIBLE);
            zanCountView.setVisibility(View.VISIBLE);
            replyIcon.setVisibility(View.VISIBLE);
            replyCountView.setVisibility(View.VISIBLE);

            replyCountView.setText("0");
            zanCountView.setText("0");
            zanIcon.setImageResource(R.drawable.dish_comment_unzan_5);
        }
    }

    /**
     * Handed to the click listener with each event; only action 1 is handled, and it reads counts
     * from the item passed in rather than the bound field, so the caller must pass the updated
     * item.
     */
    private SHListItemView.OnItemActionListener itemUpdateListener = new SHListItemView.OnItemActionListener() {
        @Override
        public void onItemAction(int action, TopicColumnNetResult.TopicItem item) {
            if (item != null) {
                if (action == 1) {
                    zanCountView.setText(String.valueOf(item.ding_num));
                    if (item.is_ding == 0) {
                        zanIcon.setImageResource(R.drawable.dish_comment_unzan_5);
                    } else {
                        zanIcon.setImageResource(R.drawable.dish_comment_zan_5);
                    }
                }
            }
        }
    };
}
