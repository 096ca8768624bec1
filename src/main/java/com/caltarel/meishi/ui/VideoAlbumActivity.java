/*
 * Shows one video album: a header with the album image, name and description sits above a paged
 * list of videos, and a footer switches between loading, no-content and no-more indicators.
 * onCreate reads the album id, builds the views, then fetches page 1. Each successful response
 * fills the header, appends videos and advances page. The scroll listener asks for the next page
 * near the list end while hasMore is true and loading is false. The same listener fades in the
 * title bar background as the header scrolls away, and shows the outer name label past a
 * threshold.
 */
package com.caltarel.meishi.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caltarel.meishi.R;
import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.adapter.VideoListAdapter;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.codec.Base64Encoder;
import com.caltarel.meishi.net.ContextResponseListener;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.util.DensityUtils;
import com.caltarel.meishi.netresponse.VideoDetailResult;
import com.caltarel.meishi.UserSession;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 *	视频专辑
 */
public class VideoAlbumActivity extends BaseActivity {
	
	VideoAlbumActivity activity;
	/**
	 * Album id from the "id" intent extra, sent as the id request parameter for every page.
	 */
	private String albumId;
	
	//	视图控件
	private View headerView;
	private ImageView userIcon;
	private TextView userName;
	private TextView userDesc;
	
	//	视频列表
	VideoListAdapter adapter;
	private ListView listView;
	private View footerView;
	
	/**
	 * Next page to request; starts at 1 and increases only after a response whose obj is non-null.
	 */
	int page = 1;
	private View loadingView;
	private View noContentView;
	private View noMoreView;
	
	private TextView userNameOut;
	private int scrollDistance;
	private int scrollThreshold;
	
	private int dividerHeight;
	
	private View titleBar;
	private int titleHeight;
	/**
	 * Last title bar background alpha computed in onScroll, from 0 to 255.
	 */
	private int alpha;
	
	ImageButton backButton;
	ImageButton backButton2;
	
	public String statPage = "VideoAlbum";
	
	private int maxAlpha = 255;
	private int minAlpha = 0;
	
	/**
	 * Cleared once a page comes back with fewer than 10 videos, with no list, or with no data,
	 * which stops further page requests.
	 */
	boolean hasMore = true;
	/**
	 * Set while a request is in flight and cleared in both the success and error callbacks, so
	 * onScroll does not start a second request for the same page.
	 */
	boolean loading = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		
		setContentView(R.layout.activity_video_album);
		
		albumId = getIntent().getStringExtra("id");
		if (CommonUtils.isBlank(albumId)) {
			Toast.makeText(this, "数据出错", Toast.LENGTH_SHORT).show();
			onBackPressed();
		}
		
