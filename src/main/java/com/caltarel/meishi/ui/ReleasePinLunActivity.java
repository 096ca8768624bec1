/*
 * Screen for writing a comment on a product, a work or a topic, chosen by the "type" intent extra,
 * with optional pictures for product reviews. onCreate reads the extras for that type, and
 * initViews sizes four picture slots and sets the picture limit. Chosen pictures come back through
 * onActivityResult into addPicture. They are held in the parallel lists picPaths and
 * selectedBitmaps, with picCount marking the next free slot, and removePicture shifts them down.
 * Sending runs on a background thread that posts form fields (and, for products, compressed JPEG
 * parts) through ImageUploadState, parses the reply into PinlunResult with Gson and hands it to
 * resultHandler, which closes the loading dialog and reports on the UI thread.
 */
package com.caltarel.meishi.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caltarel.meishi.AppConstants;
import com.caltarel.meishi.R;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.netresponse.PinlunResult;
import com.caltarel.meishi.publish.ImageUploadState;
import com.caltarel.meishi.publish.ImageUploadState.FilePart;
import com.caltarel.meishi.publish.ImageUploadState.UploadCallback;
import com.caltarel.meishi.util.BitmapUtils;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.util.DensityUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@SuppressWarnings("deprecation")
public class ReleasePinLunActivity extends BaseActivity implements OnClickListener{
	/**
	 * The four TYPE_ values are matched against the "type" intent extra; any other value,
	 * including the default 0, runs no argument reader and leaves pageTag empty and maxPicCount at
	 * 0.
	 */
	public static final int TYPE_PRODUCT = 11;//评论商品
	public static final int TYPE_TOPIC = 22;//评论话题
	public static final int TYPE_WORK = 33;//评论作品
	public static final int TYPE_EXTRA=44;
	
	/**
	 * Carried in Message.arg1, not in what, so resultHandler switches on arg1.
	 */
	public static final int MSG_SEND_FAILED=111;
	public static final int MSG_SEND_SUCCESS=222;
	private EditText contentEdit;
	private TextView sendButton;
	private LinearLayout picLine;
	private String productId, orderId;
	private String cookId, replyId;
	private String topicId, groupId, replyPostId;
	private String pageTag = "";
	private String content;
	
	/**
	 * Number of filled picture slots, which is also the index of the next empty slot; it stays in
	 * step with the sizes of picPaths and selectedBitmaps.
	 */
	private int picCount=0;
	/**
	 * Upper bound on pictures: 4 for products, 1 for works and topics, 0 when the type is unknown.
	 */
	private int maxPicCount=0;
	final int slotCountA = 2;
	final int slotCountB = 3;
	final int slotCountC = 4;
	private int pinlunType;
	List<String> picPaths= new ArrayList<String>();
	List<RelativeLayout> picSlots= new ArrayList<RelativeLayout>();
	List<ImageView> picImages= new ArrayList<ImageView>();
	List<ImageView> deleteButtons= new ArrayList<ImageView>();
	List<Bitmap> bitmapCache= new ArrayList<Bitmap>();
	
	private ImageUploadState uploader;
	
