/*
 * Runs the first page of publishing a dish. The user types a name and picks one option in each of
 * six categories, then goes on to DishReleaseTwoActivity. A SendResponseMode draft either arrives
 * in the "mode" extra or is created fresh, and later pages reach it through
 * PublishManager.lastMode. All six category rows open one reused dialog, and its grid or list
 * adapter is refilled for category index 0 to 5. Picks are copied into the draft only when Next
 * passes validation or when the user chooses to save on leaving. Saved drafts are stored as JSON
 * in the sp_draftbox preferences, and a broadcast on the release-out action closes this page.
 */
package com.caltarel.meishi.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.caltarel.meishi.R;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.category.CategoryCatalog;
import com.caltarel.meishi.mode.DishOption;
import com.caltarel.meishi.netresponse.SendResponseMode;
import com.caltarel.meishi.publish.PublishManager;
import com.caltarel.meishi.util.CommonUtils;
import com.google.gson.Gson;

import java.util.ArrayList;

public class DishReleaseOneActivity extends BaseActivity {

	
	/**
	 * Page key passed to every StatisticsHelper call on this page, for both page timing and click
	 * events.
	 */
	private static final String PAGE_NAME = "DishReleaseFirst";
	
	private GridView optionGrid;
	private ListView optionList;
	private DishOptionListAdapter listAdapter;
	private DishOptionGridAdapter gridAdapter;
	/**
	 * Category index the dialog is currently showing, from 0 to 5. It is the same index used by
	 * optionTitles and getDishOptions. The item click listeners read it when a click happens, so
	 * they know which selected field to write.
	 */
	int optionType;
	/**
	 * Option lists are loaded lazily from CategoryCatalog and stay null until that category is
	 * first needed.
	 */
	ArrayList<DishOption> gongyiOptions;
	ArrayList<DishOption> kouweiOptions;
	ArrayList<DishOption> nanduOptions;
	ArrayList<DishOption> readyTimeOptions;
	ArrayList<DishOption> workTimeOptions;
	ArrayList<DishOption> numOptions;
	
	/**
	 * Current picks, restored from a passed-in draft. Null means not chosen: that blocks Next, and
	 * it counts as empty when deciding whether Back shows the save prompt.
	 */
	DishOption selectedGongyi;
	DishOption selectedKouwei;
	DishOption selectedNandu;
	DishOption selectedReadyTime;
	DishOption selectedWorkTime;
	DishOption selectedNum;
	
	private LinearLayout gongyiLayout;// 选择制作工艺
	private LinearLayout kouweiLayout;// 选择口味
	private LinearLayout nanduLayout;// 选择难度
	private LinearLayout readyTimeLayout;// 选择准备时间
	private LinearLayout workTimeLayout;// 选择制作时间
	private LinearLayout numLayout;// 选择人数
	private TextView gongyiLabel;
	private TextView kouweiLabel;
	private TextView nanduLabel;
	private TextView readyTimeLabel;
	private TextView workTimeLabel;
	private TextView numLabel;
	private TextView gongyiSelectedText;
	private TextView kouweiSelectedText;
	private TextView nanduSelectedText;
	private TextView readyTimeSelectedText;
	private TextView workTimeSelectedText;
	private TextView numSelectedText;
	private EditText dishNameEdit;
	/**
	 * Private store holding one JSON string per saved draft, keyed by that draft's time value.
	 */
	private SharedPreferences draftPrefs;
	private Gson draftSerializer;
	
	/**
	 * This activity, kept so anonymous listeners can pass it to StatisticsHelper as the context.
	 */
	DishReleaseOneActivity self;
	/**
	 * Record being built on this page. The same object is published as PublishManager.lastMode for
	 * the following pages.
	 */
	SendResponseMode draft;
	
	/**
	 * Dialog header titles, indexed by category type; for example, type 3 shows optionTitles[3].
	 */
	private String[] optionTitles = new String[] { "制作工艺", "选择口味", "难度", "准备时间", "烹饪时间",
			"人数" };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		setSwipeBackEnable(false);
		
