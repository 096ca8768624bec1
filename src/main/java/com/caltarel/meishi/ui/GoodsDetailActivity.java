/*
 * Shows one item for sale. It requests the item from the goods-detail service, then fills a
 * looping picture carousel, price and stock text, a flash-sale countdown, related recipes, store
 * discounts, and two content tabs hosted by the nested fragments. A fading title bar and a
 * floating copy of the tab bar follow the scroll position reported by the scroll view. Buying,
 * adding to the cart and asking support all need a logged-in session; without one the activity
 * opens login with a request code, and onActivityResult repeats the same action. Items with
 * options go through a bottom dialog whose check boxes fill buyOption, and checkOptionsThen goes
 * ahead only when every option level has a choice.
 */
package com.caltarel.meishi.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caltarel.meishi.PicturePreviewDialog2;
import com.caltarel.meishi.R;
import com.caltarel.meishi.ShareDialog;
import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.category.AlarmCache;
import com.caltarel.meishi.category.ShopCartCounter;
import com.caltarel.meishi.codec.Base64Encoder;
import com.caltarel.meishi.discover.BaseFragment;
import com.caltarel.meishi.listeners.DebouncedClickListener;
import com.caltarel.meishi.mode.BuyGoodsOption;
import com.caltarel.meishi.mode.TopicImageModel;
import com.caltarel.meishi.mode.UserShowInfo;
import com.caltarel.meishi.net.ContextResponseListener;
import com.caltarel.meishi.netresponse.BaseResult;
import com.caltarel.meishi.netresponse.GoodsDetailResult;
import com.caltarel.meishi.netresponse.GoodsDetailResult.DetailInfo;
import com.caltarel.meishi.netresponse.GoodsDetailResult.GoodsDetailRecipe;
import com.caltarel.meishi.netresponse.GoodsDetailResult.OptionsInfo;
import com.caltarel.meishi.netresponse.GoodsDetailResult.OptionsInfos;
import com.caltarel.meishi.netresponse.GoodsDetailResult.ShowImageInfo;
import com.caltarel.meishi.netresponse.OrderPreResult;
import com.caltarel.meishi.util.BitmapUtils;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.util.DensityUtils;
import com.caltarel.meishi.util.NetStateCache;
import com.caltarel.meishi.view.CirclePageIndicator9;
import com.caltarel.meishi.view.MyScrollView;
import com.umeng.socialize.sso.e;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Most state lives in fields shared by the listeners below. goodsDetail stays null until the first
 * response, and the buy, cart and cart-icon handlers dereference goodsDetail.obj, so bindGoodsData
 * is the place that attaches them. The snapshot fields and statsId feed statistics events that the
 * nested fragments also write to.
 */
public class GoodsDetailActivity extends BaseActivity implements OnClickListener {
    /**
     * 菜谱陈列布局内存回收集合
     */
    private static ArrayList<View> recycledRecipeViews = new ArrayList<View>();
    private RelativeLayout titleBarLayout;
    private ImageButton backButton;
    private ImageButton backButtonAlt;
    private ImageButton shareButton;
    private ImageButton shareButtonAlt;
    private LinearLayout buyLayout;
    private MyScrollView scrollView;
    /**
     * Top of the goods title view, read in onWindowFocusChanged. The scroll listener treats it as
     * the scroll distance at which the title bar becomes fully opaque. It stays 0 until the window
     * first gains focus.
     */
    private int titleBarTop = 0;
    /**
     * 标题栏高度
     */
    private int titleBarHeight;
    /**
     * 底部的tab得上限
     */
    private int tabLayoutTop;
    /**
     * True from bindGoodsData or onResume until onPause or onDestroy. The countdown handler checks
     * it on every tick, so its self-rescheduling loop ends once the page is paused.
     */
    private boolean isPageActive;
    /**
     * Floating copy of the tab bar pinned under the title bar. The scroll listener shows and hides
     * it, and hideSuspendIfOverlapping hides it after a fragment swap.
     */
    private View suspendTabLayout;
    private TextView suspendTabDetailText;
    private TextView suspendTabShowText;
    private View suspendScrollLine;
    /**
     * Set to this in onCreate and cleared in onDestroy. The detail request callbacks test it for
     * null, so responses arriving after destruction are ignored.
     */
    private Context activityContext;
    private TextView buyText;
    private TextView addCartText;
    private View cartLayout;

    /**
     * 统计使用
     */
    public int statSelectSnapshot;
    /**
     * statTabSnapshot, statFragmentSnapshot and statScrollSnapshot hold the current outer tab,
     * inner tab and scroll depth. statSelectSnapshot, statOptSnapshot and statScrollSnapshotPrev
     * hold the values last reported. reportTabStat logs only when a current value differs from its
     * reported partner.
     */
    public int statTabSnapshot;
    public int statOptSnapshot;
    public int statFragmentSnapshot;
    public int statScrollSnapshot;
    public int statScrollSnapshotPrev;
    /**
     * Seconds since the epoch when the current tab and scroll state began. reportTabStat sends it
     * with the current time as a range and then restarts it.
     */
    String statStartTime;
    private ProgressBar saleProgressBar;
    private TextView saleStateText;

