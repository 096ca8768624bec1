/*
 * Renders an article as a list of fragments whose dt string selects the row form: "0" for text,
 * "1" for an image and "-2" for a title header with author and time. An image fragment with a dish
 * id in i becomes clickable. It opens CookDetailActivity with that id through one shared
 * DishClickListener, which reads the fragment back from the image view's tag. Screen sizes and
 * image loading come from the host OfficialRecipeDetailActivity.
 */
package com.caltarel.meishi.adapter;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.mode.ORecipeDetailArticleFragmentInfo;
import com.caltarel.meishi.ui.CookDetailActivity;
import com.caltarel.meishi.ui.OfficialRecipeDetailActivity;

import java.util.ArrayList;
import java.util.List;

public class OfficialRecipeDetailAdapter extends BaseAdapter {

	/************************* dishclicklistener *****************/ 
	class DishClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// During bind, the fragment is stored as the image view's tag. Images without a dish
			// id get a null tag, and their click listener is removed as well.
			ORecipeDetailArticleFragmentInfo dish = (ORecipeDetailArticleFragmentInfo) v.getTag();
			if(dish!=null){
				Intent i = new Intent(activity, CookDetailActivity.class);
				i.putExtra("dish_id",dish.i);
				activity.startActivity(i);
			}
		}
	}
	
	
	ArrayList<ORecipeDetailArticleFragmentInfo> items = new ArrayList<ORecipeDetailArticleFragmentInfo>();
	OfficialRecipeDetailActivity activity;
	DishClickListener clickListener;
	/**
	 * items must not be null, because addAll is called on it directly. The listener is built once
	 * and shared by all image rows.
	 */
	public OfficialRecipeDetailAdapter(OfficialRecipeDetailActivity activity,List<ORecipeDetailArticleFragmentInfo> items){
		this.activity = activity;
		this.items.addAll(items);
		clickListener = new DishClickListener();
	}

	@Override
	public int getCount() {
		return items.size();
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
	public int getItemViewType(int position) {
		// Any dt other than "0", "1" or "-2", including null, maps to -1.
		return "0".equals(items.get(position).dt)?0
				:("1".equals(items.get(position).dt)?1
						:("-2".equals(items.get(position).dt)?-2:-1));
	}
	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextViewHolder mTextViewHolder = null;
		TitleViewHolder mTitleViewHolder = null;
		ImageViewHolder mImageViewHolder = null;

		ORecipeDetailArticleFragmentInfo item = items.get(position);
		int type = getItemViewType(position);
		if(convertView == null){		
			switch (type) {
			// default sits on case 0, so a type with no case of its own is created with the text
			// layout.
			default:
			case 0://文本内容
				mTextViewHolder = new TextViewHolder();
				convertView = View.inflate(activity, R.layout.item_text_fragment_orecipe_detail_article, null);
				mTextViewHolder.contentView = (TextView) convertView.findViewById(R.id.tv_content);
				convertView.setTag(mTextViewHolder);
				break;
			case 1://图片
				mImageViewHolder = new ImageViewHolder();
				convertView = View.inflate(activity, R.layout.item_image_fragment_orecipe_detail_article, null);
				mImageViewHolder.imageView = (ImageView) convertView.findViewById(R.id.iv);
				// The height keeps the picture's aspect ratio over a width of displayWidth minus
				// density*40/160. Example: displayWidth 1080, density 480, h 300, w 600 gives
				// (1080 - 120) * 300 / 600 = 480 px. A w of 0 or less leaves the layout height
				// unchanged.
				if(item.w > 0.0){
					//计算height
					mImageViewHolder.imageView.getLayoutParams().height = (int)((activity.displayWidth-activity.density*40/160.0f) * item.h / item.w);
				}
				convertView.setTag(mImageViewHolder);
				break;
			case -2:
				mTitleViewHolder = new TitleViewHolder();
				convertView = View.inflate(activity, R.layout.item_title_fragment_orecipe_detail_article, null);
				mTitleViewHolder.titleView = (TextView) convertView.findViewById(R.id.tv_article_title);
				mTitleViewHolder.authorNameView = (TextView) convertView.findViewById(R.id.tv_author_name);
				mTitleViewHolder.createTimeView = (TextView) convertView.findViewById(R.id.tv_create_time);
				convertView.setTag(mTitleViewHolder);
				break;
			}
		}else{
			switch (type) {
			case 0://文本内容
				mTextViewHolder = (TextViewHolder) convertView.getTag();
				break;
			case 1://图片
				mImageViewHolder = (ImageViewHolder) convertView.getTag();
				break;
			case -2:
				mTitleViewHolder = (TitleViewHolder) convertView.getTag();
				break;
			}
		}

		switch (type) {
		case 0://文本内容
			mTextViewHolder.contentView.setText(item.d);
			break;
		case 1://图片
			// The height is computed again on every bind, because a recycled image row may come
			// from a fragment with another ratio.
			if(item.w > 0.0){
				//计算height
				mImageViewHolder.imageView.getLayoutParams().height = (int)((activity.displayWidth-activity.density*40/160.0f) * item.h / item.w);
			}
			activity.imageLoader.loadImage(item.d,mImageViewHolder.imageView);
			// A dish id that is null, empty or "0" clears both the tag and the listener, so a
			// reused row does not keep the previous link.
			if(item.i!=null && !"".equals(item.i) && !"0".equals(item.i)){
				mImageViewHolder.imageView.setTag(item);
				mImageViewHolder.imageView.setOnClickListener(clickListener);
			}else{
				mImageViewHolder.imageView.setTag(null);
				mImageViewHolder.imageView.setOnClickListener(null);
			}
			break;
		case -2:
			mTitleViewHolder.titleView.setText(item.title);
			mTitleViewHolder.authorNameView.setText(item.user_name);
			mTitleViewHolder.createTimeView.setText(item.create_time);
			break;
		}

		return convertView;
	}
	
	class TextViewHolder{
		TextView contentView;
	}
	class ImageViewHolder{
		ImageView imageView;
	}
	class TitleViewHolder{
		TextView titleView;
		
		TextView authorNameView;
		TextView createTimeView;
	}
}
