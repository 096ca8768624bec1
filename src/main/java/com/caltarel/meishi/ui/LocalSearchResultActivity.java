/*
 * Lists saved collection entries whose name contains a search keyword, split into two swipeable
 * lists behind two tabs, one for recipes and one for articles. Each tab builds its adapter the
 * first time it is shown and pulls pages of ten rows from the local collection table on a
 * background thread. The thread posts the rows to a main-thread handler, which appends them and
 * uses the row count to decide whether another page exists. Per-tab loading flags and page
 * counters keep at most one query per tab in flight, and an underline view slides between the
 * tabs.
 */
package com.caltarel.meishi.ui;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fortysevendeg.android.swipelistview.listview.SwipeListView;
import com.fortysevendeg.android.swipelistview.listview.b_2;
import com.caltarel.meishi.R;
import com.caltarel.meishi.adapter.DishAdapter;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.codec.CommonUtils;
import com.caltarel.meishi.database.DatabaseHelper;
import com.caltarel.meishi.util.DensityUtils;
import com.caltarel.meishi.util.TextUtils2;
import com.caltarel.meishi.mode.DishInfo;
import com.caltarel.meishi.view.XListView;

import java.util.ArrayList;

public class LocalSearchResultActivity extends BaseActivity {

    private static final String PAGE_NAME = "LocalSearchResult";
    private static final String EVENT_SWITCH_ARTICLE = "switchArticle";
    private static final String EVENT_SWITCH_DISH = "switchDish";
    private static final String EVENT_DISH_CLICKED = "dishClicked";
    private static final String EVENT_ARTICLE_CLICKED = "articleClicked";
    private static final String EVENT_DISH_DELETED = "dishDellicked";
    private static final String EVENT_ARTICLE_DELETED = "articleDelClicked";
    /**
     * The handler's what code for a finished query; arg1 of the same message picks the tab.
     */
    private static final int MSG_SEARCH_RESULT = 1;

    /**
     * Tab value 0 is used for currentTab and for msg.arg1; the article tab uses the literal 1 in
     * both places.
     */
    private static final int TAB_DISH = 0;

    private TextView dishTab;

    private TextView articleTab;

    private View scrollLine;

    private SwipeListView dishListView;

    private SwipeListView articleListView;

    DatabaseHelper dbHelper;
    
    SQLiteDatabase database;
    
    DishAdapter dishAdapter;
    DishAdapter articleAdapter;
    
    /**
     * Half the display width, set in onCreate; it is the underline's x step between tabs and the
     * base for centring the underline.
     */
    int tabWidth;
    
    int currentTab;
    
    /**
     * One-based page numbers per tab, incremented before each query, so the first query asks for
     * page 1, which is row offset 0.
     */
    int dishPage;
    int articlePage;
    
    private String keyword;
    /**
     * Shared by both lists: false while a row is swiped open, and the swipe listeners' c(position)
     * returns -1 when it is true and 0 when it is false.
     */
    boolean swipeIdle = true;
    /**
     * Position of the swiped-open row in each list, or -1 when none is open.
     */
    int openDishPosition = -1;
    int openArticlePosition = -1;
    
    // 默认为0,选中菜谱
    int previousTab = 0;
    
    /**
     * Set before a query thread starts and cleared by the handler when its rows arrive, so
     * scroll-triggered load requests made in between are ignored.
     */
    boolean dishLoading = false;
    boolean articleLoading = false;
    
    /**
     * Loads the next recipe page when the list asks for more; pull-to-refresh is disabled, so
     * onRefresh does nothing.
     */
    XListView.OnXListViewListener dishLoadListener = new XListView.OnXListViewListener() {
        
        @Override
        public void onRefresh() {
        }

        @Override
        public void onLoadMore() {
            // More than 9 rows means at least one full page of ten has arrived; with 7 rows there
            // is no further page, so nothing is requested.
            if (!dishLoading && dishAdapter.dishes.size() > 9) { // 已加载满一页时才加载下一页
                dishLoading = true;
                // Pre-increment moves page 1 to page 2, which queries offset 10; type 1 selects
                // recipe rows.
                loadSearchPage(++dishPage, keyword, 1);
            }
        }
    };
    
