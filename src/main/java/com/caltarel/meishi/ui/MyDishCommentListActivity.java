/*
 * Shows the signed-in user's own comments in three tabs (recipe, works and topic), each with its
 * own SwipeListView, adapter, paging cursor and loading flags. onCreate reads the user id, builds
 * the tab bar and the three lists through initLists, and a moment later fetches the first recipe
 * page; the works and topic tabs are fetched only when onClick first opens them. Every load method
 * sends the id triple of the last comment it has seen, then on success moves that cursor forward,
 * reads the more flag, and either creates the tab's adapter or appends to it. The load-more
 * listeners go through the isLoading flags, and isAlive keeps response callbacks from touching the
 * UI after onDestroy.
 */
package com.caltarel.meishi.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fortysevendeg.android.swipelistview.listview.SwipeListView;
import com.fortysevendeg.android.swipelistview.listview.b_2;
import com.caltarel.meishi.R;
import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.adapter.MyCommentAdapter;
import com.caltarel.meishi.adapter.MyDishCommentAdapter;
import com.caltarel.meishi.adapter.MyTopicCommentAdapter;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.codec.Base64Encoder;
import com.caltarel.meishi.net.ContextResponseListener;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.util.DensityUtils;
import com.caltarel.meishi.mode.MyCommentListInfo;
import com.caltarel.meishi.netresponse.MyCommentListResult;
import com.caltarel.meishi.netresponse.MyTopicCommentResult;
import com.caltarel.meishi.netresponse.MyWorksCommentResult;
import com.caltarel.meishi.view.XListView;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class MyDishCommentListActivity extends BaseActivity implements View.OnClickListener {
	private static final String commentsTag="pingluns";

	private LinearLayout titleBackLayout;//返回按钮
	private TextView titleText;//中间的标题
	private TextView recipeTab;//菜谱tab
	private TextView worksTab;//作品tab
    private TextView topicTab;//话题tab

	private int screenWidth;
	/**
	 * Width of one tab in pixels, measured after the first layout pass; it stays 0 until then, so
	 * an indicator animation run before layout moves by 0.
	 */
	protected int tabWidth;
	private LinearLayout tabBar;
	private View scrollLine;
	/**
	 * Index of the visible tab: 0 recipe, 1 works, 2 topic. slideScrollLine uses
	 * currentTab*tabWidth as the indicator's starting offset.
	 */
	private int currentTab;//当前选中的tab
	/**
	 * Set on every successful response, even an empty or unparsed one, so onClick fetches a tab
	 * only until one request for it has succeeded.
	 */
	private boolean recipeLoaded;
	private boolean worksLoaded;
    private boolean topicLoaded;
	private int pendingTab;
	private boolean pendingFlag;
	View titleBar;
	/**
	 * True from onCreate until onDestroy; the delayed first load and the success callbacks check
	 * it before they touch views.
	 */
	boolean isAlive;
	MyDishCommentListActivity self;
	View emptyView;
	SwipeListView recipeList;
    SwipeListView worksList;
    SwipeListView topicList;
	MyCommentAdapter recipeAdapter;
    MyDishCommentAdapter worksAdapter;
    MyTopicCommentAdapter topicAdapter;

	View recipeHeader;
    View worksHeader;
    View topicHeader;
	Handler handler=new Handler();
	String userId;

    /**
     * Row position recorded by the swipe listener's a(int, boolean) callback; -1 means none is
     * recorded. The next item click consumes it instead of opening a detail page.
     */
    private int recipeOpenSwipePos=-1;
    /**
     * False while a row is recorded as open and true again once the listener's b(int, boolean)
     * fires. The listener's c callback returns -1 for true and 0 for false.
     */
    private boolean recipeSwipeClosable=true;
    private int worksOpenSwipePos=-1;
    private boolean worksSwipeClosable=true;
    private int topicOpenSwipePos=-1;
    private boolean topicSwipeClosable=true;
    /**
     * Paging cursor: id0/id1/id2 of the last comment in the latest page, sent with the next
     * request. "0" is used for the first page, and only non-null ids overwrite it, so these fields
     * are never null.
     */
    String lastRecipeId0="0",lastRecipeId1="0",lastRecipeId2="0";
    String lastWorksId0="0",lastWorksId1="0",lastWorksId2="0";
    String lastTopicId0="0",lastTopicId1="0",lastTopicId2="0";
    /**
     * Copied from each response's more field. They start true so the first load-more after an
     * incomplete first response still issues a request.
     */
    boolean hasMoreRecipe=true,hasMoreWorks=true,hasMoreTopic=true;
    /**
     * Guard for load-more. It is set before a request starts and cleared in both the success and
     * error callbacks, so a pull during a pending request is ignored.
     */
    boolean isLoadingRecipe,isLoadingWorks,isLoadingTopic;
    /**
     * Last parsed response for each tab, replaced on every page; the adapters hold the accumulated
     * rows.
     */
    MyCommentListResult recipeCommentResult;
    MyWorksCommentResult worksCommentResult;
    MyTopicCommentResult topicCommentResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_dishcommentlist);
		isAlive=true;
		self=this;
		// getSwipeBackLayout comes from BaseActivity; its gesture is switched off for this screen.
		getSwipeBackLayout().setEnableGesture(false);

		WindowManager wm=(WindowManager) getSystemService(Context.WINDOW_SERVICE);
		screenWidth=wm.getDefaultDisplay().getWidth();

		userId=getIntent().getStringExtra("user_id");
		// finish() only schedules the close and onCreate keeps running, which is why the delayed
		// load below checks isAlive.
		if(userId==null){
			Toast.makeText(self, "user id is null", Toast.LENGTH_SHORT).show();
			self.finish();
		}
		titleBar=findViewById(R.id.rl_title);
		DensityUtils.adjustTitleBar(titleBar);
		titleText=(TextView)findViewById(R.id.tv_title);
		// A caller-supplied pre_title becomes the page title; otherwise the default text is shown.
		// Item clicks on the recipe tab pass this title on.
		if(getIntent().getStringExtra("pre_title")!=null){
			titleText.setText(getIntent().getStringExtra("pre_title"));
		}else{
			titleText.setText("我的评论");
		}
		titleBackLayout=(LinearLayout)findViewById(R.id.ll_title_back);
		titleBackLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}); 

		tabBar=(LinearLayout)findViewById(R.id.ll_comments_tab);
		recipeTab=(TextView)findViewById(R.id.tv_comments_my_recipe);
		worksTab=(TextView)findViewById(R.id.tv_comments_my_works);
        topicTab=(TextView)findViewById(R.id.tv_comments_my_topic);
		scrollLine=findViewById(R.id.comments_scroll_line);

		worksTab.setOnClickListener(self);
		recipeTab.setOnClickListener(self);
		topicTab.setOnClickListener(self);

		recipeTab.setTextColor(getResources().getColor(R.color.light_red));

		recipeTab.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				recipeTab.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				tabWidth=recipeTab.getWidth();
				int lineWidth=scrollLine.getWidth();
				// Puts the line at x=0 inside its parent, so the leftMargin set below is the only
				// offset before any tab animation.
				scrollLine.layout(0, scrollLine.getTop(), scrollLine.getWidth(), scrollLine.getBottom());
				RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams) scrollLine.getLayoutParams();
				params.leftMargin=(tabWidth-lineWidth)/2;
				scrollLine.setLayoutParams(params);
			}
		});
		// Marked as loading before the delayed request, so a load-more fired in the 50 ms gap does
		// not start a second recipe request.
		isLoadingRecipe=true;
		initLists();
		// The first recipe page is requested 50 ms after onCreate and skipped if the activity has
		// already been destroyed, for example after a missing user id.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(isAlive){
					showLoading();
					loadRecipeComments();
				}
			}
		}, 50);
	}

    /**
     * Converts dp to pixels as densityDpi/160 times dip, truncated toward zero. Example: 480 dpi
     * and 50 dp give 3.0*50 = 150 px.
     */
    public int dpToPx(float dip) {
        int size = (int) (getResources().getDisplayMetrics().densityDpi / 160.0F * dip);
        return size;
    }

	/**
	 * Configures the three lists with the same swipe settings, header row and listeners; each
	 * tab's callbacks touch only that tab's open-row fields, adapter and paging flags.
	 * Pull-to-refresh is off and only load-more is wired. Only the recipe list also gets the
	 * a(true, true) call.
	 */
	private void initLists(){//初始化本人的评论列表
        // Each list's offsetLeft is the window width minus 50 dp. Example: 1080 px at 480 dpi
        // gives 1080-150 = 930.
        int window_width=getWindow().getWindowManager().getDefaultDisplay().getWidth();
		emptyView=findViewById(R.id.iv_comments_no_content);
		recipeList=(SwipeListView)findViewById(R.id.lv_commentlist);

        recipeList.setPullRefreshEnable(false);
        recipeList.a(true, true);
        recipeList.setSwipeMode(3);
        recipeList.setSwipeActionLeft(0);
        recipeList.setOffsetLeft(window_width - dpToPx(50));
        recipeList.setAnimationTime(100);
        recipeList.setSwipeOpenOnLongPress(false);
        recipeList.setSwipeCloseAllItemsWhenMoveList(true);
        recipeList.setSwipeListViewListener(new b_2() {
            @Override
            public void a(int position, int action, boolean right) {

            }

            // Forwards the position it receives straight to the list's e method.
            @Override
            public void b(int position) {
                recipeList.e(position);
            }

            // Records the row and blocks the closable state until b(int, boolean) reports back.
            @Override
            public void a(int position, boolean selected) {
                recipeOpenSwipePos=position;
                recipeSwipeClosable=false;
            }

            @Override
            public void c(int position, boolean selected) {

            }

            @Override
            public void a(int[] reverseSortedPositions) {

            }

            @Override
            public void d(int position, boolean selected) {

            }

            @Override
            public void a(int position, float offset) {

            }

            @Override
            public void a() {

            }

            @Override
            public void b() {

            }

            @Override
            public void c() {

            }

            @Override
            public void d() {

            }

            @Override
            public void e() {

            }

            @Override
            public void b(int position, boolean visible) {
                recipeSwipeClosable=true;
            }

            // When a row is recorded open, the click only passes that row to e and clears the
            // record; no page opens. Otherwise the raw position still counts header rows.
            // Positions below 2 are ignored, and e.g. raw 2 becomes comments index 0 when
            // getHeaderViewsCount() is 2.
            @Override
            public void a(int position) {//点击了列表项
                if(recipeOpenSwipePos!=-1){
                    recipeList.e(recipeOpenSwipePos);
                    recipeOpenSwipePos=-1;
                } else {
                    if ( position >= 2 && position - 2 < recipeAdapter.comments.size()) {
                        position = position - recipeList.getHeaderViewsCount();
                        MyCommentListInfo info = recipeAdapter.comments.get(position);
                        Intent intent;
                        // is_recipe "1" opens CookDetailActivity and any other value, including
                        // null, opens ArticleDetailActivity. Both get id0 as dish_id and the
                        // current title.
                        if ("1".equals(info.is_recipe)) {
                            intent = new Intent(self, CookDetailActivity.class);
                        } else {
                            intent = new Intent(self, ArticleDetailActivity.class);
                        }
                        intent.putExtra("dish_id", info.id0);
                        intent.putExtra("pre_title", titleText.getText());
                        startActivity(intent);
                    }
                }
                // The logged position is the adjusted index when a page was opened and the raw
                // list position otherwise.
                StatisticsHelper.logEvent(self, "MyDishCommentPage", "recipe_item_click" + position);
            }

            @Override
            public int c(int position) {
                return recipeSwipeClosable?-1:0;
            }
        });




        // Each list inflates its own spacer header, because one View instance can be added to only
        // one parent.
        recipeHeader= View.inflate(self, R.layout.header_title_space, null);
		recipeList.addHeaderView(recipeHeader);

		recipeList.setXListViewListener(new XListView.OnXListViewListener() {
            @Override
            public void onRefresh() {

            }

            // After the last page, a further pull shows a toast and makes the same a(false, true)
            // call the load uses when a first page has no more data.
            @Override
            public void onLoadMore() {
                if(hasMoreRecipe){
                    loadMoreRecipeComments();
                    StatisticsHelper.logEvent(self, "MyDishCommentPage", "recipe_loadmore");
                }else{
                    Toast.makeText(self, "没有更多了!", Toast.LENGTH_SHORT).show();
                    recipeList.a(false, true);
                }
            }
        });

        // Set up like the recipe list except for the a(true, true) call; the header, swipe and
        // click logic mirror it with the works fields.
        worksList=(SwipeListView)findViewById(R.id.lv_comment_works);
        worksList.setPullRefreshEnable(false);
        worksList.setSwipeMode(3);
        worksList.setSwipeActionLeft(0);
        worksList.setOffsetLeft(window_width - dpToPx(50));
        worksList.setAnimationTime(100);
        worksList.setSwipeOpenOnLongPress(false);
        worksList.setSwipeCloseAllItemsWhenMoveList(true);
        worksList.setSwipeListViewListener(new b_2() {
            @Override
            public void a(int position, int action, boolean right) {

            }

            @Override
            public void b(int position) {
                worksList.e(position);
            }

            @Override
            public void a(int position, boolean selected) {
                worksOpenSwipePos=position;
                worksSwipeClosable=false;
            }

            @Override
            public void c(int position, boolean selected) {

            }

            @Override
            public void a(int[] reverseSortedPositions) {

            }

            @Override
            public void d(int position, boolean selected) {

            }

            @Override
            public void a(int position, float offset) {

            }

            @Override
            public void a() {

            }

            @Override
            public void b() {

            }

            @Override
            public void c() {

            }

            @Override
            public void d() {

            }

            @Override
            public void e() {

            }

            @Override
            public void b(int position, boolean visible) {
                worksSwipeClosable=true;
            }

            // Same open-row and header handling as the recipe tab. It opens
            // HuodongWorkDetailActivity with id0 as cid and passes the comment's title along with
            // the fixed back title.
            @Override
            public void a(int position) {//点击了列表项
                if(worksOpenSwipePos!=-1){
                    worksList.e(worksOpenSwipePos);
                    worksOpenSwipePos=-1;
                }else {
                    if (position >= 2 && position - 2 < worksAdapter.comments.size()) {
                        position = position - worksList.getHeaderViewsCount();
                        MyWorksCommentResult.WorksCommentInfo info = worksAdapter.comments.get(position);

                        Intent intent = new Intent(self, HuodongWorkDetailActivity.class);
                        intent.putExtra("cid", info.id0);
                        intent.putExtra("pre_title", "我的评论");
                        intent.putExtra("title", info.title);
                        startActivity(intent);
                    }
                }
                StatisticsHelper.logEvent(self, "MyDishCommentPage", "works_item_click" + position);
            }

            @Override
            public int c(int position) {
                return worksSwipeClosable?-1:0;
            }
        });
        worksHeader= View.inflate(self, R.layout.header_title_space, null);
        worksList.addHeaderView(worksHeader);
        worksList.setXListViewListener(new XListView.OnXListViewListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                if(hasMoreWorks){
                    loadMoreWorksComments();
                    StatisticsHelper.logEvent(self, "MyDishCommentPage", "works_loadmore");
                }else{
                    Toast.makeText(self, "没有更多了!", Toast.LENGTH_SHORT).show();
                    worksList.a(false, true);
                }
            }
        });



        // Same setup as the works list, bound to the topic fields and adapter.
        topicList=(SwipeListView)findViewById(R.id.lv_comment_topic);
        topicList.setPullRefreshEnable(false);

        topicList.setSwipeMode(3);
        topicList.setSwipeActionLeft(0);
        topicList.setOffsetLeft(window_width - dpToPx(50));
        topicList.setAnimationTime(100);
        topicList.setSwipeOpenOnLongPress(false);
        topicList.setSwipeCloseAllItemsWhenMoveList(true);
        topicList.setSwipeListViewListener(new b_2() {
            @Override
            public void a(int position, int action, boolean right) {

            }

            @Override
            public void b(int position) {
                topicList.e(position);
            }

            @Override
            public void a(int position, boolean selected) {
                topicOpenSwipePos=position;
                topicSwipeClosable=false;
            }

            @Override
            public void c(int position, boolean selected) {

            }

            @Override
            public void a(int[] reverseSortedPositions) {

            }

            @Override
            public void d(int position, boolean selected) {

            }

            @Override
            public void a(int position, float offset) {

            }

            @Override
            public void a() {

            }

            @Override
            public void b() {

            }

            @Override
            public void c() {

            }

            @Override
            public void d() {

            }

            @Override
            public void e() {

            }

            @Override
            public void b(int position, boolean visible) {
                topicSwipeClosable=true;
            }

            // Same open-row and header handling as the other tabs. It opens TopicDetailActivity
            // with the comment's id0 as gid and id1 as tid.
            @Override
            public void a(int position) {//点击了列表项
                if(topicOpenSwipePos!=-1){
                    topicList.e(topicOpenSwipePos);
                    topicOpenSwipePos=-1;
                }else {
                    if (position >= 2 && position - 2 < topicAdapter.comments.size()) {
                        position = position - topicList.getHeaderViewsCount();
                        MyTopicCommentResult.TopicCommentInfo info = topicAdapter.comments.get(position);

                        Intent intent = new Intent(self, TopicDetailActivity.class);
                        intent.putExtra("gid", info.id0);
                        intent.putExtra("pre_title", "我的评论");
                        intent.putExtra("tid", info.id1);
                        startActivity(intent);
                    }
                }
                StatisticsHelper.logEvent(self, "MyDishCommentPage", "topic_item_click" + position);
            }

            @Override
            public int c(int position) {
                return topicSwipeClosable?-1:0;
            }
        });
        topicHeader= View.inflate(self, R.layout.header_title_space, null);
        topicList.addHeaderView(topicHeader);
        topicList.setXListViewListener(new XListView.OnXListViewListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                if(hasMoreTopic){
                    loadMoreTopicComments();
                    StatisticsHelper.logEvent(self, "MyDishCommentPage", "topic_loadmore");
                }else{
                    Toast.makeText(self, "没有更多了!", Toast.LENGTH_SHORT).show();
                    topicList.a(false, true);
                }
            }
        });
	}
	/**
	 * Starts another page only when no recipe request is pending; all three load-more paths log
	 * under one shared analytics key.
	 */
	private void loadMoreRecipeComments(){
		if(!isLoadingRecipe){
			loadRecipeComments();
			StatisticsHelper.logEvent(self, "msj4_myCommentList", "PinglunLoadMore");
		}
	}
    private void loadMoreWorksComments(){
        if(!isLoadingWorks){
            loadWorksComments();
            StatisticsHelper.logEvent(self, "msj4_myCommentList", "PinglunLoadMore");
        }
    }
    private void loadMoreTopicComments(){
        if(!isLoadingTopic){
            loadTopicComments();
            StatisticsHelper.logEvent(self, "msj4_myCommentList", "PinglunLoadMore");
        }
    }
	/**
	 * Fetches the next recipe page from the cursor fields. It is entered from onCreate's delayed
	 * runnable, onClick and load-more, all on the main thread, and the callbacks also run there,
	 * so the flags are read and written on one thread.
	 */
	synchronized private void loadRecipeComments(){
		isLoadingRecipe=true;
		// User-agent string built from the app version and the deviceId field inherited from
		// BaseActivity.
		String ua="Version:cookapp"+CommonUtils.getVersionName(self)+";udid:"+deviceId;
		HashMap<String, String> params=new HashMap<String, String>();
		params.put("format", "json");
		params.put("uid", userId);
		params.put("type", "recipe");
		params.put("id0", lastRecipeId0);
		params.put("id1", lastRecipeId1);
		params.put("id2", lastRecipeId2);
		HashMap<String, String> customedHeader=new HashMap<String,String>();
		// The Authorization header is added only when a user is in session, as "Basic " plus
		// Base64 of email:password in UTF-8. UTF-8 is always available, so the catch exists only
		// for the checked exception.
		try {
			if(UserSession.getInstance().userInfo!=null)
			customedHeader.put("Authorization","Basic " + Base64Encoder.encode((UserSession.getInstance().userInfo.email+":"+UserSession.getInstance().userInfo.password).getBytes("utf-8")));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		UILApplication.dataManager.request("http://api.cookapp.example/v5/my_comment.php?type=recipe", MyCommentListResult.class, ua, customedHeader, params, new ContextResponseListener(self, "") {
			@Override
			public void onBaseResponse(Object responseObject) {
				// The tab counts as loaded even when the body is null or the activity is gone, so
				// onClick will not re-request it.
				recipeCommentResult=(MyCommentListResult) responseObject;
				recipeLoaded=true;
				if(recipeCommentResult!=null&&isAlive){
					if(recipeCommentResult.comments!=null){
						if(recipeCommentResult.comments.size()>0){
                            // The cursor comes from the last row of this page, and a null id keeps
                            // its previous value. Example: a last row with id0 "512", id1 null and
                            // id2 "3" sends 512, the old id1 and 3 next time.
                            String id0=recipeCommentResult.comments.get(recipeCommentResult.comments.size()-1).id0;
                            String id1=recipeCommentResult.comments.get(recipeCommentResult.comments.size()-1).id1;
                            String id2=recipeCommentResult.comments.get(recipeCommentResult.comments.size()-1).id2;
                            if(id0!=null){
                                lastRecipeId0=id0;
                            }
                            if(id1!=null){
                                lastRecipeId1=id1;
                            }
                            if(id2!=null){
                                lastRecipeId2=id2;
                            }
                        }
                        // Only the exact string "1" means more pages; null or any other value ends
                        // paging.
                        if("1".equals(recipeCommentResult.more)){
                            hasMoreRecipe=true;
                        }else{
                            hasMoreRecipe=false;
                        }
						// A null adapter means no non-empty page has arrived yet. An empty first
						// page shows emptyView and leaves the adapter null, so a later non-empty
						// response still takes this branch and creates it.
						if(recipeAdapter==null){
							if(recipeCommentResult.comments.size()==0){
								emptyView.setVisibility(View.VISIBLE);
							}else{
								emptyView.setVisibility(View.GONE);
								recipeAdapter=new MyCommentAdapter(self, recipeCommentResult.comments);
								recipeAdapter.setOnDeleteListener(new MyCommentAdapter.OnDeleteListener() {
									@Override
									public void onDelete() {
										// Row deletions inside the adapter report back through
										// this listener, which calls the list's i method.
										recipeList.i();
									}
								});
                                recipeList.setAdapter(recipeAdapter);
							}
							// Here a(false, true) runs only on the first-page path; after later
							// pages it runs from onLoadMore once hasMoreRecipe is false.
							if(!hasMoreRecipe){
								recipeList.a(false,true);
							}
						}else{
							// Later pages are appended only when they hold rows; an empty page
							// just updates the cursor flags above.
							if(recipeCommentResult.comments.size()>0)
                                recipeAdapter.addComments(recipeCommentResult.comments);
						}
					}
					// The loading indicator stays up for 300 ms after a good response that is
					// applied to the UI.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							closeLoading();
						}
					}, 300);
				}
				// Reset outside the isAlive check, so a null or late response still allows the
				// next load-more and still calls m on the list.
				isLoadingRecipe=false;
                recipeList.m();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Any recipe error, first page or load-more, closes the whole activity 300 ms
				// after showing the toast.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						closeLoading();
						self.finish();
					}
				}, 300);
				Toast.makeText(self, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
				isLoadingRecipe=false;
                recipeList.m();
			}
		});
	}

    /**
     * Same flow as loadRecipeComments for the works tab: type cook_my, works cursor and flags,
     * MyWorksCommentResult, and appendComments for later pages.
     */
    synchronized private void loadWorksComments(){
        isLoadingWorks=true;
        String ua="Version:cookapp"+CommonUtils.getVersionName(self)+";udid:"+deviceId;
        HashMap<String, String> params=new HashMap<String, String>();
        params.put("format", "json");
        params.put("uid", userId);
        params.put("type", "cook_my");
        params.put("id0", lastWorksId0);
        params.put("id1", lastWorksId1);
        params.put("id2", lastWorksId2);
        HashMap<String, String> customedHeader=new HashMap<String,String>();
        try {
            if(UserSession.getInstance().userInfo!=null)
                customedHeader.put("Authorization","Basic " + Base64Encoder.encode((UserSession.getInstance().userInfo.email+":"+UserSession.getInstance().userInfo.password).getBytes("utf-8")));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        UILApplication.dataManager.request("http://api.cookapp.example/v5/my_comment.php?type=cook_my", MyWorksCommentResult.class, ua, customedHeader, params, new ContextResponseListener(self, "") {
            @Override
            public void onBaseResponse(Object responseObject) {
                // worksLoaded is set before the null and isAlive checks, matching the recipe tab.
                worksCommentResult=(MyWorksCommentResult) responseObject;
                worksLoaded=true;
                if(worksCommentResult!=null&&isAlive){
                    if(worksCommentResult.comments!=null){
                        if(worksCommentResult.comments.size()>0){
                            String id0=worksCommentResult.comments.get(worksCommentResult.comments.size()-1).id0;
                            String id1=worksCommentResult.comments.get(worksCommentResult.comments.size()-1).id1;
                            String id2=worksCommentResult.comments.get(worksCommentResult.comments.size()-1).id2;
                            if(id0!=null){
                                lastWorksId0=id0;
                            }
                            if(id1!=null){
                                lastWorksId1=id1;
                            }
                            if(id2!=null){
                                lastWorksId2=id2;
                            }
                        }
                        if("1".equals(worksCommentResult.more)){
                            hasMoreWorks=true;
                        }else{
                            hasMoreWorks=false;
                        }
                        // emptyView is shared by all tabs, so a response here changes it even if
                        // another tab is visible; onClick recalculates it on every switch.
                        if(worksAdapter==null){
                            if(worksCommentResult.comments.size()==0){
                                emptyView.setVisibility(View.VISIBLE);
                            }else{
                                emptyView.setVisibility(View.GONE);
                                worksAdapter=new MyDishCommentAdapter(self, worksCommentResult.comments);
                                worksAdapter.setListener(new MyDishCommentAdapter.OnDeleteListener() {
                                    @Override
                                    public void onDeleteStarted() {
                                        worksList.i();
                                    }
                                });
                                worksList.setAdapter(worksAdapter);
                            }
                            if(!hasMoreWorks){
                                worksList.a(false,true);
                            }
                        }else{
                            if(worksCommentResult.comments.size()>0)
                                worksAdapter.appendComments(worksCommentResult.comments);
                        }
                    }
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            closeLoading();
                        }
                    }, 300);
                }
                isLoadingWorks=false;
                worksList.m();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Like the recipe tab, a works error finishes the activity after 300 ms whatever
                // page was requested.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        closeLoading();
                        self.finish();
                    }
                }, 300);
                Toast.makeText(self, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
                isLoadingWorks=false;
                worksList.m();
            }
        });
    }

    /**
     * Same flow for the topic tab, with type topic and MyTopicCommentResult. The String.valueOf
     * calls return the cursor strings unchanged, as they are never null.
     */
    synchronized private void loadTopicComments(){
        isLoadingTopic=true;
        String ua="Version:cookapp"+CommonUtils.getVersionName(self)+";udid:"+deviceId;
        HashMap<String, String> params=new HashMap<String, String>();
        params.put("format", "json");
        params.put("uid", userId);
        params.put("type", "topic");
        params.put("id0", String.valueOf(lastTopicId0));
        params.put("id1", String.valueOf(lastTopicId1));
        params.put("id2", String.valueOf(lastTopicId2));
        HashMap<String, String> customedHeader=new HashMap<String,String>();
        try {
            if(UserSession.getInstance().userInfo!=null)
                customedHeader.put("Authorization","Basic " + Base64Encoder.encode((UserSession.getInstance().userInfo.email+":"+UserSession.getInstance().userInfo.password).getBytes("utf-8")));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        UILApplication.dataManager.request("http://api.cookapp.example/v5/my_comment.php?type=topic", MyTopicCommentResult.class, ua, customedHeader, params, new ContextResponseListener(self, "") {
            @Override
            public void onBaseResponse(Object responseObject) {
                topicCommentResult=(MyTopicCommentResult) responseObject;
                topicLoaded=true;
                if(topicCommentResult!=null&&isAlive){
                    if(topicCommentResult.comments!=null){
                        // size()>=1 is the same test as size()>0 in the other tabs: the cursor
                        // moves only when the page has rows.
                        if(topicCommentResult.comments.size()>=1){
                            String id0=topicCommentResult.comments.get(topicCommentResult.comments.size()-1).id0;
                            String id1=topicCommentResult.comments.get(topicCommentResult.comments.size()-1).id1;
                            String id2=topicCommentResult.comments.get(topicCommentResult.comments.size()-1).id2;
                            if(id0!=null){
                                lastTopicId0=id0;
                            }
                            if(id1!=null){
                                lastTopicId1=id1;
                            }
                            if(id2!=null){
                                lastTopicId2=id2;
                            }
                        }
                        if("1".equals(topicCommentResult.more)){
                            hasMoreTopic=true;
                        }else{
                            hasMoreTopic=false;
                        }
                        if(topicAdapter==null){
                            if(topicCommentResult.comments.size()==0){
                                emptyView.setVisibility(View.VISIBLE);
                            }else{
                                emptyView.setVisibility(View.GONE);
                                topicAdapter=new MyTopicCommentAdapter(self, topicCommentResult.comments);
                                topicAdapter.setListener(new MyTopicCommentAdapter.OnDeleteListener() {
                                    @Override
                                    public void onDeleteStarted() {
                                        topicList.i();
                                    }
                                });
                                topicList.setAdapter(topicAdapter);
                            }
                            if(!hasMoreTopic){
                                topicList.a(false,true);
                            }
                        }else{
                            if(topicCommentResult.comments.size()>0)
                                topicAdapter.appendComments(topicCommentResult.comments);
                        }
                    }
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            closeLoading();
                        }
                    }, 300);
                }
                isLoadingTopic=false;
                topicList.m();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Unlike the other tabs, a topic error closes the page only while it is alive and
                // no topic rows have been shown; a failed load-more keeps it open with just the
                // toast.
                if(isAlive){
                    if(topicAdapter==null){
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                closeLoading();
                                self.finish();
                            }
                        }, 300);
                    }
                }
                Toast.makeText(self, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
                isLoadingTopic=false;
                topicList.m();
            }
        });
    }



	@Override
	protected void onDestroy() {
		// Cleared before super.onDestroy so callbacks and delayed runnables that arrive later skip
		// their view updates.
		isAlive=false;
		super.onDestroy();
	}
	@Override
	protected void onPause() {
		// Page-view and event statistics are recorded around the visible period: the view on
		// pause, the event and page_show log on resume.
		StatisticsHelper.recordPageView("MyDishCommentPage");
		super.onPause();
	}
	@Override
	protected void onResume() {
		StatisticsHelper.recordEvent("MyDishCommentPage");
		StatisticsHelper.logEvent(self,"MyDishCommentPage","page_show");
		super.onResume();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity and the event is still passed to the superclass.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * TranslateAnimation offsets are relative to the line's laid-out spot under the first tab, and
	 * that spot never moves. So the offsets are tab index times tabWidth, and fillAfter keeps the
	 * line where the animation ends. Example: tabWidth 360, from topic to recipe slides from 720
	 * to 0.
	 */
	private void slideScrollLine(float fromX,float toX){
		TranslateAnimation anim=new TranslateAnimation(fromX, toX, 0, 0);
		anim.setDuration(500);
		anim.setFillAfter(true);
		scrollLine.startAnimation(anim);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_comments_my_recipe:
			StatisticsHelper.logEvent(self, "MyDishCommentPage", "tab_recipe_click");
            topicList.setVisibility(View.GONE);
            worksList.setVisibility(View.GONE);
			recipeList.setVisibility(View.VISIBLE);
			recipeTab.setTextColor(getResources().getColor(R.color.light_red));
			worksTab.setTextColor(self.getResources().getColor(R.color.words_gray));
            topicTab.setTextColor(self.getResources().getColor(R.color.words_gray));
			slideScrollLine(currentTab*tabWidth,0);
			currentTab=0;
			// The first visit fetches only when a user is in session and the network is up.
			// Because recipeLoaded is set only on success, a visit without network retries on the
			// next click. With no session nothing loads and emptyView keeps its state.
			if(!recipeLoaded){
				if(UserSession.getInstance().userInfo!=null){
					if(isNetWork(self)){
						showLoading();
						loadRecipeComments();
					}else{
						Toast.makeText(self, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
					}
				}
			}else{
				// A tab already loaded recalculates the shared emptyView from its own adapter; a
				// null adapter means every page so far was empty.
				if(recipeAdapter!=null){
					if(recipeAdapter.comments!=null&&recipeAdapter.comments.size()>0){
						emptyView.setVisibility(View.GONE);
					}else{
						emptyView.setVisibility(View.VISIBLE);
					}
				}else{
					emptyView.setVisibility(View.VISIBLE);
				}
			}
			break;
		case R.id.tv_comments_my_works:
			StatisticsHelper.logEvent(self, "MyDishCommentPage", "tab_works_click");
			recipeList.setVisibility(View.GONE);
            topicList.setVisibility(View.GONE);
			worksList.setVisibility(View.VISIBLE);
			recipeTab.setTextColor(self.getResources().getColor(R.color.words_gray));
			worksTab.setTextColor(getResources().getColor(R.color.light_red));
            topicTab.setTextColor(self.getResources().getColor(R.color.words_gray));
			// From any tab, the slide ends at one tab width, under the works tab.
			slideScrollLine(currentTab*tabWidth,tabWidth);
			currentTab=1;
			// Same lazy first load as the recipe case, guarded by worksLoaded.
			if(!worksLoaded){
				if(UserSession.getInstance().userInfo!=null){
					if(isNetWork(self)){
						showLoading();
						loadWorksComments();
					}else{
						Toast.makeText(self, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
					}
				}
			}else{
				if(worksAdapter!=null){
					if(worksAdapter.comments!=null&&worksAdapter.comments.size()>0){
						emptyView.setVisibility(View.GONE);
					}else{
						emptyView.setVisibility(View.VISIBLE);
					}
				}else{
					emptyView.setVisibility(View.VISIBLE);
				}
			}
			break;
        case R.id.tv_comments_my_topic:
            StatisticsHelper.logEvent(self, "MyDishCommentPage", "tab_topic_click");
            recipeList.setVisibility(View.GONE);
            worksList.setVisibility(View.GONE);
            topicList.setVisibility(View.VISIBLE);
            recipeTab.setTextColor(self.getResources().getColor(R.color.words_gray));
            worksTab.setTextColor(self.getResources().getColor(R.color.words_gray));
            topicTab.setTextColor(getResources().getColor(R.color.light_red));
            // Topic is the third tab, so the slide ends at 2*tabWidth. Example: tabWidth 360 from
            // recipe slides 0 to 720.
            slideScrollLine(currentTab*tabWidth,2*tabWidth);
            currentTab=2;
            // Same lazy first load, guarded by topicLoaded, and the same emptyView recalculation
            // for later visits.
            if(!topicLoaded){
                if(UserSession.getInstance().userInfo!=null){
                    if(isNetWork(self)){
                        showLoading();
                        loadTopicComments();
                    }else{
                        Toast.makeText(self, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
                    }
                }
            }else{
                if(topicAdapter!=null){
                    if(topicAdapter.comments!=null&&topicAdapter.comments.size()>0){
                        emptyView.setVisibility(View.GONE);
                    }else{
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }else{
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
            break;
		default:
			break;
		}
	}
}
