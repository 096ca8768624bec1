package com.caltarel.meishi.netresponse;

import com.caltarel.meishi.mode.DownloadingDataPackageInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Carries the same DownloadingDataPackageInfo type both as a list and as a map keyed by string,
 * giving ordered and keyed access.
 */
public class DataPackageResult extends BaseResult {
	public ArrayList<DownloadingDataPackageInfo> data;
	public HashMap<String, DownloadingDataPackageInfo> info_map;
}
