/*
 * Shows a paged list of questions and answers for the goods item whose id arrives in the launching
 * intent under "id". onCreate builds the list and requests page 1. After that, the list's
 * load-more callback moves the shared page counter forward and requests again. The success
 * listener reads the same counter to decide whether rows are appended or replace the list. Each
 * request carries a user agent built from the app version and device id, and also a Basic
 * Authorization header when a user is logged in.
 */
package com.caltarel.meishi.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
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
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.codec.Base64Encoder;
import com.caltarel.meishi.net.ContextResponseListener;
import com.caltarel.meishi.util.BitmapUtils;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.netresponse.GoodsDetailResult;
import com.caltarel.meishi.netresponse.QaResult;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.view.XListView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class QaActivity extends BaseActivity {

	private TextView titleView;
	private XListView qaListView;
	private QaAdapter adapter;
	private QaResult qaResult;
	private String goodsId;
	/**
	 * Current page number, shared by loadData, the list listeners, the response listeners and
	 * showQaList; 1 means the first page.
	 */
	private int page;
	/**
	 * Time of the last response, success or error; it stays 0 until then, so pull-down shows a
	 * relative refresh time only after one request has finished.
	 */
	private long lastRefreshTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qa);
		
		goodsId = getIntent().getStringExtra("id");
		if(CommonUtils.isBlank(goodsId)){
			Toast.makeText(this, "参数错误", Toast.LENGTH_SHORT).show();
			onBackPressed();
		}
		
		// Set before the first loadData because loadData sends this field as the "page" parameter.
		page = 1;
		initViews();
		loadData(true);
	}
	
	private void initViews(){
		
		LinearLayout backLayout = (LinearLayout) findViewById(R.id.ll_title_back);
		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		titleView = (TextView) findViewById(R.id.tv_title_middle);
		titleView.setText("购买咨询");
		qaListView = (XListView) findViewById(R.id.lv_qa);
		adapter=new QaAdapter(null);
		qaListView.setAdapter(adapter);
		// With pull-to-refresh off, only load-more changes the page after the initial load, so
		// onRefresh is reached only if it is enabled elsewhere.
		qaListView.setPullRefreshEnable(false);
		qaListView.setXListViewListener(new XListView.OnXListViewListener() {

			@Override
			public void onRefresh() {
				page=1;
				loadData(false);
			}

			@Override
			public void onLoadMore() {
				// Incremented before loadData because loadData reads the field at call time; after
				// page 1 is shown, a pull-up requests page=2.
				++page;
				loadData(false);
			}
		});
		qaListView.setIXListViewListenerExtend(new XListView.OnPullDownListener() {

			@Override
			public void onPullDown() {
				if (lastRefreshTime != 0)
					qaListView.setRefreshTime(CommonUtils
							.formatRecentTime(lastRefreshTime));
			}
		});
		
	}
	
	/**
	 * isInitData only decides whether the loading indicator appears; which page is fetched comes
	 * entirely from the page field.
	 */
	private void loadData(final boolean isInitData) {
		//参数初始化
		String userAgent="Version:cookapp"+CommonUtils.getVersionName(this)+";udid:"+deviceId;
		HashMap<String, String> params=new HashMap<String, String>();
		params.put("format", "json");
		params.put("goods_id", goodsId);
		params.put("page", page+"");
		if (isInitData)
			showLoading();
		HashMap<String, String> header = new HashMap<String, String>();
		// The header value is "Basic " followed by the Base64 of "email:password" as UTF-8 bytes;
		// no header is added when userInfo is null.
		try {
			if (null != UserSession.getInstance().userInfo) {
				header.put(
						"Authorization",
						"Basic "
								+ Base64Encoder.encode((UserSession.getInstance().userInfo.email
										+ ":" + UserSession.getInstance().userInfo.password)
										.getBytes("utf-8")));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		UILApplication.dataManager.request("http://api.cookapp.example/v5/q_a.php",
				QaResult.class, userAgent, header,params,new ContextResponseListener(
				this, "") {
	
					@Override
					public void onBaseResponse(Object result) {
						QaActivity.this.closeLoading();
						lastRefreshTime = System.currentTimeMillis();
						// A page above 1 means this response answers a load-more, so the footer is
						// stopped; otherwise the header refresh is stopped.
						if (page>1) {
							qaListView.finishLoadMore();
						}else{
							qaListView.finishRefresh();
						}
						qaResult = (QaResult) result;
						if (qaResult != null) {
							showQaList();
						} else if(qaResult!=null&&!TextUtils.isEmpty(qaResult.msg)){
							Toast.makeText(QaActivity.this, qaResult.msg, Toast.LENGTH_SHORT)
							.show();
						}else {
							Toast.makeText(QaActivity.this, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT)
									.show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Undoes the increment made by onLoadMore, for example taking a failed
						// page 3 back to 2, before the activity is closed.
						page=page-1;
						lastRefreshTime = System.currentTimeMillis();
						closeLoading();
						Toast.makeText(QaActivity.this, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT)
						.show();
						finish();
					}
				});
	}
	
	protected void showQaList() {
		// Later pages add to the rows already shown, and the first page replaces them.
		if (page > 1) {
			adapter.appendItems(qaResult.qa_list);
		} else {
			adapter.replaceItems(qaResult.qa_list);
		}
		// A page with fewer than 10 items, or no list at all, counts as the last one. For example,
		// 7 items turns load-more off, and nothing here turns it back on.
		if(qaResult.qa_list==null||qaResult.qa_list.size()<10){
			qaListView.setPullLoadEnable(false);
		}
	}
	
	
	class QaAdapter extends BaseAdapter{
		
		QaAdapter(List<GoodsDetailResult.QaInfo> items){
			if(items!=null)
				this.items.addAll(items);
		}
		
		/**
		 * Backing list owned by the adapter; callers pass lists that are copied in with addAll
		 * rather than kept.
		 */
		public List<GoodsDetailResult.QaInfo> items = new ArrayList<GoodsDetailResult.QaInfo>();
		
		public void replaceItems(List<GoodsDetailResult.QaInfo> items) {
			// Clearing and then appending means a replace triggers only one notifyDataSetChanged,
			// the one inside appendItems.
			this.items.clear();
			appendItems(items);
		}

		public void appendItems(List<GoodsDetailResult.QaInfo> items) {
			if (items != null)
				this.items.addAll(items);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated and its child views are cached in a ViewHolder tag; a recycled
			// row reuses that tag and skips the lookups.
			if(null==convertView){
			convertView = View.inflate(QaActivity.this,
					R.layout.item_goods_user_qa, null);  
			
			holder=new ViewHolder();
			convertView.setTag(holder);
			
			holder.avatarView = (ImageView) convertView.findViewById(R.id.iv_avatar);
			holder.qIconView = (ImageView) convertView.findViewById(R.id.iv_q_icon);
			holder.aIconView = (ImageView) convertView.findViewById(R.id.iv_a_icon);
			holder.userNameView = (TextView) convertView.findViewById(R.id.tv_user_name);
			holder.userTimeView = (TextView) convertView.findViewById(R.id.tv_user_time);
			holder.qTextView= (TextView) convertView
					.findViewById(R.id.tv_q_icon);
			holder.aTextView= (TextView) convertView
					.findViewById(R.id.tv_a_icon);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			GoodsDetailResult.QaInfo info=items.get(position);
			// Avatar, verification badge and user name are set only when user_info is present.
			if(null!=info.user_info){
				imageLoader.displayImage(info.user_info.avatar, holder.avatarView);
				BitmapUtils.setUserVerified(holder.avatarView, info.user_info);
				holder.userNameView.setText(info.user_info.user_name);
			}
			holder.userTimeView.setText(info.time);
			
			imageLoader.displayImage(info.q_icon, holder.qIconView);
			imageLoader.displayImage(info.a_icon, holder.aIconView);
			// The answer is shown after a fixed five-character prefix. The span covers indices 0
			// to 5, exclusive at both ends, so only the prefix is coloured and not the answer text
			// after it.
			SpannableStringBuilder style=new SpannableStringBuilder(new StringBuilder("商城客服：").append(info.a).toString());
			//给“商城客服：”前缀着色
			style.setSpan(new ForegroundColorSpan(Color.parseColor("#4ec7ee")),0,"商城客服：".length() , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.qTextView.setText(info.q);
			holder.aTextView.setText(style);
			return convertView;
		}
	}
	
	class ViewHolder{
		ImageView qIconView,aIconView,avatarView;
		TextView qTextView,aTextView,userNameView,userTimeView;
	}
	
	@Override
	protected void onResume() {
		// The view event is recorded on every resume, so it counts returns to this screen as well
		// as the first display.
		StatisticsHelper.recordEvent("QaListPage");
		StatisticsHelper.logEvent(this, "QaListPage", "page_show");
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		// Page-view statistics are recorded when the screen is left.
		StatisticsHelper.recordPageView("QaListPage");
		super.onPause();
	}
}
