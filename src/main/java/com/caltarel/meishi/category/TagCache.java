/*
 * Supplies tag lists for the UI from a Gson-serialized BaseDataTag in SharedPreferences, falling
 * back to built-in defaults. Each getter loads from storage only while its field is still null.
 * Because loadTags fills all three fields as a side effect, the first getter call primes the
 * others. save writes storage but leaves fields that are already loaded unchanged.
 */
package com.caltarel.meishi.category;

import android.content.Context;
import android.content.SharedPreferences;

import com.caltarel.meishi.mode.BaseDataTag;
import com.caltarel.meishi.mode.DishCommentTag;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 标签
 *
 */
public class TagCache {
	
	private static final String TAGS_KEY = "sp_tags";
	private static TagCache instance;
	private SharedPreferences prefs;
	private String version = "1.0";
	private List<String> editorRecommend;
	private List<String> guessLike;
	private List<DishCommentTag> comments;
	
	/**
	 * Preferences are bound only when the instance is first created. If that call passes a null
	 * context, prefs stays null, every load returns null so the defaults are used, and save does
	 * nothing.
	 */
	public static TagCache getInstance(Context context) {
		if (instance == null) {
			synchronized (TagCache.class) {
				instance = new TagCache();
				if (context != null) {
					instance.prefs = context.getApplicationContext().
							getSharedPreferences("base_data_15",
									Context.MODE_PRIVATE);
				}
			}
		}
		return instance;
	}
	
	private TagCache() {
		
	}
	
	/**
	 * Reads storage on every call and keeps "1.0", or the last version read, when nothing is
	 * stored.
	 */
	public String getVersion() {
		BaseDataTag baseDataTag = loadTags();
		if (baseDataTag != null) {
			version = baseDataTag.version;
		}
		return version;
	}
	
	public List<String> getEditorRecommend() {
		if (editorRecommend == null) {
			loadTags();
			if (editorRecommend == null) {
				editorRecommend = new ArrayList<String>();
				String [] editorTitles = {"饮食健康", "功能性调理", "人群膳食", "疾病调理", "脏腑调理", "烹饪技巧"};
				Collections.addAll(editorRecommend, editorTitles);
			}
		}
		return editorRecommend;
	}
	
	public List<String> getGuessLike() {
		if (guessLike == null) {
			loadTags();
			if (guessLike == null) {
				guessLike = new ArrayList<String>();
				String [] guessTitles = {"猜的不准", "难度过大", "口味单一", "不感兴趣", "名称错误", "图片错误"};
				Collections.addAll(guessLike, guessTitles);
			}
		}
		return guessLike;
	}
	
	public List<DishCommentTag> getComments() {
		if (comments == null) {
			loadTags();
			if (comments == null) {
				comments = new ArrayList<DishCommentTag>();
				comments.add(new DishCommentTag("提问", "#f19149", "#9f663b"));
				comments.add(new DishCommentTag("点赞", "#88abda", "#607592"));
				comments.add(new DishCommentTag("意见", "#89c997", "#618769"));
			}
		}
		return comments;
	}
	
	public void save(BaseDataTag tags) {
		if (prefs != null) {
			try {
				Gson parser = new Gson();
				String v = parser.toJson(tags, BaseDataTag.class);
				prefs.edit().putString(TAGS_KEY, v).commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns null when nothing is stored. On a parse failure it returns whatever object was
	 * built, possibly null. A stored value with no comment tags leaves comments null, so
	 * getComments falls back to its defaults.
	 */
	private BaseDataTag loadTags() {
		if (prefs != null) {
			BaseDataTag baseDataTag = null;
			try {
				Gson parser = new Gson();
				String v = prefs.getString(TAGS_KEY, null);
				if (v != null) {
					baseDataTag = parser.fromJson(v,
							BaseDataTag.class);

					if (baseDataTag.editor_recommend_index != null) {
						editorRecommend = new ArrayList<String>();
						for (DishCommentTag tag : baseDataTag.editor_recommend_index) {
							editorRecommend.add(tag.title);
						}
					}
					if (baseDataTag.guess_like_index != null) {
						guessLike = new ArrayList<String>();
						for (DishCommentTag tag : baseDataTag.guess_like_index) {
							guessLike.add(tag.title);
						}
					}
					comments = baseDataTag.commens;
					return baseDataTag;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return baseDataTag;
			}
		}
		return null;
	}
	
}
