/*
 * Creates a directory tree when external storage is mounted, and empties a directory by deleting
 * its files and subdirectories depth-first.
 */
package com.draroren.app.util;

import android.os.Environment;

import java.io.File;

/**
 * 文件工具类
 */
public class FileUtil {

	/** 判断文件夹是否存在，不存在就创建该文件夹 **/
	public static void ensureDirectory(String root) {
		// If external storage is not mounted nothing is created, whatever path root names.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED))
			return;
		File file = new File(root);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	/** 删除该文件夹的静态文件 **/
	public static boolean clearDirectory(String root) {
		File directory = new File(root);

		if (directory.listFiles() == null)
			return true;
		for (File file : directory.listFiles()) {
			if (file.isDirectory()) {
				deleteRecursively(file);
			} else {
				file.delete();
			}
		}
		return true;
	}

	/** 递归删除文件夹的静态文件 **/
	private static boolean deleteRecursively(File file) {
		// Stops at the first child that cannot be deleted and returns false; the folder itself is
		// deleted last, once it is empty.
		for (File child : file.listFiles()) {
			if (child.isDirectory()) {
				if (!deleteRecursively(child)) {
					return false;
				}
			} else {
				if (!child.delete()) {
					return false;
				}
			}
		}
		return file.delete();
	}
}
