/*
 * Adds only the user_json text to BaseResult.
 */
package com.caltarel.meishi.netresponse;

public class AuthorizeLoginResult extends BaseResult {
	/**
	 * The unwrapped reply text, kept by ResultParser.parseAuthorizeLogin.
	 */
	public String user_json;
}
