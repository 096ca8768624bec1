/*
 * Binds search results of three kinds to a ListView: articles (item_type 0), dishes (1) and
 * materials (2), each with its own layout and holder. Article and dish rows carry a checkbox whose
 * state comes from selectedItems. That list is seeded in the constructor from an array of ids and
 * later changed by selectItem and deselectItem, and getView calls isSelected on each bind to read
 * it. Material rows have no checkbox and show either their two labelled fields or, when both are
 * empty, the summary text.
 */
package com.caltarel.meishi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.mode.SearchResultDishInfo;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.util.ImageCacheHelper;
import com.caltarel.meishi.util.ImageLoaderHelper;

import java.util.ArrayList;

public class SearchResultAdapter3 extends BaseAdapter {

	private Context context;
	/**
	 * Holds the caller's list itself, not a copy, so addItems also grows the list the caller
	 * passed in.
	 */
	public ArrayList<SearchResultDishInfo> items;
	private ImageLoaderHelper imageLoader;
	/**
	 * Holds the selected results, which isSelected matches against row ids; it may hold the same
	 * item more than once.
	 */
	public ArrayList<SearchResultDishInfo> selectedItems = new ArrayList<SearchResultDishInfo>();

	/**
	 * For each id in selected, adds every item with an equal id. An id matching two items adds
	 * both, and a repeated id adds the item again; ids with no match are ignored. The lookup costs
	 * selected length times items size comparisons.
	 */
	public SearchResultAdapter3(Context context,ArrayList<SearchResultDishInfo> list, ImageLoaderHelper imageLoader, String[] selected) {
		this.items = list;
		this.context = context;
		this.imageLoader = imageLoader;
		if (selected != null) {
			for (int i = 0; i < selected.length; i++) {
				for (SearchResultDishInfo d : items) {
					if (selected[i].equals(d.id)) {
						selectedItems.add(d);
					}
				}
			}
		}
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	/**
	 * Appends and redraws without touching the selection. New rows show unchecked unless an
	 * existing selected entry shares their id.
	 */
	public void addItems(ArrayList<SearchResultDishInfo> items) {
		this.items.addAll(items);
		notifyDataSetChanged();
	}
	
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public int getViewTypeCount() {
		return 3;
	}

	/**
	 * item_type must be 0, 1 or 2 to stay within the three types that getViewTypeCount declares.
	 */
	@Override
	public int getItemViewType(int position) {
		int item_type = items.get(position).item_type;
		return item_type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DishHolder dishHolder = null;
		ArticleHolder articleHolder = null;
		MaterialHolder mater = null;
		int item_type = getItemViewType(position);
		
		if (convertView == null) {
			switch (item_type) {
			case 1:
				dishHolder = new DishHolder();
				convertView = View.inflate(context, R.layout.item_selecte_dish2, null);
				dishHolder.dishIcon = (ImageView) convertView.findViewById(R.id.dish_icon_item_search_result);
				dishHolder.videoIcon = (ImageView) convertView.findViewById(R.id.iv_has_video);
				dishHolder.name = (TextView) convertView.findViewById(R.id.dish_name_item_search_result);
				dishHolder.stepTime = (TextView)convertView.findViewById(R.id.tv_step_and_time);
				dishHolder.kouwei = (TextView)convertView.findViewById(R.id.tv_kouwei_and_gongyi);
				dishHolder.stepIcon = convertView.findViewById(R.id.iv_icon_step_and_time);
				dishHolder.kouweiIcon = convertView.findViewById(R.id.iv_icon_kouwei_and_gongyi);
				dishHolder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_selecte);
				dishHolder.rating = (RatingBar) convertView.findViewById(R.id.rb_dish_rate);
				convertView.setTag(dishHolder);
				break;
			case 0:
				articleHolder = new ArticleHolder();
				convertView = View.inflate(context, R.layout.item_selecte_article, null);
				articleHolder.icon = (ImageView) convertView.findViewById(R.id.article_icon_item_search_result);
				articleHolder.name = (TextView) convertView.findViewById(R.id.article_name_item_search_result);
				articleHolder.desc = (TextView) convertView.findViewById(R.id.article_desc_item_search_result);
				articleHolder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_selecte);
				convertView.setTag(articleHolder);
				break;
			case 2:
				mater = new MaterialHolder();
				convertView = View.inflate(context, R.layout.item_material_searchresult, null);
				mater.icon = (ImageView) convertView.findViewById(R.id.material_icon_item_search_result);
				mater.tagIcon = convertView.findViewById(R.id.iv_tag);
				mater.name = (TextView) convertView.findViewById(R.id.material_name_item_search_result);
				mater.desc = (TextView) convertView.findViewById(R.id.material_desc_item_search_result);
				mater.shiliang = (TextView)convertView.findViewById(R.id.tv_shiliang);
				mater.jinji = (TextView)convertView.findViewById(R.id.tv_jinji);
				convertView.setTag(mater);
				break;
			default:
				break;
			}
		} else {
			switch (item_type) {
			case 1:
				dishHolder = (DishHolder) convertView.getTag();
				break;
			case 0:
				articleHolder = (ArticleHolder) convertView.getTag();
				break;
			case 2:
				mater = (MaterialHolder) convertView.getTag();
				break;
			default:
				break;
			}
		}
		SearchResultDishInfo obj = items.get(position);
		switch (item_type) {
		case 1:
			// Sets the checkbox on every bind, in both branches, because a recycled row still
			// shows the previous result's check state.
			if (isSelected(obj.id)) {
				dishHolder.checkBox.setChecked(true);
			} else {
				dishHolder.checkBox.setChecked(false);
			}
			float rate = obj.rate;
			// Rounds to a whole star before setting the RatingBar: 2.5 becomes 3.0 and is
			// truncated to 3, while 2.4 becomes 2.9 and gives 2.
			int r = (int) (rate + 0.5F);
			dishHolder.rating.setRating(r);
			
			imageLoader.displayImage(obj.titlepic,dishHolder.dishIcon,
					ImageCacheHelper.getDisplayOptions(R.drawable.loading_common_img));
			dishHolder.name.setText(obj.title);
			if (obj.is_video == 1) {
				dishHolder.videoIcon.setVisibility(View.VISIBLE);
			} else {
				dishHolder.videoIcon.setVisibility(View.GONE);
			}
			String stepAndTime = CommonUtils.formatSteps(obj.step, obj.make_time);
			dishHolder.stepTime.setText(stepAndTime);
			if (stepAndTime == null || "".equals(stepAndTime)) {
				dishHolder.stepIcon.setVisibility(View.GONE);			
			} else {
				dishHolder.stepIcon.setVisibility(View.VISIBLE);
			}
			String kouweiAndGongxiao = CommonUtils.joinOrDefault(obj.kouwei, obj.gongyi);
			dishHolder.kouwei.setText(kouweiAndGongxiao);
			if (kouweiAndGongxiao == null || "".equals(kouweiAndGongxiao)) {
				dishHolder.kouweiIcon.setVisibility(View.GONE);
			} else {
				dishHolder.kouweiIcon.setVisibility(View.VISIBLE);
			}
			break;
		case 0:
			if (isSelected(obj.id)) {
				articleHolder.checkBox.setChecked(true);
			} else {
				articleHolder.checkBox.setChecked(false);
			}
			imageLoader.displayImage(obj.titlepic, articleHolder.icon,
					ImageCacheHelper.getDisplayOptions(R.drawable.loading_common_img));
			articleHolder.name.setText(obj.title);
			articleHolder.desc.setText(obj.smalltext);
			break;
		case 2:
			imageLoader.displayImage(obj.image, mater.icon,
					ImageCacheHelper.getDisplayOptions(R.drawable.loading_common_img));
			mater.name.setText(obj.title);
			String shiliang = obj.shiliang;
			String jinji = obj.jinji;
			if (shiliang == null || "".equals(shiliang)) {
				mater.shiliang.setVisibility(View.GONE);
			} else {
				mater.shiliang.setVisibility(View.VISIBLE);
				mater.shiliang.setText("[食量] "+shiliang);
			}
			if (jinji == null || "".equals(jinji)) {
				mater.jinji.setVisibility(View.GONE);
			} else {
				mater.jinji.setVisibility(View.VISIBLE);
				mater.jinji.setText("[禁忌] "+jinji);
			}
			// Reads the visibilities just set above, so the summary shows only when both labelled
			// fields were null or empty. A material with only the second field set, for example,
			// hides the summary.
			if (mater.jinji.getVisibility() == View.GONE && mater.shiliang.getVisibility() == View.GONE) {
				mater.desc.setVisibility(View.VISIBLE);
				mater.desc.setText(obj.smalltext);
			} else {
				mater.desc.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
		return convertView;
	}

	/**
	 * Searches selectedItems linearly by id and returns false for an empty selection.
	 */
	public boolean isSelected(String id){
		boolean b = false;
		for (SearchResultDishInfo d : selectedItems) {
			if (d.id.equals(id)) {
				b = true;
				break;
			}
		}
		return b ;
	}
	
	/**
	 * Removes one entry equal to the item at this position, using the element class's equals
	 * rather than the id. If the item was added twice, one copy stays and isSelected still returns
	 * true for it.
	 */
	public void deselectItem(int position) {
		selectedItems.remove(items.get(position));
	}
	
	/**
	 * Adds without checking for an existing entry, so selecting the same row twice stores it
	 * twice.
	 */
	public void selectItem(int position) {
		selectedItems.add(items.get(position));
	}
	
	
	/**
	 * Holds the views of a dish row, found once at inflation and kept in the tag.
	 */
	class DishHolder {
		ImageView dishIcon;
		public ImageView videoIcon;
		TextView name;
		TextView stepTime;
		TextView kouwei;
		CheckBox checkBox;
		RatingBar rating;
		View stepIcon;
		View kouweiIcon;
	}
	
	/**
	 * Holds the views of a material row, found once at inflation and kept in the tag.
	 */
	class MaterialHolder {
		ImageView icon;
		TextView name;
		TextView desc;
		TextView shiliang;
		TextView jinji;
		View tagIcon;
		
	}

	/**
	 * Holds the views of an article row, including its selection checkbox.
	 */
	class ArticleHolder {
		ImageView icon;
		TextView name;
		TextView desc;
		CheckBox checkBox;
	}
}
