/*
 * Answer holding a single VideoListInfo in obj.
 */
package com.caltarel.meishi.netresponse;

import com.caltarel.meishi.mode.VideoListInfo;

public class VideoRecipeResult extends BaseResult {

	public VideoListInfo obj;
}
