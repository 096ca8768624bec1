/*
 * Video album answer: obj holds the author's img, name and describtion plus a list of VideoItem.
 */
package com.caltarel.meishi.netresponse;

import com.caltarel.meishi.mode.VideoItem;

import java.util.List;

public class VideoDetailResult extends BaseResult {

	public AlbumDetail obj;

	/**
	 * The album's author (img, name, describtion) and a page of its videos.
	 */
	public static class AlbumDetail {
		public String img;
		public String name;
		public String describtion;
		public List<VideoItem> video_list;
	}
}
