/*
 * Contract for reporting selected state and a selection count.
 */
package com.caltarel.meishi.adapter;

public interface SelectionState {

	public boolean isSelected();


	public int getSelectionCount();
}
