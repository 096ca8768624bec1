/*
 * Shows one reply under a dish comment in an inflated row: avatar, name, text, time and a list of
 * nested replies built in code. The constructors inflate the layout and cache its children in a
 * ReplyViewHolder. bind fills those children from a DishCommentReplyModel and sends taps on the
 * menu icon, avatar and right-hand area to a ReplyActionListener as one of three action codes.
 * setItemMargins stores the top and left margins that addReplies applies to each nested reply, so
 * it must run before bind for them to take effect. setNightMode recolors the cached views.
 */
package com.caltarel.meishi.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.imageloader.view.CircleRecyclingImageView;
import com.caltarel.meishi.mode.DishCommentReplyModel;
import com.caltarel.meishi.util.BitmapUtils;
import com.caltarel.meishi.util.DensityUtils;
import com.caltarel.meishi.util.FontHelper;
import com.caltarel.meishi.util.ImageLoaderHelper;

public class DishCommentReplyView extends RelativeLayout {



    /**
     * Callback for taps in this row; action is one of the constants below, comment is the reply
     * passed to bind and position is the index given to bind.
     */
    public interface ReplyActionListener {

        public static final int ACTION_ITEM = 1;
        public static final int ACTION_MENU = 2;
        public static final int ACTION_HEAD = 3;

        public void onReplyAction(int action, DishCommentReplyModel comment, int position);
    }

    private ReplyViewHolder viewHolder;

    /**
     * Cache of the inflated children, filled once in initViews so bind and setNightMode avoid
     * repeated findViewById lookups.
     */
    static class ReplyViewHolder {
        public View rightLayout;
        public View itemRoot;
        public CircleRecyclingImageView userHead;

        public TextView userName;
        public ImageView menuIcon;
        public TextView contentText;
        public TextView timeText;
        public LinearLayout repliesLayout;
        public View topLine;
    }

    /**
     * Text colors used by setNightMode: subtleColor for night text, primaryColor for day content
     * and the night top line, timeColor for day time text.
     */
    int subtleColor = Color.parseColor("#ff707070");
    int primaryColor = Color.parseColor("#333333");
    int timeColor = Color.parseColor("#999999");

    /**
     * Margins that addReplies puts on each separator, name and content view it creates; they stay
     * zero until setItemMargins sets them.
     */
    private int itemTopMargin;
    private int itemLeftMargin;

    public DishCommentReplyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    public DishCommentReplyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public DishCommentReplyView(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * Inflating with this as root attaches the layout directly under this RelativeLayout, so each
     * id looked up below must exist in dish_comment_reply_item or its field ends up null.
     */
    private void initViews(Context context) {

        View view = LayoutInflater.from(context).inflate(
                R.layout.dish_comment_reply_item, this);

        viewHolder = new ReplyViewHolder();
        viewHolder.rightLayout = view.findViewById(R.id.ll_right);
        viewHolder.userHead = (CircleRecyclingImageView) view
                .findViewById(R.id.iv_user_head);
        viewHolder.repliesLayout = (LinearLayout) view
                .findViewById(R.id.ll_replys);
        viewHolder.itemRoot = view.findViewById(R.id.item_root);
        viewHolder.contentText = (TextView) view.findViewById(R.id.tv_content);
        viewHolder.menuIcon = (ImageView) view.findViewById(R.id.iv_menu);
        viewHolder.timeText = (TextView) view.findViewById(R.id.tv_time);
        viewHolder.userName = (TextView) view.findViewById(R.id.tv_user_name);
        viewHolder.topLine = view.findViewById(R.id.v_top_line);
    }

    /**
     * Sets the avatar's left inset and the nested-reply column's left inset at once, and keeps
     * topMargin and leftMargin for the views addReplies creates later. All values are pixels.
     */
    public void setItemMargins(int headMarginLeft, int replyMargin,
                               int topMargin, int leftMargin) {

        // The casts require the avatar and the reply column to sit directly inside a
        // RelativeLayout; any other parent type throws ClassCastException here.
        RelativeLayout.LayoutParams params = (LayoutParams) viewHolder.userHead
                .getLayoutParams();
        params.leftMargin = headMarginLeft;
        viewHolder.userHead.setLayoutParams(params);

        params = (LayoutParams) viewHolder.repliesLayout.getLayoutParams();
        params.leftMargin = replyMargin;
        viewHolder.repliesLayout.setLayoutParams(params);

        // Stored as given, including zero or negative values; DishCommentView passes 0 for both,
        // so nested replies there get no extra margins.
        itemTopMargin = topMargin;
        itemLeftMargin = leftMargin;

        if (topMargin <= 0 || leftMargin <= 0) {
            int topMargin2 = DensityUtils.dip2px(getContext(), 10.0F);
            int leftMargin2 = DensityUtils.dip2px(getContext(), 10.0F);
        }
    }

    /**
     * False uses INVISIBLE, not GONE, so the divider keeps its space and the row height does not
     * change.
     */
    public void setToplineVisibity(boolean isVisibity) {
        if (isVisibity) {
            viewHolder.topLine.setVisibility(View.VISIBLE);
        } else {
            viewHolder.topLine.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * If user_info is null, the avatar, verified mark and name are left as an earlier bind set
     * them, because this view may be reused for other replies.
     */
    public void bind(ImageLoaderHelper imageLoader,
                     DishCommentReplyModel reply, int position,
                     final ReplyActionListener listener) {
        // head image

        if (reply.user_info != null) {
            imageLoader.loadImage(reply.user_info.avatar,
                    viewHolder.userHead);
            BitmapUtils.setUserVerified(viewHolder.userHead,reply.user_info);
            viewHolder.userName.setText(reply.user_info.user_name);
        }

        // content
        viewHolder.contentText.setText(reply.content);

        // time
        viewHolder.timeText.setText(reply.create_time);

        // Final copies so the anonymous click listener below can capture the reply and position.
        final DishCommentReplyModel comment = reply;
        final int index = position;
        // One listener serves all three targets and picks the action from the clicked view's id; a
        // null listener makes every tap a no-op.
        OnClickListener onClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.iv_menu) {
                    if (listener != null) {
                        listener.onReplyAction(
                                ReplyActionListener.ACTION_MENU, comment,
                                index);
                    }
                } else if (v.getId() == R.id.iv_user_head) {
                    if (listener != null) {
                        listener.onReplyAction(
                                ReplyActionListener.ACTION_HEAD, comment,
                                index);
                    }
                } else if (v.getId() == R.id.ll_right) {
                    if (listener != null) {

                        listener.onReplyAction(
                                ReplyActionListener.ACTION_ITEM, comment,
                                index);
                    }
                }

            }
        };

        // Listeners are attached again on every bind so a reused row reports the reply it
        // currently shows.
        viewHolder.menuIcon.setOnClickListener(onClickListener);
        viewHolder.userHead.setOnClickListener(onClickListener);
        viewHolder.rightLayout.setOnClickListener(onClickListener);

        // replies
        addReplies(comment);
    }