    /**
     * This handler is created with the activity, so messages are handled on the main thread. The
     * result goes to the tab whose query produced it, carried in arg1.
     */
    Handler uiHandler = new Handler() {
        
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SEARCH_RESULT:
                    // The cast holds because loadSearchPage always sets obj to the ArrayList
                    // returned by queryCollections.
                    ArrayList<DishInfo> result = (ArrayList<DishInfo>) msg.obj;
                    switch (msg.arg1) {
                        case TAB_DISH:
                            dishAdapter.appendDishes(result);
                            dishLoading = false;
                            // The row count picks the flags passed to the list: a full page of 10
                            // passes (true, false); a short page passes (false, true); an empty
                            // page then also passes (false, false).
                            if (result.size() < 10) {
                                dishListView.a(false, true);
                                if (result.size() == 0) {
                                    dishListView.a(false, false);
                                }
                            } else {
                                dishListView.a(true, false);
                            }
                            break;
                        // Article results, tagged 1 by loadSearchPage; the branch mirrors the
                        // recipe one with the article adapter, flag and list.
                        case 1:
                            articleAdapter.appendDishes(result);
                            articleLoading = false;
                            if (result.size() < 10) {
                                articleListView.a(false, true);
                                if (result.size() == 0) {
                                    articleListView.a(false, false);
                                }
                            } else {
                                articleListView.a(true, false);
                            }
                            break;
                    }
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_search_result);
        // The search text arrives in the "keywords" extra and is also shown as the title and
        // passed on to detail screens.
        keyword = getIntent().getStringExtra("keywords");
        // A blank keyword closes the screen.
        if (com.caltarel.meishi.util.CommonUtils.isBlank(keyword)) {
            finish();
        }
        dbHelper = DatabaseHelper.getInstance(this);
        // One readable database handle is kept for every query, including those run on background
        // threads.
        database = dbHelper.getReadableDatabase();
        
