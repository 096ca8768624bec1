package com.caltarel.meishi.mode;

/**
 * An offline data package. DOWNLOAD_STATUS (0 to 6) and downloaded_percent are kept on the
 * device, not sent.
 */
public class DownloadingDataPackageInfo {
	public String id;
	public String v;
	public String title;
	public String description;
	public String link;
	public String update_link;
	public String md5;
	public String size;
	public int is_n;
	public ClickInfo jump;
	public int DOWNLOAD_STATUS;
	public int downloaded_percent;
}
