package com.caltarel.meishi.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltarel.meishi.PicturePreviewDialog2;
import com.caltarel.meishi.R;
import com.caltarel.meishi.adapter.CookStepAdapter2;
import com.caltarel.meishi.codec.TextCodec;
import com.caltarel.meishi.imageloader.view.CircleRecyclingImageView;
import com.caltarel.meishi.mode.ContentCookingParagraph;
import com.caltarel.meishi.mode.CookDetailCookingParagraph;
import com.caltarel.meishi.mode.CookingStepKitchenMode;
import com.caltarel.meishi.mode.TopicImageModel;
import com.caltarel.meishi.mode.ZhuliaoInfo;
import com.caltarel.meishi.netresponse.CookDetailResult;
import com.caltarel.meishi.netresponse.CookKitchenwareInfo;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.util.BitmapUtils;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.util.DensityUtils;
import com.caltarel.meishi.util.ImageCacheHelper;
import com.caltarel.meishi.util.ImageLoaderHelper;
import com.caltarel.meishi.view.MaskImageView;
import java.util.ArrayList;
import java.util.List;

public class CookDetailActivity extends BaseActivity implements OnClickListener {
    public static String sTag = "";
    public static int textSizeStep = 0;
    private String pageName = "CookDetail1";
    private String dishId;
    boolean hasLoadedDetail = false;
    boolean autoScrollEnabled = true;

    public CookDetailResult cookDetail;
    public ImageLoaderHelper imageLoader = new ImageLoaderHelper(R.drawable.loading_common_img);
    List<CookingStepKitchenMode> cookingSteps = new ArrayList<CookingStepKitchenMode>();

    private CookStepAdapter2 stepAdapter;
    private ListView stepListView;
    private RelativeLayout titleBar;
    private LinearLayout actionLayout;
    private TextView collectLabel;
    private TextView servingsText;
    private TextView commentLabel;
    private View lineView1;

    private LinearLayout bottomMenu;
    private ImageView backButton3;
    private ImageView pauseIcon;
    private ImageView commentIcon3;
    private LinearLayout bottomLayout2;

    private TextView collapsedTitleView;
    private TextView favCountView;
    TextView textView;
    CookDetailActivity activity;
    public int screenWidth2;
    public int screenHeight;
    public int densityDpi;
    boolean hasPendingUpdate;
    boolean isReady;
    private View headerView;
    private View footerView;
    int contentHeight;
    private RelativeLayout videoLayout;
    private int menuHeight;
    private int bottomMenuHeight;
    private int headerHeight;
    private int titleMaxPadding;

