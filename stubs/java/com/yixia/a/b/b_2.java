// Stand-in for the yixia recorder's file helper (FileUtils, short name b_2).
package com.yixia.a.b;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class b_2 {
	/** The file's text (UTF-8). */
	public static String f(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}
}
