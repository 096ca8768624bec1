/*
 * Shows recommended users as rows with avatar, name, follow-state icon, up to three dish
 * thumbnails and an optional tag, and sends a follow request when the icon is tapped. The
 * constructor and refreshData copy the given list, so the caller's later changes show only after
 * refreshData runs. getView resets each recycled row before binding the user at that position, and
 * bindDishImage sizes and wires each thumbnail. followUser writes the server's answer into the
 * shared RecommendUser and calls notifyDataSetChanged, so getView redraws the icon.
 */
package com.caltarel.meishi.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caltarel.meishi.R;
import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.codec.Base64Encoder;
import com.caltarel.meishi.listeners.Navigator;
import com.caltarel.meishi.net.ContextResponseListener;
import com.caltarel.meishi.netresponse.AddFriendsResult.DishInfo;
import com.caltarel.meishi.netresponse.AddFriendsResult.RecommendUser;
import com.caltarel.meishi.netresponse.FollowResult;
import com.caltarel.meishi.ui.BaseActivity;
import com.caltarel.meishi.util.BitmapUtils;
import com.caltarel.meishi.util.DensityUtils;
import com.caltarel.meishi.util.ImageLoaderHelper;
import com.caltarel.meishi.util.ViewFinder;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AddFriendsAdapter extends BaseAdapter {
	private static final String TAG = "AddFriendsActivity";
	private BaseActivity activity;
	private List<RecommendUser> users;
	private ImageLoaderHelper imageLoader;

	private int dishImageSize;

	private int horizontalMargin;
	private int itemSpacing;

	public AddFriendsAdapter(BaseActivity activity,
			List<RecommendUser> users) {
		super();
		imageLoader = new ImageLoaderHelper(R.drawable.loading_common_img);

		this.activity = activity;
		this.users = new ArrayList<RecommendUser>();
		if (users != null) {
			this.users.addAll(users);
		}

		// Worked example at density 3 on a 1080 px wide display: margin 45 px and spacing 30 px
		// give (1080 - 90 - 60) / 3 = 310 px per dish image.
		horizontalMargin = DensityUtils.dip2px(activity, 15.0F);
		itemSpacing = DensityUtils.dip2px(activity, 10.0F);
		// three dish images share the row width minus the outer margins
		dishImageSize = (int) (((float) activity.displayWidth - horizontalMargin * 2 - itemSpacing * 2) / 3);
	}

	/**
	 * A null list just clears the rows, leaving getCount at zero.
	 */
	public void refreshData(List<RecommendUser> data) {
		users.clear();
		if (data != null) {
			users.addAll(data);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.item_add_friends,
					null);
		}
		TextView tvTitle = (TextView) ViewFinder.findCachedView(convertView, R.id.tv_title);
		ImageView ivUserHead = (ImageView) ViewFinder.findCachedView(convertView, R.id.iv_user_head);
		TextView tvUserName = (TextView) ViewFinder.findCachedView(convertView, R.id.tv_user_name);
		ImageView ivGZ = (ImageView) ViewFinder.findCachedView(convertView, R.id.iv_gz);

		View llRecipes = ViewFinder.findCachedView(convertView, R.id.ll_recipes);

		ImageView ivDish1 = (ImageView) ViewFinder.findCachedView(convertView, R.id.iv_dish_image1);
		ImageView ivDish2 = (ImageView) ViewFinder.findCachedView(convertView, R.id.iv_dish_image2);
		ImageView ivDish3 = (ImageView) ViewFinder.findCachedView(convertView, R.id.iv_dish_image3);

		TextView tvTag = (TextView) ViewFinder.findCachedView(convertView, R.id.tv_tag);

		// Only the first row shows the title, so it acts as a header above the list.
		if (position == 0) {
			tvTitle.setVisibility(View.VISIBLE);
		} else {
			tvTitle.setVisibility(View.GONE);
		}
		// Recycled rows still carry the previous user's avatar, name, icon and visibilities, so
		// each is reset here; a null list entry then shows only these defaults.
		ivUserHead.setImageResource(R.drawable.loading_common_img);
		BitmapUtils.setUserVerifiedFlag(ivUserHead, "");

		tvUserName.setText("");
		ivGZ.setImageResource(R.drawable.add_friends_gz0);
		llRecipes.setVisibility(View.GONE);
		tvTag.setVisibility(View.GONE);

		final RecommendUser user = users.get(position);

		if (user != null) {
			
			imageLoader.displayImage(user.avatar, ivUserHead);
			BitmapUtils.setUserVerifiedFlag(ivUserHead, user.if_v);
			tvUserName.setText(user.user_name);

			// A value other than "0", "1" or "2" keeps the gz0 icon set above.
			if ("0".equals(user.is_follow)) {
				ivGZ.setImageResource(R.drawable.add_friends_gz0);
			} else if ("1".equals(user.is_follow)) {
				ivGZ.setImageResource(R.drawable.add_friends_gz1);
			} else if ("2".equals(user.is_follow)) {
				ivGZ.setImageResource(R.drawable.add_friends_gz2);
			}

			// The recipe strip stays hidden unless at least one of the first three entries is
			// non-null; slots past the list size are hidden.
			if (user.user_recipe != null && user.user_recipe.size() > 0) {
				int count = 0;

				if (user.user_recipe != null && user.user_recipe.size() > 0) {
					count += bindDishImage(user.user_recipe.get(0), ivDish1, 0);
				}
				if (user.user_recipe != null && user.user_recipe.size() > 1) {
					count += bindDishImage(user.user_recipe.get(1), ivDish2, 1);
				} else {
					ivDish2.setVisibility(View.GONE);
				}
				if (user.user_recipe != null && user.user_recipe.size() > 2) {
					count += bindDishImage(user.user_recipe.get(2), ivDish3, 2);
				} else {
					ivDish3.setVisibility(View.GONE);
				}

				if (count > 0) {
					llRecipes.setVisibility(View.VISIBLE);
				}
			}
			
			if (!TextUtils.isEmpty(user.is_fujin)) {
				tvTag.setText(user.is_fujin);
				tvTag.setVisibility(View.VISIBLE);
			}
			
		}

		// Listeners are set on every bind so a recycled row acts on the user captured for this
		// position, not a previous one.
		ivGZ.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (user != null) {
					followUser(user);
					StatisticsHelper.logEvent(activity, TAG, "item_gz_click");
				}
			}
		});
		
		ivUserHead.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (user != null) {
					Navigator.openOthersSpace(activity, user.user_id, "", user.user_name);
					StatisticsHelper.logEvent(activity, TAG, "item_userHead_click");
				}
			}
		});

		return convertView;
	}
	
	/**
	 * Without a user_id nothing is sent and no loading indicator appears.
	 */
	private void followUser(final RecommendUser user) {
		if (user.user_id == null) {
			return;
		}
		activity.showLoading();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("format", "json");
		params.put("uid", user.user_id);

		// Basic auth header built from the logged-in user's credentials
		HashMap<String, String> httpHeaders = new HashMap<String, String>();
		// The value is Base64 of "email:password" in UTF-8; with no logged-in userInfo, or if
		// encoding fails, the request goes out without an Authorization header.
		try {
			if (UserSession.getInstance().userInfo != null) {
				httpHeaders.put(
						"Authorization",
						"Basic "
								+ Base64Encoder.encode((UserSession
										.getInstance().userInfo.email
										+ ":" + UserSession.getInstance().userInfo.password)
										.getBytes("utf-8")));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		UILApplication.dataManager.request("https://api.cookbook.example/v2/add_follow.php",
				FollowResult.class, null, httpHeaders, params,
				new ContextResponseListener(activity, "") {

					@Override
					public void onBaseResponse(Object result) {
						// Both callbacks skip all UI work once the activity is finishing,
						// including closing the loading indicator.
						if (activity.isFinishing()) {
							return;
						}
						activity.closeLoading();
						FollowResult data = (FollowResult) result;
						if (data != null) {
							// Codes 0, 1 and 2 become the is_follow strings getView checks; any
							// other code leaves is_follow unchanged, though the list is still
							// redrawn.
							switch (data.code) {
							case 0:
								user.is_follow = "0";
								break;
							case 1:
								user.is_follow = "1";
								break;
							case 2:
								user.is_follow = "2";
								break;
							}
							notifyDataSetChanged();
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (activity.isFinishing()) {
							return;
						}
						activity.closeLoading();
						// On failure the follow state is left unchanged and a short toast is
						// shown.
						Toast.makeText(activity,
								"吃得太撑，稍后再试吧",
								Toast.LENGTH_SHORT).show();
					}
				});

	}

	// returns 1 when a dish was bound to the image, 0 otherwise
	private int bindDishImage(final DishInfo dish, ImageView iv, final int pos) {
		
		int count = 0;

		if (dish != null) {
			count = 1;
			iv.setVisibility(View.VISIBLE);
			// The cast needs the image to sit in a LinearLayout; images are forced square and
			// every one after the first gets itemSpacing as left gap, so three images and two gaps
			// fill the row.
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) iv.getLayoutParams();

			lp.width = lp.height = dishImageSize;
			if (pos != 0) {
				lp.leftMargin = itemSpacing;
			}

			imageLoader.displayImage(dish.titlepic, iv);

			iv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Type "1" opens cook detail and "2" a huodong work detail by id, "3" opens
					// goods detail by gid; any other type only logs the click, with the slot index
					// appended to the event name.
					if (dish != null && "1".equals(dish.type)) {
						Navigator.openCookDetail(activity, dish.id, "0", "");
					} else if (dish != null && "2".equals(dish.type)) {
						Navigator.openHuodongWorkDetail(activity, dish.id, "");
					} else if (dish != null && "3".equals(dish.type)) {
						Navigator.openGoodsDetail(activity, dish.gid, "", "", "");
					}
					StatisticsHelper.logEvent(activity, TAG,
							"item_dish_click" + pos);
				}
			});
		} else {
			// Clears a handler left from a recycled row so tapping the placeholder does nothing.
			iv.setOnClickListener(null);
			iv.setImageResource(R.drawable.loading_common_img);
			count = 0;
		}

		return count;
	}
}
