/*
 * Static screen that sets its layout, puts the account name in the shared title bar and lets the
 * back area close it.
 */
package com.caltarel.meishi.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.caltarel.meishi.R;

/**
 * 关于我们 - 微信公众号：标题栏和公众号二维码。
 */
public class AboutUsWeixinActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us_weixin);
		((TextView) findViewById(R.id.tv_title_middle)).setText("微信公众号");
		findViewById(R.id.ll_title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back only closes this screen; nothing is returned to the caller.
				finish();
			}
		});
	}
}
