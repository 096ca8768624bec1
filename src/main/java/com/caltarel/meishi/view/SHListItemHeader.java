/*
 * Displays the top strip of a topic list row: avatar and user name, an optional pinned image and
 * an optional repost button. initView inflates the layout and reparents three of its views into
 * this RelativeLayout. bindData fills them from a TopicItem through an ImageLoaderHelper, or
 * resets them when given null. Avatar and repost clicks report codes 2 and 4 with the bound item
 * and no update listener.
 */
package com.caltarel.meishi.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.util.BitmapUtils;
import com.caltarel.meishi.util.DensityUtils;
import com.caltarel.meishi.util.ImageLoaderHelper;
import com.caltarel.meishi.netresponse.TopicColumnNetResult;

public class SHListItemHeader extends RelativeLayout {
    private View userInfoLayout;
    private ImageView avatarView;
    private TextView userNameView;
    private ImageView topIcon;
    private ImageView repostIcon;

    private int topMargin;
    private int leftMargin;
    private int rightMargin;
    private SHListItemView.OnItemClickListener actionListener;
    private TopicColumnNetResult.TopicItem item;

    public SHListItemHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public SHListItemHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SHListItemHeader(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        // Inflated without a parent; only three of its views are kept.
        ViewGroup root = (ViewGroup) View.inflate(context, R.layout.sh_list_item_header, null);

        userInfoLayout = root.findViewById(R.id.ll_userinfo);
        avatarView = (ImageView) userInfoLayout.findViewById(R.id.iv_user_head);
        avatarView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    // The null third argument means the receiver gets no callback for updating
                    // this header.
                    actionListener.onClick(2, item, null);
                }
            }
        });
        userNameView = (TextView) userInfoLayout.findViewById(R.id.tv_user_name);
        topIcon = (ImageView) root.findViewById(R.id.iv_zhiding);
        topIcon.setVisibility(View.GONE);
        repostIcon = (ImageView) root.findViewById(R.id.iv_repost);
        repostIcon.setVisibility(View.GONE);
        repostIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onClick(4, item, null);
                }
            }
        });

        // One 16 dp value, in pixels, serves as top, left and right margin.
        topMargin = DensityUtils.dpToPx(context, 16.0F);
        leftMargin = topMargin;
        rightMargin = topMargin;
        setMargins(topMargin, leftMargin, rightMargin);

        // The kept views must be detached from root before addView, since a view can have only one
        // parent; all other children of root are dropped.
        root.removeAllViews();
        addView(userInfoLayout);
        addView(topIcon);
        addView(repostIcon);
    }

    /**
     * Stores the margins and edits the existing params in place: the repost icon gets only the top
     * margin, the user info block all three. No layout is requested here.
     */
    public void setMargins(int topMargin, int leftMargin, int rightMargin) {
        this.topMargin = topMargin;
        this.leftMargin = leftMargin;
        this.rightMargin = rightMargin;

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) repostIcon.getLayoutParams();
        lp.topMargin = topMargin;
        lp = (RelativeLayout.LayoutParams) userInfoLayout.getLayoutParams();
        lp.topMargin = topMargin;
        lp.leftMargin = leftMargin;
        lp.rightMargin = rightMargin;
    }

    public void bindData(ImageLoaderHelper loader, TopicColumnNetResult.TopicItem item, SHListItemView.OnItemClickListener clickListener) {
        if (item != null) {
            this.actionListener = clickListener;
            this.item = item;

            // Placeholder first so a recycled row does not show the previous user's avatar while
            // the new one loads; an empty avatar URL leaves the placeholder.
            avatarView.setImageResource(R.drawable.loading_common_img);
            if (item.user_info != null) {
                if (!TextUtils.isEmpty(item.user_info.avatar)) {
                    loader.loadImage(item.user_info.avatar, avatarView);
                }
                BitmapUtils.setUserVerified(avatarView, item.user_info);
                userNameView.setText(item.user_info.user_name);
            }

            // Reset before each check so every bind decides visibility afresh; the pinned icon
            // shows whenever zhiding is a non-empty string and is loaded from it.
            topIcon.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(item.zhiding)) {
                topIcon.setVisibility(View.VISIBLE);
                loader.loadImage(item.zhiding, topIcon);
            }

            repostIcon.setVisibility(View.GONE);
            // Repost shows only when mode exists and mode.last is 4.
            if (item.mode != null) {
                if (item.mode.last == 4) {
                    repostIcon.setVisibility(View.VISIBLE);
                }
            }
        } else {
            this.actionListener = null;
            this.item = null;

            avatarView.setImageResource(R.drawable.loading_common_img);
            userNameView.setText("");
            topIcon.setVisibility(View.GONE);
            repostIcon.setVisibility(View.GONE);
        }
    }
}
