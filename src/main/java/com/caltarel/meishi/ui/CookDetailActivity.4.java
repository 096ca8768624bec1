package com.caltarel.meishi.ui;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caltarel.meishi.R;
import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.adapter.DishCommentAdapter;
import com.caltarel.meishi.adapter.ShopBannerAdapter;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.util.DensityUtils;
import com.caltarel.meishi.util.ApiRequestParams;
import com.caltarel.meishi.util.CookDetailMenuHelper;
import com.caltarel.meishi.util.ImageLoaderHelper;
import com.caltarel.meishi.util.TrackingUtils;
import com.caltarel.meishi.mode.ContentCookingParagraph;
import com.caltarel.meishi.mode.CookDetailInfo;
import com.caltarel.meishi.mode.DishCommentModel;
import com.caltarel.meishi.mode.DishCookDetailOtherInfo;
import com.caltarel.meishi.mode.FuliaoInfo;
import com.caltarel.meishi.mode.ShopInfo;
import com.caltarel.meishi.mode.TipCookDetailInfo;
import com.caltarel.meishi.mode.ZhuliaoInfo;
import com.caltarel.meishi.netresponse.CookDetailResult;
import com.caltarel.meishi.netresponse.NewCookDetailResult;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.view.CirclePageIndicator9;
import com.caltarel.meishi.view.DishCommentView;
import com.caltarel.meishi.view.MaskImageView;
import com.caltarel.meishi.codec.AppConfig;
import com.caltarel.meishi.codec.Base64Encoder;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.database.DatabaseHelper2;
import com.caltarel.meishi.database.DishDbMapper;
import com.caltarel.meishi.net.ContextResponseListener;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

/**
 * 食谱详情界面
 */
public class CookDetailActivity extends BaseActivity implements View.OnClickListener {
    public static String sTag = "";
    public static int textSizeStep = 0;
    CookDetailActivity activity;
    boolean detailShown;
    private LinearLayout ingredientsLayout, seasoningLayout, fuliaoContainer,
            ingredientLayout3;
    private RelativeLayout dotLayout;
    private LinearLayout bottomLayout;
    private LinearLayout fuliaoSection;
    private LinearLayout feedbackLayout;
    private RelativeLayout adContainer;
    private LinearLayout centerAdsLayout;
    private ViewPager adPager;
    private TextView hintText1;
    private TextView centerAdsTitleView;
    private ViewPager centerAdPager;
    private CirclePageIndicator9 centerAdIndicator;
    ShopBannerAdapter cookModel;
    DishCookDetailOtherInfo detailOtherInfo;
    private RelativeLayout noNetLayout;
    private TextView collectCountTextView;
    private TextView commentCountTextView;
    private LinearLayout commentsSection;
    private LinearLayout commentContainer;
    private TextView commentDescTextView;
    private Button commentListButton;
    private ListView stepListView;
    private CookDetailMenuHelper menuHelper;
    private String dishId;
    private String pageName = "CookDetail1";// 一定要根据页面设置pageName
    public CookDetailResult cookDetail;
    public boolean isRefreshing;
    boolean hasHandledMove;
    NewCookDetailResult newDetailResult;
    private List<ShopInfo> shopList;
    SQLiteDatabase cacheDb;
    private SQLiteDatabase database;
    AlertDialog alertDialog;
    TextView extraTextView;
    boolean pendingShare;
    StringBuilder descriptionBuilder;
    String extraText;
    protected WindowManager windowManager;
    public int screenWidth2;
    public int screenHeight;
    public int titleBarHeight;
    boolean scrollHandled;
    boolean firstLoad = false;
    int othersIcon = R.drawable.others_icon;
    int cptsIcon = R.drawable.cpts_icon;
    public ImageLoaderHelper imageLoader = new ImageLoaderHelper(R.drawable.loading_common_img);

    String fromHomeLike;

    class DishTagClickListener implements View.OnClickListener// 详情中点击相关菜进入相关菜
    {
        @Override
        public void onClick(View v) {
            ContentCookingParagraph detailInfo = (ContentCookingParagraph) v
                    .getTag();
            if (detailInfo != null) {
                Intent intent = new Intent(CookDetailActivity.this,
                        TempActivity.class);
                intent.putExtra("dish_id", detailInfo.i);
                intent.putExtra("is_recipe", cookDetail.is_recipe);
                intent.putExtra("pre_title", cookDetail.dish_name);
                startActivity(intent);
            }
        }
    }

