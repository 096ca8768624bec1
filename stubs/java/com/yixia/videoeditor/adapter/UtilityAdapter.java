// Stand-in for the yixia video editor's native encoder (UtilityAdapter): there is no encoder here, so an encoding job
// "-i <input> ... <output>" copies the input video to the output path; FilterParserInfo reports the job's progress
// (0 while no job has run, the running job's percent, 100 once it is written; that 100 read, the encoder is idle again).
package com.yixia.videoeditor.adapter;

import android.view.Surface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UtilityAdapter {
	/** FilterParserInfo: percent done of the running job; 100 when it has finished, read once. */
	public static final int INFO_PROGRESS = 4;
	/** FilterParserInfo: frames the last job wrote (not known to a copy, so 0). */
	public static final int INFO_FRAMES = 5;

	private static volatile int progress = 0;

	/** Runs one encoding job; true when the output was written. */
	public static synchronized boolean FilterParserInit(String settings, Surface surface) {
		if (settings == null) {
			return false;
		}
		String[] args = settings.trim().split("\\s+");
		String input = null;
		for (int i = 0; i + 1 < args.length; i++) {
			if ("-i".equals(args[i])) {
				input = args[i + 1];
			}
		}
		String output = args[args.length - 1];
		if (input == null || output.equals(input)) {
			return false;
		}
		File in = new File(input);
		File out = new File(output);
		if (!in.isFile()) {
			return false;
		}
		progress = 0;
		try {
			// The bytes are copied unchanged: every option between the input and output paths, and
			// the surface, is ignored, so the output keeps the input's encoding and no filter is
			// applied.
			copy(in, out);
			return true;
		} catch (IOException e) {
			out.delete();
			return false;
		} finally {
			progress = 100;
		}
	}

	public static int FilterParserInfo(int what) {
		if (what == INFO_PROGRESS) {
			int p = progress;
			if (p == 100) {
				progress = 0;
			}
			return p;
		}
		return 0;
	}

	private static void copy(File in, File out) throws IOException {
		File dir = out.getParentFile();
		if (dir != null) {
			dir.mkdirs();
		}
		long total = Math.max(1, in.length());
		long done = 0;
		InputStream is = new FileInputStream(in);
		try {
			OutputStream os = new FileOutputStream(out);
			try {
				byte[] buf = new byte[64 * 1024];
				int n;
				while ((n = is.read(buf)) != -1) {
					os.write(buf, 0, n);
					done += n;
					progress = (int) Math.min(99, done * 100 / total);
				}
			} finally {
				os.close();
			}
		} finally {
			is.close();
		}
	}
}
