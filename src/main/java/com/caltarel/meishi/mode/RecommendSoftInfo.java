/*
 * Row record for a sectioned app list, carrying its section and list positions and the app's
 * details as text.
 */
package com.caltarel.meishi.mode;

/**
 * A row of the recommended-apps list: a section header (type 1) or an app (type 0). The two
 * static counters number the rows and sections as the parser creates them.
 */
public class RecommendSoftInfo {

	/**
	 * Static, so shared by every instance; unless reset before a new list is built, numbering
	 * continues from the previous list.
	 */
	public static int current_sectionPosition;
	public static int current_listPosition;

	public int type;
	public int sectionPosition;
	public int listPosition;
	public String id;
	public String name;
	public String icon;
	public String desc;
	public String apk;
	public String size;
}
