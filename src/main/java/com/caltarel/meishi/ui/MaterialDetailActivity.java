/*
 * Reads the extras, requests the ingredient by its id and fills the heat, effect and nutrient
 * views from the reply. The related link hands the search text and titles to FilterResultActivity.
 */
package com.caltarel.meishi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caltarel.meishi.R;
import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.mode.NutritionElementInfo;
import com.caltarel.meishi.net.ContextResponseListener;
import com.caltarel.meishi.netresponse.MaterialDetailResult;
import com.caltarel.meishi.util.ApiRequestParams;
import com.caltarel.meishi.util.CommonUtils;

/**
 * An ingredient (extras id, title, keywords): its calories, effects and nutrients from the server, and a link to
 * the recipes that use it (searched by keywords, or by title when no keywords came).
 */
public class MaterialDetailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_material_detail);
		// Final so that the related-recipes click can use it as the fallback search text and as
		// both titles.
		final String title = getIntent().getStringExtra("title");
		((TextView) findViewById(R.id.tv_title)).setText(title);
		((TextView) findViewById(R.id.tv_back)).setText(CommonUtils.getFourSpaces(getIntent()));
		findViewById(R.id.ll_title_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.tv_related).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String keywords = getIntent().getStringExtra("keywords");
				Intent intent = new Intent(MaterialDetailActivity.this, FilterResultActivity.class);
				// An empty or missing keywords extra falls back to the title; with keywords null
				// and title T, the search runs for T.
				intent.putExtra("keywords", TextUtils.isEmpty(keywords) ? title : keywords);
				intent.putExtra("title", title);
				intent.putExtra("pre_title", title);
				// filter_type 5 is passed as is to FilterResultActivity.
				intent.putExtra("filter_type", 5);
				startActivity(intent);
			}
		});
		showLoading();
		UILApplication.dataManager.request("http://api.recipes.example/v5/shicai_detail.php", MaterialDetailResult.class,
				ApiRequestParams.buildIdOnlyParams(getIntent().getStringExtra("id")), new ContextResponseListener(this, "") {
					@Override
					public void onBaseResponse(Object response) {
						closeLoading();
						MaterialDetailResult result = (MaterialDetailResult) response;
						// A null result only closes the loading and leaves the views as laid out.
						if (result != null) {
							show(result);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						closeLoading();
						Toast.makeText(MaterialDetailActivity.this, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
					}
				});
	}

	private void show(MaterialDetailResult result) {
		((TextView) findViewById(R.id.tv_heat)).setText(CommonUtils.nullToEmpty(result.heat));
		((TextView) findViewById(R.id.tv_heat_word)).setText(CommonUtils.nullToEmpty(result.heat_word));
		// Effects are joined with single spaces, so [a, b] becomes a b. A null list leaves the
		// view's text unchanged.
		if (result.gongxiao != null) {
			((TextView) findViewById(R.id.tv_gongxiao)).setText(TextUtils.join(" ", result.gongxiao));
		}
		LinearLayout nutrients = (LinearLayout) findViewById(R.id.ll_nutrition);
		// Existing rows are removed first, so calling show again does not duplicate nutrients.
		nutrients.removeAllViews();
		if (result.yyxx != null) {
			for (NutritionElementInfo element : result.yyxx) {
				TextView row = new TextView(this);
				// Each row is the title, two spaces and the value, with a null value shown as
				// empty; title Fat and val 3g give Fat  3g.
				row.setText(element.title + "  " + CommonUtils.nullToEmpty(element.val));
				nutrients.addView(row);
			}
		}
	}
}