    /**
     * Measures layout sizes first, because the later steps use them: the header height, the title
     * padding and the font delta. bottomBarHeight holds the status bar height. contentHeight is
     * the screen height minus the status bar. listOffset adds the 44dp menu, the status bar and
     * 10dp of spacing.
     */
    private void initViews() {
        lineView1 = findViewById(R.id.root);
        bottomBarHeight = getStatusHeight(this);

        contentHeight = screenHeight - getStatusHeight(this);

        menuHeight = DensityUtils.dpToPx(activity, 44.0F);
        bottomMenuHeight = DensityUtils.dpToPx(activity, 50.0F);

        listOffset = menuHeight + bottomBarHeight + DensityUtils.dpToPx(activity, 10.0F);

        fadeEndY = DensityUtils.dpToPx(activity, 200.0F);

        // The cover is a square as wide as the screen (see bindDishHeader), so the header is
        // screenWidth2 + 51dp. For example, a 1080px screen at density 3 gives 1080 + 153 =
        // 1233px.
        headerHeight = screenWidth2 + DensityUtils.dpToPx(this, 51.0F);
        // The collapsed title starts pushed below the square cover. bindDishHeader subtracts
        // screenWidth2 again when there is no cover.
        titleMaxPadding = screenWidth2 + DensityUtils.dpToPx(this, 25.0F);
        currentIndex = DensityUtils.dpToPx(this, 11.0F);
        initHeaderView();
        initFooterView();
        stepAdapter = new CookStepAdapter2(this);
        titleBar = (RelativeLayout) findViewById(R.id.title);
        actionLayout = (LinearLayout) findViewById(R.id.ll_menu_out);
        collapsedTitleView = (TextView) findViewById(R.id.tv_cook_name_other);

        bigPicPrompt = (ImageView) findViewById(R.id.iv_cook_prompt);
        findViewById(R.id.iv_history).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                StatisticsHelper.logEvent(activity, pageName, "zuji_click");
                startActivity(new Intent(activity, UserTrackActivity.class));
            }
        });
        findViewById(R.id.iv_back_top).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                StatisticsHelper.logEvent(activity, pageName, "backtop_click");
                // Auto scroll is turned off before jumping to position 0, the header.
                autoScrollEnabled = false;
                stepListView.setSelection(0);
            }
        });
        divider = findViewById(R.id.v_line_4);

        favButton = (ImageButton) findViewById(R.id.ibtn_right2);
        mMoreButton = (ImageButton) findViewById(R.id.ibtn_right);
        favButton.setVisibility(View.VISIBLE);
        mMoreButton.setVisibility(View.VISIBLE);
        mMoreButton.setOnClickListener(this);
        collapsedTitleView.setPadding(0, titleMaxPadding, 0, 0);
        // getTextSize() returns pixels, so this field holds the title's current size in px, not a
        // padding.
        initHeaderPaddingTop = collapsedTitleView.getTextSize();
        textSize18 = DensityUtils.spToPx(this, 18.0F);
        initTopParams = DensityUtils.dpToPx(this, 44.0F);
        // This is how much the title font can shrink to reach 18sp, clamped at zero. For example,
        // 60px against 18sp at density 3 (54px) gives 6px.
        mDelta = initHeaderPaddingTop - textSize18;
        if (mDelta < 0.0F) {
            mDelta = 0.0F;
        }

        stepListView = (ListView) findViewById(R.id.lv_step_content);
        // The header and footer are added before setAdapter, because older platform versions
        // reject headers added afterwards. Passing false makes them non-selectable list rows.
        stepListView.addHeaderView(headerView, null, false);
        stepListView.addFooterView(footerView, null, false);

        stepListView.setAdapter(stepAdapter);
        backButton = (ImageButton) findViewById(R.id.ibtn_back);
        backButton2 = (ImageButton) findViewById(R.id.ibtn_back2);
        backButton.setOnClickListener(this);

        bottomMenu = (LinearLayout) findViewById(R.id.ll_bottom_menu_out);
        collectLabel = (TextView) findViewById(R.id.tv_menu_collect_out);
        servingsText = (TextView) findViewById(R.id.tv_menu_share_out);
        commentLabel = (TextView) findViewById(R.id.tv_menu_pl_out);
        backButton3 = (ImageView) findViewById(R.id.iv_menu_collect_out);
        pauseIcon = (ImageView) findViewById(R.id.iv_menu_share_out);
        commentIcon3 = (ImageView) findViewById(R.id.iv_menu_pl_out);

        LinearLayout collectLayout = (LinearLayout) findViewById(R.id.ll_menu_collect_out);
        LinearLayout shareLayout = (LinearLayout) findViewById(R.id.ll_menu_share_out);
        LinearLayout commentLayout = (LinearLayout) findViewById(R.id.ll_menu_pl_out);
        collectLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        commentLayout.setOnClickListener(this);
    }

    private LinearLayout kouweiLayout;
    private LinearLayout allTimeLayout;
    private LinearLayout gongyiLayout;
    private View divider;
    private ImageButton backButton2;
    private ImageButton favButton;
    private LinearLayout kitchenWareContentLayout;
    private LinearLayout cookTimeLayout;
    private LinearLayout rateLayout;
    private TextView allTimeTextView;
    private RelativeLayout adLayout;
    private ImageButton mMoreButton;
    private TextView lookTextView;
    private TextView dateText;
    private TextView countText;
    private LinearLayout heatLayout;
    private TextView heatLevelView;
    private int fadeEndY;
    private ImageView heatIcon;
    private ImageView bigPicPrompt;
    private RelativeLayout recommendLayout;
    private LinearLayout buttonLayout;
    private int listOffset;
    private int bottomBarHeight;

    private TextView dishNameView;
    private MaskImageView coverImage;
    private TextView authorNameView;
    private CircleRecyclingImageView authorAvatar;
    private ImageButton backButton;

    private float mDelta;// 差值
    private int initTopParams;
    private float textSize18;
    private float initHeaderPaddingTop;
    private LinearLayout bottomMenuLayout;
    private TextView descTextView;

    ArrayList<TopicImageModel> topicImages = new ArrayList<TopicImageModel>();
    int baseTextSize = 16;
    private int currentIndex;

    /**
     * Only views tagged with a ContentCookingParagraph react. Untagged views are ignored. The
     * tag's i field is passed on as the dish id.
     */
    class DishTagClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            ContentCookingParagraph tag = (ContentCookingParagraph) v.getTag();
            if (tag != null) {
                Intent intent = new Intent(CookDetailActivity.this, TempActivity.class);
                intent.putExtra("dish_id", tag.i);
                intent.putExtra("is_recipe", cookDetail.is_recipe);
                intent.putExtra("pre_title", cookDetail.dish_name);
                startActivity(intent);
            }
        }
    }

    /**
     * Adds a row followed by a 1px divider. The 44dp height is set after addView, because a view
     * inflated with a null root gets its layout params only when it is added to a parent.
     */
    public void addIngredientRow(LinearLayout view, String ingredientName, String amount) {
        View content = View.inflate(activity, R.layout.item_liao_cookdetail_new, null);
        TextView tagName = (TextView) content.findViewById(R.id.tv_cook_liao_name);
        TextView amountText = (TextView) content.findViewById(R.id.tv_cook_liao_liang);
        tagName.setText(ingredientName);
        amountText.setText(amount);
        view.addView(content);
        content.getLayoutParams().height = DensityUtils.dpToPx(activity, 44.0F);
        view.addView(createDividerLine());
    }

    /**
     * Same as addIngredientRow but without a trailing divider.
     */
    public void addBottomIngredientRow(LinearLayout view, String ingredientName, String amount) {
        View content = View.inflate(activity, R.layout.item_liao_cookdetail_new_bottom, null);
        TextView tagName = (TextView) content.findViewById(R.id.tv_cook_liao_name);
        TextView amountText = (TextView) content.findViewById(R.id.tv_cook_liao_liang);
        tagName.setText(ingredientName);
        amountText.setText(amount);
        view.addView(content);
        content.getLayoutParams().height = DensityUtils.dpToPx(activity, 44.0F);
    }

    /**
     * The ZhuliaoInfo is kept as the view tag, so ingredientClickListener can read it back from
     * the clicked row.
     */
    public void addAuxIngredientRow(LinearLayout view, ZhuliaoInfo zhuliao) {
        View content = View.inflate(activity, R.layout.item_liao_cookdetail_new_bottom, null);
        content.setTag(zhuliao);
        TextView tagName = (TextView) content.findViewById(R.id.tv_cook_liao_name);
        TextView amountText = (TextView) content.findViewById(R.id.tv_cook_liao_liang);
        tagName.setText(zhuliao.title);
        amountText.setText(zhuliao.num);
        view.addView(content);
        content.getLayoutParams().height = DensityUtils.dpToPx(activity, 44.0F);
        content.setOnClickListener(ingredientClickListener);
    }

    /**
     * Every divider gets the same id, 999. The height is 1 raw pixel at any density.
     */
    public View createDividerLine() {
        View line = new View(this);
        line.setId(999);
        line.setBackgroundResource(R.drawable.cook_liao_line_color);
        line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
        return line;
    }

    private CookDetailCookingParagraph[] cookingParagraphs;
    StringBuilder descriptionBuilder;

    /**
     * Groups the flat paragraph list into list items, one per step number, plus standalone items.
     * It also builds the spoken-style description. It does nothing when zuofa or its steps are
     * null or empty.
     */
    private void buildCookingSteps() {
        if (this.cookDetail.zuofa == null || this.cookDetail.zuofa.steps == null
                || this.cookDetail.zuofa.steps.size() <= 0) {
            return;
        }
        int index;
        int stepNo;
        // Both arrays have one slot per paragraph and are indexed by step number minus one.
        this.cookingParagraphs = new CookDetailCookingParagraph[cookDetail.zuofa.steps.size()];
        CookingStepKitchenMode[] steps = new CookingStepKitchenMode[cookDetail.zuofa.steps.size()];

        // paragraphs before the first one with showNum "1" are skipped
        boolean isMainStep = true;
        CookingStepKitchenMode step = null;
        // An item is appended to cookingSteps when its step is first seen, so list order follows
        // first appearance. The description below follows step-number order instead.
        for (index = 0; index < cookDetail.zuofa.steps.size(); index++) {
            CookDetailCookingParagraph cookingParagraph = cookDetail.zuofa.steps.get(index);
            if (isMainStep && "1".equals(cookingParagraph.showNum)) {
                isMainStep = false;
            }
            if (isMainStep) {
                continue;
            }
            try {
                // A non-numeric step ends the whole build. setSteps and the description are then
                // never reached, and items added so far stay only in cookingSteps.
                stepNo = Integer.parseInt(cookingParagraph.step);
            } catch (NumberFormatException e) {
                return;
            }

            // Paragraphs with step <= 0, or with is_fmap "1", become separate non-step items. They
            // are never merged into a numbered step.
            if (stepNo <= 0 || "1".equals(cookingParagraph.is_fmap)) {
                if ("1".equals(cookingParagraph.is_fmap)) {
                    step = new CookingStepKitchenMode();
                    step.item_type = 0;
                    step.isStep = false;
                    step.is_fmap = "1";
                    step.pic.add(cookingParagraph);

                    cookingSteps.add(step);
                } else {
                    step = new CookingStepKitchenMode();
                    step.item_type = 0;
                    step.isStep = false;
                    if ("0".equals(cookingParagraph.dt)) {
                        step.text.add(cookingParagraph);
                    } else if ("1".equals(cookingParagraph.dt)) {
                        step.pic.add(cookingParagraph);
                    }
                    cookingSteps.add(step);
                }
                continue;
            }

            // Step N lives at index N-1. The first paragraph of a step creates the item and
            // supplies its title. A first paragraph whose dt is neither "0" nor "1" leaves the
            // item with no content.
            if (steps[stepNo - 1] == null) {
                steps[stepNo - 1] = new CookingStepKitchenMode();
                steps[stepNo - 1].isStep = true;
                steps[stepNo - 1].stepNo = stepNo;
                steps[stepNo - 1].item_type = 0;
                steps[stepNo - 1].title = cookingParagraph.t;
                if ("0".equals(cookingParagraph.dt)) {
                    steps[stepNo - 1].text.add(cookingParagraph);
                } else if ("1".equals(cookingParagraph.dt)) {
                    steps[stepNo - 1].firstPic = cookingParagraph;
                }
                cookingSteps.add(steps[stepNo - 1]);
            } else if ("0".equals(cookingParagraph.dt)) {
                steps[stepNo - 1].text.add(cookingParagraph);
            } else if ("1".equals(cookingParagraph.dt)) {
                // The first picture of a step becomes firstPic, and any later pictures go to pic.
                if (steps[stepNo - 1].firstPic == null) {
                    steps[stepNo - 1].firstPic = cookingParagraph;
                } else {
                    steps[stepNo - 1].pic.add(cookingParagraph);
                }
            }
            // When the loop ends, each slot holds the last text paragraph seen for that step.
            if ("0".equals(cookingParagraph.dt)) {
                this.cookingParagraphs[stepNo - 1] = cookingParagraph;
            }
        }
        stepAdapter.setSteps(cookingSteps);

        // 组装描述字符串
        CookingStepKitchenMode step2;
        // Missing step numbers are skipped. For example, step 1 with texts "a" and "b" followed by
        // step 2 with "c" yields "第1步，ab、、第2步，c、、。".
        for (CookingStepKitchenMode step2Item : steps) {
            step2 = step2Item;
            if (step2 == null) {
                continue;
            }
            descriptionBuilder.append("第" + step2.stepNo + "步，");
            for (index = 0; index < step2.text.size(); index++) {
                descriptionBuilder.append(step2.text.get(index).d);
            }
            descriptionBuilder.append("、、");
        }
        descriptionBuilder.append("。");
    }

    /**
     * Kitchenware is shown only for a recipe (is_recipe "1") with a non-empty list. Rows are
     * appended without clearing the container, so each call adds another full set.
     */
    private void bindKitchenware() {
        if (!(!"1".equals(cookDetail.is_recipe) || cookDetail.kitchen_ware == null
                || cookDetail.kitchen_ware.size() <= 0)) {
            cookTimeLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < cookDetail.kitchen_ware.size(); i++) {
                CookKitchenwareInfo kitchenwareInfo = cookDetail.kitchen_ware.get(i);
                View view = View.inflate(this, R.layout.item_cook_kitchen_ware, null);
                ImageView img = (ImageView) view.findViewById(R.id.img);
                TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
                tvTitle.setText(kitchenwareInfo.title);
                imageLoader.loadImage(kitchenwareInfo.icon, img);
                kitchenWareContentLayout.addView(view);
            }
        } else {
            cookTimeLayout.setVisibility(View.GONE);
        }
    }

    private void bindDishHeader() {
        dishNameView.setText(this.cookDetail.dish_name);
        coverImage.setVisibility(View.VISIBLE);
        rateLayout.setVisibility(View.VISIBLE);

        authorNameView.setVisibility(View.VISIBLE);
        recommendLayout.setVisibility(View.VISIBLE);
        buttonLayout.setVisibility(View.VISIBLE);
        adLayout.setVisibility(View.VISIBLE);
        authorAvatar.setVisibility(View.VISIBLE);

        // The video area and the cover are both forced to a screen-width square, matching
        // headerHeight.
        videoLayout
                .getLayoutParams().height = screenWidth2;
        coverImage
                .getLayoutParams().height = screenWidth2;

        if (!TextUtils.isEmpty(this.cookDetail.newsphoto)) {
            imageLoader.displayImage(this.cookDetail.newsphoto, coverImage,
                    ImageCacheHelper.getPlainOptions(R.drawable.loading_top_big_img));
            coverImage.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    StatisticsHelper.logEvent(activity, pageName, "dish_big_pic_click");
                    topicImages.clear();
                    TopicImageModel image = new TopicImageModel();
                    image.big = cookDetail.newsphoto;
                    image.small = cookDetail.newsphoto;
                    topicImages.add(image);
                    new PicturePreviewDialog2(activity, imageLoader).show2(topicImages, 0);
                }
            });
            // The video entry is considered only when a cover photo exists. With no cover, the
            // video layout's visibility is left untouched.
            if (this.cookDetail.video != null && !CommonUtils.isBlank(cookDetail.video.url)) {
                videoLayout.setVisibility(View.VISIBLE);
                videoLayout.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, MyWebView.class);
                        intent.putExtra("url", cookDetail.video.url);
                        intent.putExtra("isLandscape", "true");
                        activity.startActivity(intent);
                    }
                });
            } else {
                videoLayout.setVisibility(View.GONE);
            }
        } else {
            coverImage.setBackgroundResource(R.color.color_63);
            coverImage.setVisibility(View.GONE);
            // Drops the cover's share of the padding, leaving 25dp. This subtracts again on every
            // call without a cover.
            titleMaxPadding = titleMaxPadding - screenWidth2;
            collapsedTitleView.setPadding(0, titleMaxPadding, 0, 0);
        }

        collapsedTitleView.setText(this.cookDetail.dish_name);
        double rate = 0;
        try {
            rate = Double.parseDouble(cookDetail.rate);
        } catch (NumberFormatException e) {
            rateLayout.setVisibility(View.INVISIBLE);
        }
        rateLayout.setVisibility(View.VISIBLE);
        // Rounds half up to whole stars, so 3.5 gives 4 and 3.4 gives 3. An unparseable rate
        // leaves rate at 0, which gives zero stars.
        setStarLevel((int) (rate + 0.5));

        if (cookDetail.dishAuthorInfo != null) {
            BitmapUtils.setUserVerified(authorAvatar, cookDetail.dishAuthorInfo);
            imageLoader.loadImage(this.cookDetail.dishAuthorInfo.photo_40, authorAvatar);
            authorNameView.setText(this.cookDetail.dishAuthorInfo.user_name);
            authorAvatar.setTag(cookDetail.dishAuthorInfo.user_id);
            authorAvatar.setOnClickListener(authorClickListener);
        }

        // The summary is decoded with the dish id as its key, so a non-numeric id hides the
        // recommend block.
        int dishIdInt = 0;
        boolean isDishIdValid = true;
        try {
            dishIdInt = Integer.parseInt(dishId);
        } catch (NumberFormatException e) {
            isDishIdValid = false;
        }
        if (TextUtils.isEmpty(cookDetail.smalltext) || !isDishIdValid) {
            recommendLayout.setVisibility(View.GONE);
        } else {
            recommendLayout.setVisibility(View.VISIBLE);
            // 16sp plus 2sp per textSizeStep. For example, step 1 gives 18sp.
            descTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                    baseTextSize + textSizeStep * 2);
            descTextView.setText(TextCodec
                    .decodeUrlParam(dishIdInt, cookDetail.smalltext));
        }

        if (!TextUtils.isEmpty(cookDetail.gongyi)) {
            dateText.setText(this.cookDetail.gongyi);
        } else {
            gongyiLayout.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(cookDetail.kouwei)) {
            countText.setText(this.cookDetail.kouwei);
        } else {
            kouweiLayout.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(cookDetail.make_time)) {
            allTimeTextView.setText(this.cookDetail.make_time);
        } else {
            allTimeLayout.setVisibility(View.GONE);
        }

        // Visibility depends on yyxx, but the text and icon come from c_level. Only the three
        // listed levels set an icon, and any other value keeps the existing background.
        if (!TextUtils.isEmpty(cookDetail.yyxx)) {
            heatLayout.setVisibility(View.VISIBLE);
            heatLevelView.setText(cookDetail.c_level);
            if ("较低热量".equals(cookDetail.c_level)) {
                heatIcon.setBackgroundResource(R.drawable.yyxx_icon_low);
            } else if ("中等热量".equals(cookDetail.c_level)) {
                heatIcon.setBackgroundResource(R.drawable.yyxx_icon_mid);
            } else if ("较高热量".equals(cookDetail.c_level)) {
                heatIcon.setBackgroundResource(R.drawable.yyxx_icon_high);
            }
        } else {
            heatLayout.setVisibility(View.GONE);
        }
        // A blank or "0" count still shows the view, as "0人收藏". The same rule applies to the view
        // count below.
        if (!CommonUtils.isBlank(cookDetail.fav_num) && !"0".equals(cookDetail.fav_num)) {
            favCountView.setVisibility(View.VISIBLE);
            favCountView.setText(cookDetail.fav_num + "人收藏");
        } else {
            favCountView.setVisibility(View.VISIBLE);
            favCountView.setText("0人收藏");
        }
        if (!CommonUtils.isBlank(cookDetail.viewed_count) && !"0".equals(cookDetail.viewed_count)) {
            lookTextView.setVisibility(View.VISIBLE);
            lookTextView.setText(cookDetail.viewed_count + "次浏览");
        } else {
            lookTextView.setVisibility(View.VISIBLE);
            lookTextView.setText("0次浏览");
        }
        bottomMenuLayout.setVisibility(View.VISIBLE);
        bottomLayout2.setVisibility(View.VISIBLE);
    }
}
