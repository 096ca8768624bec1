/*
 * Holds a scheduled alarm, made either from a numeric id and time or from a gid with its notify
 * times. Two alarms that share a gid and notify_time compare equal and hash alike, so a set or map
 * keeps only one of them.
 */
package com.caltarel.meishi.mode;

public class AlarmInfo {

	public int id;
	public long time;
	public String gid;
	public long notify_time;
	public long real_notify_time;
	public String notify_title;
	
	public AlarmInfo() {
		super();
	}

	public AlarmInfo(int id, long time) {
		super();
		this.id = id;
		this.time = time;
	}

	public AlarmInfo(String gid, long notify_time, long real_notify_time,String notify_title) {
		super();
		this.gid = gid;
		this.notify_time = notify_time;
		this.real_notify_time = real_notify_time;
		this.notify_title = notify_title;
	}
	
	@Override
	public int hashCode() {
		if (gid != null) {
			// Folds the 64-bit notify_time into 32 bits by XORing its high and low halves, the
			// same way Long.hashCode does.
			return 31 * gid.hashCode() + (int) (notify_time ^ (notify_time >>> 32));
		}
		return super.hashCode();
	}
	
	@Override
	public boolean equals(Object o) {
		if (o != null && o instanceof AlarmInfo) {
			AlarmInfo info = (AlarmInfo) o;
			if (gid != null && info.gid != null && gid.equals(info.gid) && notify_time == info.notify_time) {
				return true;
			}
		}
		return super.equals(o);
	}
	
	public boolean isActive() {
		// Compares real_notify_time, not notify_time, against the current wall-clock time in
		// milliseconds.
		return real_notify_time > System.currentTimeMillis();
	}
}
