/*
 * Lets the user tag the last image of a publishing flow with up to four draggable labels of types
 * 1, 2 and 3 (only one of type 3 is allowed), shows suggestions fetched from a server while a
 * label is typed, and passes the labels on as JSON. Image paths and saved labels arrive in a
 * serialized SendResponseMode extra; its PicTag string is turned back into label views after the
 * first layout and rewritten when the user goes forward to ReleaseLastActivity or back. The
 * keyboard is never queried directly: a global layout listener compares the scroll view's current
 * height with the one recorded at first layout to decide whether the edit panel shows and whether
 * labels can be dragged. currentLabel ties the text field, the delete popup and the label being
 * edited together.
 */
package com.caltarel.meishi.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caltarel.meishi.R;
import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.codec.Base64Encoder;
import com.caltarel.meishi.net.ContextResponseListener;
import com.caltarel.meishi.util.ApiRequestParams;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.util.DensityUtils;
import com.caltarel.meishi.mode.AssociateInfo;
import com.caltarel.meishi.mode.LabelInfo;
import com.caltarel.meishi.netresponse.AssociateResult;
import com.caltarel.meishi.netresponse.SendResponseMode;
import com.caltarel.meishi.view.LabelView;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

/**
 * 标签编辑页面
 */
public class ReleaseLabelActivity extends BaseActivity {
	/**
	 * Upper bound checked by each add button in OnClick before addLabel runs; the fifth tap only
	 * shows a toast.
	 */
	static final int MAX_LABEL_COUNT = 4;
	private SendResponseMode releaseMode;
	private RelativeLayout rootLayout;
	private ScrollView scrollView;
	private RelativeLayout labelContainer;
	private View bottomLayout;
	private View foodPanel;
	private View namePanel;
	private View placePanel;
	private LinearLayout editPanel;
	private EditText editText;
	private ImageView imageView;
	private TextView rightTitleText;
	private TextView middleTitleText;
	private InputMethodManager inputMethodManager;
	private String imagePath;
	private Bitmap bitmap;
	ArrayList<LabelView> labels = new ArrayList<LabelView>();	//标签列表
	/**
	 * Scratch list for labels that must leave labels; they are collected here and removed after
	 * the loop, because removing from labels inside its own for-each would throw
	 * ConcurrentModificationException.
	 */
	ArrayList<LabelView> pendingRemoval = new ArrayList<LabelView>();
	/**
	 * Label that the edit field writes into, that the delete popup removes and that
	 * showLabelEditor opens; set only by addLabel in this class.
	 */
	public LabelView currentLabel;																//当前操作标签
	/**
	 * Sent as the "type" parameter of suggestion requests; set to "shicai" for type 1 and "recipe"
	 * for type 2, and left unchanged for type 3, so a type-3 label reuses the previous value or
	 * null.
	 */
	String labelType;																//当前添加标签的类别
	private PopupWindow deletePopup;
	/**
	 * Set once and never reset, so the first time the keyboard closes on an empty current label
	 * that label is kept; on later closes an empty current label is removed unless layoutPasses is
	 * above 1.
	 */
	boolean firstLabelKept = false;
	/**
	 * Counts keyboard-hidden layout passes made while the edit panel was visible; reset to 0 each
	 * time the keyboard is detected as shown.
	 */
	int layoutPasses = 0;
	/**
	 * Set once, in the first scroll-view layout whose height is neither 0 nor the full display
	 * height; every later keyboard check is measured against it.
	 */
	private int scrollHeight;														// 编辑状态时scroll的高度
	private int statusBarHeight;													// 状态栏高度
	Gson gson = new Gson();

