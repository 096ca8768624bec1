/*
 * Lets the user report a dish comment or a dish step by picking one of five preset reasons, or
 * typing one when the last option is chosen, and sends the report to the server. onCreate builds
 * the reason checkboxes and fills the shared params map from the intent extras. The checked-change
 * listener keeps exactly one box checked and records selectedIndex. submitReport reads that index
 * through getSelectedReason, adds the reason to params and sends the request. The submit button is
 * unhooked while a request is running and rehooked in both response callbacks, and a resize
 * listener scrolls the form when the soft keyboard opens or closes.
 */
package com.caltarel.meishi.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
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
import com.caltarel.meishi.view.ObservableResizeLinearLayout;
import com.caltarel.meishi.view.ObservableResizeLinearLayout.OnResizeListener;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**评论举报*/
public class DishCommentReportActivity extends BaseActivity implements OnClickListener{

	
	/** 举报评论 */
	public static final String PAGE_NAME = "DishReport";
	private EditText inputEdit;

	/**
	 * Intent extra naming what is reported; onCreate compares it with the two type constants below
	 * to choose the request fields.
	 */
	public static final String REPORT_TYPE_KEY = "report_type";
	public static final String TYPE_DISH_COMMENT = "dish_comment";
	public static final String TYPE_DISH_STEP = "dish_step";
	
	
	DishCommentReportActivity activity;
	