		setContentView(R.layout.activity_release_dish_one);
		self = this;
		
		draftPrefs = getSharedPreferences("sp_draftbox",
				Context.MODE_PRIVATE);
		draftSerializer = new Gson();
		// Null when the page is opened to start a new dish rather than to resume a draft.
		draft = (SendResponseMode) getIntent().getSerializableExtra("mode");
		String hid = getIntent().getStringExtra("hid");
		
		if (draft == null) {
			draft = new SendResponseMode();
			// A fresh draft gets fixed src and type values, the session user's email and password,
			// and the current time in milliseconds as a string. That time string is also the
			// draft's preferences key, and other_time starts equal to it.
			draft.src = 222;
			draft.type = 44;
			draft.user_email = UserSession.getInstance().userInfo.email;
			draft.user_psw = UserSession.getInstance().userInfo.password;
			draft.time = System.currentTimeMillis() + "";
			draft.other_time = draft.time;
			
		} else {
			// Resuming copies the draft's picks back so that initViews can label them and the
			// dialogs can highlight them.
			selectedGongyi = draft.gongyiOpt;
			selectedKouwei = draft.kouweiOpt;
			selectedNandu = draft.nanduOpt;
			selectedReadyTime = draft.readyTimeOpt;
			selectedWorkTime = draft.workTimeOpt;
			selectedNum = draft.numOpt;
		}
		
		// The hid extra replaces hd_id only when it is non-blank, so a resumed draft otherwise
		// keeps its own value.
		if (!CommonUtils.isBlank(hid)) {
			draft.hd_id = hid;
		}
		
		// Set before any later page can start, so that page works on this exact object.
		PublishManager.lastMode = draft;
		
		// A draft whose step is above 66 and whose isBackPressed flag is false jumps straight to
		// page two. This page still builds its views underneath, so Back from page two lands here.
		// In every other case the step is pinned to 66.
		if (draft.step > 66 && !draft.isBackPressed) {
			Intent intent = new Intent(this, DishReleaseTwoActivity.class);
			startActivity(intent);
		} else {
			draft.step = 66;
		}
		