	private Dialog picDialog;//选择图片来源的对话框
	/**
	 * File URI handed to the camera screen as its output target; it is saved in
	 * onSaveInstanceState and restored in onCreate so a result arriving after the activity is
	 * recreated still finds the file.
	 */
	private Uri cameraUri;
	private String cameraPicPath;
	ProgressDialog loadingDialog;
	
	
	/**
	 * Built as a field, so it is bound to the looper of the thread that creates the activity, the
	 * main thread; the upload threads post here so toasts and closeLoading run on the UI thread.
	 */
	Handler resultHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			closeLoading();
			// Failures sent with sendEmptyMessage set only what, leaving arg1 at 0, so they are
			// handled by case 0 rather than by case MSG_SEND_FAILED.
			switch (msg.arg1) {
			case 0:
				Toast.makeText(ReleasePinLunActivity.this,"吃得太撑，稍后再试吧",Toast.LENGTH_SHORT).show();
				break;
			case MSG_SEND_FAILED:
				Toast.makeText(ReleasePinLunActivity.this,"评论失败",Toast.LENGTH_SHORT).show();
				break;
			case MSG_SEND_SUCCESS:
				PinlunResult pinlunResult = (PinlunResult)msg.obj;
				Toast.makeText(ReleasePinLunActivity.this, pinlunResult.msg, Toast.LENGTH_SHORT).show();
				// The screen closes only when the server code is positive; otherwise the server
				// message is shown and the user stays on the form with the text intact.
				if(pinlunResult.code>0){
					finish();
				}
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only cameraUri is restored; pictures already picked are not saved with the state.
		if(savedInstanceState!=null){
			cameraUri = savedInstanceState.getParcelable("camera_uri");
		}
		setContentView(R.layout.activity_release_pinlun);
		pinlunType = getIntent().getIntExtra("type", 0);
		// The argument readers run before initViews; they fill the fields, such as otherUser and
		// otherContent, that initViews uses to choose the title and hint.
		switch(pinlunType){
		case TYPE_PRODUCT:
			initProductArgs();
			break;
		case TYPE_TOPIC:
			initTopicArgs();
			break;
		case TYPE_WORK:
			initWorkArgs();
			break;
		}
		initViews();
	}

	
	
	private void initProductArgs() {
		pageTag = "PinglunShangPin";
    	productId = getIntent().getStringExtra("i");
    	orderId = getIntent().getStringExtra("oid");
    	// A product review needs at least one of product id and order id; both are sent, and
    	// either may be null.
    	if(TextUtils.isEmpty(productId)&&TextUtils.isEmpty(orderId)){
    		Toast.makeText(this, "数据传递错误", Toast.LENGTH_LONG).show();
    		// finish() does not stop onCreate, so initViews still runs on a finishing activity.
    		finish();
    	}
	}
	private void initWorkArgs() {
		pageTag = "PinglunZuoPin";
    	cookId = getIntent().getStringExtra("cid");
    	replyId = getIntent().getStringExtra("rid");//回复评论的Id
    	// otherUser and otherContent are both needed to show the quoted comment being replied to;
    	// if either is empty the screen acts as a plain comment.
    	otherUser = getIntent().getStringExtra("other_user");
    	otherContent = getIntent().getStringExtra("other_content");
    	if(TextUtils.isEmpty(cookId)){
    		Toast.makeText(this, "数据传递错误", Toast.LENGTH_LONG).show();
    		finish();
    	}
	}
	private void initTopicArgs() {
		pageTag = "PinglunHuaTi";
    	groupId = getIntent().getStringExtra("gid");
    	topicId = getIntent().getStringExtra("tid");
    	replyPostId = getIntent().getStringExtra("reply_post_id");//追加评论topic时，使用
    	otherUser = getIntent().getStringExtra("other_user");
    	otherContent = getIntent().getStringExtra("other_content");
    	// Group id and topic id are both required; reply_post_id is optional and is sent even when
    	// null.
    	if(pinlunType==0||(TextUtils.isEmpty(groupId)||TextUtils.isEmpty(topicId))){
    		Toast.makeText(this, "数据传递错误", Toast.LENGTH_LONG).show();
    		finish();
    	}
	}
	
	
	/**
	 * The four tappable slot frames, in order; index i lines up with picImages and deleteButtons
	 * at the same index.
	 */
	ArrayList<RelativeLayout> picContainers= new ArrayList<RelativeLayout>();
	private String otherUser;
	private String otherContent;
	
	private void initViews() {
		LinearLayout backButton = (LinearLayout) findViewById(R.id.ll_title_back);
		
		TextView preTitle = (TextView) findViewById(R.id.tv_pre_title);
		preTitle.setText(CommonUtils.getFourSpaces(getIntent()));
		TextView titleName = (TextView) findViewById(R.id.tv_title_middle);

		sendButton=((TextView)findViewById(R.id.tv_title_right));
		sendButton.setOnClickListener(this);
		
		TextView otherContentTV = (TextView) findViewById(R.id.tv_other_content);
		otherContentTV.setVisibility(View.GONE);
		contentEdit = (EditText) findViewById(R.id.et_content);
		contentEdit.setFocusable(true);
		contentEdit.setFocusableInTouchMode(true);
		contentEdit.requestFocus();
		contentEdit.performClick();
		contentEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Fires only when the length equals exactly 140, so the toast shows once on
				// reaching that length, not for every character after it.
				if(s.length()==140){
					Toast.makeText(ReleasePinLunActivity.this, "已经超出字数限制", Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Keeps the send button's selected look in step with whether the text is blank.
				refreshSendState();
			}
		});
		
