package com.caltarel.meishi.ui;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import com.caltarel.meishi.R;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.adapter.ShopBannerAdapter;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.codec.AppConfig;
import com.caltarel.meishi.mode.ContentCookingParagraph;
import com.caltarel.meishi.netresponse.CookDetailResult;
import com.caltarel.meishi.util.CookDetailMenuHelper;
import com.caltarel.meishi.util.DensityUtils;
import com.caltarel.meishi.view.ArrayWheelAdapter;
import com.caltarel.meishi.view.WheelListener;
import com.caltarel.meishi.view.WheelView;

public class CookDetailActivity extends BaseActivity implements View.OnClickListener {

    public boolean isPlaying;
    //dialog's wheelviews
    WheelView mWheelSecond;
    WheelView mWheelThird;
    WheelView hourWheel;
    AlertDialog alertDialog;
    public static String sTag = "";
    public int densityDpi;

    boolean stateFlag;
    ShopBannerAdapter cookModel;
    public CookDetailResult cookDetail;
    private String dishId;
    private TextView heatText;
    private ImageView adImage;
    private TextView collectLabel;
    private ImageView collectIconView;
    private TextView collectTextView;
    private ImageView backButton3;
    private ImageView cartDot;
    private TextView descTextView;
    private CookDetailMenuHelper detailFiller;
    private ImageButton mMoreButton;
    private SQLiteDatabase database;

    /**
     * Page name sent with every StatisticsHelper event from this screen.
     */
    private String pageName = "CookDetail1";

    CookDetailActivity activity;
    /**
     * whether contains this dish in shopping list.
     */
    private boolean isInShoppingList;
    /**
     * isHighlighted tracks whether the dish is shown as saved, and toggleCollect uses it to decide
     * the direction.
     */
    boolean cookDetailLoaded;
    boolean isHighlighted;
    boolean hasLoadedDetail = false;
    boolean isOverlayShown = false;
    boolean isFinished;
    boolean hasCachedTime = false;

    int grayColor = Color.parseColor("#ff707070");
    int redColor = Color.parseColor("#ffff4c39");
    int mColorDarkGray = Color.parseColor("#ff666666");
    int brownColor = Color.parseColor("#ff935656");
    int alpha = 255;

    /**
     * Day-mode icons and text for the save button. The night-mode block at the end still decides
     * the final collectLabel color.
     */
    private void updateCollectState(boolean isCollected) {
        if (isCollected) {
            isHighlighted = true;
            collectIconView.setBackgroundResource(R.drawable.cook_coll_icon_in_red);
            backButton3.setBackgroundResource(R.drawable.cook_coll_icon_out_red);
            collectTextView.setText("已收藏");
            collectTextView.setTextColor(redColor);
            collectLabel.setText("已收藏");
            collectLabel.setTextColor(redColor);
        } else {
            isHighlighted = false;
            collectIconView.setBackgroundResource(R.drawable.cook_coll_icon_in);
            backButton3.setBackgroundResource(R.drawable.cook_coll_icon_out);
            collectTextView.setText("收藏");
            collectTextView.setTextColor(Color.BLACK);
            collectLabel.setText("收藏");
            collectLabel.setTextColor(mColorDarkGray);
        }

        // This overrides the label color set just above, according to AppConfig.nightMode rather
        // than which method was called.
        if (AppConfig.nightMode) {
            if (isHighlighted) {
                collectLabel.setTextColor(Color.argb(alpha, 147, 86, 86));
            } else {
                collectLabel.setTextColor(Color.argb(alpha, 112, 112, 112));
            }
        } else {
            if (isHighlighted) {
                collectLabel.setTextColor(Color.argb(alpha, 255, 76, 57));
            } else {
                collectLabel.setTextColor(Color.argb(alpha, 102, 102, 102));
            }
        }
        // Applies the current alpha, 255 by default, to the outer save icon after its background
        // is replaced.
        backButton3.getBackground().setAlpha(alpha);
    }

