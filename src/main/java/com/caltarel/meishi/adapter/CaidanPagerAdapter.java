/*
 * Fills a list with menu cards, one per CaidanInfo. Each card shows up to four photos, the
 * author's avatar, a recipe count, a title and an optional description. getView reuses row views
 * through a holder kept in the view's tag. addItems and replaceItems change the backing list and
 * refresh the list.
 */
package com.caltarel.meishi.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.imageloader.view.CircleRecyclingImageView;
import com.caltarel.meishi.mode.CaidanInfo;
import com.caltarel.meishi.util.BitmapUtils;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.util.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.List;

public class CaidanPagerAdapter extends BaseAdapter {

	Context context;
	ImageLoaderHelper imageLoader;
	/**
	 * Rows are read from this list by position; getCount is its size.
	 */
	public ArrayList<CaidanInfo> items = new ArrayList<CaidanInfo>();
	int imageHeight;

	public CaidanPagerAdapter(ImageLoaderHelper imageLoader, Context context,
			List<CaidanInfo> items, int imageHeight) {
		this.imageLoader = imageLoader;
		this.context = context;
		// items must not be null here, since addAll throws on null.
		this.items.addAll(items);
		this.imageHeight = imageHeight;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	/**
	 * getItem and getItemId return no data; rows are read straight from items.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Unlike replaceItems, list must not be null.
	 */
	public void addItems(List<CaidanInfo> list) {
		this.items.addAll(list);
		notifyDataSetChanged();
	}

	/**
	 * A null list clears the adapter.
	 */
	public void replaceItems(List<CaidanInfo> list) {
		this.items.clear();
		if (list != null) {
			this.items.addAll(list);
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CaidanPagerHolder holder = null;
		if (convertView == null) {
			holder = new CaidanPagerHolder();
			convertView = View.inflate(context,
					R.layout.item_pager_home_caidan, null);
			holder.firstPhoto = (ImageView) convertView.findViewById(R.id.iv_11);
			holder.secondPhoto = (ImageView) convertView
					.findViewById(R.id.iv_12);
			holder.thirdPhoto = (ImageView) convertView.findViewById(R.id.iv_13);
			holder.fourthPhoto = (ImageView) convertView
					.findViewById(R.id.iv_14);
			holder.authorAvatar = (CircleRecyclingImageView) convertView
					.findViewById(R.id.iv_my_author);
			holder.recipeCount = (TextView) convertView.findViewById(R.id.tv_num);
			holder.dishName = (TextView) convertView
					.findViewById(R.id.tv_dish_name);
			holder.descr = (TextView) convertView.findViewById(R.id.tv_desc);
			// The image strip height is set once per new row view, so every card uses the same
			// imageHeight.
			convertView.findViewById(R.id.ll_ivs).getLayoutParams().height = imageHeight;
			convertView.setTag(holder);
		} else {
			holder = (CaidanPagerHolder) convertView.getTag();
		}
		// The front view's background is reset to white on every bind.
		convertView.findViewById(R.id.front).setBackgroundColor(Color.WHITE);
		CaidanInfo info = items.get(position);
		// Slot i shows photo i when the list has more than i entries and the cd_nocp placeholder
		// otherwise. With two photos, slots 1 and 2 load and slots 3 and 4 get the placeholder; a
		// null list puts the placeholder in all four.
		if (info.photos != null) {
			if (info.photos.size() > 0) {
				holder.firstPhoto.setVisibility(View.VISIBLE);
				imageLoader.loadImage(info.photos.get(0), holder.firstPhoto);
			} else {
				holder.firstPhoto.setImageResource(R.drawable.cd_nocp);
			}
			if (info.photos.size() > 1) {
				holder.secondPhoto.setVisibility(View.VISIBLE);
				imageLoader.loadImage(info.photos.get(1), holder.secondPhoto);
			} else {
				holder.secondPhoto.setImageResource(R.drawable.cd_nocp);
			}
			if (info.photos.size() > 2) {
				holder.thirdPhoto.setVisibility(View.VISIBLE);
				imageLoader.loadImage(info.photos.get(2), holder.thirdPhoto);
			} else {
				holder.thirdPhoto.setImageResource(R.drawable.cd_nocp);
			}
			if (info.photos.size() > 3) {
				holder.fourthPhoto.setVisibility(View.VISIBLE);
				imageLoader.loadImage(info.photos.get(3), holder.fourthPhoto);
			} else {
				holder.fourthPhoto.setImageResource(R.drawable.cd_nocp);
			}
		} else {
			holder.firstPhoto.setImageResource(R.drawable.cd_nocp);
			holder.secondPhoto.setImageResource(R.drawable.cd_nocp);
			holder.thirdPhoto.setImageResource(R.drawable.cd_nocp);
			holder.fourthPhoto.setImageResource(R.drawable.cd_nocp);
		}
		// The avatar needs both user_info and its p value; INVISIBLE keeps its space so the layout
		// does not shift.
		if (info.user_info != null && info.user_info.p != null) {
			holder.authorAvatar.setVisibility(View.VISIBLE);
			imageLoader.loadImage(info.user_info.p, holder.authorAvatar);
			BitmapUtils.setUserVerified(holder.authorAvatar, info.user_info);
		} else {
			holder.authorAvatar.setVisibility(View.INVISIBLE);
		}
		// The count goes through toHalfWidth and is followed by the text for "recipes".
		holder.recipeCount.setText(CommonUtils.toHalfWidth(info.recipe_num) + "篇菜谱");
		holder.dishName.setText(info.title);
		// The description is GONE when null or empty, giving its space back to the card.
		if (info.descr != null && !"".equals(info.descr)) {
			holder.descr.setVisibility(View.VISIBLE);
			holder.descr.setText(info.descr);
		} else {
			holder.descr.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Views looked up once per row view and kept in its tag.
	 */
	class CaidanPagerHolder {
		CircleRecyclingImageView authorAvatar;
		ImageView firstPhoto, secondPhoto, thirdPhoto, fourthPhoto;
		TextView recipeCount, dishName, authorNameLabel, descr;
		View overlayView;
		RelativeLayout footerContainer;
	}
}