		RelativeLayout addPic1 = (RelativeLayout) findViewById(R.id.rl_add_pic_1);
		RelativeLayout addPic2 = (RelativeLayout) findViewById(R.id.rl_add_pic_2);
		RelativeLayout addPic3 = (RelativeLayout) findViewById(R.id.rl_add_pic_3);
		RelativeLayout addPic4 = (RelativeLayout) findViewById(R.id.rl_add_pic_4);
		
		picContainers.add(addPic1);
		picContainers.add(addPic2);
		picContainers.add(addPic3);
		picContainers.add(addPic4);
		
		// The four slots share the screen width minus 23dp of margins; e.g. a 1080px width at
		// density 3 gives (1080-69)/4 = 252px per slot, and the inner image is 252-27 = 225px.
		int temp= DensityUtils.dipToPx(this, 23f);
		int rlPicWidth = (displayWidth-temp)/4;
		for (int i = 0; i < picContainers.size(); i++) {
			picContainers.get(i).getLayoutParams().width = rlPicWidth;
			picContainers.get(i).getLayoutParams().height = rlPicWidth;
			picContainers.get(i).setOnClickListener(this);
			picContainers.get(i).setClickable(true);
		}
		int ivPicWidth = rlPicWidth - DensityUtils.dipToPx(this, 9f);
		ImageView ivPic1 = (ImageView) findViewById(R.id.iv_add_pic_1);
		ImageView ivPic2 = (ImageView) findViewById(R.id.iv_add_pic_2);
		ImageView ivPic3 = (ImageView) findViewById(R.id.iv_add_pic_3);
		ImageView ivPic4 = (ImageView) findViewById(R.id.iv_add_pic_4);
		
		picImages.add(ivPic1);
		picImages.add(ivPic2);
		picImages.add(ivPic3);
		picImages.add(ivPic4);
		for (int i = 0; i < picImages.size(); i++) {
			picImages.get(i).getLayoutParams().width = ivPicWidth;
			picImages.get(i).getLayoutParams().height = ivPicWidth;
		}
		ImageView deletePic1 = (ImageView) findViewById(R.id.iv_delete_pic_1);
		ImageView deletePic2 = (ImageView) findViewById(R.id.iv_delete_pic_2);
		ImageView deletePic3 = (ImageView) findViewById(R.id.iv_delete_pic_3);
		ImageView deletePic4 = (ImageView) findViewById(R.id.iv_delete_pic_4);
		
		deleteButtons.add(deletePic1);
		deleteButtons.add(deletePic2);
		deleteButtons.add(deletePic3);
		deleteButtons.add(deletePic4);
		for (int i = 0; i < deleteButtons.size(); i++) {
			deleteButtons.get(i).setClickable(true);
			deleteButtons.get(i).setOnClickListener(this);
			// Delete buttons stay hidden until addPicture fills their slot.
			deleteButtons.get(i).setVisibility(View.GONE);
		}
		// Only the first slot starts visible; addPicture reveals each next slot as pictures are
		// added.
		addPic1.setVisibility(View.VISIBLE);
		
		sendButton.setText("发送");
		sendButton.setOnClickListener(this);
		
