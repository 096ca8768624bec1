/*
 * Serializable pairing of one SendImageInfo with its text content.
 */
package com.caltarel.meishi.mode;

import java.io.Serializable;

public class ReportStepMode implements Serializable {
	public SendImageInfo imageInfo;
	public String content;
}
