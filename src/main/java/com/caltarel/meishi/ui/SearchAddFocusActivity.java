/*
 * Search screen for finding users by nickname and following them. The search button or the Enter
 * key copies the typed text into keyword and calls startSearch, which resets pageNumber to 1 and
 * calls requestSearchList. A successful response either builds a new SearchResultAdapter (page 1)
 * or appends to the existing one (later pages). Load-more from XListView increments pageNumber,
 * and the error path rolls it back. Each row's follow button carries its item in its tag, and a
 * click posts a follow request whose returned code rewrites the item's type, redraws the list and
 * broadcasts an update.
 */
package com.caltarel.meishi.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caltarel.meishi.R;
import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.adapter.UserFollowAdapter;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.codec.Base64Encoder;
import com.caltarel.meishi.imageloader.view.CircleRecyclingImageView;
import com.caltarel.meishi.listeners.Navigator;
import com.caltarel.meishi.mode.SearchAddFocusListInfo;
import com.caltarel.meishi.mode.SearchAddFocusListInfo.SearchAddFocusInfo;
import com.caltarel.meishi.mode.UserFollowInfo;
import com.caltarel.meishi.net.ContextResponseListener;
import com.caltarel.meishi.netresponse.FollowResult;
import com.caltarel.meishi.util.BitmapUtils;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.util.ImageLoaderHelper;
import com.caltarel.meishi.view.XListView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchAddFocusActivity extends BaseActivity {

	private Context context;

	private Handler handler = new Handler();

	private LinearLayout searchLayout;

	private InputMethodManager inputMethodManager;

	private EditText keywordEditText;

	private ImageView clearButton;

	private XListView listView;

	/**
	 * Latest parsed response; showSearchResults reads its obj list.
	 */
	protected SearchAddFocusListInfo searchResult;

	/**
	 * 1-based page sent as the page parameter; page 1 means replace the list, any higher page
	 * means append.
	 */
	private int pageNumber = 1;

	private boolean isLoading;

	/**
	 * Shown through setRefreshTime as a relative time; updated when a search starts and when a
	 * response or error arrives.
	 */
	private long lastUpdateTime;

	/**
	 * Value sent as the keyword parameter; the search handlers overwrite it only with non-empty
	 * input.
	 */
	private String keyword = "aa";

	/**
	 * Null until the first successful page-1 response, which is why startSearch checks it before
	 * clearing.
	 */
	private SearchResultAdapter adapter;

	private int listHeight;

	private int listScrollY;

	public ImageLoaderHelper imageLoader = new ImageLoaderHelper(
            R.drawable.loading_common_img);

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_add_focus);
		inputMethodManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		context = this;

		listView = (XListView) findViewById(R.id.lv_search_result);
		keywordEditText = (EditText) findViewById(R.id.et_search_keywords);
		keywordEditText.setHint("请输入用户昵称");
		clearButton = (ImageView) findViewById(R.id.iv_clear);

		// Starts hidden and inert; afterTextChanged shows it once text exists.
		clearButton.setVisibility(View.INVISIBLE);
		clearButton.setClickable(false);

		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				keywordEditText.setText("");
				clearButton.setVisibility(View.INVISIBLE);
				clearButton.setClickable(false);

			}
		});

		TextView searchButton = (TextView) findViewById(R.id.tv_search);
		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The footer is hidden on every search attempt and shown again only after a
				// successful response.
				listView.footer.setVisibility(View.GONE);

				if (!"".equals(keywordEditText.getText().toString())) {

					if (inputMethodManager.isActive()) {
						inputMethodManager.hideSoftInputFromWindow(
								v.getApplicationWindowToken(), 0);
					}
					keyword = keywordEditText.getText().toString();
					StatisticsHelper.logEvent(context, "ms_friends_search",
							"search_click");
					startSearch();
				} else {
					Toast.makeText(context, "请先输入要搜索的关键字",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		findViewById(R.id.ll_title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (inputMethodManager.isActive()) {
					inputMethodManager.hideSoftInputFromWindow(
							v.getApplicationWindowToken(), 0);
				}
				finish();
			}
		});
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(false);
		listView.setXListViewListener(new ListRefreshListener());

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				StatisticsHelper.logEvent(context, "ms_friends_search",
						"item_click");

				// List positions run one ahead of adapter indexes, so position 1 opens
				// items.get(0); positions that map outside the list, such as 0 or the footer past
				// the end, are ignored.
				if (position-1 >= 0 && position-1 < adapter.items.size()) {

					SearchAddFocusInfo focusInfo = adapter.items.get(position-1);

					// Rows whose user_id is null or "0" do not navigate.
					if (focusInfo.user_id != null && !"0".equals(focusInfo.user_id)) {
						Navigator.openOthersSpace(context, focusInfo.user_id, "",
                                "");
					}
				}

			}
		});

		searchLayout = (LinearLayout) findViewById(R.id.ll_search1);
		ViewTreeObserver vto = searchLayout.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// Removing the listener on the first layout pass makes sure the focus-and-keyboard
				// runnable is scheduled only once, 200 ms later.
				searchLayout.getViewTreeObserver()
						.removeGlobalOnLayoutListener(this);
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						keywordEditText.setClickable(true);
						keywordEditText.requestFocus();
						inputMethodManager.showSoftInput(keywordEditText,
								InputMethodManager.SHOW_FORCED);
					}
				}, 200);
			}
		});

		keywordEditText.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-up of Enter triggers a search, so one press fires once; Enter's
				// key-down and every other key return false and reach the EditText as normal.
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_UP) {

					listView.footer.setVisibility(View.GONE);

					if (!"".equals(keywordEditText.getText().toString())) {

						if (inputMethodManager.isActive()) {
							inputMethodManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
						}
						keyword = keywordEditText.getText().toString();
						StatisticsHelper.logEvent(context, "ms_friends_search","search_click");
						startSearch();
					} else {
						Toast.makeText(context, "请先输入要搜索的关键字",Toast.LENGTH_SHORT).show();
					}
					return true;
				} else {
					return false;
				}
			}
		});

		keywordEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// The visibility checks make the button change state only on the empty/non-empty
				// transition, not on every keystroke.
				if (s.length() > 0) {
					if (clearButton.getVisibility() == View.INVISIBLE) {
						clearButton.setVisibility(View.VISIBLE);
						clearButton.setClickable(true);
					}
				} else {
					if (clearButton.getVisibility() == View.VISIBLE) {
						clearButton.setVisibility(View.INVISIBLE);
						clearButton.setClickable(false);
					}
				}
			}
		});

		// A second keyboard request is posted 500 ms after onCreate, independent of the layout
		// callback above.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				inputMethodManager.showSoftInput(keywordEditText, 0);
			}
		}, 500);
	}

	@Override
	protected void onPause() {
		StatisticsHelper.recordPageView("ms_friends_search");
		super.onPause();
	}

	@Override
	protected void onResume() {
		StatisticsHelper.recordEvent("ms_friends_search");
		StatisticsHelper.logEvent(this, "ms_friends_search", "page_show");
		super.onResume();
	}

	/**
	 * Clearing the old items first empties the visible list while loading; pageNumber 1 makes the
	 * response build a fresh adapter.
	 */
	private void startSearch() {
		showLoading();
		if (adapter != null) {
			adapter.clearItems();
		}
		pageNumber = 1;
		lastUpdateTime = System.currentTimeMillis();
		requestSearchList();
	}

	private void requestSearchList() {

		// Client identification string made of the app version name and deviceId, passed to every
		// request.
		String ua = "Version:recipeapp" + CommonUtils.getVersionName(context)
                + ";udid:" + deviceId;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("keyword", keyword);
		params.put("page", String.valueOf(pageNumber));
		params.put("format", "json");
		HashMap<String, String> headers = new HashMap<String, String>();
		// The Authorization header is added only when a user is logged in, as "Basic " plus Base64
		// of the UTF-8 bytes of email:password; without a user the request goes out with no
		// header.
		try {
			if (UserSession.getInstance().userInfo != null) {
				headers.put(
						"Authorization",
						"Basic "
								+ Base64Encoder.encode(new StringBuilder(
										String.valueOf(UserSession.getInstance().userInfo.email))
										.append(":")
										.append(UserSession
												.getInstance().userInfo.password)
										.toString().getBytes("utf-8")));
				
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		UILApplication.dataManager.request(
				"https://api.recipeapp.example/v5/recommend_list.php?format=json",
				SearchAddFocusListInfo.class, ua, headers,
				params,
				new ContextResponseListener(this, "") {

					@Override
					public void onBaseResponse(Object response) {
						searchResult = (SearchAddFocusListInfo) response;
						// A null result or null obj ends here with a toast, leaving the list and
						// the hidden footer as they were.
						if (searchResult == null || searchResult.obj == null) {
							Toast.makeText(context, "没有搜到好友哦", Toast.LENGTH_SHORT).show();
							closeLoading();
							return;
						} else {
							showSearchResults();
							// Page 1 ends the refresh state; later pages end the load-more state.
							if (pageNumber == 1) {
								listView.finishRefresh();
							} else {
								listView.finishLoadMore();
							}
							listView.finishRefresh();
							lastUpdateTime = System.currentTimeMillis();
							listView.footer.setVisibility(View.VISIBLE);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError vce) {
						// For later pages the counter is rolled back so the next load-more asks
						// for the same page again; for example, a failed page 3 leaves pageNumber
						// at 2, and the next onLoadMore requests 3.
						if (pageNumber == 1) {
							listView.finishRefresh();
						} else {
							listView.finishLoadMore();
							pageNumber--;
						}
						listView.footer.setVisibility(View.GONE);
						closeLoading();
						lastUpdateTime = System.currentTimeMillis();
						// A toast appears only when there is no network response at all, for
						// example no connection or a timeout; server error responses close
						// silently.
						if (vce.networkResponse == null) {
							Toast.makeText(context, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT)
									.show();
						}
					}
				});

	}

	private void loadNextPage() {
		pageNumber++;
		requestSearchList();
	}

	/**
	 * Page 1 wraps searchResult.obj directly in a new adapter, so later clearItems and addItems
	 * calls change that same list; other pages append to it.
	 */
	private void showSearchResults() {
		closeLoading();
		if (pageNumber == 1) {
			adapter = new SearchResultAdapter(searchResult.obj);
			listView.setAdapter(adapter);
		} else {
			adapter.addItems(searchResult.obj);
		}
		if(searchResult.obj!=null){
			// A page with fewer than 10 entries is treated as the last one: 7 results disable
			// pull-to-load, while exactly 10 keep it enabled. Only the newest page's size is
			// checked, not the running total.
			if (searchResult.obj.size() < 10) {
				listView.setPullLoadEnable(false);
			} else {
				listView.setPullLoadEnable(true);
			}

			// An empty page still replaces or extends the list, then shows a toast.
			if(searchResult.obj.size() < 1){
				Toast.makeText(context, "没有搜到相关内容!", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	class ListRefreshListener implements XListView.OnXListViewListener {

		@Override
		public void onRefresh() {
			// Refresh resets to page 1 so the response replaces the adapter; existing items stay
			// on screen until it arrives.
			pageNumber = 1;
			listView.setRefreshTime(CommonUtils
					.formatRecentTime(lastUpdateTime));
			requestSearchList();
		}

		@Override
		public void onLoadMore() {
			// The page is incremented before the request; onErrorResponse decrements it again on
			// failure.
			pageNumber++;
			listView.setRefreshTime(CommonUtils
					.formatRecentTime(lastUpdateTime));
			requestSearchList();
			StatisticsHelper.logEvent(SearchAddFocusActivity.this,
					"TopicSearchPage", "loadmore");
		}
	}

	class SearchResultAdapter extends BaseAdapter {
		/**
		 * Holds the list it was given; clearItems and addItems change it in place and then notify
		 * the list.
		 */
		List<SearchAddFocusInfo> items;
		UserFollowInfo followInfo;

		public SearchResultAdapter(ArrayList<SearchAddFocusInfo> items) {
			this.items = items;
		}

		public void clearItems() {
			items.clear();
			notifyDataSetChanged();
		}

		public void addItems(ArrayList<SearchAddFocusInfo> moreItems) {
			items.addAll(moreItems);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ItemViewHolder holder = null;
			// Rows are inflated once; the child views are cached in an ItemViewHolder stored as
			// the view's tag and reused when the row is recycled.
			if (convertView == null) {
				holder = new ItemViewHolder();
				convertView = View.inflate(context,
						R.layout.item_user_follow_list, null);
				holder.avatarView = (CircleRecyclingImageView) convertView
						.findViewById(R.id.iv_head);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.descView = (TextView) convertView
						.findViewById(R.id.tv_descr);
				holder.followButton = (ImageView) convertView
						.findViewById(R.id.iv_follow);
				convertView.setTag(holder);
			} else {
				holder = (ItemViewHolder) convertView.getTag();
			}

			imageLoader.displayImage(items.get(position).user_photo, holder.avatarView);
			BitmapUtils.setUserVerifiedFlag(holder.avatarView, items.get(position).if_v);
			holder.nameView.setText(items.get(position).user_name);
			if (items.get(position).description != null
					&& !"".equals(items.get(position).description)
					&& !"null".equals(items.get(position).description)) {
				holder.descView.setText(items.get(position).description);
			}

				// Visibility is set on every bind because rows are recycled; otherwise a row
				// hidden for one blank description would stay hidden for the next item.
				if (CommonUtils.isBlank(items.get(position).description)) {
					holder.descView.setVisibility(View.GONE);
				} else {
					holder.descView.setVisibility(View.VISIBLE);
					holder.descView.setText(items.get(position).description);
				}

			// The item goes in the tag so the click listener reads the item bound at click time
			// from the view.
			holder.followButton.setTag(items.get(position));
			// The follow button is hidden on the logged-in user's own row; with no user logged in
			// it is always shown.
			if (UserSession.getInstance().userInfo != null
					&& items.get(position).user_id
							.equals(UserSession.getInstance().userInfo.user_id)) {
				holder.followButton.setVisibility(View.GONE);
			} else {
				holder.followButton.setVisibility(View.VISIBLE);
			}

			// The type string selects the icon: "0" guanzhu_icon, "1" yiguanzhu_icon, "2"
			// huxiang_icon; other numbers leave the image unchanged.
			switch (Integer.parseInt(items.get(position).type)) {
			case 0:
				holder.followButton.setImageResource(R.drawable.guanzhu_icon);
				break;

			case 1:
				holder.followButton.setImageResource(R.drawable.yiguanzhu_icon);
				break;

			case 2:
				holder.followButton.setImageResource(R.drawable.huxiang_icon);
				break;

			default:
				break;

			}
			FollowHolder h = new FollowHolder();
			holder.followButton.setClickable(true);
			// isFans is true for any type other than "0" and only chooses which analytics event
			// the click logs.
			holder.followButton.setOnClickListener(new FollowClickListener(!items.get(position).type.equals("0"), h));

			return convertView;
		}

		/**
		 * Posts the target uid. A returned code of 0, 1 or 2 is copied into info.type and an
		 * update broadcast is sent; any other code leaves type unchanged. In all non-null cases
		 * notifyDataSetChanged makes getView redraw the icon from the new type.
		 */
		private void requestFollow(final SearchAddFocusInfo info,
								   final FollowHolder followHolder) {

			String ua = "Version:recipeapp" + CommonUtils.getVersionName(context)
					+ ";udid:" + deviceId;
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("format", "json");
			params.put("uid", info.user_id);
			HashMap<String, String> headers = new HashMap<String, String>();
			try {
				if (UserSession.getInstance().userInfo != null) {
					headers.put(
							"Authorization",
							"Basic "
									+ Base64Encoder.encode(new StringBuilder(
											String.valueOf(UserSession.getInstance().userInfo.email))
											.append(":")
											.append(UserSession
													.getInstance().userInfo.password)
											.toString()
											.getBytes("utf-8")));
				}

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			UILApplication.dataManager.request("https://api.recipeapp.example/v2/add_follow.php",
					FollowResult.class, ua, headers, params,
					new ContextResponseListener(context, "") {

						@Override
						public void onBaseResponse(Object response) {
							// Closes the loading indicator that FollowClickListener opened before
							// the request.
							closeLoading();
							FollowResult followResult = (FollowResult) response;
							if (followResult != null) {
								switch (followResult.code) {
								case 0:
									info.type = "0";
									Intent intent = new Intent(
											"com.caltarel.meishi.action.update.user_follow");
									context.sendBroadcast(intent);
									break;

								case 1:
									info.type = "1";
									Intent intent1 = new Intent(
											"com.caltarel.meishi.action.update.user_follow");
									context.sendBroadcast(intent1);
									break;

								case 2:
									info.type = "2";
									Intent intent2 = new Intent(
											"com.caltarel.meishi.action.update.user_follow");
									context.sendBroadcast(intent2);
									break;

								default:
									break;
								}
								adapter.notifyDataSetChanged();
							}

						}

					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError vce) {

							closeLoading();
							Toast.makeText(context, "吃得太撑，稍后再试吧",
									Toast.LENGTH_SHORT).show();
						}
					});

		}

		class FollowClickListener implements View.OnClickListener {
			boolean isFans;
			FollowHolder holder;

			FollowClickListener(boolean isFans, FollowHolder holder) {
				this.isFans = isFans;
				this.holder = holder;
			}

			@Override
			public void onClick(View v) {
				// Loading is shown before the request; the requestFollow callbacks are what close
				// it.
				showLoading();
				SearchAddFocusInfo item = (SearchAddFocusInfo) v.getTag();
				if (item != null) {

					if (!isFans) {
						StatisticsHelper.logEvent(context, "msj4_fansControl",
								"attentionClicked");
					} else {
						StatisticsHelper.logEvent(context,
								"msj4_attensControl", "attentionClicked");
					}

					System.out.println("我执行了");
					requestFollow(item, holder);
				}
			}
		}

		/**
		 * Caches the four child views of one row so getView skips repeated findViewById calls.
		 */
		private class ItemViewHolder {
			CircleRecyclingImageView avatarView;
			TextView nameView;
			TextView descView;
			ImageView followButton;

		}

		class FollowHolder {
			String userId;
			int pageIndex = 1;
			boolean hasMore = true;
			UserFollowAdapter avatar;
			XListView listView;
			View contentView;
			View loadingView;
		}
	}
}
