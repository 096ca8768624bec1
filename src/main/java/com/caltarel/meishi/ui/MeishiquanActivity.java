/*
 * Shows a paged list of nearby users and their recent dishes. onStart runs startLocation, which
 * either starts a location client or asks the user to turn GPS on; the first location fix stores
 * the coordinates and calls loadNearPersons once. Each successful response appends rows to
 * NearPersonAdapter and advances page. A scroll listener, set after the first page arrives,
 * requests the next page when the last row comes into view. The loading, hasMore and page fields
 * are shared by these callbacks and keep requests one at a time.
 */
package com.caltarel.meishi.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.caltarel.meishi.R;
import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.codec.Base64Encoder;
import com.caltarel.meishi.listeners.Navigator;
import com.caltarel.meishi.net.ContextResponseListener;
import com.caltarel.meishi.util.BitmapUtils;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.util.LocationInfo;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.mode.NearPersonInfo;
import com.caltarel.meishi.netresponse.NearResult;
import com.caltarel.meishi.view.XListView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MeishiquanActivity extends BaseActivity implements View.OnClickListener{
	private LocationClient locationClient;
	private XListView listView;
	private View emptyView;
	NearPersonAdapter nearAdapter;
	public LocationListenerImpl locationListener = new LocationListenerImpl();
	/**
	 * loading keeps one request in flight, page is the next page to ask for, and hasMore turns
	 * false on a short or empty page.
	 */
	boolean loading = false;
	int page = 1;
	boolean hasMore = true;
	MeishiquanActivity activity;
	String latitude;
	String longitude;
	/**
	 * Becomes true after the first fix, so later fixes and later onStart calls don't reload the
	 * list.
	 */
	boolean locationSent;
	AlertDialog gpsDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meishiquan);
		activity = this;
		showLoading();
		initViews();
	}


	public void startLocation() {
		 // Called from every onStart, so returning from the GPS settings screen retries here; each
		 // call with GPS on builds a new client.
		 if(LocationInfo.isGpsEnabled()){
			 locationClient = new LocationClient(this);
				locationClient.registerLocationListener(locationListener);

				LocationClientOption option = new LocationClientOption();
				option.setOpenGps(true);
				option.setCoorType("gcj02");
				// A scan span of 1000 ms asks for a fix every second, but the listener stops the
				// client on the first non-null one.
				option.setScanSpan(1000);
				option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式	
				locationClient.setLocOption(option);
				locationClient.start();
		 }else{
				// The dialog is built once and shown again on later starts only if it is not
				// already on screen; cancelling leaves this screen.
				if(gpsDialog==null){
					gpsDialog = new AlertDialog.Builder(this)
					.setTitle("提示")
					.setMessage("此功能需要定位你的位置，您未打开GPS，是否打开？")
					.setPositiveButton("打开", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);  
				            //安卓源生程序GPS设置列表列表
				            startActivity(intent);
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							MeishiquanActivity.this.onBackPressed();
						}
					}).show();
				}else if(gpsDialog!=null&&(!gpsDialog.isShowing())){
					gpsDialog.show();
				}
		}
	}

	@Override
	protected void onStart() {
		startLocation();
		super.onStart();
	}
	
	@Override
	public void onClick(View v) {

	}
	private void initViews() {

		findViewById(R.id.tv_title_right).setVisibility(View.INVISIBLE);
		findViewById(R.id.ll_title_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MeishiquanActivity.this.onBackPressed();
					}
				});
		((TextView) findViewById(R.id.tv_title_middle)).setText("附近的人");

		listView = (XListView) findViewById(R.id.lv_list);
		listView.setPullRefreshEnable(false);
		nearAdapter = new NearPersonAdapter(null);
		listView.setAdapter(nearAdapter);
		listView.startLoadMore();
		emptyView = findViewById(R.id.iv_no_content);
	}

	public class LocationListenerImpl implements BDLocationListener{
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				// Stopped on the first non-null location, so only one fix is taken per onStart.
				locationClient.stop();
				latitude = String.valueOf(location.getLatitude());
				longitude = String.valueOf(location.getLongitude());
				LocationInfo.saveLocation(location.getLatitude()+"", location.getLongitude()+"");
				if(!locationSent){
					loadNearPersons();
					locationSent = true;
				}
			}
		}
		public void handleLocation(BDLocation location){
			
		}
	}
	/**
	 * Sends the current page with the stored coordinates; a call made while a request is in flight
	 * returns at once.
	 */
	public void loadNearPersons() {
		if (loading)
			return;
		loading = true;
		String url = "http://api.cookbook.example/v5/lsb_user.php";
		String userAgent = "Version:cookbook" + CommonUtils.getVersionName(this)
				+ ";udid:" + deviceId;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("format", "json");
		params.put("lat", latitude);
		params.put("lon", longitude);
		params.put("convert", "true");
		params.put("page", String.valueOf(page));
		HashMap<String, String> headers = new HashMap<String, String>();
		try {
			if (UserSession.getInstance().userInfo != null) {
				// Signed-in users add a Basic authorization header, built as Base64 of the UTF-8
				// bytes of email, a colon and password.
				String authorization = "Basic "
						+ Base64Encoder
								.encode((UserSession.getInstance().userInfo.email
										+ ":" + UserSession.getInstance().userInfo.password)
										.getBytes("utf-8"));
				headers.put("Authorization", authorization);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		UILApplication.dataManager.request(url,NearResult.class, userAgent,headers,params,new ContextResponseListener(this, "") {

					@Override
					public void onBaseResponse(Object responseInfo) {
						closeLoading();
						loading = false;
						NearResult nearResult = (NearResult) responseInfo;
						// A missing body or missing data ends paging; the empty view replaces the
						// list only if no rows were loaded before.
						if (nearResult == null||nearResult.data==null) {
							hasMore = false;
							listView.updateLoadState(false, true);
							if (nearAdapter.getCount() == 0) {
								emptyView.setVisibility(View.VISIBLE);
								listView.setVisibility(View.GONE);
							}
							return;
						}
						nearAdapter.addPersons(nearResult.data);
						// The scroll listener is set only after page 1 arrives, so scrolling can't
						// request pages before the first one.
						if (page == 1) {
							listView.setOnScrollListener(new AbsListView.OnScrollListener() {
								@Override
								public void onScrollStateChanged(AbsListView view,
										int scrollState) {
								}
								@Override
								public void onScroll(AbsListView view,int firstVisibleItem, int visibleItemCount,
										int totalItemCount) {
									// Requests the next page when the last row is visible, a
									// footer exists, more pages remain and no request is running.
									if (totalItemCount > 0
											&& listView.getFooterViewsCount() > 0
											&& (firstVisibleItem + visibleItemCount == totalItemCount)
											&& hasMore && !loading) {
										loadNearPersons();
									}
								}
							});
						}
						// Pages hold up to 10 rows, so fewer rows end paging: page 1 with 10 rows
						// moves page to 2, and page 2 with 4 rows sets hasMore false.
						if (nearResult.data.size()<10) {
							hasMore = false;
							listView.updateLoadState(false, true);
							if (nearResult.data.size() == 0 && nearAdapter.getCount() == 0) {
								emptyView.setVisibility(View.VISIBLE);
								listView.setVisibility(View.GONE);
							}
						}
						page ++;
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// page is not advanced, so the next scroll retries the same page; only a
						// failure on page 1 closes the loader and shows a toast.
						loading = false;
						if (page == 1) {
							closeLoading();
							Toast.makeText(activity, "数据出错", Toast.LENGTH_SHORT).show();
						}
					}
				});
	}
	
	/**
	 * Keeps its own list; rows only grow through addPersons, which appends and then redraws.
	 */
	class NearPersonAdapter extends BaseAdapter {
		List<NearPersonInfo> persons = new ArrayList<NearPersonInfo>();

		public NearPersonAdapter(List<NearPersonInfo> personList) {
			if(personList != null){
				persons.addAll(personList);
			}
		}

		public void addPersons(List<NearPersonInfo> personList) {
			if(personList != null){
				persons.addAll(personList);
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return persons.size();
		}
		@Override
		public Object getItem(int position) {
			return persons.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Each row view is inflated once and reused through the ViewHolder tag, which avoids
			// repeated findViewById calls.
			if (convertView == null) {
				convertView = View.inflate(activity, R.layout.item_near_person,
						null);
				holder = new ViewHolder();
				convertView.setTag(holder);
				holder.avatar = (ImageView) convertView.findViewById(R.id.iv_head);
				holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
				holder.dishText = (TextView) convertView.findViewById(R.id.tv_dish);
				holder.distanceText = (TextView) convertView.findViewById(R.id.tv_distance);
				 
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final NearPersonInfo person = persons.get(position);
			// The avatar, name and profile click are set only when user_info is present.
			if (person.user_info != null) {
				imageLoader.displayImage(person.user_info.avatar, holder.avatar);
				BitmapUtils.setUserVerified(holder.avatar, person.user_info);
				holder.nameText.setText(CommonUtils.nullToEmpty(person.user_info.user_name));
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A null or "0" user_id opens nothing.
						if (person.user_info.user_id == null
								|| "0".equals(person.user_info.user_id)) {
							return;
						}
						Navigator.openOthersSpace(activity, person.user_info.user_id, "附近的人", "");
					}
				});
			}
			holder.dishText.setText(CommonUtils.nullToEmpty(person.chakandesc));
			holder.dishText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A blank or "0" id does nothing; is_recipe "1" opens the recipe screen, "0"
					// opens the article screen, and any other value is ignored.
					if (CommonUtils.isBlank(person.id) || "0".equals(person.id)) {
						return;
					}
					if ("1".equals(person.is_recipe)) {
						Intent intent = new Intent(activity, CookDetailActivity.class);
						intent.putExtra("dish_id", person.id);
						activity.startActivity(intent);
					}else if ("0".equals(person.is_recipe)) {
						Intent intent = new Intent(activity, ArticleDetailActivity.class);
						intent.putExtra("dish_id", person.id);
						activity.startActivity(intent);
					}
				}
			});
			holder.distanceText.setText(CommonUtils.nullToEmpty(person.distance));
			return convertView;
		}
		
		class ViewHolder{
			ImageView avatar;
			TextView nameText,dishText,distanceText;
		}
	}
}