		// Must run after the draft is restored, because it fills the name field and the labels
		// from the draft and the selected fields.
		initViews();
		registerOutReceiver();
	}
	
	/**
	 * Any sender of the release-out action makes this page clear PublishManager.lastMode and
	 * finish; this includes this page's own discard button. The receiver is unregistered in
	 * onDestroy.
	 */
	public void registerOutReceiver() {
		IntentFilter inFilter = new IntentFilter();
		inFilter.addAction("com.caltarel.meishi.action.dish.release.out");
		registerReceiver(outReceiver, inFilter);
	}
	
	BroadcastReceiver outReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			PublishManager.lastMode = null;
			finish();
		}
	};
	
	
	@Override
	protected void onDestroy() {
		// Pairs with the registration made in onCreate, which happens on every creation.
		unregisterReceiver(outReceiver);
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		// onResume and onPause bracket the page visit under PAGE_NAME, and onResume also logs a
		// page_show event.
		StatisticsHelper.recordEvent(PAGE_NAME);
		StatisticsHelper.logEvent(this, PAGE_NAME, "page_show");
		super.onResume();
		StatisticsHelper.resumeStats(this);
	}

	@Override
	protected void onPause() {
		StatisticsHelper.recordPageView(PAGE_NAME);
		super.onPause();
		StatisticsHelper.pauseStats(this);
	}
	
	private void initViews() {
		findViewById(R.id.ll_title_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				StatisticsHelper.logEvent(self, PAGE_NAME, "top_left_back");
				onBackPressed();
				
			}
		});
		
		TextView title = (TextView) findViewById(R.id.tv_title_middle);
		title.setText("上传菜谱");
		
		TextView nextBtn = (TextView) findViewById(R.id.tv_title_right);
		nextBtn.setText("下一步");
		nextBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				StatisticsHelper.logEvent(self, PAGE_NAME, "next_click");
				
				// The name is checked first; a blank name shows a toast and stops before any
				// category is examined.
				String dishName = dishNameEdit.getText().toString();
				if (CommonUtils.isBlank(dishName)) {
					Toast.makeText(getApplicationContext(), "请完善菜谱名称", Toast.LENGTH_SHORT).show();
					return;
				} else {
					// Renaming a dish that already has a name drops zhuliao and fuliao. For
					// example, a draft named A with the field now reading B has both nulled. A
					// first naming, where the draft name is blank, or an unchanged name keeps
					// them.
					if (!CommonUtils.isBlank(draft.dish_name) && !draft.dish_name.equals(dishName)) {
						draft.zhuliao = null;
						draft.fuliao = null;
					}
					
					draft.dish_name = dishName;
				}
				
				// The categories are checked in order 0 to 5, and the first missing one shows its
				// toast and returns. Picks that passed before it are already written into the
				// draft, while later ones are not.
				if (selectedGongyi == null) {
					if (gongyiOptions == null) {
						gongyiOptions = CategoryCatalog.getInstance()
								.getDishOptions(0);
					}

					Toast.makeText(getApplicationContext(), "请完善制作工艺",
							Toast.LENGTH_SHORT).show();
					return;
				} else {
					draft.gongyiOpt = selectedGongyi;
				}
				
				if (selectedKouwei == null) {
					if (kouweiOptions == null) {
						kouweiOptions = CategoryCatalog.getInstance()
								.getDishOptions(1);
					}

					Toast.makeText(getApplicationContext(), "请完善口味",
							Toast.LENGTH_SHORT).show();
					return;
				} else {
					draft.kouweiOpt = selectedKouwei;
				}
				
				if (selectedNandu == null) {
					if (nanduOptions == null) {
						nanduOptions = CategoryCatalog.getInstance()
								.getDishOptions(2);
					}

					Toast.makeText(getApplicationContext(), "请完善难度",
							Toast.LENGTH_SHORT).show();

					return;
				} else {
					draft.nanduOpt = selectedNandu;
				}
				
				if (selectedReadyTime == null) {
					if (readyTimeOptions == null) {
						readyTimeOptions = CategoryCatalog.getInstance()
								.getDishOptions(3);
					}

					Toast.makeText(getApplicationContext(), "请完善准备时间",
							Toast.LENGTH_SHORT).show();
					return;
				} else {
					draft.readyTimeOpt = selectedReadyTime;
				}
				
				if (selectedWorkTime == null) {
					if (workTimeOptions == null) {
						workTimeOptions = CategoryCatalog.getInstance()
								.getDishOptions(4);
					}

					Toast.makeText(getApplicationContext(), "请完善烹饪时间",
							Toast.LENGTH_SHORT).show();

					return;
				} else {
					draft.workTimeOpt = selectedWorkTime;
				}
				
				if (selectedNum == null) {
					if (numOptions == null) {
						numOptions = CategoryCatalog.getInstance()
								.getDishOptions(5);
					}

					Toast.makeText(getApplicationContext(), "请完善人数",
							Toast.LENGTH_SHORT).show();

					return;
				} else {
					draft.numOpt = selectedNum;
				}
				
				// Reached only when the name and all six picks are present. No extras are passed:
				// page two gets the draft through PublishManager.lastMode.
				Intent intent = new Intent(DishReleaseOneActivity.this, DishReleaseTwoActivity.class);
				startActivity(intent);
					
			}
		});
		
		gongyiLayout = (LinearLayout) findViewById(R.id.ll_dish_gongyi);
		kouweiLayout = (LinearLayout) findViewById(R.id.ll_dish_kouwei);
		nanduLayout = (LinearLayout) findViewById(R.id.ll_dish_nandu);
		readyTimeLayout = (LinearLayout) findViewById(R.id.ll_dish_ready_time);
		workTimeLayout = (LinearLayout) findViewById(R.id.ll_dish_work_time);
		numLayout = (LinearLayout) findViewById(R.id.ll_dish_num);
		
		gongyiLabel = (TextView) findViewById(R.id.tv_dish_gongyi);
		kouweiLabel = (TextView) findViewById(R.id.tv_dish_kouwei);
		nanduLabel = (TextView) findViewById(R.id.tv_dish_nandu);
		readyTimeLabel = (TextView) findViewById(R.id.tv_dish_ready_time);
		workTimeLabel = (TextView) findViewById(R.id.tv_dish_work_time);
		numLabel = (TextView) findViewById(R.id.tv_dish_num);

		gongyiSelectedText = (TextView) findViewById(R.id.tv_dish_gongyi_select);
		kouweiSelectedText = (TextView) findViewById(R.id.tv_dish_kouwei_select);
		nanduSelectedText = (TextView) findViewById(R.id.tv_dish_nandu_select);
		readyTimeSelectedText = (TextView) findViewById(R.id.tv_dish_ready_time_select);
		workTimeSelectedText = (TextView) findViewById(R.id.tv_dish_work_time_select);
		numSelectedText = (TextView) findViewById(R.id.tv_dish_num_select);
		
		dishNameEdit = (EditText) findViewById(R.id.et_dish_name);
		
		gongyiLayout.setOnClickListener(categoryClickListener);
		kouweiLayout.setOnClickListener(categoryClickListener);
		nanduLayout.setOnClickListener(categoryClickListener);
		readyTimeLayout.setOnClickListener(categoryClickListener);
		workTimeLayout.setOnClickListener(categoryClickListener);
		numLayout.setOnClickListener(categoryClickListener);
		
		// Prefills the name field from a resumed draft; a blank stored name leaves the field
		// empty.
		if (!CommonUtils.isBlank(draft.dish_name)) {
			dishNameEdit.setText(draft.dish_name);
		}
		
		if (selectedGongyi != null) {
			gongyiSelectedText.setText(selectedGongyi.name);
		}
		
		if (selectedKouwei != null) {
			kouweiSelectedText.setText(selectedKouwei.name);
		}
		
		if (selectedNandu != null) {
			nanduSelectedText.setText(selectedNandu.name);
		}
		
		if (selectedReadyTime != null) {
			readyTimeSelectedText.setText(selectedReadyTime.name);
		}
		
		if (selectedWorkTime != null) {
			workTimeSelectedText.setText(selectedWorkTime.name);
		}
		
		if (selectedNum != null) {
			numSelectedText.setText(selectedNum.name);
		}
	}
	
	
	/**
	 * Maps the tapped row's id to a category index, from the process row at 0 to the people count
	 * at 5. The keyboard is hidden first so it does not cover the dialog. The category's options
	 * are loaded if still null, then the dialog opens for that index.
	 */
	View.OnClickListener categoryClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			hideKeyboard();
			
			switch (v.getId()) {
			case R.id.ll_dish_gongyi:
				StatisticsHelper.logEvent(self, PAGE_NAME, "gongyi_click");
				if (gongyiOptions == null) {
					gongyiOptions = CategoryCatalog.getInstance()
							.getDishOptions(0);
				}
				
				showOptionDialog(0);
				break;
				
			case R.id.ll_dish_kouwei:
				StatisticsHelper.logEvent(self, PAGE_NAME, "kouwei_click");
				if (kouweiOptions == null) {
					kouweiOptions = CategoryCatalog.getInstance()
							.getDishOptions(1);
				}
				
				showOptionDialog(1);
				break;
				
			case R.id.ll_dish_nandu:
				StatisticsHelper.logEvent(self, PAGE_NAME, "diff_click");
				if (nanduOptions == null) {
					nanduOptions = CategoryCatalog.getInstance()
							.getDishOptions(2);
				}
				
				showOptionDialog(2);
				break;
				
			case R.id.ll_dish_ready_time:
				StatisticsHelper.logEvent(self, PAGE_NAME, "ready_time_click");
				if (readyTimeOptions == null) {
					readyTimeOptions = CategoryCatalog.getInstance()
							.getDishOptions(3);
				}
				
				showOptionDialog(3);
				break;
				
			case R.id.ll_dish_work_time:
				StatisticsHelper.logEvent(self, PAGE_NAME, "work_time_click");
				if (workTimeOptions == null) {
					workTimeOptions = CategoryCatalog.getInstance()
							.getDishOptions(4);
				}
				
				showOptionDialog(4);
				break;
				
			case R.id.ll_dish_num:
				StatisticsHelper.logEvent(self, PAGE_NAME, "person_num_click");
				if (numOptions == null) {
					numOptions = CategoryCatalog.getInstance()
							.getDishOptions(5);
				}
				
				showOptionDialog(5);
				break;
				

			}
		}
	};
	
	AlertDialog optionDialog;
	private TextView dialogTitle;
	
	/**
	 * The dialog and its views are built only on the first call; later calls reuse them and only
	 * swap the title, the visible list and the adapter data. show() comes before the window setup
	 * so that the custom layout set afterwards replaces the content AlertDialog installs when it
	 * is first shown.
	 */
	protected void showOptionDialog(int type) {
		
		optionType = type;
		
		if (optionDialog == null) {
			optionDialog = new AlertDialog.Builder(this).create();
			optionDialog.show();

			Window window = optionDialog.getWindow();
			LayoutParams lp = window.getAttributes();
			// Fills the screen and anchors to the bottom; tapping outside the content cancels the
			// dialog.
			lp.width = LayoutParams.MATCH_PARENT;
			lp.height = LayoutParams.MATCH_PARENT;
			lp.gravity =  Gravity.BOTTOM;
			
			window.setAttributes(lp);
			window.setContentView(R.layout.dialog_dish_option);
			optionDialog.setCanceledOnTouchOutside(true);
			// The dialog layout reuses the title bar, so its back and right buttons are hidden and
			// only the separate close control dismisses it.
			window.findViewById(R.id.ll_title_back).setVisibility(View.INVISIBLE);
			
			window.findViewById(R.id.ll_dish_option_close).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (optionDialog != null && optionDialog.isShowing()) {
						optionDialog.dismiss();
					}
				}
			});
			
			dialogTitle = (TextView) window.findViewById(R.id.tv_title_middle);
			optionGrid = (GridView) window.findViewById(R.id.gv_dish_option);
			optionList = (ListView) window.findViewById(R.id.lv_dish_option);
			window.findViewById(R.id.tv_title_right).setVisibility(View.INVISIBLE);
			
		} 
		
		
		// Set on every call, so one dialog serves all six categories.
		if (dialogTitle != null) {
			dialogTitle.setText(optionTitles[type]);
		}
		
		// Types 0 and 1 use the grid and types 2 to 5 use the list, and only one of the two is
		// visible at a time.
		if (type == 0 || type == 1) {
			optionGrid.setVisibility(View.VISIBLE);
			optionList.setVisibility(View.GONE);
			
			// The adapter and listener are created once. The listener reads optionType at click
			// time rather than capturing type, so one listener serves both grid categories.
			if (gridAdapter == null) {
				gridAdapter = new DishOptionGridAdapter(null, null);
				optionGrid.setAdapter(gridAdapter);
				optionGrid.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						// Writes the tapped option into the selected field and label for the
						// category shown, then closes the dialog.
						if (optionType == 0) {
							selectedGongyi = (DishOption) gridAdapter.getItem(position);
							gongyiSelectedText.setText(selectedGongyi.name);
						} else if (optionType == 1) {
							selectedKouwei = (DishOption) gridAdapter.getItem(position);
							kouweiSelectedText.setText(selectedKouwei.name);
						}
						
						optionDialog.dismiss();
					}

					
				});
			}
			
			
			
			// Type 0 uses 4 columns and type 1 uses 5. setOptions also passes the current pick, so
			// the highlight follows the category shown.
			if (type == 0) {
				optionGrid.setNumColumns(4);
				gridAdapter.setOptions(gongyiOptions, selectedGongyi);
				
			} else if (type == 1) {
				optionGrid.setNumColumns(5);
				gridAdapter.setOptions(kouweiOptions, selectedKouwei);
				
			}
			
		} else {
			optionGrid.setVisibility(View.GONE);
			optionList.setVisibility(View.VISIBLE);
			
			if (listAdapter == null) {
				listAdapter = new DishOptionListAdapter(null, null);
				optionList.setAdapter(listAdapter);
				optionList.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						
						// Types 2 to 5 map to the difficulty, preparation time, cooking time and
						// people pick fields; any other value just closes the dialog.
						switch (optionType) {
						case 2:
							selectedNandu = (DishOption) listAdapter.getItem(position);
							nanduSelectedText.setText(selectedNandu.name);
							
							break;
							
						case 3:
							selectedReadyTime = (DishOption) listAdapter.getItem(position);
							readyTimeSelectedText.setText(selectedReadyTime.name);
							
							break;
							
						case 4:
							selectedWorkTime = (DishOption) listAdapter.getItem(position);
							workTimeSelectedText.setText(selectedWorkTime.name);
							
							break;
							
						case 5:
							selectedNum = (DishOption) listAdapter.getItem(position);
							numSelectedText.setText(selectedNum.name);
							
							break;

						default:
							break;
						}
						
						optionDialog.dismiss();
					}

					
				});
			}
			
			
			
			// Refills the shared list adapter with the options and current pick for this type.
			switch (type) {
			
			case 2:
				listAdapter.setOptions(nanduOptions, selectedNandu);
				
				
				break;
				
			case 3:
				listAdapter.setOptions(readyTimeOptions, selectedReadyTime);
				
				break;
				
			case 4:
				listAdapter.setOptions(workTimeOptions, selectedWorkTime);
				
				break;
				
			case 5:
				listAdapter.setOptions(numOptions, selectedNum);
				
				break;

			default:
				break;
			}
			
		}
		
		// Runs on every call. On the first call the dialog was already shown during setup.
		optionDialog.show();
	}
	
	/**
	 * Row adapter for list categories. It keeps its own list, so clearing it in setOptions leaves
	 * the lists held by the activity untouched; empty or null input gives zero rows.
	 */
	class DishOptionListAdapter extends BaseAdapter {
		
		ArrayList<DishOption> options;
		DishOption selectedOption;
		
		DishOptionListAdapter(ArrayList<DishOption> options, DishOption selectedOption) {
			super();
			
			this.options = new ArrayList<DishOption>();
			
			if (options != null) {
				this.options.addAll(options);
			}
			
			this.selectedOption = selectedOption;
		}
		
		/**
		 * Replaces all rows and the highlighted pick, then redraws the rows.
		 */
		public void setOptions(ArrayList<DishOption> options, DishOption selectedOption) {
			this.options.clear();
			
			if (options != null) {
				this.options.addAll(options);
			}
			
			this.selectedOption = selectedOption;
			
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return options.size();
		}

		@Override
		public Object getItem(int position) {
			return options.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are simply row positions.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = View.inflate(getApplicationContext(),
					R.layout.item_dish_option_cross, null);

			TextView text = (TextView) view.findViewById(R.id.tv_name);

			DishOption cat = options.get(position);

			// A row is highlighted when its id equals the pick's id, so a pick restored from a
			// draft still matches a catalog entry with the same id. cat.id must be non-null, since
			// equals is called on it.
			if (selectedOption != null
					&& cat.id.equals(selectedOption.id)) {
				text.setSelected(true);
			} else {
				text.setSelected(false);
			}

			text.setText(cat.name);
			return view;

		}
	}
	
	/**
	 * Same contract as the list adapter, but rows use the button-style item layout shown in the
	 * grid.
	 */
	class DishOptionGridAdapter extends BaseAdapter {

		ArrayList<DishOption> options;
		DishOption selectedOption;
		
		DishOptionGridAdapter(ArrayList<DishOption> options, DishOption selectedOption) {
			super();
			
			this.options = new ArrayList<DishOption>();
			
			if (options != null) {
				this.options.addAll(options);
			}
			
			this.selectedOption = selectedOption;
		}
		
		public void setOptions(ArrayList<DishOption> options, DishOption selectedOption) {
			this.options.clear();
			
			if (options != null) {
				this.options.addAll(options);
			}
			
			this.selectedOption = selectedOption;
			
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return options.size();
		}

		@Override
		public Object getItem(int position) {
			return options.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each cell is inflated from the button item layout, and its text gets the selected
			// state for the current pick.
			View view = View.inflate(getApplicationContext(),
					R.layout.item_dish_option_btn, null);

			TextView text = (TextView) view.findViewById(R.id.tv_name);

			DishOption cat = options.get(position);

			if (selectedOption != null
					&& cat.id.equals(selectedOption.id)) {
				text.setSelected(true);
			} else {
				text.setSelected(false);
			}

			text.setText(cat.name);
			return view;

		}

	}
	
	AlertDialog.Builder exitDialogBuilder;
	@Override
	public void onBackPressed() {
		// With an empty name and no picks, Back leaves at once without a prompt; any single input
		// brings up the save prompt.
		if (CommonUtils.isBlank(dishNameEdit.getText().toString()) && selectedGongyi == null && selectedKouwei == null && selectedNandu == null && selectedReadyTime == null && selectedWorkTime == null && selectedNum == null) {
			super.onBackPressed();
			return;
		}
		
		// The builder is kept, but its show() creates a new dialog on every Back press.
		if (exitDialogBuilder == null) {
			exitDialogBuilder = new AlertDialog.Builder(this);
			exitDialogBuilder.setTitle("提示");
			exitDialogBuilder.setMessage("是否保存到草稿箱").setNegativeButton(
					"否", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Discarding clears lastMode and broadcasts release-out, so every page
							// listening for it, this one included, finishes. It also deletes any
							// entry already stored under draft.time, so an earlier saved copy of
							// this draft disappears too.
							PublishManager.lastMode = null;
							sendBroadcast(new Intent("com.caltarel.meishi.action.dish.release.out"));
							
							StatisticsHelper.logEvent(self, PAGE_NAME, "cancel_release_click");
							if (draft != null) {
								SharedPreferences.Editor editor = draftPrefs.edit();
								editor.remove(draft.time);
								editor.commit();
							}
							
							finish();
						}

					}).setPositiveButton("是",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Saving copies the current inputs into the draft without validating
							// them and resets step to 66, so reopening the draft shows this page
							// first. The JSON is then stored under draft.time, replacing any
							// earlier copy.
							PublishManager.lastMode = null;
							draft.step = 66;
							StatisticsHelper.logEvent(self, PAGE_NAME, "save_release_click");
							SharedPreferences.Editor editor = draftPrefs.edit();
							
							//保存草稿
							draft.dish_name = dishNameEdit.getText().toString();
							draft.gongyiOpt = selectedGongyi;
							draft.kouweiOpt = selectedKouwei;
							draft.nanduOpt = selectedNandu;
							draft.readyTimeOpt = selectedReadyTime;
							draft.workTimeOpt = selectedWorkTime;
							draft.numOpt = selectedNum;
							editor.remove(draft.time);
							editor.putString(draft.time, draftSerializer.toJson(draft));
							editor.commit();
							
							finish();
						}

					});
		}

		exitDialogBuilder.show();
	}
	
	/**
	 * Uses the name field's window token to close the soft keyboard, and does nothing before
	 * initViews has found the field.
	 */
	public void hideKeyboard() {
		if (dishNameEdit != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(dishNameEdit.getWindowToken(), 0);
		}
	}
}
