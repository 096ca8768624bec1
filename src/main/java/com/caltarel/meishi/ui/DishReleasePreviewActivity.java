/*
 * Shows a read-only preview of a dish recipe that is about to be published, then either submits it
 * or saves it as a draft. onCreate takes the pending submission from PublishManager.lastMode, and
 * prepareData copies it into a CookDetailResult shaped like a fetched recipe. The bind methods
 * then fill a header view, a footer view and a CookStepAdapter, all attached to a single ListView.
 * Clicks on most interactive parts only show a toast. The send button hands the submission to the
 * application's request manager, and the title's right button writes it as JSON into the
 * "sp_draftbox" preferences; both clear PublishManager.lastMode, broadcast the same release-out
 * action and finish the activity.
 */
package com.caltarel.meishi.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.iflytek.cloud.SpeechSynthesizer;
import com.caltarel.meishi.LoadingDialogHolder;
import com.caltarel.meishi.R;
import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.adapter.CookStepAdapter;
import com.caltarel.meishi.adapter.ShareDialogAdapter;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.database.DatabaseHelper;
import com.caltarel.meishi.mode.CookDetailCookingParagraph;
import com.caltarel.meishi.mode.CookingStepKitchenMode;
import com.caltarel.meishi.mode.DishCookDetailOtherInfo;
import com.caltarel.meishi.mode.DishStepInfo;
import com.caltarel.meishi.mode.FuliaoInfo;
import com.caltarel.meishi.mode.SendImageInfo;
import com.caltarel.meishi.mode.ShopInfo;
import com.caltarel.meishi.mode.TipCookDetailInfo;
import com.caltarel.meishi.mode.ZhuliaoInfo;
import com.caltarel.meishi.netresponse.CookDetailResult;
import com.caltarel.meishi.netresponse.CookKitchenwareInfo;
import com.caltarel.meishi.netresponse.NewCookDetailResult;
import com.caltarel.meishi.netresponse.SendResponseMode;
import com.caltarel.meishi.publish.PublishManager;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.util.DensityUtils;
import com.caltarel.meishi.util.ImageCacheHelper;
import com.caltarel.meishi.util.ImageLoaderHelper;
import com.caltarel.meishi.view.CirclePageIndicator9;
import com.umeng.socialize.bean.g;
import com.umeng.socialize.controller.UMSocialService;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * Implements OnClickListener itself, so every clickable view registered in initViews is handled by
 * the single onClick switch below.
 */
