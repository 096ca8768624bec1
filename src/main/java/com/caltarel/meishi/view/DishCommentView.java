/*
 * Shows one comment in a dish comment list: author avatar and name, optional step label, text,
 * images, tags, time, like and reply counts, up to three reply previews and a link to all replies.
 * The constructors inflate the row layout, work out the tag width limit from the screen width and
 * cache the children in a ViewHolder. bind fills everything from a DishCommentModel, sends clicks
 * to an ActionListener and binds the reply previews, whose own clicks are forwarded as
 * onReplyAction. bindWorks reuses the same row for a UserTrackResult.WorksInfo with replies, tags
 * and menu hidden. setNightMode recolors the row and uses the comment kept by the last bind to
 * pick the like icon.
 */
package com.caltarel.meishi.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.codec.AppConfig;
import com.caltarel.meishi.imageloader.view.CircleRecyclingImageView;
import com.caltarel.meishi.mode.DishCommentModel;
import com.caltarel.meishi.mode.DishCommentReplyModel;
import com.caltarel.meishi.mode.TopicImageModel;
import com.caltarel.meishi.netresponse.UserTrackResult;
import com.caltarel.meishi.util.BitmapUtils;
import com.caltarel.meishi.util.DensityUtils;
import com.caltarel.meishi.util.ImageLoaderHelper;

import java.util.List;

public class DishCommentView extends RelativeLayout {

    /**
     * Receiver for taps on the row; onItemAction gets one of the ACTION_ codes below, or -1 for an
     * unmatched id, and onReplyAction gets taps inside a reply preview.
     */
    public interface ActionListener {

        public static final int ACTION_CONTENT = 1;
        public static final int ACTION_AVATAR = 2;
        public static final int ACTION_MENU = 3;
        public static final int ACTION_ZAN = 4;
        public static final int ACTION_REPLY = 5;
        public static final int ACTION_SHOW_ALL = 6;

        public void onItemAction(int action, DishCommentView view, DishCommentModel data, int index);

        public void onReplyAction(int action, DishCommentModel comment, int commentIndex, DishCommentReplyModel reply,
                                  int replyIndex);
    }


    /**
     * Fixed colors for setNightMode: grayColor for night content and time, nameColor for the day
     * name, contentColor for day content and the night top line.
     */
    int grayColor = Color.parseColor("#ff707070");
    int nameColor = Color.parseColor("#ffff4c39");
    int contentColor = Color.parseColor("#ff333333");
    private ViewHolder viewHolder;

    /**
     * Public so callers of getHolder can update parts such as the like icon and count after the
     * row is bound.
     */
    public static class ViewHolder {
        public View contentLayout;
        public CircleRecyclingImageView avatar;
        public TextView userName;
        public ImageView menuIcon;
        public TextView stepText;
        public TextView contentText;
        public SHListPicGroupView picGroup;

        public TextView timeText;
        public ImageView zanIcon;
        public TextView zanCount;
        public ImageView replyIcon;
        public TextView replyCount;
        public ViewGroup repliesLayout;
        public DishCommentReplyView reply1;
        public DishCommentReplyView reply2;
        public DishCommentReplyView reply3;

        public View showAllLine;
        public TextView showAllText;
        public View bottomLine;
        public View topLine;

        public DishCommentTagView tagView;

        /**
         * Picks one of four like icons by liked state and night flag; the count text is set the
         * same way in both branches.
         */
        public void setZanWithNight(boolean is_zan, int count, boolean night) {
            if (!night) {
                if (is_zan) {
                    zanIcon.setImageResource(R.drawable.dish_comment_zan_5);
                } else {
                    zanIcon.setImageResource(R.drawable.dish_comment_unzan_5);
                }
                zanCount.setText(String.valueOf(count));
            } else {

                if (is_zan) {
                    zanIcon.setImageResource(R.drawable.dish_comment_zan_5_night);
                } else {
                    zanIcon.setImageResource(R.drawable.dish_comment_unzan_5_night);
                }
                zanCount.setText(String.valueOf(count));
            }
        }

        /**
         * Day-only form of setZanWithNight, always using the day icons.
         */
        public void setZan(boolean is_zan, int count) {
            if (is_zan) {
                zanIcon.setImageResource(R.drawable.dish_comment_zan_5);
            } else {
                zanIcon.setImageResource(R.drawable.dish_comment_unzan_5);
            }
            zanCount.setText(String.valueOf(count));
        }
    }

