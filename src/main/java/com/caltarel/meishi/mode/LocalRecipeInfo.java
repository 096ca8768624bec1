/*
 * Extends CaidanInfo with is_mine and item_type, and bases both equality and hashing on id alone,
 * so the two stay consistent.
 */
package com.caltarel.meishi.mode;

public class LocalRecipeInfo extends CaidanInfo {
	public int is_mine; //是否我的菜谱
	public int item_type; //ListAdapter item type

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires an exact class match, so a plain CaidanInfo never equals a LocalRecipeInfo that
		// has the same id.
		if (getClass() != obj.getClass())
			return false;
		CaidanInfo other = (CaidanInfo) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}
}
