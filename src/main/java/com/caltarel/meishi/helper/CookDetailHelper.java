package com.caltarel.meishi.helper;

/**
 * Helper the recipe detail screen holds; the screen calls none of its members yet.
 */
public class CookDetailHelper {
}
