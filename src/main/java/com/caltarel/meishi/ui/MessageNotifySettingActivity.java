/*
 * Shows a settings screen with three push-notification switches (private messages, new activity,
 * article push) and keeps them in step with the server and with local preferences. initToggles
 * reads each switch's stored "1"/"0" state and wires a ToggleChangeListener to it. When a switch
 * changes, the listener first checks the network and reverts the switch if offline. Otherwise it
 * posts the state of all three switches together with the stored device token. Only a success
 * response writes the changed switch to preferences, and a rejection or error flips it back.
 */
package com.caltarel.meishi.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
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
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.mode.NewADResult;
import com.caltarel.meishi.netresponse.BaseResult;
import com.caltarel.meishi.view.WiperSwitch;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

/**
 * 消息通知
 */
public class MessageNotifySettingActivity extends BaseActivity {

	/**
	 * Preferences file "config" holds each switch as "1" or "0"; it is read once in initToggles
	 * and written only by saveToggle after the server accepts a change.
	 */
	SharedPreferences prefs;

	ToggleRow privateToggle;// 私信通知
	ToggleRow newsToggle;// 新动态
	ToggleRow articleToggle;// 文章推送

	/**
	 * Set to the activity itself in onCreate; the listener callbacks use it for toasts, the
	 * network check and statistics events.
	 */
	private Context context;
	private NewADResult.PushToggleData pushToggleData;
	boolean synced = false;

