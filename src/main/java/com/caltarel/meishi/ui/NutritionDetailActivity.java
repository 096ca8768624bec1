/*
 * Shows a dish's nutrition details from a JSON string passed in the launching intent, parsed with
 * Gson into a NutritionInfo. The list header shows the title, the calorie count, a calorie-level
 * badge and a row of tag chips, and NutritionAdapter fills the list body from the content entries.
 * If the JSON extra is empty, the activity finishes before any layout work. Lifecycle callbacks
 * report page events to StatisticsHelper, and back navigation closes with the alpha animation
 * pair.
 */
package com.caltarel.meishi.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.adapter.NutritionAdapter;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.util.DensityUtils;
import com.caltarel.meishi.mode.NutritionInfo;
import com.google.gson.Gson;

public class NutritionDetailActivity extends Activity{
    
    NutritionDetailActivity activity;
    ListView listView;
    RelativeLayout titleBar;
    View headerView,  footerView;
    private TextView headerTitleView,titleNameView;
    View titleLayout;
    public int screenWidth;
    public int screenHeight;
    public int screenDensityDpi;
    boolean hidden;
    int i, n, m, N;
    private float downX;
    private float downY;
    /**
     * The single tag row, created lazily on the first tag; it is never reset, so all tags go into
     * this one row.
     */
    LinearLayout current_row = null;
    /**
     * Pixel width still free in the tag row; each tag's cost is subtracted from it.
     */
    int hasSpace = 0;
    
