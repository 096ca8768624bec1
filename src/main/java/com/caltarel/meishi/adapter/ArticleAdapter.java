/*
 * Shows dish articles in a list, one row per dish with a picture, a title and a short text. The
 * adapter keeps its own list: the constructor copies the given dishes into it, and addDishes
 * appends more and asks the list to redraw. Adding or removing items in the caller's lists
 * afterwards does not change what is shown. getView reuses recycled rows through a holder kept in
 * the row's tag, and it loads each picture through the owning activity's image loader.
 */
package com.caltarel.meishi.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.mode.DishInfo;
import com.caltarel.meishi.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class ArticleAdapter extends BaseAdapter {

	private ArrayList<DishInfo> dishes = new ArrayList<DishInfo>();
	private BaseActivity activity;

	public ArticleAdapter(BaseActivity context, List<DishInfo> dishes) {
		this.dishes.addAll(dishes);
		activity = context;
	}

	@Override
	public int getCount() {
		return dishes.size();
	}

	@Override
	public Object getItem(int position) {
		return dishes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	public void addDishes(List<DishInfo> dishes) {
		
		this.dishes.addAll(dishes);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder is created only when a row is first inflated. Recycled rows carry it in their
		// tag, so the findViewById lookups run once per row view rather than once per bind.
		ArticleHolder holder = null;
		if (convertView == null) {
			holder = new ArticleHolder();
			convertView = View.inflate(activity, R.layout.item_article_health, null);
			 holder.iconView = (ImageView) convertView
			 .findViewById(R.id.article_icon_item_search_result);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.article_name_item_search_result);
			holder.descView = (TextView) convertView
					.findViewById(R.id.article_desc_item_search_result);
			holder.layoutView = convertView.findViewById(R.id.ll_item);
			convertView.setTag(holder);
		} else {
			holder = (ArticleHolder) convertView.getTag();
		}

		// Every bind sets the picture, the title and the text again, so a recycled row never keeps
		// content from the dish it showed before.
		activity.imageLoader.loadImage(dishes.get(position).titlepic,
				holder.iconView);
		holder.nameView.setText(dishes.get(position).title);

		holder.descView.setText(dishes.get(position).smalltext);
		return convertView;
	}

	class ArticleHolder {
		ImageView iconView;
		TextView nameView;
		TextView descView;
		public View spareView;
		public View layoutView;
	}

}