public class DishReleasePreviewActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Page key passed to every StatisticsHelper call, so page views, show events and click events
     * all group under the same name.
     */
    private String pageName = "DishReleasePreview";
    
    private RelativeLayout titleLayout;

    private RelativeLayout bigImageLayout;
    private ImageView bigImage;
    private TextView nameText;
    private LinearLayout rateLayout;
    private ImageView level1Icon, level2Icon, level3Icon, level4Icon, level5Icon;
    private ImageView authorIcon;
    private TextView authorName;

    private LinearLayout tagLayout;

    private RelativeLayout descLayout;
    private TextView descText;

    private LinearLayout gongyiLayout;
    private TextView gongyiText;
    private LinearLayout kouweiLayout;
    private TextView kouweiText;
    private LinearLayout allTimeLayout;
    private TextView allTimeText;

    private TextView yyxxText, favText;
    private LinearLayout yyxxLayout;
    private ImageView yyxxIcon;

    
    public static String EMPTY_STRING_TAG = "";

    private RelativeLayout videoLayout;

    private LinearLayout kitchenWareLayout;
    private LinearLayout kitchenWareContent;

    private LinearLayout newCommentLayout;

    private TextView newCommentText;
    private Button goCommentButton;
    private RelativeLayout noNetLayout;

    private LinearLayout liaoLayout;
    private RelativeLayout zhuliaoLayout;
    private LinearLayout fuliaoLayout;
    private LinearLayout tiaoliaoLayout;
    private LinearLayout zhuliaoContent;
    private LinearLayout fuliaoContent;
    private LinearLayout tiaoliaoContent;
    private LinearLayout tipLayout;
    private Button commentButton;
    private EditText commentEdit;

    boolean isSpeaking;


    public UMSocialService socialService = com.umeng.socialize.controller.a_2.a("meishi", g.SOCIAL);

    int othersIconRes = R.drawable.others_icon;

    int cptsIconRes = R.drawable.cpts_icon;


    
    /**
     * Set to this in onCreate before initViews runs. initViews uses it as the Context for
     * getStatusHeight and as the back row's click listener, and the ingredient row helpers inflate
     * through it.
     */
    DishReleasePreviewActivity activity;

    private RelativeLayout dotLayout;
    private LinearLayout centerAdsLayout;
    private ViewPager centerAdsPager;
    private CirclePageIndicator9 centerAdsIndicator;
    private TextView centerAdsTitle;
    private ImageView videoImage;
    private Timer adTimer;

    String voiceBinName = "tts_roles_bin.zip";
    String ttsVoiceName = "female_2m.bin";
    /**
     * Opened in onCreate on the private "sp_draftbox" file. A draft is stored there as one JSON
     * string whose key is the submission's time field.
     */
    private SharedPreferences draftPrefs;
    /**
     * The submission under preview, read once from PublishManager.lastMode. prepareData, bindSteps
     * and the send and save actions all read it, and the save action also changes it.
     */
    private SendResponseMode releaseData;
    /**
     * Gson instance used only to turn releaseData into the JSON string saved as a draft.
     */
    private Gson releaseParser;

    /**
     * Order matters here. releaseData must be read before prepareData dereferences it, and the
     * content view must be set and initViews must look up every view before bindAll writes to
     * them. prepareData must also build cookDetail before any bind method reads it. releaseData
     * must not be null at this point, because prepareData reads its fields with no null check.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        releaseData = PublishManager.lastMode;
        activity = this;
        draftPrefs = getSharedPreferences("sp_draftbox", MODE_PRIVATE);
        releaseParser = new Gson();
        setContentView(R.layout.activity_dish_preview);
        initViews();
        prepareData();
        bindAll();
    }

    /**
     * Both values are derived from the screen width in initViews: width plus 51 dp for X and width
     * plus 25 dp for Y.
     */
    private int screenStartX, screenStartY;
    private RelativeLayout shoppingListLayout;
    private ImageView shoppingRedDot;
    /**
     * Screen height minus the status bar plus 31 dp, set in initViews.
     */
    private int listHeight;


    private TextView shoppingText;
    private TextView collectText, collectOutText;
    private ImageView collectIcon;

    private CookDetailCookingParagraph[] paragraphs;

    private SQLiteDatabase sqliteDb;

    private int bigImageHeight;
    private int adHeight;
    TextView dialogTitle;
    private boolean isCommentOpen;
    private int pendingCount;
    private RelativeLayout videoContainer;
    private int smallPadding;
    private int scrollState;
    private float scrollDelta;
    private float downY;
    private float upY;
    private String shareContent;
    private String shareTitle;

    private ViewPager viewPager;
    private CirclePageIndicator9 indicator;
    NewCookDetailResult newCookDetail;

    /**
     * Built by prepareData from releaseData and rendered by every bind method. onClick returns
     * early for every id except back while it is null.
     */
    CookDetailResult cookDetail;
    DishCookDetailOtherInfo otherInfo;
    private LinearLayout bottomMenuLayout;

    private LinearLayout bottomCommentLayout;
    private List<ShopInfo> shopList;


    private ImageButton backButton;

    /**
     * Parsed in bindHeader for the first argument of decodeUrlParam. When it is null or not
     * numeric, Integer.parseInt throws NumberFormatException and 0 is used instead.
     */
    private String cookId;
    private View headerView;
    private View footerView;


    ShareDialogAdapter draftAdapter;
    private boolean isShowing;

    private CookStepAdapter stepAdapter;
    private ListView stepListView;
    public LoadingDialogHolder imageLoaderHolder;
    
    /**
     * Shared loader for the big image, author icon, video cover, kitchenware icons and tip
     * pictures; its constructor argument is the placeholder drawable.
     */
    public ImageLoaderHelper imageLoader = new ImageLoaderHelper(R.drawable.loading_common_img);


    /**
     * Copies the submission into a CookDetailResult so the header, ingredient and tip binders can
     * render it through the same fields a fetched recipe uses. Rate is fixed at "0", and is_recipe
     * is fixed at "1", which is what bindLiao and bindKitchenWare check before showing their
     * sections. bigpic, gongyiOpt, kouweiOpt and workTimeOpt are dereferenced without checks, so
     * each must be non-null.
     */
    private void prepareData() {
        cookDetail = new CookDetailResult();
        cookDetail.dish_name = releaseData.dish_name;
        cookDetail.newsphoto = releaseData.bigpic.locationUrl;
        cookDetail.rate = "0";
        cookDetail.smalltext = releaseData.content;
        cookDetail.gongyi = releaseData.gongyiOpt.name;
        cookDetail.kouwei = releaseData.kouweiOpt.name;
        cookDetail.make_time = releaseData.workTimeOpt.name;
        cookDetail.is_recipe = "1";
        
        // The ingredient objects are reused, not copied. title and num are filled from zlsc and
        // zlyl on the submission's own entries, and those same instances go into
        // cookDetail.zhuliaos. A null or empty list leaves zhuliaos unset here, and bindLiao then
        // hides the whole ingredient block.
        if (releaseData.zhuliao != null && releaseData.zhuliao.size() > 0) {
            cookDetail.zhuliaos = new ArrayList<ZhuliaoInfo>();
            for (ZhuliaoInfo info : releaseData.zhuliao) {
                info.title = info.zlsc;
                info.num = info.zlyl;
                cookDetail.zhuliaos.add(info);
            }
        }
        
        // Same in-place mapping for secondary ingredients, except that flyl goes to unit rather
        // than num, because bindLiao reads unit for these rows.
        if (releaseData.fuliao != null && releaseData.fuliao.size() > 0) {
            cookDetail.fuliaos = new ArrayList<FuliaoInfo>();
            for (FuliaoInfo info : releaseData.fuliao) {
                info.title = info.flsc;
                info.unit = info.flyl;
                cookDetail.fuliaos.add(info);
            }
        }
        
        // Tips become two entries that bindTips renders in order. The first is a dt "2" heading
        // whose fixed caption means cooking tips; the second is a dt "0" entry whose d holds the
        // free text. Blank tips add nothing, so the tip section is hidden.
        if (!CommonUtils.isBlank(releaseData.tips)) {
            TipCookDetailInfo info = new TipCookDetailInfo();
            info.d = "others_icon";
            info.dt = "2";
            info.st = "0";
            info.step = "0";
            info.showNum = "0";
            info.i = "0";
            info.t = "烹饪技巧";
            cookDetail.tips = new ArrayList<TipCookDetailInfo>();
            cookDetail.tips.add(info);
            TipCookDetailInfo tip = new TipCookDetailInfo();
            tip.dt = "0";
            tip.d = releaseData.tips;
            cookDetail.tips.add(tip);
        }
        
    }

    /**
     * Looks up every view the binders use. The header and footer are inflated first and added to
     * the step ListView before setAdapter, the order older ListView versions require. Views found
     * on headerView or footerView scroll inside the list, while those found with plain
     * findViewById belong to the activity layout. displayWidth and displayHeight are inherited
     * from BaseActivity.
     */
    private void initViews() {
        // Example: a 1920 px tall screen with a 75 px status bar at 3 px per dp gives 1920 - 75 +
        // 93 = 1938.
        listHeight = displayHeight - getStatusHeight(activity)
                + DensityUtils.dpToPx(this, 31);
        screenStartX = displayWidth + DensityUtils.dpToPx(this, 51);
        screenStartY = displayWidth + DensityUtils.dpToPx(this, 25);
        smallPadding = DensityUtils.dpToPx(this, 11);
        headerView = View.inflate(this, R.layout.cook_detail_header, null);
        footerView = View.inflate(this, R.layout.cook_detail_footer, null);
        titleLayout = (RelativeLayout) findViewById(R.id.title);
        nameText = (TextView) headerView.findViewById(R.id.tv_cook_name);

        stepAdapter = new CookStepAdapter(this);

        shoppingListLayout = (RelativeLayout) headerView.findViewById(R.id.rl_gouwuqingdan);
        shoppingListLayout.setOnClickListener(this);
        shoppingRedDot = (ImageView) headerView.findViewById(R.id.iv_red_dot_gouwu);
        // The shopping list's red dot is hidden in preview.
        shoppingRedDot.setVisibility(View.GONE);

        final TextView preTitle = (TextView) findViewById(R.id.tv_pre_title);
        String titleText = "菜谱预览";
        ((TextView) findViewById(R.id.tv_title_middle)).setText(titleText);
        TextView rightButton = (TextView) findViewById(R.id.tv_title_right);
        rightButton.setText("保存草稿");
        rightButton.setOnClickListener(this);
        findViewById(R.id.ll_title_back).setOnClickListener(activity);
        // Both touch positions are still 0 here, so scrollDelta starts at 0.
        scrollDelta = downY - upY;
        stepListView = (ListView) findViewById(R.id.lv_step_content);
        stepListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        stepListView.addHeaderView(headerView);
        stepListView.addFooterView(footerView);
        stepListView.setAdapter(stepAdapter);

        bottomMenuLayout = (LinearLayout) findViewById(R.id.ll_bottom_menu_out);
        bottomMenuLayout.setOnClickListener(this);

        descText = (TextView) headerView.findViewById(R.id.tv_cook_desc);
        descText.setOnClickListener(this);

        liaoLayout = (LinearLayout) headerView.findViewById(R.id.ll_cook_liao);
        zhuliaoLayout = (RelativeLayout) headerView.findViewById(R.id.ll_cook_liaoz);
        fuliaoLayout = (LinearLayout) headerView.findViewById(R.id.ll_cook_liaof);
        tiaoliaoLayout = (LinearLayout) headerView.findViewById(R.id.ll_cook_liaot);
        zhuliaoContent = (LinearLayout) headerView.findViewById(R.id.ll_zhuliao_content);
        fuliaoContent = (LinearLayout) headerView.findViewById(R.id.ll_fuliao_content);
        tiaoliaoContent = (LinearLayout) headerView.findViewById(R.id.ll_tiaoliao_content);
        videoContainer = (RelativeLayout) headerView.findViewById(R.id.ll_video);

        descLayout = (RelativeLayout) headerView.findViewById(R.id.ll_cook_desc);

        tipLayout = (LinearLayout) footerView.findViewById(R.id.ll_cook_tip);

        yyxxLayout = (LinearLayout) headerView.findViewById(R.id.ll_yyxx);
        yyxxLayout.setOnClickListener(this);

        bigImageLayout = (RelativeLayout) headerView.findViewById(R.id.rl_big_img);
        bigImage = (ImageView) headerView.findViewById(R.id.cook_big_img);
        nameText = (TextView) headerView.findViewById(R.id.tv_cook_name);
        rateLayout = (LinearLayout) headerView.findViewById(R.id.ll_cook_rate);
        level1Icon = (ImageView) headerView.findViewById(R.id.iv_cook_level_1);
        level2Icon = (ImageView) headerView.findViewById(R.id.iv_cook_level_2);
        level3Icon = (ImageView) headerView.findViewById(R.id.iv_cook_level_3);
        level4Icon = (ImageView) headerView.findViewById(R.id.iv_cook_level_4);
        level5Icon = (ImageView) headerView.findViewById(R.id.iv_cook_level_5);

        authorIcon = (ImageView) headerView.findViewById(R.id.iv_author_icon);
        authorName = (TextView) headerView.findViewById(R.id.tv_author_name);

        headerView.findViewById(R.id.ll_change).setOnClickListener(this);
        headerView.findViewById(R.id.ll_add_shoping).setOnClickListener(this);

        tagLayout = (LinearLayout) headerView.findViewById(R.id.ll_cook_tag);

        gongyiLayout = (LinearLayout) headerView.findViewById(R.id.ll_cook_gongyi);
        kouweiLayout = (LinearLayout) headerView.findViewById(R.id.ll_cook_kouwei);
        allTimeLayout = (LinearLayout) headerView.findViewById(R.id.ll_cook_alltime);

        gongyiText = (TextView) headerView.findViewById(R.id.tv_cook_gongyi);
        kouweiText = (TextView) headerView.findViewById(R.id.tv_cook_kouwei);
        allTimeText = (TextView) headerView.findViewById(R.id.tv_cook_alltime);

        yyxxText = (TextView) headerView.findViewById(R.id.tv_cook_yyxx);
        favText = (TextView) headerView.findViewById(R.id.tv_cook_fav);
        yyxxIcon = (ImageView) headerView.findViewById(R.id.iv_cook_yyxx);

        kitchenWareLayout = (LinearLayout) headerView.findViewById(R.id.ll_cook_kitchen_ware);
        kitchenWareContent = (LinearLayout) headerView.findViewById(R.id.ll_cook_kitchen_ware_content);

        noNetLayout = (RelativeLayout) footerView.findViewById(R.id.rl_noNet);

        LinearLayout pinglunLayout = (LinearLayout) footerView.findViewById(R.id.ll_menu_pl);
        LinearLayout collectLayout = (LinearLayout) footerView.findViewById(R.id.ll_menu_collect);
        LinearLayout shareLayout = (LinearLayout) footerView.findViewById(R.id.ll_menu_share);

        shareLayout.setOnClickListener(this);
        collectLayout.setOnClickListener(this);
        pinglunLayout.setOnClickListener(this);

        ImageView shareIcon = (ImageView) footerView.findViewById(R.id.iv_menu_share);
        TextView shareText = (TextView) footerView.findViewById(R.id.tv_menu_share);
        shoppingText = (TextView) headerView.findViewById(R.id.tv_menu_shopping);
        shoppingText.setText("加入买菜清单");

        collectIcon = (ImageView) footerView.findViewById(R.id.iv_menu_collect);
        collectText = (TextView) footerView.findViewById(R.id.tv_menu_collect);
        collectOutText = (TextView) findViewById(R.id.tv_menu_collect_out);

        this.videoLayout = (RelativeLayout) headerView.findViewById(R.id.rl_video_p);
        videoImage = (ImageView) headerView.findViewById(R.id.iv_video_p);
        // 16:9 cover height rounded to the nearest pixel: a 1080 px wide screen gives 1080 / 16 *
        // 9 = 607.5, and adding 0.5 before truncating yields 608. The container and the image get
        // the same height.
        int videoImageHeight = (int) ((displayWidth / 16.0 * 9) + 0.5);
        this.videoLayout.getLayoutParams().height = videoImageHeight;
        videoImage.getLayoutParams().height = videoImageHeight;

        centerAdsLayout = (LinearLayout) headerView.findViewById(R.id.ll_center_ads);
        centerAdsTitle = (TextView) headerView.findViewById(R.id.tv_center_ads_title);
        centerAdsPager = (ViewPager) headerView.findViewById(R.id.viewpager_center_adv);
        centerAdsIndicator = (CirclePageIndicator9) headerView.findViewById(R.id.indicator_center_adv);

        dotLayout = (RelativeLayout) headerView.findViewById(R.id.rl_dot);
        newCommentLayout = (LinearLayout) footerView.findViewById(R.id.ll_cook_pl_new);
        newCommentText = (TextView) footerView.findViewById(R.id.tv_cook_pl_new);
        goCommentButton = (Button) footerView.findViewById(R.id.btn_go_cook_pl_list);
        // The newest-comment block has no data in preview, so it stays hidden.
        newCommentLayout.setVisibility(View.GONE);
    }
    GestureDetector gestureDetector = null;
    /**
     * Starts collapsed; only the tv_cook_desc click changes it.
     */
    boolean isDescExpanded = false;
    private boolean isFirstLoad = true;
    /**
     * Fills the list header and footer from cookDetail and hands the steps to the adapter. Each
     * binder only adds views or toggles visibility, so calling this twice would append duplicate
     * ingredient, kitchenware and tip rows.
     */
    private void bindAll() {
        bindHeader();
        bindLiao();
        bindKitchenWare();
        bindSteps();
        bindTips();
    }

    /**
     * Shows all header parts first, then hides the ones whose source field is empty. The big image
     * is made square by setting its height to the screen width, and it is hidden when there is no
     * photo. The author row shows the signed-in user's photo and name, and keeps its layout
     * defaults when UserSession has no userInfo.
     */
    private void bindHeader() {
        nameText.setText(cookDetail.dish_name);
        bigImage.setVisibility(View.VISIBLE);
        rateLayout.setVisibility(View.VISIBLE);
        authorName.setVisibility(View.VISIBLE);
        descLayout.setVisibility(View.VISIBLE);
        tagLayout.setVisibility(View.VISIBLE);
        bigImageLayout.setVisibility(View.VISIBLE);
        authorIcon.setVisibility(View.VISIBLE);

        bigImage.getLayoutParams().height = displayWidth;
        if (TextUtils.isEmpty(cookDetail.newsphoto)) {
            bigImage.setBackgroundResource(R.color.color_63);
            bigImage.setVisibility(View.GONE);
        } else {
            imageLoader.displayImage(cookDetail.newsphoto, bigImage, ImageCacheHelper.getPlainOptions(R.drawable.loading_top_big_img));
        }
        // If the rate fails to parse, rate stays 0, and rateLayout still ends up visible after the
        // catch, so the star icons decide what shows. Rounding adds 0.5 before truncating: 3.6
        // gives 4 stars, 3.4 gives 3, and prepareData's "0" gives none.
        double rate = 0;
        try {
            rate = Double.parseDouble(cookDetail.rate);
        } catch (NumberFormatException e) {
            rateLayout.setVisibility(View.INVISIBLE);
        }
        rateLayout.setVisibility(View.VISIBLE);
        setRateStars((int) (rate + 0.5));
        if (UserSession.getInstance().userInfo != null) {
            imageLoader.loadImage(UserSession.getInstance().userInfo.photo, authorIcon);
            authorName.setText(UserSession.getInstance().userInfo.user_name);
        }

        // Stays 0 whenever cookId cannot be parsed.
        int cookId_i = 0;
        try {
            cookId_i = Integer.parseInt(cookId);
        } catch (NumberFormatException e) {
        }
        if (!TextUtils.isEmpty(cookDetail.smalltext)) {
            descLayout.setVisibility(View.VISIBLE);
            // The fully qualified name selects the codec package's CommonUtils, not the util one
            // imported above; its CharSequence result is set on descText as is.
            CharSequence texts = com.caltarel.meishi.codec.CommonUtils.decodeUrlParam(cookId_i, cookDetail.smalltext);
            descText.setText(texts);
        } else {
            descLayout.setVisibility(View.GONE);
        }
        // Each of these three attribute rows hides only its own layout when its value is empty.
        // None is set VISIBLE here, so they rely on the layout's initial visibility.
        if (!TextUtils.isEmpty(cookDetail.gongyi)) {
            gongyiText.setText(cookDetail.gongyi);
        } else {
            gongyiLayout.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(cookDetail.kouwei)) {
            kouweiText.setText(cookDetail.kouwei);
        } else {
            kouweiLayout.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(cookDetail.make_time)) {
            allTimeText.setText(cookDetail.make_time);
        } else {
            allTimeLayout.setVisibility(View.GONE);
        }

        // The nutrition row is keyed on yyxx but displays c_level. Its icon is picked by matching
        // the three calorie labels for low, medium and high, and any other label leaves the icon
        // background unchanged. A c_color that parseHexColor rejects is only logged, so the text
        // keeps its current color.
        if (!TextUtils.isEmpty(cookDetail.yyxx)) {
            yyxxLayout.setVisibility(View.VISIBLE);
            yyxxText.setText(cookDetail.c_level);
            if ("较低热量".equals(cookDetail.c_level)) {
                yyxxIcon.setBackgroundResource(R.drawable.yyxx_icon_low);
            } else if ("中等热量".equals(cookDetail.c_level)) {
                yyxxIcon.setBackgroundResource(R.drawable.yyxx_icon_mid);
            } else if ("较高热量".equals(cookDetail.c_level)) {
                yyxxIcon.setBackgroundResource(R.drawable.yyxx_icon_high);
            }
            try {
                yyxxText.setTextColor(CommonUtils.parseHexColor(cookDetail.c_color)); 
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            yyxxLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the first level icons and hides the rest, so level 3 shows icons one to three. Values
     * outside 0 to 5 leave all five icons as they were.
     */
    private void setRateStars(int level) {
        switch (level) {
            case 0:
                level1Icon.setVisibility(View.GONE);
                level2Icon.setVisibility(View.GONE);
                level3Icon.setVisibility(View.GONE);
                level4Icon.setVisibility(View.GONE);
                level5Icon.setVisibility(View.GONE);
                break;
            case 1:
                level1Icon.setVisibility(View.VISIBLE);
                level2Icon.setVisibility(View.GONE);
                level3Icon.setVisibility(View.GONE);
                level4Icon.setVisibility(View.GONE);
                level5Icon.setVisibility(View.GONE);
                break;
            case 2:
                level1Icon.setVisibility(View.VISIBLE);
                level2Icon.setVisibility(View.VISIBLE);
                level3Icon.setVisibility(View.GONE);
                level4Icon.setVisibility(View.GONE);
                level5Icon.setVisibility(View.GONE);
                break;
            case 3:
                level1Icon.setVisibility(View.VISIBLE);
                level2Icon.setVisibility(View.VISIBLE);
                level3Icon.setVisibility(View.VISIBLE);
                level4Icon.setVisibility(View.GONE);
                level5Icon.setVisibility(View.GONE);
                break;
            case 4:
                level1Icon.setVisibility(View.VISIBLE);
                level2Icon.setVisibility(View.VISIBLE);
                level3Icon.setVisibility(View.VISIBLE);
                level4Icon.setVisibility(View.VISIBLE);
                level5Icon.setVisibility(View.GONE);
                break;
            case 5:
                level1Icon.setVisibility(View.VISIBLE);
                level2Icon.setVisibility(View.VISIBLE);
                level3Icon.setVisibility(View.VISIBLE);
                level4Icon.setVisibility(View.VISIBLE);
                level5Icon.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    
    /**
     * Appends one child to tipLayout per entry, in list order, choosing the view by the dt code.
     * "2" gives a centered 18 sp black heading, "0" an inflated text row, and "1" a picture scaled
     * to the available width. Entries with any other dt add nothing. The section is hidden when
     * tips is null or empty.
     */
    private void bindTips() {
        if (cookDetail.tips != null && cookDetail.tips.size() > 0) {
            tipLayout.setVisibility(View.VISIBLE);
            // Picture width is the screen width minus 32 dp of margins, for example 1080 - 96 =
            // 984 px at 3 px per dp.
            int picWidth = displayWidth - DensityUtils.dpToPxSafe(this, 32);
            for (int i = 0; i < cookDetail.tips.size(); i++) {
                TipCookDetailInfo tipInfo = cookDetail.tips.get(i);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                if ("2".equals(tipInfo.dt)) {
                    // Only the first entry gets a 10 dp top gap; later headings get 30 dp to
                    // separate them from the content above.
                    params.topMargin = DensityUtils.dpToPx(this, i == 0 ? 10 : 30f);
                    params.bottomMargin = DensityUtils.dpToPx(this, 2f);
                    TextView tipTitle = new TextView(this);
                    tipLayout.addView(tipTitle);
                    tipTitle.setTextColor(Color.BLACK);
                    params.gravity = Gravity.CENTER;
                    tipTitle.setGravity(Gravity.CENTER);
                    tipTitle.setText(tipInfo.t);
                    tipTitle.setLayoutParams(params);
                    tipTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                } else if ("0".equals(tipInfo.dt)) {
                    View tipContent = View.inflate(this, R.layout.item_cook_tip_content, null);
                    tipLayout.addView(tipContent);
                    params.topMargin = DensityUtils.dpToPx(this, 8f);
                    tipContent.setLayoutParams(params);
                    TextView tipText = (TextView) tipContent.findViewById(R.id.tv_tip_content);
                    tipText.setText(tipInfo.d);
                } else if ("1".equals(tipInfo.dt)) {
                    ImageView tipPic = new ImageView(this);
                    // Height keeps the picture's aspect ratio: h 300 and w 400 at a width of 984
                    // give 984 * 300 / 400 = 738.
                    int height = (int) (picWidth * tipInfo.h / tipInfo.w);
                    LinearLayout.LayoutParams picParams = new LinearLayout.LayoutParams(picWidth, height);
                    picParams.topMargin = DensityUtils.dpToPx(this, 8f);
                    tipPic.setLayoutParams(picParams);
                    tipLayout.addView(tipPic);
                    tipPic.setScaleType(ImageView.ScaleType.FIT_XY);
                    imageLoader.loadImage(tipInfo.d, tipPic);
                }

            }
        } else {
            tipLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Turns the submission's steps into CookingStepKitchenMode items numbered from 1. Each item
     * has one text paragraph and an optional first picture, and the list is then passed to the
     * adapter. setSteps is called only when dishstep has entries. The video container follows
     * cookDetail.video: it shows the cover when video is set and is hidden otherwise.
     */
    private void bindSteps() {
        if (cookDetail.video != null) {
            videoContainer.setVisibility(View.VISIBLE);
            imageLoader.loadImage(cookDetail.video.image, videoImage);
        } else {
            videoContainer.setVisibility(View.GONE);
        }
        if (releaseData != null && releaseData.dishstep != null && releaseData.dishstep.size() > 0) {
            cookingSteps = new ArrayList<CookingStepKitchenMode>();
            for (int i = 0; i < releaseData.dishstep.size(); i++) {
                CookingStepKitchenMode item = new CookingStepKitchenMode();
                item.stepNo = i + 1;
                item.isStep = true;
                DishStepInfo stepInfo = releaseData.dishstep.get(i);
                item.title = stepInfo.title;
                if (stepInfo.img_info != null) {
                    item.firstPic = new CookDetailCookingParagraph();
                    // Paths that do not start with http are treated as local files.
                    if (!stepInfo.img_info.locationUrl.startsWith("http")) {
                        // local file: read only the bounds to get the picture size
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(stepInfo.img_info.locationUrl, options);
                        // A file that cannot be decoded reports zero size. firstPic then stays
                        // attached to the item with d, h and w left unset.
                        if (options.outHeight != 0 && options.outWidth != 0) {
                            // The int is turned into a double through its string form, so 1200
                            // becomes 1200.0.
                            item.firstPic.h = Double.parseDouble(options.outHeight + "");
                            item.firstPic.w = Double.parseDouble(options.outWidth + "");
                            item.firstPic.d = stepInfo.img_info.locationUrl;
                        }
                    } else {
                        // Remote images take their size from the submission's step_img_h and
                        // step_img_w.
                        item.firstPic.d = stepInfo.img_info.locationUrl;
                        item.firstPic.h = stepInfo.img_info.step_img_h;
                        item.firstPic.w = stepInfo.img_info.step_img_w;
                    }
                }
                CookDetailCookingParagraph desc = new CookDetailCookingParagraph();
                desc.d = stepInfo.desc;
                item.text = new ArrayList<CookDetailCookingParagraph>();
                item.text.add(desc);
                cookingSteps.add(item);
            }
            
            // All extra finished-dish photos are attached to the last step's pic list, so with
            // three steps they appear under step 3. Each image follows the same local and remote
            // sizing rules as step pictures.
            if (releaseData.uploadImg_infos != null && releaseData.uploadImg_infos.size() > 0 && cookingSteps.size() > 0) {
                CookingStepKitchenMode item = cookingSteps.get(cookingSteps.size() - 1);
                item.pic = new ArrayList<CookDetailCookingParagraph>();
                for (SendImageInfo si : releaseData.uploadImg_infos) {
                    CookDetailCookingParagraph img = new CookDetailCookingParagraph();
                    if (!si.locationUrl.startsWith("http")) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(si.locationUrl, options);
                        if (options.outHeight != 0 && options.outWidth != 0) {
                            img.h = Double.parseDouble(options.outHeight + "");
                            img.w = Double.parseDouble(options.outWidth + "");
                            img.d = si.locationUrl;
                        }
                    } else {
                        img.h = si.step_img_h;
                        img.w = si.step_img_w;
                        img.d = si.locationUrl;
                    }
                    // An image whose local file cannot be measured is still added, with its fields
                    // left at their defaults.
                    item.pic.add(img);
                }
            }
            
            stepAdapter.setSteps(cookingSteps);
        }
    }

    /**
     * Starts as an empty list and is replaced by bindSteps only when the submission has steps.
     */
    List<CookingStepKitchenMode> cookingSteps = new ArrayList<CookingStepKitchenMode>();
    /**
     * Builds the main, secondary and seasoning ingredient tables inside their content layouts, but
     * only when is_recipe is "1" and there is at least one main ingredient. Each table starts with
     * a divider, and addLiaoItem adds a divider after every row. Only the very last row of the
     * whole block uses addLiaoLastItem, which has a bottom-style layout and no trailing divider.
     * Example: with 2 main and 1 secondary ingredient, the first table is divider, main 1,
     * divider, main 2, divider, and the second is divider, then secondary 1 in bottom style.
     */
    private void bindLiao() {
        if ("1".equals(cookDetail.is_recipe) && cookDetail.zhuliaos != null && cookDetail.zhuliaos.size() > 0) {
            liaoLayout.setVisibility(View.VISIBLE);
            boolean hasFuliao = false;
            boolean hasTiaoliao = false;
            if (cookDetail.fuliaos != null && cookDetail.fuliaos.size() > 0) {
                hasFuliao = true;
            }
            if (cookDetail.tiaoliaos != null && cookDetail.tiaoliaos.size() > 0) {
                hasTiaoliao = true;
            }
            zhuliaoContent.addView(createDivider());
            for (int i = 0; i < cookDetail.zhuliaos.size(); i++) {
                ZhuliaoInfo info = cookDetail.zhuliaos.get(i);
                if (i != cookDetail.zhuliaos.size() - 1) {
                    addLiaoItem(zhuliaoContent, info.title, info.num);
                } else {
                    if (hasFuliao || hasTiaoliao) {
                        addLiaoItem(zhuliaoContent, info.title, info.num);
                    } else {
                        addLiaoLastItem(zhuliaoContent, info.title, info.num);
                    }

                }
            }
            if (hasFuliao) {
                fuliaoContent.addView(createDivider());
                fuliaoLayout.setVisibility(View.VISIBLE);
                for (int i = 0; i < cookDetail.fuliaos.size(); i++) {
                    FuliaoInfo info = cookDetail.fuliaos.get(i);
                    if (i != cookDetail.fuliaos.size() - 1) {
                        addLiaoItem(fuliaoContent, info.title, info.unit);
                    } else {
                        if (hasTiaoliao) {
                            addLiaoItem(fuliaoContent, info.title, info.unit);
                        } else {
                            addLiaoLastItem(fuliaoContent, info.title, info.unit);
                        }
                    }
                }
            }
            if (hasTiaoliao) {
                tiaoliaoContent.addView(createDivider());
                tiaoliaoLayout.setVisibility(View.VISIBLE);
                for (int i = 0; i < cookDetail.tiaoliaos.size(); i++) {
                    FuliaoInfo info = cookDetail.tiaoliaos.get(i);
                    if (i != cookDetail.tiaoliaos.size() - 1) {
                        addLiaoItem(tiaoliaoContent, info.title, info.unit);
                    } else {
                        addLiaoLastItem(tiaoliaoContent, info.title, info.unit);
                    }
                }
            }
        } else {
            liaoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The row height is set after addView because a view inflated with a null parent has no layout
     * params until the container assigns default ones; setting it earlier would dereference null.
     * A divider follows every row.
     */
    public void addLiaoItem(LinearLayout container, String title, String amont) {
        View item = View.inflate(activity, R.layout.item_liao_cookdetail_new, null);
        TextView liaoName = (TextView) item.findViewById(R.id.tv_cook_liao_name);
        TextView liaoLiang = (TextView) item.findViewById(R.id.tv_cook_liao_liang);
        liaoName.setText(title);
        liaoLiang.setText(amont);
        container.addView(item);
        item.getLayoutParams().height = DensityUtils.dpToPx(activity, 44f);
        container.addView(createDivider());
    }

    /**
     * Same row as addLiaoItem but with the bottom-style layout and no divider after it, used for
     * the final row of the ingredient block.
     */
    public void addLiaoLastItem(LinearLayout container, String title, String amont) {
        View item = View.inflate(activity, R.layout.item_liao_cookdetail_new_bottom, null);
        TextView liaoName = (TextView) item.findViewById(R.id.tv_cook_liao_name);
        TextView liaoLiang = (TextView) item.findViewById(R.id.tv_cook_liao_liang);
        liaoName.setText(title);
        liaoLiang.setText(amont);
        container.addView(item);
        item.getLayoutParams().height = DensityUtils.dpToPx(activity, 44f);
    }

    /**
     * Full-width divider exactly 1 pixel tall. The height is a raw pixel count, not dp, so it
     * stays one pixel on every screen density.
     */
    public View createDivider() {
        View line = new View(this);
        line.setBackgroundResource(R.drawable.cook_liao_line_color);
        line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
        return line;
    }

    /**
     * Adds one icon-and-title row per kitchenware entry when is_recipe is "1" and the list is
     * non-empty; otherwise the section is hidden.
     */
    private void bindKitchenWare() {
        if ("1".equals(cookDetail.is_recipe) && cookDetail.kitchen_ware != null && cookDetail.kitchen_ware.size() > 0) {
            kitchenWareLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < cookDetail.kitchen_ware.size(); i++) {
                CookKitchenwareInfo kitchenWareInfo = cookDetail.kitchen_ware.get(i);
                View item = View.inflate(this, R.layout.item_cook_kitchen_ware, null);
                ImageView img = (ImageView) item.findViewById(R.id.img);
                TextView title = (TextView) item.findViewById(R.id.tv_title);
                title.setText(kitchenWareInfo.title);
                imageLoader.loadImage(kitchenWareInfo.icon, img);
                kitchenWareContent.addView(item);
            }

        } else {
            kitchenWareLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Back is handled before the null check, so it works even without data. The grouped ids are
     * buttons from the full detail screen that do nothing before publishing; they show a toast
     * saying they cannot be clicked in preview mode.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_title_back) {
            StatisticsHelper.logEvent(activity, pageName, "top_left_back");
            onBackPressed();
        } else {
            if(cookDetail == null){
                return;
            }
            switch (v.getId()) {
                case R.id.btn_cook_recommend:
                case R.id.btn_all_pinlun:
                case R.id.ll_menu_pl:
                case R.id.ll_menu_collect:
                case R.id.ll_menu_share:
                case R.id.ll_menu_pl_out:
                case R.id.ll_menu_collect_out:
                case R.id.ll_menu_share_out:
                case R.id.ll_yyxx:
                case R.id.ll_change:
                case R.id.rl_gouwuqingdan:
                case R.id.ll_add_shoping:
                    Toast.makeText(activity, "预览模式下不能点击", Toast.LENGTH_SHORT).show();
                    break;
                // Clears PublishManager.lastMode, hands releaseData to the application's request
                // manager, and broadcasts the release-out action before closing.
                case R.id.ll_bottom_menu_out:
                    PublishManager.lastMode = null;
                    UILApplication.getInstance().requestManager.submit(releaseData);
                    sendBroadcast(new Intent("com.caltarel.meishi.action.dish.release.out"));
                    StatisticsHelper.logEvent(activity, pageName, "send_click");
                    finish();
                    break;
                // Sets step to 88 before serializing, then stores the draft under its time key,
                // replacing any earlier draft with the same key. remove and putString in one
                // editor leave only the new value. commit writes synchronously before the activity
                // finishes.
                case R.id.tv_title_right:
                    StatisticsHelper.logEvent(activity, pageName, "save_box_click");
                    Toast.makeText(this, "已经保存到草稿箱！", Toast.LENGTH_SHORT).show();
                    releaseData.step = 88;
                    SharedPreferences.Editor editor = draftPrefs.edit();
                    editor.remove(releaseData.time);
                    editor.putString(releaseData.time, releaseParser.toJson(releaseData));
                    editor.commit();
                    PublishManager.lastMode = null;
                    sendBroadcast(new Intent("com.caltarel.meishi.action.dish.release.out"));
                    finish();
                    break;
                // Toggles the description between 3 lines and 100 lines; isDescExpanded records
                // which limit is applied.
                case R.id.tv_cook_desc:
                    if (!isDescExpanded) {
                        StatisticsHelper.logEvent(activity, pageName, "desc_open_click");
                        descText.setMaxLines(100);
                        isDescExpanded = true;
                    } else {
                        StatisticsHelper.logEvent(activity, pageName, "desc_close_click");
                        descText.setMaxLines(3);
                        isDescExpanded = false;
                    }
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Records the page event and a page_show log before calling super, then resumes the statistics
     * session after it.
     */
    @Override
    protected void onResume() {
        StatisticsHelper.recordEvent(pageName);
        StatisticsHelper.logEvent(this, pageName, "page_show");
        super.onResume();
        StatisticsHelper.resumeStats(this);
    }

    /**
     * Mirrors onResume: the page view is recorded before super, and the statistics session is
     * paused after it.
     */
    @Override
    protected void onPause() {
        StatisticsHelper.recordPageView(pageName);
        super.onPause();
        StatisticsHelper.pauseStats(this);
    }

    SQLiteDatabase liliao = null;

    AlertDialog loginDialog;
    AlertDialog confirmDialog;

    boolean isNetworkOk;
    boolean isWifi;
    boolean isRefreshing;
    StringBuilder textBuilder;

    String ttsRoleName;

    String rolesBinName;

    protected WindowManager windowManager;

    public SpeechSynthesizer speechSynthesizer;

    private DatabaseHelper draftHelper;

    private boolean isLoaded;

    boolean isPlaying = false;

}
