// Stand-in for the yixia recorder's project (MediaObject, short name a_2): the recorded parts and the paths of the project file and its videos; saved and loaded as JSON.
package com.yixia.a.a;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class a_2 implements Serializable {
	private static final long serialVersionUID = 1L;

	/** One recorded part (MediaPart, short name a_3). */
	public static class a_3 implements Serializable {
		private static final long serialVersionUID = 1L;

		/** The part's video file. */
		public String mediaPath;
		/** Length (ms). */
		public int k;
		/** Marked for removal. */
		public boolean q;
		/** Start and end (ms) within the whole recording. */
		public int r;
		public int s;
	}

	private List<a_3> mediaList = new ArrayList<a_3>();
	private String objectFilePath;
	private String outputVideoPath;
	private String outputTempVideoPath;

	/** The parts, in recording order. */
	public List<a_3> q() {
		return mediaList;
	}

	/** The part being recorded (the last one), or null. */
	public a_3 n() {
		if (mediaList == null || mediaList.isEmpty()) {
			return null;
		}
		return mediaList.get(mediaList.size() - 1);
	}

	/** Removes a part, and its file when deleteFile is true. */
	public void a(a_3 part, boolean deleteFile) {
		if (mediaList != null && part != null) {
			mediaList.remove(part);
			if (deleteFile && part.mediaPath != null) {
				new File(part.mediaPath).delete();
			}
		}
	}

	/** Path of the project's JSON file. */
	public String f() {
		return objectFilePath;
	}

	/** Path of the finished (encoded, filtered) video. */
	public String g() {
		return outputVideoPath;
	}

	/** Path of the recorded video before encoding. */
	public String i() {
		return outputTempVideoPath;
	}
}
