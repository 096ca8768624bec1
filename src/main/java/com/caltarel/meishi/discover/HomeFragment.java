package com.caltarel.meishi.discover;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caltarel.meishi.R;
import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.adapter.HomeRecommendAdapter;
import com.caltarel.meishi.codec.Base64Encoder;
import com.caltarel.meishi.mode.HomeResultCustomizedRecipe;
import com.caltarel.meishi.net.ContextResponseListener;
import com.caltarel.meishi.netresponse.FragmentHomeNewResult3;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.util.DensityUtils;
import com.caltarel.meishi.util.NetStateCache;
import com.caltarel.meishi.view.ActionPopupWindow;
import com.caltarel.meishi.view.HomeHeaderView;
import com.caltarel.meishi.view.HomePullToRefreshView;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The recommend tab ("caipu"): the home header (meals, categories, editor picks, shops, topics)
 * over the two-column list of recommended recipes, both from one home answer that a pull down
 * loads again.
 */
public class HomeFragment extends BaseFragment {

	private static final String PAGE_ID = "main3_HomePage";
	private static final String HOME_URL = "http://api.recipes.example/v5/index5.php?format=json";

	View rootView;
	HomePullToRefreshView pullView;
	ListView listView;
	HomeHeaderView headerView;
	HomeRecommendAdapter adapter;
	ActionPopupWindow actionPopup;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_home, null);
			pullView = (HomePullToRefreshView) rootView.findViewById(R.id.prv_home);
			listView = (ListView) rootView.findViewById(R.id.lv_home);
			headerView = new HomeHeaderView(activity, null);
			listView.addHeaderView(headerView);
			pullView.setListViewHeaderView(headerView);
			adapter = new HomeRecommendAdapter(activity, imageLoader, null, PAGE_ID, listView,
					new HomeRecommendAdapter.OnDislikeListener() {
						@Override
						public void onDisliked(List<HomeResultCustomizedRecipe> recipes, HomeResultCustomizedRecipe recipe) {
							recipes.remove(recipe);
							adapter.notifyDataSetChanged();
						}
					});
			listView.setAdapter(adapter);
			// publishing and the QR scanner
			rootView.findViewById(R.id.btn_home_action).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (actionPopup == null) {
						actionPopup = new ActionPopupWindow(activity, ActionPopupWindow.TYPE_HOME, PAGE_ID);
					}
					actionPopup.toggle(v, DensityUtils.dp2px(activity, 10));
				}
			});
			pullView.setOnHeaderRefreshListener(new HomePullToRefreshView.OnHeaderRefreshListener() {
				@Override
				public void onRefresh(HomePullToRefreshView view) {
					loadHome();
				}
			});
			loadHome();
		}
		return rootView;
	}

	void loadHome() {
		if (!NetStateCache.isNetworkConnected(activity)) {
			Toast.makeText(activity, "网络不可用", Toast.LENGTH_SHORT).show();
			pullView.onHeaderRefreshComplete();
			return;
		}
		String userAgent = "Version:recipeapp" + CommonUtils.getVersionName(activity) + ";udid:" + deviceId;
		Map<String, String> headerMap = new HashMap<String, String>();
		try {
			if (UserSession.getInstance().userInfo != null) {
				headerMap.put("Authorization", "Basic " + Base64Encoder.encode((UserSession.getInstance().userInfo.email + ":" + UserSession.getInstance().userInfo.password).getBytes("utf-8")));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		UILApplication.dataManager.request(HOME_URL, FragmentHomeNewResult3.class, userAgent, headerMap, new HashMap<String, String>(), new ContextResponseListener(activity, "") {
			@Override
			public void onBaseResponse(Object resultObj) {
				FragmentHomeNewResult3 result = (FragmentHomeNewResult3) resultObj;
				if (result != null && result.obj != null) {
					headerView.bindData(result, false);
					adapter.updateRecipes(result.obj.customized != null ? result.obj.customized.recipes : null, true, listView);
				} else {
					Toast.makeText(activity, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
				}
				pullView.onHeaderRefreshComplete();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(activity, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
				pullView.onHeaderRefreshComplete();
			}
		});
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (headerView != null) {
			headerView.setPaused(hidden);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (headerView != null && !isHidden()) {
			headerView.setPaused(false);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (headerView != null) {
			headerView.setPaused(true);
		}
	}

	@Override
	public void onDestroy() {
		if (headerView != null) {
			headerView.stopAutoScroll();
		}
		super.onDestroy();
	}
}
