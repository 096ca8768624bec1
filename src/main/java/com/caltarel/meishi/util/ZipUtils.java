/*
 * Zip helpers built on java.util.zip: listing entries, opening one entry as a stream, zipping a
 * folder, and extracting an archive into a directory while rejecting entries whose canonical path
 * leaves it. zipFolder opens the output stream and hands it to addToZip. addToZip recurses through
 * subfolders and writes each file under a path relative to the folder's parent.
 */
package com.caltarel.meishi.util;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

	/**
	 * 列出指定的zip文件中包含的文件和文件夹
	 * 
	 * @param zipFileName
	 *            zip文件路径
	 * @param folder
	 *            是否返回文件夹
	 * @param file
	 *            是否返回文件
	 * @return
	 * @throws Exception
	 */
	public static List<File> listZipEntries(String zipFileName, boolean folder,
			boolean file) throws Exception {
		List<File> list = new ArrayList<File>();
		ZipInputStream inZip = new ZipInputStream(new FileInputStream(
				zipFileName));
		ZipEntry zipEntry = null;
		// Entries are read in archive order. Names are relative, so the returned File objects name
		// archive paths, not files on disk.
		while ((zipEntry = inZip.getNextEntry()) != null) {
			String name = zipEntry.getName();
			if (zipEntry.isDirectory()) {
				// Directory names end with a slash, which is cut off: a/b/ becomes a/b.
				String filefolder = name.substring(0, name.length() - 1);
				File fileDir = new File(filefolder);
				if (folder) {
					list.add(fileDir);
				}
			} else {
				File fileName = new File(name);
				if (file) {
					list.add(fileName);
				}
			}
		}
		inZip.close();
		return list;
	}

	/**
	 * 打开指定zip文件中的指定文件
	 * 
	 * @param zipFileName
	 *            zip文件路径
	 * @param zipEntryName
	 *            需要从zip文件中返回的条目名称
	 * @return
	 * @throws Exception
	 */
	public static InputStream openZipEntry(String zipFileName,
			String zipEntryName) throws Exception {
		ZipFile zipFile = new ZipFile(zipFileName);
		// The entry is looked up by its exact name in the archive; only the entry stream is
		// returned to the caller.
		InputStream in = zipFile.getInputStream(zipFile
				.getEntry(zipEntryName));
		return in;
	}

	// 解压缩
	public static void unzip(String zipFileName, String outputDirectory)
			throws Exception {
		ZipInputStream inZip = new ZipInputStream(new FileInputStream(
				zipFileName));
		// 目标目录的规范路径，用于拒绝跳出该目录的条目
		String outputPath = new File(outputDirectory).getCanonicalPath();
		ZipEntry zipEntry = null;
		while ((zipEntry = inZip.getNextEntry()) != null) {
			String name = zipEntry.getName();
			if (zipEntry.isDirectory()) {
				String filefolder = name.substring(0, name.length() - 1);
				File fileDir = new File(outputDirectory + File.separator
						+ filefolder);
				String dirPath = fileDir.getCanonicalPath();
				// Accepts the target itself or a path below it. The separator suffix stops
				// /data/out from accepting a sibling such as /data/outside.
				if (!dirPath.equals(outputPath) && !dirPath.startsWith(outputPath + File.separator)) {
					throw new IOException("Zip entry outside target directory: " + name);
				}
				fileDir.mkdirs();
			} else {
				// 包含子文件夹中文件的情况
				File file = new File(outputDirectory + File.separator + name);
				// For the target /data/out, entry ../x.txt resolves to /data/x.txt and aborts with
				// IOException; files already written stay in place.
				if (!file.getCanonicalPath().startsWith(outputPath + File.separator)) {
					throw new IOException("Zip entry outside target directory: " + name);
				}
				if (!file.getParentFile().exists()) {
					file.getParentFile().mkdirs();
				}
				// createNewFile does nothing if the file exists. The output stream then truncates
				// it, so existing files are overwritten.
				file.createNewFile();
				FileOutputStream out = new FileOutputStream(file);
				int b = -1;
				byte buffer[] = new byte[1024];
				// read returns -1 at the end of the current entry, so each file gets only its own
				// bytes.
				while ((b = inZip.read(buffer)) != -1) {
					out.write(buffer, 0, b);
					out.flush();
				}
				out.close();
			}
		}
		inZip.close();
	}

	// 压缩整个文件夹
	public static void zipFolder(String srcFolderName, String targetZipFileName)
			throws Exception {
		Log.v("XZip", "ZipFolder(String, String)");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(
				targetZipFileName));
		File folder = new File(srcFolderName);
		// Entry names start with the folder's own name, so zipping /sdcard/pics yields entries
		// like pics/a.jpg.
		String baseName = folder.getParent();
		baseName = baseName + File.separator;
		// 压缩文件夹里面的文件
		addToZip(baseName, folder.getName(), out);
		out.finish();
		out.close();
	}

	/**
	 * 把文件夹添加到zip中， 可以多重递归
	 * 
	 * @param baseName
	 *            虚拟的父文件夹路径
	 * @param fileName
	 *            文件名称，不带路径
	 * @param out
	 *            上层ZipOutputStream
	 * @throws Exception
	 */
	private static void addToZip(String baseName, String fileName,
			ZipOutputStream out) throws Exception {
		if (out != null) {
			File f = new File(baseName + fileName);
			if (f.isFile()) {
				ZipEntry entry = new ZipEntry(fileName);
				FileInputStream in = new FileInputStream(f);
				out.putNextEntry(entry);
				int b = -1;
				byte buffer[] = new byte[4096];
				while ((b = in.read(buffer)) != -1) {
					out.write(buffer, 0, b);
				}
				out.closeEntry();
				in.close();
			} else {
				// An empty folder listing adds one entry ending with the separator, so the empty
				// directory is kept. Otherwise each child is added recursively with its path
				// extended.
				String list[] = f.list();
				if (list.length <= 0) {
					out.putNextEntry(new ZipEntry(fileName + File.separator)); // 建立一个空文件夹
					out.closeEntry();
				}
				for (int i = 0; i < list.length; i++) {
					addToZip(baseName, fileName + File.separator + list[i], out);
				}
			}
		}
	}

}