        // displayWidth comes from the base activity; initViews, bindTabClicks and showDishTab all
        // depend on tabWidth being set first.
        tabWidth = displayWidth / 2;
        initViews();
        bindTabClicks();
        // Opens on the recipe tab, which creates its adapter and starts the page-1 query.
        showDishTab();
    }
    
    /**
     * Recolours the tab labels, shows one list and hides the other, then animates the underline
     * from previousTab * tabWidth; going from the recipe tab (0) to the article tab slides it from
     * 0 to tabWidth.
     */
    private void switchTab(TextView tab){
    	//菜谱被点击
        if (tab == dishTab) {
           StatisticsHelper.logEvent(this, PAGE_NAME, EVENT_SWITCH_DISH);
            dishListView.setDividerHeight(DensityUtils.dp2px(this, 0.0F));
            dishTab.setTextColor(getResources().getColor(R.color.light_red));
            articleTab.setTextColor(getResources().getColor(R.color.words_gray));
            articleListView.setVisibility(View.GONE);
            dishListView.setVisibility(View.VISIBLE);
            slideScrollLine(previousTab*tabWidth, previousTab);
		    previousTab = 0;
        	//帖子被点击
        } else if (tab == articleTab) {
        	StatisticsHelper.logEvent(this, PAGE_NAME, EVENT_SWITCH_ARTICLE);
            dishListView.setDividerHeight(0);
            articleTab.setTextColor(getResources().getColor(R.color.light_red));
            dishTab.setTextColor(getResources().getColor(R.color.words_gray));
            articleListView.setVisibility(View.VISIBLE);
            dishListView.setVisibility(View.GONE);
            slideScrollLine(previousTab*tabWidth, tabWidth);
            previousTab = 1;
        }
	}

	/**
	 * Sets up the title bar and configures both swipe lists and their scroll, swipe and load-more
	 * listeners; it must run before bindTabClicks, which uses the tab views found here.
	 */
	private void initViews() {
        ((TextView)findViewById(R.id.tv_pre_title)).setText("搜索");
        findViewById(R.id.ll_title_back).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        ((TextView)findViewById(R.id.tv_title_right)).setVisibility(View.INVISIBLE);

        ((TextView)findViewById(R.id.tv_title_middle)).setText(keyword);

        dishTab = (TextView) findViewById(R.id.tv_my_dish);
        articleTab = (TextView) findViewById(R.id.tv_my_article);
        scrollLine = findViewById(R.id.scroll_line);
        
        // 滑动菜listview相关 start ------------
        dishListView = (SwipeListView) findViewById(R.id.lv_dish_list);
        dishListView.setVisibility(View.VISIBLE);
        dishListView.setPullRefreshEnable(false);
        dishListView.a(true, false);
        dishListView.setIsShowNoconState(true);
        dishListView.setSwipeMode(3);
        dishListView.setSwipeActionLeft(0);
        // Leaves 50dp of the row visible when a row is swiped open; the open threshold is the same
        // 50dp.
        dishListView.setOffsetLeft(displayWidth - DensityUtils.dp2px(this, 50.0F));
        dishListView.setCanOpenSwipeDistance(DensityUtils.dp2px(this, 50.0F));
        dishListView.setAnimationTime(100);
        dishListView.setSwipeOpenOnLongPress(false);
        dishListView.setSwipeCloseAllItemsWhenMoveList(true);
        dishListView.setOnScrollListener(new AbsListView.OnScrollListener() {
        	
        	
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
						
					}
					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {
						// Index of the last visible data row: with no headers, first visible 4 and
						// 6 visible gives 10, which equals a count of 12 minus 2 and triggers l();
						// 5 and 6 give 11 and do not.
						int   lastindex = firstVisibleItem + visibleItemCount-dishListView.getHeaderViewsCount();
						 // Only lists that already hold more than one page trigger the automatic
						 // load, matching the check in onLoadMore.
						 if(null!=dishAdapter && dishAdapter.getCount() > 9){
								 if(lastindex == dishAdapter.getCount() - 1 - 1){
									 dishListView.l(); // 接近底部时自动加载
								 }
							}
					}
				});
        // Swipe callbacks for the recipe list: a(position, toRight) records the open row and
        // b(position, right) clears it, which drives swipeIdle and the tap handling below.
        dishListView.setSwipeListViewListener(new b_2() {
    		@Override
    		public void a(int position, boolean toRight) {
    			openDishPosition = position;
    			swipeIdle = false;
    		}

    		@Override
    		public void b(int position, boolean right) {
    			swipeIdle = true;
    			openDishPosition = -1;
    		}

    		@Override
    		public void a(int[] reverseSortedPositions) {
    		}

    		@Override
    		public void a(int position) {
    			// A tap while a row is recorded as open passes that position to e(...) and clears
    			// the record instead of opening a detail screen.
    			if (openDishPosition != -1) {
    				dishListView.e(openDishPosition);
    				openDishPosition = -1;
    			} else {
    				// List positions include header rows, so the header count is subtracted; the
    				// size check skips taps on positions past the loaded rows.
    				int realPosition = position - dishListView.getHeaderViewsCount();
    				if (realPosition < dishAdapter.dishes.size()) {
    					StatisticsHelper.logEvent(LocalSearchResultActivity.this, PAGE_NAME, EVENT_DISH_CLICKED);
    					DishInfo info = dishAdapter.dishes.get(realPosition);
    					Intent intent = new Intent(LocalSearchResultActivity.this, CookDetailActivity.class);
    					// The detail screen receives the entry id under "dish_id" and the keyword
    					// under "pre_title" as its back-button title.
    					intent.putExtra("dish_id", info.id);
    					intent.putExtra("pre_title", keyword);
                        startActivity(intent);
    				}
    			}
    		}

    		@Override
    		public void b(int position) {
    			dishListView.e(position);
    		}

    		@Override
    		public void c(int position, boolean right) {
    		}

    		@Override
    		public void d(int position, boolean checked) {
    		}

    		@Override
    		public void a() {
    		}

    		@Override
    		public void a(int position, float x) {
    		}

    		@Override
    		public void a(int position, int action, boolean right) {
    		}

    		@Override
    		public int c(int position) {
                if (swipeIdle) {
                    return -1;
                } else {
                    return 0;
                }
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
    	});
        dishListView.setIXListViewListenerExtend(new com.caltarel.meishi.view.XListView.OnPullDownListener() {
    		@Override
    		public void onPullDown() {
    		}
    	});
        dishListView.setXListViewListener(dishLoadListener);
        
        // 滑动帖子listview相关 start ------------
        articleListView = (SwipeListView) findViewById(R.id.lv_article_list);
        articleListView.setPullRefreshEnable(false);
        articleListView.a(true, false);
        articleListView.setIsShowNoconState(true);
        articleListView.setSwipeMode(3);
        articleListView.setSwipeActionLeft(0);
        articleListView.setOffsetLeft(displayWidth - DensityUtils.dp2px(this, 50.0F));
        articleListView.setCanOpenSwipeDistance(DensityUtils.dp2px(this, 50.0F));
        articleListView.setAnimationTime(100);
        articleListView.setSwipeOpenOnLongPress(false);
        articleListView.setSwipeCloseAllItemsWhenMoveList(true);
        articleListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                int   lastindex = firstVisibleItem + visibleItemCount-articleListView.getHeaderViewsCount();
                if(null!=articleAdapter && articleAdapter.getCount() > 9){
                    if(lastindex == articleAdapter.getCount() - 1 - 1){
                        articleListView.l(); // 接近底部时自动加载
                    }
               }
            }
        });
        articleListView.setSwipeListViewListener(new b_2() {
    		@Override
    		public void a(int position, boolean toRight) {
    			openArticlePosition = position;
    			swipeIdle = false;
    		}

    		@Override
    		public void b(int position, boolean right) {
    			swipeIdle = true;
    			openArticlePosition = -1;
    		}

    		@Override
    		public void a(int[] reverseSortedPositions) {
    		}

    		@Override
    		public void a(int position) {
    			// Same tap rule as the recipe list, but the article detail screen is opened.
    			if (openArticlePosition != -1) {
    				articleListView.e(openArticlePosition);
    				openArticlePosition = -1;
    			} else {
    				int realPosition = position - articleListView.getHeaderViewsCount();
    				if (realPosition < articleAdapter.dishes.size()) {
    					StatisticsHelper.logEvent(LocalSearchResultActivity.this, PAGE_NAME, EVENT_ARTICLE_CLICKED);
    					DishInfo info = articleAdapter.dishes.get(realPosition);
    					Intent intent = new Intent(LocalSearchResultActivity.this, ArticleDetailActivity.class);
    					intent.putExtra("dish_id", info.id);
    					intent.putExtra("pre_title", keyword);
                        startActivity(intent);
    				}
    			}
    		}

    		@Override
    		public void b(int position) {
    			articleListView.e(position);
    		}

    		@Override
    		public void c(int position, boolean right) {
    		}

    		@Override
    		public void d(int position, boolean checked) {
    		}

    		@Override
    		public void a() {
    		}

    		@Override
    		public void a(int position, float x) {
    		}

    		@Override
    		public void a(int position, int action, boolean right) {
    		}

    		@Override
    		public int c(int position) {
                if (swipeIdle) {
                    return -1;
                } else {
                    return 0;
                }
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
    	});
        articleListView.setIXListViewListenerExtend(new com.caltarel.meishi.view.XListView.OnPullDownListener() {
    		@Override
    		public void onPullDown() {
    		}
    	});
        articleListView.setXListViewListener(new XListView.OnXListViewListener() {
            
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                if (!articleLoading && articleAdapter.dishes.size() > 9) { // 已加载满一页时才加载下一页
                	articleLoading = true;
                    // Type 0 selects article rows in the collection table.
                    loadSearchPage(++articlePage, keyword, 0);
                }
            }
        });
    }

    /**
     * Runs the query on a new thread and posts the rows to uiHandler, so adapters are only touched
     * on the main thread; type 1 (recipes) is tagged TAB_DISH and any other type is tagged 1.
     */
    private void loadSearchPage(final int page, final String keyword, final int type) {
        new Thread() {
            public void run() {
                ArrayList<DishInfo> result = queryCollections(page, keyword, type);
                Message msg = Message.obtain();
                msg.what = MSG_SEARCH_RESULT;
                msg.arg1 = type == 1 ? TAB_DISH : 1;
                msg.obj = result;
                uiHandler.sendMessage(msg);
            };
        }.start();
    }
    
    private void bindTabClicks() {
        scrollLine = findViewById(R.id.scroll_line);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) scrollLine.getLayoutParams();
        // Centres the 90dp underline inside the first tab: with a 540px tab and 90dp equal to
        // 270px, the left margin is (540 - 270) / 2 = 135px.
        params.leftMargin = (tabWidth - DensityUtils.dp2px(this, 90.0f)) / 2;
        dishTab.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 StatisticsHelper.logEvent(LocalSearchResultActivity.this, "msj4_SearchFavorite", "tab_dish_click");
		                showDishTab();
			}
		});
        articleTab.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				StatisticsHelper.logEvent(LocalSearchResultActivity.this, "msj4_SearchFavorite", "tab_article_click");
	                showArticleTab();
	           
			}
		});
    }

    /**
     * Creates the article adapter and starts page 1 only on the first visit; later visits only
     * switch the visible list.
     */
    protected void showArticleTab() {
        currentTab = 1;
        switchTab(articleTab);
        if (articleAdapter == null) {
            articleAdapter = new DishAdapter(imageLoader, this, new ArrayList<DishInfo>());
            // Page moves from 0 to 1, so the first article query reads offset 0.
            articlePage++;
            if (articleLoading == false) {
                articleLoading = true;
                loadSearchPage(articlePage, keyword, 0);
            }
            // The adapter is attached after the thread starts, but results reach it only through
            // the main-thread handler, which cannot run until this method has returned.
            articleListView.setAdapter(articleAdapter);
            articleAdapter.setDeleteListener(new DishAdapter.OnDeleteListener() {
                
                @Override
                public void onDeleteStart() {
                    articleListView.i();
                }
            });
        }
    }

    /**
     * Same lazy setup as showArticleTab, for recipes (query type 1).
     */
    protected void showDishTab() {
        currentTab = TAB_DISH;
        switchTab(dishTab);
        if (dishAdapter == null) {
            dishAdapter = new DishAdapter(imageLoader, this, new ArrayList<DishInfo>());
            dishPage++;
            if (dishLoading == false) {
                dishLoading = true;
                loadSearchPage(dishPage, keyword, 1);
            }
            dishListView.setAdapter(dishAdapter);
            dishAdapter.setDeleteListener(new DishAdapter.OnDeleteListener() {
                
                @Override
                public void onDeleteStart() {
                    dishListView.i();
                }
            });
        }
    }
    
	/**
	 * 滑动下划线
	 * 
	 * @param startX
	 * @param toX
	 */
	private void slideScrollLine(float startX, float toX) {
		// Moves horizontally only over 500ms; fill-after keeps the underline at its end position,
		// so the next slide starts from previousTab * tabWidth.
		Animation mAnimation = new TranslateAnimation(startX, toX, 0.0F, 0.0F);
		mAnimation.setDuration(500);
		mAnimation.setFillAfter(true);
		scrollLine.startAnimation(mAnimation);
	}
    
    /**
     * Reads one page of non-deleted collection rows of the given item type whose name contains the
     * keyword, newest operation_time first, and maps each row to a DishInfo; only the name pattern
     * is a bound parameter, while the type and offset are appended as numbers.
     */
    private ArrayList<DishInfo> queryCollections(int page, String name, int type) {
        StringBuilder sql = new StringBuilder();
        sql.append("select * from ");
        sql.append("collection");
        sql.append(" where ");
        sql.append("deleted");
        sql.append(" = 0 ");
        sql.append("and ");
        sql.append("item_type");
        sql.append(" = ");
        sql.append(type);
        sql.append(" and ");
        sql.append("name");
        sql.append(" like ? ");
        sql.append("order by ");
        sql.append("operation_time");
        sql.append(" desc");
        sql.append(" limit ");
        // Page 3 gives offset 20, so the clause reads "limit 20,10" and returns rows 21 to 30.
        int limit = (page - 1) * 10;
        sql.append(limit);
        sql.append(",10");
        Log.i("1111", sql.toString());
        // The keyword is wrapped in % so it matches anywhere in the name; any % or _ inside the
        // keyword also acts as a wildcard.
        Cursor cursor = database.rawQuery(sql.toString(), new String[] { "%" + name + "%" });
        ArrayList<DishInfo> dishes = new ArrayList<DishInfo>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                DishInfo dish = new DishInfo();
                dish.id = cursor.getString(cursor.getColumnIndex("id"));
                dish.title = cursor.getString(cursor.getColumnIndex("name"));
                dish.titlepic = cursor.getString(cursor.getColumnIndex("photo"));
                try {
                    // The stored description is passed through decodeUrlParam together with the
                    // numeric id; if the id is not numeric, the exception is caught and smalltext
                    // keeps its default.
                    dish.smalltext = CommonUtils.decodeUrlParam(Integer.parseInt(dish.id), cursor.getString(cursor.getColumnIndex("descr")));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                // item_type is copied into is_recipe, so 1 marks recipe rows and 0 marks article
                // rows, matching the types loadSearchPage is called with.
                dish.is_recipe = cursor.getInt(cursor.getColumnIndex("item_type"));
                dish.kouwei = cursor.getString(cursor.getColumnIndex("dish_kouwei"));
                dish.gongyi = cursor.getString(cursor.getColumnIndex("cook_gongyi"));
                dish.make_time = cursor.getString(cursor.getColumnIndex("cook_time"));
                dish.step = cursor.getString(cursor.getColumnIndex("cook_step"));
                dish.rate = cursor.getFloat(cursor.getColumnIndex("rate"));
                dish.is_video = cursor.getInt(cursor.getColumnIndex("is_video"));
                dishes.add(dish);
            }
            cursor.close();
        }
        return dishes;
    };
    
    @Override
    protected void onPause() {
        // Records the page view as the screen goes to the background, before the base class
        // pauses.
        StatisticsHelper.recordPageView(PAGE_NAME);
        super.onPause();
    }
    
    @Override
    protected void onResume() {
        // Records the page event and a "page_show" event each time the screen comes to the
        // foreground.
        StatisticsHelper.recordEvent(PAGE_NAME);
        StatisticsHelper.logEvent(this, PAGE_NAME, "page_show");
        super.onResume();
    }
}
