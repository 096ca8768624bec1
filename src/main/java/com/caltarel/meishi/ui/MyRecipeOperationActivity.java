/*
 * Lets the user pick recipes from the local database and returns the choice to the caller as a
 * result. onCreate reads the intent's name and title extras and sets up the list and the title
 * buttons. loadRecipes then queries undeleted recipes on a background thread and hands them to
 * showRecipes on the UI thread. RecipeAdapter holds both the rows and the selection; a row tap
 * changes the checkbox and the selection together, and the right title button packs the selection
 * into the result intent. When the title is the move-to-menu text, only one recipe can be selected
 * at a time.
 */
package com.caltarel.meishi.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.database.DatabaseHelper;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.mode.LocalRecipeInfo;
import com.caltarel.meishi.view.XListView;

import java.util.ArrayList;
import java.util.List;

public class MyRecipeOperationActivity extends BaseActivity {
	private XListView listView;
	private RecipeAdapter adapter;
	/**
	 * When true, selecting a row first clears any earlier selection, giving single choice; it is
	 * set only for the move-to-menu title.
	 */
	boolean selectAllMode = false;
	DatabaseHelper recipeDb;
	SQLiteDatabase database;
	String recipeName;
	private long lastSyncTime;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_recipe_operation);
		recipeDb = DatabaseHelper.getInstance(this);
		database = recipeDb.getReadableDatabase();
		recipeName = getIntent().getStringExtra("name");
		
		TextView titleLeft = (TextView) findViewById(R.id.tv_title_left);
		TextView titleMiddle = (TextView) findViewById(R.id.tv_title_middle);
		TextView titleRight = (TextView) findViewById(R.id.tv_title_right);
		
		titleMiddle.setText(getIntent().getStringExtra("title"));
		titleLeft.setText("取消");
		titleRight.setText("确定");
		
		if("移动到菜单".equals(getIntent().getStringExtra("title"))){
			selectAllMode = true;
		}
		
		listView = (XListView) findViewById(R.id.xlv_my_recipe);
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(new RecipeListRefreshListener());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Click positions are reduced by one before indexing the adapter's list, because
				// the list counts one row ahead of it.
				CheckBox cb = (CheckBox) view.findViewById(R.id.cb_selecte);
				if (selectAllMode) {
					if (cb.isChecked()) {
						cb.setChecked(false);
						adapter.deselectRecipe(position - 1);
					} else {
						// clearSelection also redraws the list, so any other checked row turns
						// unchecked before this one is checked.
						adapter.clearSelection();
						cb.setChecked(true);
						adapter.selectRecipe(position - 1);
					}

				} else {
					if (cb.isChecked()) {
						cb.setChecked(false);
						adapter.deselectRecipe(position - 1);
					} else {
						cb.setChecked(true);
						adapter.selectRecipe(position - 1);
					}
				}
			}
		});

		titleLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		titleRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Result code 2 carries has_selected and, when that is true, two parallel arrays
				// of titles and ids in selection order; for example, with two picks, recipes[0]
				// and ids[0] belong to the first.
				Intent intent = new Intent();
				List<LocalRecipeInfo> recipes = adapter.getSelectedRecipes();
				if (recipes.size() > 0) {
					intent.putExtra("has_selected", true);
					String[] recipeNames = new String[recipes.size()];
					String[] ids = new String[recipes.size()];
					int i = 0;
					for (LocalRecipeInfo recipe : recipes) {
						recipeNames[i] = recipe.title;
						ids[i] = recipe.id;
						i++;
					}
					intent.putExtra("recipes", recipeNames);
					intent.putExtra("ids", ids);
				} else {
					intent.putExtra("has_selected", false);
				}
				MyRecipeOperationActivity.this.setResult(2, intent);
				finish();
				StatisticsHelper.logEvent(MyRecipeOperationActivity.this, "MyMenuSelect", "finish_click");
			}
		});

		loadRecipes();
	}

	@Override
	protected void onResume() {
		StatisticsHelper.recordEvent("MyMenuSelect");
		StatisticsHelper.endSession(this, "MyMenuSelect");
		super.onResume();
	}

	@Override
	protected void onPause() {
		StatisticsHelper.recordPageView("MyMenuSelect");
		super.onPause();
	}

	int page = 1;
	boolean loading = false;
	
	/**
	 * Reads the rows with deleted = 0, sorted by is_mine, off the UI thread, and drops the first
	 * recipe whose title equals the intent's name extra. It then shows the list and clears loading
	 * on the UI thread.
	 */
	private void loadRecipes(){
		loading = true;
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// 异步读取本地数据
				StatisticsHelper.logEvent(MyRecipeOperationActivity.this, "msj4_myFavorite", "sync_1");
				Cursor cursor = database.rawQuery(
						"select * from recipe where deleted = ? order by is_mine", new String[] {"0"});
		
				final List<LocalRecipeInfo> recipes = new ArrayList<LocalRecipeInfo>();
		
				if (cursor != null) {
					while (cursor.moveToNext()) {
						LocalRecipeInfo info = new LocalRecipeInfo();
						info.id = cursor.getString(cursor
								.getColumnIndex("recipe_id"));
						info.title = cursor.getString(cursor
								.getColumnIndex("recipe_name"));
						info.type = cursor.getInt(cursor
								.getColumnIndex("type"));
		
						info.item_type = 0;
		
						if (info.item_type == 0){
							recipes.add(info);
						}
					}
					cursor.close();
				}
				
				boolean deleted = false;
				int index = -1;
				// index counts loop iterations, so after the break it holds the position of the
				// match; if nothing matches, nothing is removed.
				for (LocalRecipeInfo temp : recipes) {
					++index;
					if (recipeName.equals(temp.title)) {
						deleted = true;
						break;
					}
		
				}
				if(deleted){
					recipes.remove(index);
				}

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						showRecipes(recipes);
						loading = false;
					}
				});
		
		
		
			}
		}){}.start();
		
	}
	

	/**
	 * Page 1 builds a fresh adapter and later pages append to the existing one; either way the
	 * load-more footer is then closed.
	 */
	private void showRecipes(List<LocalRecipeInfo> recipes) {
		if(page==1){
			adapter = new RecipeAdapter(this, recipes);
			listView.setAdapter(adapter);
		}else{
			adapter.appendRecipes(recipes);
		}
		listView.finishLoadMore();

	}

	// 列表刷新回调接口
	class RecipeListRefreshListener implements XListView.OnXListViewListener {

		@Override
		public void onRefresh() {
		}

		/**
		 * Advances page so that showRecipes appends the rows, then runs the same query again.
		 */
		@Override
		public void onLoadMore() {
			page++;
			listView.setRefreshTime(CommonUtils.formatRecentTime(lastSyncTime));
			loadRecipes();
		}
	}

	

	/**
	 * Keeps its own copy of the rows and a separate list of selected recipes; getSelectedRecipes
	 * returns that list itself, not a copy.
	 */
	class RecipeAdapter extends BaseAdapter {

		List<LocalRecipeInfo> selectedRecipes = new ArrayList<LocalRecipeInfo>();
		List<LocalRecipeInfo> recipes = new ArrayList<LocalRecipeInfo>();
		Context context;

		public RecipeAdapter(Context context, List<LocalRecipeInfo> recipes) {
			this.recipes.clear();
			this.recipes.addAll(recipes);
			this.context = context;
		}
		
		public void clearSelection(){
			selectedRecipes.clear();
			this.notifyDataSetChanged();
		}

		public void selectRecipe(int position) {
			selectedRecipes.add(recipes.get(position));
		}

		public void deselectRecipe(int position) {
			selectedRecipes.remove(recipes.get(position));
		}
		
		public void appendRecipes(List<LocalRecipeInfo> recipes){
			this.recipes.addAll(recipes);
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return recipes.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public List<LocalRecipeInfo> getSelectedRecipes() {
			return selectedRecipes;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = View
						.inflate(context, R.layout.item_recipe_operation, null);
				viewHolder = new ViewHolder();
				viewHolder.nameView = (TextView) convertView
						.findViewById(R.id.tv_recipe_name);
				viewHolder.checkBox = (CheckBox) convertView
						.findViewById(R.id.cb_selecte);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.nameView.setText(recipes.get(position).title);
			// The checkbox state is worked out again from the selection on every bind because row
			// views are reused; matching is by title, so recipes that share a title show as
			// checked together.
			if (isSelected(recipes.get(position).title)) {
				viewHolder.checkBox.setChecked(true);
			} else {
				viewHolder.checkBox.setChecked(false);
			}
			return convertView;
		}

		/**
		 * Scans selectedRecipes comparing titles and returns false when nothing is selected.
		 */
		public boolean isSelected(String name) {
			for (LocalRecipeInfo temp : selectedRecipes) {
				if (temp.title.equals(name)) {
					return true;
				}
			}
			return false;
		}

		class ViewHolder {
			TextView nameView;
			CheckBox checkBox;
		}
	}

	

}
