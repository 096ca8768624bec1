/*
 * Name and int index pair describing the current meal time.
 */
package com.caltarel.meishi.mode;

/**
 * The current meal time: its name and index (0 breakfast .. 4 late-night).
 */
public class SancanTimeInfo {

	public String name;
	public int index;
}
