/*
 * Album record of four strings; play_amount is text, not a number.
 */
package com.caltarel.meishi.mode;

/**
 * A video album: its name, cover picture and play count.
 */
public class VideoAlbumInfo {

	public String id;
	public String name;
	public String img_video;
	public String play_amount;
}
