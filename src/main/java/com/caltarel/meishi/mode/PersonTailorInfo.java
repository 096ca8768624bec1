/*
 * Four lists of ContextInfo choices, one per panel section; any list is null until set.
 */
package com.caltarel.meishi.mode;

import java.util.List;

/**
 * The choices of the personal tailoring panel: regions, ingredients, flavours and techniques.
 */
public class PersonTailorInfo {

	public List<ContextInfo> location;
	public List<ContextInfo> material;
	public List<ContextInfo> kouwei;
	public List<ContextInfo> gongyi;
}
