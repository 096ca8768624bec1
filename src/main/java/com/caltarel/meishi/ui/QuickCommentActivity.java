/*
 * Lets a signed-in user write a short comment on a dish, reply to a dish comment, or comment on a
 * work, picking one of three endpoints from the comment_type extra read in onCreate. Text comes
 * from the input box and from taps on a grid of preset words. It is sent when the keyboard's
 * Done/Send action fires, when Enter reaches onKey, or after returning from the login screen. Each
 * submit method posts form fields with Basic credentials and, on a response with code 1, sets
 * result 301 and closes. For replies an "@name " prefix is pre-filled, and a text watcher drops it
 * on the first edit that reaches into it.
 */
package com.caltarel.meishi.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caltarel.meishi.R;
import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.adapter.QuickCommentAdapter;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.codec.Base64Encoder;
import com.caltarel.meishi.net.ContextResponseListener;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.util.LoginErrorToast;
import com.caltarel.meishi.netresponse.SendDishCommentResult;
import com.caltarel.meishi.view.ViewOnSizeChange;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class QuickCommentActivity extends BaseActivity implements View.OnKeyListener
{
	
	/**
	 * Given delayHandler in onCreate; delayHandler reacts only to messages with what == -1.
	 */
	ViewOnSizeChange sizeChangeView;
	EditText commentInput;
	GridView quickWordGrid;
	QuickCommentAdapter wordAdapter;
	
	/**
	 * Target ids filled from the intent according to commentType; only the ones for the current
	 * type are set and the rest stay null.
	 */
	String dishId;
	String commentType;
	String replyCommentId;
	String worksId;
	String replyId;
	String replyUserName;
	
	ImageView userAvatar;
	
	/**
	 * True from onCreate until onDestroy; the response callbacks check it so they neither set a
	 * result nor show a toast once the activity is destroyed.
	 */
	boolean active;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quickcomment);
		
		active = true;
		
		inputMethod = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		// A missing or empty type, dish id or works id calls finish().
		commentType = getIntent().getStringExtra("comment_type");
		if (commentType == null || "".equals(commentType)) {
			finish();
		}
		if ("dish_comment".equals(commentType)) {
			dishId = getIntent().getStringExtra("dish_id");
			if (dishId == null || "".equals(dishId)) {
				finish();
			}
		} else if ("dish_reply_comment".equals(commentType)) {
			replyCommentId = getIntent().getStringExtra("reply_comment_id");
			if (replyCommentId == null || "".equals(replyCommentId)) {
				return;
			}
			replyUserName = getIntent().getStringExtra("reply_user_name");
		} else if ("works_comment".equals(commentType)) {
			worksId = getIntent().getStringExtra("works_id");
			if (worksId == null || "".equals(worksId)) {
				finish();
			}
			// rid is optional: when present, the works comment is a reply, which enables the @name
			// prefix and adds rid to the request.
			replyId = getIntent().getStringExtra("rid");
			replyUserName = getIntent().getStringExtra("reply_user_name");
		}
		
		String preTitle = getIntent().getStringExtra("pre_title");
		TextView preTitleView = (TextView)findViewById(R.id.tv_back);
		if (!TextUtils.isEmpty(preTitle)) {
			preTitleView.setText(preTitle);
		}
		
		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText("评论");
		
		View backLayout = findViewById(R.id.ll_title_back);
		backLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		sizeChangeView = (ViewOnSizeChange)findViewById(R.id.v_middle_space);
		sizeChangeView.setHandler(delayHandler);
		
		// Must run after the type and reply fields are read, since it decides from them whether to
		// pre-fill the @name prefix.
		initCommentInput();
		
		quickWordGrid = (GridView)findViewById(R.id.gridview);
		
		// Works comments get their own preset word list; both dish types share the other.
		if ("works_comment".equals(commentType)) {
			String[] quickWords = getResources().getStringArray(R.array.works_quick_comment_words);
			wordAdapter = new QuickCommentAdapter(this, quickWords);
		} else {
			String[] quickWords = getResources().getStringArray(R.array.quick_comment_words);
			wordAdapter = new QuickCommentAdapter(this, quickWords);
		}
		
		quickWordGrid.setAdapter(wordAdapter);
		
		quickWordGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				String currentInput = commentInput.getEditableText().toString();
				// A blank box gets the word as-is; otherwise the word is inserted at the cursor
				// with a leading space. For example, box "good" with the cursor at 4 and word
				// "tasty" gives "good tasty".
				if (currentInput == null || "".equals(currentInput.trim())) {
					commentInput.append(wordAdapter.items[position]);
				} else {
					commentInput.getText().insert(commentInput.getSelectionStart(), " " + wordAdapter.items[position]);
				}
			}
		});
		
		userAvatar = (ImageView) findViewById(R.id.iv_user_icon);
		
		// The avatar is shown only when signed in; onActivityResult refreshes it after a login.
		if (UserSession.getInstance().userInfo != null) {
			imageLoader.displayImage(UserSession.getInstance().userInfo.photo_40, userAvatar);
		}
	}
	
	private void initCommentInput() {
		commentInput = (EditText)findViewById(R.id.et_comment);
		
		// An edit reaching into the "@name " prefix removes the prefix once
		commentInput.addTextChangedListener(new TextWatcher() {

			// Set before the delete, so the delete's own nested afterTextChanged call does
			// nothing; it is never reset, so the prefix is removed at most once.
			boolean handled;
			int previousStart;
			int previousCount;
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Records where the pending change starts and how many old characters it replaces,
				// because afterTextChanged only sees the result.
				previousStart = start;
				previousCount = count;
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (replyUserName != null && (replyCommentId != null || replyId != null)) {
					// Prefix length is '@' + name + ' '. For example, name "Ann" gives "@Ann " and
					// fixCount 5.
					int fixCount = replyUserName.length() + 2;
					if (!handled) {
						// Only removals or replacements (count > 0) that start inside the prefix
						// count; typing after the prefix leaves it alone.
						if (previousCount > 0 && previousStart < fixCount) {
							// Change lies wholly inside the prefix, so fixCount - count prefix
							// characters remain at the start and are deleted. For example,
							// backspace on the space of "@Ann hi" (start 4, count 1) leaves
							// "@Annhi", then delete(0, 4) gives "hi".
							if (previousStart + previousCount <= fixCount) {
								handled = true;
								s.delete(0, fixCount - previousCount);
							} else {
								handled = true;
								s.delete(0, previousStart);
							}
						}
					}
				}
			}
		});
		
		commentInput.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				boolean result = false;
				// Only Done and Send are consumed (returns true); other actions fall through to
				// the default handling.
				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEND)
				{
					// Signed-out users get a login prompt; confirming opens LoginActivityV2 with
					// request code 100, which onActivityResult picks up to send the text
					// afterwards.
					if (UserSession.getInstance().userInfo == null) {
						new AlertDialog.Builder(QuickCommentActivity.this)  
							.setTitle("提示")  
							.setMessage("请登录后再进行此项操作")  
							.setPositiveButton("确认", new DialogInterface.OnClickListener() {  
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									Intent intent = new Intent(QuickCommentActivity.this, LoginActivityV2.class);
									startActivityForResult(intent, 100);
								}
							})  
							.setNegativeButton("取消",  
									new DialogInterface.OnClickListener() {  
										@Override  
										public void onClick(DialogInterface dialog, int which) {  
										}
									})
							.show();
					} else {
						// Unlike onKey and onActivityResult, this path sends the trimmed text
						// without removing the @name prefix.
						String commentContent = commentInput.getEditableText().toString();
						if (commentContent != null) {
							String trimContent = commentContent.trim();
							if (trimContent.length() > 0) {
								if ("dish_comment".equals(commentType)) {
									submitDishComment(dishId, trimContent);
								} else if ("dish_reply_comment".equals(commentType)) {
									submitDishReply(replyCommentId, trimContent);
								} else if ("works_comment".equals(commentType)) {
									submitWorksComment(trimContent);
								}
								// The indicator is closed by the chosen request's success or error
								// callback.
								showLoading();
							} else {
								LoginErrorToast.showLoginError(QuickCommentActivity.this, "请输入内容。");
							}
						} else {
							LoginErrorToast.showLoginError(QuickCommentActivity.this, "请输入内容。");
						}
					}
					result = true;
				}
				return result;
			}
		});
		
		// The prefix is pre-filled only for dish replies that have a name, and for works comments
		// that carry both rid and a name; the cursor is placed after it.
		if ("dish_reply_comment".equals(commentType)) {
			if (replyUserName != null && !"".equals(replyUserName)) {
				String replyString = "@" + replyUserName + " ";
				commentInput.setText(replyString);
				commentInput.setSelection(replyString.length());
			}
		}
		
		if ("works_comment".equals(commentType)) {
			if (replyId != null && !"".equals(replyId)) {
				if (replyUserName != null && !"".equals(replyUserName)) {
					String replyString = "@" + replyUserName + " ";
					commentInput.setText(replyString);
					commentInput.setSelection(replyString.length());
				}
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		active = false;
	}
	
	@Override
	protected void onPause()
	{
		StatisticsHelper.recordPageView("msj4_quickComment");
		super.onPause();
		// Marks that the activity left the foreground, so the next onResume re-opens the keyboard;
		// the flag starts false, so the first resume after onCreate does not.
		pausedForInput = true;
	}
	
	@Override
	protected void onResume()
	{
		StatisticsHelper.recordEvent("msj4_quickComment");
		super.onResume();
		if (pausedForInput)
		{
			// The forced show runs 60 ms later, and the flag is cleared only when it runs.
			delayHandler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					inputMethod.showSoftInput(commentInput, InputMethodManager.SHOW_FORCED);
					pausedForInput = false;
				}
			}, 60);
		}
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
	}
	
	boolean pausedForInput;
	/**
	 * Set on restart; cleared by delayHandler's -1 case and by onActivityResult.
	 */
	boolean restarted;
	@Override
	protected void onRestart() {
		restarted = true;
		super.onRestart();
	}
	
	Handler delayHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case -1:
					if (pausedForInput || restarted) {
						restarted = false;
					}
					break;
			}
			super.handleMessage(msg);
		}
	};
	
	InputMethodManager inputMethod;
	
	/**
	 * Last parsed reply from any of the three submit calls, written by their callbacks.
	 */
	SendDishCommentResult lastResult;
	
	/**
	 * Posts a new comment on dish rid, sent as saytext. The version tag joins the app version name
	 * and deviceId. Credentials go as HTTP Basic over "email:password" in UTF-8 and are left out
	 * when signed out.
	 */
	private void submitDishComment(String rid, String content) {
		String versionName = CommonUtils.getVersionName(QuickCommentActivity.this);
		String versionTag = "Version:meishij" + versionName + ";udid:" + deviceId;
		Map<String, String> postParams = new HashMap<String, String>();

		postParams.put("format", "json");
		postParams.put("id", rid);
		postParams.put("saytext", content);
		
		Map<String, String> httpHeaders= new HashMap<String, String>();
		try
		{
			if (UserSession.getInstance().userInfo != null) {
				String userPwd = UserSession.getInstance().userInfo.email + ":" 
						+ UserSession.getInstance().userInfo.password;
				String userAuth = "Basic " + Base64Encoder.encode(userPwd.getBytes("utf-8"));
				httpHeaders.put("Authorization", userAuth);
			}
		}
		catch (UnsupportedEncodingException e)
		{
			// UTF-8 is a standard charset on the platform, so this branch is not expected to run.
			e.printStackTrace();
		}
		
		UILApplication.dataManager.request("http://api.meishi.cc/v2/pub_pl.php", SendDishCommentResult.class, versionTag, 
				httpHeaders, postParams, new ContextResponseListener(QuickCommentActivity.this, "") {

			@Override
			public void onBaseResponse(Object object) {
				lastResult = (SendDishCommentResult) object;
				if (lastResult != null) {
					if (active) {
						// Only code 1 sets result 301 with send_result=success and finishes; for
						// any code, including 1, the server's msg is then shown as a toast.
						switch (lastResult.code) {
							case 1:
								// 发送成功了
								Intent data = new Intent();
								data.putExtra("send_result", "success");
								setResult(301, data);
								
								finish();
								
								break;
						}
						Toast.makeText(QuickCommentActivity.this, lastResult.msg, Toast.LENGTH_SHORT).show();
					}
				}
				
				// Runs on every successful response, including a null result or an inactive
				// activity, so the caller's indicator is closed.
				closeLoading();
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Network or parse failures show a generic toast and close the indicator; the
				// screen stays open with the text intact.
				Toast.makeText(QuickCommentActivity.this, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
				closeLoading();
			}
		});
	}

	/**
	 * Same flow as submitDishComment, but replies to comment rid, which is sent as plid.
	 */
	private void submitDishReply(String rid, String content) {
		String versionName = CommonUtils.getVersionName(QuickCommentActivity.this);
		String versionTag = "Version:meishij" + versionName + ";udid:" + deviceId;
		Map<String, String> postParams = new HashMap<String, String>();

		postParams.put("format", "json");
		postParams.put("plid", rid);
		postParams.put("saytext", content);
		
		Map<String, String> httpHeaders= new HashMap<String, String>();
		try
		{
			if (UserSession.getInstance().userInfo != null) {
				String userPwd = UserSession.getInstance().userInfo.email + ":" 
						+ UserSession.getInstance().userInfo.password;
				String userAuth = "Basic " + Base64Encoder.encode(userPwd.getBytes("utf-8"));
				httpHeaders.put("Authorization", userAuth);
			}
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		
		UILApplication.dataManager.request("http://api.meishi.cc/v2/reply_pl.php", SendDishCommentResult.class, versionTag, 
				httpHeaders, postParams, new ContextResponseListener(QuickCommentActivity.this, "") {

			@Override
			public void onBaseResponse(Object object) {
				lastResult = (SendDishCommentResult) object;
				if (lastResult != null) {
					if (active) {
						switch (lastResult.code) {
							case 1:
								// 发送成功了
								Intent data = new Intent();
								data.putExtra("send_result", "success");
								setResult(301, data);
								
								finish();
								
								break;
						}
						Toast.makeText(QuickCommentActivity.this, lastResult.msg, Toast.LENGTH_SHORT).show();
					}
				}
				
				closeLoading();
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(QuickCommentActivity.this, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
				closeLoading();
			}
		});
	}
	

	/**
	 * Comments on worksId and sends the text as content rather than saytext; rid is added only
	 * when this is a reply.
	 */
	private void submitWorksComment(String content) {
		String versionName = CommonUtils.getVersionName(QuickCommentActivity.this);
		String versionTag = "Version:meishij" + versionName + ";udid:" + deviceId;
		Map<String, String> postParams = new HashMap<String, String>();

		postParams.put("format", "json");
		postParams.put("cmid", worksId);
		if (replyId != null && !"".equals(replyId)) {
			postParams.put("rid", replyId);
		}
		postParams.put("content", content);
		
		Map<String, String> httpHeaders= new HashMap<String, String>();
		try
		{
			if (UserSession.getInstance().userInfo != null) {
				String userPwd = UserSession.getInstance().userInfo.email + ":" 
						+ UserSession.getInstance().userInfo.password;
				String userAuth = "Basic " + Base64Encoder.encode(userPwd.getBytes("utf-8"));
				httpHeaders.put("Authorization", userAuth);
			}
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		
		UILApplication.dataManager.request("http://api.meishi.cc/v2/pub_cook_pl.php", SendDishCommentResult.class, versionTag, 
				httpHeaders, postParams, new ContextResponseListener(QuickCommentActivity.this, "") {

			@Override
			public void onBaseResponse(Object object) {
				lastResult = (SendDishCommentResult) object;
				if (lastResult != null) {
					if (active) {
						switch (lastResult.code) {
							case 1:
								// 发送成功了
								Intent data = new Intent();
								data.putExtra("send_result", "success");
								setResult(301, data);
								
								finish();
								
								break;
						}
						Toast.makeText(QuickCommentActivity.this, lastResult.msg, Toast.LENGTH_SHORT).show();
					}
				}
				
				closeLoading();
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(QuickCommentActivity.this, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
				closeLoading();
			}
		});
	}
	
	/**
	 * Flipped on every Enter event, whether or not anything was sent.
	 */
	boolean sending;
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event)
	{
		boolean handled = false;
		// onKey receives both ACTION_DOWN and ACTION_UP for one press, and the action is not
		// checked. With the toggle below, one press sends at most once, and both events are
		// consumed.
		if (keyCode == KeyEvent.KEYCODE_ENTER)
		{
			// Only every other Enter event sends
			if (!sending) {
				if (UserSession.getInstance().userInfo == null) {
					new AlertDialog.Builder(QuickCommentActivity.this)  
						.setTitle("提示")  
						.setMessage("请登录后再进行此项操作")  
						.setPositiveButton("确认", new DialogInterface.OnClickListener() {  
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								Intent intent = new Intent(QuickCommentActivity.this, LoginActivityV2.class);
								startActivityForResult(intent, 100);
							}
						})  
						.setNegativeButton("取消",  
								new DialogInterface.OnClickListener() {  
									@Override  
									public void onClick(DialogInterface dialog, int which) {  
									}
								})
						.show();
				} else {
					String commentContent = commentInput.getEditableText().toString();
					
					int atLength = commentContent.length();
					
					String commentPreTxt = "@" + replyUserName;
					
					if (commentContent != null) {
						String trimContent = commentContent.trim();
						if (trimContent.length() > 0) {
							// Removes every "@name" occurrence, not just the prefix, and the
							// result is not trimmed again. For example, "@Ann nice" becomes "
							// nice".
							trimContent=trimContent.replace(commentPreTxt, "");
							if ("dish_comment".equals(commentType)) {
								submitDishComment(dishId, trimContent);
							} else if ("dish_reply_comment".equals(commentType)) {
								submitDishReply(replyCommentId, trimContent);
							} else if ("works_comment".equals(commentType)) {
								submitWorksComment(trimContent);
							}
							showLoading();
						} else {
							Toast.makeText(QuickCommentActivity.this, "请输入内容。", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(QuickCommentActivity.this, "请输入内容。", Toast.LENGTH_SHORT).show();
					}
				}
			}
			sending = !sending;
			handled = true;
		}
		return handled;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		restarted = false;
		// Request 100 is the login screen opened from the prompt. For results other than
		// RESULT_OK, if the user is now signed in, the avatar is refreshed and the pending text is
		// sent with the prefix stripped, as in onKey.
		if (requestCode == 100 && resultCode != RESULT_OK) {
			if (UserSession.getInstance().userInfo != null) {
				imageLoader.displayImage(UserSession.getInstance().userInfo.photo_40, userAvatar);
				
				String commentContent = commentInput.getEditableText().toString();
				int atLength = commentContent.length();
				String commentPreTxt = "@" + replyUserName;
				if (commentContent != null) {
					String trimContent = commentContent.trim();
					if (trimContent.length() > 0) {
						trimContent = trimContent.replace(commentPreTxt, "");
						if ("dish_comment".equals(commentType)) {
							submitDishComment(dishId, trimContent);
						} else if ("dish_reply_comment".equals(commentType)) {
							submitDishReply(replyCommentId, trimContent);
						} else if ("works_comment".equals(commentType)) {
							submitWorksComment(trimContent);
						}
						showLoading();
					} else {
						Toast.makeText(QuickCommentActivity.this, "请输入内容。", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(QuickCommentActivity.this, "请输入内容。", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
			// Back finishes the activity, and the key is still passed on to super.
			case KeyEvent.KEYCODE_BACK:
				finish();
				break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