		backButton.setOnClickListener(this);
		picLine = (LinearLayout)findViewById(R.id.ll_pic_line);
		switch(pinlunType){
		case TYPE_PRODUCT:
			maxPicCount=4;
			titleName.setText("晒单");
			contentEdit.setHint("在此输入你的评价");
			// Only product reviews show the picture row; for works and topics it is hidden, even
			// though maxPicCount is 1.
			picLine.setVisibility(View.VISIBLE);
			break;
		case TYPE_WORK:
			picLine.setVisibility(View.GONE);
			maxPicCount=1;
			titleName.setText("评论作品");
			if(TextUtils.isEmpty(otherUser)||TextUtils.isEmpty(otherContent)){
				otherContentTV.setVisibility(View.GONE);
			}else{
				titleName.setText("回复评论");
				otherContentTV.setText(otherUser+":"+otherContent);
				otherContentTV.setVisibility(View.VISIBLE);			
			}
			contentEdit.setHint("在此输入你的评论");
			break;
		case TYPE_TOPIC:
			picLine.setVisibility(View.GONE);
			maxPicCount=1;
			titleName.setText("评论话题");
			if(TextUtils.isEmpty(otherUser)||TextUtils.isEmpty(otherContent)){
				
				contentEdit.setHint("在此输入你的评论");
			}else{
				titleName.setText("回复评论");
				contentEdit.setHint("在此输入你的回复");
				otherContentTV.setText(otherUser+":"+otherContent);
				otherContentTV.setVisibility(View.VISIBLE);			
			}
			break;
		}
		
