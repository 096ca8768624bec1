package com.caltarel.meishi.ui;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.cloud.SpeechSynthesizer;
import com.caltarel.meishi.R;
import com.caltarel.meishi.adapter.CookStepAdapter2;
import com.caltarel.meishi.codec.AppConfig;
import com.caltarel.meishi.imageloader.view.CircleRecyclingImageView;
import com.caltarel.meishi.netresponse.CookDetailResult;
import com.caltarel.meishi.util.CookDetailMenuHelper;
import com.caltarel.meishi.view.DishCommentView;
import com.caltarel.meishi.view.MaskImageView;

/**
 * Recipe detail screen. It holds the loaded CookDetailResult and restyles all of its views in
 * place when night mode changes.
 */
public class CookDetailActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * Static, so one value is shared by every instance of this activity.
     */
    public static String sTag = "";
    public SpeechSynthesizer speechSynthesizer;

    private ImageButton backButton;              // 返回
    private TextView descTextView;
    private RelativeLayout bottomBar;
    private LinearLayout seasoningLayout;
    private LinearLayout fuliaoSection;
    private MaskImageView coverImage; // 封面图
    private TextView dishNameView;         // 菜名
    private CircleRecyclingImageView authorAvatar;
    private TextView authorNameView;
    private TextView dateText;
    private TextView countText;
    public TextView playButtonText;
    private ListView stepListView;
    private CookStepAdapter2 stepAdapter;
    private RelativeLayout titleBar;
    private ImageButton backButton2;
    private TextView collapsedTitleView;
    private ImageButton favButton;
    private ImageButton mMoreButton;           // 更多
    private ImageView iconPrev;
    private ImageView iconNext;
    private ImageView iconPlay;
    private ImageView iconShare;
    private ImageView iconMore;
    private TextView allTimeTextView;
    private LinearLayout commentContainer;      // 评论列表容器
    private TextView commentCountText;
    private Button commentListButton;  //全部评论
    private CookDetailMenuHelper detailFiller;
    private ImageView searchIcon;
    private LinearLayout bottomLayout;
    private TextView heatLevelView;
    private ImageView heatIcon;  // 热量标识
    private TextView heatText;
    private ImageView adImage;
    private LinearLayout rootView;
    private LinearLayout feedbackLayout;
    private LinearLayout fuliaoContainer;
    private RelativeLayout dotLayout2;
    private ImageView cartDot;
    private View divider2;
    private View divider;
    private ImageView arrowIcon;
    private TextView longShareTitleView;
    private TextView statText2;
    private TextView statText3;
    private TextView sinaShareTextView;
    private ImageView commentIcon;
    private ImageView commentIcon2;
    private TextView footerText1;
    private TextView commentCountText2;
    private LinearLayout actionLayout;
    private ImageView rankIcon;
    private ImageView shareWeixinQuanIcon;
    private ImageView shareWeiboIcon;
    private ImageView newCommentIconView;
    private ImageView level1BgImageView;
    private ImageView level2BgImageView;
    private ImageView level3BgImageView;
    private ImageView arrowIcon2;
    private ImageView checkIcon;
    private View changeView;
    private View addShoppingView;
    private ImageView liaoIcon;
    private TextView liaoLanTextView;
    private ImageView pauseIcon;
    private TextView commentDescTextView;
    private RelativeLayout sendCommentLayout;
    private TextView hintText1;
    private TextView collectCountTextView;
    private TextView commentCountTextView;
    private View bgView;
    private TextView commentHintText;
    private TextView sectionText;
    private TextView stepNumberText;
    private View lineView1;
    private View headerRootView;
    private View headerLineView;
    private TextView tagText1;
    private TextView tagText3;
    private TextView fuliaoTitleView;
    private View dividerView1;
    private View bottomDivider;
    private ImageView commentIcon3;
    private ImageView bigPicPrompt;

    // 数据源
    public CookDetailResult cookDetail;

    int othersIconRes = R.drawable.others_icon;
    int cptsIconRes = R.drawable.cpts_icon;

    /**
     * Parsed once per instance. The day and night text colors below are chosen from these fields.
     */
    int grayColor = Color.parseColor("#ff707070");
    int darkColor = Color.parseColor("#ff333333");
    int redColor = Color.parseColor("#ffff4c39");
    /**
     * E6 is alpha 230 of 255, so this white is about 90% opaque. It is used for the header and
     * line backgrounds in day mode.
     */
    int whiteAlphaColor = Color.parseColor("#E6FFFFFF");
    int mColorDarkGray = Color.parseColor("#ff666666");
    int lightGrayColor = Color.parseColor("#ff999999");
    int brownColor = Color.parseColor("#ff935656");
    /**
     * A six-digit value parses as fully opaque, so this equals #ff1b1b1b.
     */
    int blackColor = Color.parseColor("#1b1b1b");
    /**
     * 255 is fully opaque. This stored value is passed back to applyAlpha each time the theme is
     * reapplied.
     */
    int alpha = 255;

    /**
     * 切换 日夜间模式设置 图片 色值
     */
    private void applyThemeMode() {
        // The scroll listener stays detached while every view is restyled and the stored alpha is
        // reapplied, and is reattached only as the last step. A return or exception added in
        // between would leave the step list with no scroll listener.
        stepListView.setOnScrollListener(null);
        boolean nightMode = AppConfig.nightMode;
        if (nightMode) {
            bigPicPrompt.setBackgroundResource(R.drawable.iv_bigpic_prompt_night);
            pauseIcon.setBackgroundResource(R.drawable.cook_share_icon_out_night);
            commentIcon3.setBackgroundResource(R.drawable.cook_pl_icon_out_night);
            liaoIcon.setImageResource(R.drawable.cook_liaos_lan_night);
            adImage.setImageResource(R.drawable.cook_liaos_add_night);
            cartDot.setBackgroundResource(R.drawable.shopcart_red_dot_night);
            liaoLanTextView.setTextColor(brownColor);
            heatText.setTextColor(brownColor);
            changeView.setBackgroundResource(R.drawable.shape_cook_liao_change_night);
            dotLayout2.setBackgroundResource(R.drawable.shape_1dp_round_f51_bg_night);
            addShoppingView.setBackgroundResource(R.drawable.shape_1dp_round_f51_bg_night);
            bottomBar.setBackgroundResource(R.drawable.cook_liao_title_night);
            iconPrev.setBackgroundResource(R.drawable.cook_detail_star_select_night);
            iconNext.setBackgroundResource(R.drawable.cook_detail_star_select_night);
            iconPlay.setBackgroundResource(R.drawable.cook_detail_star_select_night);
            iconShare.setBackgroundResource(R.drawable.cook_detail_star_select_night);
            iconMore.setBackgroundResource(R.drawable.cook_detail_star_select_night);
            level1BgImageView.setBackgroundResource(R.drawable.cook_detail_star_normal_night);
            level2BgImageView.setBackgroundResource(R.drawable.cook_detail_star_normal_night);
            level3BgImageView.setBackgroundResource(R.drawable.cook_detail_star_normal_night);
            arrowIcon2.setBackgroundResource(R.drawable.cook_detail_star_normal_night);
            checkIcon.setBackgroundResource(R.drawable.cook_detail_star_normal_night);
            commentListButton.setTextColor(brownColor);
            commentListButton.setBackgroundResource(R.drawable.btn_all_pl_list_night);
            sendCommentLayout.setBackgroundResource(R.drawable.btn_go_send_pl_night);
            newCommentIconView.setBackgroundResource(R.drawable.btn_pl_new_icon_night);
            rankIcon.setBackgroundResource(R.drawable.cook_share_weixin_friend_night);
            shareWeixinQuanIcon.setBackgroundResource(R.drawable.cook_share_weixin_quan_night);
            shareWeiboIcon.setBackgroundResource(R.drawable.cook_share_xinlang_night);
            searchIcon.setBackgroundResource(R.drawable.video_play_night);
            bgView.setBackgroundResource(R.drawable.shape_bg_1b);
            sectionText.setTextColor(grayColor);
            commentHintText.setTextColor(grayColor);
            stepNumberText.setTextColor(grayColor);
            backButton2.setBackgroundResource(R.drawable.cook_detail_back_red_night);
            backButton.setBackgroundResource(R.drawable.cook_detail_back_night);
            favButton.setBackgroundResource(R.drawable.cook_detail_more_red_night);
            mMoreButton.setBackgroundResource(R.drawable.cook_detail_more_night);
            divider.setBackgroundColor(blackColor);

            titleBar.setBackgroundColor(blackColor);
            actionLayout.setBackgroundColor(blackColor);
            lineView1.setBackgroundColor(Color.parseColor("#252525"));
            // Section backgrounds are set before the recursive pass below. That pass changes only
            // text, listed lines and the ll_liao_bottom background, so these colors survive.
            seasoningLayout.setBackgroundColor(Color.parseColor("#252525"));
            fuliaoSection.setBackgroundColor(Color.parseColor("#252525"));
            headerRootView.setBackgroundColor(Color.parseColor("#252525"));
            dishNameView.setTextColor(grayColor);
            collapsedTitleView.setTextColor(grayColor);
            descTextView.setTextColor(grayColor);
            authorNameView.setTextColor(grayColor);
            dateText.setTextColor(grayColor);
            countText.setTextColor(grayColor);
            allTimeTextView.setTextColor(grayColor);
            heatLevelView.setTextColor(grayColor);
            applyLiaoStyle(rootView, grayColor,R.drawable.cook_liao_line_color_night,R.drawable.cook_liao_bottom_night);
            applyLiaoStyle(feedbackLayout, grayColor,R.drawable.cook_liao_line_color_night,R.drawable.cook_liao_bottom_night);
            applyLiaoStyle(fuliaoContainer, grayColor,R.drawable.cook_liao_line_color_night,R.drawable.cook_liao_bottom_night);
            applyLiaoStyle(seasoningLayout, grayColor,R.drawable.cook_liao_line_color_night,R.drawable.cook_liao_bottom_night);
            applyLiaoStyle(fuliaoSection, grayColor,R.drawable.cook_liao_line_color_night,R.drawable.cook_liao_bottom_night);
            headerLineView.setBackgroundResource(R.drawable.dish_detail_line_night);
            divider2.setBackgroundResource(R.drawable.dish_detail_line_night);
            tagText1.setTextColor(grayColor);
            tagText3.setTextColor(grayColor);
            fuliaoTitleView.setTextColor(grayColor);
            bottomDivider.setBackgroundColor(Color.parseColor("#353535"));
            arrowIcon.setBackgroundResource(R.drawable.cook_arr_night);
            // With both resources -1, only the text under bottomLayout is recolored. Its dividers
            // and bottom background keep their look.
            applyLiaoStyle(bottomLayout,grayColor , -1, -1);
            dividerView1.setBackgroundColor(Color.parseColor("#252525"));

            longShareTitleView.setTextColor(grayColor);
            statText2.setTextColor(grayColor);
            statText3.setTextColor(grayColor);
            sinaShareTextView.setTextColor(grayColor);
            commentCountText.setTextColor(grayColor);
            commentDescTextView.setTextColor(grayColor);
            // Runs on every mode switch, so comment rows added after the first call are also
            // updated. Children that are not DishCommentView are left alone.
            for(int i =0;i<  commentContainer.getChildCount();i++){
                View view = commentContainer.getChildAt(i);
                if(view instanceof DishCommentView){
                    ((DishCommentView)view).setNightMode(AppConfig.nightMode);
                }
            }

            commentIcon.setBackgroundResource(R.drawable.cook_pl_icon_in_night);
            commentIcon2.setBackgroundResource(R.drawable.cook_share_icon_in_night);
            hintText1.setTextColor(grayColor);
            collectCountTextView.setTextColor(grayColor);
            commentCountTextView.setTextColor(grayColor);

            footerText1.setTextColor(grayColor);
            commentCountText2.setTextColor(grayColor);

            // Playback state is read from the button's label, not from a flag. Only the exact text
            // 取消播放 selects the stop icon. A null button or any other label falls to the play icon,
            // so a reworded label silently shows the wrong icon. detailFiller itself must be
            // non-null here; only its playIcon is checked.
            if(playButtonText!=null&& "取消播放".equals(playButtonText.getText().toString()))
            {
                if (detailFiller.playIcon != null) {
                    detailFiller.playIcon.setBackgroundResource(R.drawable.top_play_stop_icon_night);
                }
            }else{
                if (detailFiller.playIcon != null) {
                    detailFiller.playIcon.setBackgroundResource(R.drawable.top_play_icon_night);
                }
            }
            // The heat icon changes only when yyxx is non-empty and c_level is exactly one of the
            // three labels. Any other value leaves the background it already had, which may belong
            // to the previous mode.
            if (cookDetail != null && !TextUtils.isEmpty(cookDetail.yyxx)){
                if("较低热量".equals(cookDetail.c_level)){
                    heatIcon.setBackgroundResource(R.drawable.yyxx_icon_low_night);
                }else if("中等热量".equals(cookDetail.c_level)){
                    heatIcon.setBackgroundResource(R.drawable.yyxx_icon_mid_night);
                }else if("较高热量".equals(cookDetail.c_level)){
                    heatIcon.setBackgroundResource(R.drawable.yyxx_icon_high_night);
                }
            }
        }else{
            bigPicPrompt.setBackgroundResource(R.drawable.iv_bigpic_prompt);
            // Same rule as the night branch. An unmatched c_level or empty yyxx leaves the heat
            // icon untouched.
            if (cookDetail != null && !TextUtils.isEmpty(cookDetail.yyxx)){
                if("较低热量".equals(cookDetail.c_level)){
                    heatIcon.setBackgroundResource(R.drawable.yyxx_icon_low);
                }else if("中等热量".equals(cookDetail.c_level)){
                    heatIcon.setBackgroundResource(R.drawable.yyxx_icon_mid);
                }else if("较高热量".equals(cookDetail.c_level)){
                    heatIcon.setBackgroundResource(R.drawable.yyxx_icon_high);
                }
            }
            if(playButtonText!=null&& "取消播放".equals(playButtonText.getText().toString()))
            {
                if (detailFiller.playIcon != null) {
                    detailFiller.playIcon.setBackgroundResource(R.drawable.top_play_stop_icon);
                }
            }else{
                if (detailFiller.playIcon != null) {
                    detailFiller.playIcon.setBackgroundResource(R.drawable.top_play_icon);
                }
            }
            pauseIcon.setBackgroundResource(R.drawable.cook_share_icon_out);
            commentIcon3.setBackgroundResource(R.drawable.cook_pl_icon_out);
            changeView.setBackgroundResource(R.drawable.shape_cook_liao_change);
            liaoIcon.setImageResource(R.drawable.cook_liaos_lan);
            adImage.setImageResource(R.drawable.cook_liaos_add);
            cartDot.setBackgroundResource(R.drawable.shopcart_red_dot);
            liaoLanTextView.setTextColor(redColor);
            heatText.setTextColor(redColor);
            dotLayout2.setBackgroundResource(R.drawable.shape_1dp_round_f51_bg);
            addShoppingView.setBackgroundResource(R.drawable.shape_1dp_round_f51_bg);
            changeView.setBackgroundResource(R.drawable.shape_cook_liao_change);

            // Day counterpart of the section backgrounds; set before the recursive pass for the
            // same reason.
            seasoningLayout.setBackgroundColor(Color.parseColor("#fafafa"));
            fuliaoSection.setBackgroundColor(Color.parseColor("#fafafa"));
            bottomBar.setBackgroundResource(R.drawable.cook_liao_title);
            iconPrev.setBackgroundResource(R.drawable.cook_detail_star_select);
            iconNext.setBackgroundResource(R.drawable.cook_detail_star_select);
            iconPlay.setBackgroundResource(R.drawable.cook_detail_star_select);
            iconShare.setBackgroundResource(R.drawable.cook_detail_star_select);
            iconMore.setBackgroundResource(R.drawable.cook_detail_star_select);
            level1BgImageView.setBackgroundResource(R.drawable.cook_detail_star_normal);
            level2BgImageView.setBackgroundResource(R.drawable.cook_detail_star_normal);
            level3BgImageView.setBackgroundResource(R.drawable.cook_detail_star_normal);
            arrowIcon2.setBackgroundResource(R.drawable.cook_detail_star_normal);
            checkIcon.setBackgroundResource(R.drawable.cook_detail_star_normal);
            commentListButton.setTextColor(redColor);
            commentListButton.setBackgroundResource(R.drawable.btn_all_pl_list);
            sendCommentLayout.setBackgroundResource(R.drawable.btn_go_send_pl);

            newCommentIconView.setBackgroundResource(R.drawable.btn_pl_new_icon);
            rankIcon.setBackgroundResource(R.drawable.cook_share_weixin_friend);
            shareWeixinQuanIcon.setBackgroundResource(R.drawable.cook_share_weixin_quan);
            shareWeiboIcon.setBackgroundResource(R.drawable.cook_share_xinlang);
            bgView.setBackgroundResource(R.drawable.shape_bg_while);
            sectionText.setTextColor(Color.WHITE);
            commentHintText.setTextColor(Color.BLACK);
            stepNumberText.setTextColor(Color.BLACK);
            backButton2.setBackgroundResource(R.drawable.cook_detail_back_red);
            backButton.setBackgroundResource(R.drawable.cook_detail_back);
            favButton.setBackgroundResource(R.drawable.cook_detail_more_red);
            mMoreButton.setBackgroundResource(R.drawable.cook_detail_more);
            divider.setBackgroundColor(Color.parseColor("#e8e8e8"));
            titleBar.setBackgroundColor(Color.WHITE);
            actionLayout.setBackgroundColor(Color.parseColor("#f5f5f5"));
            lineView1.setBackgroundColor(whiteAlphaColor);
            headerRootView.setBackgroundColor(whiteAlphaColor);
            dishNameView.setTextColor(Color.parseColor("#000000"));
            collapsedTitleView.setTextColor(Color.parseColor("#000000"));
            descTextView.setTextColor(darkColor);
            authorNameView.setTextColor(redColor);
            dateText.setTextColor(darkColor);
            countText.setTextColor(darkColor);
            heatLevelView.setTextColor(darkColor);
            allTimeTextView.setTextColor(darkColor);
            applyLiaoStyle(rootView, darkColor,R.drawable.cook_liao_line_color,R.drawable.cook_liao_bottom_bg);
            applyLiaoStyle(feedbackLayout, darkColor,R.drawable.cook_liao_line_color,R.drawable.cook_liao_bottom_bg);
            applyLiaoStyle(fuliaoContainer, darkColor,R.drawable.cook_liao_line_color,R.drawable.cook_liao_bottom_bg);
            applyLiaoStyle(seasoningLayout, darkColor,R.drawable.cook_liao_line_color,R.drawable.cook_liao_bottom_bg);
            applyLiaoStyle(fuliaoSection, darkColor,R.drawable.cook_liao_line_color,R.drawable.cook_liao_bottom_bg);
            headerLineView.setBackgroundResource(R.drawable.dish_detail_line);
            divider2.setBackgroundResource(R.drawable.dish_detail_line);
            tagText1.setTextColor(redColor);
            tagText3.setTextColor(redColor);
            fuliaoTitleView.setTextColor(redColor);
            searchIcon.setBackgroundResource(R.drawable.video_play);
            arrowIcon.setBackgroundResource(R.drawable.cook_arr);
            bottomDivider.setBackgroundColor(Color.parseColor("#eeeeee"));
            applyLiaoStyle(bottomLayout,Color.BLACK , -1, -1);
            dividerView1.setBackgroundColor(whiteAlphaColor);

            longShareTitleView.setTextColor(mColorDarkGray);
            statText2.setTextColor(mColorDarkGray);
            statText3.setTextColor(mColorDarkGray);
            sinaShareTextView.setTextColor(mColorDarkGray);
            commentCountText.setTextColor(darkColor);
            commentDescTextView.setTextColor(Color.parseColor("#999999"));
            // Same loop as the night branch; the flag is read from AppConfig rather than passed as
            // a literal.
            for(int i =0;i<  commentContainer.getChildCount();i++){
                View view = commentContainer.getChildAt(i);
                if(view instanceof DishCommentView){
                    ((DishCommentView)view).setNightMode(AppConfig.nightMode);
                }
            }

            commentIcon.setBackgroundResource(R.drawable.cook_pl_icon_in);
            commentIcon2.setBackgroundResource(R.drawable.cook_share_icon_in);
            hintText1.setTextColor(lightGrayColor);
            collectCountTextView.setTextColor(lightGrayColor);
            commentCountTextView.setTextColor(lightGrayColor);

            footerText1.setTextColor(Color.BLACK);
            commentCountText2.setTextColor(Color.BLACK);
        }
        // The cover and author avatar switch with the flag in both modes, so they are set once
        // outside the branch.
        coverImage.setNightMode(AppConfig.nightMode);
        authorAvatar.setNightMode(AppConfig.nightMode);
        // Only direct children of bottomLayout are switched. A MaskImageView nested deeper is not
        // reached.
        applyNightModeToMasks(bottomLayout);
        // Each comment row is searched for iv_user_head. Rows without that id, or where it is not
        // a CircleRecyclingImageView, are skipped. An empty container skips the loop.
        int count = commentContainer.getChildCount();
        if(count > 0){
            for(int i =0; i < count; i++){
                View view1 = commentContainer.getChildAt(i);
                View viewById = view1.findViewById(R.id.iv_user_head);
                if (viewById != null && viewById instanceof CircleRecyclingImageView) {
                    ((CircleRecyclingImageView) viewById).setNightMode(AppConfig.nightMode);
                }
            }
        }
        // Runs for both modes after the branch, so the collect state and step rows are refreshed
        // with the new mode. notifyDataSetChanged makes the list request its visible rows again.
        checkCollectState();
        stepAdapter.notifyDataSetChanged();
        // Reapplies the last stored alpha, so restyling with full-opacity resources does not
        // discard it.
        applyAlpha(alpha);
        stepListView.setOnScrollListener(scrollListener);
    }

    /**
     * Not recursive: only immediate children that are MaskImageView are updated.
     */
    private void applyNightModeToMasks(ViewGroup group) {
        int childCount = group.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = group.getChildAt(i);
            if (child instanceof MaskImageView) {
                ((MaskImageView) child).setNightMode(AppConfig.nightMode);
            }
        }
    }

    /**
     * 递归设置用料区域的文字颜色、分割线和底部背景，传 -1 表示不设置对应背景
     */
    private void applyLiaoStyle(View view, int color,int color2,int bg) {

        // This check runs before the type checks. A view with this id gets the bottom background
        // whether it is a group or a leaf, and its children are still visited.
        if(view.getId() == R.id.ll_liao_bottom && bg != -1){
            view.setBackgroundResource(bg);
        }
        // Groups are handled before TextView, so a group is recursed into and never colored
        // itself. Button extends TextView, so buttons inside these sections take the text color
        // too.
        if (view instanceof ViewGroup) {
            int childCount = ((ViewGroup) view).getChildCount();
            for (int i = 0; i < childCount; i++) {
                applyLiaoStyle(((ViewGroup) view).getChildAt(i), color,color2,bg);
            }
        } else if (view instanceof TextView) {
            ((TextView) view).setTextColor(color);
        } else if (view.getId() == 999 ||
                view.getId() == R.id.v_line1 || view.getId() == R.id.v_line8 || view.getId() == R.id.v_line9
                || view.getId() == R.id.v_line6 || view.getId() == R.id.v_line7
                || view.getId() == R.id.v_line2 || view.getId() == R.id.v_line3 || view.getId() == R.id.v_line4
                ) {
            if(color2 != -1){
                view.setBackgroundResource(color2);
            }
        }
    }
    /**
     * The loading indicator is shown before the cache read starts.
     */
    private void loadData() {
        showLoading();
        loadFromCache();
    }


}
