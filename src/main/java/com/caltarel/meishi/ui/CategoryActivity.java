/*
 * Shows a two-pane food category browser: top-level categories in a list on the left and that
 * category's subcategories in a three-column grid on the right. Both panes read CategoryCatalog's
 * parallel arrays by category position. Tapping a left row stores the selection, redraws the list
 * so that row is highlighted, and gives the matching names and image URLs to GridAdapter. Grid
 * cells show an image with a caption when the URL is non-empty and text alone otherwise. Each cell
 * keeps its category and item name in the view tag so that a tap can open that subcategory's page.
 */
package com.caltarel.meishi.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.category.CategoryCatalog;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.util.DensityUtils;
import com.caltarel.meishi.util.ImageLoaderHelper;

import java.lang.ref.SoftReference;

/**
 * 美食分类
 */
public class CategoryActivity extends BaseActivity {
	private ListView levelOneList;//一级菜单
	private GridView levelTwoGrid;

	private String pageName = "CategoryPage";
	
	/**
	 * Index i of iconIds and categoryNames, and row i of subNames and subImageUrls, describe the
	 * same category; getCount uses iconIds.length, so the other arrays must be at least that long.
	 */
	int[] iconIds = CategoryCatalog.getInstance().drawableIds;
	String[] categoryNames = CategoryCatalog.getInstance().categoryNames;
	String[][] subNames = CategoryCatalog.getInstance().subcategoryNames;
	String[][] subImageUrls = CategoryCatalog.getInstance().subcategoryImageUrls;
	
	//左侧菜单
	int sidebarWidth = 0;
	
	//右边菜单
	int gridWidth = 0;
	int columnWidth = 0;
	int gridPaddingLeft = 0;
	int gridPaddingRight = 0;
	int columnSpacing = 0;
	
	/**
	 * The category selected on open; it requires at least four categories.
	 */
	int selectedIndex = 3;

	/**
	 * Rows are drawn purely by position, so getItem and getItemId return placeholders.
	 */
	private BaseAdapter categoryAdapter = new BaseAdapter(){
		final int selectedColor = Color.parseColor("#F5F5F5");
		final int normalColor = Color.parseColor("#FEFEFE");
		
		@Override
		public View getView(int position, View v, ViewGroup parent) {
			CategoryItemHolder holder;
			
			if(v == null){
				v = inflater.inflate(R.layout.master_category_item, null);
				
				// Every row is fixed to the sidebar width computed in onCreate.
				v.setLayoutParams(new AbsListView.LayoutParams(sidebarWidth, AbsListView.LayoutParams.WRAP_CONTENT));
				
				holder = new CategoryItemHolder();
				v.setTag(holder);
				holder.icon = (ImageView)v.findViewById(R.id.iv_icon);
				holder.name = (TextView)v.findViewById(R.id.tv_name);
			} else{
				holder = (CategoryItemHolder) v.getTag();
			}
			
			holder.icon.setImageResource(iconIds[position]);
			holder.name.setText(categoryNames[position]);
			
			// Both colours are set explicitly so a recycled row never keeps an old highlight.
			if(selectedIndex == position){
				v.setBackgroundColor(selectedColor);
			} else{
				v.setBackgroundColor(normalColor);
			}
			
			return v;
		}
		
		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public Object getItem(int position) {
			return null;
		}
		
		@Override
		public int getCount() {
			return iconIds.length;
		}
	};

