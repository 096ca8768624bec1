/*
 * Answer to a tailoring save: obj holds the attributeid string and a DishInfo list.
 */
package com.caltarel.meishi.netresponse;

import com.caltarel.meishi.mode.DishInfo;

import java.util.List;

public class PersonTailorSaveResult extends BaseResult {

	public SaveData obj;

	public static class SaveData {
		public String attributeid;
		public List<DishInfo> data;
	}
}