    @Override
    public void onBackPressed() {
        finish();
        // Called right after finish() so these animations replace the default exit transition.
        overridePendingTransition(R.anim.my_alpha_in, R.anim.my_alpha_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nutritiondetail);
        activity = this;
        String title = getIntent().getStringExtra("title");
        String url_head_pic = getIntent().getStringExtra("url_head_pic");
        int url_head_pic_w = getIntent().getIntExtra("url_head_pic_width", 1);
        int url_head_pic_h = getIntent().getIntExtra("url_head_pic_height", 0);
        String str = getIntent().getStringExtra("yyxx");
        // Without the JSON there is nothing to show; the return keeps the rest of onCreate from
        // running after finish().
        if (TextUtils.isEmpty(str)) {
            finish();
            return;
        }

        // Raw pixel metrics; screenWidth later sizes the header image and the tag row.
        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        screenWidth = outMetrics.widthPixels;
        screenHeight = outMetrics.heightPixels;
        screenDensityDpi = outMetrics.densityDpi;
        titleLayout = findViewById(R.id.rl_title);

        Gson parser = new Gson();
        NutritionInfo nutritionInfo = parser.fromJson(str, NutritionInfo.class);
        listView = (ListView) findViewById(R.id.lv_nutritiondetail);
        headerView = View
                .inflate(this, R.layout.header_activity_nutritiondetail,
                        null);
        footerView = View
                .inflate(this, R.layout.footer_activity_nutritiondetail,
                        null);
        // Header and footer are added before setAdapter at the end of onCreate, the order older
        // ListView versions require.
        listView.addHeaderView(headerView);
        listView.addFooterView(footerView);
        headerTitleView = (TextView) headerView.findViewById(R.id.tv_title);
        titleNameView = (TextView) findViewById(R.id.tv_title_name);
        findViewById(R.id.rl_close).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Logs the top-left back tap, then takes the same path as the hardware back key.
                StatisticsHelper.logEvent(NutritionDetailActivity.this, "msj4_yyxx", "top_left_back");
                onBackPressed();
            }
        });
        
        titleBar = (RelativeLayout) findViewById(R.id.title);
        ImageView headPic = (ImageView) headerView.findViewById(R.id.iv_head_pic);
        TextView cNum = (TextView) headerView.findViewById(R.id.tv_cnum);
        // Makes the head picture square, its height equal to the screen width in pixels.
        headPic.getLayoutParams().height = screenWidth;
        headerTitleView.setText(title);
        titleNameView.setText(title);
        cNum.setText(nutritionInfo.CNum + "大卡");
        
        ImageView clevel = (ImageView) headerView.findViewById(R.id.iv_c_level);
        TextView clevelTextView = (TextView) headerView.findViewById(R.id.tv_c_level);
        LinearLayout ll_c_qh = (LinearLayout) headerView.findViewById(R.id.ll_c_gongxiao);
        LinearLayout ll_c_level = (LinearLayout) headerView
                .findViewById(R.id.ll_c_level);
        // Each of the three known level strings picks its own icon drawable; any other value,
        // including null, hides the level row.
        if ("较高热量".equals(nutritionInfo.CLevel)) {
            ll_c_level.setVisibility(View.VISIBLE);
            clevelTextView.setTextColor(Color.parseColor("#333333"));
            cNum.setTextColor(Color.parseColor("#333333"));
            clevelTextView.setText(nutritionInfo.CLevel);
            clevel.setBackgroundResource(R.drawable.yyxx_icon_high);
        } else if ("中等热量".equals(nutritionInfo.CLevel)) {
            ll_c_level.setVisibility(View.VISIBLE);
            clevelTextView.setText(nutritionInfo.CLevel);
            clevelTextView.setTextColor(Color.parseColor("#333333"));
            cNum.setTextColor(Color.parseColor("#333333"));
            clevel.setBackgroundResource(R.drawable.yyxx_icon_mid);
        } else if ("较低热量".equals(nutritionInfo.CLevel)) {
            ll_c_level.setVisibility(View.VISIBLE);
            clevelTextView.setText(nutritionInfo.CLevel);
            cNum.setTextColor(Color.parseColor("#333333"));
            clevelTextView.setTextColor(Color.parseColor("#333333"));
            clevel.setBackgroundResource(R.drawable.yyxx_icon_low);
        } else {
            ll_c_level.setVisibility(View.GONE);
        }
        
        if (nutritionInfo.gongxiao != null && nutritionInfo.gongxiao.size() > 0) {
            // 这个布局的总宽度
            hasSpace = screenWidth - DensityUtils.dip2px(this, 32.0F);
            for(String part : nutritionInfo.gongxiao) {
                if (current_row == null) {
                    current_row = (LinearLayout) View.inflate(this, R.layout.item_material_row, null);
                    ll_c_qh.addView(current_row);
                }
                View view = View.inflate(this, R.layout.item_material_tag, null);
                TextView item_material_tag = (TextView) view.findViewById(R.id.tv);
                item_material_tag.setText(part);
                // Measuring with unspecified specs gives the text's natural width before the view
                // is attached.
                Measure(item_material_tag);
                
                // Each tag costs its text width plus 24dp; a 150px label at density 3 costs 150 +
                // 72 = 222px, leaving 762 of 984.
                int w = item_material_tag.getMeasuredWidth() + DensityUtils.dip2px(this, 24.0F);
                
                hasSpace = hasSpace - w;
                // A tag is added only while the running total still fits; once hasSpace goes
                // negative it only falls further, so no later tag is added.
                if (hasSpace >= 0) {
                    current_row.addView(view);
                    // The params only exist once the view is inside the LinearLayout row, which
                    // makes this cast valid here.
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
                    lp.rightMargin = DensityUtils.dip2px(this, 4.0F);
                }
            }
        }
       

        // The list body rows come from CContent; header and footer wrap them.
        NutritionAdapter adapter = new NutritionAdapter(this, nutritionInfo.CContent);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
    	// Each resume records the page event and logs a page_show, so returning to this screen
    	// counts again.
    	StatisticsHelper.recordEvent("msj4_yyxx");
    	StatisticsHelper.logEvent(this, "msj4_yyxx", "page_show");
        super.onResume();
    }

    @Override
    protected void onPause() {
    	// The page view is recorded when the screen leaves the foreground.
    	StatisticsHelper.recordPageView("msj4_yyxx");
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
    
    /**
     * Both specs are UNSPECIFIED with size 0, letting the view choose its desired size so
     * getMeasuredWidth() is meaningful afterwards.
     */
    public void Measure(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    }
}
