/*
 * Serializable watermark record; the shown width is the screen width times s, e.g. s 0.3 on a
 * 1080-wide screen gives 324.
 */
package com.caltarel.meishi.mode;

import java.io.Serializable;

/**
 * A watermark: its picture (a drawable name starting with "sy", or an address), its size w x h
 * and its width as a share s of the screen width.
 */
public class WaterMarkInfo implements Serializable {

	public String url;
	public int w;
	public int h;
	public float s;
}
