/*
 * Drives the mall tab. One JSON request fills a list header with a top ad pager, banner rows,
 * category icons, a two-column product grid, a trial card and a flash-sale strip, while the list
 * body pages through further products. loadMall fetches the first page and rebuilds every section.
 * loadMore fetches later pages and only appends list items, and both share the requesting flag,
 * page and mallResult. The top pager advances itself every five seconds through autoScrollHandler,
 * which lifecycle, hide/show and touch events stop and restart. A response can also arm a popup
 * ad, shown through TopGroundAdManager while the fragment is visible.
 */
package com.caltarel.meishi.discover;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.caltarel.meishi.LoadingDialogHolder;
import com.caltarel.meishi.R;
import com.caltarel.meishi.TopGroundAdManager;
import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.adapter.BuyHomeAdapter;
import com.caltarel.meishi.adapter.HomeTopPagerAdapter;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.category.ShopCartCounter;
import com.caltarel.meishi.category.UnreadBadge;
import com.caltarel.meishi.codec.Base64Encoder;
import com.caltarel.meishi.listeners.ClickInfoListener;
import com.caltarel.meishi.mode.BuyHomeCategoryInfo;
import com.caltarel.meishi.mode.BuyHomeZCInfo;
import com.caltarel.meishi.mode.MallFashGoodsInfo;
import com.caltarel.meishi.mode.NewHomeTop3Info;
import com.caltarel.meishi.net.ContextResponseListener;
import com.caltarel.meishi.netresponse.MallResult;
import com.caltarel.meishi.ui.FlashSaleListActivity;
import com.caltarel.meishi.ui.GoodsDetailActivity;
import com.caltarel.meishi.ui.GoodsListActivity;
import com.caltarel.meishi.ui.GoodsSearchActivity2;
import com.caltarel.meishi.ui.LoginActivityV2;
import com.caltarel.meishi.ui.MainActivity2;
import com.caltarel.meishi.ui.PrivateAndOfficialMSGListActivity;
import com.caltarel.meishi.ui.MyWebView;
import com.caltarel.meishi.ui.ShopCartActivity;
import com.caltarel.meishi.ui.TrialActivity;
import com.caltarel.meishi.util.ApiRequestParams;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.util.DensityUtils;
import com.caltarel.meishi.util.NetStateCache;
import com.caltarel.meishi.util.TrackingUtils;
import com.caltarel.meishi.view.ActionPopupWindow;
import com.caltarel.meishi.view.CirclePageIndicator3;
import com.caltarel.meishi.view.XListView;
import com.caltarel.meishi.view.XListViewFooter;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.message.BasicNameValuePair;

public class MallFragment extends BaseFragment {
    /**
     * Mirrors the fragment's hidden state, set by onHiddenChanged and setHiddenState. While it is
     * true, the auto-scroll handler drops its message and tryShowPopup does nothing.
     */
    private boolean hidden;
    private View rootView;
    private static final int REQUEST_LOGIN = 1;
    private boolean  requestFailed = false;
    /**
     * True while a finger is down on the top pager. The auto-scroll step is skipped while it is
     * set, and the touch-up path schedules the next step.
     */
    public boolean userTouching;
    private LoadingDialogHolder loadingDialog;

    private XListView listView;
    private View headerView;

    private LinearLayout zcContainer;
    private LinearLayout categoryContainer;
    private LinearLayout productContainer;
    private LinearLayout trialContainer;
    private RelativeLayout topAdContainer;

    private CirclePageIndicator3 topIndicator;
    private ViewPager topPager;
    private HomeTopPagerAdapter topAdAdapter;

    private LinearLayout flashSaleContainer;
    private LinearLayout flashGoodsContainer;
    private TextView flashTitle;

    private BuyHomeAdapter productAdapter;

    /**
     * Row containers that fillProducts added to productContainer. They are kept so the next fill
     * removes only these rows and leaves the section's own title view in place.
     */
    List<View> productRows = new ArrayList<View>();

    private ImageView backTopButton;

    /**
     * Pixel values of 8dp and 10dp, computed in initViews and used by the layout math of the
     * trial, product and flash-sale sections.
     */
    private int smallMargin;
    private int horizontalMargin;
    private View leftMenuButton;
    /**
     * Time the last request finished, whether it succeeded or failed. It stays zero until then,
     * and in that case the pull-down header shows no refresh time.
     */
    private long lastRefreshTime;

    private TextView trialTitle;
    private ImageView trialImage;

    /**
     * Page index for loadMore. refresh and a failed first-page load reset it to 1; onLoadMore
     * raises it before each load-more, and a failed load-more lowers it again.
     */
    int page = 1;
    /**
     * Index of the selected top ad within its item list, computed in onPageSelected as the pager
     * position modulo the item count.
     */
    public int currentTopPage = 0;
    private MainActivity2 activity;
    private MallMessageReceiver receiver;
    private IntentFilter intentFilter;
    private CountDownTimer flashCountDownTimer;
    private SharedPreferences prefs;

    private String pageName = "main2_MallHome";
    private String statCategory = "ms_shangcheng";

    /**
     * Built on the first tap of the left menu button and reused for later taps.
     */
    ActionPopupWindow salePopup = null;
    /**
     * Last parsed response from either loadMall or loadMore. The search click reads buy_sname from
     * whichever response arrived last.
     */
    MallResult mallResult;
    private TextView searchKeyView;
    private ImageView cartRedDot;
    /**
     * Set to true when a response asks for the top-ground ad. Nothing in this class sets it back
     * to false, so it stays armed for later visits to the tab.
     */
    private boolean showTopAdv;
    String popupEvent;
    private boolean dataLoaded = false;
    boolean resumed = false;
    private boolean popupPending;
    /**
     * Shared by loadMall and loadMore. It is set before a request goes out and cleared in that
     * request's callbacks, so a refresh started during a load-more (or the reverse) is ignored.
     */
    private AtomicBoolean requesting = new AtomicBoolean(false);

