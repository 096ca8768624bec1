/*
 * Serializable, string-only record for one video entry, from name and id through img, vurl,
 * describtion, play_times and show_type.
 */
package com.caltarel.meishi.mode;

import java.io.Serializable;

public class VideoItem implements Serializable {
    public String name;
    public String id;
    public String time;
    public String img;
    public String img_video;
    public String vurl;
    public String describtion;
    public String play_times;
    public String show_type;
}