    private void loadFromCache() {
        new Thread() {

            @Override
            public void run() {
                cacheDb = DatabaseHelper2
                        .getDatabase(CookDetailActivity.this);
                if (cacheDb != null) {
                    Cursor cursor = null;
                    try {
                        cursor = cacheDb
                                .rawQuery(
                                        "select * from recipe where id=? and is_recipe=1",
                                        new String[] { dishId });
                    } catch (Exception e) {
                    }

                    if (cursor != null) {
                        if (cursor.getCount() > 0) {
                            cookDetail = DishDbMapper.readDetailResult(cursor);
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    showDetail();
                                    showCounts(cookDetail.fav_num,
                                            cookDetail.comment_num,
                                            cookDetail.share_num);
                                    closeLoading();
                                }
                            });
                        }
                        cursor.close();
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        requestDetail();
                    }
                });

            }

        }.start();
    }

    boolean hasLoadedDetail;

    private void requestDetail() {
        checkNetwork();
        hasLoadedDetail = true;
        List<BasicNameValuePair> params = ApiRequestParams
                .buildIdOnlyParams(dishId);

        String udid = "model:android;Version:recipeapp"
                + CommonUtils.getVersionName(this) + ";udid:" + sTag;
        Map<String, String> headers = new HashMap<String, String>();
        if (UserSession.getInstance().userInfo != null) {
            try {
                if (UserSession.getInstance().userInfo != null)
                    headers.put(
                            "Authorization",
                            "Basic "
                                    + Base64Encoder.encode(
                                            (UserSession.getInstance().userInfo.email + ":" + UserSession
                                                    .getInstance().userInfo.password)
                                                    .getBytes("utf-8")));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        if (cookDetail == null
                || TextUtils.isEmpty(cookDetail.lastdotime)) {
            params.add(new BasicNameValuePair("time", "0"));
        } else {
            hasCachedTime = true;
            params.add(new BasicNameValuePair("time", cookDetail.lastdotime));
        }

        if (!TextUtils.isEmpty(fromHomeLike)) {
            params.add(new BasicNameValuePair("from_home_like", fromHomeLike));
        } else {
            params.add(new BasicNameValuePair("from_home_like", "0"));
        }

        UILApplication.dataManager.request("http://api.cookbook.example/v5/recipe_news.php", NewCookDetailResult.class, udid, headers,
                params, new ContextResponseListener(this, "") {

                    @Override
                    public void onBaseResponse(Object object) {
                        newDetailResult = (NewCookDetailResult) object;
                        if (newDetailResult != null
                                && newDetailResult.obj != null) {
                            if (cookDetail == null) {
                                cookDetail = newDetailResult.obj.detail;
                                if (cookDetail != null)
                                    runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            showDetail();

                                        }
                                    });
                            } else
                                hasCachedTime = true;

                            if (newDetailResult.obj != null)
                                saveDetail(newDetailResult.obj);

                            if (newDetailResult.obj.rel != null) {
                                detailOtherInfo = newDetailResult.obj.rel;
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        showCounts(detailOtherInfo.fav_num,
                                                detailOtherInfo.comment_num,
                                                detailOtherInfo.share_num);
                                        showComments();
                                        showShops();
                                        closeLoading();
                                    }
                                });
                            }
                            closeLoading();
                        }

                        hasLoadedDetail = false;
                    }

                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        hasLoadedDetail = false;
                        if (cookDetail == null) {
                            Toast.makeText(CookDetailActivity.this,
                                    "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT)
                                    .show();
                            finish();
                        }
                    }

                });

    }

    boolean hasCachedTime = false;

    protected void saveDetail(CookDetailInfo detailInfo) {
        if (cacheDb == null) {
            cacheDb = DatabaseHelper2.getDatabase(this);
        }
        if (detailInfo.detail != null) {
            if (hasCachedTime) {
                ContentValues contentValues = DishDbMapper
                        .detailToValuesWithId(dishId, detailInfo.detail);
                if (contentValues != null && contentValues.size() > 0)
                    cacheDb.update("recipe", contentValues, "id=?",
                            new String[] { dishId });
            } else {
                cacheDb.insert("recipe", null,
                        DishDbMapper.detailToValuesWithId(dishId,
                                detailInfo.detail));
            }
        }

        if (detailInfo.rel != null && hasCachedTime) {
            ContentValues contentValues = DishDbMapper
                    .otherInfoToValues(detailInfo.rel);
            if (contentValues != null && contentValues.size() > 0)
                cacheDb.update("recipe", contentValues, "id=?",
                        new String[] { dishId });
        }

    }

    private void showCounts(String collect_num, String comment_num,
            String share_num) {
        collectCountTextView.setText(CommonUtils.sanitizeCount(collect_num)
                + "人");
        hintText1.setText(CommonUtils.sanitizeCount(share_num) + "次");
        commentCountTextView.setText(CommonUtils.sanitizeCount(comment_num)
                + "条");
        saveCounts(collect_num, comment_num, share_num);
    }

    private synchronized void saveCounts(String collect_num, String comment_num,
            String share_num) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("fav_num", collect_num);
        contentValues.put("comment_num", comment_num);
        contentValues.put("share_num", share_num);
        cacheDb.update("recipe", contentValues, "id=?",
                new String[] { dishId });
    }

    public void saveZan(String is_zan) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("is_zan", is_zan);
        cacheDb.update("recipe", contentValues, "id=?",
                new String[] { dishId });
    }

    private void showComments() {
        commentsSection.setVisibility(View.VISIBLE);

        commentContainer.removeAllViews();
        if (detailOtherInfo != null) {
            if (detailOtherInfo.comments != null
                    && detailOtherInfo.comments.size() > 0) {// 评论即有评论数字段，也有评论列表
                commentDescTextView.setText("全部("
                        + CommonUtils.sanitizeCount(detailOtherInfo.all_num)
                        + ") "
                        + "有图("
                        + CommonUtils
                                .sanitizeCount(detailOtherInfo.have_img_num)
                        + ") "
                        + "提问("
                        + CommonUtils.sanitizeCount(detailOtherInfo.help_num)
                        + ")");
            } else {
                commentsSection.setVisibility(View.GONE);
                return;
            }

        } else {
            commentsSection.setVisibility(View.GONE);
            return;
        }

        int i = 0;
        for (DishCommentModel dishComment : detailOtherInfo.comments) {
            final View item = DishCommentAdapter.createView(
                    CookDetailActivity.this, imageLoader, dishComment, i++,
                    commentActionListener);
            if (item != null) {
                if (item instanceof DishCommentView && AppConfig.nightMode) {
                    ((DishCommentView) item).setNightMode(AppConfig.nightMode);
                }
                commentContainer.addView(item);
            }
        }

        commentListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsHelper.logEvent(CookDetailActivity.this, pageName,
                        "dish_comment_list_click");
                Intent intent = new Intent(CookDetailActivity.this,
                        NewDishCommentListActivity.class);
                intent.putExtra("dish_id", dishId);
                startActivity(intent);
            }
        });
    }

    int baseTextSize = 16;

    public void showShops() {
        if (detailOtherInfo == null || detailOtherInfo.shop_imgs == null
                || detailOtherInfo.shop_imgs.size() <= 0) {
            centerAdsLayout.setVisibility(View.GONE);
            return;
        }

        centerAdsLayout.setVisibility(View.VISIBLE);

        shopList = new ArrayList<ShopInfo>();
        shopList.addAll(detailOtherInfo.shop_imgs);

        boolean isSecondList = false;
        if (detailOtherInfo.shop_imgs.size() == 3
                || detailOtherInfo.shop_imgs.size() == 2) {
            isSecondList = true;
            shopList.addAll(detailOtherInfo.shop_imgs);
        }

        centerAdsTitleView.setText(detailOtherInfo.shop_title);

        cookModel = new ShopBannerAdapter(this, shopList, isSecondList,
                cookDetail.dish_name);
        ViewGroup.LayoutParams layoutParams = centerAdPager.getLayoutParams();
        layoutParams.height = screenWidth2 * 148 / 640;

        if (shopList.size() == 1)
            dotLayout.setVisibility(View.GONE);

        centerAdPager.setAdapter(cookModel);

        if (shopList.size() > 1)

            centerAdPager.setCurrentItem(21000 - (21000 % shopList.size()));
        centerAdIndicator.setViewPager(centerAdPager);
        centerAdIndicator.invalidate();
        centerAdIndicator.requestLayout();
        TrackingUtils.track(CookDetailActivity.this,
                shopList.get(0).pv_trackingURL);
        centerAdIndicator
                .setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrollStateChanged(int arg0) {
                    }

                    @Override
                    public void onPageScrolled(int arg0, float arg1, int arg2) {
                    }

                    @Override
                    public void onPageSelected(int arg0) {
                        int pos = arg0 % shopList.size();
                        StatisticsHelper
                                .logEvent(CookDetailActivity.this, pageName,
                                        "viewpager_center_adv_pageSelected" + pos);
                        ShopInfo shopList2 = shopList.get(pos);
                        TrackingUtils
                                .track(CookDetailActivity.this,
                                        shopList2.pv_trackingURL);
                    }

                });

        centerAdIndicator.setOnTouchListener(new View.OnTouchListener() {
            float downX;
            float downY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    isRefreshing = true;
                    centerAdPager.requestDisallowInterceptTouchEvent(false);
                    downX = event.getRawX();
                    downY = event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    isRefreshing = true;
                    if (!hasHandledMove) {
                        hasHandledMove = true;
                        downX = event.getRawX();
                        downY = event.getRawY();
                        stopAutoScroll();
                    }
                    if (Math.abs(downX - event.getRawX()) > 20)
                        adPager.requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    isRefreshing = false;
                    hasHandledMove = false;
                    centerAdPager.requestDisallowInterceptTouchEvent(false);
                    startAutoScroll();
                    break;
                }

                return false;
            }
        });

        startAutoScroll();
    }

    private void checkNetwork() {
        if (!isNetWork(CookDetailActivity.this)
                && cookDetail == null) {
            closeLoading();
            onBackPressed();
            Toast.makeText(this, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
        }
    }

    private synchronized void showDetail() {
        menuHelper.setDetail(cookDetail);
        bindDishHeader();
        showIngredients();
        bindKitchenware();
        if ("1".equals(cookDetail.is_recipe)) {
            descriptionBuilder = new StringBuilder();
            descriptionBuilder.append(cookDetail.dish_name + "的做法，");
            refreshShoppingState();
            buildCookingSteps();
            stepListView.setOnScrollListener(scrollListener);
        }

        showTips();

        if (isNetWork(CookDetailActivity.this)) {
            showAdBanner();
            noNetLayout.setVisibility(View.GONE);
        } else {
            adContainer.setVisibility(View.GONE);
            noNetLayout.setVisibility(View.VISIBLE);
        }

        applyThemeMode();

        // 最近浏览最多保留 50 条，超出时删除最早的一条
        Cursor cursor = database.rawQuery(
                "select count(*) from recently_viewed where item_type='1'",
                null);
        if (cursor.moveToLast()) {
            int count = cursor.getInt(0);
            if (count >= 50) {
                Cursor cursor2 = database
                        .rawQuery(
                                "select id from recently_viewed where item_type='1'",
                                null);
                if (cursor2.moveToFirst()) {
                    int id = cursor2.getInt(cursor2.getColumnIndex("id"));
                    database.delete("recently_viewed", "id=?",
                            new String[] { id + "" });
                }
            }
        }

        ContentValues contentValues = DishDbMapper.detailToValues(cookDetail);

        database.delete("recently_viewed", "id=?",
                new String[] { cookDetail.dish_id });
        database.insert("recently_viewed", null, contentValues);
    }

    List<TextView> tagViews = new ArrayList<TextView>();

    private void showTips() {
        if (cookDetail.tips != null && cookDetail.tips.size() > 0) {
            bottomLayout.setVisibility(View.VISIBLE);

            int screenWidth = screenWidth2 - DensityUtils.dpToPixels(this, 20.0F);

            for (int i = 0; i < cookDetail.tips.size(); i++) {
                TipCookDetailInfo tipCookDetailInfo = cookDetail.tips.get(i);
                LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                if ("2".equals(tipCookDetailInfo.dt)) {
                    layoutParams2
                            .setMargins(
                                    0,
                                    (i == 0 ? DensityUtils
                                            .dpToPx(CookDetailActivity.this,
                                                    10.0F)
                                            : DensityUtils.dpToPx(
                                                    CookDetailActivity.this,
                                                    30.0F)),
                                    0,
                                    DensityUtils.dpToPx(CookDetailActivity.this,
                                            2.0F));

                    TextView textView = new TextView(
                            CookDetailActivity.this);
                    bottomLayout.addView(textView);
                    textView.setTextColor(Color.BLACK);
                    layoutParams2.gravity = Gravity.CENTER;
                    textView.setGravity(Gravity.CENTER);

                    textView.setText("- " + tipCookDetailInfo.t + " -");
                    textView.setLayoutParams(layoutParams2);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                } else if ("0".equals(tipCookDetailInfo.dt)) {
                    View itemView = View.inflate(CookDetailActivity.this,
                            R.layout.item_cook_tip_content, null);
                    bottomLayout.addView(itemView);
                    layoutParams2.setMargins(0, DensityUtils.dpToPx(
                            CookDetailActivity.this, 8.0F), 0, 0);
                    itemView.setLayoutParams(layoutParams2);

                    TextView contentView = (TextView) itemView
                            .findViewById(R.id.tv_tip_content);
                    contentView.setText(tipCookDetailInfo.d);
                    contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                            baseTextSize + textSizeStep * 2);
                    contentView.setLineSpacing(DensityUtils.dpToPx(activity, 8.0F), 1);
                    tagViews.add(contentView);
                } else if ("1".equals(tipCookDetailInfo.dt)) {
                    MaskImageView cover = new MaskImageView(CookDetailActivity.this);
                    int height = (int) (screenWidth * tipCookDetailInfo.h / tipCookDetailInfo.w);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            screenWidth, height);
                    params.setMargins(0,
                            DensityUtils.dpToPx(CookDetailActivity.this, 8.0F), 0, 0);
                    cover.setLayoutParams(params);

                    bottomLayout.addView(cover);
                    cover.setScaleType(ImageView.ScaleType.FIT_XY);

                    imageLoader.loadImage(tipCookDetailInfo.d,
                            cover);

                }
            }
        } else {
            bottomLayout.setVisibility(View.GONE);
        }

    }

    private void showIngredients() {
        if (("1".equals(cookDetail.is_recipe)
                && cookDetail.zhuliaos != null && cookDetail.zhuliaos.size() > 0)) {

            ingredientsLayout.setVisibility(View.VISIBLE);

            boolean hasOutter = cookDetail.fuliaos != null
                    && cookDetail.fuliaos.size() > 0;

            boolean hasInner = cookDetail.tiaoliaos != null
                    && cookDetail.tiaoliaos.size() > 0;

            feedbackLayout.addView(createDividerLine());

            for (int i = 0; i < cookDetail.zhuliaos.size(); i++) {
                ZhuliaoInfo ingredient = cookDetail.zhuliaos.get(i);

                if (i != cookDetail.zhuliaos.size() - 1) {
                    addZhuliao(feedbackLayout, ingredient);
                } else {
                    if (!hasOutter && !hasInner)
                        addAuxIngredientRow(feedbackLayout, ingredient);
                    else
                        addZhuliao(feedbackLayout, ingredient);
                }
            }

            if (hasOutter) {
                fuliaoContainer.addView(createDividerLine());
                fuliaoSection.setVisibility(View.VISIBLE);

                for (int i = 0; i < cookDetail.fuliaos.size(); i++) {
                    FuliaoInfo fuliaoInfo = cookDetail.fuliaos.get(i);
                    if (i != cookDetail.fuliaos.size() - 1) {
                        addIngredientRow(fuliaoContainer, fuliaoInfo.title,
                                fuliaoInfo.unit);
                    } else {
                        if (hasInner) {
                            addIngredientRow(fuliaoContainer, fuliaoInfo.title,
                                    fuliaoInfo.unit);
                        } else {
                            addBottomIngredientRow(fuliaoContainer,
                                    fuliaoInfo.title, fuliaoInfo.unit);
                        }
                    }
                }
            }

            if (hasInner) {
                ingredientLayout3.addView(createDividerLine());
                seasoningLayout.setVisibility(View.VISIBLE);

                for (int i = 0; i < cookDetail.tiaoliaos.size(); i++) {
                    FuliaoInfo ingredient = cookDetail.tiaoliaos.get(i);

                    if (i != cookDetail.tiaoliaos.size() - 1) {
                        addIngredientRow(ingredientLayout3, ingredient.title,
                                ingredient.unit);
                    } else {
                        addBottomIngredientRow(ingredientLayout3,
                                ingredient.title, ingredient.unit);
                    }
                }

            }
        } else {
            ingredientsLayout.setVisibility(View.GONE);
        }
    }

    public void addZhuliao(LinearLayout layout, ZhuliaoInfo liaoInfo) {
        View itemView = View.inflate(activity,
                R.layout.item_liao_cookdetail_new, null);
        itemView.setTag(liaoInfo);
        TextView nameTextView = (TextView) itemView
                .findViewById(R.id.tv_cook_liao_name);
        TextView amountTextView = (TextView) itemView
                .findViewById(R.id.tv_cook_liao_liang);

        nameTextView.setText(liaoInfo.title);
        amountTextView.setText(liaoInfo.num);

        layout.addView(itemView);
        ViewGroup.LayoutParams param = itemView.getLayoutParams();
        param.height = DensityUtils.dpToPx(activity, 44.0F);

        layout.addView(createDividerLine());
        itemView.setOnClickListener(ingredientClickListener);
    }

}
