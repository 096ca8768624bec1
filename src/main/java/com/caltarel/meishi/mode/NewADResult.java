/*
 * Response body whose payload sits in the inner ObjectInfo field obj. Every accessor reads or
 * writes through obj, so obj must be set before any call, or the call throws NullPointerException.
 */
package com.caltarel.meishi.mode;

import com.caltarel.meishi.netresponse.BaseResult;

import java.util.List;
import java.util.Map;

public class NewADResult extends BaseResult {

	public ObjectInfo obj;

	/**
	 * Inner (non-static) class, so creating one in code needs an enclosing NewADResult instance.
	 */
	public class ObjectInfo {
		public List<NewADInfo> ad;
		public ADZanInfo zan;
		public String str_groups_json;
		public String start_image;
		public String start_image_href;
		/**
		 * Further start images, each a NextImg with its own href, tracking URLs and display time
		 * window.
		 */
		public List<NextImg> start_image_next;
		public String start_image_pv_trackingURL;
		public String start_image_click_trackingURL;
		public String start_image_show_time;
		public List<String> hot_words;
		public List<String> login_option;
		public List<SearchKeywordInfo> hot_words2;
		public List<String> shop_hot_words;
		public List<CookHuodongInfo> cook_hd;
		public List<AreaGroupInfo> groups_info;
		public BaseDataTag tags;
		public TopGroundAdvInfo top_ground_ad;
		/**
		 * Keys NewADInfo entries by string alongside the ad list. The two are exposed through
		 * separate accessors, and no code here links them.
		 */
		public Map<String, NewADInfo> ad_map;
		public PushToggleData tuisong;
		public int show_voice;
	}

	/**
	 * Also a non-static inner class; its three string fields are reachable only through
	 * obj.tuisong, because no accessor wraps them.
	 */
	public class PushToggleData {
		public String news;
		public String msg;
		public String article;
	}

	public List<NewADInfo> getAd() {
		return obj.ad;
	}

	public void setAd(List<NewADInfo> ad) {
		this.obj.ad = ad;
	}

	public ADZanInfo getZan() {
		return obj.zan;
	}
	
	public void setZan(ADZanInfo zan) {
		this.obj.zan = zan;
	}

	public String getStart_image() {
		return obj.start_image;
	}
	
	public void setStart_image(String start_image) {
		this.obj.start_image = start_image;
	}

	public String getStart_image_pv_trackingURL() {
		return obj.start_image_pv_trackingURL;
	}

	public void setStart_image_pv_trackingURL(String start_image_pv_trackingURL) {
		this.obj.start_image_pv_trackingURL = start_image_pv_trackingURL;
	}

	public List<String> getHot_words() {
		return obj.hot_words;
	}

	public void setHot_words(List<String> hot_words) {
		this.obj.hot_words = hot_words;
	}

	public List<CookHuodongInfo> getCook_hd() {
		return obj.cook_hd;
	}

	public void setCook_hd(List<CookHuodongInfo> cook_hd) {
		this.obj.cook_hd = cook_hd;
	}

	public TopGroundAdvInfo getTop_ground_ad() {
		return obj.top_ground_ad;
	}

	public void setTop_ground_ad(TopGroundAdvInfo top_ground_ad) {
		this.obj.top_ground_ad = top_ground_ad;
	}

	public Map<String, NewADInfo> getAd_map() {
		return obj.ad_map;
	}

	public void setAd_map(Map<String, NewADInfo> ad_map) {
		this.obj.ad_map = ad_map;
	}

}