	/**statistics*/
	private String pageName="MessageNotifyPage";

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_message_notify_setting);

		// Must be assigned before initToggles runs, because initToggles reads the stored switch
		// states from it.
		prefs = getSharedPreferences("config", Context.MODE_PRIVATE);

		getSwipeBackLayout().setEnableGesture(false);//禁用手势滑动返回
		context = this;
		TextView titleTV = (TextView) findViewById(R.id.tv_title_middle);
		TextView titleTVRight = (TextView) findViewById(R.id.tv_title_right);
		titleTV.setText("消息提醒设置");
		titleTVRight.setVisibility(View.GONE);
		/**返回按钮*/
		findViewById(R.id.ll_title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatisticsHelper.logEvent(MessageNotifySettingActivity.this, pageName, "titleBack");
				finish();
			}
		});
		// Runs last so that the row views exist after setContentView and prefs is already loaded.
		initToggles();
	}

	private void initToggles() {
		// Missing keys default to "1", so on a first run every switch shows as on.
		String privateString = prefs.getString("access_push_private_msg", "1");
		String newsString = prefs.getString("access_push_news_operation", "1");
		String articString = prefs.getString("access_push_article", "1");
		//私信通知
		{
			privateToggle = new ToggleRow(findViewById(R.id.msg_private_notify));
			privateToggle.title.setText("私信通知");
			privateToggle.content.setText("厨乐小伙伴给你发私信的提醒");
			// Root tags "0" to "2" are what toggleClickListener parses; they are separate from the
			// listener keys "1" to "3" used by ToggleChangeListener.
			privateToggle.root.setTag("0");
			privateToggle.root.setOnClickListener(toggleClickListener);
			// Any stored value other than "1", including "0", shows the switch off.
			if("1".equals(privateString)){
				privateToggle.toggle.setChecked(true);
			}else{
				privateToggle.toggle.setChecked(false);
			}
			// Key "1" selects this row in the revert switches of OnChanged and in saveToggle.
			privateToggle.toggle.setOnChangedListener(new ToggleChangeListener("1"));
		}
		//新动态
		{
			newsToggle = new ToggleRow(findViewById(R.id.msg_news_operate));
			newsToggle.title.setText("新动态");
			newsToggle.content.setText("点赞、评论、收藏你内容的提醒");
			newsToggle.root.setTag("1");
			newsToggle.root.setOnClickListener(toggleClickListener);
			if("1".equals(newsString)){
				newsToggle.toggle.setChecked(true);
			}else{
				newsToggle.toggle.setChecked(false);
			}
			newsToggle.toggle.setOnChangedListener(new ToggleChangeListener("2"));
		}
		//文章推送
		{
			articleToggle = new ToggleRow(findViewById(R.id.msg_article_push));
			articleToggle.title.setText("文章推送");
			articleToggle.content.setText("厨乐精选内容以及优惠活动提醒");
			articleToggle.root.setTag("2");
			articleToggle.root.setOnClickListener(toggleClickListener);
			if("1".equals(articString)){
				articleToggle.toggle.setChecked(true);
			}else{
				articleToggle.toggle.setChecked(false);
			}
			articleToggle.toggle.setOnChangedListener(new ToggleChangeListener("3"));
		}

	}

	private View.OnClickListener toggleClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Stays -1 when the tag is missing or is not a number; parse failures are caught and
			// printed.
			int index = -1;
			try {
				String tag = (String) v.getTag();
				index = tag != null ? Integer.parseInt(tag) : -1;
			} catch (Exception e) {
				e.printStackTrace();
			}
			switch (index) {
			}
		}
	};

	@Override
	protected void onResume() {
		StatisticsHelper.recordEvent(pageName);
		StatisticsHelper.logEvent(this,pageName,"page_show");
		super.onResume();
	}

	@Override
	protected void onPause() {
		StatisticsHelper.recordPageView(pageName);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Holds the title, description and switch of one included row layout; the constructor expects
	 * root to contain tv_title, tv_content and ws_toggle.
	 */
	static class ToggleRow {
		View root;
		TextView title;
		TextView content;
		WiperSwitch toggle;

		ToggleRow(View root) {
			this.root = root;
			title = (TextView) root.findViewById(R.id.tv_title);
			content = (TextView) root.findViewById(R.id.tv_content);
			toggle = (WiperSwitch) root.findViewById(R.id.ws_toggle);
		}
	}

	/**
	 * Reacts to a change of one switch; key picks the row to revert or save (1 private, 2 news, 3
	 * article).
	 */
	public class ToggleChangeListener implements WiperSwitch.OnChangedListener {

		private String key;

		public ToggleChangeListener(String key) {
			this.key = key;
		}

		@Override
		public void OnChanged(WiperSwitch wiperSwitch, final boolean checked) {
			System.out.println(checked);
			// Offline: the changed switch is flipped back to its previous position, a toast is
			// shown, and nothing is sent or saved.
			if (!isNetWork(context)) {
				switch (Integer.parseInt(key)) {
					case 1:
						privateToggle.toggle.setChecked(!privateToggle.toggle.isChecked());
						break;
					case 2:
						newsToggle.toggle.setChecked(!newsToggle.toggle.isChecked());
						break;
					case 3:
						articleToggle.toggle.setChecked(!articleToggle.toggle.isChecked());
						break;
				}
				Toast.makeText(context, "请连接网络之后再进行操作", Toast.LENGTH_SHORT).show();
				return;
			}
			// With no stored device token nothing is sent, so the switch keeps its new position
			// but its preference is not written.
			String deviceToken = prefs.getString("umeng_push_device_token", "");
			if (!TextUtils.isEmpty(deviceToken)) {
				String url = "https://api.chule.example/v5/submit_device_token.php?format=json";
				// Request spec combines the app version name with deviceId.
				String spec = "Version:chule" + CommonUtils.getVersionName(context) + ";udid:" + deviceId;
				HashMap<String, String> headers = new HashMap<String, String>();
				try {
					// The Authorization header is added only when a user is logged in; otherwise
					// the request is sent without it.
					if (UserSession.getInstance().userInfo != null) {
						headers.put("Authorization", "Basic " + Base64Encoder.encode((UserSession.getInstance().userInfo.email + ":" + UserSession.getInstance().userInfo.password).getBytes("utf-8")));
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("device_token", deviceToken);
				params.put("device_type", "android");
				// on_off is "1" when at least one of the three switches is on, and "0" only when
				// all are off.
				params.put("on_off", privateToggle.toggle.isChecked() || newsToggle.toggle.isChecked() || articleToggle.toggle.isChecked() ? "1" : "0");
				// The server always receives the full state of all three switches, not only the
				// changed one. Example: private and article on, news off gives type "1,3"; all off
				// gives "" with on_off "0".
				String type = "";
				if (privateToggle.toggle.isChecked()) {
					type += "1";
				}
				if (newsToggle.toggle.isChecked()) {
					type += TextUtils.isEmpty(type) ? "2" : ",2";
				}
				if (articleToggle.toggle.isChecked()) {
					type += TextUtils.isEmpty(type) ? "3" : ",3";
				}
				params.put("type", type);
				UILApplication.dataManager.request(
						url, BaseResult.class, spec, headers, params, new ContextResponseListener(context, "") {
							@Override
							public void onBaseResponse(Object pReponse) {
								BaseResult result = (BaseResult) pReponse;
								// Code 1 means the change was accepted; the server's message is
								// shown in both branches.
								if (result.code == 1) {
									Toast.makeText(context, result.msg, Toast.LENGTH_SHORT).show();
									// checked is the value captured when the switch changed, and
									// it is stored only under this listener's key.
									saveToggle(checked);
								} else {
									Toast.makeText(context, result.msg, Toast.LENGTH_SHORT).show();
									// Any other code flips the changed switch back, the same way
									// as the offline case.
									switch (Integer.parseInt(key)) {
										case 1:
											privateToggle.toggle.setChecked(!privateToggle.toggle.isChecked());
											break;
										case 2:
											newsToggle.toggle.setChecked(!newsToggle.toggle.isChecked());
											break;
										case 3:
											articleToggle.toggle.setChecked(!articleToggle.toggle.isChecked());
											break;
									}
								}
							}
						},new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								// A Volley error, such as a network or parse failure, reverts the
								// switch the same way as a rejection but shows a generic toast.
								Toast.makeText(context, "设置失败", Toast.LENGTH_SHORT).show();
								switch (Integer.parseInt(key)) {
									case 1:
										privateToggle.toggle.setChecked(!privateToggle.toggle.isChecked());
										break;
									case 2:
										newsToggle.toggle.setChecked(!newsToggle.toggle.isChecked());
										break;
									case 3:
										articleToggle.toggle.setChecked(!articleToggle.toggle.isChecked());
										break;
								}
							}
						}
				);
			}
		}

		/**
		 * Logs a statistics event and stores checked as "1" or "0" under the preference key for
		 * this listener's key. An unknown key writes nothing but still commits, and commit writes
		 * synchronously.
		 */
		private void saveToggle(boolean checked) {
			SharedPreferences.Editor sharedPreferencesEditor = prefs.edit();
			switch (Integer.parseInt(key)) {
				case 1:
					//私信通知
					StatisticsHelper.logEvent(context, pageName, "private_notify_click");
					sharedPreferencesEditor.putString(
							"access_push_private_msg", checked ? "1" : "0");
					break;
				case 2:
					//新动态
					StatisticsHelper.logEvent(context, pageName, "new_operation_click");
					sharedPreferencesEditor.putString(
							"access_push_news_operation", checked ? "1" : "0");
					break;
				case 3:
					//文章推送
					StatisticsHelper.logEvent(context, pageName, "article_push_click");
					sharedPreferencesEditor.putString("access_push_article",
							checked ? "1" : "0");
					break;
				default:
					break;
			}
			sharedPreferencesEditor.commit();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishing here does not consume the key; the event is still passed to the superclass.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