		// Sets the initial send-button look, since the TextWatcher fires only on later edits.
		refreshSendState();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_title_back:
			StatisticsHelper.logEvent(this, pageTag, "cancel_Pinglun_click");
			finish();
			break;
		case R.id.rl_add_pic_1:
		case R.id.rl_add_pic_2:
		case R.id.rl_add_pic_3:
		case R.id.rl_add_pic_4:
			StatisticsHelper.logEvent(this, pageTag, "pop_addPic_dialog_click");
			showPicSelectDialog();
			break;
		// Each delete button passes its fixed slot index; removePicture then shifts the later
		// pictures down.
		case R.id.iv_delete_pic_1:
			StatisticsHelper.logEvent(this, pageTag, "delete_pic_click");
			removePicture(0);
			break;
		case R.id.iv_delete_pic_2:
			StatisticsHelper.logEvent(this, pageTag, "delete_pic_click");
			removePicture(1);
			break;
		case R.id.iv_delete_pic_3:
			StatisticsHelper.logEvent(this, pageTag, "delete_pic_click");
			removePicture(2);
			break;
		case R.id.iv_delete_pic_4:
			StatisticsHelper.logEvent(this, pageTag, "delete_pic_click");
			removePicture(3);
			break;
		case R.id.tv_title_right:
			StatisticsHelper.logEvent(this, pageTag, "Send_Pinglun_click");
			// Each type has its own submit method with its own endpoint and field names; an
			// unknown type sends nothing.
			switch(pinlunType){
			case TYPE_PRODUCT:
				submitProductComment();
				break;
			case TYPE_WORK:
				submitWorkComment();
				break;
			case TYPE_TOPIC:
				submitTopicReply();
				break;
			}
			break;
		}
	}
	
	private void submitProductComment() {
		// Stored in the field because the background thread reads content after this method
		// returns.
		content = contentEdit.getText().toString();
		// An empty text blocks sending here; the selected state of the button does not stop the
		// click.
		if (TextUtils.isEmpty(content)) {
			Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
			return;
		}else if(!isNetWork(this)){
			Toast.makeText(this,"吃得太撑，稍后再试吧",Toast.LENGTH_SHORT).show();
		}else{
			showLoading();
			new Thread(){
				public void run() {
					Map<String, String> map = new HashMap<String, String>();
					map.put("i", productId);
					map.put("oid", orderId);
					map.put("word", content);
					//如有图片，
					try {
						List<FilePart> fileParts = new ArrayList<FilePart>();
						// FilePart is an inner class of ImageUploadState and needs an uploader
						// instance, so the uploader is built first and the parts are then added to
						// the same list object it was given.
						uploader = new ImageUploadState(ReleasePinLunActivity.this, UserSession.getInstance().userInfo.email
								, UserSession.getInstance().userInfo.password, "http://api.service.example/v5/pub_shaidan.php?format=json", map, fileParts);
						if(picPaths.size()>0){
							for(int i=0;i<picPaths.size();i++){
								// Each chosen picture is shrunk and re-encoded to a temp JPEG
								// before upload; the parts are named img_0, img_1 and so on in
								// slot order.
								String compressPath=compressToTempFile(picPaths.get(i));
								FilePart part = uploader.new FilePart(compressPath, "image/jpeg", "img_"+i);
								fileParts.add(part);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						uploader.upload(new UploadCallback() {
							@Override
							public void onResponse(String response) {
								Gson gson = new Gson();
								PinlunResult commentResult = null;
								try {
									// A reply that is not valid JSON, or that parses to null, is
									// reported as a failure; only a parsed PinlunResult goes to
									// the handler as success.
									commentResult = gson.fromJson(response, PinlunResult.class);
								} catch (JsonSyntaxException e) {
									resultHandler.sendEmptyMessage(MSG_SEND_FAILED);
								}
								if(commentResult==null){
									resultHandler.sendEmptyMessage(MSG_SEND_FAILED);
									
								}else{
									Message msg = Message.obtain();
									msg.arg1=MSG_SEND_SUCCESS;
									msg.obj=commentResult;
									resultHandler.sendMessage(msg);								
								}
							}
						});
					} catch (IOException e) {
						e.printStackTrace();
						resultHandler.sendEmptyMessage(MSG_SEND_FAILED);
					}
				};
			}.start();
		}
	}


	private void submitWorkComment() {
		
		content = contentEdit.getText().toString();
		if (TextUtils.isEmpty(content)) {
			Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
		}else if(!isNetWork(this)){
			Toast.makeText(this,"吃得太撑，稍后再试吧",Toast.LENGTH_SHORT).show();
		}else{
			showLoading();
			new Thread(){
				public void run() {
					Map<String, String> map = new HashMap<String, String>();
					// rid is included only when replying to a comment; a plain comment on the work
					// sends just cid and content.
					if(!TextUtils.isEmpty(replyId)){
						map.put("rid", replyId);
					}
					map.put("cid", cookId);
					map.put("content", content);
					try {
						ArrayList<FilePart> fileParts = new ArrayList<FilePart>();
						uploader = new ImageUploadState(ReleasePinLunActivity.this, UserSession.getInstance().userInfo.email
								, UserSession.getInstance().userInfo.password, "http://api.service.example/v5/post_comment_cook_my.php?format=json", map, fileParts);
						uploader.upload(new UploadCallback() {
							@Override
							public void onResponse(String response) {
								Gson gson = new Gson();
								PinlunResult commentResult = null;
								try {
									commentResult = gson.fromJson(response, PinlunResult.class);
								} catch (JsonSyntaxException e) {
									resultHandler.sendEmptyMessage(MSG_SEND_FAILED);
								}
								if(commentResult==null){
									resultHandler.sendEmptyMessage(MSG_SEND_FAILED);
									
								}else{
									Message msg = Message.obtain();
									msg.arg1=MSG_SEND_SUCCESS;
									msg.obj=commentResult;
									resultHandler.sendMessage(msg);								
								}
							}
						});
					} catch (IOException e) {
						e.printStackTrace();
						resultHandler.sendEmptyMessage(MSG_SEND_FAILED);
					}
				};
			}.start();
		}
	}
	
	private void submitTopicReply() {
		
		content = contentEdit.getText().toString();
		// Uses isBlank rather than isEmpty, so whitespace-only text is refused for topics while
		// the other two types accept it.
		if (CommonUtils.isBlank(content)) {
			Toast.makeText(this, "请输入文字内容", Toast.LENGTH_SHORT).show();
			return;
		}else if(!isNetWork(this)){
			Toast.makeText(this,"吃得太撑，稍后再试吧",Toast.LENGTH_SHORT).show();
		}else{
			showLoading();
			new Thread(){
				public void run() {
					Map<String, String> map = new HashMap<String, String>();
					map.put("gid", groupId);
					map.put("tid", topicId);
					map.put("reply_post_id", replyPostId);
					map.put("content", content);

					try {
						// Topic replies send no pictures; the empty parts list is still passed to
						// the uploader.
						ArrayList<FilePart> fileParts = new ArrayList<FilePart>();
						uploader = new ImageUploadState(ReleasePinLunActivity.this, UserSession.getInstance().userInfo.email
								, UserSession.getInstance().userInfo.password, "http://api.service.example/v5/post_comment.php?format=json", map, fileParts);
						uploader.upload(new UploadCallback() {
							@Override
							public void onResponse(String response) {
								Gson gson = new Gson();
								PinlunResult commentResult = null;
								try {
									commentResult = gson.fromJson(response, PinlunResult.class);
								} catch (JsonSyntaxException e) {
									resultHandler.sendEmptyMessage(MSG_SEND_FAILED);
								}
								if(commentResult==null){
									resultHandler.sendEmptyMessage(MSG_SEND_FAILED);
									
								}else{
									Message msg = Message.obtain();
									msg.arg1=MSG_SEND_SUCCESS;
									msg.obj=commentResult;
									resultHandler.sendMessage(msg);								
								}
							}
						});
					} catch (IOException e) {
						e.printStackTrace();
						resultHandler.sendEmptyMessage(MSG_SEND_FAILED);
					}
				};
			}.start();
		}
	}
	
	
	
	/*********************************************************************
	 * 选择图片的方式对话框
	 ********************************************************************/
	List<Bitmap> selectedBitmaps = new ArrayList<Bitmap>();

	private void showPicSelectDialog() {
		// A new dialog is built on every tap; the picDialog field always points at the latest one.
		picDialog = new Dialog(this, R.style.dialog_translucent2);
		picDialog.setContentView(R.layout.dialog_pic_select);
		picDialog.show();
		// Tapping the root area around the buttons dismisses the dialog.
		picDialog.findViewById(R.id.rl_root).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(picDialog!=null&&picDialog.isShowing()){
					picDialog.dismiss();
				}
			}
		});
		
		picDialog.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(picDialog.isShowing()){
					picDialog.dismiss();
				};
			}
		});
		picDialog.findViewById(R.id.btn_album).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				StatisticsHelper.logEvent(ReleasePinLunActivity.this, pageTag, "img_album_click");
				Intent intent = new Intent(ReleasePinLunActivity.this,ImgSelectActivity.class);
				// The album screen gets the current count and the limit, so it can cap how many
				// more pictures it returns.
				intent.putExtra("PicCount",picCount);
				intent.putExtra("MaxCount",maxPicCount);
				startActivityForResult(intent, 2);
				picDialog.dismiss();
			}
		});
		picDialog.findViewById(R.id.btn_camera).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				StatisticsHelper.logEvent(ReleasePinLunActivity.this, pageTag, "img_camera_click");
				Intent intent = new Intent(ReleasePinLunActivity.this,TakePhotoActivity.class);
				DateFormat formatter = new DateFormat();  
				// The file name comes from the current time to the second, so it is unique per
				// capture unless two shots fall in the same second.
				String cameraPicName =  formatter.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
				File cameraPicDIR = new File(AppConstants.externalMeishijDir);
				if (!cameraPicDIR.exists()) {
					cameraPicDIR.mkdirs();
				}
				File outFile = new File(cameraPicDIR, cameraPicName);
				// The URI is kept in a field because the camera result is matched in
				// onActivityResult by request code only and carries no path.
				cameraUri = Uri.parse("file://"+ outFile.getAbsolutePath());
				intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
				startActivityForResult(intent, 3);
				picDialog.dismiss();
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, so the slots stay unchanged.
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case 2:
				if(data!=null){
					// The album screen returns the chosen paths as a serializable list under
					// "fileInfo"; each path is added in order.
					ArrayList<String> fileInfo= (ArrayList<String>) data.getSerializableExtra("fileInfo");
					if(fileInfo!=null&&fileInfo.size()>0){
						for(String path:fileInfo){
							addPicture(path);
						}
					}
				}
				break;
			case 3:
				if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
					// The stored file URI is turned back into a plain path by dropping its scheme
					// before loading.
					cameraPicPath = cameraUri.toString().replace("file://", "");
					addPicture(cameraPicPath);
				}
				break;
			}
			
		}
	}
	
	/**
	 * Loads the picture and, on success, appends it to both parallel lists and fills slot
	 * picCount; e.g. with a limit of 4 and picCount 0, slot 0 shows the image and its delete
	 * button, picCount becomes 1, and slot 1 is revealed.
	 */
	public void addPicture(String filePath){
		Bitmap bitmap = BitmapUtils.loadBitmap(filePath);
		// A null bitmap means the file could not be decoded; nothing is added and a format error
		// toast is shown.
		if(bitmap!=null){
			selectedBitmaps.add(bitmap);
			picPaths.add(filePath);
			picContainers.get(picCount).setVisibility(View.VISIBLE);

			// A filled slot stops responding to taps, so only the empty slot after it opens the
			// picker.
			picContainers.get(picCount).setClickable(false);

			picImages.get(picCount).setVisibility(View.VISIBLE);
			picImages.get(picCount).setImageBitmap(bitmap);

			deleteButtons.get(picCount).setVisibility(View.VISIBLE);
			picCount++;
			// The next slot is revealed only while under the limit, so with a limit of 1 no
			// further slot appears.
			if(picCount<maxPicCount){
				picContainers.get(picCount).setVisibility(View.VISIBLE);
			}
		}else{
			Toast.makeText(ReleasePinLunActivity.this, "图片格式错误", Toast.LENGTH_SHORT).show();
		}
		
	}
	
	/**
	 * Removes picture index by shrinking the lists and redrawing the remaining bitmaps from slot
	 * 0, then turns the last formerly filled slot back into the empty add slot. E.g. with three
	 * pictures, removing index 1 makes picCount 2, hides delete button 2, redraws slots 0 and 1,
	 * resets slot 2 to the add icon and hides slot 3.
	 */
	private void removePicture(int index){
		picCount--;
		// The button hidden is the one for the last filled slot, not index, since the pictures
		// after index move down one slot.
		deleteButtons.get(picCount).setVisibility(View.GONE);
		picPaths.remove(index);
		selectedBitmaps.remove(index);
		for(int i=0;i<selectedBitmaps.size();i++){
			picImages.get(i).setImageBitmap(selectedBitmaps.get(i));
		}
		// The freed slot shows the add-picture icon again and becomes clickable, so it acts as the
		// picker entry.
		picImages.get(picCount).setImageResource(R.drawable.add_pic);
		if(picCount<maxPicCount){
			picContainers.get(picCount).setVisibility(View.VISIBLE);
			picContainers.get(picCount).setClickable(true);
		}
		// Hides the slot after the new empty one, which was the add slot before this removal, so
		// only one empty slot shows.
		if(picCount+1<maxPicCount){
			picContainers.get(picCount+1).setVisibility(View.GONE);
		}
	}
	
	
	/*****************************************************************
	 * 图片处理
	 * ***************************************************************/
	private String compressToTempFile(String path){
		
		// Works from a thumbnail-sized bitmap, so the uploaded file is smaller than the picked
		// original.
		Bitmap bitmap = BitmapUtils.loadThumbnail(path);
		String fileName =AppConstants.externalMeishijDir+"Temp/img/";
		File file = new File(fileName);
		if(!file.exists()){
			file.mkdirs();
		}
		// Named by the current time in milliseconds, with no extension, inside the Temp/img folder
		// under the app's external directory.
		File outputFile = new File(file,System.currentTimeMillis()+"");
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(outputFile);
			// Quality 90 JPEG; the returned path is used as an image/jpeg part.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
		} catch (FileNotFoundException e) {
		} finally {
			if (null != fos) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}
		// The path is returned whether or not the write succeeded.
		return outputFile.getAbsolutePath();
	}
	
	/**
	 * Only changes the button's selected look for blank versus non-blank text; each submit method
	 * checks the text again itself.
	 */
	public void refreshSendState() {
		String content = contentEdit.getText().toString();
		if (CommonUtils.isBlank(content)) {
			sendButton.setSelected(false);
		} else {
			sendButton.setSelected(true);
		}
	}
	

	
	@Override
	protected void onResume() {
		// Page statistics are keyed by pageTag, which the argument reader for the type sets; for
		// an unknown type the key is the empty string.
		StatisticsHelper.recordEvent(pageTag);
		StatisticsHelper.logEvent(this, pageTag, "page_show");
		super.onResume();
	}
	@Override
	protected void onPause() {
		StatisticsHelper.recordPageView(pageTag);
		super.onPause();
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with the restore in onCreate so the camera target survives the activity being
		// recreated while the camera screen is open.
		outState.putParcelable("camera_uri", cameraUri);
	}
}
