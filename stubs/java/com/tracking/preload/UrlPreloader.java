// Stand-in for the click-tracking preloader the shop pager calls: the same fetch as com.preload.core.UrlPreloader.
package com.tracking.preload;

public class UrlPreloader extends com.preload.core.UrlPreloader {
}