    /**
     * itemMargin is 47dp in pixels, used as the avatar and reply-column inset of each reply
     * preview; contentWidth is the screen width minus 57dp, the wrap limit given to the tag view.
     */
    private int itemMargin;
    private int contentWidth;

    public DishCommentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    public DishCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public DishCommentView(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * Returns the holder created in initViews; it is the same object for the life of this view.
     */
    public ViewHolder getHolder() {
        return viewHolder;
    }

    /**
     * Both widths are computed once here from the default display, before inflation.
     */
    private void initViews(Context context) {

        itemMargin = DensityUtils.dip2px(context, 47.0F);

        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);

        // Example: if dip2px turns 57dp into 171 pixels on a 1080-pixel-wide screen, contentWidth
        // is 909.
        contentWidth = outMetrics.widthPixels - DensityUtils.dip2px(context, 57.0F);
        View view = LayoutInflater.from(context).inflate(
                R.layout.dish_comment_list_item1, this);

        viewHolder = new ViewHolder();
        viewHolder.contentLayout = view.findViewById(R.id.ll_content);
        viewHolder.avatar = (CircleRecyclingImageView) view
                .findViewById(R.id.iv_user_head);
        viewHolder.userName = (TextView) view.findViewById(R.id.tv_user_name);
        viewHolder.menuIcon = (ImageView) view.findViewById(R.id.iv_menu);
        viewHolder.stepText = (TextView) view.findViewById(R.id.tv_step);
        viewHolder.contentText = (TextView) view.findViewById(R.id.tv_content);
        viewHolder.picGroup = (SHListPicGroupView) view.findViewById(R.id.pics);
        // The image group gets the same screen-minus-57dp width as contentWidth, here through
        // getScreenWidth.
        viewHolder.picGroup.setDisplayMaxWidth(getScreenWidth(context)
                - DensityUtils.dip2px(context, 57.0F));
        viewHolder.picGroup.configure(true, "DishCommentView");
        viewHolder.tagView = (DishCommentTagView) view
                .findViewById(R.id.tags);
        viewHolder.timeText = (TextView) view.findViewById(R.id.tv_time);
        viewHolder.zanIcon = (ImageView) view.findViewById(R.id.iv_zan_icon);
        viewHolder.zanCount = (TextView) view.findViewById(R.id.tv_zan_count);
        viewHolder.replyIcon = (ImageView) view.findViewById(R.id.iv_reply_icon);
        viewHolder.replyCount = (TextView) view.findViewById(R.id.tv_reply_count);
        viewHolder.repliesLayout = (ViewGroup) view.findViewById(R.id.replys);
        viewHolder.reply1 = (DishCommentReplyView) view.findViewById(R.id.reply1);
        // Top and left margins of 0 mean nested replies inside each preview get no extra margins.
        viewHolder.reply1.setItemMargins(itemMargin, itemMargin, 0, 0);
        viewHolder.reply2 = (DishCommentReplyView) view.findViewById(R.id.reply2);
        viewHolder.reply2.setItemMargins(itemMargin, itemMargin, 0, 0);
        viewHolder.reply3 = (DishCommentReplyView) view.findViewById(R.id.reply3);
        viewHolder.reply3.setItemMargins(itemMargin, itemMargin, 0, 0);
        viewHolder.showAllLine = view.findViewById(R.id.line_show_all_reply);
        viewHolder.showAllText = (TextView) view
                .findViewById(R.id.tv_show_all_reply);
        viewHolder.bottomLine = view.findViewById(R.id.bottom_line);
        viewHolder.topLine = view.findViewById(R.id.line1);
    }

    /**
     * Width of the default display in pixels, the same lookup initViews does inline for
     * contentWidth.
     */
    private int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    /**
     * Set only by bind, not by bindWorks; setNightMode reads it to choose the like icon.
     */
    private DishCommentModel comment;