	ListView associateList;															// 联想列表
	AssociateAdapter associateAdapter;												// 联想列表适配器
	boolean hasPlaceLabel = false;													//是否有地点标签
	/**
	 * lastWords and lastLabelType hold the last request sent, so requestAssociate skips a repeat
	 * of the same keyword and type.
	 */
	String lastWords = null;
	String lastLabelType = null;													//last查询的参数
	boolean hasInvalidChar;
	int editTop;
	int savedIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSwipeBackEnable(false);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		setContentView(R.layout.activity_release_label);

		releaseMode = (SendResponseMode) getIntent().getSerializableExtra("mode");

		// A mode that already went past step 22 and was not reached by pressing back jumps
		// straight on to the final screen; the rest of onCreate still runs, so this page is ready
		// when that screen returns.
		if (!releaseMode.isBackPressed && releaseMode.step > 22) {
			Intent intent = new Intent(ReleaseLabelActivity.this, ReleaseLastActivity.class);
			intent.putExtra("mode", releaseMode);
			startActivityForResult(intent, 100);
		}
		//统一指定step为22
		releaseMode.step = 22;

		// Only the last path in now_path is labelled; an empty list would throw here.
		imagePath = releaseMode.now_path.get(releaseMode.now_path.size() -1);

		if(TextUtils.isEmpty(imagePath)){ //容错
			// finish only schedules closing the activity; the decode and view setup below still
			// run.
			finish();
		}

		bitmap = BitmapFactory.decodeFile(imagePath);

