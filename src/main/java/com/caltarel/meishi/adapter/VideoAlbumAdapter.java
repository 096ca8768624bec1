/*
 * Lays out video albums three per row: getCount returns the number of rows, and getView fills up
 * to three slots from consecutive albums starting at the row's first index. Slots past the end of
 * the list are made invisible and lose their click listener, which keeps spacing in the last row.
 * Each shown slot stores its VideoAlbumInfo as the tag, and the shared albumClickListener reads it
 * back to open the album screen with its id. The square image size is computed once in the
 * constructor from the display width.
 */
package com.caltarel.meishi.adapter;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.mode.VideoAlbumInfo;
import com.caltarel.meishi.ui.BaseActivity;
import com.caltarel.meishi.ui.VideoAlbumActivity;
import com.caltarel.meishi.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class VideoAlbumAdapter extends BaseAdapter {
	
	BaseActivity activity ;
	List<VideoAlbumInfo> albums = new ArrayList<VideoAlbumInfo>();
	private int itemWidth;
	
	// three albums per row
	@Override
	public int getCount() {
		// Ceiling division by three: 7 albums give 2 full rows plus 1 partial, so 3 rows; 6 give
		// 2.
		return albums.size()%3 > 0 ? albums.size()/3+1 : albums.size()/3;
	}

	public VideoAlbumAdapter(BaseActivity activity, List<VideoAlbumInfo> albumsList) {
		this.activity = activity;
		if(albumsList != null){
			albums.addAll(albumsList);
		}
		// A third of the display width less 50dp: 1080px wide at 3x density gives 360 - 150 =
		// 210px.
		itemWidth = activity.displayWidth/3 - DensityUtils.dip2px(activity, 50.0F);
	}
	
	public void appendAlbums(List<VideoAlbumInfo> albumsList){
		if(albumsList != null){
			this.albums.addAll(albumsList);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Clears, then reuses appendAlbums, so a null list empties the grid and one notify covers both
	 * steps.
	 */
	public void replaceAlbums(List<VideoAlbumInfo> albumsList){
		this.albums.clear();
		appendAlbums(albumsList);
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	class AlbumRowViewHolder {
		LinearLayout albumLayout1;
		ImageView albumImage1;
		TextView albumTitle1;
		TextView albumDesc1;
		LinearLayout albumLayout2;
		ImageView albumImage2;
		TextView albumTitle2;
		TextView albumDesc2;
		LinearLayout albumLayout3;
		ImageView albumImage3;
		TextView albumTitle3;
		TextView albumDesc3;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AlbumRowViewHolder holder = null;
		if(convertView == null) {
			holder = new AlbumRowViewHolder();
			convertView = View.inflate(activity,  R.layout.item_video_cate, null);
			convertView.setTag(holder);
			holder.albumLayout1 = (LinearLayout) convertView.findViewById(R.id.layout_album_1);
			holder.albumLayout2 = (LinearLayout) convertView.findViewById(R.id.layout_album_2);
			holder.albumLayout3 = (LinearLayout) convertView.findViewById(R.id.layout_album_3);
			holder.albumImage1 = (ImageView) convertView.findViewById(R.id.iv_album_img1);
			holder.albumImage2 = (ImageView) convertView.findViewById(R.id.iv_album_img2);
			holder.albumImage3 = (ImageView) convertView.findViewById(R.id.iv_album_img3);
			holder.albumTitle1 = (TextView) convertView.findViewById(R.id.tv_album_title1);
			holder.albumTitle2 = (TextView) convertView.findViewById(R.id.tv_album_title2);
			holder.albumTitle3 = (TextView) convertView.findViewById(R.id.tv_album_title3);
			holder.albumDesc1 = (TextView) convertView.findViewById(R.id.tv_album_desc1);
			holder.albumDesc2 = (TextView) convertView.findViewById(R.id.tv_album_desc2);
			holder.albumDesc3 = (TextView) convertView.findViewById(R.id.tv_album_desc3);
			
			// Square images are sized only at inflation; recycled rows keep these layout params.
			holder.albumImage1.getLayoutParams().height = itemWidth;
			holder.albumImage1.getLayoutParams().width = itemWidth;
			
			holder.albumImage2.getLayoutParams().height = itemWidth;
			holder.albumImage2.getLayoutParams().width = itemWidth;
			
			holder.albumImage3.getLayoutParams().height = itemWidth;
			holder.albumImage3.getLayoutParams().width = itemWidth;
		} else {
			holder = (AlbumRowViewHolder) convertView.getTag();
		}
		// Turns the row index into the first album index: row 2 starts at album 6. With three or
		// fewer albums there is only row 0, so the index is 0 either way.
		if(albums.size()  > 3){
			position = position*3;
		}
		VideoAlbumInfo info = albums.get(position);
		activity.imageLoader.loadImage(info.img_video, holder.albumImage1);
		holder.albumTitle1.setText(info.name);
		holder.albumDesc1.setText(info.play_amount);
		holder.albumLayout1.setTag(info);
		
		
		holder.albumLayout1.setOnClickListener(albumClickListener);
		// The second slot shows only when an album exists after the first; with 7 albums, row 2
		// starts at 6, so slots two and three are hidden.
		if(position+1 < albums.size()){
			holder.albumLayout2.setVisibility(View.VISIBLE);
			VideoAlbumInfo info2 = albums.get(position+1);
			activity.imageLoader.loadImage(info2.img_video, holder.albumImage2);
			holder.albumTitle2.setText(info2.name);
			holder.albumDesc2.setText(info2.play_amount);
			holder.albumLayout2.setTag(info2);
			holder.albumLayout2.setOnClickListener(albumClickListener);
		} else {
			// INVISIBLE keeps the slot's space so the lone album stays in the first column; the
			// listener is cleared so the empty slot does not open an album from a recycled row.
			holder.albumLayout2.setVisibility(View.INVISIBLE);
			holder.albumLayout2.setOnClickListener(null);
		}
		
		
		if(position+2 < albums.size()){
			holder.albumLayout3.setVisibility(View.VISIBLE);
			VideoAlbumInfo info3 = albums.get(position+2);
			activity.imageLoader.loadImage(info3.img_video, holder.albumImage3);
			holder.albumTitle3.setText(info3.name);
			holder.albumDesc3.setText(info3.play_amount);
			holder.albumLayout3.setTag(info3);
			holder.albumLayout3.setOnClickListener(albumClickListener);
		} else {
			holder.albumLayout3.setVisibility(View.INVISIBLE);
			holder.albumLayout3.setOnClickListener(null);
		}
		
		return convertView;
	}

	/**
	 * One listener serves every slot; the album comes from the tag set during binding, not from
	 * the position.
	 */
	View.OnClickListener albumClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			VideoAlbumInfo albumInfo = (VideoAlbumInfo) v.getTag();
			Intent intent = new Intent(activity, VideoAlbumActivity.class);
			intent.putExtra("id", albumInfo.id);
			activity.startActivity(intent);
		}
	};
}
