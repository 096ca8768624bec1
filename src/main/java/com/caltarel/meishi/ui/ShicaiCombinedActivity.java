/*
 * Lets the user build a list of ingredients in a three-per-row photo grid, pick up to five of
 * them, and open ShicaiMenuActivity with that selection. Items are found through a full-screen
 * search dialog that queries the server as the user types; tapping a result puts it at the front
 * of the grid. The grid contents live in static lists shared by the adapters and the next screen.
 * They are saved as JSON in the "RationCombined" preferences whenever the window loses focus or
 * the activity is destroyed, and reloaded in onCreate. A title button switches between select mode
 * and delete mode.
 */
package com.caltarel.meishi.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caltarel.meishi.R;
import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.codec.Base64Encoder;
import com.caltarel.meishi.mode.ShicaiInfo;
import com.caltarel.meishi.net.ContextResponseListener;
import com.caltarel.meishi.netresponse.ShicaiResult;
import com.caltarel.meishi.util.ApiRequestParams;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.util.DensityUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

/**
 * The title button's label doubles as the mode flag: "编辑" means select mode, any other label means
 * delete mode, and several handlers compare against that exact text.
 */
public class ShicaiCombinedActivity extends BaseActivity implements View.OnClickListener {
	private TextView editButton;
    private ListView combineListView;
    /**
     * Static so the grid can be refreshed from anywhere while the activity lives; clearAll sets it
     * back to null in onDestroy.
     */
    public static ShicaiGridAdapter gridAdapter;
	private Gson gson;
	private SharedPreferences prefs;

    /**
     * shicaiList holds the grid's items in display order, newest first. shicaiIdList mirrors their
     * ids so search taps can detect duplicates with contains instead of scanning objects; every
     * add or remove on one list is paired with the other.
     */
    public static List<ShicaiInfo> shicaiList = new ArrayList<ShicaiInfo>();
    public static List<String> shicaiIdList = new ArrayList<String>();
	/**
	 * Items chosen for combining, capped at five by toggleSelection; always a subset of shicaiList
	 * because deleting an item also removes it here.
	 */
	public static List<ShicaiInfo> checkedShicaiList = new ArrayList<ShicaiInfo>();
	private LinearLayout searchEntryLayout;
	ShicaiCombinedActivity activity;
	private EditText nameInput;
	private TextView dismissView;
	private Dialog addDialog;
	private Window dialogWindow;
	private ListView searchResultList;
	private ShicaiSearchAdapter searchAdapter;
	private RelativeLayout clearNameButton;
	private LinearLayout selectLayout;
	private ImageView emptyImageView;
    private String pageName = "ShicaiCombined";
    /**
     * Gate for the text watcher: when false, one text change skips the server search and the flag
     * resets to true; nothing shown sets it to false.
     */
    boolean searchEnabled = true;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		gson = new Gson();
		// Save and load both use this file and the "shicai_list" key, so the stored list survives
		// the activity and app restarts.
		prefs = getSharedPreferences("RationCombined", Context.MODE_PRIVATE);
		setContentView(R.layout.activity_ration_combined);
		
