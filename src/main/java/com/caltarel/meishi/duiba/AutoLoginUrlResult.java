package com.caltarel.meishi.duiba;

import com.caltarel.meishi.netresponse.BaseResult;

public class AutoLoginUrlResult extends BaseResult {
	public UrlInfo obj;

	public static class UrlInfo {
		public String url;
	}
}
