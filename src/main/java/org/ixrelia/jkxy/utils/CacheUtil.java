/*
 * Measures and empties the app's internal and external cache directories, walking each tree
 * recursively; the external directory may be null and then counts as empty.
 */
package org.ixrelia.jkxy.utils;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/**
 * 缓存工具：应用内部与外部缓存目录
 */
public class CacheUtil {

	/**
	 * 缓存总大小，如 "12.5KB"
	 */
	public static String getTotalCacheSize(Context context) {
		long size = getFolderSize(context.getCacheDir())
				+ getFolderSize(context.getExternalCacheDir());
		return formatSize(size);
	}

	/**
	 * 清空全部缓存
	 */
	public static void clearAllCache(Context context) {
		deleteContents(context.getCacheDir());
		deleteContents(context.getExternalCacheDir());
	}

	private static long getFolderSize(File file) {
		// A null directory, as getExternalCacheDir returns when external storage is unavailable,
		// counts as zero bytes.
		if (file == null || !file.exists()) {
			return 0;
		}
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += getFolderSize(child);
			}
		}
		return size;
	}

	private static void deleteContents(File dir) {
		File[] children = dir == null ? null : dir.listFiles();
		if (children != null) {
			for (File child : children) {
				// Children are emptied before delete is called, since File.delete fails on a
				// non-empty directory; the two top directories themselves are kept.
				deleteContents(child);
				child.delete();
			}
		}
	}

	private static String formatSize(long size) {
		String[] units = { "B", "KB", "MB", "GB" };
		double value = size;
		int unit = 0;
		// Divides by 1024 until under 1024 or at GB: 12800 bytes gives 12.5KB, 1023 stays "1023B",
		// and sizes beyond GB stay in GB.
		while (value >= 1024 && unit < units.length - 1) {
			value /= 1024;
			unit++;
		}
		// Bytes print as a whole number; larger units keep one decimal.
		return unit == 0 ? size + "B" : String.format(Locale.CHINA, "%.1f%s", value, units[unit]);
	}
}
