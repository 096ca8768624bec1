/*
 * Lets the user search for an ingredient by name and add it to the shared lists in
 * ShicaiCombinedActivity. Each edit of nameEdit passes through nameWatcher to searchIfChinese. A
 * name made only of CJK characters is sent to the server, and a non-empty reply refills
 * ShicaiListAdapter and opens a drop-down under the field. Picking a row stores it in
 * selectedInfo, writes its name into the field without searching again and shows its picture. The
 * add button then appends it to shicaiIdList and shicaiList unless its id is already there.
 */
package com.caltarel.meishi.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caltarel.meishi.R;
import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.codec.Base64Encoder;
import com.caltarel.meishi.net.ContextResponseListener;
import com.caltarel.meishi.util.ApiRequestParams;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.util.DensityUtils;
import com.caltarel.meishi.mode.ShicaiInfo;
import com.caltarel.meishi.netresponse.ShicaiResult;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.message.BasicNameValuePair;

public class ShicaiSelectActivity extends BaseActivity {
	ShicaiSelectActivity activity;
	private EditText nameEdit;
	private Button addButton;
	private PopupWindow popup;
	private ListView popupList;
	private ShicaiListAdapter adapter;
	private int popupHeight;
	private ImageView picView;
	ShicaiInfo selectedInfo;
	/**
	 * The pattern covers CJK characters from U+4E00 to U+9FA5. Because it is used with matches(),
	 * one digit, letter or space anywhere makes the whole name fail.
	 */
	private Pattern chinesePattern;
	/**
	 * Read and reset by nameWatcher: while it is false, the next text change runs no search.
	 */
	private boolean suppressSearch = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ration_select);
		chinesePattern = Pattern.compile("[\u4e00-\u9fa5]+");
		activity = this;
		// Height of one drop-down row. showDropDown multiplies it by the number of rows to show.
		popupHeight = DensityUtils.dipToPx(activity, 40.0F) + 1;
		// The adapter is created empty up front, so replaceItems always refills the same instance
		// that the popup list is attached to.
		adapter = new ShicaiListAdapter(new ArrayList<ShicaiInfo>());
		initViews();
	}

	private void initViews() {
		findViewById(R.id.ll_title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		((TextView) findViewById(R.id.tv_title_middle)).setText("添加食材");
		((TextView) findViewById(R.id.tv_title_right)).setText("");
		nameEdit = (EditText) findViewById(R.id.et_ration_name);
		nameEdit.addTextChangedListener(nameWatcher);
		picView = (ImageView) findViewById(R.id.iv_ration_pic);
		addButton = (Button) findViewById(R.id.btn_ration_add);
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectedInfo == null) {
					Toast.makeText(activity, "请选择食材哦~亲", Toast.LENGTH_SHORT).show();
				} else {
					// The two lists are appended together so they stay in step, and shicaiIdList
					// is the one checked for duplicates. The grid is refreshed only if
					// ShicaiCombinedActivity has created gridAdapter.
					if (!ShicaiCombinedActivity.shicaiIdList.contains(selectedInfo.id)) {
						ShicaiCombinedActivity.shicaiIdList.add(selectedInfo.id);
						ShicaiCombinedActivity.shicaiList.add(selectedInfo);
						if (ShicaiCombinedActivity.gridAdapter != null) {
							ShicaiCombinedActivity.gridAdapter.notifyDataSetChanged();
						}
						Toast.makeText(activity, "添加食材成功", Toast.LENGTH_SHORT).show();
						// Clearing the selection means a second tap asks the user to choose again
						// until a new row is picked.
						selectedInfo = null;
						picView.setImageBitmap(null);
					} else {
						Toast.makeText(activity, "请不要添加重复食材", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		// Focus and the soft keyboard are requested at once, so the user can start typing right
		// away.
		nameEdit.setFocusableInTouchMode(true);
		nameEdit.requestFocus();
		InputMethodManager inputManager = (InputMethodManager) nameEdit.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);

		inputManager.showSoftInput(nameEdit, 0);
	}

	/**
	 * Sends sname with the common params and the same user-agent and optional Basic header used
	 * elsewhere. Network errors and empty replies are ignored, which leaves any earlier drop-down
	 * content unchanged.
	 */
	public void searchByName(String name) {
		if (!isNetWork(this)) {
			Toast.makeText(this, "没有网络，请联网后，再次重试哦，亲", Toast.LENGTH_SHORT).show();
		} else {
			List<BasicNameValuePair> nameValuePairs = ApiRequestParams.buildCommonParams();
			String userAgent = "model:android;" + "Version:recipes" + CommonUtils.getVersionName(this) + ";udid:"
					+ deviceId;
			Map<String, String> headersMap = new HashMap<String, String>();
			if (UserSession.getInstance().userInfo != null) {
				try {
					if (UserSession.getInstance().userInfo != null) {
						headersMap.put(
								"Authorization",
								"Basic "
										+ Base64Encoder.encode((UserSession.getInstance().userInfo.email + ":" + UserSession
												.getInstance().userInfo.password).getBytes("utf-8")));
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			nameValuePairs.add(new BasicNameValuePair("sname", name));
			UILApplication.dataManager.request("http://api.recipes.example/v5/shicaizucai_img.php?format=json",
					ShicaiResult.class, userAgent, headersMap,
					nameValuePairs, new ContextResponseListener(this, "") {
						@Override
						public void onBaseResponse(Object result) {
							ShicaiResult shicaiResult = (ShicaiResult) result;
							if (shicaiResult != null && shicaiResult.obj != null && shicaiResult.obj.size() > 0) {
								adapter.replaceItems(shicaiResult.obj);
								showDropDown();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
						}
					});
		}
	}

	/**
	 * The popup is built on the first non-empty result and reused afterwards. Its width is taken
	 * from nameEdit at that moment.
	 */
	public void showDropDown() {
		if (popup == null) {
			popup = new PopupWindow(this);
			View view = View.inflate(this, R.layout.view_shicai_list, null);
			popup.setContentView(view);
			popup.setHeight(popupHeight);
			popup.setWidth(nameEdit.getWidth());
			ColorDrawable dw = new ColorDrawable(0);
			popup.setBackgroundDrawable(dw);
			popup.setOutsideTouchable(false);
			popupList = (ListView) view.findViewById(R.id.lv_shicai_list);
			popupList.setAdapter(adapter);
			popupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					popup.dismiss();
					// the following setText must not start a new search
					suppressSearch = false;
					selectedInfo = (ShicaiInfo) adapter.getItem(position);
					// This setText fires nameWatcher, which finds the flag false, skips the search
					// and sets the flag back to true.
					nameEdit.setText(selectedInfo.t);
					nameEdit.setSelection(nameEdit.getText().toString().length());
					imageLoader.displayImage(selectedInfo.img, picView);
				}
			});
		}
		// show at most five rows
		int height = popupHeight;
		// Example: 8 results give a popup five rows high, and the list scrolls for the rest. 3
		// results give a popup three rows high.
		if (adapter.getCount() > 5) {
			height *= 5;
		} else {
			height *= adapter.getCount();
		}
		popup.setHeight(height);
		popup.showAsDropDown(nameEdit);
	}

	/**
	 * Every edit passes through onTextChanged, whether typed or set by code.
	 */
	TextWatcher nameWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// searching is enabled only while the flag is true; one change is skipped after it was cleared
			if (suppressSearch) {
				searchIfChinese(s.toString());
			}
			suppressSearch = true;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	private void searchIfChinese(String name) {
		Matcher m = chinesePattern.matcher(name);
		if (m.matches()) {
			searchByName(name);
		}
	}

	public class ShicaiListAdapter extends BaseAdapter {
		List<ShicaiInfo> items = new ArrayList<ShicaiInfo>();

		public ShicaiListAdapter(List<ShicaiInfo> items) {
			this.items.addAll(items);
		}

		/**
		 * Replaces all rows, so the drop-down shows only the latest search result.
		 */
		public void replaceItems(List<ShicaiInfo> infos) {
			this.items.clear();
			if (infos != null) {
				this.items.addAll(infos);
				this.notifyDataSetChanged();
			}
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
			// The row's TextView is stored as the view tag, so recycled rows skip findViewById.
			TextView nameEdit;
			if (convertView == null) {
				convertView = View.inflate(activity, R.layout.item_shicai, null);
				nameEdit = (TextView) convertView.findViewById(R.id.tv);
				convertView.setTag(nameEdit);
			} else {
				nameEdit = (TextView) convertView.getTag();
			}
			nameEdit.setText(items.get(position).t);
			return convertView;
		}
	}
}