    /**
     * Attaches no click listeners, so any set by an earlier bind stay on the reused views. A null
     * argument leaves the row unchanged, and the stored comment is not updated.
     */
    public void bindWorks(ImageLoaderHelper imageLoader, UserTrackResult.WorksInfo comment) {
        if (comment != null) {
            // Placeholder first, so a reused row does not keep showing an earlier user's avatar
            // while loading or when the avatar is empty.
            viewHolder.avatar.setImageResource(R.drawable.loading_common_img);
            if (comment.user_info != null) {
                if (!TextUtils.isEmpty(comment.user_info.avatar)) {
                    imageLoader.loadImage(comment.user_info.avatar,
                            viewHolder.avatar);

                }
                BitmapUtils.setUserVerified(viewHolder.avatar, comment.user_info);
                viewHolder.userName.setText(comment.user_info.user_name);
            }

            // step
            viewHolder.stepText.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(comment.descr)) {
                viewHolder.contentText.setVisibility(View.VISIBLE);
                viewHolder.contentText.setText(comment.descr);
            } else {
                viewHolder.contentText.setVisibility(View.GONE);
            }
            // time
            viewHolder.timeText.setText(comment.create_time);

            // reply count
            viewHolder.replyCount.setText(String
                    .valueOf(comment.plnum));

            // zan count
            viewHolder.zanCount.setText(String.valueOf(comment.zan_num));

            // Always the unliked icon; this path reads no liked flag.
            viewHolder.zanIcon.setImageResource(R.drawable.dish_comment_unzan_5);

            // imgs
            if (comment.img != null) {
                // The single image is wrapped in a one-element array; with no image an empty array
                // is bound so the group drops any earlier images.
                viewHolder.picGroup.bindImageArray(imageLoader,
                        new TopicImageModel[]{comment.img}, false);
            } else {
                viewHolder.picGroup.bindImageArray(imageLoader,
                        new TopicImageModel[]{}, false);
            }

            // INVISIBLE keeps the menu's space so the header layout does not shift.
            viewHolder.menuIcon.setVisibility(View.INVISIBLE);

            // tags
            viewHolder.tagView.removeAllViews();
            // Tags, all three reply previews, the reply area and the bottom line are hidden in
            // this mode.
            viewHolder.tagView.setVisibility(View.GONE);
            viewHolder.reply1.setVisibility(View.GONE);
            viewHolder.reply2.setVisibility(View.GONE);
            viewHolder.reply3.setVisibility(View.GONE);
            viewHolder.repliesLayout.setVisibility(View.GONE);
            viewHolder.bottomLine.setVisibility(View.GONE);
        }
    }


    /**
     * A null comment leaves the row as it was. Unlike bindWorks, this keeps the comment for
     * setNightMode and attaches click listeners again with the given position.
     */
    public void bind(ImageLoaderHelper imageLoader,
                     final DishCommentModel comment, final int position,
                     final ActionListener listener) {
        if (comment != null) {

            this.comment = comment;

            // Same placeholder reset as in bindWorks, before any new avatar loads.
            viewHolder.avatar.setImageResource(R.drawable.loading_common_img);

            // head image
            if (comment.user_info != null) {
                if (!TextUtils.isEmpty(comment.user_info.avatar)) {
                    imageLoader.loadImage(comment.user_info.avatar,
                            viewHolder.avatar);

                }
                BitmapUtils.setUserVerified(viewHolder.avatar, comment.user_info);
                viewHolder.userName.setText(comment.user_info.user_name);

            }

            // step
            if (!TextUtils.isEmpty(comment.step)) {
                // The step label is shown only when non-empty; otherwise GONE removes its space.
                viewHolder.stepText.setVisibility(View.VISIBLE);
                viewHolder.stepText.setText(comment.step);
            } else {
                viewHolder.stepText.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(comment.content)) {
                viewHolder.contentText.setVisibility(View.VISIBLE);
                viewHolder.contentText.setText(comment.content);
            } else {
                viewHolder.contentText.setVisibility(View.GONE);
            }
            // time
            viewHolder.timeText.setText(comment.create_time);

            // reply count
            viewHolder.replyCount.setText(String
                    .valueOf(comment.reply_show_num));

            // zan count
            viewHolder.zanCount.setText(String.valueOf(comment.zan_num));

            // Any non-zero is_zan shows the liked icon here, while setNightMode checks for exactly
            // 1.
            if (comment.is_zan == 0) {
                viewHolder.zanIcon.setImageResource(R.drawable.dish_comment_unzan_5);
            } else {
                viewHolder.zanIcon.setImageResource(R.drawable.dish_comment_zan_5);
            }

            // imgs
            viewHolder.picGroup.bindImageList(imageLoader, comment.imgs, false);

            // tags
            viewHolder.tagView.setTags(contentWidth, comment.tags, false);

            // Made visible again because an earlier bindWorks on this reused row may have hidden
            // them.
            viewHolder.menuIcon.setVisibility(View.VISIBLE);
            viewHolder.bottomLine.setVisibility(View.VISIBLE);

            // Row listeners are bound before the replies; the reply previews install their own
            // listeners in their bind.
            bindClickListeners(comment, position, listener);
            bindReplies(imageLoader, comment, listener);
        }
    }

    /**
     * One shared listener maps the clicked view's id to an action code; the like icon and its
     * count both give ACTION_ZAN, and the reply icon and its count both give ACTION_REPLY.
     */
    private void bindClickListeners(final DishCommentModel comment,
                                    final int index, final ActionListener listener) {

        OnClickListener onClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stays -1 if the id matches no case; the listener is still called with that
                // value.
                int action = -1;

                switch (v.getId()) {
                    case R.id.ll_content:
                        action = ActionListener.ACTION_CONTENT;
                        break;
                    case R.id.iv_user_head:
                        action = ActionListener.ACTION_AVATAR;
                        break;
                    case R.id.iv_menu:
                        action = ActionListener.ACTION_MENU;
                        break;
                    case R.id.iv_zan_icon:
                        action = ActionListener.ACTION_ZAN;
                        break;
                    case R.id.tv_zan_count:
                        action = ActionListener.ACTION_ZAN;
                        break;

                    case R.id.iv_reply_icon:
                        action = ActionListener.ACTION_REPLY;
                        break;
                    case R.id.tv_reply_count:
                        action = ActionListener.ACTION_REPLY;
                        break;

                    case R.id.tv_show_all_reply:
                        action = ActionListener.ACTION_SHOW_ALL;
                        break;

                }


                // DishCommentView.this is passed so the receiver can reach this row, for example
                // through getHolder.
                if (listener != null) {
                    listener.onItemAction(action, DishCommentView.this, comment,
                            index);
                }

            }
        };

        viewHolder.contentLayout.setOnClickListener(onClickListener);
        viewHolder.avatar.setOnClickListener(onClickListener);
        viewHolder.menuIcon.setOnClickListener(onClickListener);
        viewHolder.zanIcon.setOnClickListener(onClickListener);
        viewHolder.zanCount.setOnClickListener(onClickListener);
        viewHolder.replyIcon.setOnClickListener(onClickListener);
        viewHolder.replyCount.setOnClickListener(onClickListener);
        viewHolder.showAllText.setOnClickListener(onClickListener);
    }

    /**
     * Hides the whole reply area first, so a comment with a null or empty reply_info shows no
     * previews even if the three preview views were left visible by an earlier bind.
     */
    private void bindReplies(ImageLoaderHelper imageLoader,
                             final DishCommentModel comment, final ActionListener listener) {

        viewHolder.repliesLayout.setVisibility(View.GONE);

        // Final so the anonymous listeners below can capture it; they look up each reply again by
        // its fixed slot instead of using the comment2 they receive.
        final List<DishCommentReplyModel> replyInfos = comment.reply_info;

        if (replyInfos != null && replyInfos.size() > 0) {

            viewHolder.repliesLayout.setVisibility(View.VISIBLE);

            if (replyInfos.size() > 0) {
                viewHolder.reply1.setVisibility(View.VISIBLE);

                // The first preview is bound with position 0; the forwarded call passes the parent
                // comment, the index the preview reports, replyInfos.get(0) and reply index 0.
                viewHolder.reply1.bind(imageLoader, replyInfos.get(0), 0,
                        new DishCommentReplyView.ReplyActionListener() {

                            @Override
                            public void onReplyAction(int action,
                                                      DishCommentReplyModel comment2, int index) {
                                if (listener != null) {
                                    listener.onReplyAction(action, comment,
                                            index, replyInfos.get(0), 0);
                                }
                            }
                        });
            } else {
                viewHolder.reply1.setVisibility(View.GONE);
            }

            // The second and third previews follow the same pattern; previews beyond the list size
            // are hidden with GONE, so two replies show only reply1 and reply2.
            if (replyInfos.size() > 1) {
                viewHolder.reply2.setVisibility(View.VISIBLE);

                viewHolder.reply2.bind(imageLoader, replyInfos.get(1), 1,
                        new DishCommentReplyView.ReplyActionListener() {

                            @Override
                            public void onReplyAction(int action,
                                                      DishCommentReplyModel comment2, int index) {
                                if (listener != null) {
                                    listener.onReplyAction(action, comment,
                                            index, replyInfos.get(1), 1);
                                }
                            }
                        });
            } else {
                viewHolder.reply2.setVisibility(View.GONE);
            }

            // Only the first three entries are ever shown, whatever the list length.
            if (replyInfos.size() > 2) {
                viewHolder.reply3.setVisibility(View.VISIBLE);

                viewHolder.reply3.bind(imageLoader, replyInfos.get(2), 2,
                        new DishCommentReplyView.ReplyActionListener() {

                            @Override
                            public void onReplyAction(int action,
                                                      DishCommentReplyModel comment2, int index) {
                                if (listener != null) {

                                    listener.onReplyAction(action, comment,
                                            index, replyInfos.get(2), 2);
                                }
                            }
                        });
            } else {
                viewHolder.reply3.setVisibility(View.GONE);
            }

            // show all
            if (comment.reply_total_num > 3) {
                // Shown only when reply_total_num is greater than the three preview slots; for
                // example 12 gives the text 查看12条回复. At 3 or less the link and its line are
                // hidden.
                viewHolder.showAllLine.setVisibility(View.VISIBLE);
                viewHolder.showAllText.setVisibility(View.VISIBLE);
                viewHolder.showAllText.setText("查看"
                        + comment.reply_total_num + "条回复");
            } else {
                viewHolder.showAllLine.setVisibility(View.GONE);
                viewHolder.showAllText.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Children other than tagView in the day branch get AppConfig.nightMode rather than the
     * night argument. If the two differ, the children follow the global flag.
     */
    public void setNightMode(boolean night) {

        // Night text and line colors come first; the unliked icon is then set and swapped for the
        // liked one only when the stored comment has is_zan equal to 1, so with no stored comment
        // the unliked icon stays.
        if (night) {
            viewHolder.userName.setTextColor(Color.parseColor("#5b708a"));
            viewHolder.contentText.setTextColor(grayColor);
            viewHolder.bottomLine.setBackgroundColor(Color.parseColor("#353535"));
            viewHolder.timeText.setTextColor(grayColor);
            viewHolder.replyIcon.setImageResource(R.drawable.dish_comment_reply_5_night);
            viewHolder.zanIcon.setImageResource(R.drawable.dish_comment_unzan_5_night);
            if (comment != null) {
                if (comment.is_zan == 1) {
                    viewHolder.zanIcon.setImageResource(R.drawable.dish_comment_zan_5_night);
                }
            }
            viewHolder.tagView.setMode(AppConfig.nightMode);
            viewHolder.topLine.setBackgroundColor(contentColor);

            viewHolder.picGroup.setNightMode(AppConfig.nightMode);
            viewHolder.avatar.setNightMode(AppConfig.nightMode);
            viewHolder.reply1.setNightMode(AppConfig.nightMode);
            viewHolder.reply2.setNightMode(AppConfig.nightMode);
            viewHolder.reply3.setNightMode(AppConfig.nightMode);
        } else {

            viewHolder.userName.setTextColor(nameColor);
            viewHolder.contentText.setTextColor(contentColor);
            viewHolder.bottomLine.setBackgroundColor(Color.parseColor("#f5f5f5"));
            viewHolder.timeText.setTextColor(Color.parseColor("#999999"));
            viewHolder.replyIcon.setImageResource(R.drawable.dish_comment_reply_5);
            // Same like-icon rule as the night branch, with the day drawables.
            viewHolder.zanIcon.setImageResource(R.drawable.dish_comment_unzan_5);
            if (comment != null) {
                if (comment.is_zan == 1) {
                    viewHolder.zanIcon.setImageResource(R.drawable.dish_comment_zan_5);
                }
            }
            viewHolder.topLine.setBackgroundColor(Color.parseColor("#f5f5f5"));
            viewHolder.tagView.setMode(false);
            viewHolder.picGroup.setNightMode(AppConfig.nightMode);
            viewHolder.avatar.setNightMode(AppConfig.nightMode);
            viewHolder.reply1.setNightMode(AppConfig.nightMode);
            viewHolder.reply2.setNightMode(AppConfig.nightMode);
            viewHolder.reply3.setNightMode(AppConfig.nightMode);
        }
    }
}
