/*
 * Shows a list of goods, one GoodsListItemView2 per row, from a private copy of the supplied list
 * that appendGoods can only grow. Every row receives the same ImageLoaderHelper, along with the
 * sourcePage and sourceTag strings given at construction.
 */
package com.caltarel.meishi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.caltarel.meishi.R;
import com.caltarel.meishi.mode.ListGoodsInfo1;
import com.caltarel.meishi.util.ImageLoaderHelper;
import com.caltarel.meishi.view.GoodsListItemView2;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品列表
 */
public class GoodsListAdapter2 extends BaseAdapter{
	private Context context;
	private ImageLoaderHelper placeholderImage;
	private List<ListGoodsInfo1> goods;
	private String sourcePage;
	private String sourceTag;

	public GoodsListAdapter2(Context context,List<ListGoodsInfo1> goods, String sourcePage, String sourceTag){
		// A single ImageLoaderHelper built with the common loading drawable, handed to every row
		// on each bind.
		this.placeholderImage = new ImageLoaderHelper(R.drawable.loading_common_img);
		this.context = context;
		this.sourcePage = sourcePage;
		this.sourceTag = sourceTag;
		this.goods = new ArrayList<ListGoodsInfo1>();
		if(goods != null && goods.size() > 0){
			this.goods.addAll(goods);
		}
	}

	public void appendGoods(List<ListGoodsInfo1> goods){
		// Null or empty input is ignored and does not trigger a redraw.
		if(goods != null && goods.size() > 0){
			this.goods.addAll(goods);
			this.notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return goods.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		GoodsListItemView2 itemView = null;
		// Any non-null convertView is cast straight to GoodsListItemView2, so only rows this
		// adapter created may come back as convertView.
		if(convertView == null){
			convertView = itemView = new GoodsListItemView2(context);
		}else{
			itemView = (GoodsListItemView2) convertView;
		}		
		itemView.bindData(placeholderImage, goods.get(position),sourcePage, sourceTag);	
		return convertView;
	}

}
