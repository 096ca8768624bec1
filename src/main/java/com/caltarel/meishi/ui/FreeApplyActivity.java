/*
 * Shows a form where a logged-in user enters a name, phone and address for the free-trial
 * application named by the "id" extra, then sends it to the server. On creation, requestApply runs
 * with act "list" and fills the three fields from the reply. The submit button checks the fields
 * and sends them with an empty act. A reply code above zero then shows the server message and
 * leaves the screen. Each field has a clear button whose visibility a ClearButtonWatcher keeps in
 * step with the field's text.
 */
package com.caltarel.meishi.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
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
import com.caltarel.meishi.netresponse.AddressFreeApplyResult;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class FreeApplyActivity extends BaseActivity implements View.OnClickListener {

	private EditText nameEdit;
	private EditText phoneEdit;
	private EditText addressEdit;

	String pageName = "FreeApply";

	String applyId;
	String sourceType = "";

	private View clearNameView;
	private View clearPhoneView;
	private View clearAddressView;

	FreeApplyActivity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_free_apply);
		// Kept so the anonymous listeners below can reach the activity, since inside them `this`
		// is the listener.
		activity = this;
		initViews();
		// initViews has already run, so the views exist either way; a failed login finishes the
		// activity and returns before any request is made.
		if (!checkLogin()) {
			finish();
			return;
		}
		applyId = getIntent().getStringExtra("id");
		// Passed through nullToEmpty because this value is prefixed to the event names logged in
		// onClick.
		sourceType = CommonUtils.nullToEmpty(getIntent().getStringExtra(
				"srcType"));
		if (CommonUtils.isBlank(applyId)) {
			Toast.makeText(this, "数据出错", Toast.LENGTH_SHORT).show();
			onBackPressed();
		}

		showLoading();
		// Empty name, phone and address are left out of the parameters by requestApply, so this
		// asks only for format, id and act "list".
		requestApply("list", "", "", "");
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

	/**
	 * Blank values are not sent. For example, a submit call requestApply("", n, p, a) sends
	 * format, id, user_name, mobile and address but no act, while the initial load sends act but
	 * no user fields.
	 */
	private void requestApply(final String act, String name, String phone,
			String address) {
		String tag = "Version:cookapp" + CommonUtils.getVersionName(activity)
				+ "_udid:" + deviceId;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("format", "json");
		params.put("id", applyId);
		if (!CommonUtils.isBlank(act))
			params.put("act", act);
		if (!CommonUtils.isBlank(address))
			params.put("address", address);
		if (!CommonUtils.isBlank(name))
			params.put("user_name", name);
		if (!CommonUtils.isBlank(phone))
			params.put("mobile", phone);
		HashMap<String, String> headers = new HashMap<String, String>();
		try {
			// The header is added only when a user is stored: "Basic " plus the Base64 of
			// email:password in UTF-8. If the encoding throws, the request still goes out without
			// it.
			if (UserSession.getInstance().userInfo != null)
				headers.put(
						"Authorization",
						"Basic "
								+ Base64Encoder.encode((UserSession
										.getInstance().userInfo.email
										+ ":" + UserSession.getInstance().userInfo.password)
										.getBytes("utf-8")));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		UILApplication.dataManager.request(
				"http://api.cookapp.example/v5/address_freeapply.php",
				AddressFreeApplyResult.class,
				tag,
				headers,
				params,
				new ContextResponseListener(this, "") {

					@Override
					public void onBaseResponse(Object response) {
						// Runs for both the load and the submit reply, so the spinner never stays
						// up after a response.
						closeLoading();
						AddressFreeApplyResult result = (AddressFreeApplyResult) response;
						// A null result or null data leaves the form as it is.
						if (result != null && result.data != null) {
							if ("list".equals(act)) {
								nameEdit.setText(CommonUtils
										.nullToEmpty(result.data.user_name));
								phoneEdit.setText(CommonUtils
										.nullToEmpty(result.data.mobile));
								addressEdit.setText(CommonUtils
										.nullToEmpty(result.data.address));
							} else {
								// After a submit, a code of zero or below shows nothing and keeps
								// the user on the form.
								if (result.code > 0) {
									Toast.makeText(activity,
											CommonUtils.nullToEmpty(result.msg),
											Toast.LENGTH_SHORT).show();
									onBackPressed();
								}
							}
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// The fields keep whatever they held, so the user can submit again.
						closeLoading();
						Toast.makeText(activity, "吃得太撑，稍后再试吧",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	private void initViews() {

		TextView title = (TextView) findViewById(R.id.tv_title_middle);
		title.setText("试用申请");
		TextView submit = (TextView) findViewById(R.id.tv_title_right);
		submit.setText("提交");
		submit.setOnClickListener(this);
		findViewById(R.id.ll_title_back).setOnClickListener(this);

		clearNameView = findViewById(R.id.rl_clear_apply_person_name);
		clearPhoneView = findViewById(R.id.rl_clear_apply_phone);
		clearAddressView = findViewById(R.id.rl_clear_apply_address);

		clearNameView.setOnClickListener(this);
		clearPhoneView.setOnClickListener(this);
		clearAddressView.setOnClickListener(this);

		// The clear buttons start hidden. Because setText also fires the watchers, prefilled
		// values from the "list" reply make them appear.
		clearNameView.setVisibility(View.GONE);
		clearPhoneView.setVisibility(View.GONE);
		clearAddressView.setVisibility(View.GONE);

		nameEdit = (EditText) findViewById(R.id.et_apply_person_name);
		phoneEdit = (EditText) findViewById(R.id.et_apply_phone);
		addressEdit = (EditText) findViewById(R.id.et_apply_address);

		nameEdit.addTextChangedListener(new ClearButtonWatcher(clearNameView));
		phoneEdit.addTextChangedListener(new ClearButtonWatcher(clearPhoneView));
		addressEdit.addTextChangedListener(new ClearButtonWatcher(
				clearAddressView));

		nameEdit.requestFocus();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.ll_title_back:
			StatisticsHelper.logEvent(activity, pageName, "top_left_back");
			onBackPressed();
			break;
		case R.id.rl_clear_apply_person_name:
			// The event name is sourceType glued to a fixed suffix; with sourceType "push" it
			// becomes "pushclear_name_click", and with no extra it is just "clear_name_click".
			StatisticsHelper.logEvent(activity, pageName, sourceType
					+ "clear_name_click");
			nameEdit.setText("");
			break;
		case R.id.rl_clear_apply_phone:
			StatisticsHelper.logEvent(activity, pageName, sourceType
					+ "clear_phone_click");
			phoneEdit.setText("");
			break;
		case R.id.rl_clear_apply_address:
			StatisticsHelper.logEvent(activity, pageName, sourceType
					+ "clear_address_click");
			addressEdit.setText("");
			break;
		case R.id.tv_title_right:
			// Checks run in the order name, phone, address; the first failure shows a toast and
			// returns, so nothing is sent.
			String name = nameEdit.getText().toString();
			if (CommonUtils.isBlank(name)) {
				Toast.makeText(this, "收货姓名未填写", Toast.LENGTH_SHORT).show();
				return;
			}

			String phone = phoneEdit.getText().toString();

			// Only emptiness is checked here, unlike the blank check on name; a phone of spaces
			// fails later at the pattern.
			if (TextUtils.isEmpty(phone)) {
				Toast.makeText(this, "手机号码未填写", Toast.LENGTH_SHORT).show();
				return;
			}

			// For example, "1380000000" (10 chars) stops here, "12800000000" fails the pattern on
			// its second digit, and "13800000000" passes both.
			if(phone.length() < 11) {
				Toast.makeText(this, "手机号码不正确", Toast.LENGTH_SHORT).show();
				return;
			}
			
			// together with the length check: 11 digits starting with 1
			boolean validatePhone = phone
					.matches("[1][345678]\\d{0,9}");
			if (!validatePhone) {
				Toast.makeText(this, "手机号码不正确", Toast.LENGTH_SHORT).show();
				return;
			}
			
			String address = addressEdit.getText().toString();
			if (CommonUtils.isBlank(address)) {
				Toast.makeText(this, "收货地址未填写", Toast.LENGTH_SHORT).show();
				return;
			}

			StatisticsHelper.logEvent(activity, pageName, sourceType
					+ "apply_sumbit_click");

			// An empty act marks this as a submit, which the reply handler treats differently from
			// "list".
			requestApply("", name, phone, address);
			break;
		}
	}

	class ClearButtonWatcher implements TextWatcher {

		View clearView;

		ClearButtonWatcher(View clearView) {
			this.clearView = clearView;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Any non-empty text, even a single space, shows the clear button.
			if (s.toString().length() > 0) {
				clearView.setVisibility(View.VISIBLE);
			} else {
				clearView.setVisibility(View.GONE);
			}
		}
	}
}