	private Button submitButton;
	private LinearLayout selectorLayout;
	private String[] reasons;
	private HashMap<String, String> params;
	/**
	 * Same order as reasons, so a box's list index, its tag and its reasons index are all equal.
	 */
	List<CheckBox> checkBoxes;
	private ObservableResizeLinearLayout rootLayout;
	private ScrollView scrollView;
	 private View contentView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dish_comment_report);
		
		// Order matters: index 4, the last entry, is the one that reveals the free-text field and
		// sends its text instead of this label.
		reasons = new String[]{"图片错误","文字错误","抄袭图文","广告或垃圾信息","其他"};
		params = new HashMap<String, String>();
		checkBoxes = new ArrayList<CheckBox>();
		// -1 means nothing is picked yet; getSelectedReason refuses to submit in that state.
		selectedIndex = -1;
		
		rootLayout = (ObservableResizeLinearLayout)findViewById(R.id.root);
		  // The first time the layout shrinks, that height is kept as the keyboard-open height.
		  // Any shrink, or any height at or below the kept one, scrolls to the bottom; other
		  // resizes scroll to the top. Example: 1800 to 1000 stores 1000 and scrolls down; 1000
		  // back to 1800 scrolls up. scrollView and contentView are assigned further down, which
		  // works because resizes only arrive after onCreate returns.
		  rootLayout.setOnResizeListener(new OnResizeListener() {
				int originalHeight = 0;
	               @Override
	               public void onResize(final int w, final int h, final int oldw, final int oldh) {
	            	   if (h < oldh && oldh > 0 && originalHeight == 0) {
	                       originalHeight = h;
	                   }

	                   // Need to scroll to the bottom
	            	   if (h < oldh && oldh > 0 || h <= originalHeight && originalHeight > 0) {
	                       // The 50 ms delay lets the new layout settle before contentView is
	                       // measured; nothing scrolls when is_active is false.
	                       scrollView.postDelayed(new Runnable() {
	                           @Override
	                           public void run() {
	                        	   if(is_active)
	                        		   scrollView.scrollTo(0, contentView.getMeasuredHeight() - scrollView.getHeight());
	                           }
	                       }, 50);
	                   }else{
	                	   // Need to scroll to the top
	                	   scrollView.postDelayed(new Runnable() {
	                           @Override
	                           public void run() {
	                        	   if(is_active)
	                        		   scrollView.scrollTo(0,0);
	                           }
	                       }, 50);
	                   }
	               }
	           });  
		  
		scrollView = (ScrollView) findViewById(R.id.sv);
		contentView = findViewById(R.id.ll_content);
		 
		activity = this;
		findViewById(R.id.ll_title_back).setOnClickListener(this);
		((TextView)findViewById(R.id.tv_pre_title)).setText(CommonUtils.getFourSpaces(getIntent()));
		((TextView)findViewById(R.id.tv_title_middle)).setText("举报");
		
		selectorLayout = (LinearLayout) findViewById(R.id.ll_selector);
		addReasonItems();
		

		inputEdit = (EditText) findViewById(R.id.et_input);

		submitButton = (Button) findViewById(R.id.btn_submit);
		submitButton.setOnClickListener(this);
		
		
		// A comment report sends obj_type 6 with the comment as obj_id and the dish as news_id; a
		// step report sends obj_type 5 with the dish as obj_id plus the step. Any other or missing
		// type leaves params without obj_type, and null extras are not put.
		String type = getIntent().getStringExtra(REPORT_TYPE_KEY);
		if(type!=null&&TYPE_DISH_COMMENT.equals(type)){
			String dishId = getIntent().getStringExtra("dish_id");
			String commentId = getIntent().getStringExtra("comment_id");

			params.put("obj_type", "6");
			if(commentId!=null)
				params.put("obj_id", commentId);
			if(dishId!=null)
				params.put("news_id", dishId);
		}else if(type!=null&&TYPE_DISH_STEP.equals(type)){
			String dishId = getIntent().getStringExtra("dish_id");
			String step = getIntent().getStringExtra("step");// 步骤数
			
			params.put("obj_type", "5");
			if(dishId!=null)
				params.put("obj_id", dishId);
			if(step!=null)
				params.put("step", step);
		}
	}
	 
	@Override
	protected void onResume() {
		StatisticsHelper.recordEvent(PAGE_NAME);
		StatisticsHelper.logEvent(this, PAGE_NAME, "page_show");
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		StatisticsHelper.recordPageView(PAGE_NAME);
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		checkBoxes.clear();
		super.onDestroy();
	}
	
	private void addReasonItems(){
		for(int i=0;i<reasons.length;i++){
			View view = View.inflate(this, R.layout.checkbox_textview_item, null);
			CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
			checkBox.setTag(i);
			checkBox.setOnCheckedChangeListener(checkedChangeListener);
			view.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int position = (Integer) checkBox.getTag();
					StatisticsHelper.logEvent(activity, PAGE_NAME, "choice_change_click_"+position);// 统计
					// If the box is already checked, setChecked changes nothing and no event
					// fires.
					checkBox.setChecked(true);
				}
			});
			((TextView)view.findViewById(R.id.text)).setText(reasons[i]);
			selectorLayout.addView(view);
			checkBoxes.add(checkBox);
		}
	}
	
	int selectedIndex;
	/**
	 * Each box's listener is detached while its state is forced, otherwise every setChecked would
	 * re-enter this method. The event's box always becomes the selection, even on an uncheck:
	 * tapping checked box 2 reports isChecked false, selectedIndex becomes 2, and box 2 is set
	 * checked again.
	 */
	private OnCheckedChangeListener checkedChangeListener = new OnCheckedChangeListener(){

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			selectedIndex = (Integer) buttonView.getTag();
			for(int i=0;i<checkBoxes.size();i++){
				checkBoxes.get(i).setOnCheckedChangeListener(null);
				if(i==selectedIndex)
					checkBoxes.get(i).setChecked(true);
				else
					checkBoxes.get(i).setChecked(false);
				checkBoxes.get(i).setOnCheckedChangeListener(checkedChangeListener);
			}
			
			// Only the last reason shows the text field and forces the keyboard; any other choice
			// hides both.
			if(selectedIndex==4){
				inputEdit.setVisibility(View.VISIBLE);
				inputEdit.requestFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(inputEdit,InputMethodManager.SHOW_FORCED); 
			}else{
				inputEdit.setVisibility(View.GONE);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(inputEdit.getWindowToken(),0);
			}
		}
		
	};

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.ll_title_back){//返回按钮
			StatisticsHelper.logEvent(activity, PAGE_NAME, "top_left_back");// 统计
			onBackPressed();
		}else if(v.getId()==R.id.btn_submit){//提交举报
			StatisticsHelper.logEvent(activity, PAGE_NAME, "submit_click");// 统计
			submitReport();
		}
	}
	
	/**
	 * Returns null with a toast when nothing is picked, and the typed text for the last option,
	 * which may be empty (also with a toast); submitReport's emptiness check stops both cases.
	 */
	private String getSelectedReason(){
		if(selectedIndex==-1){
			Toast.makeText(getApplicationContext(), "请选择举报原因", Toast.LENGTH_SHORT).show();
			return null;
		}else if(selectedIndex==4){
			String text = inputEdit.getText().toString();
			if(TextUtils.isEmpty(text))
				Toast.makeText(getApplicationContext(), "请输入你举报的原因", Toast.LENGTH_SHORT).show();
			return text;
		}else
			return reasons[selectedIndex];
	}
	
	private void submitReport(){
		String reason = getSelectedReason();
		if (TextUtils.isEmpty(reason)) {
			return;
		}
		// Blocks duplicate submissions until one of the callbacks below restores the listener.
		submitButton.setOnClickListener(null);
		showLoading();
		
		if(params.containsKey("reason"))
			params.remove(reason);
		
		// put replaces any reason left from an earlier attempt, so a retry sends the current
		// choice.
		params.put("reason", reason);
		
		String userAgent = "Version:recipes" + CommonUtils.getVersionName(this) + ";udid:" + deviceId;
		HashMap<String, String> headers = new HashMap<String, String>();
		// The Authorization header is only added when userInfo is set; if encoding fails the
		// exception is printed and the request goes out without it.
		try {
			// HTTP Basic authorization with the logged-in user's credentials
			if(UserSession.getInstance().userInfo!=null)
				headers.put("Authorization", "Basic " + Base64Encoder.encode((UserSession.getInstance().userInfo.email + ":" + UserSession.getInstance().userInfo.password).getBytes("utf-8")));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		UILApplication.dataManager.request("https://api.recipes.example/v5/report.php?format=json", BaseResult.class, userAgent, headers, params, new ContextResponseListener(this, "") {
			@Override
			public void onBaseResponse(Object response) {
				// Nothing is done when is_active is false. Code 1 is success: show the server
				// message or a default text and close the screen. Otherwise show the server
				// message if any, else a generic retry text; the screen stays open.
				if(!is_active)
					return;
				closeLoading();
				submitButton.setOnClickListener(DishCommentReportActivity.this);
				BaseResult data = (BaseResult) response;
				if(data!=null&&data.code==1){//成功
					if(!TextUtils.isEmpty(data.msg))
						Toast.makeText(DishCommentReportActivity.this, data.msg, Toast.LENGTH_SHORT).show();
					else
						Toast.makeText(DishCommentReportActivity.this, "举报成功", Toast.LENGTH_SHORT).show();
					finish();
				}else if(data!=null&&!TextUtils.isEmpty(data.msg)){
					Toast.makeText(DishCommentReportActivity.this, data.msg, Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(DishCommentReportActivity.this, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// A failed request gets the same generic toast and the button is hooked up again
				// for a retry.
				if(!is_active)
					return;
				closeLoading();
				Toast.makeText(DishCommentReportActivity.this, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
				submitButton.setOnClickListener(DishCommentReportActivity.this);
			}
		});
	}
	
}
