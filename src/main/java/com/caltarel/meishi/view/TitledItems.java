/*
 * Exposes a kind code plus a count of titles readable by index.
 */
package com.caltarel.meishi.view;

public interface TitledItems {
	int getKind();
	
	String getTitle(int index);
	
	int getCount();
}
