package com.caltarel.meishi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.caltarel.meishi.R;
import com.caltarel.meishi.UserSession;

/**
 * The message centre the tabs' message buttons open: private and official messages, and the
 * comments on the user's dishes. Without a signed-in user it opens the log-in screen instead.
 */
public class MyNewsActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (UserSession.getInstance().userInfo == null) {
			startActivity(new Intent(this, LoginActivityV2.class));
			finish();
			return;
		}
		setContentView(R.layout.activity_my_news);
		findViewById(R.id.ll_title_back).setOnClickListener(this);
		findViewById(R.id.rl_private_msg).setOnClickListener(this);
		findViewById(R.id.rl_my_comment).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_private_msg:
			Intent msgIntent = new Intent(this, PrivateAndOfficialMSGListActivity.class);
			msgIntent.putExtra("pre_title", "消息");
			startActivity(msgIntent);
			break;
		case R.id.rl_my_comment:
			Intent commentIntent = new Intent(this, MyDishCommentListActivity.class);
			commentIntent.putExtra("user_id", UserSession.getInstance().userInfo.user_id);
			commentIntent.putExtra("pre_title", "消息");
			startActivity(commentIntent);
			break;
		default:
			finish();
			break;
		}
	}
}