	LayoutInflater inflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category);
		
		this.inflater = LayoutInflater.from(this);
		
		levelOneList = (ListView) findViewById(R.id.lv_level_one);
		levelTwoGrid = (GridView) findViewById(R.id.gv_level_two);

		// Example: with displayWidth 1080 px at density 3, the sidebar is 300, gridWidth is 780,
		// each padding is 30 and spacing is 18, so columnWidth = (780 - 60 - 36) / 3 = 228.
		sidebarWidth = DensityUtils.dpToPx(this, 100.0f);
		gridWidth = displayWidth - sidebarWidth;
		gridPaddingLeft = gridPaddingRight = DensityUtils.dpToPx(this, 10.0f);
		columnSpacing = DensityUtils.dpToPx(this, 6.0f);
		// Three columns have two gaps between them, hence columnSpacing * 2.
		columnWidth = (int)((gridWidth - gridPaddingLeft - gridPaddingRight - columnSpacing * 2) / 3.0f);
		levelTwoGrid.setColumnWidth(columnWidth);
		
		levelOneList.setAdapter(categoryAdapter);

		// Created after columnWidth is set, because the constructor copies it as the cell image
		// size.
		gridAdapter = new GridAdapter(this);
		levelTwoGrid.setAdapter(gridAdapter);
		
		findViewById(R.id.ll_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatisticsHelper.logEvent(CategoryActivity.this, pageName, "searchClicked");
				
				Intent intent = new Intent(CategoryActivity.this, SearchActivity.class);
				startActivity(intent);
			}
		});
		
		// title
		String title = CommonUtils.getFourSpaces(getIntent());
		((TextView) findViewById(R.id.tv_pre_title)).setText(title);

		findViewById(R.id.ll_title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		levelOneList.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				StatisticsHelper.logEvent(CategoryActivity.this, pageName, "big_Cate_item_click" + arg2);
				StatisticsHelper.logEvent(CategoryActivity.this, pageName, categoryNames[arg2]);
				
				selectCategory(arg2);
				// Row arg2 of each sub-array becomes the grid content.
				gridAdapter.setData(categoryNames[arg2], subNames[arg2], subImageUrls[arg2]);
			}
		});
		

		levelTwoGrid.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				onSmallCategoryClick(arg1, arg2);
			}
		});

		// Applies the initial selection to both panes, since selectCategory alone does not fill
		// the grid.
		selectCategory(selectedIndex);
		gridAdapter.setData(categoryNames[selectedIndex], subNames[selectedIndex], subImageUrls[selectedIndex]);
	}

	@Override
	protected void onPause() {
		StatisticsHelper.recordPageView(pageName);
		super.onPause();
	}

	@Override
	protected void onResume() {
		StatisticsHelper.recordEvent(pageName);
		StatisticsHelper.logEvent(this, pageName, "page_show");

		super.onResume();
	}

	/**
	 * Changes only the highlight; callers must pass the new data to gridAdapter themselves.
	 */
	public void selectCategory(int which) {
		selectedIndex = which;
		categoryAdapter.notifyDataSetChanged();
	}

	private void onSmallCategoryClick(final View v, final int position) {

		// The holder carries the category and item names written in getView; a cell without one is
		// ignored.
		GridItemHolder holder = (GridItemHolder) v.getTag();
		if (holder != null) {
			String name = holder.itemName;
			String parentName = holder.categoryName;

			StatisticsHelper.logEvent(this, pageName, "small_Cate_item_click" + position);
			StatisticsHelper.logEvent(this, pageName, parentName + "," + name);

			CategoryCatalog.openCategoryPage(this, parentName, name, position, "分类");
		}
	}

	static class CategoryItemHolder {
		ImageView icon;
		TextView name;
	}

	/**
	 * two level list adapter
	 */
	static class GridAdapter extends BaseAdapter {

		int imageSize = 0;

		final int selectedColor = Color.parseColor("#F5F5F5");
		final int textColor = Color.parseColor("#070707");

		SoftReference<CategoryActivity> activityRef;

		String categoryName;
		String[] names;
		String[] imageUrls;
		LayoutInflater inflater;

		ImageLoaderHelper imageLoader = new ImageLoaderHelper(R.drawable.loading_common_img);

		@Override
		public int getCount() {
			// The count is 0 until the first setData, so the grid starts empty.
			return names != null ? names.length : 0;
		}

		public GridAdapter(CategoryActivity activity) {
			this.activityRef = new SoftReference<CategoryActivity>(activity);

			this.imageSize = activity.columnWidth;
			this.inflater = LayoutInflater.from(activity);
		}

		/**
		 * @param categoryName parent category name
		 * @param names sub category names
		 * @param imageUrls sub category image urls
		 */
		public void setData(String categoryName, String[] names, String[] imageUrls ) {
			this.categoryName = categoryName;
			this.names = names;
			this.imageUrls = imageUrls;

			this.notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			GridItemHolder holder;

			if (v == null) {
				v = inflater.inflate(R.layout.activity_category_gv_item, null);

				holder = new GridItemHolder();
				v.setTag(holder);

				holder.picture = (ImageView) v.findViewById(R.id.iv_pic);
				holder.name = (TextView) v.findViewById(R.id.tv_name);
				holder.secondName = (TextView) v.findViewById(R.id.tv_name2);
				
				// Cells are square: the cell width and the image width and height all equal
				// imageSize.
				v.setLayoutParams(new AbsListView.LayoutParams(imageSize, AbsListView.LayoutParams.WRAP_CONTENT));
				holder.picture.getLayoutParams().width = imageSize;
				holder.picture.getLayoutParams().height = imageSize;
			} else {
				holder = (GridItemHolder) v.getTag();
			}
			
			holder.name.setText(names[position]);
			
			// A non-empty URL gives an image with a caption in name; an empty one hides both and
			// shows the text in secondName.
			if(!TextUtils.isEmpty(imageUrls[position])){
				holder.secondName.setVisibility(View.GONE);
				holder.name.setVisibility(View.VISIBLE);
				holder.picture.setVisibility(View.VISIBLE);
				// The placeholder is set first so a recycled cell does not keep the previous image
				// while the new one loads.
				holder.picture.setImageResource(R.drawable.loading_common_img);
				
				holder.name.setText(names[position]);

				imageLoader.loadImage(imageUrls[position], holder.picture);
			} else{
				holder.secondName.setVisibility(View.VISIBLE);
				holder.name.setVisibility(View.GONE);
				holder.picture.setVisibility(View.GONE);
				holder.secondName.setText(names[position]);
			}
			
			// Written on every bind so a recycled cell reports the item it currently shows.
			holder.categoryName = categoryName;
			holder.itemName = names[position];

			return v;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

	}

	/**
	 * View-tag holder for grid cells; the two strings feed onSmallCategoryClick.
	 */
	static class GridItemHolder {
		TextView name, secondName;
		ImageView picture;

		String categoryName;
		String itemName;
	}

	/**
	 * Created in onCreate after columnWidth is known.
	 */
	GridAdapter gridAdapter;
}
