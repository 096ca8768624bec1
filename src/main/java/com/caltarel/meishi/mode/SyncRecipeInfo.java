/*
 * Menu sync record; d holds CollectionSyncDishInfo entries, the same type DishCollectionSyncResult
 * uses for added dishes.
 */
package com.caltarel.meishi.mode;

import java.util.List;

/**
 * A collected menu as synchronised: n its name, i its id, is_n its create time ("0" when none),
 * descr its description and d its dishes.
 */
public class SyncRecipeInfo {

	public String n;
	public String i;
	public String is_n;
	public String descr;
	public List<CollectionSyncDishInfo> d;
}
