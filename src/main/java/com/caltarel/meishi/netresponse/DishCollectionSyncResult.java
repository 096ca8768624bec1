package com.caltarel.meishi.netresponse;

import com.caltarel.meishi.mode.CollectionSyncDishInfo;

import java.util.List;

/**
 * Sync reply: dishes to add as CollectionSyncDishInfo entries and the ids to delete in one string.
 */
public class DishCollectionSyncResult extends BaseResult {
	public List<CollectionSyncDishInfo> add_data;
	/**
	 * Comma separated ids.
	 */
	public String delete_ids;
}