		initViews();
		// Must run after initViews, because loadSavedList calls notifyDataSetChanged on the
		// gridAdapter that initViews creates.
		loadSavedList();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Losing focus happens when the add dialog opens or another screen covers this one, so the
		// current list is written synchronously with commit at each such point.
		if(!hasFocus){
			String jsonStr = gson.toJson(shicaiList);
			SharedPreferences.Editor edit = prefs.edit();
			edit.putString("shicai_list", jsonStr);
			edit.commit();
		}
	}

	public void clearAll(){
		shicaiList.clear();
		shicaiIdList.clear();
		checkedShicaiList.clear();
		selectLayout.setSelected(false);
		gridAdapter = null;
	}

	@Override
	protected void onDestroy() {
		// Saving comes before clearAll; in the other order the stored JSON would be an empty list
		// and the grid would be lost on the next launch.
		String jsonStr = gson.toJson(shicaiList);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("shicai_list", jsonStr);
		edit.commit();
		clearAll();
		super.onDestroy();
	}

	/**
	 * 从本地获取store中保存的食材列表，刷新到界面中
	 */
	private void loadSavedList() {
		// A missing or blank value leaves the lists empty; malformed JSON is caught and also
		// leaves them unchanged.
		String json = prefs.getString("shicai_list", null);
		if(!CommonUtils.isBlank(json)){
			try {
				// Appends instead of replacing, so it relies on the static lists having been
				// emptied by clearAll in an earlier onDestroy; otherwise stored items would appear
				// twice.
				ArrayList<ShicaiInfo> shicaiInfos = gson.fromJson(json, new TypeToken<ArrayList<ShicaiInfo>>(){}.getType());
                shicaiList.addAll(shicaiInfos);
                for (ShicaiInfo shicaiInfo : shicaiInfos) {
                    shicaiIdList.add(shicaiInfo.id);
                }
                gridAdapter.notifyDataSetChanged();
			} catch (JsonSyntaxException e) {
			}
		}
	}
	
	private void initViews() {
		findViewById(R.id.ll_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsHelper.logEvent(activity, pageName, "top_left_back");
                onBackPressed();
            }
        });
		TextView prefixTv = (TextView) findViewById(R.id.tv_pre_title);
		String last = CommonUtils.getFourSpaces(getIntent());
		prefixTv.setText(last);
		TextView titleText = (TextView) findViewById(R.id.tv_title_middle);
		emptyImageView = (ImageView) findViewById(R.id.iv_no_content);
		ViewGroup.LayoutParams layoutParams = emptyImageView.getLayoutParams();
		float width = 1125f;
		// Scales the empty-state image to a 1125:540 ratio of the screen width, e.g. displayWidth
		// 1080 gives 1080 / 1125 * 540 = 518.4, truncated to 518 px.
		int newHeight = (int) (displayWidth / width * 540);
		layoutParams.height = newHeight;
		titleText.setText("智能组菜");

		editButton = (TextView) findViewById(R.id.tv_title_right);
		editButton.setText("编辑");

        combineListView = (ListView) findViewById(R.id.gv_combine_ration);
        View headerView = new View(this);
        // A blank, non-selectable footer 124 dp tall, so the list always ends with that much empty
        // space below the last row.
        headerView.setLayoutParams(new AbsListView.LayoutParams(ListView.LayoutParams.FILL_PARENT, DensityUtils.toPx(activity, 124.0F)));
        combineListView.addFooterView(headerView, null, false);

		searchEntryLayout = (LinearLayout) findViewById(R.id.rl_add_shicai_search);
		searchEntryLayout.setOnClickListener(this);
		selectLayout = (LinearLayout) findViewById(R.id.ll_ration_select);
		selectLayout.setOnClickListener(this);
		editButton.setOnClickListener(this);
		gridAdapter = new ShicaiGridAdapter();
        combineListView.setAdapter(gridAdapter);
	}

	@Override
	protected void onStart() {
		super.onStart();
		updateEmptyState();
	}
	
	public void updateEmptyState(){
		// Either the grid or the placeholder image shows, never both; this runs on start, after
		// the dialog closes, and after each deletion.
		if(shicaiList.size() > 0){
			combineListView.setVisibility(View.VISIBLE);
			emptyImageView.setVisibility(View.GONE);
		}else{
			combineListView.setVisibility(View.GONE);
			emptyImageView.setVisibility(View.VISIBLE);
		}
	}

	 @Override
    protected void onResume() {
        StatisticsHelper.recordEvent(pageName);
        StatisticsHelper.logEvent(this, pageName, "page_show");
        super.onResume();
        StatisticsHelper.resumeStats(this);
    }

    @Override
    protected void onPause() {
        StatisticsHelper.recordPageView(pageName);
        super.onPause();
        StatisticsHelper.pauseStats(this);
    }

    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_title_right:
			toggleEditMode();
			break;
		case R.id.rl_add_shicai_search: //打开支持搜索食材的弹出窗口
            StatisticsHelper.logEvent(activity, pageName, "add_shicai_dialog_click");
			showAddDialog();
			break;
		case R.id.ll_ration_select://选中了，进行智能组菜推荐页面
            StatisticsHelper.logEvent(activity, pageName, "select_ok_shicai_click");
            // Combining is refused while delete mode is active, so the selection cannot change
            // under the user mid-edit.
            if(!"编辑".equals(editButton.getText().toString())){
                Toast.makeText(activity, "请您在编辑完成后再进行组菜哦，亲", Toast.LENGTH_SHORT).show();
                break;
            }
			// An empty grid opens the search dialog directly, not just a message, so the user can
			// add ingredients at once.
			if(shicaiList.size() < 1){
				showAddDialog();
				Toast.makeText(activity, "你还没有食材，请添加食材哦~亲", Toast.LENGTH_SHORT).show();
				break;
			}
			if(checkedShicaiList.size() < 1){
				Toast.makeText(activity, "请选择要组合的食材哦~亲", Toast.LENGTH_SHORT).show();
				break;
			}
			// The chosen ingredients are not put in the intent; they stay in the static
			// checkedShicaiList when the next screen starts.
			Intent intent = new Intent(this, ShicaiMenuActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 切换编辑模式和普通模式
	 */
	private void toggleEditMode() {
		String status = editButton.getText().toString();
		if("编辑".equals(status)){
			// Delete mode is only entered when there is something to delete; with an empty grid
			// the search dialog opens instead.
			if(shicaiList.size()>0){
                StatisticsHelper.logEvent(activity, pageName, "edit_shicai_click");
                editButton.setText("完成");
				gridAdapter.showDeleteButtons();
			}else{
				Toast.makeText(activity, "请添加食材哦，亲", Toast.LENGTH_SHORT).show();
				showAddDialog();
			}
		}else{
			StatisticsHelper.logEvent(activity, pageName, "edit_ok_shicai_click");
			editButton.setText("编辑");
			// Leaving delete mode rebinds every cell so the select listeners and check icons come
			// back.
			gridAdapter.hideDeleteButtons();
		}
	}
	
	/**
	 * 打开添加窗口
	 */
	public void showAddDialog(){
		// The dialog, its views and listeners are built once and reused; later calls skip this
		// block and only re-show it, so search results and the adapter persist between openings.
		if(addDialog == null){
			addDialog = new Dialog(activity, R.style.mydialog);
			addDialog.show();
			dialogWindow = addDialog.getWindow();
		    WindowManager.LayoutParams p = dialogWindow.getAttributes(); 
			p.width = WindowManager.LayoutParams.MATCH_PARENT;
			p.height = WindowManager.LayoutParams.MATCH_PARENT;
			dialogWindow.setAttributes(p);
			dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialogWindow.setContentView(R.layout.dialog_add_shicai);
			addDialog.setCanceledOnTouchOutside(true);
			clearNameButton = (RelativeLayout) dialogWindow.findViewById(R.id.rl_shicai_name_del);
			clearNameButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    StatisticsHelper.logEvent(activity, pageName, "clear_shicai_name_click");
					// Clearing the text fires onTextChanged with a blank string, which hides this
					// button and empties the result list through filterShicai.
					nameInput.setText("");
				}
			});
			nameInput = (EditText) dialogWindow.findViewById(R.id.et_shicai_name);
			searchResultList = (ListView) dialogWindow.findViewById(R.id.lv_shicai_list);
			searchAdapter = new ShicaiSearchAdapter(null);
			searchResultList.setAdapter(searchAdapter);
			// Items added while the dialog was open only switch the grid in from the empty image
			// once the dialog closes.
			addDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					updateEmptyState();
				}
			});
			searchResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    StatisticsHelper.logEvent(activity, pageName, "add_shicai_click"+"_" +position);
					ShicaiInfo info = (ShicaiInfo) searchAdapter.getItem(position);
					// A result already in the grid is not added twice. The old copy is found by
					// id, removed, and the fresh result goes to position 0, so a repeat pick moves
					// the item to the front, e.g. ids [a,b,c] plus b gives [b,a,c].
					if(shicaiIdList.contains(info.id)){
						shicaiIdList.remove(info.id);
						ShicaiInfo removeInfo = null;
						for (int i = 0; i < shicaiList.size(); i++) {
							ShicaiInfo shicai = shicaiList.get(i);
							if(info.id.equals(shicai.id)){
								removeInfo = shicai;
								break;
							}
						}
						shicaiList.remove(removeInfo);						
						shicaiList.add(0, info);
						shicaiIdList.add(0, info.id);
					}else{
						shicaiIdList.add(0, info.id);
						shicaiList.add(0, info);
					}
					gridAdapter.notifyDataSetChanged();
					// A newly added item is also checked. addNum is false, so when five items are
					// already checked it stays unchecked without a message.
					toggleSelection(info, false);
					Toast.makeText(activity, "添加食材成功", Toast.LENGTH_SHORT).show();
					// Emptying the input also clears the search results through the text watcher,
					// so the dialog reopens with a blank list.
					nameInput.setText("");
					addDialog.dismiss();
				}
			});
			nameInput.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					String searchName = s.toString();
					if(CommonUtils.isBlank(searchName)){
						clearNameButton.setVisibility(View.GONE);
					}else{
						clearNameButton.setVisibility(View.VISIBLE);
					}
					// Each keystroke with non-blank text sends its own server request; blank text
					// only clears the results.
					if(searchEnabled) {
						filterShicai(searchName);
					}
					// Resetting here limits a false searchEnabled to the single change that
					// follows it.
					searchEnabled = true;
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				@Override
				public void afterTextChanged(Editable s) {

				}
			});
			dismissView = (TextView) dialogWindow.findViewById(R.id.tv_dialog_dismiss);
			dismissView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    StatisticsHelper.logEvent(activity, pageName, "add_shicai_cancel_click");
					addDialog.dismiss();
				}
			});	
		}
		// Runs on every call, not only on first creation, so the keyboard request repeats each
		// time the dialog is reopened.
		dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(nameInput, 0);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		addDialog.show();
	}
	
	protected void filterShicai(String searchName) {
		if(CommonUtils.isBlank(searchName)){
			// setItems(null) empties the adapter, since the adapter treats null as "no items".
			searchAdapter.setItems(null);
		}else{
			searchShicaiOnline(searchName);
		}
	}

	
	/**
	 * 根据食材名称过滤食材
	 * @param searchName 包含食材名称的字符
	 */
	public void searchShicaiOnline(final String searchName){
		// With no network only a toast appears and no request is sent, so the previous results
		// stay on screen.
		if(!isNetWork(this)) {
			Toast.makeText(this, "没有网络，请联网后，再次重试哦，亲", Toast.LENGTH_SHORT).show();
		}else{
			List<BasicNameValuePair> commonNvps = ApiRequestParams.buildCommonParams();
			// User-agent style value made of the app version and deviceId, passed to the request
			// helper along with the headers.
			String uaStr = "model:android;Version:recipeapp"+ CommonUtils.getVersionName(this) +";udid:"+ deviceId;
			Map<String, String> headers = new HashMap<String, String>();
			// When a user is logged in, an HTTP Basic Authorization header is added, the Base64 of
			// "email:password" encoded as UTF-8; otherwise the request goes without it.
			if (UserSession.getInstance().userInfo != null) {
				try {
					if (UserSession.getInstance().userInfo != null) {
						headers.put("Authorization", "Basic "	+ Base64Encoder.encode((UserSession.getInstance().userInfo.email + ":" + UserSession.getInstance().userInfo.password).getBytes("utf-8") ));
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			// The search text goes in the "sname" parameter together with the common parameters.
			commonNvps.add(new BasicNameValuePair("sname", searchName));
			UILApplication.dataManager.request("https://api.recipes.example/v5/shicaizucai_img.php?format=json", ShicaiResult.class, uaStr,headers, commonNvps, new ContextResponseListener(this, "") {
				@Override
				public void onBaseResponse(Object o) {
					ShicaiResult r = (ShicaiResult) o;
					// Only a non-empty result replaces the list; a null or empty response leaves
					// the earlier results showing.
					if(r != null && (r.obj != null) && (r.obj.size() > 0)){
						List<ShicaiInfo> shicaiInfoList = r.obj;
						//设置搜索结果列表
						searchAdapter.setItems(shicaiInfoList);
					}
				}
			}, new Response.ErrorListener() {
				// Request errors do nothing here; the list keeps its current contents.
				@Override
				public void onErrorResponse(VolleyError error) {
				}
			});
		}
	}

    /**
     * Toggles one ingredient's checked state and keeps the bottom select bar's selected look in
     * step with whether anything is checked. addNum is true only for taps on grid cells, so only
     * those show the five-item limit toast.
     */
    public void toggleSelection(ShicaiInfo info,boolean addNum){
        // Uses List.contains, so the match follows ShicaiInfo's equals.
        if(checkedShicaiList.contains(info)){
            StatisticsHelper.logEvent(activity, pageName, "uncheck_shicai_click");
            checkedShicaiList.remove(info);
            gridAdapter.notifyDataSetChanged();
            if(checkedShicaiList.size()>0){
                selectLayout.setSelected(true);
            }else{
                selectLayout.setSelected(false);
            }
        }else{
            // Limit of five: with five checked, a sixth tap leaves the list unchanged.
            if(checkedShicaiList.size() < 5) {
                StatisticsHelper.logEvent(activity, pageName, "check_shicai_click");
                checkedShicaiList.add(info);
                if(checkedShicaiList.size()>0){
                    selectLayout.setSelected(true);
                }else{
                    selectLayout.setSelected(false);
                }
                gridAdapter.notifyDataSetChanged();
            }else{
                if(addNum){
                    Toast.makeText(activity, "组合食材不能超过5种哦，亲", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
	
	/**
	 * Shows shicaiList three items per ListView row and holds the mode-dependent click handling
	 * for each cell. deleteVisibility records the current mode and is applied to every cell when
	 * it is bound.
	 */
	public class ShicaiGridAdapter extends BaseAdapter{
		int deleteVisibility = View.GONE;
		int cellSize = 0;

		public ShicaiGridAdapter(){
			// Three square cells share the screen width minus 40 dp, e.g. 1080 px wide with 40 dp
			// equal to 120 px gives (1080 - 120) / 3 = 320 px per side.
			cellSize = (displayWidth - DensityUtils.toPx(activity, 40.0F))/3;
		}
		
		@Override
		public int getCount() {
			// Row count is the item count divided by three, rounded up, e.g. 7 items gives 7 / 3 =
			// 2 with remainder 1, so 3 rows.
			int count = shicaiList.size()/3;
			return shicaiList.size()%3 >0 ? count+1 : count;
		}

		@Override
		public Object getItem(int position) {
			return shicaiList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		public void showDeleteButtons(){
			deleteVisibility = View.VISIBLE;
			notifyDataSetChanged();
		}
		
		public void hideDeleteButtons(){
			deleteVisibility = View.GONE;
			notifyDataSetChanged();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final GridRowHolder holder;
			if(convertView==null){
				convertView=View.inflate(activity, R.layout.item_ration_img, null);
				holder = new GridRowHolder();
				holder.first.deleteIcon = (ImageView) convertView.findViewById(R.id.iv_shicai_del_1); //删除按钮----A
				holder.first.deleteBgIcon = (ImageView) convertView.findViewById(R.id.iv_shicai_bg_del_1);//半透明背景----B
				holder.first.itemLayout = (LinearLayout) convertView.findViewById(R.id.ll_shicai_item_1); //整个ABCD所在容器----1
				holder.first.imageLayout = (RelativeLayout) convertView.findViewById(R.id.rl_shicai_img_1); //定义加载照片容器----C
				holder.first.photoView = (ImageView) convertView.findViewById(R.id.iv_shicai_img_1);//照片----D
				holder.first.checkIcon = (ImageView) convertView.findViewById(R.id.iv_shicai_check_1);//选择按钮----E
				holder.first.nameView = (TextView) convertView.findViewById(R.id.tv_shicai_name_1);//照片下面的标记文字
				// Photo, container and delete overlay are sized only when a row view is first
				// inflated; recycled rows keep these sizes.
				holder.first.imageLayout.getLayoutParams().width = cellSize;
				holder.first.imageLayout.getLayoutParams().height = cellSize;
				holder.first.photoView.getLayoutParams().width = cellSize;
				holder.first.photoView.getLayoutParams().height = cellSize;
				holder.first.deleteBgIcon.getLayoutParams().width = cellSize;
				holder.first.deleteBgIcon.getLayoutParams().height = cellSize;

				holder.second.deleteIcon = (ImageView) convertView.findViewById(R.id.iv_shicai_del_2); //删除按钮----A
				holder.second.deleteBgIcon = (ImageView) convertView.findViewById(R.id.iv_shicai_bg_del_2);//半透明背景----B
				holder.second.itemLayout = (LinearLayout) convertView.findViewById(R.id.ll_shicai_item_2); //整个ABCD所在容器----1
				holder.second.imageLayout = (RelativeLayout) convertView.findViewById(R.id.rl_shicai_img_2); //定义加载照片容器----C
				holder.second.photoView = (ImageView) convertView.findViewById(R.id.iv_shicai_img_2);//照片----D
				holder.second.checkIcon = (ImageView) convertView.findViewById(R.id.iv_shicai_check_2);//选择按钮----E
				holder.second.nameView = (TextView) convertView.findViewById(R.id.tv_shicai_name_2);//照片下面的标记文字
				holder.second.imageLayout.getLayoutParams().width = cellSize;
				holder.second.imageLayout.getLayoutParams().height = cellSize;
				holder.second.photoView.getLayoutParams().width = cellSize;
				holder.second.photoView.getLayoutParams().height = cellSize;
				holder.second.deleteBgIcon.getLayoutParams().width = cellSize;
				holder.second.deleteBgIcon.getLayoutParams().height = cellSize;

				holder.third.deleteIcon = (ImageView) convertView.findViewById(R.id.iv_shicai_del_3); //删除按钮----A
				holder.third.deleteBgIcon = (ImageView) convertView.findViewById(R.id.iv_shicai_bg_del_3);//半透明背景----B
				holder.third.itemLayout = (LinearLayout) convertView.findViewById(R.id.ll_shicai_item_3); //整个ABCD所在容器----1
				holder.third.imageLayout = (RelativeLayout) convertView.findViewById(R.id.rl_shicai_img_3); //定义加载照片容器----C
				holder.third.photoView = (ImageView) convertView.findViewById(R.id.iv_shicai_img_3);//照片----D
				holder.third.checkIcon = (ImageView) convertView.findViewById(R.id.iv_shicai_check_3);//选择按钮----E
				holder.third.nameView = (TextView) convertView.findViewById(R.id.tv_shicai_name_3);//照片下面的标记文字
				holder.third.imageLayout.getLayoutParams().width = cellSize;
				holder.third.imageLayout.getLayoutParams().height = cellSize;
				holder.third.photoView.getLayoutParams().width = cellSize;
				holder.third.photoView.getLayoutParams().height = cellSize;
				holder.third.deleteBgIcon.getLayoutParams().width = cellSize;
				holder.third.deleteBgIcon.getLayoutParams().height = cellSize;
				convertView.setTag(holder);
			}else{
                holder=(GridRowHolder) convertView.getTag();
			}
			
			// Row position maps to list indices position*3 to position*3+2, e.g. row 2 covers
			// indices 6, 7 and 8.
			int firstIndex = position * 3; 
			int secondIndex = position * 3 + 1;
			int thirdIndex = position * 3 + 2;
			// The first cell always has an item, because getCount only counts rows that start
			// inside the list.
			ShicaiInfo info = shicaiList.get(firstIndex);
            bindCell(holder.first, info);
			if(secondIndex < shicaiList.size()){
				final ShicaiInfo secondInfo = shicaiList.get(secondIndex);
				holder.second.itemLayout.setVisibility(View.VISIBLE);
                bindCell(holder.second, secondInfo);
			}else{
				// INVISIBLE rather than GONE keeps the empty slot's space, so the last row's cells
				// stay in their columns, e.g. with 7 items row 2 shows only index 6 on the left.
				holder.second.itemLayout.setVisibility(View.INVISIBLE);
			}
			if(thirdIndex < shicaiList.size()){
				final ShicaiInfo thirdInfo = shicaiList.get(thirdIndex);
				holder.third.itemLayout.setVisibility(View.VISIBLE);
                bindCell(holder.third, thirdInfo);
			}else{
				holder.third.itemLayout.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

        /**
         * Fills one cell and sets its listeners for the current mode. Listeners are set again on
         * every bind because recycled views would otherwise still act on the item they showed
         * before.
         */
        private void bindCell(CellHolder holder, final ShicaiInfo info) {
            holder.deleteIcon.setVisibility(deleteVisibility);
            holder.deleteBgIcon.setVisibility(deleteVisibility);
			holder.nameView.setText(info.t);
            imageLoader.displayImage(info.img, holder.photoView);
			// The delete icon's visibility was just set from deleteVisibility, so this tests the
			// mode: GONE means select mode.
			if(holder.deleteIcon.getVisibility() == View.GONE){
				holder.deleteBgIcon.setOnClickListener(null);
                // In select mode, tapping the photo or the name toggles selection, and the delete
                // overlay ignores taps.
                holder.imageLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleSelection(info,true);
                    }
                });
                holder.nameView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleSelection(info,true);
                    }
                });
                if(checkedShicaiList.contains(info)){
                    holder.checkIcon.setVisibility(View.VISIBLE);
                }else{
                    holder.checkIcon.setVisibility(View.GONE);
                }
			}else{
                // In delete mode, selection taps are disabled and check marks hidden, so only the
                // overlay responds.
                holder.imageLayout.setOnClickListener(null);
                holder.nameView.setOnClickListener(null);
                holder.checkIcon.setVisibility(View.GONE);
            	// Deleting removes the item from the grid list, the id list and the checked list
            	// together, keeping the three consistent.
            	holder.deleteBgIcon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						StatisticsHelper.logEvent(activity, pageName, "del_shicai_click");
						shicaiIdList.remove(info.id);
						shicaiList.remove(info);
						checkedShicaiList.remove(info);
						if(checkedShicaiList.size()>0){
							selectLayout.setSelected(true);
						}else{
							selectLayout.setSelected(false);
						}
						notifyDataSetChanged();
						updateEmptyState();
						// Deleting the last item leaves delete mode automatically; toggleEditMode
						// sees the non-edit label and switches back.
						if(shicaiList.size()==0){
							toggleEditMode();
						}
					}
				});
			}   
        }
	}
	
	
	
	
	/**
	 * 搜索弹框中，展示动态加载的搜索结果的列表适配器
	 */
	public class ShicaiSearchAdapter extends BaseAdapter{
        /**
         * The adapter keeps its own list and copies into it, so later changes to the list passed
         * in do not affect what is shown.
         */
        List<ShicaiInfo> items = new ArrayList<ShicaiInfo>();
		public ShicaiSearchAdapter(List<ShicaiInfo> items){
            if(items != null) this.items.addAll(items);
		}
		
		/**
		 * Replaces all results at once; null leaves the list empty, which filterShicai uses for
		 * blank input.
		 */
		public void setItems(List<ShicaiInfo> itemList){
            items.clear();
            if(itemList != null) items.addAll(itemList);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return items.size();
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
			SearchItemHolder holder;
			if(convertView == null){
				holder = new SearchItemHolder(); 
				convertView = View.inflate(activity, R.layout.item_shicai, null);
				holder.nameView = (TextView) convertView.findViewById(R.id.tv);
				holder.icon = (ImageView) convertView.findViewById(R.id.iv_shicai_icon);
				convertView.setTag(holder);
			}else{
				holder = (SearchItemHolder) convertView.getTag();
			}
			ShicaiInfo item = items.get(position);
			holder.nameView.setText(item.t);
			// Results with no image URL hide the icon, so a recycled row does not keep showing a
			// previous result's picture.
			if(!CommonUtils.isBlank(item.img)){
				holder.icon.setVisibility(View.VISIBLE);
				imageLoader.displayImage(item.img, holder.icon);
			}else{
				holder.icon.setVisibility(View.GONE);
			}
			return convertView;
		}
	}
	
	/**
	 * 每个食材的ViewHolder
	 */
	public class SearchItemHolder{
		/**
		 * Recycled search rows keep their views here via setTag, so findViewById runs only at
		 * inflation.
		 */
		public TextView nameView;
        public ImageView icon;
	}

    /**
	 * 列表行项的布局对应的ViewHolder，每行三个食材
	 */
	public class GridRowHolder{
		/**
		 * One holder per cell position in a row, created eagerly so getView can fill their view
		 * fields right after inflating.
		 */
		public CellHolder first = new CellHolder();
        public CellHolder second = new CellHolder();
        public CellHolder third = new CellHolder();
	}

    /**
	 * 每张图片的单元格holder类
	 */
	public class CellHolder{
        /**
         * deleteIcon and deleteBgIcon are shown only in delete mode, and taps on deleteBgIcon
         * remove the item. checkIcon marks a checked item in select mode.
         */
        public ImageView deleteIcon;
        public ImageView deleteBgIcon;
        public LinearLayout itemLayout;
        public RelativeLayout imageLayout;
        public ImageView photoView;
        public ImageView checkIcon;
        public TextView nameView;
	}

}