    /**
     * Night-mode version of updateCollectState. The label color is again decided by the block
     * below.
     */
    private void updateCollectStateNight(boolean isCollected) {
        if (isCollected) {
            isHighlighted = true;
            collectIconView.setBackgroundResource(R.drawable.cook_coll_icon_in_red_night);
            backButton3.setBackgroundResource(R.drawable.cook_coll_icon_out_red_night);
            collectTextView.setText("已收藏");
            collectTextView.setTextColor(brownColor);
            collectLabel.setText("已收藏");
            collectLabel.setTextColor(brownColor);
        } else {
            isHighlighted = false;
            collectIconView.setBackgroundResource(R.drawable.cook_coll_icon_in_night);
            backButton3.setBackgroundResource(R.drawable.cook_coll_icon_out_night);
            collectTextView.setText("收藏");
            collectTextView.setTextColor(grayColor);
            collectLabel.setText("收藏");
            collectLabel.setTextColor(grayColor);
        }

        if (AppConfig.nightMode) {
            if (isHighlighted) {
                collectLabel.setTextColor(Color.argb(alpha, 147, 86, 86));
            } else {
                collectLabel.setTextColor(Color.argb(alpha, 112, 112, 112));
            }
        } else {
            if (isHighlighted) {
                collectLabel.setTextColor(Color.argb(alpha, 255, 76, 57));
            } else {
                collectLabel.setTextColor(Color.argb(alpha, 102, 102, 102));
            }
        }

        backButton3.getBackground().setAlpha(alpha);
    }

