/*
 * Shows one campaign page: a header with the campaign's picture, title, end date, description and
 * post count, above a list that can switch between a "new" ordering and a "hot" ordering. The
 * intent extras choose between type 2, which loads works into a grid from huodong_cook, and type
 * 4, which loads topics from huodong_topic_list2. onCreate checks the extras, wires the listeners,
 * then forces page 1 of the newest tab. Each tab keeps its own page number, loading flag, has-more
 * flag, load time and adapter, and a response for the tab that is not on screen is stored without
 * touching the list. Scrolling moves a floating copy of the tab buttons, fades the title bar, and
 * shows a back-to-top icon and a delayed publish button; publishing checks can_do and login, and
 * resumes after login through onActivityResult.
 */
package com.caltarel.meishi.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.caltarel.meishi.R;
import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.action.TopicFavorHelper;
import com.caltarel.meishi.adapter.BaseTopicAdapter;
import com.caltarel.meishi.adapter.TopicListAdapter;
import com.caltarel.meishi.adapter.WorksGridAdapter;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.listeners.ClickInfoListener;
import com.caltarel.meishi.listeners.Navigator;
import com.caltarel.meishi.net.ContextResponseListener;
import com.caltarel.meishi.netresponse.HuodongTopicsListResult;
import com.caltarel.meishi.netresponse.HuodongWorksListResult;
import com.caltarel.meishi.netresponse.HuodongWorksListResult.HuodongInfo;
import com.caltarel.meishi.netresponse.TopicColumnNetResult.TopicItem;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.util.DensityUtils;
import com.caltarel.meishi.view.SHListItemView;
import com.caltarel.meishi.view.XListView;
import com.umeng.socialize.sso.UMSsoHandler;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class HuodongDetailActivity extends BaseActivity
{
    /**
     * Launches only when huodongId is non-null, and an empty preTitle becomes "返回". The type
     * travels as a string and is parsed in onCreate, where any value other than "2" or "4" closes
     * the activity at once.
     */
    public static void start(Context context, String huodongType, String huodongId, String preTitle) {
        if (huodongId != null) {
            Intent intent = new Intent(context, HuodongDetailActivity.class);
            intent.putExtra("huodong_type", huodongType);
            intent.putExtra("huodong_id", huodongId);
            intent.putExtra("pre_title", TextUtils.isEmpty(preTitle) ? "返回" : preTitle);
            context.startActivity(intent);
        }
    }

    /**
     * One adapter per tab, a TopicListAdapter for type 4 or a WorksGridAdapter for type 2. Each is
     * rebuilt on every forced (page 1) response and reused by later pages of the same tab.
     */
    BaseTopicAdapter newAdapter;
    BaseTopicAdapter hotAdapter;
    /**
     * Created lazily on the first comment or like action; onActivityResult offers every result to
     * it before its own request codes.
     */
    private TopicFavorHelper interactionHelper;

    /**
     * Statistics key passed to every logEvent call here and read by WorkItemListener through the
     * activity reference.
     */
    private String pageName = "HuodongDetailPage1";

    /**
     * Tab currently shown in the list; every response callback checks it before calling into
     * listView, so a late reply for the other tab never replaces the visible adapter.
     */
    boolean isNewestTab = true;

    /**
     * Per-tab in-flight guards, set before the request and cleared on every callback path, so at
     * most one request per tab is outstanding; a load attempted meanwhile is dropped without a
     * request.
     */
    boolean isLoadingNewest = false;
    boolean isLoadingHot = false;
    /**
     * Page numbers sent as "page": reset to 1 by pull-to-refresh or a tab switch, and incremented
     * by onLoadMore only when that tab is idle.
     */
    int newestPage = 1;
    int hotPage = 1;
    int counterR = 0;
    int counterS = 0;
    int counterT = 0;
    int counterU = 0;
    /**
     * Set from whether the latest page held any rows and fed to setPullLoadEnable, so an empty
     * page turns off load-more for that tab.
     */
    boolean hasNewestMore = true;
    boolean hasHotMore = true;
    /**
     * Times of the last successful forced load per tab, shown in the pull-down header through
     * formatRecentTime; 0 until the first one.
     */
    long newestLoadTime = 0;
    long hotLoadTime = 0;
    Lock lock = new ReentrantLock();

    /**
     * Parsed from the "huodong_type" extra, -1 when it is missing or not a number; only 2 and 4
     * get past onCreate.
     */
    int huodongType = 0;
    String huodongId = "";

    /**
     * True from onCreate until finish or onDestroy; response callbacks return early when it is
     * false so they do not update views of a closing activity.
     */
    boolean isAlive = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_huodong_detail);
        isAlive = true;
        // 标题
        titleLayout = (RelativeLayout) findViewById(R.id.title);
        // The title starts fully transparent; the scroll listener raises its alpha as the header
        // scrolls away.
        titleLayout.getBackground().setAlpha(0);//透明
        // Waits for the first layout so the title's height is measured, removes itself so it runs
        // once, then places the floating tab bar directly below the title via its top margin.
        titleLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                titleLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                titleHeight = titleLayout.getHeight();
                RelativeLayout.LayoutParams layoutParams
                        = (RelativeLayout.LayoutParams) topBtnsLayout.getLayoutParams();
                layoutParams.topMargin = titleHeight;
                topBtnsLayout.setLayoutParams(layoutParams);
            }
        });

        backButton2 = (ImageButton) findViewById(R.id.ibtn_back2);
        backButton = (ImageButton) findViewById(R.id.ibtn_back);

        topBtnsLayout = (RelativeLayout) findViewById(R.id.rl_top_btns);
        // The floating tab bar stays hidden until the header's own tab buttons scroll under the
        // title.
        topBtnsLayout.setVisibility(View.GONE);
        topBtnsBar = (LinearLayout) findViewById(R.id.top_btns);
        newestButton = (Button) findViewById(R.id.btn_newest);
        hotestButton = (Button) findViewById(R.id.btn_hotest);

        // 列表
        listView = (XListView) findViewById(R.id.lv_huo_dong_list);
        // Both gestures start enabled; load-more is later turned on or off from the current tab's
        // has-more flag.
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);

        publishLayout = (LinearLayout)findViewById(R.id.ll_pub);
        // 刚进来时不显示
        publishLayout.setVisibility(View.GONE);
        publishText = (TextView)findViewById(R.id.tv_pub);
        publishIcon = (ImageView)findViewById(R.id.iv_pub_icon);
        backTopIcon = (ImageView)findViewById(R.id.iv_back_top);
        backTopIcon.setVisibility(View.GONE);

        // 活动类型 活动id
        String huodongTypeStr = getIntent().getStringExtra("huodong_type");
        // A missing, empty or non-numeric type becomes -1, which the branch below rejects.
        if (!TextUtils.isEmpty(huodongTypeStr)) {
            try {
                huodongType = Integer.parseInt(huodongTypeStr);
            } catch (NumberFormatException e) {
                huodongType = -1;
                e.printStackTrace();
            }
        } else {
            huodongType = -1;
        }
        huodongId = getIntent().getStringExtra("huodong_id");
        // The type picks the publish label and icon; any other type shows an error and finishes
        // before listeners are set or a request is sent.
        if (huodongType == 2) {
            publishLayout.setVisibility(View.VISIBLE);
            publishText.setText("上传作品");
            publishIcon.setImageResource(R.drawable.upload_work2_5);
        } else if (huodongType == 4) {
            publishLayout.setVisibility(View.VISIBLE);
            publishText.setText("发条食话");
            publishIcon.setImageResource(R.drawable.public_topic_5);
        } else {
            Toast.makeText(this, "传入参数错误", Toast.LENGTH_SHORT).show();
            // The overridden finish also cancels requests and closes the loading view, so
            // returning here leaves nothing pending.
            finish();
            return;
        }
        // A valid type with an empty id is rejected the same way.
        if (TextUtils.isEmpty(huodongId)) {
            Toast.makeText(this, "传入参数错误", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Listeners must exist before the first load; the header buttons are still null here, so
        // highlightNewestTab only styles the floating bar.
        initListeners();

        showLoading();
        highlightNewestTab();
        // Forced, so the response inflates the header, builds the newest adapter and attaches it.
        loadPage(1, true);
	}

    @Override
    protected void onResume() {
        // Statistics record the page on resume and close it on pause, keyed by pageName.
        StatisticsHelper.recordEvent(pageName);
        StatisticsHelper.logEvent(this, pageName, "page_show");
        super.onResume();
    }

    @Override
    protected void onPause() {
        StatisticsHelper.recordPageView(pageName);
        super.onPause();
    }

    private void initListeners() {
        // One shared listener dispatches on view id; the header's tab buttons use the same ids and
        // get this listener in inflateHeader.
        clickListener = new ButtonClickListener();
        backButton.setOnClickListener(clickListener);
        backButton2.setOnClickListener(clickListener);
        // This listener is replaced further down by one that scrolls the list to the top, since a
        // view holds a single click listener.
        backTopIcon.setOnClickListener(clickListener);
        newestButton.setOnClickListener(clickListener);
        hotestButton.setOnClickListener(clickListener);
        // While the user pulls down, the header shows how long ago the visible tab was last fully
        // reloaded.
        listView.setIXListViewListenerExtend(new XListView.OnPullDownListener() {
            @Override
            public void onPullDown() {
                if (isNewestTab) {
                    listView.setRefreshTime(CommonUtils.formatRecentTime(newestLoadTime));
                } else {
                    listView.setRefreshTime(CommonUtils.formatRecentTime(hotLoadTime));
                }
            }
        });
        listView.setXListViewListener(new XListView.OnXListViewListener() {
            @Override
            public void onRefresh() {
                StatisticsHelper.logEvent(HuodongDetailActivity.this, pageName, "pullrefresh");

                // A pull-to-refresh restarts the visible tab at page 1 and forces a new adapter;
                // the other tab's state is left as it is.
                if (isNewestTab) {
                    newestPage = 1;
                    loadPage(newestPage, true);
                } else {
                    hotPage = 1;
                    loadHotPage(hotPage, true);
                }
            }

            @Override
            public void onLoadMore() {
                StatisticsHelper.logEvent(HuodongDetailActivity.this, pageName, "loadmore");
                if (isNewestTab) {
                    // Incrementing only when idle keeps repeated load-more triggers from skipping
                    // page numbers while a request is pending.
                    if (!isLoadingNewest) {
                        newestPage ++;
                        loadPage(newestPage, false);
                    }
                } else {
                    if (!isLoadingHot) {
                        hotPage ++;
                        loadHotPage(hotPage, false);
                    }
                }
            }
        });

        // PauseOnScrollListener pauses image loading during flings but not ordinary scrolls, then
        // forwards every event to the listener below.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true, new AbsListView.OnScrollListener() {
            // Index past the last visible row at which the back-to-top icon appears, counting
            // header rows too.
            final int threshold = 6;
            int lastVisibleIndex = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Runs when scrolling stops: the icon slides in or out by comparing the last
                // visible index with the threshold, e.g. first 4 plus 3 visible gives 7, which is
                // at least 6, so it slides in.
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (lastVisibleIndex >= threshold && backTopIcon.getVisibility() != View.VISIBLE) {
                        // 可见项大于某个值 显示返回顶部按钮
                        backTopIcon.setVisibility(View.VISIBLE);

                        // Slides up from 140 px below its resting place to 0.
                        ObjectAnimator.ofFloat(backTopIcon, "translationY", new float[] {Float.valueOf(140), Float.valueOf(0)}).start();

                    } else if (lastVisibleIndex < threshold && backTopIcon.getVisibility() == View.VISIBLE) {
                        // 可见项小于某个值 隐藏返回顶部按钮
                        Animator animator = ObjectAnimator.ofFloat(backTopIcon, "translationY", new float[] {Float.valueOf(0), Float.valueOf(140)});
                        // Visibility becomes GONE only after the slide-out ends, so the icon stays
                        // visible during the animation and the VISIBLE checks above stay
                        // consistent.
                        animator.addListener(new AnimatorListenerAdapter() {

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                backTopIcon.setVisibility(View.GONE);
                            }
                        });
                        animator.start();
                    }

                    // The publish button comes back one second after scrolling stops, through
                    // MSG_SHOW_PUBLISH on scrollHandler.
                    if (publishLayout.getVisibility() != View.VISIBLE) {
                        scrollHandler.sendEmptyMessageDelayed(MSG_SHOW_PUBLISH, 1000);
                    }

                } else {
                    // Any scroll cancels a pending show and hides the publish button, so it only
                    // appears while the list is at rest.
                    scrollHandler.removeMessages(MSG_SHOW_PUBLISH);
                    if (publishLayout.getVisibility() == View.VISIBLE) {
                        publishLayout.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Sum of first visible position and visible count, i.e. the position just past the
                // last visible row, including header views.
                lastVisibleIndex = firstVisibleItem + visibleItemCount;
                int offset = 0;
                // Once the first visible position is past 1, the floating bar is pinned at the
                // very top and the header's bar is hidden; INVISIBLE keeps its space so the
                // header's height does not change.
                if (firstVisibleItem > 1) {
                    topBtnsLayout.setVisibility(View.VISIBLE);
                    headerTopBtns.setVisibility(View.INVISIBLE);
                    // 显示
                    RelativeLayout.LayoutParams layoutParams
                            = (RelativeLayout.LayoutParams) topBtnsLayout.getLayoutParams();
                    layoutParams.topMargin = 0;
                    topBtnsLayout.setLayoutParams(layoutParams);
                }
                // headerOffset stays 0 until the header content is measured, so this block is
                // skipped before the first header is laid out.
                if (headerView != null && headerOffset > 0) {
                    // How far the header's top has scrolled above the list's top, in pixels.
                    int y = Math.abs(headerView.getTop());
                    // The floating bar appears once the header's tab buttons would pass under the
                    // title; its margin is headerOffset minus y, floored at 0. With headerOffset
                    // 600 and titleHeight 100, y 500 gives margin 100, directly under the title,
                    // and y 650 gives 0.
                    if (titleHeight + y >= headerOffset) {
                        topBtnsLayout.setVisibility(View.VISIBLE);
                        headerTopBtns.setVisibility(View.INVISIBLE);
                        // 显示
                        offset = headerOffset - y;
                        if (offset < 0) {
                            offset = 0;
                        }
                        RelativeLayout.LayoutParams layoutParams
                                = (RelativeLayout.LayoutParams) topBtnsLayout.getLayoutParams();
                        layoutParams.topMargin = offset;
                        topBtnsLayout.setLayoutParams(layoutParams);
                    } else {
                        // 隐藏
                        topBtnsLayout.setVisibility(View.GONE);
                        headerTopBtns.setVisibility(View.VISIBLE);
                    }
                    // The title background fades in linearly over the header: y 300 with
                    // headerOffset 600 gives 127, clamped to 0..255.
                    int alpha = (int)(y * 255.0f / headerOffset);
                    if (alpha < 0) {
                        alpha = 0;
                    }
                    if (alpha > 255) {
                        alpha = 255;
                    }
                    titleLayout.getBackground().setAlpha(alpha);
                    // The two back buttons cross-fade: the first fades out as the title fades in
                    // and the second fades in with it.
                    backButton.getBackground().setAlpha(255 - alpha);
                    backButton2.getBackground().setAlpha(alpha);
                }
            }
        }));
        
        // Row taps go through the list only for topic campaigns; the works grid reports taps
        // through WorkItemListener instead.
        if (huodongType == 4) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    BaseTopicAdapter currentAdapter = null;
                    if (isNewestTab) {
                        currentAdapter = newAdapter;
                    } else {
                        currentAdapter = hotAdapter;
                    }
                    if (currentAdapter != null) {
                        // List positions include header views, so they are subtracted before
                        // indexing the visible tab's adapter; taps on headers fall outside
                        // 0..count and are ignored.
                        position -= listView.getHeaderViewsCount();

                        if (position >= 0 && position < currentAdapter.getCount()) {
                            TopicListAdapter.ListRow listRow = (TopicListAdapter.ListRow) currentAdapter.getItem(position);
                            TopicItem item = null;
                            if (listRow != null) {
                                item = (TopicItem) listRow.item;
                            }
                            if (item != null) {
                                StatisticsHelper.logEvent(HuodongDetailActivity.this, pageName, "item_click");
                                // Rows with sourceType "1" follow their jump target through
                                // ClickInfoListener with the tracking URL; all others open the
                                // topic detail with gid and tid.
                                if (item.sourceType != null && item.sourceType.equals("1")) {
                                    ClickInfoListener listener = new ClickInfoListener(
                                            HuodongDetailActivity.this, "活动详情", item.jump, null, null, item.click_trackingURL);
                                    listener.onClick(null);
                                } else {
                                    Intent intent = new Intent(HuodongDetailActivity.this, TopicDetailActivity.class);
                                    intent.putExtra("gid", String.valueOf(item.gid));
                                    intent.putExtra("tid", item.tid);
                                    intent.putExtra("pre_title", "活动详情");
                                    startActivity(intent);
                                }
                            }
                        }
                    }
                }
            });
        }
        // The publish button is handled by the ll_pub case of the shared listener.
        publishLayout.setOnClickListener(clickListener);
        // Replaces the shared listener set earlier on this icon; a tap logs the event and smoothly
        // scrolls back to position 0.
        backTopIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsHelper.logEvent(HuodongDetailActivity.this, pageName, "back_top_click");
                listView.smoothScrollToPosition(0);
            }
        });
    }

    /**
     * The selected side gets the red background with white text and the other side red text;
     * header buttons are styled only once inflateHeader has created them.
     */
    private void highlightNewestTab() {
        newestButton.setBackgroundResource(R.drawable.red_left_btn_bg);
        newestButton.setTextColor(whiteColor);
        hotestButton.setBackgroundResource(R.drawable.white_right_btn_bg1);
        hotestButton.setTextColor(redColor);
        if (headerNewestButton != null) {
            headerNewestButton.setBackgroundResource(R.drawable.red_left_btn_bg);
            headerNewestButton.setTextColor(whiteColor);
        }
        if (headerHotestButton != null) {
            headerHotestButton.setBackgroundResource(R.drawable.gray_right_btn_bg);
            headerHotestButton.setTextColor(redColor);
        }
    }
    /**
     * Mirror of highlightNewestTab; the unselected header button uses the gray background while
     * the floating bar uses the white one.
     */
    private void highlightHotestTab() {
        hotestButton.setBackgroundResource(R.drawable.red_right_btn_bg);
        hotestButton.setTextColor(whiteColor);
        newestButton.setBackgroundResource(R.drawable.white_left_btn_bg1);
        newestButton.setTextColor(redColor);
        if (headerHotestButton != null) {
            headerHotestButton.setBackgroundResource(R.drawable.red_right_btn_bg);
            headerHotestButton.setTextColor(whiteColor);
        }
        if (headerNewestButton != null) {
            headerNewestButton.setBackgroundResource(R.drawable.gray_left_btn_bg);
            headerNewestButton.setTextColor(redColor);
        }
    }

	@Override
	public void finish() {
	    // Cleared before cancelling so any callback still delivered is ignored; both URLs are
	    // shared by the new and hot requests of their type, so each cancel covers both tabs.
	    isAlive = false;
        UILApplication.dataManager.cancelRequest("http://api.service.example/v5/huodong_topic_list2.php?format=json");
        UILApplication.dataManager.cancelRequest("http://api.service.example/v5/huodong_cook.php?format=json");
	    closeLoading();
		super.finish();
	}
	
	@Override
	protected void onDestroy() {
	    // Also cleared here for the case where the activity is destroyed without going through
	    // finish.
	    isAlive = false;
	    super.onDestroy();
	}

	private View inflateHeader(final HuodongInfo info) {
	    // Views are inflated once and reused; later calls only rebind the data, so the header is
	    // added to the list a single time.
	    if (headerView == null) {
    		headerView = LayoutInflater.from(this).inflate(R.layout.activity_huodong_detail_header, null);
    		headerPic = (ImageView) headerView.findViewById(R.id.iv_pic);
    		headerName = (TextView) headerView.findViewById(R.id.tv_name);
    		headerOutDate = (TextView) headerView.findViewById(R.id.tv_out_date);
    		headerDesc = (TextView) headerView.findViewById(R.id.tv_desc);
    		headerWorkNum = (TextView) headerView.findViewById(R.id.tv_work_num);
    		moreButton = (Button) headerView.findViewById(R.id.btn_more);
    		headerNewestButton = (Button) headerView.findViewById(R.id.btn_newest);
    		headerHotestButton = (Button) headerView.findViewById(R.id.btn_hotest);
    		headerTopBtns = (LinearLayout) headerView.findViewById(R.id.top_btns);
    		final View contentLayout = headerView.findViewById(R.id.ll_content);
    		// Once the content block is laid out, headerOffset becomes its height plus 13 dp; the
    		// scroll listener uses it as the distance over which the title fades and the floating
    		// bar appears.
    		contentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    contentLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    headerOffset = contentLayout.getHeight() + DensityUtils.dip2px(HuodongDetailActivity.this, 13.0f);
                }
            });
	    }
		// A null info returns the views unbound and leaves the header tab buttons without a click
		// listener.
		if (info != null) {
		    // Kept for the can_do check before publishing; only the newest-tab loaders call this,
		    // so huodongInfo comes from their forced loads.
		    huodongInfo = info;
		    if (info.img != null) {
		        int size = 0;
		        try {
		            // Scales the picture to the screen width while keeping its aspect ratio:
		            // displayWidth 1080 with a 600×400 image gives 720. A result of 0 or less
		            // leaves the layout's own height.
		            size = (int) (displayWidth * info.img.height * 1.0f / info.img.width);
		        } catch (Exception e) {
		            size = 0;
		            e.printStackTrace();
		        }
		        if (size > 0) {
		            headerPic.getLayoutParams().height = size;
		        }
		        // Only the small image URL is loaded, and only when it is non-empty.
		        if (!TextUtils.isEmpty(info.img.small)) {
		            imageLoader.displayImage(info.img.small, headerPic);
		        }
		    }
		    headerName.setText(CommonUtils.nullToEmpty(info.title));
		    headerOutDate.setText(CommonUtils.nullToEmpty(info.end_date));
		    headerDesc.setText(CommonUtils.nullToEmpty(info.smalltext));
		    // The post count is shown followed by "个作品".
		    headerWorkNum.setText(info.post_num + "个作品");

		    // The "more" button appears only with a content URL and opens it in
		    // HuodongDetailWebPage.
		    if (!TextUtils.isEmpty(info.content_url)) {
		        moreButton.setVisibility(View.VISIBLE);
		        moreButton.setOnClickListener(new View.OnClickListener() {
	                @Override
	                public void onClick(View view) {
	                    StatisticsHelper.logEvent(HuodongDetailActivity.this, pageName, "more_introduce_click");
	                    Intent intent = new Intent(HuodongDetailActivity.this, HuodongDetailWebPage.class);
	                    intent.putExtra("url", info.content_url);
	                    startActivity(intent);
	                }
	            });
		    } else {
		        moreButton.setVisibility(View.GONE);
		    }

		    // These header buttons share ids with the floating bar's buttons, so the shared
		    // listener switches tabs for both.
		    headerHotestButton.setOnClickListener(clickListener);
		    headerNewestButton.setOnClickListener(clickListener);
		}
		return headerView;
	}
	
	private void loadPage(int page, final boolean forceRefresh) {
	    // Dispatches on campaign type; no other type reaches this point because onCreate finishes
	    // for them.
	    if (huodongType == 2) {
	        // 作品活动
	        loadNewWorks(page, forceRefresh);
	    } else if (huodongType == 4) {
	        // 食话活动
	        loadNewTopics(page, forceRefresh);
	    }
	}
	private void loadHotPage(int page, final boolean forceRefresh) {
	    // Same dispatch as loadPage, for the hot ordering.
	    if (huodongType == 2) {
            // 作品活动
	        loadHotWorks(page, forceRefresh);
        } else if (huodongType == 4) {
            // 食话活动
            loadHotTopics(page, forceRefresh);
        }
	}
	
	/**
     * 按最新排序读取话题
     */
    private void loadNewTopics(int page, final boolean forceRefresh) {
        // Ignored while a newest request is in flight; the flag is cleared in every branch of both
        // callbacks.
        if (!isLoadingNewest) {
            isLoadingNewest = true;
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("hid", huodongId);
            params.put("order", "new");
            params.put("page", String.valueOf(page));
            // Both topic tabs call the same endpoint and differ only in the "order" parameter.
            String baseUrl = "http://api.service.example/v5/huodong_topic_list2.php?format=json";
            UILApplication.dataManager.request(baseUrl,
                    HuodongTopicsListResult.class, params, new ContextResponseListener(
                            this, "") {
                        @Override
                        public void onBaseResponse(Object response) {
                            // The activity is closing: clear the guard so nothing stays stuck, and
                            // touch no views.
                            if (!isAlive) {
                                isLoadingNewest = false;
                                return;
                            }
                            HuodongDetailActivity.this.closeLoading();
                            HuodongTopicsListResult result = (HuodongTopicsListResult) response;
                            // Code 1 is success; anything else, or a null result, goes to the
                            // error branch below.
                            if (result != null && result.code == 1) {
                                // Load-more path, used when the tab already has an adapter and the
                                // call was not forced.
                                if (newAdapter != null && !forceRefresh) {
                                    List<TopicItem> list = null;
                                    if (result.topic_list != null) {
                                        list = Arrays.asList(result.topic_list);
                                    }
                                    if (list == null) {
                                        list = new ArrayList<TopicItem>();
                                    }
                                    // An empty page turns off load-more; a non-empty page turns it
                                    // back on.
                                    if (list.size() < 1) {
                                        hasNewestMore = false;
                                    } else {
                                        hasNewestMore = true;
                                    }
                                    // When the tab is visible the list's load-more state is closed
                                    // and a non-empty page goes to replaceItems; when hidden the
                                    // page goes to appendItems and the list is not touched.
                                    if (isNewestTab) {
                                        listView.finishLoadMore();
                                        listView.setPullLoadEnable(hasNewestMore);

                                        if (list.size() < 1) {
                                            Toast.makeText(HuodongDetailActivity.this,
                                                    "没有更多内容了", Toast.LENGTH_SHORT).show();
                                        } else {
                                            newAdapter.replaceItems(list, true);
                                        }
                                    } else {
                                        newAdapter.appendItems(list, true);
                                    }
                                } else {
                                    // Forced path: records the time for the pull-down label, binds
                                    // the header and adds it to the list once as a non-selectable
                                    // header so tapping it fires no item click.
                                    newestLoadTime = System.currentTimeMillis();
                                    if (headerView == null) {
                                        inflateHeader(result.huodong_info);
                                        if (headerView != null) {
                                            listView.addHeaderView(headerView, null, false);
                                        }
                                    } else {
                                        inflateHeader(result.huodong_info);
                                    }
                                    List<TopicItem> list = null;
                                    if (result.topic_list != null) {
                                        list = Arrays.asList(result.topic_list);
                                    }
                                    if (list == null) {
                                        list = new ArrayList<TopicItem>();
                                    }
                                    // A new adapter is built even for an empty page so the tab
                                    // shows an empty list; it is attached only if this tab is
                                    // still visible.
                                    newAdapter = new TopicListAdapter(HuodongDetailActivity.this, list, pageName,
                                            itemClickListener);
                                    if (list.size() < 1) {
                                        hasNewestMore = false;
                                    } else {
                                        hasNewestMore = true;
                                    }
                                    if (isNewestTab) {
                                        listView.setAdapter(newAdapter);
                                        listView.setPullLoadEnable(hasNewestMore);
                                        listView.finishRefresh();
                                    }
                                }
                            } else {
                                // For topics, code 2 also ends paging; other failures keep the
                                // current has-more flag and only the visible tab shows the server
                                // message or the generic toast.
                                if (result != null && result.code == 2) {
                                    hasNewestMore = false;
                                }
                                if (isNewestTab) {
                                    listView.finishRefresh();
                                    listView.finishLoadMore();
                                    listView.setPullLoadEnable(hasNewestMore);
                                    if (result != null && !TextUtils.isEmpty(result.msg)) {
                                        Toast.makeText(HuodongDetailActivity.this,
                                                result.msg, Toast.LENGTH_SHORT)
                                                .show();
                                    } else {
                                        Toast.makeText(HuodongDetailActivity.this, "吃得太撑，稍后再试吧",
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                            isLoadingNewest = false;
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // The guard is cleared before the liveness check so a later request is
                            // never blocked; a hidden tab's failure stays silent.
                            isLoadingNewest = false;
                            if (!isAlive || !isNewestTab) {
                                return;
                            }
                            HuodongDetailActivity.this.closeLoading();
                            listView.finishRefresh();
                            listView.finishLoadMore();
                            Toast.makeText(HuodongDetailActivity.this, "吃得太撑，稍后再试吧",
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }
    private void loadHotTopics(int page, final boolean forceRefresh) {
        // Same flow as loadNewTopics with the hot flags, the hot adapter and the inverted tab
        // check; it never touches the header.
        if (!isLoadingHot) {
            isLoadingHot = true;
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("hid", huodongId);
            params.put("order", "hot");
            params.put("page", String.valueOf(page));
            String baseUrl = "http://api.service.example/v5/huodong_topic_list2.php?format=json";
            UILApplication.dataManager.request(baseUrl,
                    HuodongTopicsListResult.class, params, new ContextResponseListener(
                            this, "") {
                        @Override
                        public void onBaseResponse(Object response) {
                            if (!isAlive) {
                                isLoadingHot = false;
                                return;
                            }
                            HuodongDetailActivity.this.closeLoading();
                            HuodongTopicsListResult result = (HuodongTopicsListResult) response;
                            if (result != null && result.code == 1) {
                                if (hotAdapter != null && !forceRefresh) {
                                    List<TopicItem> list = null;
                                    if (result.topic_list != null) {
                                        list = Arrays.asList(result.topic_list);
                                    }
                                    if (list == null) {
                                        list = new ArrayList<TopicItem>();
                                    }
                                    // On load-more an empty page clears hasHotMore, and a
                                    // non-empty page leaves the flag as it was.
                                    if (list.size() < 1) {
                                        hasHotMore = false;
                                    }
                                    if (!isNewestTab) {
                                        listView.finishLoadMore();
                                        listView.setPullLoadEnable(hasHotMore);

                                        if (list.size() < 1) {
                                            Toast.makeText(HuodongDetailActivity.this,
                                                    "没有更多内容了", Toast.LENGTH_SHORT).show();
                                        } else {
                                            hotAdapter.replaceItems(list, true);
                                        }
                                    } else {
                                        hotAdapter.appendItems(list, true);
                                    }
                                } else {
                                    // Records the time only for forced loads, so the pull-down
                                    // label shows the last full reload.
                                    hotLoadTime = System.currentTimeMillis();
                                    List<TopicItem> list = null;
                                    if (result.topic_list != null) {
                                        list = Arrays.asList(result.topic_list);
                                    }
                                    if (list == null) {
                                        list = new ArrayList<TopicItem>();
                                    }
                                    hotAdapter = new TopicListAdapter(HuodongDetailActivity.this, list, pageName,
                                            itemClickListener);
                                    if (list.size() < 1) {
                                        hasHotMore = false;
                                    } else {
                                        hasHotMore = true;
                                    }
                                    if (!isNewestTab) {
                                        listView.setAdapter(hotAdapter);
                                        listView.finishRefresh();
                                        listView.setPullLoadEnable(hasHotMore);
                                    }
                                }
                            } else {
                                // Code 2 ends hot paging; any failure only updates the list if the
                                // hot tab is showing.
                                if (result != null && result.code == 2) {
                                    hasHotMore = false;
                                }
                                if (!isNewestTab) {
                                    listView.finishLoadMore();
                                    listView.finishRefresh();
                                    listView.setPullLoadEnable(hasHotMore);

                                    if (result != null && !TextUtils.isEmpty(result.msg)) {
                                        Toast.makeText(HuodongDetailActivity.this,
                                                result.msg, Toast.LENGTH_SHORT)
                                                .show();
                                    } else {
                                        Toast.makeText(HuodongDetailActivity.this, "吃得太撑，稍后再试吧",
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                            isLoadingHot = false;
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Cleared before returning so the hot tab can load again after a
                            // failure.
                            isLoadingHot = false;
                            if (!isAlive || isNewestTab) {
                                return;
                            }
                            HuodongDetailActivity.this.closeLoading();
                            listView.finishRefresh();
                            listView.finishLoadMore();
                            Toast.makeText(HuodongDetailActivity.this, "吃得太撑，稍后再试吧",
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }

    /**
     * 按最新排序读取作品
     */
    private void loadNewWorks(int page, final boolean forceRefresh) {
        // Works variant of the newest loader: same guard and endpoint pattern, with rows in
        // cook_list and no topic list.
        if (!isLoadingNewest) {
            isLoadingNewest = true;
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("hid", huodongId);
            params.put("order", "new");
            params.put("page", String.valueOf(page));
            String baseUrl = "http://api.service.example/v5/huodong_cook.php?format=json";
            UILApplication.dataManager.request(baseUrl,
                    HuodongWorksListResult.class, params, new ContextResponseListener(
                            this, "") {
                        @Override
                        public void onBaseResponse(Object response) {
                            if (!isAlive) {
                                isLoadingNewest = false;
                                return;
                            }
                            HuodongDetailActivity.this.closeLoading();
                            HuodongWorksListResult result = (HuodongWorksListResult) response;
                            if (result != null && result.code == 1) {
                                if (newAdapter != null && !forceRefresh) {
                                    // A null or empty cook_list turns off load-more; a non-empty
                                    // page leaves the flag unchanged.
                                    if (result.cook_list == null || result.cook_list.size() < 1) {
                                        hasNewestMore = false;
                                    }
                                    if (isNewestTab) {
                                        if (result.cook_list == null || result.cook_list.size() < 1) {
                                            Toast.makeText(HuodongDetailActivity.this,
                                                    "没有更多内容了", Toast.LENGTH_SHORT).show();
                                        } else {
                                            newAdapter.replaceItems(result.cook_list, true);
                                        }
                                        // Here the load-more indicator is closed after the items
                                        // are passed on, and only when the newest tab is showing.
                                        listView.finishLoadMore();
                                        listView.setPullLoadEnable(hasNewestMore);
                                    } else {
                                        newAdapter.appendItems(result.cook_list, true);
                                    }
                                } else {
                                    newestLoadTime = System.currentTimeMillis();
                                    if (headerView == null) {
                                        inflateHeader(result.huodong_info);
                                        if (headerView != null) {
                                            // Added with the single-argument addHeaderView, so
                                            // this header is a normal list entry; taps on it are
                                            // not routed anywhere since works use no list item
                                            // listener.
                                            listView.addHeaderView(headerView);
                                        }
                                    } else {
                                        inflateHeader(result.huodong_info);
                                    }
                                    // The raw cook_list goes straight to the adapter together with
                                    // the screen width.
                                    newAdapter = new WorksGridAdapter(HuodongDetailActivity.this, result.cook_list,
                                            displayWidth);
                                    // The callback is bound right after construction, so taps and
                                    // the add button reach WorkItemListener before the adapter is
                                    // shown.
                                    bindAdapterListener((WorksGridAdapter) newAdapter);
                                    if (result.cook_list == null || result.cook_list.size() < 1) {
                                        hasNewestMore = false;
                                    } else {
                                        hasNewestMore = true;
                                    }
                                    if (isNewestTab) {
                                        listView.setAdapter(newAdapter);
                                        listView.finishRefresh();
                                        listView.setPullLoadEnable(hasNewestMore);
                                    }
                                }
                            } else if (isNewestTab) {
                                if (result != null && !TextUtils.isEmpty(result.msg)) {
                                    Toast.makeText(HuodongDetailActivity.this,
                                            result.msg, Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(HuodongDetailActivity.this, "吃得太撑，稍后再试吧",
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                            isLoadingNewest = false;
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On network error the guard is cleared, then the visible tab closes
                            // both indicators after the toast.
                            isLoadingNewest = false;
                            if (!isAlive || !isNewestTab) {
                                return;
                            }
                            HuodongDetailActivity.this.closeLoading();
                            Toast.makeText(HuodongDetailActivity.this, "吃得太撑，稍后再试吧",
                                    Toast.LENGTH_SHORT).show();
                            listView.finishRefresh();
                            listView.finishLoadMore();
                        }
                    });
        }
    }
    private void loadHotWorks(int page, final boolean forceRefresh) {
        // Works variant of the hot loader, same structure as loadNewWorks with the hot flags and
        // no header binding.
        if (!isLoadingHot) {
            isLoadingHot = true;
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("hid", huodongId);
            params.put("order", "hot");
            params.put("page", String.valueOf(page));
            String baseUrl = "http://api.service.example/v5/huodong_cook.php?format=json";
            UILApplication.dataManager.request(baseUrl,
                    HuodongWorksListResult.class, params, new ContextResponseListener(
                            this, "") {
                        @Override
                        public void onBaseResponse(Object response) {
                            if (!isAlive) {
                                isLoadingHot = false;
                                return;
                            }
                            HuodongDetailActivity.this.closeLoading();
                            HuodongWorksListResult result = (HuodongWorksListResult) response;
                            if (result != null && result.code == 1) {
                                if (hotAdapter != null && !forceRefresh) {
                                    if (result.cook_list == null || result.cook_list.size() < 1) {
                                        hasHotMore = false;
                                    }
                                    if (!isNewestTab) {
                                        if (result.cook_list == null || result.cook_list.size() < 1) {
                                            Toast.makeText(HuodongDetailActivity.this,
                                                    "没有更多内容了", Toast.LENGTH_SHORT).show();
                                        } else {
                                            hotAdapter.replaceItems(result.cook_list, true);
                                        }
                                        listView.finishLoadMore();
                                        listView.setPullLoadEnable(hasHotMore);
                                    } else {
                                        hotAdapter.appendItems(result.cook_list, true);
                                    }
                                } else {
                                    // Forced path: a new grid adapter replaces the old one and
                                    // has-more follows whether cook_list has any rows.
                                    hotLoadTime = System.currentTimeMillis();

                                    hotAdapter = new WorksGridAdapter(HuodongDetailActivity.this, result.cook_list,
                                            displayWidth);
                                    bindAdapterListener((WorksGridAdapter) hotAdapter);
                                    if (result.cook_list != null && result.cook_list.size() > 0) {
                                        hasHotMore = true;
                                    } else {
                                        hasHotMore = false;
                                    }
                                    if (!isNewestTab) {
                                        listView.setAdapter(hotAdapter);
                                        listView.finishRefresh();
                                        listView.setPullLoadEnable(hasHotMore);
                                    }
                                }
                            } else if (!isNewestTab) {
                                if (result != null && !TextUtils.isEmpty(result.msg)) {
                                    Toast.makeText(HuodongDetailActivity.this,
                                            result.msg, Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(HuodongDetailActivity.this, "吃得太撑，稍后再试吧",
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                            isLoadingHot = false;
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Cleared before the liveness check, as in the other error handlers.
                            isLoadingHot = false;
                            if (!isAlive || isNewestTab) {
                                return;
                            }
                            HuodongDetailActivity.this.closeLoading();
                            Toast.makeText(HuodongDetailActivity.this, "吃得太撑，稍后再试吧",
                                    Toast.LENGTH_SHORT).show();
                            listView.finishRefresh();
                            listView.finishLoadMore();
                        }
                    });
        }
    }
	
	/**
	 * Each new grid adapter gets its own WorkItemListener, which reaches the activity only through
	 * a SoftReference.
	 */
	private void bindAdapterListener(WorksGridAdapter adapter) {
		adapter.setCallback(new WorkItemListener(this));
	}

    XListView listView;
    View headerView;
    ImageView headerPic;
    TextView headerName;
    TextView headerOutDate;
    TextView headerDesc;
    TextView headerWorkNum;
    Button moreButton;
    Button headerNewestButton;
    Button headerHotestButton;
    LinearLayout headerTopBtns;
    /**
     * Header content height plus 13 dp; 0 until measured, which keeps the scroll logic away from
     * the header.
     */
    int headerOffset;

    RelativeLayout titleLayout;
    /**
     * Measured once by the title's layout listener and used both to place the floating bar and in
     * the scroll threshold.
     */
    int titleHeight;
    ImageButton backButton;
    ImageButton backButton2;
    RelativeLayout topBtnsLayout;
    LinearLayout topBtnsBar;
    Button newestButton;
    Button hotestButton;
    LinearLayout publishLayout;
    ImageView backTopIcon;
    TextView publishText;
    ImageView publishIcon;

    /**
     * Last campaign info from a forced newest load; null until one succeeds, which blocks
     * publishing and the grid's add button.
     */
    HuodongInfo huodongInfo;
    
    ButtonClickListener clickListener;
    
    /**
     * Sole message handled by scrollHandler: show the publish button after scrolling has stopped.
     */
    private final static int MSG_SHOW_PUBLISH = 1;
    
    /**
     * Created with the looper of the thread building the activity, so messages are handled on the
     * UI thread where views may be touched.
     */
    private Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case MSG_SHOW_PUBLISH:
                // Skipped if the button is already visible; otherwise it is shown and faded from
                // alpha 0 to 1 over 400 ms.
                if (publishLayout.getVisibility() != View.VISIBLE) {
                    publishLayout.setVisibility(View.VISIBLE);

                    Animator animator = ObjectAnimator.ofFloat(publishLayout, "alpha", new float[] {0, 1});
                    animator.setDuration(400L);
                    animator.start();
                }
                break;
            }
        }
    };


    /**
     * Colors used by the tab highlight methods: red for the selected background's counterpart
     * text, white for selected text.
     */
    private int redColor = Color.parseColor("#ff4c39");
    private int whiteColor = Color.parseColor("#FFFFFF");


    /**
     * Handles the floating bar, the header buttons, both back buttons and the publish button by
     * view id.
     */
    class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
            case R.id.btn_newest:
                // Only a real tab change reloads; the new tab always starts again at page 1 with a
                // forced load, rebuilding its adapter even if it was loaded before.
                if (!isNewestTab) {
                    StatisticsHelper.logEvent(HuodongDetailActivity.this, pageName, "new_tab_click");
                    isNewestTab = true;
                    highlightNewestTab();

                    showLoading();
                    newestPage = 1;
                    loadPage(newestPage, true);
                }
                break;

            case R.id.btn_hotest:
                if (isNewestTab) {
                    StatisticsHelper.logEvent(HuodongDetailActivity.this, pageName, "hot_tab_click");
                    isNewestTab = false;
                    highlightHotestTab();

                    showLoading();
                    hotPage = 1;
                    loadHotPage(hotPage, true);
                }
                break;
            
            case R.id.ibtn_back:
            // Both back buttons go through the overridden finish, which cancels pending requests.
            case R.id.ibtn_back2:
                finish();
                break;
                
            case R.id.ll_pub:
                // The publish action follows the campaign type: works for 2, topics for 4.
                if (huodongType == 2) {
                    StatisticsHelper.logEvent(HuodongDetailActivity.this, pageName, "pub_work_click");
                    openReleaseWork();
                } else if (huodongType == 4) {
                    StatisticsHelper.logEvent(HuodongDetailActivity.this, pageName, "pub_topic_click");
                    openReleaseTopic();
                }
                break;
            }
        }
    }

    /**
     * Given to each TopicListAdapter; the type code says which part of a row was acted on, and
     * codes without a case are ignored.
     */
    private SHListItemView.OnItemClickListener itemClickListener = new SHListItemView.OnItemClickListener() {

        @Override
        public void onClick(int type, TopicItem item, SHListItemView.OnItemActionListener listener) {
            if (item == null) {
                return;
            }

            final HuodongDetailActivity activity = HuodongDetailActivity.this;

            switch (type) {
                case 1 : {
                    StatisticsHelper.logEvent(activity, pageName, "item_click");
                    // Same routing as the list's item click, except that a topic without a tid
                    // opens nothing.
                    if (item.sourceType != null && item.sourceType.equals("1")) {
                        ClickInfoListener listener1 = new ClickInfoListener(
                                activity, "活动详情", item.jump, null, null, item.click_trackingURL);
                        listener1.onClick(null);
                    } else {
                        if (!TextUtils.isEmpty(item.tid)) {
                            Intent intent = new Intent(activity, TopicDetailActivity.class);
                            intent.putExtra("gid", String.valueOf(item.gid));
                            intent.putExtra("tid", item.tid);
                            intent.putExtra("pre_title", "活动详情");
                            startActivity(intent);
                        }
                    }
                    break;
                }
                case 2 : {
                    StatisticsHelper.logEvent(activity, pageName, "item_userhead_click");
                    // Opens the poster's space from the row's user_info.
                    Navigator.openOthersSpace(activity, item.user_info.user_id, "返回", "");
                    break;
                }
                case 5 : {
                    StatisticsHelper.logEvent(activity, pageName, "item_from");
                    // Follows the recipe's from target only when both recipe_info and from are
                    // present.
                    if (item.recipe_info != null && item.recipe_info.from != null) {
                        ClickInfoListener listener1 = new ClickInfoListener(activity,
                                "活动详情", item.recipe_info.from, null, null, item.click_trackingURL);
                        listener1.onClick(null);
                    }
                    break;
                }
                case 6 : {
                    // 评论
                    StatisticsHelper.logEvent(activity, pageName, "item_comment");
                    if (interactionHelper == null) {
                        interactionHelper = new TopicFavorHelper();
                    }
                    // The helper's result comes back through onActivityResult, which offers every
                    // result to it first.
                    interactionHelper.publishComment(HuodongDetailActivity.this, item);
                    break;
                }
                case 7 : {
                    // 点赞
                    StatisticsHelper.logEvent(activity, pageName, "item_zan");
                    if (interactionHelper == null) {
                        interactionHelper = new TopicFavorHelper();
                    }
                    // The row's action listener is passed along with the item.
                    interactionHelper.toggleTopicFavor(activity, item, listener);
                    break;
                }
            }
        }
    };

    private void openReleaseWork() {
        // Publishing needs a loaded campaign with can_do equal to 1; otherwise only a toast is
        // shown.
        if (huodongInfo == null || huodongInfo.can_do != 1) {
            Toast.makeText(this, "暂不能参与此活动！", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!UserSession.getInstance().isLoggedIn()) {
            Toast.makeText(this, "您尚未登录，需要登录后才能发布作品哦",
                    Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(this, LoginActivityV2.class);
            // When not logged in, login is opened for a result; onActivityResult resumes with the
            // release screen after a successful login.
            startActivityForResult(intent, ACTIVITY_LOGIN1);
        } else {
            Intent intent = new Intent(this, ReleaseWorkActivity2.class);
            intent.putExtra("huodong_id", huodongId);
            startActivity(intent);
        }
    }

    private void openReleaseTopic() {
        if (huodongInfo == null || huodongInfo.can_do != 1) {
            Toast.makeText(this, "暂不能参与此活动！", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!UserSession.getInstance().isLoggedIn()) {
            Toast.makeText(this, "您尚未登录，需要登录后才能发布哦",
                    Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(this, LoginActivityV2.class);
            startActivityForResult(intent, ACTIVITY_LOGIN2);
        } else {
            Intent intent = new Intent(this, ReleaseTopicActivity.class);
            // Topics are released with gid fixed at 199 and the campaign id passed as "cid".
            intent.putExtra("gid", 199);
            intent.putExtra("cid", huodongId);
            startActivity(intent);
        }
    }

    /**
     * Request codes for the two login detours; the SSO handler and interactionHelper see each
     * result before these are matched.
     */
    private static final int ACTIVITY_LOGIN1 = 1;
    private static final int ACTIVITY_LOGIN2 = 2;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An SSO handler registered for this request code gets the callback first, without
        // stopping the checks below.
        UMSsoHandler ssoHandler = umSocialService.getConfig()
                .getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        // 统一处理评论
        if (interactionHelper != null) {
            // A result handled by the helper ends here, so it is not matched against the login
            // codes.
            if (interactionHelper.onActivityResult(requestCode, resultCode, data)) {
                return;
            }
        }
        switch (requestCode) {
        case ACTIVITY_LOGIN1:
            // Result 201 or 101 from login is followed by a fresh session check before the work
            // release screen opens with the campaign id.
            if (resultCode == 201 || resultCode == 101) {
                if (UserSession.getInstance().isLoggedIn()) {
                    Intent intent = new Intent(this, ReleaseWorkActivity2.class);
                    intent.putExtra("huodong_id", huodongId);
                    startActivity(intent);
                }
            }
            break;

        case ACTIVITY_LOGIN2:
            // Same login follow-up for topics, opening the topic release screen with the same gid
            // and cid as openReleaseTopic.
            if (resultCode == 201 || resultCode == 101) {
                if (UserSession.getInstance().isLoggedIn()) {
                    Intent intent = new Intent(this, ReleaseTopicActivity.class);
                    intent.putExtra("gid", 199);
                    intent.putExtra("cid", huodongId);
                    startActivity(intent);
                }
            }
            break;
        }
    }


	/**
	 * Static, so it holds no implicit reference to the activity; the SoftReference is checked on
	 * every callback and a cleared one makes the click a no-op.
	 */
	static class WorkItemListener implements WorksGridAdapter.WorksClickCallback {
		
		SoftReference<HuodongDetailActivity> activityRef;

        WorkItemListener(HuodongDetailActivity activity) {
            this.activityRef = new SoftReference<HuodongDetailActivity>(activity);
        }
		
		@Override
		public void onWorkClick(HuodongWorksListResult.WorksSimpleInfo info, int position) {

            HuodongDetailActivity activity = null;
            if (activityRef != null) {
                activity = activityRef.get();
            }
            if (activity != null) {
                StatisticsHelper.logEvent(activity, activity.pageName, "item_work_click");
                Intent intent = new Intent(activityRef.get(), HuodongWorkDetailActivity.class);
                // The work's id is sent as "cid" to HuodongWorkDetailActivity.
                intent.putExtra("cid", info.id);
                intent.putExtra("pre_title", "活动详情");
                activityRef.get().startActivity(intent);
            }
		}

        @Override
        public void onAddClick() {
            HuodongDetailActivity activity = null;
            if (activityRef != null) {
                activity = activityRef.get();
            }
            // The add tile only acts once campaign info has loaded; openReleaseWork then applies
            // the can_do and login checks.
            if (activity != null && activity.huodongInfo != null) {
                StatisticsHelper.logEvent(activity, activity.pageName, "item_work_add_click");
                // 添加按钮点击
                activity.openReleaseWork();
            }
        }
	}
	
}