    /**
     * Drives the sale-state display. Message 1 runs updateSaleState and, for flash-sale items
     * only, posts itself again one second later, so other items are refreshed once per post. The
     * loop stops by itself when isPageActive turns false or no data is loaded.
     */
    Handler countdownHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (isPageActive && goodsDetail != null && goodsDetail.obj != null) {
                        updateSaleState();
                        Message message = countdownHandler.obtainMessage(1);
                        // Only flash-sale items (if_shangou == 1) have start and end times that
                        // change the display as time passes, so only they keep ticking.
                        if (goodsDetail.if_shangou == 1)
                            countdownHandler.sendMessageDelayed(message, 1000);
                    }
                    break;
            }
            super.handleMessage(msg);
        }

        ;

    };
    private TextView maskTitleText;
    /**
     * Last parsed response; null until loadGoodsDetail succeeds. detailFragment and
     * userShowFragment keep the object they were given when created, even after a later response
     * replaces this field.
     */
    private GoodsDetailResult goodsDetail;
    private int screenWidth;
    /**
     * Caller-supplied source label, stored wrapped in square brackets: an extra of home becomes
     * [home]. It is passed to the cart and order screens and is part of one statistics key.
     */
    String sourceContent = "";
    /**
     * Sent as the goodsSource parameter with the detail and cart requests when it is not empty.
     */
    String goodsSource = "";
    TextView salesNumText;
    /**
     * 当前页面滚动的高度
     */
    int scrollY = 0;
    /**
     * 视图的高度
     */
    int viewportHeight = 0;
    /**
     * Holds TAB_DETAIL or TAB_SHOW. It starts on the detail tab because bindGoodsData shows the
     * detail fragment first.
     */
    private int selectedTab = 1;
    /**
     * Scroll offsets where the title bar background and the title text start to fade in. Both are
     * set in onWindowFocusChanged and stay 0 until then.
     */
    int titleAlphaStart = 0;
    int titleTextAlphaStart = 0;
    private View recipeLayout;
    private LinearLayout tradeCompanyLayout;
    private ImageView tradeCompanyIcon;
    private TextView tradeCompanyDetailText;
    private int highlightColor = Color.parseColor("#FFCC00");
    private UserShowFragment userShowFragment;
    private DetailFragment detailFragment;
    private TextView tabDetailText;
    private TextView tabShowText;
    private View tabScrollLine;
    private LinearLayout tabLayout;
    /**
     * tabWidth is one tab's width, measured after the first layout. tabIndex is the tab the
     * indicator animation currently ends at (0 or 1). tabIndicatorOffset is the left margin that
     * centres the indicator line under a tab.
     */
    protected int tabWidth;
    protected int tabIndex;
    private int tabIndicatorOffset;
    /**
     * Built once by showOptionDialog and reused on later openings. onNewIntent dismisses it and
     * sets it to null, so the next item rebuilds its check boxes.
     */
    AlertDialog optionDialog;
    Button confirmButton;
    /**
     * 选择规格对话框加减数量按钮
     */
    Button reduceButton;
    Button addButton;
    TextView quantityText;
    View optionButtonsLayout;
    Button dialogAddCartButton;
    Button dialogBuyButton;
    /**
     * 打开选择规格对话框的时间戳
     */
    String optionOpenTime;
    /**
     * 商品进入页面的时间戳
     */
    String openTimeStamp;
    /**
     * Selection made in the option dialog. It is created together with optionDialog, so a non-null
     * buyOption implies the dialog exists. Its opt_size field records how many option levels the
     * item has.
     */
    BuyGoodsOption buyOption;
    /**
     * 选择规格对话框当前选择的规格类别1的索引
     */
    Integer opt1Index;
    /**
     * 选择规格对话框当前选择的规格类别2的索引
     */
    Integer opt2Index;
    ShareDialog shareDialog;
    ViewPager detailViewPager;
    ImagePagerAdapter detailPagerAdapter;
    CirclePageIndicator9 detailIndicator;
    private TextView descText;
    private TextView priceText;
    private TextView unitText;
    private TextView postageText;
    private TextView goodsTitleText;
    private TextView titleNameText;
    private ImageView saleIcon;
    private TextView marketPriceGrayText;
    /**
     * 购物车右上角小红点
     */
    private ImageView cartRedDot;
    /**
     * Pages the carousel every five seconds. userTouchingPager and pagerDragging are set by the
     * pager's touch listener and make the timer skip its turn while a finger is down.
     */
    private Timer autoScrollTimer;
    private boolean userTouchingPager;
    private boolean pagerDragging;
    private LinearLayout goodsParentLayout;
    private View optionDivider;
    private LinearLayout optionSelectorLayout;
    private TextView optionTitleText;
    private TextView selectedOptionText;
    private TextView dialogPriceRedText;// 窗中大价格
    /**
     * Read from the notify extra. When true, leaving through the back button or Back key opens the
     * main screen with notify=true instead of only finishing.
     */
    private boolean notifyFromPush;
    private String goodsId;
    private View bottomLine;
    /**
     * Both fields are static, so every instance and both nested fragments read the same values.
     * onCreate overwrites statsId with the current goods id, which means the page opened last sets
     * it for all of them.
     */
    static String pageName = "GoodsDetailPage";//统计商品详情页面正常使用
    static String statsId = "msid_spxq";//统计商品详情页面按照优先级统计使用

    /**
     * Shared by the bottom buy bar and the dialog's buy button. It compares now with the sale
     * window. After the end it only shows a toast. Inside the window it checks stock and login
     * before startBuyFlow. Before the start it toggles an alarm for the start time and relabels
     * both buttons.
     */
    View.OnClickListener buyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            long goodsEndTime = 0;
            long goodsStartTime = 0;
            long currentTime = System.currentTimeMillis();
            int storeNum = 0;
            // Server times are in seconds, hence the factor 1000. A parse failure leaves values at
            // 0: a bad end time skips the start parse and makes the item count as ended, while a
            // bad start time alone makes it count as started.
            if (goodsDetail.if_shangou == 1) {
                try {
                    goodsEndTime = Long.valueOf(goodsDetail.obj.end_time) * 1000L;
                    goodsStartTime = Long.valueOf(goodsDetail.obj.start_time) * 1000L;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Non-flash items get a synthetic window reaching the same fixed span before and
                // after now, so they always land in the selling branch.
                goodsEndTime = currentTime + 15552000000L;
                goodsStartTime = currentTime - 15552000000L;
            }
            if (currentTime > goodsEndTime) {
                Toast.makeText(GoodsDetailActivity.this, "该商品抢购时间已结束!", Toast.LENGTH_SHORT).show();
            } else {
                if (currentTime > goodsStartTime) {
                    //  抢购中
                    try {
                        // Unparsable stock leaves storeNum at 0, which takes the sold-out branch.
                        storeNum = Integer.parseInt(goodsDetail.obj.store);
                    } catch (Exception e) {
                    }
                    if (storeNum <= 0) {
                        Toast.makeText(activityContext, "该商品已被抢光!", Toast.LENGTH_SHORT).show();
                    } else {
                        // Without a session, login opens with REQUEST_LOGIN_BUY, and
                        // onActivityResult calls startBuyFlow after a successful login.
                        if (UserSession.getInstance().isLoggedIn()) {
                            startBuyFlow();
                        } else {
                            Toast.makeText(GoodsDetailActivity.this, "您尚未登录，需要登录后才能购买哦",
                                    Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(activityContext, LoginActivityV2.class);
                            startActivityForResult(intent, REQUEST_LOGIN_BUY);
                        }
                    }
                } else {
                    // reminder time
                    if (AlarmCache.getInstance().hasAlarm(activityContext, goodsId,
                            goodsStartTime)) {
                        // If an alarm is already set for this goods id and start time, the tap
                        // cancels it and both labels go back to the remind prompt. Otherwise the
                        // else branch sets one and the labels offer cancelling. The label always
                        // names what the next tap will do.
                        AlarmCache.getInstance().cancelAlarm(activityContext, goodsId,
                                goodsStartTime);
                        buyText.setText("提醒我");
                        buyLayout.setBackgroundResource(R.color.goodsdetail_green);
                        if (dialogBuyButton != null) {
                            dialogBuyButton.setBackgroundResource(R.color.goodsdetail_green);
                            dialogBuyButton.setText("提醒我");
                        }
                    } else {
                        AlarmCache.getInstance().addAlarm(activityContext, goodsId, "",
                                goodsStartTime);
                        buyText.setText("取消提醒");
                        buyLayout.setBackgroundResource(R.color.goodsdetail_green);
                        if (dialogBuyButton != null) {
                            dialogBuyButton.setText("取消提醒");
                            dialogBuyButton.setBackgroundResource(R.color.goodsdetail_green);
                        }
                    }
                }
            }
            // Logged on every tap, whichever branch ran.
            StatisticsHelper.logEvent(GoodsDetailActivity.this, pageName, "buy_click");
            StatisticsHelper.logTongjiEvent(GoodsDetailActivity.this, statsId,"buy_click");
        }
    };
    /**
     * Opens a private message with the support account from the response's kefu field, tagged with
     * message type 4 and the goods id. Without a user it goes to login with REQUEST_LOGIN_KEFU,
     * and onActivityResult sends the same intent. When kefu is null only the statistics are
     * logged.
     */
    View.OnClickListener kefuListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (goodsDetail.obj.kefu != null) {
                // Here the login test is userInfo being non-null, while the other handlers call
                // isLoggedIn.
                if (UserSession.getInstance().userInfo == null) {
                    Toast.makeText(activityContext, "您尚未登录，需要登录后才能咨询客服哦", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(activityContext, LoginActivityV2.class);
                    startActivityForResult(intent, REQUEST_LOGIN_KEFU);
                } else {
                    Intent intent = new Intent(activityContext, PrivateMessageActivity.class);
                    intent.putExtra("msg_type", "4");
                    intent.putExtra("user_id", goodsDetail.obj.kefu.user_id);
                    intent.putExtra("user_name", goodsDetail.obj.kefu.user_name);
                    intent.putExtra("goods_id", goodsDetail.obj.id);
                    startActivity(intent);
                }
            }

            StatisticsHelper.logEvent(GoodsDetailActivity.this, pageName, "kefu_click");
            StatisticsHelper.logTongjiEvent(GoodsDetailActivity.this, statsId,"kefu_click");
        }
    };
    /**
     * 加入购物车
     */
    View.OnClickListener addCartListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            StatisticsHelper.logUmengEvent(activityContext, pageName, "add_shopcart_click");
            StatisticsHelper.logTongjiEvent(GoodsDetailActivity.this, statsId,"add_shopcart_click");
            if (UserSession.getInstance().isLoggedIn()) {
                addToCart(false);
            } else {
                Toast.makeText(GoodsDetailActivity.this, "您尚未登录，需要登录后才能加入购物车哦",
                        Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(activityContext, LoginActivityV2.class);
                startActivityForResult(intent, REQUEST_LOGIN_CART);
            }
        }
    };
    /**
     * 选择规格对话框添加购物车按钮
     */
    View.OnClickListener addCartWithStatsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //统计友盟
            StatisticsHelper.logUmengEvent(activityContext, pageName, "add_shopcart_click");
            StatisticsHelper.logTongjiEvent(GoodsDetailActivity.this, statsId,goodsId + "_" + sourceContent + "_add_shopcart_click");
            if (UserSession.getInstance().isLoggedIn()) {
                addToCart(true);
            } else {
                Toast.makeText(GoodsDetailActivity.this, "您尚未登录，需要登录后才能加入购物车哦",
                        Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(activityContext, LoginActivityV2.class);
                startActivityForResult(intent, REQUEST_LOGIN_ADD_SHOP_CART);
            }
        }
    };
    /**
     * Request codes for the login screen. Each one tells onActivityResult which action to repeat
     * once login succeeds.
     */
    private static final int REQUEST_LOGIN_BUY = 1;
    private static final int REQUEST_LOGIN_KEFU = 2;
    private static final int REQUEST_LOGIN_CART = 3;
    private static final int REQUEST_LOGIN_ADD_SHOP_CART = 4;
    private static final int REQUEST_LOGIN_FOR_BUY_NOW = 5;

    /**
     * 选择规格对话框加减数量
     */
    int quantity = 1;
    /**
     * The stepper never goes below 1 and has no upper bound here.
     */
    OnClickListener quantityListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_add) {
                quantity++;
                quantityText.setText(String.valueOf(quantity));
            } else if (v.getId() == R.id.btn_reduce) {
                if (quantity > 1) {
                    quantity--;
                    quantityText.setText(String.valueOf(quantity));
                }
            }
        }
    };
    /**
     * 当前所在的规格行
     */
    LinearLayout currentOptionRow = null;
    /**
     * 当前规格行剩余的宽度
     */
    int dialogRowWidth;
    /**
     * 选择规格对话框规格1多选框列表
     */
    List<CheckBox> opt1CheckBoxes = new ArrayList<CheckBox>();
    /**
     * 选择规格对话框规格2多选框列表
     */
    List<CheckBox> opt2CheckBoxes = new ArrayList<CheckBox>();
    /**
     * Tab ids stored in selectedTab. TAB_QA is read only by showSuspendTab; no handler here sets
     * it.
     */
    private static final int TAB_DETAIL = 1;
    private static final int TAB_SHOW = 2;
    private static final int TAB_QA = 3;
    /**
     * Handles level-one check boxes. With two levels it keeps one level-one choice, enables only
     * the level-two boxes that combine with it, and takes the combination price when a level-two
     * choice is already held. With one level the option's own price applies. Unchecking clears the
     * level-one part of buyOption.
     */
    CompoundButton.OnCheckedChangeListener opt1CheckListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            String priceRangeNew = null;

            if (isChecked) {
                // 两个规格
                if (goodsDetail.obj.options.size() > 1) {
                    // 一二级规格联动
                    for (int i = 0; i < opt1CheckBoxes.size(); i++) {
                        CheckBox btn = opt1CheckBoxes.get(i);
                        if (buttonView != btn) {
                            // Unchecking runs this listener again with isChecked false for each
                            // other box. That clears buyOption and re-enables every level-two box,
                            // so everything below has to run after this loop.
                            btn.setChecked(false);
                        }
                    }
                    // 先禁用全部二级规格
                    for (int i = 0; i < opt2CheckBoxes.size(); i++) {
                        CheckBox btn = opt2CheckBoxes.get(i);
                        // Runs after the unchecking loop because each unchecked box's callback
                        // re-enabled all level-two boxes. Disabling them all here lets the chosen
                        // option's select list turn on only the valid combinations.
                        btn.setEnabled(false);
                    }

                    // The tag is the OptionsInfo attached by addOptionButton.
                    OptionsInfo option = (OptionsInfo) buttonView.getTag();
                    opt1Index = option.index;
                    buyOption.opt1_id = option.id;
                    buyOption.opt1_name = option.name;

                    // 确定二级规格可点状态
                    if (option.select != null) {
                        for (int j = 0; j < option.select.size(); j++) {
                            GoodsDetailResult.Option option2 = option.select
                                    .get(j);
                            // Each entry's key is a position in opt2CheckBoxes. When the held
                            // level-two choice appears here, its combination price becomes the
                            // purchase price: opt2Index 1 and an entry with key 1 and price 25
                            // give buyOption.price 25.
                            opt2CheckBoxes.get(option2.key).setEnabled(true);
                            if (opt2Index != null && opt2Index == option2.key) {
                                priceRangeNew = option2.price;
                                buyOption.price = option2.price;
                            }
                        }
                    }
                    // Without a matching combination the display falls back to the item's base
                    // price.
                    if (dialogPriceRedText != null && priceRangeNew != null) {
                        dialogPriceRedText.setText("￥ " + priceRangeNew);
                    } else if ((dialogPriceRedText != null && opt2Index == null) || priceRangeNew == null) {
                        dialogPriceRedText.setText("￥ " + goodsDetail.obj.price);
                    }

                } else {// 单层级规格
                    // With a single level each option carries its own price, which is used
                    // directly as the purchase price.
                    if (goodsDetail.obj.options.size() == 1) {
                        for (int i = 0; i < opt1CheckBoxes.size(); i++) {
                            final CheckBox btn = opt1CheckBoxes.get(i);
                            if (buttonView != btn) {
                                btn.setChecked(false);
                            }
                        }
                        OptionsInfo option = (OptionsInfo) buttonView.getTag();
                        opt1Index = option.index;
                        buyOption.opt1_id = option.id;
                        buyOption.opt1_name = option.name;
                        buyOption.price = option.price;
                        if (dialogPriceRedText != null) {
                            dialogPriceRedText.setText("￥ " + option.price);
                        }
                    }
                }
                // The event key carries the chosen index, for example opt1_selectCheck_2.
                StatisticsHelper.logTongjiEvent(GoodsDetailActivity.this, statsId, "opt1_selectCheck_" + opt1Index);
                StatisticsHelper.logEvent(GoodsDetailActivity.this, pageName, "opt1_selectCheck_" + opt1Index);
            } else {
                // Also runs for every box unchecked by another box's selection. It clears the
                // level-one part of the selection and the price, shows the price range, and
                // re-enables all level-two boxes.
                StatisticsHelper.logTongjiEvent(GoodsDetailActivity.this, statsId,
                        "opt1_no_selectCheck_" + opt1Index);
                StatisticsHelper.logEvent(GoodsDetailActivity.this, pageName,
                        "opt1_no_selectCheck_" + opt1Index);
                buyOption.opt1_id = null;
                buyOption.opt1_name = null;
                buyOption.price = null;
                opt1Index = null;
                dialogPriceRedText.setText("￥ " + goodsDetail.obj.price_range);
                // 恢复二级规格点击状态
                for (int i = 0; i < opt2CheckBoxes.size(); i++) {
                    CheckBox btn = opt2CheckBoxes.get(i);
                    btn.setEnabled(true);
                }
            }
            // Summary inside the dialog. refreshOptionSummary then updates the option text on the
            // page itself.
            selectedOptionText.setText("已选： " + CommonUtils.nullToEmpty(buyOption.opt1_name)
                    + "  " + CommonUtils.nullToEmpty(buyOption.opt2_name));
            refreshOptionSummary();
        }
    };
    /**
     * Level-two counterpart of the level-one handler. It reads options.get(0) for the linkage, and
     * level-two boxes are only built when two option levels exist.
     */
    CompoundButton.OnCheckedChangeListener opt2CheckListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            String priceRangeNew = null;
            if (isChecked) {
                for (int i = 0; i < opt2CheckBoxes.size(); i++) {
                    CheckBox btn = opt2CheckBoxes.get(i);
                    if (buttonView != btn) {
                        // Unchecking the other boxes fires their false branch, which re-enables
                        // every level-one box. The loop below disables them all again before the
                        // valid ones are turned back on.
                        btn.setChecked(false);
                    }
                }
                for (int i = 0; i < opt1CheckBoxes.size(); i++) {
                    CheckBox btn2 = opt1CheckBoxes.get(i);
                    btn2.setEnabled(false);
                }
                OptionsInfo option = (OptionsInfo) buttonView.getTag();
                opt2Index = option.index;
                buyOption.opt2_id = option.id;
                buyOption.opt2_name = option.name;
                // Level-one option i is enabled only if its select list contains this level-two
                // index. opt1CheckBoxes.get(i) lines up with options.get(0).list.get(i) because
                // buttons are added in list order.
                int selectKey = option.index;
                OptionsInfos optionsInfos = goodsDetail.obj.options.get(0);
                for (int i = 0; i < optionsInfos.list.size(); i++) {
                    OptionsInfo info = optionsInfos.list.get(i);
                    for (int j = 0; info.select != null && j < info.select.size(); j++) {
                        if (info.select.get(j).key == selectKey) {
                            opt1CheckBoxes.get(i).setEnabled(true);
                        }
                    }
                }
                // 已选一级规格时取对应组合的价格
                if (opt1Index != null) {
                    // With a level-one choice held, its select list supplies the combination
                    // price. opt2Index is unboxed for the comparison with key.
                    OptionsInfo optionInfo = (OptionsInfo) opt1CheckBoxes.get(opt1Index).getTag();
                    if (optionInfo.select != null) {
                        for (int j = 0; j < optionInfo.select.size(); j++) {
                            if (opt2Index == optionInfo.select.get(j).key) {
                                priceRangeNew = optionInfo.select.get(j).price;
                                buyOption.price = optionInfo.select.get(j).price;
                                break;
                            }
                        }
                    }

                }
                if (dialogPriceRedText != null && priceRangeNew != null) {
                    dialogPriceRedText.setText("￥ " + priceRangeNew);
                } else if ((dialogPriceRedText != null && opt1Index == null) || priceRangeNew == null) {
                    dialogPriceRedText.setText("￥ " + goodsDetail.obj.price_range);
                }

                StatisticsHelper.logTongjiEvent(GoodsDetailActivity.this, statsId, "opt2_selectCheck_" + opt2Index);
                StatisticsHelper.logEvent(GoodsDetailActivity.this, pageName, "opt2_selectCheck_" + opt2Index);
            } else {
                // Clears the level-two part of the selection and the price, and re-enables every
                // level-one box.
                StatisticsHelper.logTongjiEvent(GoodsDetailActivity.this, statsId, "opt2_no_selectCheck_" + opt2Index);
                StatisticsHelper.logEvent(GoodsDetailActivity.this, pageName, "opt2_no_selectCheck_" + opt2Index);
                opt2Index = null;
                buyOption.opt2_id = null;
                buyOption.opt2_name = null;
                buyOption.price = null;
                dialogPriceRedText.setText("￥ " + goodsDetail.obj.price_range);
                for (int i = 0; i < opt1CheckBoxes.size(); i++) {
                    CheckBox btn2 = opt1CheckBoxes.get(i);
                    btn2.setEnabled(true);
                }
            }
            selectedOptionText.setText("已选： " + CommonUtils.nullToEmpty(buyOption.opt1_name)
                    + "  " + CommonUtils.nullToEmpty(buyOption.opt2_name));
            refreshOptionSummary();
        }
    };

    /**
     * Records the entry time in whole seconds. onStop pairs it with the leaving time through
     * reportPageDuration, so each start and stop cycle produces one duration event.
     */
    @Override
    protected void onStart() {
        openTimeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        super.onStart();
    }

    @Override
    protected void onStop() {
        reportPageDuration();

        super.onStop();
    }

    /**
     * Builds the fixed views, wires the scroll-driven title effects, reads the goods id and source
     * from the intent or restored state, and starts the detail request. Views that depend on the
     * data are filled later by bindGoodsData.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_goods_details2);
        activityContext = this;
        // Height left for the scroll content: display height minus the 50dp bottom bar and the
        // status bar. Example: 1920 px display, 150 px bar at 3x, 72 px status bar gives 1698.
        viewportHeight = displayHeight - DensityUtils.dpToPx(this, 50)//按钮布局
                - getStatusHeight(this);//状态栏高度
        titleBarHeight = DensityUtils.dpToPx(activityContext, 44);//标题高度
        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        @SuppressWarnings("deprecation") Display d = mWindowManager.getDefaultDisplay();
        screenWidth = d.getWidth();

        View titleView = findViewById(R.id.v_title);
        titleBarLayout = (RelativeLayout) titleView.findViewById(R.id.title);
        titleNameText = (TextView) titleView.findViewById(R.id.tv_title_name);
        titleNameText.setVisibility(View.VISIBLE);
        // The title text starts fully transparent; the scroll listener raises its alpha as the
        // page scrolls.
        titleNameText.setTextColor(Color.argb(0, 0, 0, 0));

        backButtonAlt = (ImageButton) titleView.findViewById(R.id.ibtn_back2);
        backButton = (ImageButton) titleView.findViewById(R.id.ibtn_back);
        shareButtonAlt = (ImageButton) titleView.findViewById(R.id.ibtn_right2);
        shareButton = (ImageButton) titleView.findViewById(R.id.ibtn_right);

        // Two stacked button pairs. The white icons start opaque over the top picture and the red
        // alternates start transparent; scrolling cross-fades them.
        shareButtonAlt.setBackgroundResource(R.drawable.share_red);
        shareButton.setBackgroundResource(R.drawable.share_white);

        titleBarLayout.getBackground().setAlpha(0);
        backButtonAlt.getBackground().setAlpha(0);
        backButton.getBackground().setAlpha(255);
        shareButtonAlt.getBackground().setAlpha(0);
        shareButton.getBackground().setAlpha(255);
        resetStatState();
        backButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // If the inherited umeng field holds that marker, the button only finishes.
                // Otherwise a page opened from a notification returns to the main screen first.
                if ("umeng".equals(umeng)) {
                    finish();
                } else {
                    if (notifyFromPush) {
                        Intent intent = new Intent(GoodsDetailActivity.this.getApplicationContext(),
                                MainActivity2.class);
                        intent.putExtra("notify", true);
                        startActivity(intent);
                        finish();
                    } else {
                        finish();
                    }
                }
            }
        });
        shareButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // The share dialog is created lazily, once the response has share data. The share
                // statistics are logged only while no dialog exists yet.
                if (shareDialog == null) {
                    if (goodsDetail != null && goodsDetail.obj != null
                            && goodsDetail.obj.share != null) {
                        shareDialog = new ShareDialog(umSocialService, GoodsDetailActivity.this,
                                goodsDetail.obj.share.share_title,
                                goodsDetail.obj.share.share_content, goodsDetail.obj.share.share_img,
                                goodsDetail.obj.share.share_url);
                    }

                    StatisticsHelper.logEvent(GoodsDetailActivity.this, pageName, "share_click");
                    StatisticsHelper.logTongjiEvent(GoodsDetailActivity.this, statsId,"share_click");
                }
                // With no share data the tap shows nothing.
                if (shareDialog != null) {
                    shareDialog.setStatInfo(statsId, goodsId);
                    shareDialog.showShareDialog();
                }
            }
        });

        LinearLayout questionLayout = (LinearLayout) findViewById(R.id.rl_user_question);
        questionLayout.setOnClickListener(kefuListener);
        scrollView = (MyScrollView) findViewById(R.id.sv_goods);
        buyLayout = (LinearLayout) findViewById(R.id.rl_buy);
        buyText = (TextView) findViewById(R.id.tv_buy);
        addCartText = (TextView) findViewById(R.id.tv_add_shopcart);
        cartLayout = findViewById(R.id.ll_shopcart);
        cartRedDot = (ImageView) findViewById(R.id.iv_shop_cart_reddot);
        cartRedDot.setVisibility(View.GONE);
        bottomLine = findViewById(R.id.v_bottom_line);
        // Width is displayWidth / 3.4 × 1.4; on a 1080 px display that is 444 px.
        int bottomLineWidth = (int) (displayWidth / 3.4f * 1.4f);
        bottomLine.getLayoutParams().width = bottomLineWidth;
        tabLayout = (LinearLayout) findViewById(R.id.tab_goods_detail);
        ((View) tabLayout.findViewById(R.id.v_tab_devider)).setVisibility(View.VISIBLE);
        // Every scroll event updates the scroll statistic, the title bar and title text alpha, the
        // cross-fade between the two icon sets, and the floating tab's visibility.
        scrollView.setOnScrollListener(new MyScrollView.OnScrollChangedListener() {

            @Override
            public void onScrolled(int t, int oldt) {
                scrollY = t;

                // Integer division, so the value becomes 2 only from two full viewports down. With
                // viewportHeight 1698, scrollY 3395 gives 1 and 3396 gives 2.
                statScrollSnapshot = scrollY / viewportHeight > 1 ? 2 : 1;
                reportTabStat();

                // Scroll distance over which the white icons fade out and then the red ones fade
                // in. With titleBarTop 800 it is 390.
                int alphaChangeSpan = titleBarTop / 2 - 10;
                titleBarLayout.setVisibility(View.VISIBLE);
                // The background alpha rises linearly from titleAlphaStart to titleBarTop and is
                // capped at 255. With start 60 and top 800, t=430 gives 370/740 × 255 = 127.
                if (t > titleAlphaStart) {
                    int alpha = (int) (((float) (t - titleAlphaStart))
                            / (titleBarTop - titleAlphaStart) * 255);
                    if (alpha >= 255)
                        alpha = 255;
                    titleBarLayout.getBackground().setAlpha(alpha);
                } else {
                    titleBarLayout.getBackground().setAlpha(0);
                }

                // Same ramp for the title text, starting three quarters of the way to titleBarTop.
                // With start 600 and top 800, t=700 gives 127.
                if (t > titleTextAlphaStart) {
                    int alpha = (int) (((float) (t - titleTextAlphaStart))
                            / (titleBarTop - titleTextAlphaStart) * 255);
                    if (alpha >= 255)
                        alpha = 255;
                    titleNameText.setTextColor(Color.argb(alpha, 0, 0, 0));
                } else {
                    titleNameText.setTextColor(Color.argb(0, 0, 0, 0));
                }

                // The white icons fade from 255 down to 0 over alphaChangeSpan: with span 390,
                // t=195 gives 127.
                float percent = ((float) t / alphaChangeSpan);
                int otherIconAlpha = (int) ((1f - percent) * 255);
                if (t > alphaChangeSpan) {
                    otherIconAlpha = 0;
                }

                backButton.getBackground().setAlpha(otherIconAlpha);
                shareButton.getBackground().setAlpha(otherIconAlpha);

                // The red icons then fade in over the next span and are capped at 255: t=585 gives
                // 195/390 × 255 = 127.
                if (t > alphaChangeSpan) {
                    int altIconAlpha = (int) (((float) (t - alphaChangeSpan)) / alphaChangeSpan
                            * 255);
                    altIconAlpha = altIconAlpha <= 255 ? altIconAlpha : 255;
                    backButtonAlt.getBackground().setAlpha(altIconAlpha);
                    shareButtonAlt.getBackground().setAlpha(altIconAlpha);
                } else {
                    backButtonAlt.getBackground().setAlpha(0);
                    shareButtonAlt.getBackground().setAlpha(0);
                }
                // The floating tab shows once the in-page tab would slide under the title bar, and
                // hides when the page scrolls back.
                if (scrollY > (tabLayout.getTop() - titleBarHeight)) {
                    if (suspendTabLayout.getVisibility() == View.GONE) {
                        showSuspendTab();
                    }
                } else {
                    if (suspendTabLayout.getVisibility() == View.VISIBLE) {
                        hideSuspendTab();
                    }
                }

            }
        });

        // initViews reads tabLayout, so it must run after tabLayout is looked up above.
        initViews();

        // A fresh start reads the intent extras. A recreated activity reads the keys written by
        // onSaveInstanceState instead.
        if (savedInstanceState == null) {
            notifyFromPush = getIntent().getBooleanExtra("notify", false);
            goodsId = getIntent().getStringExtra("id");
            String sourceContent = getIntent().getStringExtra("sourceContent");
            String goodsSource = getIntent().getStringExtra("goodsSource");
            if (!CommonUtils.isBlank(sourceContent)) {
                // The intent value is wrapped in brackets here; a blank one leaves both source
                // fields empty.
                this.sourceContent = "[" + sourceContent + "]";
                this.goodsSource = goodsSource;
            }
        } else {
            notifyFromPush = savedInstanceState.getBoolean("notify", false);
            goodsId = savedInstanceState.getString("id");
            String sourceContent = savedInstanceState.getString("goods_source");
            String goodsSource = savedInstanceState.getString("goodsSource");
            if (!CommonUtils.isBlank(sourceContent)) {
                // The restored value was saved already bracketed, so it is used as is.
                this.sourceContent = sourceContent;
                this.goodsSource = goodsSource;
            }
        }
        // Written into the shared static field, so later events, including those from the
        // fragments, carry this goods id.
        statsId = "msid_spxq_" + goodsId;
        showLoading();
        loadGoodsDetail();
    }

    /**
     * Reuses this instance for another goods id. The old dialog and all selection state are
     * discarded so showOptionDialog rebuilds buttons for the new item, and then the detail is
     * fetched again. sourceContent and goodsSource keep their earlier values.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            notifyFromPush = intent.getBooleanExtra("notify", false);
            goodsId = intent.getStringExtra("id");
            if (optionDialog != null) {
                optionDialog.dismiss();
                optionDialog = null;
            }
            buyOption = null;
            opt1Index = null;
            opt2Index = null;
            currentOptionRow = null;
            opt1CheckBoxes.clear();
            opt2CheckBoxes.clear();
            showLoading();
            loadGoodsDetail();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("notify", notifyFromPush);
        if (goodsId != null) {
            outState.putString("id", goodsId);
        }
        if (sourceContent != null) {
            outState.putString("goods_source", sourceContent);
        }
        if (goodsSource != null) {
            outState.putString("goodsSource", goodsSource);
        }
    }

    /**
     * Looks up the recipe and store sections. The store icon height is displayWidth × 220 / 750,
     * which is 316 px on a 1080 px display.
     */
    private void initTradeViews() {
        recipeLayout = findViewById(R.id.ll_recipe);
        tradeCompanyLayout = (LinearLayout) findViewById(R.id.ll_trade_company);
        tradeCompanyDetailText = (TextView) findViewById(R.id.tv_trade_company_show_detail);
        tradeCompanyIcon = (ImageView) findViewById(R.id.iv_trade_company_icon);
        
        int tradeIconHeight = (int) (displayWidth * 220f / 750f);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, tradeIconHeight);
        tradeCompanyIcon.setLayoutParams(layoutParams);
        // Stays hidden until fillStoreInfo finds store information.
        tradeCompanyLayout.setVisibility(View.GONE);
    }

    /**
     * Looks up the views that bindGoodsData fills later and wires both tab bars to this activity's
     * onClick.
     */
    private void initViews() {
        goodsTitleText = (TextView) findViewById(R.id.tv_goods_title);
        descText = (TextView) findViewById(R.id.tv_goods_desc);
        priceText = (TextView) findViewById(R.id.tv_goods_price);// XX元/
        marketPriceGrayText = (TextView) findViewById(R.id.tv_goods_price_gray);
        unitText = (TextView) findViewById(R.id.tv_goods_danwei);// 个
        postageText = (TextView) findViewById(R.id.tv_goods_baoyou);// 包邮
        saleStateText = (TextView) findViewById(R.id.tv_sale);
        saleProgressBar = (ProgressBar) findViewById(R.id.pb_sale_num);
        maskTitleText = (TextView) findViewById(R.id.tv_mask_title2);
        goodsParentLayout = (LinearLayout) findViewById(R.id.ll_goods_parent);
        RelativeLayout topLayout = (RelativeLayout) findViewById(R.id.rl_top_picture);
        // Makes the top picture area square, as tall as the screen is wide.
        topLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, screenWidth));
        detailViewPager = (ViewPager) findViewById(R.id.viewpager_details);
        detailIndicator = (CirclePageIndicator9) findViewById(R.id.indicator_details);
        tabDetailText = (TextView) tabLayout.findViewById(R.id.tv_tab_detail);
        tabShowText = (TextView) tabLayout.findViewById(R.id.tv_tab_show);
        tabScrollLine = tabLayout.findViewById(R.id.scroll_line);
        // One-shot listener: it removes itself, then centres the indicator line under the first
        // tab after layout. A 540 px tab with a 200 px line gives an offset of 170.
        tabDetailText.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    public void onGlobalLayout() {
                        tabDetailText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        tabWidth = tabDetailText.getWidth();
                        int lineWidth = tabScrollLine.getWidth();
                        tabIndicatorOffset = (tabWidth - lineWidth) / 2;
                        // The line is placed at the left edge and then shifted by the margin, so
                        // translations measured in multiples of tabWidth start from the first
                        // tab's centred position.
                        tabScrollLine.layout(0, tabScrollLine.getTop(),
                                tabScrollLine.getWidth(), tabScrollLine.getBottom());
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tabScrollLine
                                .getLayoutParams();
                        lp.leftMargin = tabIndicatorOffset;
                        tabScrollLine.setLayoutParams(lp);
                        tabDetailText.setTextColor(activityContext.getResources().getColor(
                                R.color.light_red));
                    }
                });
        tabDetailText.setOnClickListener(this);
        tabShowText.setOnClickListener(this);
        suspendTabLayout = findViewById(R.id.tab_Suspend);
        ((View) suspendTabLayout.findViewById(R.id.v_tab_devider)).setVisibility(View.VISIBLE);
        suspendTabDetailText = (TextView) suspendTabLayout.findViewById(R.id.tv_tab_detail);
        suspendTabDetailText.setOnClickListener(this);
        suspendTabShowText = (TextView) suspendTabLayout.findViewById(R.id.tv_tab_show);
        suspendTabShowText.setOnClickListener(this);
        suspendScrollLine = suspendTabLayout.findViewById(R.id.scroll_line);
        optionSelectorLayout = (LinearLayout) findViewById(R.id.ll_selector);
        optionDivider = findViewById(R.id.view_two);
        optionTitleText = (TextView) findViewById(R.id.tv_goods_opt_title);
        optionSelectorLayout.setOnClickListener(this);
        initTradeViews();

        salesNumText = (TextView) findViewById(R.id.tv_goods_sales_num);
        salesNumText.setText("");
    }

    /**
     * Brings the floating tab in line with selectedTab before showing it: text colours, margin,
     * and an indicator jump to the chosen tab.
     */
    private void showSuspendTab() {
        if (selectedTab == 1) {
            suspendScrollLine.clearAnimation();
            suspendTabDetailText.setTextColor(activityContext.getResources().getColor(
                    R.color.light_red));
            suspendTabShowText.setTextColor(Color.BLACK);
            suspendScrollLine.layout(0, suspendScrollLine.getTop(),
                    suspendScrollLine.getWidth(), suspendScrollLine.getBottom());
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) suspendScrollLine
                    .getLayoutParams();
            lp.leftMargin = tabIndicatorOffset;
            suspendScrollLine.setLayoutParams(lp);

        } else if (selectedTab == 2) {
            suspendTabShowText.setTextColor(activityContext.getResources().getColor(
                    R.color.light_red));
            suspendTabDetailText.setTextColor(Color.BLACK);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) suspendScrollLine
                    .getLayoutParams();
            lp.leftMargin = tabIndicatorOffset;
            suspendScrollLine.setLayoutParams(lp);
            // A one-millisecond animation kept after it ends moves the line one tab width right
            // almost at once, to sit under the second tab.
            TranslateAnimation mAnimation = new TranslateAnimation(tabWidth * 0, tabWidth, 0, 0);
            mAnimation.setDuration(1);
            mAnimation.setFillAfter(true);
            suspendScrollLine.startAnimation(mAnimation);
        } else if (selectedTab == TAB_QA) {
            suspendTabShowText.setTextColor(Color.BLACK);
            suspendTabDetailText.setTextColor(Color.BLACK);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) suspendScrollLine
                    .getLayoutParams();
            lp.leftMargin = tabIndicatorOffset;
            suspendScrollLine.setLayoutParams(lp);
            TranslateAnimation mAnimation = new TranslateAnimation(tabWidth * 1
                    + tabIndicatorOffset, tabWidth * 2, 0, 0);

            mAnimation.setDuration(1);
            mAnimation.setFillAfter(true);
            suspendScrollLine.startAnimation(mAnimation);
        }
        suspendTabLayout.setVisibility(View.VISIBLE);
    }

    private void hideSuspendTab() {
        suspendTabLayout.setVisibility(View.GONE);
    }

    /**
     * Layout positions are only valid once the window has focus. Example: title top 800 sets the
     * text fade start to 800 − 200 = 600.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            titleBarTop = goodsTitleText.getTop();
            titleAlphaStart = DensityUtils.dpToPx(activityContext, 20);
            titleTextAlphaStart = titleBarTop - titleBarTop / 4;
        }
    }

    /**
     * Slides the indicator over 500 ms and keeps the end position. The line's layout does not
     * move, so fromXDelta must be the current position, which callers give as tabIndex × tabWidth.
     */
    private void animateTabIndicator(float fromXDelta, float toXDelta) {
        TranslateAnimation mAnimation = new TranslateAnimation(fromXDelta, toXDelta, 0, 0);
        mAnimation.setDuration(500);
        mAnimation.setFillAfter(true);
        // The floating line is animated only while it is visible; the in-page line is always
        // animated.
        if (suspendTabLayout.getVisibility() == View.VISIBLE) {
            suspendScrollLine.startAnimation(mAnimation);
        }
        tabScrollLine.startAnimation(mAnimation);
    }

    /**
     * Requests the item with the goods id, an optional goodsSource, a version string and login
     * credentials. Success binds the data; an error or a response without obj shows a message and
     * closes the page.
     */
    private void loadGoodsDetail() {
        String versionInfo = "Version:foodapp" + CommonUtils.getVersionName(activityContext)
                + "_udid:" + deviceId;
        Map<String, String> encryptParams = new HashMap<String, String>();
        encryptParams.put("format", "json");
        encryptParams.put("i", goodsId);
        if (!TextUtils.isEmpty(goodsSource)) {
            encryptParams.put("goodsSource", goodsSource);
        }
        Map<String, String> headers = new HashMap<String, String>();
        // Builds an HTTP Basic Authorization header from the user's email and password joined by a
        // colon, UTF-8 encoded and then Base64 encoded. Without a user no header is sent.
        try {
            if (UserSession.getInstance().userInfo != null) {
                String uId = UserSession.getInstance().userInfo.email;
                String password = UserSession.getInstance().userInfo.password;
                String decryptString = uId + ":" + password;
                byte[] decrptByte = decryptString.getBytes("utf-8");
                String base64 = Base64Encoder.encode(decrptByte);
                headers.put("Authorization", "Basic " + base64);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Posts through the shared data manager. The listener receives the parsed
        // GoodsDetailResult, and the error listener receives Volley failures.
        UILApplication.dataManager.request("http://api.foodapp.example/v5/goods_detail3.php?st=1", GoodsDetailResult.class, versionInfo, headers, encryptParams,
                new ContextResponseListener(this, "") {
                    @Override
                    public void onBaseResponse(final Object response) {
                        // A response arriving after onDestroy finds activityContext null and is
                        // dropped.
                        if (activityContext != null) {
                            closeLoading();
                            goodsDetail = (GoodsDetailResult) response;
                            // A server message is shown when present, otherwise a generic retry
                            // text. Either way the page closes, because nothing can be shown
                            // without obj.
                            if (goodsDetail == null || goodsDetail.obj == null) {
                                if (goodsDetail != null && !TextUtils.isEmpty(goodsDetail.msg)) {
                                    Toast.makeText(activityContext, goodsDetail.msg, Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(activityContext, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT)
                                            .show();
                                }
                                finish();
                            } else {
                                bindGoodsData();
                            }
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(final VolleyError error) {
                        // Any network failure also closes the page after the retry message.
                        if (activityContext != null) {
                            closeLoading();
                            Toast.makeText(activityContext, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT)
                                    .show();
                            finish();
                        }
                    }
                });

    }

    /**
     * Sets the progress bar, stock text and the colours and enabled state of the buy and cart
     * buttons, from the sale window and the stock counts. Dialog buttons are updated too once the
     * dialog exists.
     */
    private void updateSaleState() {
        long goodsEndTime = 0;
        long goodsStartTime = 0;
        long currentTime = System.currentTimeMillis();
        if (goodsDetail.if_shangou == 1) {
            try {
                goodsEndTime = Long.valueOf(goodsDetail.obj.end_time) * 1000L;
                goodsStartTime = Long.valueOf(goodsDetail.obj.start_time) * 1000L;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            goodsEndTime = currentTime + 15552000000L;
            goodsStartTime = currentTime - 15552000000L;
        }

        // Any parse failure leaves both counts at 0. Stock is then clamped into the range 0 to
        // totalStore, so the progress value never goes negative or beyond the maximum.
        int storeNum = 0;
        int totalStore = 0;
        try {
            totalStore = Integer.valueOf(goodsDetail.obj.total_store);
            storeNum = Integer.valueOf(goodsDetail.obj.store);
        } catch (Exception e) {
            totalStore = 0;
        }
        if (totalStore < 0)
            totalStore = 0;
        if (storeNum < 0)
            storeNum = 0;
        if (storeNum > totalStore)
            storeNum = totalStore;
        // Kept current here because the tab click handlers scroll relative to it.
        tabLayoutTop = tabLayout.getTop();
        // After the end the bar is shown full and both actions are greyed out; add-to-cart is
        // disabled.
        if (currentTime > goodsEndTime) {
            saleProgressBar.setMax(totalStore);
            saleProgressBar.setProgress(totalStore);
            buyText.setText("抢购已结束");
            saleStateText.setText("抢购已结束");
            buyLayout.setBackgroundResource(R.color.goodsdetail_gray);
            if (dialogBuyButton != null) {
                dialogBuyButton.setBackgroundResource(R.color.goodsdetail_gray);
                dialogBuyButton.setText("抢购已结束");
            }
            addCartText.setEnabled(false);
            addCartText.setBackgroundResource(R.color.goodsdetail_gray);
            if (dialogAddCartButton != null) {
                dialogAddCartButton.setEnabled(false);
                dialogAddCartButton.setBackgroundResource(R.color.goodsdetail_gray);
            }
        } else {
            // While selling, progress is the amount sold: total 100 with 30 left shows 70, and the
            // text reports 70 taken and 30 left.
            if (currentTime > goodsStartTime) {
                //正在抢购
                saleProgressBar.setMax(totalStore);
                saleProgressBar.setProgress(totalStore - storeNum);
                if (storeNum <= 0) {
                    buyText.setText("已抢光");
                    saleStateText.setText("已抢光");
                    buyLayout.setBackgroundResource(R.color.goodsdetail_gray);
                    if (dialogBuyButton != null) {
                        dialogBuyButton.setBackgroundResource(R.color.goodsdetail_gray);
                        dialogBuyButton.setText("已抢光");
                    }
                    addCartText.setEnabled(false);
                    addCartText.setBackgroundResource(R.color.goodsdetail_gray);
                    if (dialogAddCartButton != null) {
                        dialogAddCartButton.setEnabled(false);
                        dialogAddCartButton.setBackgroundResource(R.color.goodsdetail_gray);
                    }
                } else {

                    buyLayout.setBackgroundResource(R.color.goodsdetail_red);
                    if (dialogBuyButton != null) {
                        dialogBuyButton.setText("马上抢");
                        dialogBuyButton.setBackgroundResource(R.color.goodsdetail_red);
                    }
                    buyText.setText("马上抢");
                    saleStateText.setText((totalStore - storeNum) + "份已被抢走，仅剩"
                            + storeNum + "份");
                    addCartText.setEnabled(true);
                    addCartText.setBackgroundColor(highlightColor);
                    if (dialogAddCartButton != null) {
                        dialogAddCartButton.setEnabled(true);
                        dialogAddCartButton.setBackgroundColor(highlightColor);
                    }
                }
            } else {
                //即将抢购
                saleStateText.setText("即将开抢");
                // Before the start, cart actions are disabled, and the buy label mirrors whether
                // an alarm is already set for this start time.
                if (AlarmCache.getInstance().hasAlarm(activityContext, goodsId, goodsStartTime)) {
                    buyText.setText("取消提醒");
                    buyLayout.setBackgroundResource(R.color.goodsdetail_green);
                    if (dialogBuyButton != null) {
                        dialogBuyButton.setText("取消提醒");
                        dialogBuyButton.setBackgroundResource(R.color.goodsdetail_green);
                    }
                } else {
                    buyText.setText("提醒我");
                    buyLayout.setBackgroundResource(R.color.goodsdetail_green);
                    if (dialogBuyButton != null) {
                        dialogBuyButton.setText("提醒我");
                        dialogBuyButton.setBackgroundResource(R.color.goodsdetail_green);
                    }
                }
                addCartText.setEnabled(false);
                addCartText.setBackgroundResource(R.color.goodsdetail_gray);
                if (dialogAddCartButton != null) {
                    dialogAddCartButton.setEnabled(false);
                    dialogAddCartButton.setBackgroundResource(R.color.goodsdetail_gray);
                }
            }
        }
    }

    /**
     * Fills every data-dependent view from goodsDetail, starts the countdown loop, attaches the
     * action listeners, builds the carousel with auto-scroll, shows the detail fragment, and fills
     * the store and recipe sections.
     */
    private void bindGoodsData() {
        if (goodsDetail == null || goodsDetail.obj == null) {
            return;
        }
        findViewById(R.id.ll_button).setVisibility(View.VISIBLE);
        // Flash-sale items show the stock progress bar; other items show the sold count, if the
        // server gave one.
        if (goodsDetail.if_shangou == 1) {
            findViewById(R.id.rl_progress).setVisibility(View.VISIBLE);
            salesNumText.setText("");
        } else {
            findViewById(R.id.rl_progress).setVisibility(View.GONE);
            if (!TextUtils.isEmpty(goodsDetail.sale_num)) {
                salesNumText.setText("已售 " + goodsDetail.sale_num);
            } else {
                salesNumText.setText("");
            }
        }

        if (goodsDetail.obj.share != null) {
            shareButton.setVisibility(View.VISIBLE);
            shareButtonAlt.setVisibility(View.VISIBLE);
        } else {
            shareButton.setVisibility(View.GONE);
            shareButtonAlt.setVisibility(View.GONE);
        }

        // The page shows the option titles joined, level one first, until refreshOptionSummary
        // replaces them with the selection.
        if (goodsDetail.obj.options != null && goodsDetail.obj.options.size() > 0) {
            optionSelectorLayout.setVisibility(View.VISIBLE);
            optionDivider.setVisibility(View.VISIBLE);
            String optionTitle = CommonUtils.nullToEmpty(goodsDetail.obj.options.get(0).title);
            if (goodsDetail.obj.options.size() > 1) {
                optionTitle += CommonUtils.nullToEmpty(goodsDetail.obj.options.get(1).title);
            }
            optionTitleText.setText(optionTitle);
        } else {
            optionSelectorLayout.setVisibility(View.GONE);
            optionDivider.setVisibility(View.GONE);
        }
        titleNameText.setText(goodsDetail.obj.title);
        goodsTitleText.setText(goodsDetail.obj.title);
        // A literal "null" string is treated like a missing description.
        if (goodsDetail.obj.descr != null && !"".equals(goodsDetail.obj.descr)
                && !"null".equals(goodsDetail.obj.descr)) {
            descText.setText(goodsDetail.obj.descr);
            descText.setVisibility(View.VISIBLE);
        } else {
            descText.setVisibility(View.GONE);
        }
        // The market price is drawn with strike-through next to the selling price range.
        marketPriceGrayText.setText("￥" + goodsDetail.obj.market_price);
        marketPriceGrayText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG
                | Paint.ANTI_ALIAS_FLAG);
        priceText.setText("￥" + goodsDetail.obj.price_range + "/");
        unitText.setText(goodsDetail.obj.guige);
        if (!TextUtils.isEmpty(goodsDetail.obj.postage)) {
            postageText.setText(goodsDetail.obj.postage);
            postageText.setVisibility(View.VISIBLE);
        } else {
            postageText.setVisibility(View.GONE);
        }
        maskTitleText.setText("仅限" + goodsDetail.obj.total_store + "份");
        // Any pending tick is removed before the new one is posted, so a repeated bind never runs
        // two loops.
        isPageActive = true;
        countdownHandler.removeMessages(1);
        Message message = countdownHandler.obtainMessage(1);
        countdownHandler.sendMessageDelayed(message, 0);

        // Attached only now because these handlers dereference goodsDetail.obj.
        buyLayout.setOnClickListener(buyListener);
        addCartText.setOnClickListener(addCartListener);
        cartLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                //统计
                StatisticsHelper.logUmengEvent(activityContext, pageName, "go_shopcart_click");
                StatisticsHelper.logTongjiEvent(GoodsDetailActivity.this, statsId, "go_shopcart_click");

                // Opening the cart needs both a network connection and a session. Without a
                // session, login opens with REQUEST_LOGIN_FOR_BUY_NOW and the cart opens after
                // success.
                if (NetStateCache.isNetworkConnected(activityContext)) {
                    if (UserSession.getInstance().isLoggedIn()) {
                        Intent intent = new Intent(activityContext, ShopCartActivity.class);
                        intent.putExtra("goods_id", goodsId);
                        intent.putExtra("goods_source", sourceContent);
                        intent.putExtra("goodsSource", goodsSource);
                        startActivity(intent);
                    } else {
                        Toast.makeText(GoodsDetailActivity.this, "您尚未登录，需要登录后才能购买哦",
                                Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(activityContext, LoginActivityV2.class);
                        startActivityForResult(intent, REQUEST_LOGIN_FOR_BUY_NOW);
                    }
                } else {
                    Toast.makeText(activityContext, "未检测到可用的网络", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // is_add_cart == 1 shows the red dot on the cart icon.
        if (goodsDetail.obj.is_add_cart == 1) {
            cartRedDot.setVisibility(View.VISIBLE);
        } else {
            cartRedDot.setVisibility(View.GONE);
        }

        // Each picture gets the full display width and a height kept in proportion: a 750×500
        // image on a 1080 px display is 720 px tall. Width and height arrive as strings and are
        // parsed here.
        ArrayList<ImageView> views = new ArrayList<ImageView>();
        if (goodsDetail.obj.images != null) {
            for (int i = 0; i < goodsDetail.obj.images.size(); i++) {
                ImageView imageView = new ImageView(activityContext);
                int width = Integer.valueOf(goodsDetail.obj.images.get(i).width);
                int height = Integer.valueOf(goodsDetail.obj.images.get(i).height);
                imageView.setLayoutParams(new LinearLayout.LayoutParams(displayWidth,
                        (int) (height * displayWidth * 1.0 / width)));
                imageView.setScaleType(ScaleType.FIT_XY);
                views.add(imageView);
            }
        }

        // The adapter loops over the images, so positions run far past the image count.
        detailPagerAdapter = new ImagePagerAdapter(views, goodsDetail.obj.images);
        detailViewPager.setAdapter(detailPagerAdapter);
        // Starts near the middle of the looping range, at a multiple of the image count, so the
        // first image shows and the user can swipe either way. With 11 images: 21000 mod 11 = 1,
        // so the pager starts at 20999, which maps to image 0.
        if (goodsDetail.obj.images != null && goodsDetail.obj.images.size() > 0) {
            detailViewPager.setCurrentItem(21_000 - 21_000
                    % goodsDetail.obj.images.size());
        }
        // The indicator follows the pager and reports page changes to the listener below.
        detailIndicator.setViewPager(detailViewPager);
        detailIndicator.invalidate();
        detailIndicator.requestLayout();
        detailIndicator.setOnPageChangeListener(new OnPageChangeListener() {



            @Override
            public void onPageSelected(int pageIndex) {

                // Pages repeat, so the position is reduced modulo the image count: with 4 images,
                // position 21003 logs page 3.
                StatisticsHelper.logEvent(GoodsDetailActivity.this, pageName, "top_pageSelected" + pageIndex % detailPagerAdapter.pageViews.size());
                StatisticsHelper.logTongjiEvent(GoodsDetailActivity.this, statsId,"top_pageSelected_" + pageIndex
                                % detailPagerAdapter.pageViews.size());
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        // Coordinates the carousel with the outer scroll view and the auto-scroll timer. The first
        // move stops auto-scroll, a horizontal drag over 20 px stops the parent from taking the
        // gesture, and lifting the finger restarts the timer.
        detailViewPager.setOnTouchListener(new OnTouchListener() {
            float x;
            float y;

            @Override
            public boolean onTouch(View v, MotionEvent e) {
                switch (e.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        userTouchingPager = true;
                        detailViewPager.requestDisallowInterceptTouchEvent(false);
                        x = e.getRawX();
                        y = e.getRawY();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        userTouchingPager = false;
                        pagerDragging = false;
                        detailViewPager.requestDisallowInterceptTouchEvent(false);
                        startAutoScroll();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        userTouchingPager = true;
                        if (!pagerDragging) {
                            pagerDragging = true;
                            x = e.getRawX();
                            y = e.getRawY();
                            cancelAutoScroll();
                        }
                        // Only horizontal travel is compared. Past 20 px the parent scroll view
                        // may no longer intercept, so the swipe stays with the pager.
                        if (Math.abs(x - e.getRawX()) > 20) {
                            detailViewPager.requestDisallowInterceptTouchEvent(true);
                        }
                }
                // Returning false lets the ViewPager handle the same events as usual.
                return false;
            }
        });
        startAutoScroll();
        // The fragment is created once with the first result and reused on later binds.
        if (detailFragment == null) {
            detailFragment = new DetailFragment();
            detailFragment.setDetailResult(goodsDetail);
        }
        // Allows state loss because the response can arrive after the activity has saved its
        // state.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.v_replace, detailFragment).commitAllowingStateLoss();
        fillStoreInfo();
        fillRelatedRecipes(true);

    }

    /**
     * Returns a pooled row view when one is free, otherwise inflates a new one. The caller must
     * set every field, since a pooled view still shows its previous recipe.
     */
    public View obtainRecipeView() {
        return recycledRecipeViews.size() > 0 ? recycledRecipeViews.remove(0)
                : View.inflate(activityContext, R.layout.item_pager_home_recipe, null);
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Stops the timer and marks the activity as gone, so pending network callbacks and countdown
     * ticks do nothing.
     */
    @Override
    protected void onDestroy() {
        cancelAutoScroll();
        activityContext = null;
        isPageActive = false;
        super.onDestroy();
    }

    /**
     * Logs the page view, marks the page active, and restarts the countdown at once if data is
     * already loaded, since onPause ended the previous loop.
     */
    @Override
    protected void onResume() {
        super.onResume();
        StatisticsHelper.recordEvent(pageName);
        StatisticsHelper.logEvent(this, pageName, "page_show");
        StatisticsHelper.logTongjiEvent(GoodsDetailActivity.this, statsId, "page_show");
        StatisticsHelper.onPageStart(GoodsDetailActivity.this,statsId);
        isPageActive = true;
        if (goodsDetail != null) {
            countdownHandler.removeMessages(1);
            Message message = countdownHandler.obtainMessage(1);
            countdownHandler.sendMessage(message);
        }
    }

    /**
     * Clearing isPageActive ends the countdown loop at its next tick.
     */
    @Override
    protected void onPause() {
        super.onPause();
        StatisticsHelper.recordPageView(pageName);
        StatisticsHelper.pauseStats(this);
        isPageActive = false;
    }

    /**
     * Timer.cancel also discards scheduled tasks, and the field is nulled so a later start creates
     * a new Timer.
     */
    private void cancelAutoScroll() {
        if (autoScrollTimer != null) {
            autoScrollTimer.cancel();
            autoScrollTimer = null;
        }
    }

    /**
     * A new Timer ticks every five seconds after an initial five-second delay. Its task runs off
     * the UI thread, so page changes are posted with runOnUiThread; any earlier timer is cancelled
     * first, so only one runs.
     */
    private void startAutoScroll() {
        cancelAutoScroll();
        autoScrollTimer = new Timer();
        autoScrollTimer.schedule(new TimerTask() {
            public void run() {
                // With no pages the timer cancels itself and never pages.
                if (detailIndicator.pageCount == 0) {
                    autoScrollTimer.cancel();
                } else {
                    // While the user touches the pager, or a fake drag runs, the turn is skipped
                    // but the timer keeps running.
                    if (userTouchingPager || detailViewPager.isFakeDragging()) {
                        // 用户触动页面，不再触发轮播
                    } else {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                int index = detailViewPager.getCurrentItem();
                                detailViewPager.setCurrentItem(index + 1, true);
                                // Moves the pager one step and the indicator to the matching real
                                // page: pager index 20999 with 11 pages sets the indicator to
                                // 21000 mod 11 = 1.
                                detailIndicator.setCurrentItem((index + 1)
                                        % detailIndicator.pageCount);
                            }
                        });
                    }
                }
            }
        }, 5000, 5000);
    }

    /**
     * @param loadImages 是否需要加载图片
     */
    private void fillRelatedRecipes(boolean loadImages) {
        // Shows one card per related recipe in a horizontal strip, or hides the section when there
        // are none. loadImages false refreshes text without loading pictures.
        if (goodsDetail.obj.rel_news == null || goodsDetail.obj.rel_news.size() <= 0) {
            recipeLayout.setVisibility(View.GONE);
            return;
        }

        recipeLayout.setVisibility(View.VISIBLE);
        HorizontalScrollView hScrollView = (HorizontalScrollView) recipeLayout
                .findViewById(R.id.hs_recipe);
        LinearLayout linearLayout = (LinearLayout) recipeLayout.findViewById(R.id.ll_hs_recipe);
        // Moves existing cards into the shared pool so obtainRecipeView can reuse them below.
        while (linearLayout.getChildCount() > 0) {
            View view = linearLayout.getChildAt(0);
            linearLayout.removeViewAt(0);
            recycledRecipeViews.add(view);
        }
        RecipeClickListener clickListener = new RecipeClickListener();
        for (int i = 0; i < goodsDetail.obj.rel_news.size(); i++) {
            GoodsDetailRecipe recipe = goodsDetail.obj.rel_news.get(i);
            View itemView = obtainRecipeView();
            RelativeLayout layout = (RelativeLayout) itemView.findViewById(R.id.rl_pic);
            ImageView recipeImageView = (ImageView) itemView.findViewById(R.id.iv_recipe);
            ImageView userImageView = (ImageView) itemView.findViewById(R.id.iv_author);

            TextView titleView = (TextView) itemView.findViewById(R.id.tv_recipe_name);
            TextView authorView = (TextView) itemView.findViewById(R.id.tv_author_name);
            titleView.setText(recipe.title);
            if (loadImages) {
                imageLoader.displayImage(recipe.titlepic, recipeImageView);
                imageLoader.displayImage(recipe.user_info.avatar, userImageView);
            }

            itemView.setTag(recipe);
            itemView.setOnClickListener(clickListener);

            LinearLayout.LayoutParams llParams = (LayoutParams) layout.getLayoutParams();
            LinearLayout.LayoutParams tParams = (LayoutParams) titleView.getLayoutParams();
            LinearLayout.LayoutParams aParams = (LayoutParams) authorView.getLayoutParams();
            // The first and last cards get a wider outer margin. Margins are dp scaled by density
            // / 160: at density 480, 10dp is 30 px and 3dp is 9 px.
            if (i == 0) {
                llParams.setMargins(10 * density / 160, 0, 3 * density / 160, 0);
                tParams.setMargins(7 * density / 160, 7 * density / 160, 0, 0);
                aParams.setMargins(7 * density / 160, 0, 0, 0);
            } else if (i == goodsDetail.obj.rel_news.size() - 1) {
                llParams.setMargins(3 * density / 160, 0, 10 * density / 160, 0);
                tParams.setMargins(0, 7 * density / 160, 7 * density / 160, 0);
                aParams.setMargins(0, 0, 7 * density / 160, 0);
            } else {
                llParams.setMargins(3 * density / 160, 0, 3 * density / 160, 0);
                tParams.setMargins(0, 7 * density / 160, 0, 0);
                aParams.setMargins(0, 0, 0, 0);
            }
            linearLayout.addView(itemView);
        }
    }

    /**
     * Rebuilds the store section: the icon first, then one row per discount entry with a divider
     * between rows, then the store detail link.
     */
    private void fillStoreInfo() {
        if (goodsDetail.obj == null || goodsDetail.obj.store_infomation == null) {
            tradeCompanyLayout.setVisibility(View.GONE);
        } else {
            tradeCompanyLayout.setVisibility(View.VISIBLE);

            // Clearing detaches the icon and detail views taken from the layout, which are added
            // back below so each rebuild starts from an empty container.
            tradeCompanyLayout.removeAllViews();

            if (!TextUtils.isEmpty(goodsDetail.obj.store_infomation.logo)) {
                imageLoader.displayImage(goodsDetail.obj.store_infomation.logo,
                        tradeCompanyIcon);
            }

            tradeCompanyLayout.addView(tradeCompanyIcon);
            int iconLeft = DensityUtils.dpToPx(activityContext, 10);
            int iconSize = DensityUtils.dpToPx(activityContext, 12);
            int iconMiddle = DensityUtils.dpToPx(activityContext, 13);
            int discountInfoCount = 0;
            for (OrderPreResult.DiscountInfo discountInfo : goodsDetail.obj.store_infomation.discount_info) {
                // Entries with neither icon nor title are skipped and do not count toward the
                // divider rule.
                if (TextUtils.isEmpty(discountInfo.icon) && TextUtils.isEmpty(discountInfo.title)) {
                    continue;
                }
                // A divider goes before every row except the first kept one, so two rows give one
                // divider.
                if (discountInfoCount > 0) {
                    View devider = new View(activityContext);
                    devider.setLayoutParams(new LinearLayout.LayoutParams(
                            LayoutParams.MATCH_PARENT, 1));
                    devider.setBackgroundColor(Color.parseColor("#e3e3e3"));
                    tradeCompanyLayout.addView(devider);
                }
                LinearLayout discountLayout = new LinearLayout(activityContext);
                discountLayout.setLayoutParams(new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                discountLayout.setOrientation(LinearLayout.HORIZONTAL);
                discountLayout.setGravity(Gravity.CENTER_VERTICAL);
                discountLayout.setPadding(iconLeft, iconMiddle, iconLeft, iconMiddle);
                if (!TextUtils.isEmpty(discountInfo.icon)) {
                    ImageView discountIcon = new ImageView(activityContext);
                    LinearLayout.LayoutParams iconLayoutParams = new LinearLayout.LayoutParams(
                            iconSize,
                            iconSize);
                    iconLayoutParams.rightMargin = iconLeft;
                    discountIcon.setLayoutParams(iconLayoutParams);
                    discountIcon.setScaleType(ScaleType.FIT_XY);
                    imageLoader.displayImage(
                            discountInfo.icon, discountIcon);
                    discountLayout.addView(discountIcon);
                }
                TextView discountTitle = new TextView(activityContext);
                discountTitle.setLayoutParams(new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

                discountTitle.setTextColor(Color.parseColor("#333333"));
                discountTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                discountTitle.setText(discountInfo.title);

                discountLayout.addView(discountTitle);
                tradeCompanyLayout.addView(discountLayout);
                discountInfoCount++;
            }
            tradeCompanyLayout.addView(tradeCompanyDetailText);
            // The store page opens only when the response has a store URL; the store name becomes
            // its title.
            tradeCompanyDetailText.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (goodsDetail != null && goodsDetail.obj != null
                            && goodsDetail.obj.store_infomation != null) {
                        String companyDetailUrl = goodsDetail.obj.store_infomation.url;
                        if (!TextUtils.isEmpty(companyDetailUrl)) {
                            Intent intent = new Intent(activityContext, TradeCompanyActivity.class);
                            intent.putExtra("url", goodsDetail.obj.store_infomation.url);
                            intent.putExtra("title", goodsDetail.obj.store_infomation.name);
                            startActivity(intent);
                            StatisticsHelper.logEvent(activityContext, pageName,"trade_detail_click");
                            StatisticsHelper.logTongjiEvent(GoodsDetailActivity.this,statsId, "trade_detail_click");
                        }
                    }
                }
            });
        }
    }

    /**
     * Opens the recipe stored in the card's tag; one instance serves all cards.
     */
    class RecipeClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            GoodsDetailRecipe recipe = (GoodsDetailRecipe) v.getTag();
            if (recipe != null && activityContext != null) {
                Intent intent = new Intent(activityContext, CookDetailActivity.class);
                intent.putExtra("dish_id", recipe.id);
                intent.putExtra("pre_title", "返回");
                activityContext.startActivity(intent);
            }
            StatisticsHelper.logEvent(activityContext, pageName, "recipe_click");
            StatisticsHelper.logTongjiEvent(GoodsDetailActivity.this, statsId, "recipe_click");
            
        }

    }

    /**
     * Compares window positions: when the floating tab sits above the in-page tab, the page is not
     * scrolled past it, so the floating copy is hidden.
     */
    private void hideSuspendIfOverlapping() {
        int[] locationButton = new int[2];
        suspendTabLayout.getLocationInWindow(locationButton);
        int[] locationButton2 = new int[2];
        tabLayout.getLocationInWindow(locationButton2);
        // 悬浮tab位于原tab上方时隐藏悬浮tab
        if (locationButton[1] < locationButton2[1]) {
            hideSuspendTab();
        }
    }

    /**
     * Handles both tab bars and the option row. A tab tap recolours the labels, animates the
     * indicator, swaps the fragment when the tab changes, and scrolls back up to the tab bar if
     * the page is scrolled beyond it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_tab_detail:
                // When isDoubleClick returns true the tap is dropped before any state changes.
                if (DebouncedClickListener.isDoubleClick()) {
                    break;
                }
                statTabSnapshot = 0;
                StatisticsHelper.logEvent(GoodsDetailActivity.this, pageName, "tab_detail_click");
                StatisticsHelper.logTongjiEvent(activityContext, statsId,"tab_detail_click");
                tabDetailText.setTextColor(activityContext.getResources().getColor(
                        R.color.light_red));
                tabShowText.setTextColor(Color.BLACK);
                // Slides from the current tab position back to 0.
                animateTabIndicator(tabIndex * tabWidth, 0);
                if (suspendTabLayout.getVisibility() == View.VISIBLE) {
                    suspendTabDetailText.setTextColor(activityContext.getResources().getColor(
                            R.color.light_red));
                    suspendTabShowText.setTextColor(Color.BLACK);
                    animateTabIndicator(tabIndex * tabWidth, 0);
                }
                tabIndex = 0;
                // The fragment is replaced only when the tab really changes; repeated taps on the
                // active tab only log and recolour.
                if (selectedTab != TAB_DETAIL) {
                    if (detailFragment == null) {
                        detailFragment = new DetailFragment();
                        detailFragment.setDetailResult(goodsDetail);
                    }
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.v_replace, detailFragment)
                            .commit();
                    selectedTab = TAB_DETAIL;
                    // Target scroll is the tab's top minus the 44dp title bar, so the tab ends
                    // just under the title.
                    if (scrollY > tabLayoutTop - DensityUtils.dpToPx(activityContext, 44)) {
                        scrollView.smoothScrollTo(0,
                                tabLayoutTop - DensityUtils.dpToPx(activityContext, 44));
                    }
                }
                this.reportTabStat();
                break;
            case R.id.tv_tab_show:
                statTabSnapshot = 1;
                if (DebouncedClickListener.isDoubleClick()) {
                    break;
                }
                StatisticsHelper.logEvent(GoodsDetailActivity.this, pageName, "tab_show_click");
                StatisticsHelper.logTongjiEvent(activityContext, statsId,"tab_show_click");
                tabShowText.setTextColor(activityContext.getResources().getColor(R.color.light_red));
                tabDetailText.setTextColor(Color.BLACK);
                animateTabIndicator(tabIndex * tabWidth, tabWidth);
                if (suspendTabLayout.getVisibility() == View.VISIBLE) {
                    suspendTabShowText.setTextColor(activityContext.getResources().getColor(
                            R.color.light_red));
                    suspendTabDetailText.setTextColor(Color.BLACK);
                    animateTabIndicator(tabIndex * tabWidth, tabWidth);
                }
                tabIndex = 1;
                if (selectedTab != TAB_SHOW) {
                    if (userShowFragment == null) {
                        userShowFragment = new UserShowFragment();
                        userShowFragment.setDetailResult(goodsDetail);
                    }
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.v_replace, userShowFragment)
                            .commit();
                    selectedTab = TAB_SHOW;
                    if (scrollY > tabLayoutTop - DensityUtils.dpToPx(activityContext, 44)) {
                        scrollView.smoothScrollTo(0,
                                tabLayoutTop - DensityUtils.dpToPx(activityContext, 44));
                    }
                }
                this.reportTabStat();
                break;
            // Opens the dialog with both the cart and buy buttons; the case falls through into
            // default, which only breaks.
            case R.id.ll_selector:
                showOptionDialog(1);
            default:
                break;
        }
    }

    /**
     * Builds the option dialog on first use and only reshows it afterwards. flag chooses the
     * buttons: 1 shows add-to-cart and buy, 2 shows a confirm button that buys, 3 a confirm button
     * that adds to the cart.
     */
    private void showOptionDialog(int flag) {
        StatisticsHelper.logEvent(this, pageName, "option_open_click");
        StatisticsHelper.logTongjiEvent(activityContext, statsId, "option_open_click");
        optionOpenTime = String.valueOf(System.currentTimeMillis() / 1000);
        if (optionDialog == null) {
            // A fresh selection is created with the dialog, keeping the rule that buyOption is
            // non-null only once the dialog exists.
            buyOption = new BuyGoodsOption();

            optionDialog = new AlertDialog.Builder(activityContext).create();
            // Logs how long the dialog stayed open, from optionOpenTime to the dismiss time in
            // seconds.
            optionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface arg0) {
                    String endTime = String.valueOf(System.currentTimeMillis() / 1000);
                    StatisticsHelper.logTongjiEvent(activityContext, statsId,
                            "opt_display_time_" + optionOpenTime + "," + endTime);
                }
            });
            // show() runs first; setting the content view afterwards replaces whatever the builder
            // installed. The attributes pin the window to the bottom at full width.
            optionDialog.show();
            Window win = optionDialog.getWindow();
            WindowManager.LayoutParams lp = win.getAttributes();
            lp.width = LayoutParams.MATCH_PARENT;
            lp.height = LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.BOTTOM;
            win.setAttributes(lp);
            win.setContentView(R.layout.dialog_goods_detail_select);
            win.setWindowAnimations(R.style.mystyle); // 设置窗口弹出动画
            optionDialog.setCanceledOnTouchOutside(true);
            ImageView dialogImageView = (ImageView) win.findViewById(R.id.iv_goods_icon);
            dialogPriceRedText = (TextView) win.findViewById(R.id.tv_goods_price_red);
            TextView dialogPriceBlackText = (TextView) win.findViewById(R.id.tv_goods_price_black);
            ImageView closeButton = (ImageView) win.findViewById(R.id.iv_close);
            closeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatisticsHelper.logEvent(GoodsDetailActivity.this, pageName, "option_close_click");
                    StatisticsHelper.logTongjiEvent(activityContext,statsId,"option_close_click");
                    optionDialog.dismiss();
                }
            });
            selectedOptionText = (TextView) win.findViewById(R.id.tv_goods_opt_select);
            LinearLayout opt1Layout = (LinearLayout) win.findViewById(R.id.ll_opt_1);
            TextView opt1TitleTextView = (TextView) win.findViewById(R.id.tv_opt_title1);
            LinearLayout opt2Layout = (LinearLayout) win.findViewById(R.id.ll_opt_2);
            TextView opt2TitleTextView = (TextView) win.findViewById(R.id.tv_opt_title2);

            confirmButton = (Button) win.findViewById(R.id.btn_comfirm);
            confirmButton.setVisibility(View.VISIBLE);
            reduceButton = (Button) win.findViewById(R.id.btn_reduce);
            addButton = (Button) win.findViewById(R.id.btn_add);
            quantityText = (TextView) win.findViewById(R.id.tv_num);
            quantityText.setText(String.valueOf(quantity));
            reduceButton.setOnClickListener(quantityListener);
            addButton.setOnClickListener(quantityListener);
            optionButtonsLayout = win.findViewById(R.id.ll_btns);
            optionButtonsLayout.setVisibility(View.GONE);
            dialogAddCartButton = (Button) win.findViewById(R.id.btn_add_shopcart);
            dialogBuyButton = (Button) win.findViewById(R.id.btn_buy);
            dialogAddCartButton.setOnClickListener(addCartWithStatsListener);
            dialogBuyButton.setOnClickListener(buyListener);

            // 一些变量初始化
            if (goodsDetail != null && goodsDetail.obj != null) {
                // Usable row width inside the dialog: display width minus 16dp on each side, so
                // 1080 − 96 = 984 on a 3x display.
                int scaleSize = displayWidth - DensityUtils.dpToPx(this, 16 * 2);
                dialogRowWidth = scaleSize;

                imageLoader.displayImage(goodsDetail.obj.image, dialogImageView);
                dialogPriceRedText.setText("￥ " + goodsDetail.obj.price);
                dialogPriceBlackText.setText("￥ " + goodsDetail.obj.market_price);
                dialogPriceBlackText.getPaint().setFlags(
                        Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); // 中划线
                // Builds level-one buttons, and level-two buttons when a second level exists;
                // opt_size becomes 1 or 2 to match.
                if (goodsDetail.obj.options != null & goodsDetail.obj.options.size() > 0) {
                    buyOption.opt_size = 1;
                    OptionsInfos optInfo = goodsDetail.obj.options.get(0);
                    if (!CommonUtils.isBlank(optInfo.title)) {
                        opt1TitleTextView.setText(optInfo.title);
                        opt1TitleTextView.setVisibility(View.VISIBLE);
                    } else
                        opt1TitleTextView.setVisibility(View.GONE);
                    for (int i = 0; i < optInfo.list.size(); i++) {
                        addOptionButton(opt1Layout, opt1CheckBoxes, scaleSize, optInfo, i,
                                opt1CheckListener);
                    }
                    // Reset so the level-two buttons start on a fresh row with the full width.
                    currentOptionRow = null;
                    dialogRowWidth = scaleSize;
                    if (goodsDetail.obj.options.size() > 1) {
                        buyOption.opt_size = 2;

                        OptionsInfos optInfo2 = goodsDetail.obj.options.get(1);
                        opt2TitleTextView.setText(optInfo2.title);
                        for (int i = 0; i < optInfo2.list.size(); i++) {
                            addOptionButton(opt2Layout, opt2CheckBoxes, scaleSize, optInfo2, i,
                                    opt2CheckListener);
                        }
                    } else {
                        opt2Layout.setVisibility(View.GONE);
                    }
                } else {
                    opt1Layout.setVisibility(View.GONE);
                    opt2Layout.setVisibility(View.GONE);
                }
            }

            // Measures the dialog content. Taller than the display gives display height − 100; an
            // empty measurement gives 392dp, which is also the fallback on any exception.
            try {
                LinearLayout groupRoot = (LinearLayout) win.findViewById(R.id.ll_dialog);
                DensityUtils.measureView(groupRoot);
                int height = groupRoot.getMeasuredHeight();
                if (height > displayHeight) {
                    height = displayHeight - 100;
                } else if (height < 1) {
                    height = DensityUtils.dpToPx(activityContext, 392);
                }
                lp.height = height;
            } catch (Exception e) {
                e.printStackTrace();
                lp.height = DensityUtils.dpToPx(activityContext, 392);
            }
        } else {
            optionDialog.show();
        }
        // Runs on every opening, so one dialog can switch between modes.
        if (flag == 1) {
            // 显示加入购物车和购买按钮
            confirmButton.setVisibility(View.GONE);
            optionButtonsLayout.setVisibility(View.VISIBLE);
        } else if (flag == 2) {
            // 确定按钮用于购买
            confirmButton.setVisibility(View.VISIBLE);
            confirmButton.setOnClickListener(buyListener);
            optionButtonsLayout.setVisibility(View.GONE);
        } else if (flag == 3) {// 加入购物车
            confirmButton.setVisibility(View.VISIBLE);
            confirmButton.setOnClickListener(addCartWithStatsListener);
            optionButtonsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 将规格按钮动态填充到LinearLayout中，一行放不下时换行
     *
     * @param optionLayout 要填充组件的容器
     * @param optionBoxList CheckBox集合
     */
    private void addOptionButton(LinearLayout optionLayout, List<CheckBox> optionBoxList,
            int scaleSize, OptionsInfos optInfo, int index,
            CompoundButton.OnCheckedChangeListener checkListener) {
        // Adds one option check box, wrapping to a new row when its measured width plus a 10dp gap
        // no longer fits. With row width 984 and buttons of 230 px including the gap, four fit
        // (984 → 64); the fifth gives −166, opens a new row and leaves 754.
        final OptionsInfo opt = optInfo.list.get(index);
        if (currentOptionRow == null) {
            currentOptionRow = (LinearLayout) View.inflate(this,
                    R.layout.item_material_row, null);
            currentOptionRow.setGravity(Gravity.FILL);
            optionLayout.addView(currentOptionRow);
        }
        // Stores the list position on the option; the check listeners use it as the index into the
        // check box lists.
        opt.index = index;
        View optionView = View.inflate(activityContext, R.layout.item_option_button,
                null);
        CheckBox btn = (CheckBox) optionView.findViewById(R.id.tv);
        btn.setTag(opt);
        optionBoxList.add(btn);
        btn.setText(opt.name);

        // Measured with no constraints, so the width is the label's natural width.
        Measure(btn);
        dialogRowWidth -= (btn.getMeasuredWidth() + DensityUtils.dpToPx(activityContext,
                10));

        if (dialogRowWidth < 0) {
            dialogRowWidth = scaleSize - btn.getMeasuredWidth()
                    - DensityUtils.dpToPx(activityContext, 10);
            currentOptionRow = (LinearLayout) View.inflate(this,
                    R.layout.item_material_row, null);
            currentOptionRow.setGravity(Gravity.FILL);
            optionLayout.addView(currentOptionRow);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) currentOptionRow
                    .getLayoutParams();
            lp.topMargin = DensityUtils.dpToPx(this, 10);
        }
        // With a single level, select_self decides whether the option can be chosen; other values
        // leave the box as inflated.
        if (goodsDetail.obj.options.size() == 1) {
            if (opt.select_self == 1) {
                btn.setEnabled(true);
            } else if (opt.select_self == 0) {
                btn.setEnabled(false);
            }
        }
        btn.setOnCheckedChangeListener(checkListener);
        currentOptionRow.addView(optionView);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) optionView
                .getLayoutParams();
        params.rightMargin = DensityUtils.dpToPx(this, 10);
    }

    /**
     * Results go first to the handler that umSocialService gives for this request code, when there
     * is one. Login request codes then repeat the action that needed the login.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        e ssoHandler = umSocialService.c().a(requestCode);
        if (ssoHandler != null) {
            ssoHandler.a(requestCode, resultCode, data);
        }
        if (requestCode == REQUEST_LOGIN_BUY) {
            // Only result codes 201 and 101 are treated as a completed login, and the session is
            // checked again before acting.
            if (resultCode == 201 || resultCode == 101) {
                if (UserSession.getInstance().isLoggedIn()) {
                    startBuyFlow();
                }
            }
        } else if (requestCode == REQUEST_LOGIN_KEFU) {
            if (resultCode == 201 || resultCode == 101) {
                if (UserSession.getInstance().isLoggedIn()) {
                    Intent messageIntent = new Intent(activityContext, PrivateMessageActivity.class);
                    messageIntent.putExtra("msg_type", "4");
                    messageIntent.putExtra("user_id", goodsDetail.obj.kefu.user_id);
                    messageIntent.putExtra("user_name", goodsDetail.obj.kefu.user_name);
                    messageIntent.putExtra("goods_id", goodsDetail.obj.id);
                    startActivity(messageIntent);
                }
            }
        } else if (requestCode == REQUEST_LOGIN_CART) {
            if (resultCode == 201 || resultCode == 101) {
                if (UserSession.getInstance().isLoggedIn()) {
                    addToCart(false);
                }
            }
        } else if (requestCode == REQUEST_LOGIN_ADD_SHOP_CART) {
            if (resultCode == 201 || resultCode == 101) {
                if (UserSession.getInstance().isLoggedIn()) {
                    addToCart(true);
                }
            }
        } else if (requestCode == REQUEST_LOGIN_FOR_BUY_NOW) {
            if (resultCode == 201 || resultCode == 101) {
                if (UserSession.getInstance().isLoggedIn()) {
                    Intent intent = new Intent(activityContext, ShopCartActivity.class);
                    intent.putExtra("goods_id", goodsId);
                    intent.putExtra("goods_source", sourceContent);
                    intent.putExtra("goodsSource", goodsSource);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Back from a page opened by a notification starts the main screen first; either way the page
     * finishes.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (notifyFromPush) {
                Intent intent = new Intent(getApplicationContext(), MainActivity2.class);
                intent.putExtra("notify", true);
                startActivity(intent);
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Checks the option selection in buy mode and, once complete, opens order completion with the
     * selection, source, id, first picture, title and unit price.
     */
    private void startBuyFlow() {

        checkOptionsThen(2, false, new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (optionDialog != null && optionDialog.isShowing())
                    optionDialog.dismiss();
                Intent intent = new Intent(activityContext, CompleteOrderActivity.class);
                intent.putExtra("goods_opt", buyOption);
                intent.putExtra("sourceContent", sourceContent);
                intent.putExtra("goods_id", goodsDetail.obj.id);
                // Uses the first carousel image's small version, or the single image field when
                // the carousel is empty.
                intent.putExtra("goods_pic_url", (goodsDetail.obj.images != null && !goodsDetail.obj.images.isEmpty())
                        ? goodsDetail.obj.images.get(0).small : goodsDetail.obj.image);
                intent.putExtra("goods_name", goodsDetail.obj.title);
                intent.putExtra("goods_unit_price", goodsDetail.obj.price);
                intent.putExtra("goodsSource", goodsSource);
                activityContext.startActivity(intent);
            }

        });

    }

    /**
     * Runs listener at once for items without options. click=true always opens the dialog in mode
     * flag. Otherwise the dialog opens when nothing was ever selected; a partial selection shows a
     * toast naming the missing level if the dialog is open, or reopens it. Only a full selection
     * runs listener.
     */
    private void checkOptionsThen(int flag, boolean click, OnClickListener listener) {
        // 无规格，直接执行
        if (goodsDetail.obj.options == null
                || (goodsDetail.obj.options != null && goodsDetail.obj.options.size() == 0)) {
            if (listener != null)
                listener.onClick(null);
            return;
        }

        // The bottom add-to-cart path arrives here with click true, so it never submits without
        // showing the dialog first.
        if (click) {
            showOptionDialog(flag);
        } else if (this.buyOption == null) {
            showOptionDialog(flag);
        } else {
            // One level needs both the id and name of the level-one choice.
            if (this.buyOption.opt_size == 1) {// 1层规格
                if (!CommonUtils.isBlank(this.buyOption.opt1_id)
                        && !CommonUtils.isBlank(this.buyOption.opt1_name)) {
                    // 已选好规格
                    if (listener != null)
                        listener.onClick(null);
                } else {
                    // 没有选中第一个层规格
                    if (optionDialog.isShowing()) {
                        // Relies on optionDialog existing whenever buyOption does, which
                        // showOptionDialog guarantees.
                        Toast.makeText(this, "请选择" + goodsDetail.obj.options.get(0).title,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        showOptionDialog(flag);
                    }
                }
            } else if (this.buyOption.opt_size == 2) {// 2层规格
                // 1 2层都没有选
                if (CommonUtils.isBlank(this.buyOption.opt1_id)
                        && CommonUtils.isBlank(this.buyOption.opt1_name)
                        && CommonUtils.isBlank(this.buyOption.opt2_id)
                        && CommonUtils.isBlank(this.buyOption.opt2_name)) {
                    // Neither level chosen: the toast names both level titles.
                    OptionsInfos optInfo = goodsDetail.obj.options.get(0);
                    OptionsInfos optInfo2 = goodsDetail.obj.options.get(1);
                    if (optionDialog.isShowing()) {
                        Toast.makeText(this,
                                "请选择" + optInfo.title + "和" + optInfo2.title,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        showOptionDialog(flag);
                    }
                } else if (CommonUtils.isBlank(this.buyOption.opt1_id)
                        && CommonUtils.isBlank(this.buyOption.opt1_name)
                        && !CommonUtils.isBlank(this.buyOption.opt2_id)
                        && !CommonUtils.isBlank(this.buyOption.opt2_name)) {
                    // 只选了第二层规格
                    OptionsInfos optInfo = goodsDetail.obj.options.get(0);
                    if (optionDialog.isShowing()) {
                        Toast.makeText(this, "请选择" + optInfo.title, Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        showOptionDialog(flag);
                    }
                } else if (!CommonUtils.isBlank(this.buyOption.opt1_id)
                        && !CommonUtils.isBlank(this.buyOption.opt1_name)
                        && CommonUtils.isBlank(this.buyOption.opt2_id)
                        && CommonUtils.isBlank(this.buyOption.opt2_name)) {// 只选了第一层规格
                    OptionsInfos optInfo = goodsDetail.obj.options.get(1);
                    if (optionDialog.isShowing()) {
                        Toast.makeText(this, "请选择" + optInfo.title, Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        showOptionDialog(flag);
                    }

                } else if (!CommonUtils.isBlank(this.buyOption.opt1_id)
                        && !CommonUtils.isBlank(this.buyOption.opt1_name)
                        && !CommonUtils.isBlank(this.buyOption.opt2_id)
                        && !CommonUtils.isBlank(this.buyOption.opt2_name)) {
                    if (listener != null)
                        listener.onClick(null);
                }
            }
        }
    }

    /**
     * Inverts its argument for checkOptionsThen. false, from the page button, always opens the
     * cart dialog; true, from the dialog, checks the selection and submits.
     */
    private void addToCart(boolean click) {
        checkOptionsThen(3, !click, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (optionDialog != null && optionDialog.isShowing())
                    optionDialog.dismiss();
                submitCartRequest();
            }
        });
    }

    /**
     * Sends the add request with the same version and Basic credentials as the detail request.
     * Success shows the server message or a default, and code 1 also updates the cart counter and
     * red dot and sets result 9999.
     */
    private void submitCartRequest() {
        showLoading();
        String version = "Version:foodapp" + CommonUtils.getVersionName(this) + ";udid:"
                + deviceId;
        Map<String, String> headers = new HashMap<String, String>();
        try {
            if (UserSession.getInstance().userInfo != null) {
                String uId = UserSession.getInstance().userInfo.email;
                String pwd = UserSession.getInstance().userInfo.password;
                String str = uId + ":" + pwd;
                byte[] afterStr = str.getBytes("utf-8");
                String encode = Base64Encoder.encode(afterStr);
                headers.put("Authorization", "Basic " + encode);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Map<String, String> encryptParams = buildCartParams();
        UILApplication.dataManager.request("http://api.foodapp.example/v5/do_shopping_cart.php", BaseResult.class, version, headers, encryptParams, new ContextResponseListener(this, "") {
            @Override
            public void onBaseResponse(final Object response) {
                closeLoading();
                BaseResult result = (BaseResult) response;
                if (result != null) {
                    String msg = "成功加入购物车";
                    if (!TextUtils.isEmpty(result.msg)) {
                        msg = result.msg;
                    }
                    Toast.makeText(activityContext, msg, Toast.LENGTH_SHORT).show();
                    // Only code 1 counts as added; other codes still show the server's message.
                    if (result.code == 1) {
                        ShopCartCounter.getInstance().addGoods(goodsId, quantity);
                        if (cartRedDot != null) {
                            cartRedDot.setVisibility(View.VISIBLE);
                        }
                        setResult(9999);
                    }
                } else {
                    Toast.makeText(activityContext, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                closeLoading();
                Toast.makeText(activityContext, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Example: goods 88, quantity 2, level ids a1 and b2 give do=add, goods_id=88, num=2,
     * opid0=a1, opid1=b2. Each level id is sent only when that level exists and was chosen.
     */
    private HashMap<String, String> buildCartParams() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("do", "add");
        params.put("goods_id", goodsDetail.obj.id);
        params.put("num", String.valueOf(quantity));
        if (!TextUtils.isEmpty(goodsSource)) {
            params.put("goodsSource", goodsSource);
        }
        if (buyOption != null) {
            if (buyOption.opt_size > 0 && buyOption.opt1_id != null) {
                params.put("opid0", buyOption.opt1_id);
            }
            if (buyOption.opt_size > 1 && buyOption.opt2_id != null) {
                params.put("opid1", buyOption.opt2_id);
            }
        }
        return params;
    }

    /**
     * 动态计算组件所占宽高
     *
     * @param v 需要计算占据宽度的组件
     */
    public void Measure(View v) {
        // UNSPECIFIED specs let the view report its natural size, which addOptionButton reads from
        // getMeasuredWidth.
        int width = View.MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int height = View.MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        v.measure(width, height);
    }

    /**
     * 刷新页面上规格选择区域的概要文字
     */
    public void refreshOptionSummary() {
        // Sets the page's option text: the level titles when nothing is chosen, a prompt naming
        // the missing level when only one of two is chosen, or the chosen names.
        if (buyOption != null) {
            if (buyOption.opt_size == 1) {
                if (CommonUtils.isBlank(buyOption.opt1_name)) {
                    optionTitleText.setText(CommonUtils.nullToEmpty(goodsDetail.obj.options
                            .get(0).title));
                } else {
                    optionTitleText.setText(buyOption.opt1_name);
                }
            } else if (buyOption.opt_size == 2) {
                if (CommonUtils.isBlank(buyOption.opt1_name) && CommonUtils.isBlank(buyOption.opt2_name)) {
                    String optionTitle = CommonUtils
                            .nullToEmpty(goodsDetail.obj.options.get(0).title);
                    if (goodsDetail.obj.options.size() > 1) {
                        optionTitle += CommonUtils
                                .nullToEmpty(goodsDetail.obj.options.get(1).title);
                    }
                    optionTitleText.setText(optionTitle);
                } else if (!CommonUtils.isBlank(buyOption.opt1_name)
                        && CommonUtils.isBlank(buyOption.opt2_name)) {
                    optionTitleText.setText(" 请选择" + goodsDetail.obj.options.get(1).title);
                } else if (CommonUtils.isBlank(buyOption.opt1_name)
                        && !CommonUtils.isBlank(buyOption.opt2_name)) {
                    optionTitleText.setText(" 请选择" + goodsDetail.obj.options.get(0).title);
                } else {
                    optionTitleText.setText(buyOption.opt1_name + "  " + buyOption.opt2_name);
                }
            }
        }
    }

    /**
     * Reads the status bar height from the visible display frame. When that top is 0 it looks up
     * the status_bar_height dimension through reflection on the internal resource class. Any
     * failure there leaves 0.
     */
    @Override
    public int getStatusHeight(Activity activity) {
        // 状态栏高度
        int statusBarHeight = 0;

        // 获取状态栏高度
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        statusBarHeight = frame.top;

        // The frame top is 0 before the window is laid out, which is the case when onCreate calls
        // this.
        if (statusBarHeight == 0) {
            Class<?> c = null;

            Object obj = null;

            Field field = null;

            int x = 0;

            try {
                c = Class.forName("com.android.internal.R$dimen");

                obj = c.newInstance();

                field = c.getField("status_bar_height");

                x = Integer.parseInt(field.get(obj).toString());

                statusBarHeight = activity.getResources().getDimensionPixelSize(x);

            } catch (ClassNotFoundException e1) {
                e1.printStackTrace();

            } catch (IllegalAccessException e1) {
                e1.printStackTrace();

            } catch (InstantiationException e) {
                e.printStackTrace();

            } catch (NumberFormatException e) {
                e.printStackTrace();

            } catch (IllegalArgumentException e) {
                e.printStackTrace();

            } catch (SecurityException e) {
                e.printStackTrace();

            } catch (NoSuchFieldException e) {
                e.printStackTrace();

            }

        }

        return statusBarHeight;

    }

    /**
     * 每次进入商品页面初始化统计标示
     */
    public void resetStatState() {
        // Starts a new statistics period at the current time with every snapshot at 0; onCreate
        // calls it once per page.
        statStartTime = String.valueOf(System.currentTimeMillis() / 1000);
        statSelectSnapshot = 0;
        statTabSnapshot = 0;
        statOptSnapshot = 0;
        statFragmentSnapshot = 0;
        statScrollSnapshot = 0;
        statScrollSnapshotPrev = 0;
    }

    /**
     * 统计点击两个TabBar按钮的情况
     * 表示停留在统计相关的哪个实际停留在哪个按钮，哪个状态上
     */
    public void reportTabStat() {
        // Logs the state being left and starts a new period. Example: moving to the show tab with
        // scroll 1 and inner tab 0 logs stop_1_select_1_0_time_<start>,<now>, then stores these
        // values as the reported ones.
        if (statTabSnapshot != statSelectSnapshot
                || statScrollSnapshot != statScrollSnapshotPrev
                || statFragmentSnapshot != statOptSnapshot) {
            String time = String.valueOf(System.currentTimeMillis() / 1000);
            StringBuilder sb = new StringBuilder();
            sb.append("stop_").append(statScrollSnapshot).append("_select_").append(statTabSnapshot)
                    .append("_").append(statFragmentSnapshot)
                    .append("_time_").append(statStartTime).append(",").append(time);
            StatisticsHelper.logTongjiEvent(this, statsId,sb.toString());
            statSelectSnapshot = statTabSnapshot;
            statScrollSnapshotPrev = statScrollSnapshot;
            statOptSnapshot = statFragmentSnapshot;
            statStartTime = time;
        }
    }

    /**
     * 离开商品页面时统计页面展示时间
     */
    public void reportPageDuration() {
        // Pairs the entry time saved in onStart with now, both in seconds.
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        StatisticsHelper.logTongjiEvent(this, statsId,"page_show_time_" + openTimeStamp
                + "," + time);
    }

    /**
     * Pager adapter for the top pictures. It reports a huge count so swipes appear endless, maps
     * each position onto the real image list, and opens a preview of all images on tap.
     */
    public class ImagePagerAdapter extends PagerAdapter implements com.caltarel.meishi.adapter.SelectionState {
        public ArrayList<ImageView> pageViews = new ArrayList<ImageView>();
        public ArrayList<TopicImageModel> pageTopicModels = new ArrayList<TopicImageModel>();

        /**
         * Copies the views and builds preview models from the image list; a null list leaves the
         * models empty.
         */
        public ImagePagerAdapter(ArrayList<ImageView> pageViews,
                ArrayList<ShowImageInfo> detailPageInfos) {
            this.pageViews.addAll(pageViews);
            if (detailPageInfos != null) {
                for (int i = 0; i < detailPageInfos.size(); i++) {
                    ShowImageInfo info = detailPageInfos.get(i);
                    TopicImageModel model = new TopicImageModel();
                    model.big = info.big;
                    model.height = info.height;
                    model.small = info.small;
                    model.width = info.width;
                    pageTopicModels.add(model);
                }
            }
        }

        @Override
        public int getCount() {
            // 0 images give 0 pages and 1 image gives 1 page, so neither loops; two or more give
            // Integer.MAX_VALUE pages.
            return pageViews.size() == 0 ? 0 : pageViews.size() == 1 ? 1 : Integer.MAX_VALUE;
        }

        // the dots indicator counts the real pages of this looping pager
        public boolean isSelected() {
            // True only when there are at least two real pages to mark.
            return pageViews.size() > 1;
        }

        public int getSelectionCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Pages are never removed here; instantiateItem detaches a reused view from its old parent
         * instead.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Position 21003 with 4 images maps to image 3; the same ImageView serves every
            // position with that remainder.
            position = position % pageViews.size();
            final int index = position;
            ImageView v = pageViews.get(position);
            // The shared view may still sit in the pager at another position, so it is removed
            // before being added again.
            if (v.getParent() != null) {
                ((ViewGroup) v.getParent()).removeView(v);
            }
            ShowImageInfo imageInfo = goodsDetail.obj.images.get(position % pageViews.size());
            if (imageInfo != null) {
                imageLoader.displayImage(imageInfo.big, v);
            }
            v.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    StatisticsHelper.logTongjiEvent(activityContext,statsId,"detail_top_img_click_" + index);
                    StatisticsHelper.logEvent(activityContext, pageName,"detail_top_img_click_" + index);
                    new PicturePreviewDialog2(activityContext, imageLoader)
                            .show2(pageTopicModels, index);
                }
            });
            container.addView(v);
            return v;
        }

    }

    /**
     * Second tab: user posts and Q&A entries from the detail result, switched by a radio group. A
     * load-more link opens the full list for whichever is shown. It reads the host activity's
     * goodsSource, statistics fields and static ids.
     */
    @SuppressLint("ValidFragment")
    public static class UserShowFragment extends BaseFragment {
        private GoodsDetailResult detailResult;
        private LinearLayout userShowLayout;
        private LinearLayout qaLayout;
        private ImageView emptyImage;
        private TextView loadMoreText;
        private RadioGroup tabRadioGroup;
        GoodsDetailActivity hostActivity;
        View rootView;

        public UserShowFragment() {

        }

        public void setDetailResult(GoodsDetailResult result) {
            this.detailResult = result;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The host is cast once here; onCreateView and its listeners rely on it.
            hostActivity = (GoodsDetailActivity) getActivity();
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);

            if (detailResult != null) {
                outState.putSerializable("detailResult", detailResult);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            rootView = inflater.inflate(R.layout.fragment_user_show, null);
            // A recreated fragment takes the result saved in onSaveInstanceState, since
            // setDetailResult is not called again.
            if (savedInstanceState != null) {
                detailResult = (GoodsDetailResult) savedInstanceState
                        .getSerializable("detailResult");
            }
            loadMoreText = (TextView) rootView.findViewById(R.id.tv_load_more);
            userShowLayout = (LinearLayout) rootView.findViewById(R.id.ll_user_show);
            qaLayout = (LinearLayout) rootView.findViewById(R.id.ll_user_qa);
            qaLayout.setVisibility(View.GONE);

            emptyImage = (ImageView) rootView.findViewById(R.id.iv_no_content);
            tabRadioGroup = (RadioGroup) rootView.findViewById(R.id.rg_user);
            // Switching the inner tab swaps the two lists, shows the empty image when the visible
            // list has no children, and reports the change through reportTabStat.
            tabRadioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId) {
                        case R.id.rbtn_user_show:
                            StatisticsHelper.logEvent(hostActivity, pageName,"UserShow_show_click");
                            StatisticsHelper.logTongjiEvent(hostActivity, statsId,"UserShow_show_click");
                            hostActivity.statFragmentSnapshot = 0;
                            qaLayout.setVisibility(View.GONE);
                            userShowLayout.setVisibility(View.VISIBLE);
                            if (userShowLayout.getChildCount() == 0) {
                                emptyImage.setVisibility(View.VISIBLE);
                                loadMoreText.setVisibility(View.GONE);
                            } else {
                                emptyImage.setVisibility(View.GONE);
                                loadMoreText.setVisibility(View.VISIBLE);
                            }
                            hostActivity.reportTabStat();
                            break;
                        case R.id.rbtn_user_qa:
                            hostActivity.statFragmentSnapshot = 1;
                            StatisticsHelper.logEvent(hostActivity, pageName,"UserQa_show_click");
                            StatisticsHelper.logTongjiEvent(hostActivity, statsId,"UserQa_show_click");
                            qaLayout.setVisibility(View.VISIBLE);
                            userShowLayout.setVisibility(View.GONE);
                            if (qaLayout.getChildCount() == 0) {
                                emptyImage.setVisibility(View.VISIBLE);
                                loadMoreText.setVisibility(View.GONE);
                            } else {
                                emptyImage.setVisibility(View.GONE);
                                loadMoreText.setVisibility(View.VISIBLE);
                            }
                            hostActivity.reportTabStat();
                            break;
                    }
                }
            });
            // Opens the full list for the checked inner tab; only the user show page also receives
            // goodsSource.
            loadMoreText.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent;
                    switch (tabRadioGroup.getCheckedRadioButtonId()) {
                        case R.id.rbtn_user_show:
                            intent = new Intent(hostActivity, UserShowActivity.class);
                            intent.putExtra("id", detailResult.obj.id);
                            intent.putExtra("goodsSource", hostActivity.goodsSource);
                            hostActivity.startActivity(intent);
                            StatisticsHelper.logEvent(hostActivity, pageName,"UserShow_loadmore_show_click");
                            StatisticsHelper.logTongjiEvent(hostActivity,statsId,"UserShow_loadmore_show_click");
                            break;
                        case R.id.rbtn_user_qa:
                            intent = new Intent(hostActivity, QaActivity.class);
                            intent.putExtra("id", detailResult.obj.id);
                            hostActivity.startActivity(intent);
                            StatisticsHelper.logEvent(hostActivity, pageName,"Qa_loadmore_show_click");
                            StatisticsHelper.logTongjiEvent(hostActivity,statsId,"Qa_loadmore_show_click");
                            break;
                    }
                }
            });
            // One row per user post, with up to four thumbnails; each thumbnail's tag records its
            // image and post index for the preview.
            boolean isEmpty = true;
            if (detailResult != null && detailResult.obj.shaidan != null) {
                for (int i = 0; i < detailResult.obj.shaidan.size(); i++) {
                    UserShowInfo showInfo = detailResult.obj.shaidan.get(i);
                    if (showInfo != null) {
                        View userShowView = View
                                .inflate(hostActivity, R.layout.item_user_shandan, null);
                        ImageView userImage = (ImageView) userShowView
                                .findViewById(R.id.iv_user_head);
                        TextView userNameText = (TextView) userShowView
                                .findViewById(R.id.tv_user_name);
                        TextView showTitleText = (TextView) userShowView
                                .findViewById(R.id.tv_show_title);
                        LinearLayout topicImageLayout = (LinearLayout) userShowView
                                .findViewById(R.id.ll_topic_image);
                        TextView timeText = (TextView) userShowView.findViewById(R.id.tv_time);
                        // Four thumbnails share the width left after 44dp: 1080 px minus 132 px is
                        // 948, so each is 237 px square.
                        int imageWidth = (screenWidth - DensityUtils.dpToPx(hostActivity,
                                44)) / 4;
                        if (showInfo.imgs != null && showInfo.imgs.size() > 0) {
                            topicImageLayout.setVisibility(View.VISIBLE);
                            ImageView imageView1 = (ImageView) userShowView
                                    .findViewById(R.id.iv_topic_image1);
                            ImageView imageView2 = (ImageView) userShowView
                                    .findViewById(R.id.iv_topic_image2);
                            ImageView imageView3 = (ImageView) userShowView
                                    .findViewById(R.id.iv_topic_image3);
                            ImageView imageView4 = (ImageView) userShowView
                                    .findViewById(R.id.iv_topic_image4);
                            imageView1.setLayoutParams(new LinearLayout.LayoutParams(
                                    imageWidth, imageWidth));

                            LinearLayout.LayoutParams imageParams = new LayoutParams(
                                    imageWidth, imageWidth);
                            imageParams.leftMargin = DensityUtils.dpToPx(hostActivity, 4);
                            imageView2.setLayoutParams(imageParams);
                            imageView3.setLayoutParams(imageParams);
                            imageView4.setLayoutParams(imageParams);

                            UserShowInfo.ShowImageInfo info1 = showInfo.imgs.get(0);
                            imageLoader.displayImage(info1.small, imageView1);
                            imageView1.setTag(new ImageTag(0, i));
                            imageView1.setOnClickListener(new ShowImageClickListener());
                            if (showInfo.imgs.size() > 1) {
                                UserShowInfo.ShowImageInfo info2 = showInfo.imgs.get(1);
                                imageLoader.displayImage(info2.small, imageView2);
                                imageView2.setTag(new ImageTag(1, i));
                                imageView2.setOnClickListener(new ShowImageClickListener());
                            }
                            if (showInfo.imgs.size() > 2) {
                                UserShowInfo.ShowImageInfo info3 = showInfo.imgs.get(2);
                                imageLoader.displayImage(info3.small, imageView3);
                                imageView3.setTag(new ImageTag(2, i));
                                imageView3.setOnClickListener(new ShowImageClickListener());
                            }
                            if (showInfo.imgs.size() > 3) {
                                UserShowInfo.ShowImageInfo info4 = showInfo.imgs.get(3);
                                imageLoader.displayImage(info4.small, imageView4);
                                imageView4.setTag(new ImageTag(3, i));
                                imageView4.setOnClickListener(new ShowImageClickListener());
                            }
                        } else {
                            topicImageLayout.setVisibility(View.GONE);
                        }

                        if (showInfo.user_info != null) {
                            imageLoader.displayImage(showInfo.user_info.avatar, userImage);
                            BitmapUtils.setUserVerified(userImage, showInfo.user_info);
                            userNameText.setText(showInfo.user_info.user_name);
                        }
                        showTitleText.setText(showInfo.summary);
                        timeText.setText(showInfo.time);
                        userShowLayout.addView(userShowView);
                    }
                    // The list counts as non-empty once shaidan has any entry.
                    isEmpty = false;
                }
            }
            if (isEmpty) {
                emptyImage.setVisibility(View.VISIBLE);
                loadMoreText.setVisibility(View.GONE);
            } else {
                emptyImage.setVisibility(View.GONE);
                loadMoreText.setVisibility(View.VISIBLE);
            }

            // Q&A rows are built up front but stay hidden until the Q&A inner tab is chosen.
            if (detailResult != null && detailResult.obj.qa_list != null) {
                for (int i = 0; i < detailResult.obj.qa_list.size(); i++) {
                    GoodsDetailResult.QaInfo info = detailResult.obj.qa_list.get(i);
                    View userQAView = View.inflate(hostActivity, R.layout.item_goods_user_qa, null);
                    ImageView imageView = (ImageView) userQAView.findViewById(R.id.iv_avatar);
                    ImageView qIconImageView = (ImageView) userQAView.findViewById(R.id.iv_q_icon);
                    ImageView aIconImageView = (ImageView) userQAView.findViewById(R.id.iv_a_icon);
                    TextView userNameText = (TextView) userQAView.findViewById(R.id.tv_user_name);
                    TextView timeText = (TextView) userQAView.findViewById(R.id.tv_user_time);
                    TextView qText = (TextView) userQAView.findViewById(R.id.tv_q_icon);
                    TextView aText = (TextView) userQAView.findViewById(R.id.tv_a_icon);
                    if (info.user_info != null) {
                        imageLoader.displayImage(info.user_info.avatar, imageView);
                        BitmapUtils.setUserVerified(imageView, info.user_info);
                        userNameText.setText(info.user_info.user_name);
                    }
                    timeText.setText(info.time);
                    imageLoader.displayImage(info.q_icon, qIconImageView);
                    imageLoader.displayImage(info.a_icon, aIconImageView);
                    qText.setText(info.q);
                    // The answer is prefixed with a label, and only the label's characters get the
                    // blue colour.
                    SpannableStringBuilder spBuilder = new SpannableStringBuilder("商城客服：" + info.a);
                    spBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#4ec7ee")), 0,
                            "商城客服：".length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    aText.setText(spBuilder);
                    qaLayout.addView(userQAView);
                }
            }
            // Delayed 50 ms so the new content has been laid out before the floating tab's
            // position is compared.
            rootView.postDelayed(new Runnable() {

                @Override
                public void run() {
                    hostActivity.hideSuspendIfOverlapping();
                }
            }, 50);
            return rootView;
        }

        /**
         * Previews every image of the tapped post, opening at the tapped one; showIndex and
         * imageIndex come from ImageTag.
         */
        class ShowImageClickListener implements OnClickListener {

            @Override
            public void onClick(View v) {
                ImageTag tag = (ImageTag) v.getTag();
                UserShowInfo showInfo = detailResult.obj.shaidan.get(tag.showIndex);
                ArrayList<TopicImageModel> models = new ArrayList<TopicImageModel>();
                for (UserShowInfo.ShowImageInfo info : showInfo.imgs) {
                    TopicImageModel model = new TopicImageModel();
                    model.big = info.big;
                    models.add(model);
                }
                if (showInfo != null) {
                    new PicturePreviewDialog2(hostActivity, imageLoader).show2(models,
                            tag.imageIndex);
                }
            }
        }

        /**
         * Position of a thumbnail: imageIndex within the post's images, showIndex within shaidan.
         */
        static class ImageTag {
            public int imageIndex;
            public int showIndex;

            public ImageTag(int imageIndex, int showIndex) {
                this.imageIndex = imageIndex;
                this.showIndex = showIndex;
            }
        }
    }

    /**
     * First tab: the item's detail entries as text blocks and full-width images. Tapping an image
     * opens a preview of all detail images at that one.
     */
    @SuppressLint("ValidFragment")
    public static class DetailFragment extends BaseFragment {
        private GoodsDetailResult detailResult;
        ArrayList<TopicImageModel> detailImageModels = new ArrayList<TopicImageModel>();
        LinearLayout detailImageLayout;
        GoodsDetailActivity hostActivity;
        View rootView;

        public DetailFragment() {

        }

        public void setDetailResult(GoodsDetailResult result) {
            this.detailResult = result;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            hostActivity = (GoodsDetailActivity) getActivity();
        }

        /**
         * Saves the result so a recreated fragment can rebuild its content in onCreateView.
         */
        @Override
        public void onSaveInstanceState(Bundle outState) {
            if (detailResult != null) {
                outState.putSerializable("detailResult", detailResult);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            rootView = inflater.inflate(R.layout.fragment_goods_details, null);
            if (savedInstanceState != null) {
                detailResult = (GoodsDetailResult) savedInstanceState
                        .getSerializable("detailResult");
            }

            detailImageLayout = (LinearLayout) rootView.findViewById(R.id.ll_detail_image);
            fillDetailImages();
            // Waits 50 ms for layout, then lets the host hide the floating tab if it no longer
            // covers the tab bar.
            rootView.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (hostActivity != null) {
                        hostActivity.hideSuspendIfOverlapping();
                    }
                }
            }, 50);
            return rootView;
        }

        /**
         * Builds one view per detail entry, in order. Entries of type "2" become text; any other
         * type becomes an image when image info is present.
         */
        private void fillDetailImages() {
            if (detailResult == null || detailResult.obj == null
                    || detailResult.obj.detail == null) {
                return;
            }
            LinearLayout parent = detailImageLayout;
            int index = 0;
            Context activityContext = hostActivity;
            for (int i = 0; i < detailResult.obj.detail.size(); i++) {
                DetailInfo info = detailResult.obj.detail.get(i);

                // Text blocks get 10dp side and 5dp vertical margins at 16sp.
                if ("2".equals(info.type)) {
                    TextView textView = new TextView(activityContext);
                    android.widget.LinearLayout.LayoutParams layoutParams = new LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(DensityUtils.dpToPx(activityContext, 10),
                            DensityUtils.dpToPx(activityContext, 5),
                            DensityUtils.dpToPx(activityContext, 10),
                            DensityUtils.dpToPx(activityContext, 5));
                    textView.setLayoutParams(layoutParams);
                    textView.setTextSize(16);
                    textView.setText(detailResult.obj.detail.get(i).content);
                    parent.addView(textView);
                } else {
                    ShowImageInfo showImageInfo = info.image;
                    if (showImageInfo != null) {
                        ImageView imageView = new ImageView(activityContext);
                        String img_url = showImageInfo.small;
                        // Images fill the fragment's screen width at their aspect ratio: 640×960
                        // on a 1080 px screen becomes 1080×1620.
                        int width = Integer.valueOf(showImageInfo.width);
                        int height = Integer.valueOf(showImageInfo.height);
                        LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(
                                this.screenWidth, (int) (this.screenWidth * height * 1.0 / width));
                        imageLayoutParams.setMargins(0, 0, 0, 0);
                        imageView.setLayoutParams(imageLayoutParams);
                        imageView.setScaleType(ScaleType.FIT_XY);
                        imageLoader.displayImage(img_url, imageView);
                        TopicImageModel imageModel = new TopicImageModel();
                        imageModel.big = img_url;
                        imageModel.width = width;
                        imageModel.height = height;
                        detailImageModels.add(imageModel);
                        // Counts images only, so the tag matches the image's position in
                        // detailImageModels even when text blocks come between them.
                        imageView.setTag(index++);
                        imageView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Integer position = (Integer) v.getTag();
                                StatisticsHelper.logTongjiEvent(hostActivity, statsId,"detail_img_click_" + position + "");
                                StatisticsHelper.logEvent(hostActivity, pageName,"detail_img_click_" + position + "");
                                new PicturePreviewDialog2(hostActivity, imageLoader).show2(detailImageModels,
                                        position);
                            }
                        });
                        parent.addView(imageView);
                    }
                }
            }
        }

    }
}
