/*
 * Loads one diet therapy category by its cid and, once the reply arrives, builds the list. A
 * header view holds the description and picture, and ShiliaoTypesAdapter shows result.list below
 * it.
 */
package com.caltarel.meishi.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caltarel.meishi.R;
import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.adapter.ShiliaoTypesAdapter;
import com.caltarel.meishi.net.ContextResponseListener;
import com.caltarel.meishi.netresponse.ShiliaoResult;
import com.caltarel.meishi.util.CommonUtils;

import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * A diet therapy page (extras cid and title): its header picture and description, then the advice rows and the
 * suitable / unsuitable ingredients the server lists for the category.
 */
public class ShiliaoActivity extends BaseActivity {

	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shiliao);
		((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("title"));
		((TextView) findViewById(R.id.tv_back)).setText(CommonUtils.getFourSpaces(getIntent()));
		findViewById(R.id.ll_title_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		listView = (ListView) findViewById(R.id.lv_shiliao);
		showLoading();
		// This request takes its parameters as a list of name-value pairs rather than a map, with
		// cid taken from the extras.
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("cid", getIntent().getStringExtra("cid")));
		// format=json is fixed in the URL, while cid comes from params.
		UILApplication.dataManager.request("http://api.recipes.example/v5/shiliao.php?format=json", ShiliaoResult.class, params,
				new ContextResponseListener(this, "") {
					@Override
					public void onBaseResponse(Object response) {
						closeLoading();
						ShiliaoResult result = (ShiliaoResult) response;
						// Without a list, nothing is added, not even the header, and only the
						// loading is closed.
						if (result == null || result.list == null) {
							return;
						}
						View header = View.inflate(ShiliaoActivity.this, R.layout.header_shiliao, null);
						((TextView) header.findViewById(R.id.tv_desc)).setText(result.description);
						// The inherited imageLoader fills iv_header from header_img.
						imageLoader.loadImage(result.header_img, (ImageView) header.findViewById(R.id.iv_header));
						// The header is added before setAdapter, which older ListView versions
						// require. The false flag keeps the header from being selected or clicked.
						listView.addHeaderView(header, null, false);
						listView.setAdapter(new ShiliaoTypesAdapter(ShiliaoActivity.this, result.list));
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						closeLoading();
						Toast.makeText(ShiliaoActivity.this, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
					}
				});
	}
}
