/*
 * Reply holder for ad data: ADInfo entries keyed by string, a zan block, the start image and its
 * tracking address, hot words, cooking events and the full-screen ad.
 */
package com.caltarel.meishi.netresponse;

import com.caltarel.meishi.mode.ADInfo;
import com.caltarel.meishi.mode.ADZanInfo;
import com.caltarel.meishi.mode.CookHuodongInfo;
import com.caltarel.meishi.mode.TopGroundAdvInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class ADResult extends BaseResult {
	/**
	 * Entries are looked up by key; a key that is absent from the HashMap yields null.
	 */
	public HashMap<String, ADInfo> ad_map;
	public ADZanInfo zan;
	public String start_image;
	public String start_image_pv_trackingURL;
	public ArrayList<String> hot_words;
	public ArrayList<CookHuodongInfo> cook_hd;
	public TopGroundAdvInfo top_ground_ad;
}