		initViews();
	}

	private void initViews() {
		middleTitleText = (TextView) findViewById(R.id.tv_title_middle);
		middleTitleText.setText("加标签");
		rightTitleText = (TextView) findViewById(R.id.tv_title_right);
		rightTitleText.setText("下一步");
		labelContainer = (RelativeLayout) findViewById(R.id.rl_img_content);
		editPanel = (LinearLayout) findViewById(R.id.ll_edit);
		editText = (EditText) findViewById(R.id.et_edit_text);
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Any of these editor actions closes the keyboard, and returning false lets the
				// field's default handling run too; the layout listener then notices the height
				// change and hides the edit panel.
				if(actionId == EditorInfo.IME_ACTION_NONE ||
								actionId == EditorInfo.IME_ACTION_UNSPECIFIED ||
								actionId == EditorInfo.IME_ACTION_DONE ||
								actionId == EditorInfo.IME_ACTION_GO ||
								actionId == EditorInfo.IME_ACTION_NEXT){
					hideKeyboard();
				}
				return false;
			}
		});
		rootLayout = (RelativeLayout) findViewById(R.id.rl_root);
		scrollView = (ScrollView) findViewById(R.id.sv_root);
		bottomLayout = findViewById(R.id.ll_bottom);
		foodPanel = findViewById(R.id.rl_food);
		namePanel = findViewById(R.id.rl_name);
		associateList = (ListView) findViewById(R.id.lv_levo);
		placePanel = findViewById(R.id.rl_place);
		associateAdapter = new AssociateAdapter(null);
		associateList.setAdapter(associateAdapter);
		associateList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				StatisticsHelper.logEvent(ReleaseLabelActivity.this, "ReleaseLabel", "relation_item_click_" + position);
				// Picking a suggestion clears the list first, then puts its title in the field;
				// that setText fires onTextChanged, which updates currentLabel and may request
				// suggestions for the new text.
				AssociateInfo info = (AssociateInfo) associateAdapter.getItem(position);

				if(editText.getVisibility() == View.VISIBLE){
					associateAdapter.setItems(null);
					editText.setText(info.title);
					inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
				}
			}
		});
		statusBarHeight = getStatusHeight(this);
		DensityUtils.adjustLayout(editPanel);
		// First guess for the panel under the square image: display height minus the 48dp title
		// bar, the image (as tall as the display is wide) and the status bar, e.g. 1920 - 144 -
		// 1080 - 72 = 624 px at density 3; the first layout pass replaces it with a measured
		// value.
		bottomLayout.getLayoutParams().height = displayHeight - DensityUtils.dpToPx(this, 48.0F) - displayWidth - statusBarHeight;
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String input = s.toString();
				// Rebuilds the text without rejected characters; if anything was dropped, setText
				// re-enters this method with the filtered text, and that second call, now clean,
				// updates the label.
				hasInvalidChar = false;
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < input.length(); i++) {
					char ch = input.charAt(i);

					// isValidChar rejects all surrogate halves, so a character outside the basic
					// plane such as an emoji is dropped whole, e.g. "ab" followed by an emoji
					// becomes "ab".
					if (!isValidChar(ch)) {
						hasInvalidChar = true;
						continue;
					}

					sb.append(ch);
				}
				if (hasInvalidChar) {
					editText.setText(sb);
					editText.invalidate();
					editText.setSelection(sb.length());
					Toast.makeText(ReleaseLabelActivity.this, "不支持表情输入", Toast.LENGTH_SHORT).show();
				} else {
					if (currentLabel != null) {
						currentLabel.setLabelText(sb.toString());
						if (!TextUtils.isEmpty(sb.toString())) {
							// An empty field updates the label but sends no suggestion request.
							requestAssociate(sb.toString());
						}
						//ITEMVIEW跟随字体改变位置
						showDelete(currentLabel);
					}
				}

			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}
			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		scrollView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Consuming every touch stops the user from dragging the scroll view; it moves
				// only through smoothScrollTo in showLabelEditor.
				return true;
			}
		});
		scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				int visibleHeight = scrollView.getHeight();

				// A height of 0 means layout has not run, and full display height is not a usable
				// reference, so the listener waits for a later pass.
				if (0 == visibleHeight || visibleHeight == displayHeight) {
					return;
				}
				scrollHeight = visibleHeight;
				//初始时的布局
				int listHeight = scrollHeight - DensityUtils.dpToPx(ReleaseLabelActivity.this, 48.0F) - displayWidth;
				bottomLayout.getLayoutParams().height = listHeight;
				foodPanel.getLayoutParams().height = listHeight;
				namePanel.getLayoutParams().height = listHeight;
				placePanel.getLayoutParams().height = listHeight;
				if(!TextUtils.isEmpty(releaseMode.PicTag)){
					// Labels stored as JSON are recreated only here, once, so that
					// displayWidth-based positions are applied after the container has been laid
					// out.
					List<LabelInfo> storedLabels = gson.fromJson(releaseMode.PicTag, new TypeToken<List<LabelInfo>>(){}.getType());
					for (LabelInfo labelInfo : storedLabels) {
						if(labelInfo.type == 3){ // 地点标签
							hasPlaceLabel = true;
						}
						LabelView label = new LabelView(ReleaseLabelActivity.this);
						if(!TextUtils.isEmpty(labelInfo.text)){
							label.setLabelText(labelInfo.text);
						}
						labelContainer.addView(label);
						labels.add(label);
						label.setType(labelInfo.type);
						// Stored x and y are fractions of the image side, and both scale by
						// displayWidth because the image is square, e.g. x = 0.5 on a 1080 px wide
						// display gives 540 px.
						label.setPosition((int)(labelInfo.x * displayWidth), (int)(labelInfo.y * displayWidth));
						label.postInvalidate();
					}
				}
				// Removed after the first useful pass so scrollHeight and the saved labels are not
				// set up again on every layout.
				scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
		rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				int visibleHeight = ((ScrollView) rootLayout.getParent()).getHeight();

				// The scroll view height equal to scrollHeight, or differing from it by exactly
				// the status bar, is read as keyboard hidden; any other height is read as keyboard
				// shown.
				if ((0 != scrollHeight && scrollHeight == statusBarHeight + visibleHeight)
					|| scrollHeight == visibleHeight) {
					//键盘隐藏时,隐藏输入框
					if (editPanel.getVisibility() == View.VISIBLE) {
						layoutPasses++;
						// Hiding the panel here also dismisses the delete popup, so closing the
						// keyboard by any means ends editing.
						hideEditPanel();
						//移除空的标签view
						for (LabelView label : labels) {
							//标签文字为空移除凋
							if (TextUtils.isEmpty(label.getText())) {
								//针对第二次进入该方法并且该label为currentLabel则跳过
								if(label == currentLabel && layoutPasses > 1){
									continue;
								} else if(label == currentLabel && !firstLabelKept){
									firstLabelKept = true;
									continue;
								} else{
									if (label.getType() == 3) {
										hasPlaceLabel = false;
									}
									pendingRemoval.add(label);
									labelContainer.removeView(label);
								}
							}
						}
						labels.removeAll(pendingRemoval);
						pendingRemoval.clear();
					}
					associateList.setVisibility(View.GONE);
					//标签空间复原
					for (LabelView label : labels) {
						// With the keyboard closed labels can be dragged again; with it open the
						// branch below turns dragging off so labels stay put while text is typed.
						label.restoreLayout();
						label.setDragEnabled(true);
					}
				} else {
					//键盘弹出
					if (editPanel.getVisibility() == View.GONE) {
						layoutPasses = 0;//重置
						//显示输入框
						showLabelEditor();
						associateList.setVisibility(View.VISIBLE);
					}
					// 標籤空間壓縮
					for (LabelView label : labels) {
						label.restoreLayout();
						label.setDragEnabled(false);
					}
				}
			}
		});
		imageView = (ImageView) findViewById(R.id.img);
		// Making the image as tall as the display is wide gives the square area that label
		// coordinates are scaled to.
		imageView.getLayoutParams().height = displayWidth;
		imageView.setImageBitmap(bitmap);

		//返回键
		findViewById(R.id.ll_title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatisticsHelper.logEvent(ReleaseLabelActivity.this, "ReleaseLabel", "back_click");
				onBackPressed();
			}
		});
	}

	/** 获取当前Activity的状态栏高度 */
	@Override
	public int getStatusHeight(Activity activity) {
		int statusHeight = 0;
		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// The top of the window's visible frame is the status bar height once the window is laid
		// out; it can be 0 earlier, as in onCreate, hence the fallback.
		statusHeight = frame.top;
		if (0 == statusHeight) {
			Class<?> dimenClass = null;
			try {
				// Fallback reads the status_bar_height dimension id from the platform's internal
				// resource class by reflection; any failure is only printed and the method returns
				// 0.
				dimenClass = Class.forName("com.android.internal.R$dimen");
				Object dimen = dimenClass.newInstance();
				int dimenId = Integer.parseInt(dimenClass.getField("status_bar_height").get(dimen).toString());
				statusHeight = activity.getResources().getDimensionPixelSize(dimenId);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}
		}
		return statusHeight;
	}

	/** 监听点击事件 */
	public void OnClick(View v) {
		// The three add buttons share one pattern: check the count, log a statistics event for
		// types 1 and 2, then call addLabel with the type number.
		switch (v.getId()) {
			case R.id.btn_food:
				if (labels.size() < MAX_LABEL_COUNT) {
					StatisticsHelper.logEvent(ReleaseLabelActivity.this, "ReleaseLabel", "add_shicai_label_click");
					addLabel(1);
				} else {
					Toast.makeText(this, "最多添加" + MAX_LABEL_COUNT + "个标签哦", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.btn_name:
				if (labels.size() < MAX_LABEL_COUNT) {
					StatisticsHelper.logEvent(ReleaseLabelActivity.this, "ReleaseLabel", "add_caipu_label_click");
					addLabel(2);
				} else {
					Toast.makeText(this, "最多添加" + MAX_LABEL_COUNT + "个标签哦", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.btn_place:
				if (labels.size() < MAX_LABEL_COUNT) {
					addLabel(3);
				} else {
					Toast.makeText(this, "最多添加" + MAX_LABEL_COUNT + "个标签哦", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.tv_title_right:
				StatisticsHelper.logEvent(ReleaseLabelActivity.this, "ReleaseLabel", "next_click");
				Intent intent = new Intent(this, ReleaseLastActivity.class);
				// Runs when labels exist or a PicTag was already stored, so deleting every
				// restored label still overwrites PicTag, e.g. with "[]", instead of leaving the
				// old labels.
				if(labels.size() > 0 || releaseMode.PicTag != null){
					List<LabelInfo> toBeStored = new ArrayList<LabelInfo>();
					for (LabelView label : labels) {
						LabelInfo labelInfo;
						// Only labels with text are saved; empty ones are dropped from the list
						// and the screen, and removing an empty type-3 label frees the single
						// type-3 slot again.
						if(!TextUtils.isEmpty(label.getText())){
							labelInfo = label.getInfo();
							toBeStored.add(labelInfo);
						} else {
							if (label.getType() == 3) {
								hasPlaceLabel = false;
							}
							pendingRemoval.add(label);
						}
					}
					labels.removeAll(pendingRemoval);
					for(LabelView label: pendingRemoval){
						labelContainer.removeView(label);
					}
					releaseMode.PicTag = gson.toJson(toBeStored);
				}
				intent.putExtra("mode", releaseMode);
				startActivityForResult(intent, 100);
				break;
			default:
				break;
		}
	}

	/**
	 * @param type 所添加标签的类型 1:食材 2:菜名 3地点
	 */
	private void addLabel(int type) {
		// Type 3 is limited to one label; hasPlaceLabel is set before the view exists and cleared
		// by every removal path.
		if (type == 3 && hasPlaceLabel) {
			Toast.makeText(ReleaseLabelActivity.this, "只能添加一个地点", Toast.LENGTH_SHORT).show();
			return;
		}
		if (type == 3) {
			hasPlaceLabel = true;
		}
		LabelView view = new LabelView(this);
		labelContainer.addView(view);
		// Places the label centred across the top, 10dp down; getWidth is read right after
		// addView, before layout, so the centring uses whatever width the view reports at that
		// moment.
		view.setPosition((displayWidth - view.getWidth()) / 2, DensityUtils.dpToPx(this, 10.0F));//默认位置置中居上
		labels.add(view);
		/** 设置标签类型 */
		view.setType(type);
		view.postInvalidate();
		currentLabel = view;
		//选中当前新加label，显示输入框
		showLabelEditor();
	}

	/**
	 * 显示标签输入编辑框
	 */
	public void showLabelEditor() {
		// Opens only when the panel is hidden, so the layout listener calling it again while the
		// keyboard is up has no effect.
		if (editText != null && currentLabel != null && editPanel.getVisibility() == View.GONE) {
			if(currentLabel.getType() == 1){
				labelType = "shicai";
			} else if(currentLabel.getType() == 2){
				labelType = "recipe";
			}
			/* 输入框显示并获得焦点 */
			editPanel.setVisibility(View.VISIBLE);
			editText.requestFocus();
			// Loading the label's text into the field fires onTextChanged, which writes the same
			// text back into currentLabel and may request suggestions.
			editText.setText(currentLabel.getText());
			//设置焦点为最后一个位置
			editText.setSelection(currentLabel.getText().length());
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			showDelete(currentLabel);
			inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
			editTop = currentLabel.getTop();
			// Scrolls so the label's top lines up with the top of the visible area above the
			// keyboard.
			scrollView.smoothScrollTo(0, editTop);
		}
	}

	/** 显示编辑面板 */
	public void showEditPanel() {
		editPanel.setVisibility(View.VISIBLE);
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
	}

	/** 隐藏编辑面板 */
	public void hideEditPanel() {
		hideDeletePopup();
		editPanel.setVisibility(View.GONE);
	}

	/**
	 * 获取返回结果
	 *
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 100:
				switch (resultCode) {
					// Codes 201 and 204 from the next screen are passed up unchanged and close
					// this page; code 202 brings back an updated mode and keeps the page open.
					case 201:
						setResult(201, data);
						finish();
						break;
					case 202:
						if (data != null) {
							Serializable extra = data.getSerializableExtra("mode");
							if (extra != null) {
								releaseMode = (SendResponseMode) extra;
							}
						}
						break;
					case 204:
						setResult(204, data);
						finish();
						break;
					default:
						break;
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onBackPressed() {
		inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		// Like the next button, saves only labels with text into PicTag, but leaves empty labels
		// on the screen since the page is closing.
		if(labels.size() > 0 || releaseMode.PicTag != null){
			List<LabelInfo> toBeStored = new ArrayList<LabelInfo>();
			for (LabelView label : labels) {
				LabelInfo label_info;
				if(!TextUtils.isEmpty(label.getText())){
					label_info = label.getInfo();
					toBeStored.add(label_info);
				}
			}
			releaseMode.PicTag = gson.toJson(toBeStored);
		}
		// Marks the mode so that entering this page again does not jump forward automatically in
		// onCreate.
		releaseMode.isBackPressed = true;
		Intent data = new Intent();
		data.putExtra("mode", releaseMode);
		//返回状态码202
		setResult(202, data);
		super.onBackPressed();
	}

	/**
	 * Keeps its own list: the constructor and setItems copy the given items, treat null as empty,
	 * and setItems redraws the list.
	 */
	class AssociateAdapter extends BaseAdapter{

		List<AssociateInfo> items = new ArrayList<AssociateInfo>();

		AssociateAdapter(List<AssociateInfo> items) {
			if(items == null)
				items = new ArrayList<AssociateInfo>();
			this.items.addAll(items);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		public void setItems(List<AssociateInfo> items) {
			if(items == null)
				items = new ArrayList<AssociateInfo>();
			this.items.clear();
			this.items.addAll(items);
			notifyDataSetChanged();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AssociateInfo info = items.get(position);
			TextView textView;
			if(convertView == null){
				// New rows are inflated once, and the TextView is kept as the row's tag so
				// recycled rows skip findViewById.
				convertView = View.inflate(ReleaseLabelActivity.this, R.layout.item_associate, null);
				textView = (TextView) convertView.findViewById(R.id.tv);
				convertView.setTag(textView);
			} else {
				textView = (TextView) convertView.getTag();
			}
			textView.setText(info.title);
			return convertView;
		}
	}

	public void requestAssociate(String keyword) {
		// Skips the request when both keyword and labelType equal the last ones sent, e.g. typing
		// "ab", deleting to "a" and retyping "ab" sends "ab" twice, but selecting a suggestion
		// that equals the current text sends nothing.
		if (!keyword.equals(lastWords) || !TextUtils.equals(labelType, lastLabelType)) {
			lastWords = keyword;
			lastLabelType = labelType;
		} else {
			return;
		}
		String host= null;
		Map<String, String> header = new HashMap<String, String>();
		// The extra host string and the Basic Authorization header, built from the stored email
		// and password as UTF-8 in Base64, are added only when a user is logged in; otherwise both
		// stay empty.
		if (UserSession.getInstance().userInfo != null) {
			host = "Version:recipeapp" + CommonUtils.getVersionName(this) + ";udid:" + deviceId;
			try {
				if (UserSession.getInstance().userInfo != null)
					header.put("Authorization", "Basic " + Base64Encoder.encode((UserSession.getInstance().userInfo.email + ":" + UserSession.getInstance().userInfo.password).getBytes("utf-8")));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		List<BasicNameValuePair> array = ApiRequestParams.buildCommonParams();

		array.add(new BasicNameValuePair("type", labelType));
		array.add(new BasicNameValuePair("words", keyword));

		UILApplication.dataManager.request("http://api.recipeapp.example/v5/associate.php?format=json", AssociateResult.class, host, header, array,
				new ContextResponseListener(this, "") {
					@Override
					public void onBaseResponse(Object response) {
						handleAssociateResult((AssociateResult) response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
	}

	private void handleAssociateResult(AssociateResult result) {
		// Only a result with code 1 and a non-null obj replaces the suggestions; anything else
		// leaves the list unchanged.
		if(result == null || 1 != result.code) return;
		if(result.obj != null){
			associateAdapter.setItems(result.obj);
		}
	}

	public void showDelete(View target) {
		int widthPx = DensityUtils.dpToPx(this, 22.0F);
		if (deletePopup == null) {
			View view = View.inflate(this, R.layout.item_pup_delete, null);
			// The popup is created once and reused; its delete button acts on whatever
			// currentLabel is at click time, not on the target passed in first.
			deletePopup = new PopupWindow(view, widthPx, widthPx);
			ImageButton imageButton = (ImageButton) view.findViewById(R.id.ibtn_del_label);
			imageButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (currentLabel != null) {
						/* 删除标签 */
						StatisticsHelper.logEvent(ReleaseLabelActivity.this, "ReleaseLabel", "delete_label_click");
						labelContainer.removeView(currentLabel);
						labels.remove(currentLabel);
						if (currentLabel.getType() == 3) {
							hasPlaceLabel = false;
						}
						// Closing the keyboard makes the layout listener hide the edit panel and
						// restore dragging for the remaining labels.
						inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
					}
					deletePopup.dismiss();
				}
			});
		}
		if (deletePopup.isShowing()) {
			deletePopup.dismiss();
		}
		// yOff is passed to showAsDropDown as the horizontal offset and xOff as the vertical one;
		// by default the popup sits just right of the label and level with its top.
		int xOff = -target.getHeight();
		int yOff = target.getLayoutParams().width;
		// Near the right edge the popup moves inside the label's right end and, e.g. with left
		// 900, width 200 and a 66 px popup on a 1080 px display, 900 + 200 + 66 exceeds 1080, so
		// it is shifted to 200 - 66 = 134 px from the label's left.
		if (target.getLeft() + yOff + widthPx > displayWidth) {//右边距到达
			yOff = target.getWidth() - widthPx;
			//下边距未到达
			if (target.getTop() + target.getHeight() + widthPx <= displayWidth) {
				xOff = 0;
			} else {//下边距达到
				// When the label is also near the bottom of the square image, the popup is raised
				// above the label instead of dropping below it.
				xOff = -target.getHeight() * 2;
			}
		}
		deletePopup.showAsDropDown(target, yOff, xOff);
	}

	public void hideDeletePopup() {
		if (null != deletePopup && deletePopup.isShowing()) {
			deletePopup.dismiss();
		}
	}

	private static boolean isValidChar(char ch) {
		// Accepts NUL, tab, line feed, carriage return and the listed ranges; surrogate halves,
		// other control characters and 0xFFFE/0xFFFF are rejected.
		return ch == 0x0 || ch == 0x9 || ch == 0xA || ch == 0xD ||
						(ch >= 0x20 && ch <= 0xD7FF) ||
						(ch >= 0xE000 && ch <= 0xFFFD) ||
						(ch >= 0x10000 && ch <= 0x10FFFF);
	}

	public void hideKeyboard() {
		if(editText != null){
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}

	@Override
	protected void onDestroy() {
		// Closes the keyboard before the window goes away so it does not stay up over the next
		// screen.
		hideKeyboard();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// Page statistics are recorded on every resume and pause, not only on first display.
		StatisticsHelper.recordEvent("ReleaseLabel");
		StatisticsHelper.logEvent(this, "ReleaseLabel", "page_show");
		super.onResume();
	}

	@Override
	protected void onPause() {
		StatisticsHelper.recordPageView("ReleaseLabel");
		super.onPause();
	}
}
