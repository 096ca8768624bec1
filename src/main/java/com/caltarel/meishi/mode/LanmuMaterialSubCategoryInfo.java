/*
 * Sub-group pair of t and a list d of strings, with no behaviour.
 */
package com.caltarel.meishi.mode;

import java.util.List;

public class LanmuMaterialSubCategoryInfo {
	public String t;
	public List<String> d;
}
