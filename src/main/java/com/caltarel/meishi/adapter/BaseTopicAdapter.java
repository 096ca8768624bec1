/*
 * Abstract list adapter for topic column items; callers replace or add lists of TopicItemBase
 * subtypes through two methods that each take a flag.
 */
package com.caltarel.meishi.adapter;

import android.widget.BaseAdapter;

import com.caltarel.meishi.netresponse.TopicColumnNetResult;

import java.util.List;

public abstract class BaseTopicAdapter extends BaseAdapter {

	public abstract void replaceItems(
			List<? extends TopicColumnNetResult.TopicItemBase> list,
			boolean append_mark);
	
	public abstract void appendItems(
			List<? extends TopicColumnNetResult.TopicItemBase> items,
			boolean clear);

}
