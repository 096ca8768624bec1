/*
 * Lets the user add or edit one ingredient: name and quantity arrive in the "Name", "Quantity" and
 * "type" extras and go back as "Name" and "Quantity" in a RESULT_OK intent when confirm is pressed
 * with both filled. Typing a name made only of Chinese characters lists matches from IngredientDao
 * under the field, and typing a whole number in the quantity field lists it joined with each unit.
 * The suppressAssociate flag, shared by the name watcher and the suggestion click handler, decides
 * whether a text change opens name suggestions.
 */
package com.caltarel.meishi.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.caltarel.meishi.R;
import com.caltarel.meishi.database.IngredientDao;
import com.caltarel.meishi.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class DishLiaoInputActivity extends BaseActivity implements OnClickListener{
	private ListView quantityList;
	private EditText quantityEdit;
	private EditText nameEdit;
	private DishLiaoInputActivity activity;
	private int liaoType;
	private String name,quantity;
	private Pattern numberPattern;
	private ListView nameList;
	private IngredientDao nameSuggester;
	private Pattern chinesePattern;
	private QuantityAdapter quantityAdapter;
	private NameAdapter nameAdapter;
	
	private TextView confirmButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSwipeBackEnable(false);
		setContentView(R.layout.dialog_input_liao);
		activity = this;
		name = getIntent().getStringExtra("Name");
		liaoType = getIntent().getIntExtra("type", 0);
		quantity = getIntent().getStringExtra("Quantity");
		numberPattern = Pattern.compile("[0-9]+");
		nameSuggester = new IngredientDao();
		// Starts false so the first change to the name field hides the list instead of searching;
		// the watcher sets it true after each change. This overrides the field's initializer.
		suppressAssociate=false;
		// Matches only a non-empty string made entirely of characters in the range U+4E00 to
		// U+9FA5; any letter, digit or space turns name suggestions off.
		chinesePattern = Pattern.compile("[\u4e00-\u9fa5]+");
		setupViews();
		
	}
	
	private void setupViews() {//初始化控件
	    TextView titleTv = (TextView) findViewById(R.id.tv_title_middle);
		
		String liaoTypeStr = "";
		// Type 1 and 2 choose the title prefix; any other value, including the default 0, leaves
		// it empty.
		switch (liaoType) {
		case 1:
			liaoTypeStr = "主料";
			break;
		case 2:
			liaoTypeStr = "辅料";
			break;
		}
		// Neither extra present means a new entry; either one present gives the edit title.
		if(name==null&&quantity==null)//添加
			titleTv.setText("添加"+liaoTypeStr);
		else
			titleTv.setText(liaoTypeStr+"编辑");
		confirmButton = (TextView) findViewById(R.id.tv_title_right);
		confirmButton.setText("确定");
		confirmButton.setOnClickListener(this);
		
		((TextView)findViewById(R.id.tv_pre_title)).setText("    ");
		findViewById(R.id.ll_title_back).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		nameEdit = (EditText) findViewById(R.id.et_liao_name);
		nameEdit.setFocusable(true); 

		
		nameList = (ListView) findViewById(R.id.lv_liao_name_associate);
		nameAdapter=new NameAdapter();
		nameList.setAdapter(nameAdapter);
		nameList.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final String text = (String) nameAdapter.getItem(position);
				// Reset so the setText below counts as a programmatic change and hides the list
				// instead of searching again.
				suppressAssociate = false;
				nameEdit.setText(text);
				nameEdit.setSelection(text.length()); 
				
			}
		});
		// Added before the initial setText of name, so that setText runs this watcher and uses up
		// the false flag. With no incoming name the user's first keystroke uses it instead: the
		// first character hides the list and only the second shows suggestions.
		nameEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(suppressAssociate)
					showNameSuggestions(s.toString());
				else
					nameList.setVisibility(View.INVISIBLE);
				
				suppressAssociate = true;
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});

		quantityEdit = (EditText) findViewById(R.id.et_liao_quantity);
		quantityList = (ListView) findViewById(R.id.lv_liao_quantity_associate);
		quantityAdapter = new QuantityAdapter();
		quantityList.setAdapter(quantityAdapter);
		quantityList.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final String text = (String) quantityAdapter.getItem(position);
				quantityEdit.setText(text);
				quantityEdit.setSelection(text.length());
			}
		});
		// The quantity watcher is added after this, so a prefilled quantity does not open the unit
		// list.
		if(name!=null)
			nameEdit.setText(name);
		if(quantity!=null)
			quantityEdit.setText(quantity);
		quantityEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				showQuantitySuggestions(s.toString());
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});

	}

	boolean suppressAssociate = true;
	private void showNameSuggestions(String inputText) {
		if(chinesePattern.matcher(inputText).matches()){
			List<String> searchList = this.nameSuggester.search(inputText);
			// An empty result hides the list rather than showing an empty one.
			if (searchList.size() > 0) {
				nameAdapter.setItems(searchList);
				nameList.setVisibility(View.VISIBLE);
			} else 
				nameList.setVisibility(View.INVISIBLE);
		}else
			nameList.setVisibility(View.INVISIBLE);
	}
	
	protected void showQuantitySuggestions(String inputText) {
		// Only whole numbers qualify: "200" lists 200 followed by each of the eight units, while
		// "1.5", "200g" or an empty field hide the list.
		if(numberPattern.matcher(inputText).matches()){
			quantityList.setVisibility(View.VISIBLE);
			quantityAdapter.setQuantityItems(inputText);
		}else
			quantityList.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_pre_title:
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
			onBackPressed();
			break;
		case R.id.tv_title_right:// 右侧"确定"按钮
			Intent intent = new Intent();
			String name = nameEdit.getText().toString();
			String quantity = quantityEdit.getText().toString();
			// Name is checked first, so with both blank the keyboard and message go to the name
			// field; nothing is returned until both fields pass.
			if(CommonUtils.isBlank(name)||CommonUtils.isBlank(quantity)){
				if(CommonUtils.isBlank(name)){
					showKeyboard(nameEdit);
					Toast.makeText(activity, "请添加用料名称", Toast.LENGTH_SHORT).show();
				}else{
					showKeyboard(quantityEdit);
					Toast.makeText(activity, "请添加用料份量", Toast.LENGTH_SHORT).show();
				}
				return;
			}
			intent.putExtra("Name", name);
			intent.putExtra("Quantity", quantity);
			// The result is set before leaving through onBackPressed so the caller receives both
			// fields with RESULT_OK.
			setResult(RESULT_OK, intent);
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
			onBackPressed();
			
			
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Requests the keyboard on the given field without forcing it, pointing the user at the field
	 * still blank.
	 */
	public void showKeyboard(EditText et){
		InputMethodManager m = (InputMethodManager) et.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		m.showSoftInput(et, 0);
	}
	
	class QuantityAdapter extends BaseAdapter{
		String[] units = new String[]{"个", "克", "只", "条", "毫升","块", "颗", "勺"};
		List<String> items = new ArrayList<String>();
		@Override
		public int getCount() {
			return items.size();
		}

		/**
		 * Rebuilds the list on every call, always eight items in the order of units, each the
		 * typed text followed by one unit.
		 */
		public void setQuantityItems(String inputText) {
			items.clear();
			for (String unit : units) {
				items.add(inputText + unit);
			}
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
			View view = View.inflate(activity, R.layout.item_unit, null);
			TextView textView = (TextView) view.findViewById(R.id.tv);
			textView.setText(items.get(position));
			return view;
		}
		
	}
	
	class NameAdapter extends BaseAdapter{
		String[] units = new String[]{"个", "g", "只", "条", "ml","块", "颗", "勺"};
		List<String> items = new ArrayList<String>();
		@Override
		public int getCount() {
			return items.size();
		}

		
		
		/**
		 * Replaces the shown names with the search result; null leaves the list empty.
		 */
		public void setItems(List<String> nameList) {
			items.clear();
			if(nameList!=null)
				items.addAll(nameList);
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
			View view = View.inflate(activity, R.layout.item_unit, null);
			TextView textView = (TextView) view.findViewById(R.id.tv);
			textView.setText(items.get(position));
			return view;
		}
		
	}
}
