/*
 * Keeps the app's cache directory on external storage and can empty any directory tree.
 */
package com.evsaria.u.util;

import android.os.Environment;

import java.io.File;

public class FileUtil {

	/**
	 * 应用缓存目录, ends in "/"
	 */
	public static String cachePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/evsaria/";

	/**
	 * 创建应用目录
	 */
	public static void checkeDirs() {
		File dir = new File(cachePath);
		// mkdirs also creates any missing parent directories.
		if (!dir.exists())
			dir.mkdirs();
	}

	/**
	 * 删除目录下的所有文件和子目录 (the directory itself stays)
	 */
	public static void delAllFile(String path) {
		File dir = new File(path);
		File[] files = dir.listFiles();
		// listFiles gives null when the path is not a directory or cannot be read, so nothing is
		// deleted.
		if (files == null)
			return;
		for (File f : files) {
			if (f.isDirectory())
				delAllFile(f.getAbsolutePath());
			// A subdirectory is emptied by the recursive call first, because delete removes only
			// empty directories.
			f.delete();
		}
	}
}
