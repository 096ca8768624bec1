package com.caltarel.meishi.netresponse;

/**
 * Update reply: version text, download url, md5 value and description.
 */
public class CheckUpdateResult extends BaseResult {
	public String version;
	public String url;
	public String md5;
	public String description;
}
