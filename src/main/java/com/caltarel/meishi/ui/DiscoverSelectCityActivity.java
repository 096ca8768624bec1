/*
 * Loads the region list once in onCreate and shows it through CityListAdapter, which starts empty.
 * Picking a city puts the MCity into the result intent with RESULT_OK and closes the screen;
 * leaving by the back area sets no result, so the caller gets RESULT_CANCELED with no data. A
 * failed or empty answer only shows a toast and leaves the list empty.
 */
package com.caltarel.meishi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caltarel.meishi.R;
import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.adapter.CityListAdapter;
import com.caltarel.meishi.mode.MCity;
import com.caltarel.meishi.net.ContextResponseListener;
import com.caltarel.meishi.netresponse.DiscoverSelectCityResult;

import java.util.HashMap;

/**
 * The discover tab's region choice: the cities the server knows, grouped by pinyin; the chosen
 * city goes back to the caller as "selectedCity".
 */
public class DiscoverSelectCityActivity extends BaseActivity {

	private CityListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discover_select_city);
		findViewById(R.id.ll_title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Created with no cities; the list fills only when the request succeeds.
		adapter = new CityListAdapter(this, null, new CityListAdapter.CitySelectListener() {
			@Override
			public void onCitySelected(MCity city) {
				Intent data = new Intent();
				data.putExtra("selectedCity", city);
				setResult(RESULT_OK, data);
				finish();
			}
		});
		((ListView) findViewById(R.id.lv_city)).setAdapter(adapter);
		// The loading view goes up before the request and is closed on both the answer and the
		// error path.
		showLoading();
		UILApplication.dataManager.request("http://api.recipes.example/v5/get_region_code.php", DiscoverSelectCityResult.class, new HashMap<String, String>(), new HashMap<String, String>(), new ContextResponseListener(this, "") {
			@Override
			public void onBaseResponse(Object response) {
				closeLoading();
				DiscoverSelectCityResult result = (DiscoverSelectCityResult) response;
				// A null result, a missing city_all and an empty list are all treated as failure.
				if (result != null && result.city_all != null && result.city_all.size() > 0) {
					adapter.updateCities(result.city_all, null);
				} else {
					Toast.makeText(DiscoverSelectCityActivity.this, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				closeLoading();
				Toast.makeText(DiscoverSelectCityActivity.this, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