    /**
     * Clears old children first so repeated binds do not stack nested replies. For each nested
     * reply it adds a 1-pixel separator (except before the first), then a single-line name and a
     * content text, each only if non-empty. Example: three nested replies, each with a name and
     * content, give 2 separators plus 6 text views, 8 children. A null or empty list hides the
     * column with GONE.
     */
    private void addReplies(DishCommentReplyModel comment) {
        viewHolder.repliesLayout.removeAllViews();
        if (comment.reply_reply != null && comment.reply_reply.size() > 0) {
            viewHolder.repliesLayout.setVisibility(View.VISIBLE);

            Context context = getContext();

            int index = 0;
            for (DishCommentReplyModel reply : comment.reply_reply) {
                if (index > 0) {
                    View view = new View(context);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, 1);
                    params.topMargin = itemTopMargin;
                    params.leftMargin = itemLeftMargin;
                    view.setLayoutParams(params);
                    view.setBackgroundColor(Color.parseColor("#dddddd"));
                    viewHolder.repliesLayout.addView(view);
                }

                if (!TextUtils.isEmpty(reply.user_name)) {
                    TextView name = new TextView(context);
                    name.setSingleLine(true);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.topMargin = itemTopMargin;
                    params.leftMargin = itemLeftMargin;
                    params.rightMargin = itemLeftMargin;
                    name.setLayoutParams(params);
                    FontHelper.applyDefaultFont(name);
                    name.setText(reply.user_name);
                    viewHolder.repliesLayout.addView(name);
                }

                if (!TextUtils.isEmpty(reply.content)) {
                    TextView content = new TextView(context);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.topMargin = itemTopMargin;
                    params.leftMargin = itemLeftMargin;
                    params.rightMargin = itemLeftMargin;
                    content.setLayoutParams(params);
                    FontHelper.applyDefaultFont(content);
                    content.setText(reply.content);
                    viewHolder.repliesLayout.addView(content);
                }

                index += 1;
            }

        } else {
            viewHolder.repliesLayout.setVisibility(View.GONE);
        }

    }

    /**
     * The night branch also hides the top line; the day branch sets text and background colors but
     * leaves the top line's color and visibility as they were.
     */
    public void setNightMode(boolean night) {
        if (viewHolder != null) {
            viewHolder.userHead.setNightMode(night);
            if (night) {
                viewHolder.itemRoot.setBackgroundColor(Color
                        .parseColor("#252525"));
                viewHolder.userName.setTextColor(Color
                        .parseColor("#5b708a"));
                viewHolder.contentText.setTextColor(subtleColor);
                viewHolder.timeText.setTextColor(subtleColor);
                viewHolder.topLine.setBackgroundColor(primaryColor);
                setToplineVisibity(false);
            } else {
                viewHolder.itemRoot.setBackgroundColor(Color
                        .parseColor("#ffffff"));
                viewHolder.contentText.setTextColor(primaryColor);
                viewHolder.userName.setTextColor(Color
                        .parseColor("#666666"));
                viewHolder.timeText.setTextColor(timeColor);
            }
        }
    }
}