		initViews();
		loadVideos();
	}

	private void loadVideos() {
		
		showLoading();
		
		loading = true;
		
		// Identification string passed with the request, built from the app version name and the
		// device id.
		String versionInfo = "Version:meishij" + CommonUtils.getVersionName(this) + ";udid:" + deviceId;
		Map<String, String> headerParams = new HashMap<String, String>();
		Map<String, String> extraParams = new HashMap<String, String>();
		extraParams.put("format", "json");
		extraParams.put("page", String.valueOf(page));
		extraParams.put("id", String.valueOf(albumId));
		try {
			// Basic credentials are added only when a user is signed in: email and password are
			// joined by a colon, UTF-8 encoded, then Base64 encoded.
			if (UserSession.getInstance().userInfo != null) {
				String basic = "Basic " + Base64Encoder.encode(
						(UserSession.getInstance().userInfo.email + ":" + UserSession.getInstance().userInfo.password).getBytes("utf-8"));
				headerParams.put("Authorization", basic);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		UILApplication.dataManager.request("https://api.recipes.example/v5/video_detail.php?format=json", 
				VideoDetailResult.class, 
				versionInfo, headerParams, extraParams,
				new ContextResponseListener(activity, "") {
					@Override
					public void onBaseResponse(Object obj) {
						closeLoading();
						
						VideoDetailResult result = (VideoDetailResult) obj;
						if (result != null && result.obj != null) {
							
							imageLoader.displayImage(result.obj.img, userIcon);
							userNameOut.setText(CommonUtils.nullToEmpty(result.obj.name));
							userName.setText(CommonUtils.nullToEmpty(result.obj.name));
							userDesc.setText(CommonUtils.nullToEmpty(result.obj.describtion));
							
							// The adapter and scroll listener are attached on the first successful
							// page; later pages only append to the same adapter.
							if (adapter == null) {
								adapter = new VideoListAdapter(activity, 
										null, false, false, false, statPage, "");
								listView.setAdapter(adapter);
								listView.setOnScrollListener(scrollListener);
							}
							adapter.appendItems(result.obj.video_list);
							
							// Page size is treated as 10. An empty page ends paging and shows
							// no-content if nothing was loaded yet; 1 to 9 items end paging with
							// the no-more footer; 10 or more keep the loading footer visible for
							// the next request.
							if (result.obj.video_list != null) {
								if (result.obj.video_list.size() == 0) {
									hasMore = false;
									if (adapter.getCount() == 0) {
										noContentView.setVisibility(View.VISIBLE);
										loadingView.setVisibility(View.GONE);
									} else {
										noContentView.setVisibility(View.GONE);
										loadingView.setVisibility(View.GONE);
										noMoreView.setVisibility(View.VISIBLE);
									}
								} else if (result.obj.video_list.size() < 10) {
									hasMore = false;
									noContentView.setVisibility(View.GONE);
									loadingView.setVisibility(View.GONE);
									noMoreView.setVisibility(View.VISIBLE);
								} else {
									noContentView.setVisibility(View.GONE);
									loadingView.setVisibility(View.VISIBLE);
								}
							} else {
								// A missing video list ends paging the same way as an empty one.
								hasMore = false;
								if (adapter.getCount() == 0) {
									noContentView.setVisibility(View.VISIBLE);
									loadingView.setVisibility(View.GONE);
									noMoreView.setVisibility(View.GONE);
								} else {
									noContentView.setVisibility(View.GONE);
									loadingView.setVisibility(View.GONE);
									noMoreView.setVisibility(View.VISIBLE);
								}
							}
							// The page advances even when this response ended paging, since
							// hasMore already blocks further requests.
							page++;
						} else {
							// No usable data: paging stops, and the adapter may still be null here
							// if the first request returned nothing.
							hasMore = false;
							if (adapter == null || adapter.getCount() == 0) {
								noContentView.setVisibility(View.VISIBLE);
								loadingView.setVisibility(View.GONE);
								noMoreView.setVisibility(View.GONE);
							} else {
								noContentView.setVisibility(View.GONE);
								loadingView.setVisibility(View.GONE);
								noMoreView.setVisibility(View.VISIBLE);
							}
						}
						
						loading = false;
					}
				}, 
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						closeLoading();
						loading = false;
						// If the first request fails, an empty adapter is set so the footer can
						// show the no-content state; a failure never advances page.
						if (adapter == null) {
							adapter = new VideoListAdapter(activity, 
									null, false, false, false, statPage, "");
							listView.setAdapter(adapter);
							noContentView.setVisibility(View.VISIBLE);
							loadingView.setVisibility(View.GONE);
						} else if (adapter.getCount() == 0) {
							noContentView.setVisibility(View.VISIBLE);
							loadingView.setVisibility(View.GONE);
							noMoreView.setVisibility(View.GONE);
						} else {
							noContentView.setVisibility(View.GONE);
							loadingView.setVisibility(View.GONE);
							noMoreView.setVisibility(View.VISIBLE);
						}
						Toast.makeText(activity, "吃得太撑，稍后再试吧",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Drives both paging and the title bar effects; it is attached only after the first successful
	 * response.
	 */
	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}
		
		@Override
		public void onScroll(AbsListView view,
					int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// The total includes the header and footer rows. The next page is requested when first
			// plus visible reaches total minus 2: for example, 12 rows (header, 10 videos, footer)
			// with rows 0 to 9 visible gives 0 + 10 == 10. The check is an exact match, and
			// hasMore and loading keep repeated scroll callbacks from sending duplicate requests.
			if (totalItemCount > 0) {
				//	加载下一页
				if (firstVisibleItem + visibleItemCount == totalItemCount-2
						&& hasMore && !loading) {
					loadVideos();
				}
			}
			
			int scrollY = titleHeight/2 - 10;
			alpha = 0;
			// Distance in pixels the header has scrolled above the list top; 0 when the list is at
			// rest.
			int distance = (- headerView.getTop());
			titleBar.setVisibility(View.VISIBLE);
			
			if (distance <= titleHeight) {	//	向上滚动，渐变标题
				
				// Alpha grows linearly with distance. With titleHeight 160 px, a distance of 80
				// gives 0.5 and alpha 127; anything past 160 px takes the opaque branch.
				float percentage = ((float) distance / titleHeight);
				alpha = (int) ((float) 0xff * percentage);
				if (alpha >= 0xff) {
					alpha = 0xff;
				}
				
				titleBar.getBackground().setAlpha(alpha);
			} else {	//	标题变成实体
				titleBar.getBackground().setAlpha(0xff);
			}
			
			int dividerDistance = scrollDistance - distance;
			
			if (dividerDistance <= dividerHeight) {
				dividerDistance = dividerHeight;
			}
			
			// The name label outside the header appears once the header has scrolled more than
			// scrollThreshold (75 dp), slightly before the title bar becomes fully opaque at 80
			// dp.
			if (distance > scrollThreshold) {
				userNameOut.setVisibility(View.VISIBLE);
			} else {
				userNameOut.setVisibility(View.GONE);
			}
		}
	};
	
	private void initViews() {

		// The header is inflated without a parent because ListView.addHeaderView supplies its
		// layout parameters.
		headerView = View.inflate(this, R.layout.header_video_album, null);
		userIcon = (ImageView) headerView.findViewById(R.id.iv_user_icon);
		userName = (TextView) headerView.findViewById(R.id.tv_user_name);
		userDesc = (TextView) headerView.findViewById(R.id.tv_user_desc);
		
		listView = (ListView) findViewById(R.id.lv_videolist);
		footerView = View.inflate(this,
				R.layout.footer_menulist_loading, null);
		// The footer starts in the loading state; the loadVideos callbacks later switch it to
		// no-content or no-more.
		loadingView = footerView.findViewById(R.id.ll_loading);
		loadingView.setVisibility(View.VISIBLE);
		noContentView = footerView.findViewById(R.id.iv_no_content);
		noMoreView = footerView.findViewById(R.id.iv_no_more);
		noContentView.setVisibility(View.GONE);
		noMoreView.setVisibility(View.GONE);
		
		dividerHeight = DensityUtils.dip2px(this, 11.0F);
		
		// Header and footer are added before any adapter is set and are not selectable; both count
		// toward totalItemCount in onScroll.
		listView.addHeaderView(headerView, null, false);
		listView.addFooterView(footerView, null, false);
		
		backButton = (ImageButton) findViewById(R.id.ibtn_back);
		// Only the second back button is shown and wired to go back.
		backButton.setVisibility(View.GONE);
		backButton2 = (ImageButton) findViewById(R.id.ibtn_back2);
		backButton2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		userNameOut = (TextView) findViewById(R.id.tv_user_name_out);
		userNameOut.setVisibility(View.GONE);
		titleBar = findViewById(R.id.title);
		
		// Pixel values are derived from dp, so the fade and label thresholds scale with screen
		// density.
		scrollDistance = DensityUtils.dip2px(activity, 80.0F);
		titleHeight = DensityUtils.dip2px(activity, 80.0F);
		scrollThreshold = DensityUtils.dip2px(activity, 75.0F);
	}
	
	@Override
	protected void onResume() {
		// Each visit records an event and a page_show log under statPage; onPause records the page
		// view.
		StatisticsHelper.recordEvent(statPage);
		StatisticsHelper.logEvent(this, statPage, "page_show");
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		StatisticsHelper.recordPageView(statPage);
		super.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
}