    ImageView msgRedDot;
    TextView msgNumView;
    /**
     * The what code of the single delayed message that advances the top pager.
     */
    private static final int MSG_AUTO_SCROLL = 4;

    /**
     * Builds the popup on first use from MainActivity2.instance. Every tap then calls toggle with
     * the left menu button as anchor and a 10dp value.
     */
    private void showSalePopup() {
        if (salePopup == null) {
            salePopup = new ActionPopupWindow(MainActivity2.instance, 3, "");
        }
        salePopup.toggle(leftMenuButton, DensityUtils.dp2px(activity, 10));

    }

    /**
     * Set on the first ACTION_MOVE of a gesture, so that the start point is re-recorded and
     * auto-scroll cancelled only once per gesture. It is cleared on up or cancel.
     */
    boolean touchMoved;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
        if (!hidden) {
            UnreadBadge.setActive(true);
            // listView stays null until onCreateView has run, so an earlier call skips the reload
            // and the scroll.
            if (listView != null) {
                refresh(false);
                listView.setSelection(0);
            }
            StatisticsHelper.logEvent(activity, pageName, "page_show");
            StatisticsHelper.logTongjiEvent(activity, statCategory, "page_show");
            StatisticsHelper.onPageStart(activity, statCategory);
            tryShowPopup();

        } else {
            StatisticsHelper.pauseStats(activity);
            if (showTopAdv) {
                TopGroundAdManager.skipNextShow = true;
            }
        }
    }

    /**
     * Runs on the main looper. Each MSG_AUTO_SCROLL moves the pager forward one page and posts the
     * next message 5000 ms later, which forms a self-repeating loop. Any path that does not repost
     * ends the loop until onResume, setHiddenState, fillTopAds or a touch-up starts it again.
     */
    Handler autoScrollHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Returning false drops the message without reposting, so hiding the fragment stops
            // the loop.
            if (hidden) return false;
            if (MSG_AUTO_SCROLL == message.what) {
                // A pageCount of zero means there is nothing to rotate, so pending messages are
                // cleared and the loop ends.
                if (topIndicator.pageCount == 0) {
                    autoScrollHandler.removeMessages(MSG_AUTO_SCROLL);
                    return true;
                }
                // While a finger is down or a fake drag is running, the step is skipped and
                // nothing is reposted. The touch listener restarts the loop when the finger lifts.
                if (!userTouching && !topPager.isFakeDragging() && MainActivity2.instance != null) {
                    int currentItem = topPager.getCurrentItem();
                    topPager.setCurrentItem(currentItem + 1, true);
                    // The pager index keeps growing while the indicator wraps. With currentItem 5
                    // and pageCount 3, the pager moves to 6 and the indicator to 6 % 3 = 0.
                    topIndicator.setCurrentItem((currentItem + 1) % topIndicator.pageCount);
                    autoScrollHandler.sendEmptyMessageDelayed(MSG_AUTO_SCROLL, 5000);
                }
                return true;
            }
            return false;
        }
    });

    @Override
    public void onStart() {
        // Refreshes the unread-message badge every time the fragment starts.
        UnreadBadge.updateBadge(msgNumView, msgRedDot);
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The views and preferences are built from MainActivity2.instance, not from the inflater
        // or container passed in.
        activity = MainActivity2.instance;
        rootView = View.inflate(MainActivity2.instance, R.layout.fragment_mall, null);
        // The config preferences file receives is_set_address from each first-page response.
        prefs = activity.getSharedPreferences("config", Context.MODE_PRIVATE);
        backTopButton = (ImageView) rootView.findViewById(R.id.iv_back_top);
        // The back-to-top button starts hidden. The scroll listener set up in initViews slides it
        // in and out.
        backTopButton.setVisibility(View.GONE);

        initTopBar();
        initViews();
        backTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listView.setSelection(0);

                StatisticsHelper.logEvent(activity, pageName, "back_top_click");
            }
        });
        UnreadBadge.updateBadge(msgNumView, msgRedDot);


        // Registered on the activity here and unregistered in onDestroyView, so the receiver is
        // tied to this view hierarchy.
        receiver = new MallMessageReceiver();
        intentFilter = new IntentFilter();
        intentFilter.addAction("com.caltarel.meishi.action.msg_num");
        intentFilter.addAction("com.caltarel.meishi.action.flashsale.alarm.updateui");
        getActivity().registerReceiver(receiver, intentFilter);
          // Runs last because its callbacks use listView, cartRedDot and searchKeyView, which
          // initTopBar and initViews assign. Only this first load shows the loading dialog.
          loadMall(true);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Skips unregistering when no receiver was registered or the fragment is no longer
        // attached to an activity.
        if (receiver != null) {
            if (getActivity() != null) {
                getActivity().unregisterReceiver(receiver);
            }
        }
        super.onDestroyView();
    }


    /**
     * Fetches the first page of mall data and rebuilds the list and every header section from it.
     * It does nothing while a request is already running. The request carries a user agent with
     * the app version and deviceId, an Authorization header when a user is logged in, and the
     * common parameters with no page parameter.
     */
    private void loadMall(final boolean showLoading) {
        if (!requesting.get()) {
            requesting.set(true);
            if (showLoading) {
                // Only the initial load from onCreateView passes true. Pull-to-refresh and showing
                // the tab again pass false.
                showLoadingDialog();
            }
            String userAgent = "Version:meishij" + CommonUtils.getVersionName(MainActivity2.instance) + ";udid:" + deviceId;
            HashMap<String, String> headers = new HashMap<String, String>();
            try {
                if (UserSession.getInstance().userInfo != null) {
                    // The header value is "Basic " followed by the Base64 encoding of the UTF-8
                    // bytes of the logged-in user's email and password, joined by a colon.
                    headers.put("Authorization", "Basic " + Base64Encoder.encode((UserSession.getInstance().userInfo.email + ":" + UserSession.getInstance().userInfo.password).getBytes("utf-8")));
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            List<BasicNameValuePair> params = ApiRequestParams.buildCommonParams();
            String url = "https://api.recipes.example/v5/buy_index1.php?format=json";
            UILApplication.dataManager.request(url, MallResult.class, userAgent, headers, params, new ContextResponseListener(activity, "") {
                @Override
                public void onBaseResponse(Object response) {
                    // The timestamp, the dataLoaded flag and finishRefresh are applied before the
                    // instance check, so the pull header stops its refresh state even when the
                    // activity is gone.
                    lastRefreshTime = System.currentTimeMillis();
                    dataLoaded = true;
                    listView.finishRefresh();
                    if (MainActivity2.instance == null) {
                        return;
                    }
                    dismissLoadingDialog();
                    requesting.set(false);
                    mallResult = (MallResult) response;
                    if (mallResult == null) {
                        return;
                    }
                    //update cart state
                    ShopCartCounter.getInstance().setFallbackState(mallResult.is_add_cart);
                    // The server's is_add_cart flag becomes the counter's fallback state. The red
                    // dot then follows whatever hasItems reports.
                    if (ShopCartCounter.getInstance().hasItems()) {
                        cartRedDot.setVisibility(View.VISIBLE);
                    } else {
                        cartRedDot.setVisibility(View.GONE);
                    }

                    // commit writes synchronously, so the flag is stored before the rest of the
                    // response is applied.
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("is_set_address", mallResult.is_set_address);
                    editor.commit();
                    // The popup ad is armed only when both an event name and show_topGroundAdv are
                    // present. A later response without them leaves the earlier values in place.
                    if (mallResult.umengEvent != null) {
                        if (mallResult.show_topGroundAdv) {
                            showTopAdv = mallResult.show_topGroundAdv;
                            popupEvent = mallResult.umengEvent;
                        }
                    }
                    // When resumed is false, popupPending records that a popup is due instead of
                    // showing it now.
                    if (resumed) {
                        tryShowPopup();
                    } else {
                        popupPending = true;
                    }
                    listView.updateLoadState(true, true);
                    // end_list decides whether more pages exist. With 10 or more items, the list
                    // is replaced and pull-to-load stays on. With fewer, for example 7, the list
                    // is replaced and pull-to-load is switched off. With null, pull-to-load is
                    // switched off and the old items stay.
                    if (mallResult.end_list != null && mallResult.end_list.size() >= 10) {
                        productAdapter.replaceItems(mallResult.end_list);
                    } else if (mallResult.end_list != null && mallResult.end_list.size() < 10) {
                        productAdapter.replaceItems(mallResult.end_list);
                        listView.setPullLoadEnable(false);
                    } else if (mallResult.end_list == null) {
                        listView.setPullLoadEnable(false);
                    }
                    // Each section is hidden when its data is missing or empty, so a section
                    // filled by an earlier response does not stay visible.
                    if (mallResult.zc != null && mallResult.zc.size() > 0) {
                        zcContainer.setVisibility(View.VISIBLE);

                        fillZcBanners(mallResult.zc);
                    } else {
                        zcContainer.setVisibility(View.GONE);
                    }
                    if (mallResult.category_infos != null && mallResult.category_infos.size() > 0) {
                        categoryContainer.setVisibility(View.VISIBLE);

                        fillCategories(mallResult.category_infos);
                    } else {
                        categoryContainer.setVisibility(View.GONE);
                    }
                    // These fill methods handle null and empty data themselves, by hiding their
                    // section.
                    fillTopAds(mallResult.buy_index_top);
                    fillProducts(mallResult.brand_newproduct);
                    fillTrial(mallResult.trial_location);
                    fillFlashSale(mallResult.ad_top);
                    // The search hint changes only when the keyword is non-empty. Otherwise the
                    // previous hint stays.
                    if (!TextUtils.isEmpty(mallResult.buy_sname)) {
                        searchKeyView.setText(CommonUtils.nullToEmpty(mallResult.buy_sname));
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed first page resets paging to 1 and clears the request flag, so the
                    // next pull or scroll can try again. dataLoaded is still set, so the load
                    // counts as finished.
                    page = 1;
                    requestFailed = false;
                    requesting.set(false);
                    lastRefreshTime = System.currentTimeMillis();
                    if (MainActivity2.instance != null) {
                        Toast.makeText(MainActivity2.instance, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
                    }
                    listView.finishRefresh();
                    dismissLoadingDialog();
                    dataLoaded = true;
                }
            });
        }
    }

    /**
     * Builds the list header, sizes the image areas from the screen width, and wires the list's
     * refresh, load-more, pull-down and scroll listeners. It needs rootView to be inflated
     * already.
     */
    private void initViews() {
        smallMargin = DensityUtils.dp2px(activity, 8);
        horizontalMargin = DensityUtils.dp2px(activity, 10);

        headerView = View.inflate(activity, R.layout.header_mall, null);
        zcContainer = (LinearLayout) headerView.findViewById(R.id.ll_buy_home_zc);
        categoryContainer = (LinearLayout) headerView.findViewById(R.id.ll_buy_cate);
        productContainer = (LinearLayout) headerView.findViewById(R.id.ll_buy_product);
        trialContainer = (LinearLayout) headerView.findViewById(R.id.ll_buy_trial);
        trialTitle = (TextView) trialContainer.findViewById(R.id.tv_buy_trial);
        trialImage = (ImageView) trialContainer.findViewById(R.id.iv_buy_trial);
        // The trial image keeps a 71:31 ratio across the width minus both side margins. With
        // screenWidth 1080 and a 30 px margin, (1080 - 60) * 31 / 71 gives 445 px.
        int trialImageHeight = (int) ((screenWidth - horizontalMargin - horizontalMargin) * 31.0f / 71.0f);
        trialImage.getLayoutParams().height = trialImageHeight;

        topAdContainer = (RelativeLayout) headerView.findViewById(R.id.rl_mall_top_ad);
        topIndicator = (CirclePageIndicator3) headerView.findViewById(R.id.indicator_mall_top);
        topPager = (ViewPager) headerView.findViewById(R.id.viewpager_mall_top);
        // The top ad area uses a 75:26 ratio. A 1080 px screen gives 1080 * 26 / 75 = 374 px,
        // applied to both the container and the pager.
        int topPagerHeight = (int) (screenWidth * 26.0f / 75.0f);
        topAdContainer.getLayoutParams().height = topPagerHeight;
        topPager.getLayoutParams().height = topPagerHeight;
        flashSaleContainer = (LinearLayout) headerView.findViewById(R.id.ll_buy_flash_sale);
        flashGoodsContainer = (LinearLayout) headerView.findViewById(R.id.ll_mall_flash_safe_goods);

        flashTitle = (TextView) headerView.findViewById(R.id.tv_buy_flash_title);
        listView = (XListView) rootView.findViewById(R.id.ll_ware_content);
        listView.getHeaderView().setOnLoadingTitle("只为您选择优质商品");
        listView.getHeaderView().setOnPullTitle("只为您选择优质商品");
        listView.getHeaderView().setOnReleaseTitle("只为您选择优质商品");
        // Added as a non-selectable header. The adapter holds only the end_list products, and all
        // the fixed sections scroll along with them.
        listView.addHeaderView(headerView, null, false);
        listView.footer.setState(XListViewFooter.STATE_NORMAL);
        listView.updateLoadState(false, false);
        productAdapter = new BuyHomeAdapter(new ArrayList<>(), MainActivity2.instance);
        listView.setAdapter(productAdapter);
        listView.setXListViewListener(new XListView.OnXListViewListener() {
            @Override
            public void onRefresh() {
                StatisticsHelper.logEvent(activity, pageName, "page_refresh");
                // Pull-to-refresh goes through refresh, so it is ignored while any request is
                // running.
                refresh(false);
            }

            @Override
            public void onLoadMore() {
                StatisticsHelper.logEvent(activity, pageName, "page_loadMore");
                StatisticsHelper.logTongjiEvent(activity, statCategory, "load_more");
                // page is raised before the request so that loadMore sends the next page number.
                // The error path lowers it again.
                page++;
                loadMore();
            }
        });
        listView.setIXListViewListenerExtend(new XListView.OnPullDownListener() {
            @Override
            public void onPullDown() {
                // Before the first finished request, lastRefreshTime is 0 and the header keeps its
                // default text.
                if (lastRefreshTime != 0) {
                    listView.setRefreshTime(CommonUtils.formatRecentTime(lastRefreshTime));
                }
            }
        });

        // PauseOnScrollListener controls image loading during scrolling and forwards scroll events
        // to the inner listener, which drives the back-to-top button.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(),
                false, true, new AbsListView.OnScrollListener() {

            int totalItems;
            int firstVisible;
            int visibleCount;
            int offset = 0;
            // The button appears once the header has scrolled further than the screen height minus
            // 80 px.
            final int threshold = screenHeight - 80;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Checked only when scrolling stops. The button slides up 140 px into place when
                // it appears, and slides down by the same amount before it is hidden.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (offset >= threshold && backTopButton.getVisibility() != View.VISIBLE) {
                        backTopButton.setVisibility(View.VISIBLE);
                        ObjectAnimator.ofFloat(backTopButton, "translationY", new float[]{140f, 0f}).start();
                    } else if (offset < threshold && backTopButton.getVisibility() == View.VISIBLE) {
                        Animator propertyAnimator = ObjectAnimator.ofFloat(backTopButton, "translationY", new float[]{0f, 140f});
                        propertyAnimator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // The view becomes GONE only after the slide-out finishes, so the
                                // animation stays visible while it runs.
                                backTopButton.setVisibility(View.GONE);
                            }
                        });
                        propertyAnimator.start();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                totalItems = totalItemCount;
                firstVisible = firstVisibleItem;
                visibleCount = visibleItemCount;
                if (headerView != null) {
                    // The header's top goes negative as it scrolls away. Its absolute value is the
                    // scrolled distance that onScrollStateChanged compares with threshold.
                    offset = Math.abs(headerView.getTop());
                }
            }
        }));
    }

    /**
     * Wires the search, message, left menu and shopping cart buttons and looks up the badge views.
     * Both red dots start hidden until the badge update or the cart state shows them.
     */
    private void initTopBar() {
        rootView.findViewById(R.id.ll_parent);
        rootView.findViewById(R.id.ll_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsHelper.logEvent(activity, pageName, "top_goodsSearch_click");
                StatisticsHelper.logTongjiEvent(activity, statCategory, "click_search");
                Intent searchIntent = new Intent(MainActivity2.instance, GoodsSearchActivity2.class);
                // The latest server search keyword, if there is one, is passed to the search
                // screen as searchKey.
                if (mallResult != null && !TextUtils.isEmpty(mallResult.buy_sname)) {
                    searchIntent.putExtra("searchKey", mallResult.buy_sname);
                }
                startActivity(searchIntent);
            }
        });

        rootView.findViewById(R.id.rl_new_message).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsHelper.logEvent(activity, pageName, "top_MyNews_click");
                StatisticsHelper.logTongjiEvent(activity, statCategory, "message_click");
                Intent newsIntent = new Intent(activity, PrivateAndOfficialMSGListActivity.class);
                activity.startActivity(newsIntent);
            }
        });


        msgRedDot = (ImageView) rootView.findViewById(R.id.iv_msg_reddot);
        msgRedDot.setVisibility(View.GONE);
        msgNumView = (TextView) rootView.findViewById(R.id.tv_msg_num);
        msgNumView.setVisibility(View.GONE);
        leftMenuButton = rootView.findViewById(R.id.back);
        leftMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsHelper.logEvent(activity, pageName, "top_salePop_click");
                StatisticsHelper.logTongjiEvent(activity, statCategory, "left_item_click");
                showSalePopup();

            }
        });
        rootView.findViewById(R.id.rl_shopcart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsHelper.logTongjiEvent(activity, statCategory, "shops_click");
                // The checks run in order. Without a network, a toast is shown. Without a login, a
                // toast is shown and login opens with REQUEST_LOGIN. Otherwise the cart opens with
                // the shop_home source.
                if (!NetStateCache.isNetworkConnected(activity)) {
                    Toast.makeText(activity, "未检测到可用的网络", Toast.LENGTH_SHORT).show();
                } else if (!UserSession.getInstance().isLoggedIn()) {
                    Toast.makeText(activity, "您尚未登录，需要登录后才能购买哦", Toast.LENGTH_SHORT).show();
                    final Intent intent = new Intent(activity, LoginActivityV2.class);
                    startActivityForResult(intent, REQUEST_LOGIN);
                } else {
                    Intent intent = new Intent(activity, ShopCartActivity.class);
                    intent.putExtra("goods_source", "shop_home");
                    intent.putExtra("goodsSource", "");
                    startActivity(intent);
                }
            }
        });
        cartRedDot = (ImageView) rootView.findViewById(R.id.iv_shopcart_reddot);
        cartRedDot.setVisibility(View.GONE);

        UnreadBadge.updateBadge(msgNumView, msgRedDot);

        searchKeyView = (TextView) rootView.findViewById(R.id.tv_search_key);
    }

    /**
     * Creates the dialog once and dismisses it before each show, so repeated calls leave a single
     * dialog on screen.
     */
    private void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialogHolder(MainActivity2.instance);
        }
        dismissLoadingDialog();
        loadingDialog.show();
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Restarts from page 1 and turns pull-to-load back on. The first-page response may switch it
     * off again when end_list is short or null. While any request is running, the call is ignored
     * and neither page nor pull-to-load changes.
     */
    public void refresh(boolean showLoading) {
        if (!requesting.get()) {
            page = 1;
            loadMall(showLoading);
            listView.setPullLoadEnable(true);
        }
    }

    /**
     * Fetches the current page and appends its end_list to the adapter. Unlike loadMall, it leaves
     * the header sections, the cart dot and the popup state untouched. It is skipped while another
     * request is running.
     */
    public void loadMore() {
        if (!requesting.get()) {
            requesting.set(true);
            String userAgent = "Version:meishij" + CommonUtils.getVersionName(MainActivity2.instance) + ";udid:" + deviceId;
            HashMap<String, String> headers = new HashMap<String, String>();
            try {
                if (UserSession.getInstance().userInfo != null) {
                    headers.put("Authorization", "Basic " + Base64Encoder.encode((UserSession.getInstance().userInfo.email + ":" + UserSession.getInstance().userInfo.password).getBytes("utf-8")));
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            List<BasicNameValuePair> params = ApiRequestParams.buildCommonParams();
            // Only this request carries a page parameter. The first-page call in loadMall sends
            // none.
            params.add(new BasicNameValuePair("page", page + ""));
            String url = "https://api.recipes.example/v5/buy_index1.php?format=json";
            UILApplication.dataManager.request(url, MallResult.class, userAgent, headers, params, new ContextResponseListener(activity, "") {
                @Override
                public void onBaseResponse(Object response) {
                    lastRefreshTime = System.currentTimeMillis();
                    dataLoaded = true;
                    listView.finishLoadMore();
                    if (MainActivity2.instance == null) {
                        return;
                    }
                    requesting.set(false);
                    // Overwrites mallResult, so after a load-more the field holds that later
                    // page's response, not the one that filled the header.
                    mallResult = (MallResult) response;
                    if (mallResult == null) {
                        return;
                    }
                    // Uses the same threshold as loadMall. Fewer than 10 items, or none at all,
                    // marks the last page and switches pull-to-load off.
                    if (mallResult.end_list != null && mallResult.end_list.size() >= 10) {
                        productAdapter.appendItems(mallResult.end_list);
                    } else if (mallResult.end_list != null && mallResult.end_list.size() < 10) {
                        productAdapter.appendItems(mallResult.end_list);
                        listView.setPullLoadEnable(false);
                    } else if (mallResult.end_list == null) {
                        listView.setPullLoadEnable(false);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Undoes the increment from onLoadMore, so the next attempt asks for the same
                    // page again.
                    page--;
                    requestFailed = false;
                    requesting.set(false);
                    listView.finishLoadMore();
                    lastRefreshTime = System.currentTimeMillis();
                    if (MainActivity2.instance != null) {
                        Toast.makeText(MainActivity2.instance, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
                    }
                    dataLoaded = true;
                }
            });
        }
    }


    /**
     * Shows the popup ad only while the fragment is not hidden. It is called when the tab becomes
     * visible and when a first-page response arrives while resumed is true.
     */
    private synchronized void tryShowPopup() {
        if (!hidden) {
            showPopupAd();
        }
    }

    /**
     * Three conditions must all hold: a response armed the ad, it supplied an event name, and
     * TopGroundAdManager currently allows showing. MallConfigCallback also calls this when the
     * main tab controller reports a dismissal.
     */
    public void showPopupAd() {
        if (showTopAdv && popupEvent != null) {
            if (TopGroundAdManager.getInstance().allowShow) {
                TopGroundAdManager.getInstance().show(getActivity(), popupEvent);
            }
        }
    }

    protected void fillZcBanners(List<BuyHomeZCInfo> data) {
        // The container's first child is kept and the rows after it are rebuilt. With four
        // children, the last three are removed before the new rows are added.
        if (zcContainer.getChildCount() > 1) {
            zcContainer.removeViews(1, zcContainer.getChildCount() - 1);
        }
        // Each banner is the screen width minus 20dp, at a 2:1 ratio. A 1080 px screen at 3x
        // density gives 1020 by 510 px.
        int itemWidth = screenWidth - DensityUtils.dp2px(activity, 20);
        int itemHeight = itemWidth / 2;
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, itemHeight);
        for (int i = 0; i < data.size(); i++) {
            BuyHomeZCInfo info = data.get(i);
            View rowView = View.inflate(activity, R.layout.item_buy_home_zc, null);
            rowView.setLayoutParams(params);
            rowView.setTag(info);
            // The captured index feeds the analytics event names. The item to open is read back
            // from the view tag.
            final int position = i;
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatisticsHelper.logEvent(activity, pageName, "zc_item_click_" + position);
                    StatisticsHelper.logTongjiEvent(activity, statCategory, "click_cell_zc_" + position + "_" + info.aid);
                    BuyHomeZCInfo info = (BuyHomeZCInfo) v.getTag();
                    Intent intent = new Intent(activity, MyWebView.class);
                    intent.putExtra("url", info.url);
                    activity.startActivity(intent);
                }
            });
            ImageView bg = (ImageView) rowView.findViewById(R.id.iv_zc_bg);
            bg.getLayoutParams().width = itemWidth;
            bg.getLayoutParams().height = itemHeight;
            imageLoader.displayImage(info.image, bg);
            zcContainer.addView(rowView);
            // Each banner after the first gets a 10dp gap above it.
            if (i != 0) {
                LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) rowView.getLayoutParams();
                params1.topMargin = DensityUtils.dp2px(activity, 10);
            }

        }
    }

    /**
     * Replaces all category icons. Each cell is a sixth of the screen width and 90dp tall, so six
     * cells span the width of the screen.
     */
    public void fillCategories(List<BuyHomeCategoryInfo> data) {
        categoryContainer.removeAllViews();
        LayoutParams params = new LayoutParams(screenWidth / 6, DensityUtils.dp2px(activity, 90));
        for (int i = 0; i < data.size(); i++) {
            BuyHomeCategoryInfo info = data.get(i);
            View rowView = View.inflate(activity, R.layout.item_mall_top_cate, null);
            // index is written into the info object so the click handler can put it in the event
            // name.
            info.index = i;
            rowView.setTag(info);
            ImageView imageView = (ImageView) rowView.findViewById(R.id.iv_icon);
            TextView textView = (TextView) rowView.findViewById(R.id.tv_name);
            textView.setText(CommonUtils.nullToEmpty(info.name));
            imageLoader.displayImage(info.icon, imageView);
            categoryContainer.addView(rowView, params);
            final int position = i;
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BuyHomeCategoryInfo info1 = (BuyHomeCategoryInfo) v.getTag();
                    StatisticsHelper.logEvent(activity, pageName, "top_Category_click_" + info1.index);
                    StatisticsHelper.logTongjiEvent(activity, statCategory, "click_fenlei_" + position + "_" + info1.aid);
                    Intent intent = new Intent(activity, GoodsListActivity.class);
                    intent.putExtra("cid1", info1.cid1);
                    intent.putExtra("cid2", info1.cid2);
                    intent.putExtra("type", info1.type);
                    intent.putExtra("title", info1.name);
                    intent.putExtra("goodsSource", info1.goodsSource);
                    activity.startActivity(intent);
                }
            });
        }
    }

    /**
     * Lays out the new-product images two per row below the section title, removing only the rows
     * this method added the last time. The section is hidden when there is no data.
     */
    public void fillProducts(MallResult.Product brand_newproduct) {

        for (View view : productRows) {
            productContainer.removeView(view);
        }
        productRows.clear();

        if (brand_newproduct == null || brand_newproduct.data == null || brand_newproduct.data.size() <= 0) {
            productContainer.setVisibility(View.GONE);
            return;
        }
        productContainer.setVisibility(View.VISIBLE);

        TextView title = (TextView) productContainer.findViewById(R.id.tv_buy_product);
        title.setText(CommonUtils.nullToEmpty(brand_newproduct.title));

        // Square cell size: the width minus the left margin, the gap and the right margin, then
        // halved. A 1080 px screen at 3x density gives (1080 - 30 - 24 - 30) / 2 = 498 px.
        int itemWidth = (screenWidth - horizontalMargin - smallMargin - horizontalMargin) / 2;
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.bottomMargin = DensityUtils.dp2px(activity, 10);
        LayoutParams params5 = new LayoutParams(itemWidth, itemWidth);
        params5.rightMargin = DensityUtils.dp2px(activity, 8);

        LinearLayout rowView = null;

        for (int i = 0; i < brand_newproduct.data.size(); i++) {
            MallResult.ProductInfo info = brand_newproduct.data.get(i);
            //每行两个，数组从0开始，i是偶数就创建新的容器
            if (i == 0 || i % 2 == 0) {
                // With five items, rows start at i = 0, 2 and 4, so the last row holds a single
                // image.
                rowView = new LinearLayout(activity);
                rowView.setPadding(horizontalMargin, 0, smallMargin, 0);
                productContainer.addView(rowView, params);
                productRows.add(rowView);
            }

            ImageView imageView = (ImageView) View.inflate(activity, R.layout.rounded_corner_recycling_imageview, null);
            rowView.addView(imageView, params5);
            imageLoader.displayImage(info.img, imageView);

            // The listener receives info.jump and an event name that carries the item position i.
            imageView.setOnClickListener(new ClickInfoListener(activity, "商城", info.jump, pageName, "mall_newproduct_click_" + i, null));
        }
    }

    /**
     * Shows the trial card when data exists and hides it otherwise. A tap opens the trial screen,
     * passing the same title.
     */
    public void fillTrial(final MallResult.Trial data) {
        if (data != null) {
            trialContainer.setVisibility(View.VISIBLE);
            trialTitle.setText(CommonUtils.nullToEmpty(data.title));
            imageLoader.displayImage(data.trial_img, trialImage);
            trialImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatisticsHelper.logEvent(activity, pageName, "top_Trial_click");
                    StatisticsHelper.logTongjiEvent(activity, statCategory, "click_trial");
                    Intent intent = new Intent(activity, TrialActivity.class);
                    intent.putExtra("title", CommonUtils.nullToEmpty(data.title));
                    activity.startActivity(intent);
                }
            });
        } else {
            trialContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a new pager adapter for the ads, binds the indicator, attaches the page and touch
     * listeners and restarts the auto-scroll loop. With no ads, the whole area is hidden and no
     * auto-scroll message is posted here.
     */
    public void fillTopAds(List<NewHomeTop3Info> topAds) {
        if (topAds != null && topAds.size() > 0) {
            topAdContainer.setVisibility(View.VISIBLE);
            topAdAdapter = new HomeTopPagerAdapter(imageLoader, MainActivity2.instance, topAds, topPager, true,
                    statCategory, "shangpin_adv_pv_", false);
            topPager.setAdapter(topAdAdapter);
            topPager.setCurrentItem(0);
            topIndicator.setViewPager(topPager);
            topIndicator.invalidate();
            topIndicator.requestLayout();
            topIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }

                @Override
                public void onPageSelected(int position) {
                    // position can be larger than the item count, so it is reduced modulo the
                    // count. Position 7 with 3 ads gives index 1.
                    int index = position % topAdAdapter.items.size();
                    currentTopPage = index;
                    if (index < topAdAdapter.items.size()) {
                        // If a tracking report or log call throws, the exception is printed and
                        // page changes carry on.
                        try {
                            NewHomeTop3Info info = topAdAdapter.items.get(index);
                            TrackingUtils.report(MainActivity2.instance, info.pv_trackingURL);
                            StatisticsHelper.logEvent(MainActivity2.instance, pageName, "top_pageSelect" + index);
                            StatisticsHelper.logTongjiEvent(MainActivity2.instance, statCategory, "roll_guanggao_" + position + "_" + info.aid);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            topPager.setOnTouchListener(new View.OnTouchListener() {
                float downX;
                float downY;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            userTouching = true;
                            // On touch-down the parent is still allowed to intercept, so a
                            // vertical drag can scroll the list.
                            topPager.requestDisallowInterceptTouchEvent(false);
                            downX = event.getRawX();
                            downY = event.getRawY();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            userTouching = true;
                            // The first move of a gesture re-records the start point and stops
                            // auto-scroll, once per gesture.
                            if (!touchMoved) {
                                touchMoved = true;
                                downX = event.getRawX();
                                downY = event.getRawY();
                                autoScrollHandler.removeMessages(MSG_AUTO_SCROLL);
                            }
                            // After more than 20 px of horizontal travel, the list is told not to
                            // intercept, which keeps the swipe on the pager.
                            if (Math.abs(downX - event.getRawX()) > 20) {
                                topPager.requestDisallowInterceptTouchEvent(true);
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            userTouching = false;
                            touchMoved = false;
                            topPager.requestDisallowInterceptTouchEvent(false);
                            // Lifting the finger clears any pending step before posting a fresh
                            // one, so auto-scroll resumes 5000 ms later.
                            autoScrollHandler.removeMessages(MSG_AUTO_SCROLL);
                            autoScrollHandler.sendEmptyMessageDelayed(MSG_AUTO_SCROLL, 5000);
                            break;
                    }
                    // Returning false leaves the pager's own touch handling in place.
                    return false;
                }
            });

            // Removing before sending leaves exactly one auto-scroll message pending after each
            // refill.
            autoScrollHandler.removeMessages(MSG_AUTO_SCROLL);
            autoScrollHandler.sendEmptyMessageDelayed(MSG_AUTO_SCROLL, 5000);
        } else {
            topAdContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Shows up to three flash-sale goods with their image, title, remaining stock and price. It
     * starts the countdown from start_time and makes a tap anywhere on the strip open the
     * flash-sale list.
     */
    public void fillFlashSale(MallFashGoodsInfo flashGoodsInfo) {
        if (flashGoodsInfo != null && flashGoodsInfo.data != null && flashGoodsInfo.data.size() > 0) {
            flashSaleContainer.setVisibility(View.VISIBLE);
            flashSaleContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatisticsHelper.logEvent(activity, pageName, "mall_flashArea_click");
                    StatisticsHelper.logTongjiEvent(activity, statCategory, "click_flash_more");
                    Intent intent = new Intent(getActivity(), FlashSaleListActivity.class);
                    startActivity(intent);
                }
            });
            startFlashCountdown(flashGoodsInfo.start_time);
            // Three columns share the width left after two side margins and two gaps. A 1080 px
            // screen at 3x density gives (1080 - 60 - 48) / 3 = 324 px, and each image is 2 px
            // smaller in both directions.
            int width = (screenWidth - horizontalMargin - horizontalMargin - smallMargin - smallMargin) / 3;
            LayoutParams params = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
            params.rightMargin = smallMargin;
            flashGoodsContainer.removeAllViews();
            // Only the first three entries are shown, even if more arrive.
            for (int i = 0; i < flashGoodsInfo.data.size() && i < 3; i++) {
                MallFashGoodsInfo.GoodsInfo info = flashGoodsInfo.data.get(i);
                info.index = i;
                View rowView = View.inflate(activity, R.layout.item_buy_home_flash_goods, null);
                ImageView imageView = (ImageView) rowView.findViewById(R.id.iv_icon);
                imageView.getLayoutParams().width = width - 2;
                imageView.getLayoutParams().height = width - 2;
                TextView title = (TextView) rowView.findViewById(R.id.tv_title);
                TextView iconNum = (TextView) rowView.findViewById(R.id.tv_num);
                TextView price = (TextView) rowView.findViewById(R.id.tv_price);
                rowView.setTag(info);
                rowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MallFashGoodsInfo.GoodsInfo info = (MallFashGoodsInfo.GoodsInfo) v.getTag();
                        StatisticsHelper.logEvent(activity, pageName, "mall_flashGoods_click_" + info.index);
                        StatisticsHelper.logTongjiEvent(activity, statCategory, "click_flash_item_" + info.id);
                        Intent intent = new Intent(activity, GoodsDetailActivity.class);
                        intent.putExtra("id", info.id);
                        intent.putExtra("goodsSource", info.goodsSource);
                        activity.startActivity(intent);

                    }
                });
                title.setText(info.title);
                iconNum.setText("剩余" + CommonUtils.sanitizeCount(info.store) + "件");
                price.setText("￥" + info.price);
                imageLoader.displayImage(info.image, imageView);
                flashGoodsContainer.addView(rowView, params);
                ImageView bg = (ImageView) rowView.findViewById(R.id.iv_bg);
                // The row is measured after it is added, so the background image can be stretched
                // to the row's full measured size.
                DensityUtils.measureView(rowView);
                bg.getLayoutParams().height = rowView.getMeasuredHeight();
                bg.getLayoutParams().width = rowView.getMeasuredWidth();
            }
        } else {
            flashSaleContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Treats time as epoch seconds. Any running timer is cancelled first, then a new one ticks
     * every second until that moment. A start 90 s ahead gives a 90000 ms timer, and a time
     * already passed starts nothing.
     */
    public void startFlashCountdown(long time) {

        cancelFlashCountdown();

        long start = System.currentTimeMillis();
        long now = System.currentTimeMillis();
        long MILLIS_IN_FUTURE = time * 1000 - start;
        if (MILLIS_IN_FUTURE > 0) {
            flashCountDownTimer = new CountDownTimer(MILLIS_IN_FUTURE, 1000) {
                public void onTick(final long millisUntilFinished) {
                    // Ticks that arrive after the activity reference is gone are ignored.
                    if (activity == null) {
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CommonUtils.splitTime(millisUntilFinished);
                        }
                    });
                }

                @Override
                public void onFinish() {
                    // Clears the field, so a later start or cancel finds no timer.
                    cancelFlashCountdown();
                }
            };
            flashCountDownTimer.start();
        }
    }

    /**
     * A null field makes this a no-op, so repeated calls only cancel once.
     */
    private void cancelFlashCountdown() {
        if (flashCountDownTimer != null) {
            flashCountDownTimer.cancel();
            flashCountDownTimer = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        StatisticsHelper.onPageStart(activity, statCategory);
        if (topIndicator != null) {
            autoScrollHandler.removeMessages(MSG_AUTO_SCROLL);
            autoScrollHandler.sendEmptyMessageDelayed(MSG_AUTO_SCROLL, 5000);
        }
        if (ShopCartCounter.getInstance().hasItems()) {
            if (cartRedDot != null) {
                cartRedDot.setVisibility(View.VISIBLE);
            }
        } else {
            if (cartRedDot != null) {
                cartRedDot.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        StatisticsHelper.pauseStats(activity);
        autoScrollHandler.removeMessages(MSG_AUTO_SCROLL);
    }

    @Override
    public void onDestroy() {
        autoScrollHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * A second way to set the hidden state. It only controls the auto-scroll loop and skips the
     * reload, statistics and popup work that onHiddenChanged does.
     */
    public void setHiddenState(boolean hidden) {
        this.hidden = hidden;
        if (!hidden) {
            if (topIndicator != null) {
                autoScrollHandler.removeMessages(MSG_AUTO_SCROLL);
                autoScrollHandler.sendEmptyMessageDelayed(MSG_AUTO_SCROLL, 5000);
            }
        } else {
            autoScrollHandler.removeMessages(MSG_AUTO_SCROLL);
        }
    }

    /**
     * Handles the two actions registered in onCreateView. The message-count action refreshes the
     * unread badge.
     */
    class MallMessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.caltarel.meishi.action.msg_num".equals(intent.getAction())) {
                UnreadBadge.updateBadge(msgNumView, msgRedDot);
            } else if ("com.caltarel.meishi.action.flashsale.alarm.updateui".equals(intent.getAction())) {
            }
        }
    }

}
