/*
 * Shows a report screen with four reason checkboxes and posts the chosen reasons to the report
 * endpoint. onCreate reads the report type and the object ids from the launching intent into the
 * params map, which lives as long as the activity. submitReport then adds the reason and sends the
 * map with a version/device user agent. When a user is logged in, it also adds a Basic
 * Authorization header. The submit button's listener is detached while a request is pending and
 * put back on every outcome. The isActive flag, cleared in finish, keeps late network callbacks
 * away from a closed screen.
 */
package com.caltarel.meishi.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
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
import com.caltarel.meishi.netresponse.BaseResult;
import com.caltarel.meishi.util.CommonUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class InfoReportActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Values matched against the report_type intent extra; types 0 and 1 send obj_type 1, and
	 * types 2 to 4 send obj_type 3.
	 */
	public static final int REPORT_TYPE_0 = 0;
	public static final int REPORT_TYPE_1 = 1;
	public static final int REPORT_TYPE_2 = 2; //美食作品投诉
	public static final int REPORT_TYPE_3 = 3; //举报作品评论
	public static final int REPORT_TYPE_4 = 4; //菜谱评论举报

	CheckBox checkBox1;
	CheckBox checkBox2;
	CheckBox checkBox3;
	CheckBox checkBox4;
	Button submitButton;
	private String pageName = "InfoReportPage";

	/**
	 * True from onCreate until finish; both network callbacks check it before closing the loading
	 * view, showing toasts or finishing.
	 */
	boolean isActive = false;

	/**
	 * Stays -1 when the intent carries no report_type, which sends onCreate into its error branch.
	 */
	int reportType = -1;

	/**
	 * Request body filled in onCreate and completed with reason in submitReport; it is kept across
	 * retries, so the ids are read from the intent only once.
	 */
	HashMap<String, String> params = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic_report);

		this.isActive = true;

		// The row layouts, not the checkboxes themselves, get the click listener, so a tap
		// anywhere on a row toggles its checkbox in onClick.
		View cb1 = (View) findViewById(R.id.rl_cb1);
		View cb2 = (View) findViewById(R.id.rl_cb2);
		View cb3 = (View) findViewById(R.id.rl_cb3);
		View cb4 = (View) findViewById(R.id.rl_cb4);

		cb1.setOnClickListener(this);
		cb2.setOnClickListener(this);
		cb3.setOnClickListener(this);
		cb4.setOnClickListener(this);

		checkBox1 = (CheckBox) findViewById(R.id.cb_1);
		checkBox2 = (CheckBox) findViewById(R.id.cb_2);
		checkBox3 = (CheckBox) findViewById(R.id.cb_3);
		checkBox4 = (CheckBox) findViewById(R.id.cb_4);

		submitButton = (Button) findViewById(R.id.btn_submit);
		submitButton.setOnClickListener(this);

		findViewById(R.id.ll_title_back).setOnClickListener(this);

		((TextView) findViewById(R.id.tv_pre_title)).setText(CommonUtils.getFourSpaces(getIntent()));

		((TextView) findViewById(R.id.tv_title_middle)).setText("举报");

		findViewById(R.id.tv_title_right).setVisibility(View.INVISIBLE);

		reportType = getIntent().getIntExtra("report_type", -1);

		// Each branch copies only the extras that are present, so a missing id is left out of the
		// request rather than sent as null.
		if (reportType == REPORT_TYPE_0) {

			String pid = getIntent().getStringExtra("pid");
			String gid = getIntent().getStringExtra("gid");
			String tid = getIntent().getStringExtra("tid");

			params.put("obj_type", "1");

			if (pid != null) {
				params.put("obj_id", pid);
			}

			if (gid != null) {
				params.put("gid", gid);
			}

			if (tid != null) {
				params.put("tid", tid);
			}

			// Type 0 always sends fid 1, whereas type 1 takes fid from the intent.
			params.put("fid", "1");

		} else if (reportType == REPORT_TYPE_1) {

			String commentId = getIntent().getStringExtra("comment_id");
			String gid = getIntent().getStringExtra("gid");
			String tid = getIntent().getStringExtra("tid");
			String fid = getIntent().getStringExtra("fid");

			params.put("obj_type", "1");

			if (commentId != null) {
				params.put("obj_id", commentId);
			}

			if (gid != null) {
				params.put("gid", gid);
			}

			if (tid != null) {
				params.put("tid", tid);
			}

			if (fid != null) {
				params.put("fid", fid);
			}

		} else if (reportType == REPORT_TYPE_2) { //美食作品投诉

			String workId = getIntent().getStringExtra("work_id");

			params.put("obj_type", "3");

			if (workId != null) {
				params.put("obj_id", workId);
			}


		} else if (reportType == REPORT_TYPE_3) { //举报作品评论

			String commentId = getIntent().getStringExtra("comment_id");
			String workId = getIntent().getStringExtra("work_id");

			params.put("obj_type", "3");

			if (commentId != null) {
				params.put("obj_id", commentId);
			}

			if (workId != null) {
				// For work comments the work id goes under cook_my_id, with the comment itself as
				// obj_id.
				params.put("cook_my_id", workId);
			}

		} else if (reportType == REPORT_TYPE_4) { //菜谱评论举报

			String commentId = getIntent().getStringExtra("comment_id");
			String cookId = getIntent().getStringExtra("cook_id"); //菜谱ID

			params.put("obj_type", "3");

			if (commentId != null) {
				params.put("obj_id", commentId);
			}

			if (cookId != null) {
				params.put("id", cookId);
			}

		} else {
			// An unknown or missing report type closes the screen instead of letting the user
			// submit without any ids.
			Toast.makeText(this, "传入参数错误", Toast.LENGTH_SHORT).show();
			finish();
		}

	}

	@Override
	protected void onResume() {
		StatisticsHelper.recordEvent(pageName);
		StatisticsHelper.endSession(this, pageName);
		super.onResume();
	}

	@Override
	protected void onPause() {
		StatisticsHelper.recordPageView(pageName);
		super.onPause();
	}

	@Override
	public void finish() {
		// Cleared before the base finish so any response still in flight skips its UI work;
		// closeLoading removes a spinner left by a pending request.
		isActive = false;
		closeLoading();
		super.finish();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.ll_title_back:
				finish();
				break;
			case R.id.btn_submit:
				StatisticsHelper.logEvent(this, pageName, "submit_click");
				submitReport();
				break;
			case R.id.rl_cb1:
				checkBox1.setChecked(!checkBox1.isChecked() ? true : false);
				break;
			case R.id.rl_cb2:
				checkBox2.setChecked(!checkBox2.isChecked() ? true : false);
				break;
			case R.id.rl_cb3:
				checkBox3.setChecked(!checkBox3.isChecked() ? true : false);
				break;
			case R.id.rl_cb4:
				checkBox4.setChecked(!checkBox4.isChecked() ? true : false);
				break;
		}

	}

	/**
	 * Builds the reason list from the checkboxes and posts params; it relies on onCreate having
	 * filled the ids first.
	 */
	private void submitReport() {
		// Detaching the listener stops a second tap from sending a duplicate report; every exit
		// path below puts it back.
		submitButton.setOnClickListener(null);

		if (!checkBox1.isChecked() && !checkBox2.isChecked() && !checkBox3.isChecked() && !checkBox4.isChecked()) {
			Toast.makeText(InfoReportActivity.this, "请至少选择一个举报理由", Toast.LENGTH_SHORT).show();
			submitButton.setOnClickListener(this);
		} else {
			showLoading();

			if (params.containsKey("reason")) {
				params.remove("reason");
			}

			// Joins the numbers of the checked boxes, each followed by a comma, then cuts at the
			// last comma: boxes 1 and 3 give "1,3," and then "1,3". This branch always has at
			// least one box checked, so the string is never empty here.
			String reason = "";
			if (checkBox1.isChecked()) {
				reason += "1,";
			}

			if (checkBox2.isChecked()) {
				reason += "2,";
			}

			if (checkBox3.isChecked()) {
				reason += "3,";
			}

			if (checkBox4.isChecked()) {
				reason += "4,";
			}

			if (!TextUtils.isEmpty(reason)) {
				reason = reason.substring(0, reason.lastIndexOf(","));
			}

			params.put("reason", reason);

			// The user agent carries the app version name and the deviceId field inherited from
			// the base activity.
			String ua = "Version:cookbook" + CommonUtils.getVersionName(this) + ";udid:" + deviceId;
			HashMap<String, String> headers = new HashMap<String,String>();

			try {
				// With no logged-in user the headers map stays empty and the report is sent
				// without Authorization.
				if (UserSession.getInstance().userInfo != null) {
					// The UTF-8 bytes of email:password are Base64-encoded to form the Basic
					// credentials.
					String token = Base64Encoder.encode((UserSession.getInstance().userInfo.email + ":" + UserSession.getInstance().userInfo.password).getBytes("utf-8"));
					headers.put("Authorization", "Basic " + token);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			UILApplication.dataManager.request("https://api.cookbook.example/v5/report.php?format=json"
					, BaseResult.class
					, ua
					, headers
					, params
					, new ContextResponseListener(InfoReportActivity.this, "") {
				@Override
				public void onBaseResponse(Object response) {

						// Once the activity has finished, all of this is skipped, including
						// closeLoading.
						if (isActive) {
							closeLoading();
							final BaseResult result = (BaseResult) response;
							// Only code 1 counts as success. A server msg is preferred over the
							// built-in text in both outcomes, and only success closes the screen.
							if (result != null && result.code == 1) {
								if (!TextUtils.isEmpty(result.msg)) {
									Toast.makeText(InfoReportActivity.this, result.msg, Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(InfoReportActivity.this, "举报成功！感谢你的支持，我们会尽快处理你的反馈！", Toast.LENGTH_SHORT).show();
								}
								finish();
							} else {
								if (result != null && !TextUtils.isEmpty(result.msg)) {
									Toast.makeText(InfoReportActivity.this, result.msg, Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(InfoReportActivity.this, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
								}
							}

							// Re-enables submitting so the user can retry after a failed result.
							submitButton.setOnClickListener(InfoReportActivity.this);
						}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {

						// Any transport error gets the generic try-later toast; the listener is
						// restored so the same params can be sent again.
						if (isActive) {
							closeLoading();

							Toast.makeText(InfoReportActivity.this, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();

							submitButton.setOnClickListener(InfoReportActivity.this);
						}
				}
			});
		}

	}

}
