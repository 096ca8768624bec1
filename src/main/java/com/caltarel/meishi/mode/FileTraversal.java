/*
 * Plain holder pairing one name with a list of path strings; the list starts empty, so callers can
 * add to it at once.
 */
package com.caltarel.meishi.mode;

import java.util.ArrayList;
import java.util.List;

/**
 * A local image folder: its name and the image paths found in it.
 */
public class FileTraversal {
	public String filename;
	public List<String> filecontent = new ArrayList<String>();
}
