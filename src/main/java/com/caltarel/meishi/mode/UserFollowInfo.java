/*
 * Keeping type_f beside type lets a screen tell whether the user changed the follow state since
 * loading, e.g. type_f 0 and type 1 means a new follow.
 */
package com.caltarel.meishi.mode;

/**
 * A followed user or follower. type is the follow state (0 none, 1 followed, 2 both ways) and
 * type_f the state as first loaded.
 */
public class UserFollowInfo {

	public String user_id;
	public String user_name;
	public String user_photo;
	public String description;
	public String if_v;
	public int type;
	public int type_f;
}