    /**
     * Looks this dish up in shopping_list and shows the added or not-added label, icon and cart
     * dot. Any row for dishId counts as added.
     */
    private void refreshShoppingState() {
        Cursor cursor = database.rawQuery("select * from shopping_list where dish_id = ?", new String[]{dishId});
        if (cursor != null && cursor.getCount() > 0) {
            isInShoppingList = true;
            // The label and cart dot are updated only when their views exist, so this can run
            // before they are bound.
            if (heatText != null) {
                adImage.setVisibility(View.GONE);
                heatText.setText("已加入买菜清单");
            }
            if (cartDot != null) {
                cartDot.setVisibility(View.VISIBLE);
            }
        } else {
            isInShoppingList = false;
            if (heatText != null) {
                adImage.setVisibility(View.VISIBLE);
                heatText.setText("加入买菜清单");
            }
            if (cartDot != null) {
                cartDot.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Back is handled before the cookDetail check, so it still works while the detail is
        // loading.
        if (viewId == R.id.ibtn_back) {
            StatisticsHelper.logEvent(this, pageName, "top_left_back");
            onBackPressed();
            return;
        }

        // Every other button needs the loaded detail. Until then, clicks are ignored.
        if (cookDetail == null) {
            return;
        }

        switch (v.getId()) {
            case R.id.ll_add_shoping:
                addToShoppingList();

                break;
            case R.id.ll_menu_pl:
                if (!checkLogin()) {
                    StatisticsHelper.logEvent(this, pageName, "in_bottom_pinglun_gologin_click");
                } else {
                    StatisticsHelper.logEvent(this, pageName, "in_bottom_pinglun_click");
                    Intent intent = new Intent(this, CookDishPinlunActivity.class);
                    intent.putExtra("is_recipe", 1);
                    intent.putExtra("dish_id", dishId);
                    intent.putExtra("comment_type", "dish_comment");
                    intent.putExtra("pre_title", cookDetail.dish_name);
                    startActivity(intent);
                }
                break;
            case R.id.ll_menu_pl_out:
                if (!checkLogin()) {
                    StatisticsHelper.logEvent(this, pageName, "out_bottom_pinglun_gologin_click");
                } else {
                    StatisticsHelper.logEvent(this, pageName, "out_bottom_pinglun_click");
                    Intent intent = new Intent(this, CookDishPinlunActivity.class);
                    intent.putExtra("is_recipe", 1);
                    intent.putExtra("dish_id", dishId);
                    intent.putExtra("comment_type", "dish_comment");
                    intent.putExtra("pre_title", cookDetail.dish_name);
                    startActivity(intent);
                }
                break;
            case R.id.ll_menu_share:
                StatisticsHelper.logEvent(this, pageName, "in_bottom_sharelist_click");
                shareDish();
                break;
            case R.id.ll_menu_share_out:
                StatisticsHelper.logEvent(this, pageName, "out_bottom_sharelist_click");
                shareDish();
                break;
            case R.id.ll_menu_collect:
                // Saving needs a signed-in user. Without one, the login screen opens instead.
                if (UserSession.getInstance().userInfo == null) {
                    showLoginPrompt();
                    break;
                }
                // isHighlighted is read before toggleCollect flips it, so the event name matches
                // the action being taken.
                if (isHighlighted) {
                    StatisticsHelper.logEvent(this, pageName, "in_bottom_uncollect_click");
                } else {
                    StatisticsHelper.logEvent(this, pageName, "in_bottom_collect_click");
                }
                toggleCollect();
                break;
            case R.id.ll_menu_collect_out:
                if (UserSession.getInstance().userInfo == null) {
                    showLoginPrompt();
                    break;
                }
                if (isHighlighted) {
                    StatisticsHelper.logEvent(this, pageName, "out_bottom_uncollect_click");
                } else {
                    StatisticsHelper.logEvent(this, pageName, "out_bottom_collect_click");
                }
                toggleCollect();
                break;
            case R.id.ibtn_right:
                StatisticsHelper.logEvent(this, pageName, "top_morelist_click");
                detailFiller.showMorePopup(menuClickListener, mMoreButton, -DensityUtils.dip2px(this, 93f), 0);
                break;
            case R.id.rl_go_cook_send_pl:
                if (!checkLogin()) {
                    StatisticsHelper.logEvent(this, pageName, "comment_list_pinglun_gologin_click");
                } else {
                    StatisticsHelper.logEvent(this, pageName, "comment_list_pinglun_click");
                    Intent intent = new Intent(this, CookDishPinlunActivity.class);
                    intent.putExtra("is_recipe", 1);
                    intent.putExtra("dish_id", dishId);
                    intent.putExtra("comment_type", "dish_comment");
                    intent.putExtra("pre_title", cookDetail.dish_name);
                    startActivity(intent);
                }

                break;
            case R.id.tv_cook_desc:
                // hasLoadedDetail is the expanded flag for the description here. Open shows up to
                // 100 lines, and close goes back to 3.
                if (!hasLoadedDetail) {
                    StatisticsHelper.logEvent(this, pageName, "desc_open_click");
                    descTextView.setMaxLines(100);
                    hasLoadedDetail = true;
                } else {
                    StatisticsHelper.logEvent(this, pageName, "desc_close_click");
                    descTextView.setMaxLines(3);
                    hasLoadedDetail = false;
                }
                break;

            case R.id.ll_yyxx: //营养详情
                StatisticsHelper.logEvent(this, pageName, "yyxx_click");
                Intent intent = new Intent(this, NutritionDetailActivity.class);
                intent.putExtra("title", cookDetail.dish_name);
                intent.putExtra("pre_title", cookDetail.dish_name);
                intent.putExtra("url_head_pic", cookDetail.newsphoto);
                intent.putExtra("url_head_pic_width", 320);
                intent.putExtra("url_head_pic_height", cookDetail.newsphoto_h);
                intent.putExtra("yyxx", cookDetail.yyxx);
                startActivity(intent);
                break;

            case R.id.ll_change: //单位转换
                StatisticsHelper.logEvent(this, pageName, "pop_tiaoliao_change_click");
                showConversionDialog();
                break;

        }
    }

    /**
     * Opens login with request code 100, and only when no user is signed in.
     */
    private void showLoginPrompt() {
        if (UserSession.getInstance().userInfo == null) {

            startActivityForResult(new Intent(activity, LoginActivityV2.class), 100);
            Toast.makeText(activity, "登录后可享有更多福利哦～", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the bottom-anchored unit conversion dialog once and reuses it. Later calls only show
     * it again, keeping the wheels where they were left.
     */
    private void showConversionDialog() {
        final String[] items1 = getResources().getStringArray(R.array.dish_tiaoliao_zhuanhuan1);
        final String[] items2 = getResources().getStringArray(R.array.dish_tiaoliao_zhuanhuan2);
        final String[] items3 = getResources().getStringArray(R.array.dish_tiaoliao_zhuanhuan3);

        // show() runs before the window is customized. The dialog builds its own content when
        // first shown, and setting ours afterwards keeps it from being replaced.
        if (alertDialog == null) {
            alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.show();
            Window window = alertDialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.BOTTOM;
            window.setAttributes(lp);

            window.setContentView(R.layout.item_cook_dish_zhuanhuan);
            window.setWindowAnimations(R.style.mystyle);
            alertDialog.setCanceledOnTouchOutside(true);

            hourWheel = (WheelView) window.findViewById(R.id.wheelview);
            // Scales a 14dp text size to pixels with integer math, e.g. densityDpi 480 gives 14 *
            // 480 / 160 = 42.
            hourWheel.setTextSize(14 * densityDpi / 160);
            hourWheel.setVisibleItems(5);
            hourWheel.setAdapter(new ArrayWheelAdapter<String>(items1));

            mWheelSecond = (WheelView) window.findViewById(R.id.wheelview2);
            mWheelSecond.setTextSize(14 * densityDpi / 160);
            mWheelSecond.setVisibleItems(5);
            mWheelSecond.setAdapter(new ArrayWheelAdapter<String>(items2));

            mWheelThird = (WheelView) window.findViewById(R.id.wheelview3);
            mWheelThird.setTextSize(14 * densityDpi / 160);
            mWheelThird.setVisibleItems(5);
            mWheelThird.setAdapter(new ArrayWheelAdapter<String>(items3));

            // The three wheels are linked by index. Finishing a scroll on any one moves the other
            // two to the same position. This needs the three arrays to line up item for item.
            hourWheel.addScrollingListener(new WheelListener() {
                @Override
                public void onScrollingStarted(WheelView wheelView) {
                }

                @Override
                public void onScrollingFinished(WheelView wheelView) {
                    int nextItem = wheelView.getCurrentItem();
                    mWheelSecond.setCurrentItem(nextItem);
                    mWheelThird.setCurrentItem(nextItem);
                    StatisticsHelper.logEvent(CookDetailActivity.this, pageName, "liaos_wv1_pageSelected_" + nextItem);
                }
            });

            mWheelSecond.addScrollingListener(new WheelListener() {
                @Override
                public void onScrollingStarted(WheelView wheelView) {
                }

                @Override
                public void onScrollingFinished(WheelView wheelView) {
                    int nextItem = wheelView.getCurrentItem();
                    hourWheel.setCurrentItem(nextItem);
                    mWheelThird.setCurrentItem(nextItem);

                    StatisticsHelper.logEvent(CookDetailActivity.this, pageName, "liaos_wv2_pageSelected_" + nextItem);
                }
            });

            mWheelThird.addScrollingListener(new WheelListener() {
                @Override
                public void onScrollingStarted(WheelView wheelView) {
                }

                @Override
                public void onScrollingFinished(WheelView wheelView) {
                    int nextItem = wheelView.getCurrentItem();
                    mWheelSecond.setCurrentItem(nextItem);
                    hourWheel.setCurrentItem(nextItem);
                    StatisticsHelper.logEvent(CookDetailActivity.this, pageName, "liaos_wv3_pageSelected_" + nextItem);
                }
            });
        } else {
            alertDialog.show();
        }

    }

    /**
     * Opens the dish named in the clicked view's ContentCookingParagraph tag. Views without a tag
     * do nothing.
     */
    class DishTagClickListener implements View.OnClickListener {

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
     * Toggles the dish between saved and unsaved, based on isHighlighted. Both ways write a full
     * copy of the dish into "collection". Nothing happens until cookDetail has loaded.
     */
    public void toggleCollect() {
        if (cookDetail == null) {
            return;
        }

        ContentValues values = new ContentValues();
        values.put("id", cookDetail.dish_id);
        values.put("name", cookDetail.dish_name);
        values.put("photo", cookDetail.titlepic);
        values.put("descr", cookDetail.smalltext);
        values.put("item_type", cookDetail.is_recipe);
        values.put("cook_step", cookDetail.step);
        values.put("cook_time", cookDetail.make_time);
        values.put("dish_kouwei", cookDetail.kouwei);
        values.put("cook_gongyi", cookDetail.gongyi);
        values.put("rate", cookDetail.rate);
        values.put("author", cookDetail.author_json_str);

        int is_video = cookDetail.video != null && TextUtils.isEmpty(cookDetail.video.src) ? 1 : 0;
        values.put("is_video", is_video);
        values.put("operation_time", System.currentTimeMillis());

        // Unsaving keeps the row and flags it deleted = 1 with a fresh operation_time, instead of
        // dropping it.
        if (isHighlighted) {//cancel
            values.put("deleted", 1);
            // The old row is deleted before the insert, so at most one "collection" row per id
            // exists after each toggle.
            database.delete("collection", "id = ?", new String[]{dishId});
            long result = database.insert("collection", null, values);
            // insert returns -1 on failure. In that case the icon and the HAS_CANCEL_COLLECT flag
            // are left as they were.
            if (result != -1) {
                if (!AppConfig.nightMode) {
                    updateCollectState(false);
                } else {
                    updateCollectStateNight(false);
                }
                HAS_CANCEL_COLLECT = true;
            }

            // Every dish_in_recipe row for this dish is flagged deleted. Each recipe holding it
            // then has its count lowered.
            ContentValues vl = new ContentValues();
            vl.put("operation_time", System.currentTimeMillis());
            vl.put("deleted", 1);
            database.update("dish_in_recipe", vl, "id=?", new String[]{cookDetail.dish_id});
            // This query has no deleted filter, so it still finds the rows just flagged above.
            Cursor cursor = database.rawQuery("select recipe_name from dish_in_recipe where id = ?", new String[]{cookDetail.dish_id});

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String recipe_name = cursor.getString(cursor.getColumnIndex("recipe_name"));
                    Cursor cursor2 = database.rawQuery("select dish_count from recipe where recipe_name = ? and deleted = 0", new String[]{recipe_name});
                    int dish_count = 0;
                    if (cursor2 != null) {
                        if (cursor2.moveToFirst()) {
                            int tempCount = cursor2.getInt(cursor2.getColumnIndex("dish_count"));
                            // Lowers the stored count by one, e.g. 3 becomes 2. When no live
                            // recipe matches, dish_count stays 0.
                            dish_count = tempCount - 1;
                        }
                        cursor2.close();
                    }

                    // Keeps the count from going negative, e.g. a stored 0 would give -1 and is
                    // written as 0.
                    if (dish_count < 0) {
                        dish_count = 0;
                    }
                    ContentValues vls = new ContentValues();
                    vls.put("dish_count", dish_count);
                    database.update("recipe", vls, "recipe_name = ? and deleted = 0", new String[]{recipe_name});
                }
                cursor.close();
            }

            submitFavorite(new StringBuilder(), 2);
        } else {//add to collection
            values.put("deleted", 0);
            // Same delete-then-insert as the unsave path, this time with deleted = 0.
            database.delete("collection", "id = ?", new String[]{dishId});
            long result = database.insert("collection", null, values);
            if (result != -1) {
                if (!AppConfig.nightMode) {
                    updateCollectState(true);
                } else {
                    updateCollectStateNight(true);
                }
                HAS_COLLECT = true;
            }

            showCollectDialog(values);

        }

    }

}
