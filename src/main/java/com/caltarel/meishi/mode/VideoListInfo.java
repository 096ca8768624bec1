/*
 * Video page holder. Recommended authors sit one level down, in video_recommend.data, so readers
 * must check video_recommend for null before reaching the list.
 */
package com.caltarel.meishi.mode;

import java.util.List;

/**
 * A page of the video section: videos, albums, banners and recommended authors.
 */
public class VideoListInfo {

	public List<VideoItem> video_list;
	public List<VideoAlbumInfo> recommend_list;
	public List<NewHomeTop3Info> ad;
	public RecommendList video_recommend;

	public static class RecommendList {
		public List<VideoRecommend> data;
	}

	public static class VideoRecommend {
		public String id;
		public String name;
		public String img;
	}
}
