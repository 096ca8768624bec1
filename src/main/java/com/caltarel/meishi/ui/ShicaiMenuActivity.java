/*
 * Shows the dish combinations that the server suggests for the ingredients chosen in
 * ShicaiCombinedActivity.checkedShicaiList. onCreate closes the screen at once when that shared
 * list is empty. Otherwise it builds the views and calls loadIndex, which posts the ingredient ids
 * and fills the list through ShicaiIndexAdapter. The reply is kept in indexResult, so a row tap
 * can look up the same entry by position and open ShicaiZucaiListActivity with its sids and title.
 * A failed load, a reply without a body or having no network also closes the screen, after showing
 * a toast.
 */
package com.caltarel.meishi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caltarel.meishi.R;
import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.codec.Base64Encoder;
import com.caltarel.meishi.net.ContextResponseListener;
import com.caltarel.meishi.util.ApiRequestParams;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.util.DensityUtils;
import com.caltarel.meishi.mode.ShicaiIndexInfo;
import com.caltarel.meishi.mode.ShicaiInfo;
import com.caltarel.meishi.netresponse.ShicaiIndexResult;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public class ShicaiMenuActivity extends BaseActivity {
	
	/**
	 * Last reply from loadIndex. The adapter copies obj in the same order, so a list position is
	 * also an index into obj.
	 */
	private ShicaiIndexResult indexResult;
	private ListView listView;
	private ImageView emptyImage;
	private ShicaiMenuActivity activity;
	/**
	 * Page label passed with every StatisticsHelper.logEvent call on this screen.
	 */
	private String pageName = "ShicaiZuheList";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// loadIndex joins the ids and cuts off the last character, so an empty list would give
		// substring an end of -1 and throw. The screen therefore finishes before any view is
		// built.
		if (ShicaiCombinedActivity.checkedShicaiList.size() < 1) {
			finish();
			return;
		}

		setContentView(R.layout.activity_shicai_menu);
		activity = this;
		initViews();
		loadIndex();
	}

	private void initViews() {
		findViewById(R.id.ll_title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatisticsHelper.logEvent(activity, pageName, "top_left_back");
				onBackPressed();
			}
		});
		((TextView) findViewById(R.id.tv_title_middle)).setText("智能组菜");
		((TextView) findViewById(R.id.tv_title_right)).setText("");
		emptyImage = (ImageView) findViewById(R.id.iv_no_content);
		emptyImage.setVisibility(View.GONE);
		listView = (ListView) findViewById(R.id.lv_shicai_zucai);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					StatisticsHelper.logEvent(activity, pageName, "go_zuhe_dish_click");
					Intent intent = new Intent(activity, ShicaiZucaiListActivity.class);
					// A null indexResult or an index that is out of range lands in the catch,
					// which only shows a toast and opens nothing.
					ShicaiIndexInfo info = indexResult.obj.get(position);
					intent.putExtra("sids", info.sids);
					intent.putExtra("title", info.title);
					startActivity(intent);
				} catch (Exception e) {
					Toast.makeText(activity, "数据出处哦", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Requires a non-empty checkedShicaiList. Both network callbacks close the loading indicator
	 * before they update the list or finish the screen.
	 */
	public void loadIndex() {
		showLoading();
		if (isNetWork(this)) {
			List<BasicNameValuePair> nameValuePairs = ApiRequestParams.buildCommonParams();
			// Identifies the platform, the app version name and deviceId to the server in one
			// header value.
			String userAgent = "model:android;" + "Version:recipes" + CommonUtils.getVersionName(this) + ";udid:"
					+ deviceId;
			Map<String, String> headersMap = new HashMap<String, String>();
			// Only a logged-in user gets an Authorization header, built as "Basic " plus the
			// Base64 of the UTF-8 bytes of email:password.
			if (UserSession.getInstance().userInfo != null) {
				try {
					if (UserSession.getInstance().userInfo != null) {
						headersMap.put(
								"Authorization",
								"Basic "
										+ Base64Encoder.encode((UserSession.getInstance().userInfo.email + ":" + UserSession
												.getInstance().userInfo.password).getBytes("utf-8")));
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			// comma-separated ids of the chosen ingredients
			StringBuilder sb = new StringBuilder();
			for (ShicaiInfo shicai : ShicaiCombinedActivity.checkedShicaiList) {
				sb.append(shicai.id);
				sb.append(",");
			}
			// Example: ids 3 and 7 build "3,7,", and dropping the trailing comma leaves "3,7".
			String sids = sb.substring(0, sb.length() - 1);
			nameValuePairs.add(new BasicNameValuePair("sids", sids));
			UILApplication.dataManager.request("http://api.recipes.example/v5/shicaizucai_index.php?format=json",
					ShicaiIndexResult.class, userAgent, headersMap,
					nameValuePairs, new ContextResponseListener(this,
							"") {
						@Override
						public void onBaseResponse(Object result) {
							closeLoading();
							indexResult = (ShicaiIndexResult) result;
							// A missing result or a missing obj counts as a failure: it shows a
							// toast and finishes. A present but empty obj keeps the screen open
							// and shows the empty image instead of the list.
							if (indexResult != null && indexResult.obj != null) {
								if (indexResult.obj.size() > 0) {
									listView.setAdapter(new ShicaiIndexAdapter(indexResult.obj));
								} else {
									listView.setVisibility(View.GONE);
									emptyImage.setVisibility(View.VISIBLE);
								}
							} else {
								Toast.makeText(activity, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
								finish();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							closeLoading();
							Toast.makeText(activity, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
							finish();
						}
					});
		} else {
			Toast.makeText(this, "没有网络，请联网后，再次重试哦，亲", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	class ShicaiIndexAdapter extends BaseAdapter {
		/**
		 * The xxxx placeholder is replaced with item.total, and Html.fromHtml renders that count
		 * in red.
		 */
		String totalTemplate = "共<font color='red'>xxxx</font>篇菜谱";
		List<ShicaiIndexInfo> items = new ArrayList<ShicaiIndexInfo>();
		/**
		 * Three square pictures share the width left after 40 dp. Example: displayWidth 1080 at 3
		 * px per dp gives (1080 - 120) / 3 = 320 px per side.
		 */
		int imageSize = (displayWidth - DensityUtils.dipToPx(activity, 40.0F)) / 3;

		public ShicaiIndexAdapter(List<ShicaiIndexInfo> newses) {
			if (newses != null) {
				items.addAll(newses);
			}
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row is inflated, its pictures are resized once and its views are cached in the
			// tag. A recycled row reuses that holder.
			if (convertView == null) {
				convertView = View.inflate(activity, R.layout.item_shicai_zuhe_index, null);
				holder = new ViewHolder();
				holder.dishPic1 = (ImageView) convertView.findViewById(R.id.iv_dish_pic_1);
				holder.dishPic2 = (ImageView) convertView.findViewById(R.id.iv_dish_pic_2);
				holder.dishPic3 = (ImageView) convertView.findViewById(R.id.iv_dish_pic_3);
				holder.dishPic1.getLayoutParams().width = imageSize;
				holder.dishPic1.getLayoutParams().height = imageSize;
				holder.dishPic2.getLayoutParams().width = imageSize;
				holder.dishPic2.getLayoutParams().height = imageSize;
				holder.dishPic3.getLayoutParams().width = imageSize;
				holder.dishPic3.getLayoutParams().height = imageSize;
				holder.gongxiaoLayout =(LinearLayout)convertView.findViewById(R.id.ll_gongxiao);
				holder.lineLayout =(LinearLayout)convertView.findViewById(R.id.ll_line);
				holder.gongxiaoText = (TextView) convertView.findViewById(R.id.tv_gongxiao);
				holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
				holder.numText = (TextView) convertView.findViewById(R.id.tv_num);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ShicaiIndexInfo item = items.get(position);
			holder.nameText.setText(item.title);
			holder.numText.setText(Html.fromHtml(totalTemplate.replace("xxxx", item.total)));
			
			// A blank gongxiao hides the whole layout, so no empty label is left in the row.
			if (CommonUtils.isBlank(item.gongxiao)) {
				holder.gongxiaoLayout.setVisibility(View.GONE);
			} else {
				holder.gongxiaoLayout.setVisibility(View.VISIBLE);
				holder.gongxiaoText.setText(item.gongxiao);
			}
			
			// The divider is hidden only under the last row. It is set both ways because recycled
			// rows keep the visibility of their earlier use.
			if(position ==items.size()-1){
				holder.lineLayout.setVisibility(View.GONE);
			}else{
				holder.lineLayout.setVisibility(View.VISIBLE);
			}
			
			// Fills up to three pictures from the titlepic of the first three newses. A missing
			// slot becomes INVISIBLE rather than GONE, so the other pictures keep their place, and
			// it gets the placeholder so no picture from a recycled row is left showing.
			if (item.newses != null && item.newses.size() > 0) {
				imageLoader.displayImage(item.newses.get(0).titlepic, holder.dishPic1);
				holder.dishPic1.setVisibility(View.VISIBLE);

				if (item.newses.size() > 1) {
					imageLoader.displayImage(item.newses.get(1).titlepic, holder.dishPic2);
					holder.dishPic2.setVisibility(View.VISIBLE);
				} else {
					holder.dishPic2.setImageResource(R.drawable.loading_common_img);
					holder.dishPic2.setVisibility(View.INVISIBLE);
				}
				if (item.newses.size() > 2) {
					holder.dishPic3.setVisibility(View.VISIBLE);
					imageLoader.displayImage(item.newses.get(2).titlepic, holder.dishPic3);
				} else {
					holder.dishPic3.setVisibility(View.INVISIBLE);
					holder.dishPic3.setImageResource(R.drawable.loading_common_img);
				}
			} else {
				holder.dishPic1.setVisibility(View.INVISIBLE);
				holder.dishPic1.setImageResource(R.drawable.loading_common_img);
			}
			return convertView;
		}
	}

	/**
	 * Caches the child views of one inflated row, so getView looks them up only once per row.
	 */
	class ViewHolder {
		public TextView nameText;
		public TextView numText;
		public LinearLayout gongxiaoLayout;
		public TextView gongxiaoText;
		public ImageView dishPic1;
		public ImageView dishPic2;
		public ImageView dishPic3;
		public LinearLayout lineLayout;
	}
}
