/*
 * Shows two paged lists for one item, a user-show list and a question list, fetched from the same
 * endpoint and differing only in the st query value. The "is_question" intent extra picks which
 * list is visible and loaded first. Each list keeps its own page counter, last result and adapter.
 * A page-1 response builds a fresh adapter, and later pages are appended through addShows.
 * Pull-to-refresh resets the counter to 1 and load-more increments it before requesting. A failed
 * load-more decrements it again, and a scroll listener on the show list slides a back-to-top
 * button in and out.
 */
package com.caltarel.meishi.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.caltarel.meishi.R;
import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.adapter.UserShowAdapter;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.codec.Base64Encoder;
import com.caltarel.meishi.net.ContextResponseListener;
import com.caltarel.meishi.netresponse.UserShowResult;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.util.DensityUtils;
import com.caltarel.meishi.view.XListView;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class UserShowActivity extends BaseActivity implements View.OnClickListener {

	private UserShowActivity activity;

    private XListView showList, questionList;
    private UserShowAdapter showAdapter, questionAdapter;
    private boolean showAdapterBound, questionAdapterBound;
	private int unusedIndex, unusedCount;
    /**
     * Next page to request for each list; 1 means a full reload and anything higher means an
     * appended page, and both response handlers branch on this value.
     */
    private int showPage, questionPage;
    /**
     * Latest parsed response per list; the bind and refresh methods read obj from here, so they
     * must run only after the matching handler has stored it.
     */
    private UserShowResult showResult, questionResult;
    /**
     * Set when back-to-top is tapped so the button does not pop back up during the smooth scroll;
     * cleared once the first visible item is 0 or 1.
     */
    protected boolean topButtonSuppressed;
    private ImageView backButton;
    private ImageView backToTopButton;
    private String goodsId;
    /**
     * The intent value replaces this default, possibly with null; requests send goodsSource only
     * when it is non-empty, so both cases omit the parameter.
     */
    private String goodsSource = "";
    /**
     * Passed to formatRecentTime so the pull header can show when that list last finished a
     * request.
     */
    private long lastShowRefreshTime, lastQuestionRefreshTime;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_user_show);

		initViews();

		// Listeners created in initViews read this field only when they fire, after this
		// assignment.
		activity = this;
		showPage = 1;
        questionPage = 1;
		goodsId = getIntent().getStringExtra("id");
		goodsSource = getIntent().getStringExtra("goodsSource");

        // Without an item id there is nothing to request, so the user sees a parameter-error toast
        // and the activity finishes.
        if (goodsId == null) {
			Toast.makeText(activity, "传入参数错误", Toast.LENGTH_SHORT).show();
			finish();
		}

		showList.setPullLoadEnable(true);
		showList.setXListViewListener(new ShowRefreshListener());
        questionList.setPullLoadEnable(true);
        questionList.setXListViewListener(new QuestionRefreshListener());

		showLoading();

        // initViews already hid the question list, so the show list stays visible unless this
        // extra is true.
        if (getIntent().getBooleanExtra("is_question", false)) {
            questionList.setVisibility(View.VISIBLE);
            showList.setVisibility(View.GONE);
            loadQuestionList();
        } else {
            loadShowList();
        }
	}

	private void initViews() {
		((TextView)findViewById(R.id.tv_title_middle)).setText("用户晒单");

        backToTopButton = (ImageView)findViewById(R.id.iv_back_top);
        backToTopButton.setVisibility(View.GONE);
		backButton = (ImageView)findViewById(R.id.iv_back);
		showList = (XListView)findViewById(R.id.lv_user_show);
        questionList = (XListView) findViewById(R.id.lv_user_question);
        findViewById(R.id.ll_title_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UserShowActivity.this.finish();
            }
        });
        questionList.setVisibility(View.GONE);
        backToTopButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                backToTopButton.setVisibility(View.GONE);
                topButtonSuppressed = true;
                // Only the show list is scrolled; the scroll listener that drives this button is
                // attached to the show list alone.
                showList.smoothScrollToPosition(0);
            }
        });
        showList.setOnScrollListener(new AbsListView.OnScrollListener() {
            // onScroll fires many times per gesture; this flag stops a second hide animation from
            // starting while one is running.
            boolean hideAnimating;
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Reaching the top clears the suppression, so a later scroll down past item 10
                // shows the button again.
                if (firstVisibleItem<=1) {
                    topButtonSuppressed = false;
                }

                // Slide the back-to-top button in once the list is scrolled past the tenth item
                if (firstVisibleItem>=10) {
                    if (backToTopButton.getVisibility() == View.GONE && !topButtonSuppressed) {
                        backToTopButton.setVisibility(View.VISIBLE);
                        // Slides the button from translationY 20 upward to the negative of
                        // DensityUtils.dipToPx(activity, 20); the hide animation below runs from
                        // that value back to 0.
                        Animator animator = ObjectAnimator.ofFloat(backToTopButton, "translationY", new float[]{20.0F, -DensityUtils.dipToPx(activity, 20.0F)});
                        animator.start();
                    }
                }
                // Slide it out again and hide it when back near the top
                if (firstVisibleItem<=1) {
                    if (backToTopButton.getVisibility() == View.VISIBLE && !hideAnimating) {
                        hideAnimating = true;
                        Animator animator = ObjectAnimator.ofFloat(backToTopButton, "translationY", new float[]{-DensityUtils.dipToPx(activity, 20.0F), 0.0F});
                        animator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // Visibility goes to GONE only when the slide ends so the motion
                                // stays visible; resetting the flag allows the next hide.
                                backToTopButton.setVisibility(View.GONE);
                                hideAnimating = false;
                            }
                        });
                        animator.start();
                    }
                }
            }
        });
    }

    private void loadShowList()    {
        lastQuestionRefreshTime = System.currentTimeMillis();
        requestShowList();
    }

    private void loadQuestionList()    {
        lastShowRefreshTime = System.currentTimeMillis();
        requestQuestionList();
    }


    private void requestShowList() {
		// Sent as the version argument of every request: the app version name plus deviceId, which
		// BaseActivity provides.
		String version = "Version:recipeapp"+ CommonUtils.getVersionName(activity) + ";udid:"+deviceId;
		HashMap<String,String> header = new HashMap<String, String>();
		// An Authorization header is added only for a logged-in user: "Basic " plus the Base64 of
		// the UTF-8 bytes of email, colon, password. Java guarantees UTF-8, so the catch is not
		// reached in practice.
		if(UserSession.getInstance().userInfo != null)
		{
    		try {
    			header.put("Authorization", "Basic " + Base64Encoder.encode((UserSession.getInstance().userInfo.email + ":"
    					+ UserSession.getInstance().userInfo.password).getBytes("utf-8")));
    		} catch (UnsupportedEncodingException e1) {
    			e1.printStackTrace();
    		}
		}
    	HashMap<String,String> params = new HashMap<String, String>();
		params.put("format", "json");
		params.put("i", goodsId);
		params.put("page", String.valueOf(showPage));
        if(!TextUtils.isEmpty(goodsSource)){
            params.put("goodsSource",goodsSource);
        }
        // Shares the endpoint and result type with requestQuestionList; only the st value in the
        // query differs.
        UILApplication.dataManager.request("http://api.recipeapp.example/v5/goods_detail3.php?st=2", UserShowResult.class, version, header, params, new ContextResponseListener(activity, "") {

            @Override
            public void onBaseResponse(Object response) {
                showResult = (UserShowResult)response;
                if (showResult != null) {
                    // A later page with items is appended; an empty later page shows "no more" and
                    // turns load-more off. Page 1 always replaces the adapter, so a refresh drops
                    // appended pages.
                    if (showPage > 1) {
                        if (showResult.obj != null && showResult.obj.size() > 0) {
                            refreshShowAdapter();
                        } else {
                            Toast.makeText(activity, "没有更多了!", Toast.LENGTH_SHORT).show();
                            showList.setPullLoadEnable(false);
                        }
                    } else {
                        bindShowAdapter();
                    }
                }
                closeLoading();
                // The same page test picks which XListView indicator to stop, matching the gesture
                // that started the request.
                if (showPage > 1) {
                    showList.finishLoadMore();
                } else {
                    showList.finishRefresh();
                }
                lastShowRefreshTime = System.currentTimeMillis();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Undoes the increment from onLoadMore; if page 3 fails, showPage returns to 2 and
                // the next load-more asks for 3 again.
                if (showPage > 1) {
                    showList.finishLoadMore();
                    showPage--;
                } else {
                    showList.finishRefresh();
                }
                closeLoading();
                lastShowRefreshTime = System.currentTimeMillis();
                // The retry toast appears only when the error carries no HTTP response at all.
                if (error.networkResponse == null) {
                    Toast.makeText(activity, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
                }
            }
        });
	}

    private void requestQuestionList() {
        String version = "Version:recipeapp"+ CommonUtils.getVersionName(activity) + ";udid:"+deviceId;
        HashMap<String,String> header = new HashMap<String, String>();
        if(UserSession.getInstance().userInfo != null)
        {
            try {
                header.put("Authorization", "Basic " + Base64Encoder.encode((UserSession.getInstance().userInfo.email + ":"
                        + UserSession.getInstance().userInfo.password).getBytes("utf-8")));
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
        }
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("format", "json");
        params.put("i", goodsId);
        params.put("page", String.valueOf(questionPage));
        if(!TextUtils.isEmpty(goodsSource)){
            params.put("goodsSource",goodsSource);
        }
        UILApplication.dataManager.request("http://api.recipeapp.example/v5/goods_detail3.php?st=3", UserShowResult.class, version, header, params, new ContextResponseListener(activity, "") {

            @Override
            public void onBaseResponse(Object response) {
                questionResult = (UserShowResult)response;
                if (questionResult != null) {
                    if (questionPage > 1) {
                            refreshQuestionAdapter();
                    } else {
                        bindQuestionAdapter();
                    }
                }
                closeLoading();
                if (questionPage > 1) {
                    questionList.finishLoadMore();
                } else {
                    questionList.finishRefresh();
                }
                lastQuestionRefreshTime = System.currentTimeMillis();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                closeLoading();
                if (questionPage > 1) {
                    questionList.finishLoadMore();
                    questionPage--;
                } else {
                    questionList.finishRefresh();
                }
                lastQuestionRefreshTime = System.currentTimeMillis();
                if (error.networkResponse == null) {
                    Toast.makeText(activity, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void bindShowAdapter(){
        // Passes true here and false for the question adapter; otherwise both lists use the same
        // adapter class.
        showAdapter = new UserShowAdapter(activity, true, showResult.obj, imageLoader);
        showList.setAdapter(showAdapter);
        showAdapterBound = true;
    }

    private void refreshShowAdapter() {
        if (showAdapter != null) {
            // If page 1 never bound an adapter, appended results are dropped here.
            showAdapter.addShows(showResult.obj);
        }
    }

    private void bindQuestionAdapter(){
        questionAdapter = new UserShowAdapter(activity, false, questionResult.obj, imageLoader);
        questionList.setAdapter(questionAdapter);
        questionAdapterBound = true;
    }

    private void refreshQuestionAdapter() {
        if (questionAdapter != null) {
            questionAdapter.addShows(questionResult.obj);
        }
    }

	@Override
	protected void onResume() {
		StatisticsHelper.recordEvent("UserShowPage");
        StatisticsHelper.logEvent(this, "UserShowPage", "page_show");
		super.onResume();
	}

	@Override
	protected void onPause() {
        StatisticsHelper.recordPageView("UserShowPage");
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

    class ShowRefreshListener implements XListView.OnXListViewListener {

        @Override
        public void onRefresh() {
            // Resetting to 1 makes the response handler rebuild the adapter instead of appending.
            showPage = 1;
            showList.setRefreshTime(CommonUtils.formatRecentTime(lastShowRefreshTime));
            requestShowList();
            StatisticsHelper.logEvent(activity, "UserShowPage", "pullrefresh");
        }

        @Override
        public void onLoadMore() {
            // Incremented before the request because requestShowList reads showPage; the error
            // handler decrements it on failure.
            showPage++;
            showList.setRefreshTime(CommonUtils.formatRecentTime(lastShowRefreshTime));
            requestShowList();
            StatisticsHelper.logEvent(activity, "UserShowPage", "loadmore");
        }

    }

    class QuestionRefreshListener implements XListView.OnXListViewListener {

        @Override
        public void onRefresh() {
            // Same reset-then-request order as the show list, so page 1 rebinds the question
            // adapter.
            questionPage = 1;
            questionList.setRefreshTime(CommonUtils.formatRecentTime(lastQuestionRefreshTime));
            requestQuestionList();
        }

        @Override
        public void onLoadMore() {
            // Incremented first; requestQuestionList's error handler steps it back if the request
            // fails.
            questionPage++;
            questionList.setRefreshTime(CommonUtils.formatRecentTime(lastQuestionRefreshTime));
            requestQuestionList();
        }

    }
}
