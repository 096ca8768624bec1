/*
 * Serializable tab title record: title, subtitle and title picture address.
 */
package com.caltarel.meishi.mode;

import java.io.Serializable;

/**
 * The title of a meal time tab of the home page.
 */
public class SancanTitleInfo implements Serializable {

	public String title;
	public String sub_title;
	public String titlepic;
}
