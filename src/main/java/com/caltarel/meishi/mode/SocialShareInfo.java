/*
 * Serializable share payload of four strings; FlashSaleListResult carries one as share.
 */
package com.caltarel.meishi.mode;

import java.io.Serializable;

/**
 * What a page shares: title, text, picture and link.
 */
public class SocialShareInfo implements Serializable {

	public String share_title;
	public String share_content;
	public String share_img;
	public String share_url;
}
