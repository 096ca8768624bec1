/*
 * Shows the shipment tracking for one order. onCreate reads the "order_id" extra, and
 * loadExpressDetail posts it with a client string and, when a user is logged in, a Basic auth
 * header. On a response with code 1, a header with the carrier logo, carrier name and tracking
 * number is added, and TrackAdapter lists the track entries. The fields active and requestPending
 * are shared by the lifecycle methods and the response callbacks: callbacks touch the UI only
 * while active is true, and onDestroy cancels the request if it is still pending.
 */
package com.caltarel.meishi.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caltarel.meishi.R;
import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.codec.Base64Encoder;
import com.caltarel.meishi.net.ContextResponseListener;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.util.DensityUtils;
import com.caltarel.meishi.netresponse.OrderExpressDetail;
import com.caltarel.meishi.netresponse.OrderExpressDetail.ExpressCompany;
import com.caltarel.meishi.netresponse.OrderExpressDetail.ExpressInfo;
import com.caltarel.meishi.netresponse.OrderExpressDetail.TrackInfo;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.view.XListView;

import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ExpressDetailActivity extends BaseActivity {

	/**
	 * Analytics key for this screen's page-show and page-view events.
	 */
	private String pageName = "ExpressDetailPage";
	
	OrderExpressDetail expressDetail;
	XListView listView;
	TrackAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_express_detail);
		// Set before the request is issued, because both response callbacks skip all UI work
		// unless it is true.
		active = true;
		listView = (XListView) findViewById(R.id.lv_express_detail_list);
		// Both pull gestures are off because the list is filled once, from a single request.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		
		View back = findViewById(R.id.ll_title_back);
		TextView preTitle = (TextView) findViewById(R.id.tv_pre_title);
		preTitle.setText(CommonUtils.getFourSpaces(getIntent()));
		TextView middleTitle = (TextView) findViewById(R.id.tv_title_middle);
		middleTitle.setText("物流详情");
		findViewById(R.id.tv_title_right).setVisibility(View.INVISIBLE);
		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		String orderId = getIntent().getStringExtra("order_id");
		
		loadExpressDetail(orderId);
	}

	@Override
	protected void onResume() {
		StatisticsHelper.recordEvent(pageName);
		StatisticsHelper.logEvent(this, pageName, "page_show");
		super.onResume();
	}

	@Override
	protected void onPause() {
		StatisticsHelper.recordPageView(pageName);
		super.onPause();
	}

	private void loadExpressDetail(String orderId) {
		showLoading();
		// For version name 5.1 this gives "Version:recipeapp5.1;udid:" followed by the inherited
		// deviceId.
		String clientStr = "Version:recipeapp" + CommonUtils.getVersionName(this) + ";" + "udid:" + deviceId;
		HashMap<String, String> headers = new HashMap<String, String>();
		try {
			// Basic auth from the logged-in user's credentials
			if(UserSession.getInstance().userInfo != null){
				// The value is "Basic " plus the Base64 of email:password in UTF-8 bytes; with no
				// logged-in user, the request carries no Authorization header.
				headers.put("Authorization", "Basic " + Base64Encoder.encode((UserSession.getInstance().userInfo.email+":"+UserSession.getInstance().userInfo.password).getBytes("utf-8"))); 
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("order_id", orderId);

		// Tells onDestroy that a request is in flight and must be cancelled; each callback clears
		// it when it runs.
		requestPending = true;
		UILApplication.dataManager.request("http://api.recipeapp.example/v5/order_express.php?format=json", OrderExpressDetail.class, clientStr, headers, params, new ContextResponseListener(this, "") {
			@Override
			public void onBaseResponse(Object pojo) {
				requestPending = false;
				// A response can arrive after finish or onDestroy; the active check keeps it from
				// touching a closing screen.
				if (active) {
					closeLoading();
					expressDetail = (OrderExpressDetail) pojo;
					// A null response and a network error show the same generic toast.
					if (expressDetail == null) {
						Toast.makeText(ExpressDetailActivity.this, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
					} else if(expressDetail.code == 1) {
						if(expressDetail.obj != null){
							// expressDetail must be assigned above first, because createHeaderView
							// reads it.
							adapter = new TrackAdapter(ExpressDetailActivity.this, expressDetail.obj.tracking);
							
							listView.addHeaderView(createHeaderView());
							listView.setAdapter(adapter);
						}else if(!TextUtils.isEmpty(expressDetail.msg)){
							Toast.makeText(ExpressDetailActivity.this, expressDetail.msg, Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				requestPending = false;
				if (active) {
					closeLoading();
					Toast.makeText(ExpressDetailActivity.this, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Fills the header from expressDetail.obj. The logo is loaded only when the company image
	 * value is non-empty, and the company name is set only when company_info is present.
	 */
	private View createHeaderView() {
		View headerView = LayoutInflater.from(this).inflate(R.layout.express_detail_list_header, null);
		ImageView expressLogo = (ImageView) headerView.findViewById(R.id.iv_express_logo);
		TextView expressCompany = (TextView) headerView.findViewById(R.id.tv_express_company);
		TextView expressId = (TextView) headerView.findViewById(R.id.tv_express_no);
		
		if(expressDetail.obj != null){
			ExpressInfo info = expressDetail.obj;
			if(info != null){
				ExpressCompany company = info.company_info;
				if(company != null){
					if(!TextUtils.isEmpty(company.image))
						imageLoader.displayImage(company.image, expressLogo);
					expressCompany.setText(company.name);
				}
				expressId.setText("运单编号：" + info.express_id);
			}
		}
		
		return headerView;
	}

	/**
	 * Copies the given entries into its own list, so later changes to the response list do not
	 * reach the adapter; a null list gives an empty adapter.
	 */
	private static class TrackAdapter extends BaseAdapter {

		private SoftReference<Context> contextRef;
		private LayoutInflater inflater;
		private List<TrackInfo> tracks;
/**
 * Marker diameters in pixels: 9dp for the first entry, and circleSize at 7dp for every other
 * entry.
 */
private int firstCircleSize= 0;
private int circleSize = 0;
		public TrackAdapter(Context context, ArrayList<TrackInfo> trackInfos) {
			contextRef = new SoftReference<Context>(context);
			inflater = LayoutInflater.from(context);
			firstCircleSize = DensityUtils.dipToPx(context, 9.0F);
			circleSize = DensityUtils.dipToPx(context, 7.0F);
			tracks = new ArrayList<TrackInfo>();
			if(trackInfos != null)
				tracks.addAll(trackInfos);
		}

		@Override
		public int getCount() {
			return tracks.size();
		}

		@Override
		public Object getItem(int position) {
			return tracks.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.express_detail_list_item, null);
				holder = new ViewHolder();
				convertView.setTag(holder);
				holder.topLine = convertView.findViewById(R.id.line1);
				holder.circle = convertView.findViewById(R.id.circle);
				holder.descriptionText = (TextView) convertView.findViewById(R.id.tv_desc);
				holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
				holder.bottomLine = convertView.findViewById(R.id.bottom_line);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			TrackInfo trackInfo = tracks.get(position);
			// Rows are recycled, so each attribute set in one branch is reset in the other.
			// Position 0, the first entry, gets the visible top line, the larger marker and the
			// highlighted text color.
			if(position == 0){
				holder.topLine.setVisibility(View.VISIBLE);
				holder.circle.setBackgroundResource(R.drawable.express_track_circle);
				holder.circle.getLayoutParams().width = firstCircleSize;
				holder.circle.getLayoutParams().height = firstCircleSize;
				holder.descriptionText.setTextColor(Color.parseColor("#FF5151"));
			}else{
				holder.topLine.setVisibility(View.INVISIBLE);
				holder.circle.setBackgroundResource(R.drawable.shape_circle_gray_express_detail);
				holder.circle.getLayoutParams().width = circleSize;
				holder.circle.getLayoutParams().height = circleSize;
				holder.descriptionText.setTextColor(Color.parseColor("#666666"));
			}
			// Hidden first and then shown only on the last row: with 4 entries, only position 3
			// shows it. With a single entry, position 0 shows both the top and bottom lines.
			holder.bottomLine.setVisibility(View.INVISIBLE);
			if(position == tracks.size() -1)
				holder.bottomLine.setVisibility(View.VISIBLE);
			holder.descriptionText.setText(trackInfo.content);
			holder.timeText.setText(trackInfo.time);

			return convertView;
		}

	}

	/**
	 * Holds a row's child views in the row's tag, so recycled rows skip the findViewById lookups.
	 */
	private static class ViewHolder {
		public View topLine;
		public View circle;
		public TextView descriptionText;
		public TextView timeText;
		public View bottomLine;
	}

	/**
	 * True from the moment the request is issued until either callback runs.
	 */
	boolean requestPending;
	boolean active = false;

	@Override
	protected void onDestroy() {
		// Cleared first so that a late callback leaves the UI alone; the request is cancelled by
		// the same URL it was issued with.
		active = false;
		if (requestPending) {
			UILApplication.dataManager.cancelRequest("http://api.recipeapp.example/v5/order_express.php?format=json");
		}
		super.onDestroy();
	}

	@Override
	public void finish() {
		// Clearing active here stops callbacks from updating the UI between finish and onDestroy,
		// and any loading indicator still shown is closed.
		active = false;
		closeLoading();
		super.finish();
	}
}
