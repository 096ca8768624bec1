package com.caltarel.meishi.ui;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.iflytek.cloud.SpeechSynthesizer;
import com.caltarel.meishi.PicturePreviewDialog2;
import com.caltarel.meishi.R;
import com.caltarel.meishi.codec.AppConfig;
import com.caltarel.meishi.imageloader.view.CircleRecyclingImageView;
import com.caltarel.meishi.statistics.EventLogger;
import com.caltarel.meishi.util.DensityUtils;
import com.caltarel.meishi.util.ImageLoaderHelper;
import com.caltarel.meishi.mode.ContentCookingParagraph;
import com.caltarel.meishi.mode.CookingStepKitchenMode;
import com.caltarel.meishi.mode.TopicImageModel;
import com.caltarel.meishi.netresponse.CookDetailResult;
import com.caltarel.meishi.view.CirclePageIndicator9;
import com.caltarel.meishi.view.MaskImageView;
import java.util.ArrayList;

public class CookDetailActivity extends BaseActivity implements
        View.OnClickListener {

    private LinearLayout mBottomMenuLayout;

    private View ll_change;

    private String pageName = "CookDetail1";

    public SpeechSynthesizer speechSynthesizer;

    private SQLiteDatabase database;

    public String sTagPlaceholderUnused;

    private String dishId;
    private TextView collectCountTextView,
            commentCountTextView;

    private RelativeLayout sendCommentLayout;

    private TextView descTextView, favCountView, lookTextView, countText, allTimeTextView,
            heatLevelView, footerText1, commentCountText2, commentDescTextView;


    public static String sTag = "";

    CookDetailActivity activity;

    CookingStepKitchenMode currentStep;
    CookingStepKitchenMode playingStep;

    private TextView playStepText;

    boolean hasPendingUpdate;

    boolean stateFlag;

    /**
     * Handles taps on dish tags. The tapped view must carry a ContentCookingParagraph as its tag.
     * Views with no tag ignore the tap.
     */
    class DishTagClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {


            ContentCookingParagraph paragraph = (ContentCookingParagraph) v
                    .getTag();
            if (paragraph != null) {
                Intent intent = new Intent(CookDetailActivity.this,
                        TempActivity.class);
                // The paragraph's i is passed on as the next dish id. The current dish name
                // travels as pre_title.
                intent.putExtra("dish_id", paragraph.i);
                intent.putExtra("is_recipe", cookDetail.is_recipe);
                intent.putExtra("pre_title", cookDetail.dish_name);
                startActivity(intent);
            }
        }

    }

    /**
     * Inflates the footer with no parent, so the caller decides where it is attached. It wires the
     * share, collect and comment buttons to this activity or to shareClickListener.
     */
    private void initFooterView() {
        footerView = View.inflate(this, R.layout.cook_detail_footer, null);
        dividerView1 = footerView.findViewById(R.id.footer_root);
        bottomDivider = footerView.findViewById(R.id.v_line_2);
        divider2 = footerView.findViewById(R.id.v_line_3);
        arrowIcon = (ImageView) footerView
                .findViewById(R.id.iv_cook_footer_arr);
        bottomLayout2 = (LinearLayout) footerView
                .findViewById(R.id.ll_cook_share_1);
        mBottomMenuLayout = (LinearLayout) footerView
                .findViewById(R.id.ll_bottom_menu);
        LinearLayout ll_cook_share_weixin = (LinearLayout) footerView
                .findViewById(R.id.ll_cook_share_weixin);
        LinearLayout ll_cook_share_weixin_quan = (LinearLayout) footerView
                .findViewById(R.id.ll_cook_share_weixin_quan);
        LinearLayout ll_cook_share_sina = (LinearLayout) footerView
                .findViewById(R.id.ll_cook_share_xinlang);
        ll_cook_share_weixin.setOnClickListener(shareClickListener);
        ll_cook_share_weixin_quan.setOnClickListener(shareClickListener);
        ll_cook_share_sina.setOnClickListener(shareClickListener);

        bottomLayout = (LinearLayout) footerView.findViewById(R.id.ll_cook_tip);
        commentLayout = (LinearLayout) footerView.findViewById(R.id.ll_cook_other);
        noNetLayout = (RelativeLayout) footerView.findViewById(R.id.rl_noNet);
        commentDescTextView = (TextView) footerView.findViewById(R.id.tv_cook_pl_desx);
        commentCountText = (TextView) footerView.findViewById(R.id.tv_cook_pl_new);
        longShareTitleView = (TextView) footerView.findViewById(R.id.tv_cook_long_share_title);
        statText2 = (TextView) footerView.findViewById(R.id.tv_cook_share_weixin);
        statText3 = (TextView) footerView.findViewById(R.id.tv_cook_share_weixin_quan);
        sinaShareTextView = (TextView) footerView.findViewById(R.id.tv_cook_share_sina);
        rankIcon = (ImageView) footerView.findViewById(R.id.iv_cook_share_weixin);
        shareWeixinQuanIcon = (ImageView) footerView.findViewById(R.id.iv_cook_share_weixin_quan);
        shareWeiboIcon = (ImageView) footerView.findViewById(R.id.iv_cook_share_sina);
        newCommentIconView = (ImageView) footerView.findViewById(R.id.iv_pl_new);
        collectIconView = (ImageView) footerView.findViewById(R.id.iv_menu_collect);
        collectTextView = (TextView) footerView.findViewById(R.id.tv_menu_collect);
        commentIcon = (ImageView) footerView.findViewById(R.id.iv_menu_pl);
        commentIcon2 = (ImageView) footerView.findViewById(R.id.iv_menu_share);
        hintText1 = (TextView) footerView.findViewById(R.id.tv_menu_share_num);
        collectCountTextView = (TextView) footerView.findViewById(R.id.tv_menu_collect_num);
        commentCountTextView = (TextView) footerView.findViewById(R.id.tv_menu_pl_num);
        footerText1 = (TextView) footerView.findViewById(R.id.tv_menu_share);
        commentCountText2 = (TextView) footerView.findViewById(R.id.tv_menu_pl);
        LinearLayout collectLayout = (LinearLayout) footerView.findViewById(R.id.ll_menu_collect);
        LinearLayout shareLayout = (LinearLayout) footerView.findViewById(R.id.ll_menu_share);
        LinearLayout commentLayout = (LinearLayout) footerView.findViewById(R.id.ll_menu_pl);
        collectLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        commentLayout.setOnClickListener(this);
        cookLineView = footerView.findViewById(R.id.v_cook_line);
        commentContainer = (LinearLayout) footerView.findViewById(R.id.ll_cook_pl_new);

        commentsSection = (LinearLayout) footerView.findViewById(R.id.layout_cook_pl_new);
        // The comment list and the send-comment row start hidden and are only shown once there is
        // content for them.
        commentsSection.setVisibility(View.GONE);
        commentListButton = (Button) footerView.findViewById(R.id.btn_go_cook_pl_list);

        adContainer = (RelativeLayout) footerView.findViewById(R.id.rl_gif_iv_ad);

        sendCommentLayout = (RelativeLayout) footerView.findViewById(R.id.rl_go_cook_send_pl);
        sendCommentLayout.setVisibility(View.GONE);

        sendCommentLayout.setOnClickListener(CookDetailActivity.this);



        adPager = (ViewPager) footerView.findViewById(R.id.viewpager_bottom_adv);
        adIndicator = (CirclePageIndicator9) footerView.findViewById(R.id.indicator_bottom_adv);
        closeAdIcon = (ImageView) footerView.findViewById(R.id.iv_close_adv);
        closeAdIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EventLogger.onEvent(CookDetailActivity.this, pageName, "close_adv_click");
                // GONE takes the ad strip out of the footer layout entirely, rather than just
                // leaving blank space.
                adContainer.setVisibility(View.GONE);
                // AppConfig.showBottomAd is a static field, so closing the ad here also clears the
                // flag for every other reader while the process lives.
                AppConfig.showBottomAd = false;

            }
        });

    }

    /**
     * Inflates the header with no parent and binds its views. It reads screenWidth2 and activity
     * to size the video area, so both must be set before this runs.
     */
    private void initHeaderView() {
        headerView = View.inflate(this, R.layout.cook_detail_header, null);
        dishNameView = (TextView) headerView.findViewById(R.id.tv_cook_name);
        headerRootView = headerView.findViewById(R.id.header_root);
        dotLayout2 = (RelativeLayout) headerView.findViewById(R.id.rl_gouwuqingdan);
        dotLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger.onEvent(CookDetailActivity.this, pageName, "go_shopinglist_click");
                Intent intent = new Intent(CookDetailActivity.this,
                        ShoppingListActivity.class);
                startActivity(intent);
            }
        });
        cartDot = (ImageView) headerView.findViewById(R.id.iv_red_dot_gouwu);
        headerLineView = headerView.findViewById(R.id.v_line_1);
        descTextView = (TextView) headerView.findViewById(R.id.tv_cook_desc);
        favCountView = (TextView) headerView.findViewById(R.id.tv_cook_fav);
        lookTextView = (TextView) headerView.findViewById(R.id.tv_cook_look);
        descTextView.setOnClickListener(this);
        ingredientsLayout = (LinearLayout) headerView.findViewById(R.id.ll_cook_liao);
        bottomBar = (RelativeLayout) headerView.findViewById(R.id.ll_cook_liaoz);
        fuliaoSection = (LinearLayout) headerView.findViewById(R.id.ll_cook_liaof);
        seasoningLayout = (LinearLayout) headerView.findViewById(R.id.ll_cook_liaot);
        feedbackLayout = (LinearLayout) headerView.findViewById(R.id.ll_zhuliao_content);
        fuliaoContainer = (LinearLayout) headerView.findViewById(R.id.ll_fuliao_content);
        ingredientLayout3 = (LinearLayout) headerView.findViewById(R.id.ll_tiaoliao_content);
        shoppingLayout = (LinearLayout) headerView.findViewById(R.id.ll_video);
        recommendLayout = (RelativeLayout) headerView.findViewById(R.id.ll_cook_desc);
        heatLayout = (LinearLayout) headerView.findViewById(R.id.ll_yyxx);
        heatLayout.setOnClickListener(this);
        adLayout = (RelativeLayout) headerView.findViewById(R.id.rl_big_img);
        coverImage = (MaskImageView) headerView.findViewById(R.id.cook_big_img);
        // tv_cook_name is looked up a second time and then made INVISIBLE rather than GONE. It
        // therefore still takes up its space in the header.
        dishNameView = (TextView) headerView.findViewById(R.id.tv_cook_name);
        dishNameView.setVisibility(View.INVISIBLE);
        rateLayout = (LinearLayout) headerView.findViewById(R.id.ll_cook_rate);
        iconPrev = (ImageView) headerView.findViewById(R.id.iv_cook_level_1);
        iconNext = (ImageView) headerView.findViewById(R.id.iv_cook_level_2);
        iconPlay = (ImageView) headerView.findViewById(R.id.iv_cook_level_3);
        iconShare = (ImageView) headerView.findViewById(R.id.iv_cook_level_4);
        iconMore = (ImageView) headerView.findViewById(R.id.iv_cook_level_5);
        level1BgImageView = (ImageView) headerView.findViewById(R.id.iv_cook_level_1_bg);
        level2BgImageView = (ImageView) headerView.findViewById(R.id.iv_cook_level_2_bg);
        level3BgImageView = (ImageView) headerView.findViewById(R.id.iv_cook_level_3_bg);
        arrowIcon2 = (ImageView) headerView.findViewById(R.id.iv_cook_level_4_bg);
        checkIcon = (ImageView) headerView.findViewById(R.id.iv_cook_level_5_bg);
        authorAvatar = (CircleRecyclingImageView) headerView
                .findViewById(R.id.iv_author_icon);
        authorNameView = (TextView) headerView.findViewById(R.id.tv_author_name);
        heatText = (TextView) headerView.findViewById(R.id.tv_menu_shopping);
        liaoLanTextView = (TextView) headerView.findViewById(R.id.tv_cook_liaos_lan);
        adImage = (ImageView) headerView.findViewById(R.id.iv_menu_add);
        liaoIcon = (ImageView) headerView.findViewById(R.id.iv_cook_liaos_lan);
        ll_change = headerView.findViewById(R.id.ll_change);
        ll_change.setOnClickListener(this);
        addShoppingView = headerView.findViewById(R.id.ll_add_shoping);
        addShoppingView.setOnClickListener(this);
        buttonLayout = (LinearLayout) headerView.findViewById(R.id.ll_cook_tag);
        gongyiLayout = (LinearLayout) headerView.findViewById(R.id.ll_cook_gongyi);
        kouweiLayout = (LinearLayout) headerView.findViewById(R.id.ll_cook_kouwei);
        allTimeLayout = (LinearLayout) headerView.findViewById(R.id.ll_cook_alltime);
        dateText = (TextView) headerView.findViewById(R.id.tv_cook_gongyi);
        countText = (TextView) headerView.findViewById(R.id.tv_cook_kouwei);
        allTimeTextView = (TextView) headerView.findViewById(R.id.tv_cook_alltime);
        heatLevelView = (TextView) headerView.findViewById(R.id.tv_cook_yyxx);
        heatIcon = (ImageView) headerView.findViewById(R.id.iv_cook_yyxx);
        headerLayout = (RelativeLayout) headerView.findViewById(R.id.rl_video_p);
        backIcon = (ImageView) headerView.findViewById(R.id.iv_video_p);
        searchIcon = (ImageView) headerView.findViewById(R.id.iv_video_play_icon);
        emptyLayout = (RelativeLayout) headerView.findViewById(R.id.rl_video_t);
        menuIcon = (ImageView) headerView.findViewById(R.id.iv_video_play_icon_t);

        // 视频区域按16:9计算高度
        int height = (int) ((screenWidth2 - DensityUtils.dpToPx(activity, 20.0F)) / 16.0 * 9.0 + 0.5);
        // The height above follows the 16:9 rule on the screen width minus 20dp. For example, a
        // width of 1080 with 20dp = 60px gives (1080 - 60) / 16 * 9 + 0.5 = 574.25, which becomes
        // 574. The + 0.5 makes the int cast round instead of truncate. screenWidth2 must be set
        // before this runs, because with 0 the result is negative.
        headerLayout.getLayoutParams().height = height;

        cookTimeLayout = (LinearLayout) headerView.findViewById(R.id.ll_cook_kitchen_ware);
        kitchenWareContentLayout = (LinearLayout) headerView
                .findViewById(R.id.ll_cook_kitchen_ware_content);
        centerAdsLayout = (LinearLayout) headerView.findViewById(R.id.ll_center_ads);
        centerAdsTitleView = (TextView) headerView.findViewById(R.id.tv_center_ads_title);
        centerAdPager = (ViewPager) headerView.findViewById(R.id.viewpager_center_adv);
        centerAdIndicator = (CirclePageIndicator9) headerView.findViewById(R.id.indicator_center_adv);
        dotLayout = (RelativeLayout) headerView.findViewById(R.id.rl_dot);

        tagText1 = (TextView) headerView
                .findViewById(R.id.tv_cook_zhuliao_title);
        fuliaoTitleView = (TextView) headerView
                .findViewById(R.id.tv_cook_fuliao_title);
        tagText3 = (TextView) headerView
                .findViewById(R.id.tv_cook_tiaoliao_title);
    }

    ArrayList<TopicImageModel> topicImages = new ArrayList<TopicImageModel>();

    /**
     * A field initializer runs at construction, so this listener already exists when
     * initFooterView attaches it. All three share buttons use it, and the view id tells the share
     * targets apart.
     */
    View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // cookDetail must be non-null by the time a share button is tapped.
            shareLongImage(cookDetail.share_long_img, v.getId());
        }
    };

    /**
     * Entry point for a tapped step or picture. A null argument is ignored and leaves currentStep
     * unchanged.
     */
    public void showStepMode(CookingStepKitchenMode step) {
        if (step == null)
            return;
        currentStep = step;

        if (currentStep.isStep) {
            // The label depends on reference identity. "取消播放" is shown only when the step being
            // viewed is the very object already playing. Any other step, or no playing step, shows
            // "播放此步骤".
            if (playingStep != null && playStepText != null) {
                if (currentStep == playingStep) {
                    playStepText.setText("取消播放");
                } else {
                    playStepText.setText("播放此步骤");
                }
            } else if (playingStep == null && playStepText != null) {
                playStepText.setText("播放此步骤");
            }
            // Only numbered steps (stepNo above zero) open kitchen mode. Step zero and below fall
            // through without any action.
            if (currentStep != null && currentStep != null && currentStep.isStep && currentStep.stepNo > 0) {

                EventLogger.onEvent(this, pageName, "cook_step_mode_click");
                Intent intent = new Intent(this,
                        CookStepKitchenModeActivity.class);
                intent.putExtra("dish_id", dishId);
                intent.putExtra("step_number", currentStep.stepNo);
                // Kitchen mode gets the whole step list as the raw zuofa_str JSON plus the start
                // index, so it can page through all steps. cookDetail must be loaded before any
                // step is tapped.
                intent.putExtra("steps_json", cookDetail.zuofa_str);
                intent.putExtra("dish_name", cookDetail.dish_name);
                intent.putExtra("newsphoto", cookDetail.newsphoto);
                intent.putExtra("share_long_img", cookDetail.share_long_img);
                intent.putExtra("share_long_img_pre", cookDetail.share_long_img_pre);
                startActivity(intent);
            }
        } else if ("1".equals(step.is_fmap)) {
            // The list is cleared so the dialog shows only this one image, opened at index 0. pic
            // must hold at least one entry, or get(0) throws.
            topicImages.clear();
            TopicImageModel topicModel = new TopicImageModel();
            // The same URL serves as both the big and the small image.
            topicModel.big = currentStep.pic.get(0).d;
            topicModel.small = currentStep.pic.get(0).d;
            // The h and w values are cast to int, which drops any fraction.
            topicModel.height = (int) currentStep.pic.get(0).h;
            topicModel.width = (int) currentStep.pic.get(0).w;
            topicImages.add(topicModel);

            new PicturePreviewDialog2(activity, imageLoader)
                    .show2(topicImages, 0);
        }
    }

    boolean hasLoadedDetail = false;

    public CookDetailResult cookDetail;


    public int screenWidth2;

    private void checkCollectState() {
        // A dish counts as collected only if a row with its id exists and its deleted column is
        // "0". Rows with any other value there, and a null cursor, count as not collected.
        Cursor cursor = database.rawQuery("select * from collection where id = ? and deleted = ?", new String[]{dishId, "0"});
        // Night mode uses a separate renderer for the same state, so both branches have to stay in
        // step when the collect state rules change.
        if (!AppConfig.nightMode) {
            updateCollectState(cursor != null && cursor.getCount() > 0);
        } else {
            updateCollectStateNight(cursor != null && cursor.getCount() > 0);
        }
    }

    /**
     * One loader with the common loading placeholder. The step picture preview reuses it.
     */
    public ImageLoaderHelper imageLoader = new ImageLoaderHelper(
            R.drawable.loading_common_img);
    private View headerView;
    private View footerView;
    private RelativeLayout recommendLayout;

    private TextView authorNameView;
    private TextView dishNameView;

    private MaskImageView coverImage;
    private CircleRecyclingImageView authorAvatar;
    private View headerRootView;
    private View headerLineView;
    private View dividerView1;
    private TextView dateText;
    private LinearLayout seasoningLayout;
    private LinearLayout kitchenWareContentLayout;

    private View divider2;
    // 分割线
    private View bottomDivider;
    private RelativeLayout bottomBar;
    private LinearLayout fuliaoSection;
    private LinearLayout gongyiLayout;
    private LinearLayout kouweiLayout;
    private LinearLayout ingredientLayout3;
    private LinearLayout ingredientsLayout;
    private LinearLayout shoppingLayout;

    private ViewPager adPager, centerAdPager;

    private CirclePageIndicator9 adIndicator, centerAdIndicator;

    private TextView centerAdsTitleView;

    private TextView sinaShareTextView, commentCountText;
    private TextView longShareTitleView, statText2, statText3;

    private ImageView shareWeixinQuanIcon, shareWeiboIcon;
    private ImageView rankIcon;
    private ImageView commentIcon, commentIcon2;
    private ImageView collectIconView, newCommentIconView;

    private RelativeLayout dotLayout;

    private RelativeLayout dotLayout2;

    private ImageView cartDot;

    private RelativeLayout headerLayout;

    private RelativeLayout emptyLayout;

    private TextView heatText;

    private ImageView heatIcon, backIcon, searchIcon, menuIcon;

    private RelativeLayout adLayout;

    // 五个图标
    private ImageView iconPrev, iconNext, iconPlay, iconShare, iconMore,
            level1BgImageView, level2BgImageView, level3BgImageView, arrowIcon2, checkIcon;

    private TextView tagText1, fuliaoTitleView, tagText3;
    private ImageView adImage, liaoIcon;

    private ImageView arrowIcon;
    private LinearLayout rateLayout, buttonLayout, cookTimeLayout,
            centerAdsLayout, heatLayout;
    private LinearLayout feedbackLayout, fuliaoContainer;
    private LinearLayout allTimeLayout, bottomLayout, commentLayout,
            bottomLayout2;
    private TextView liaoLanTextView;
    private RelativeLayout noNetLayout;
    private LinearLayout commentsSection;
    private Button commentListButton;
    private RelativeLayout adContainer;
    private ImageView closeAdIcon;
    private View cookLineView;
    private LinearLayout commentContainer;

    private View addShoppingView;

    private TextView hintText1;

    private TextView collectTextView;

}
