/*
 * Text and picture address pair, one instance per report step.
 */
package com.caltarel.meishi.mode;

/**
 * A step of a published report: its text and the address of its uploaded picture.
 */
public class ReportContentMode {

	public String text;
	public String img;
}
