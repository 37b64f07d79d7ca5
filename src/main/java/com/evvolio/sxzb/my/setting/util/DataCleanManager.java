/*
 * Adds up the bytes of every file under the internal cache folder, and under the external one when
 * storage is mounted, and formats the total. clearAllCache empties the same folders, deleting each
 * child after its contents. Both skip a null folder or one whose listing fails.
 */
package com.evvolio.sxzb.my.setting.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

/**
 * 缓存管理: the size of the app's cache folders (the internal one and, when the card is mounted,
 * the external one) and clearing them.
 */
public class DataCleanManager {

	public static String getTotalCacheSize(Context context) throws Exception {
		long cacheSize = getFolderSize(context.getCacheDir());
		// getExternalCacheDir can still return null; the helpers then count nothing for it.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			cacheSize += getFolderSize(context.getExternalCacheDir());
		}
		return getFormatSize(cacheSize);
	}

	public static void clearAllCache(Context context) {
		deleteDir(context.getCacheDir());
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			deleteDir(context.getExternalCacheDir());
		}
	}

	// 删除文件夹里的一切, 文件夹本身留下
	private static void deleteDir(File dir) {
		File[] children = dir == null ? null : dir.listFiles();
		if (children != null) {
			for (File child : children) {
				// Contents go first because a folder that still has children cannot be deleted.
				// The results of delete are ignored.
				deleteDir(child);
				child.delete();
			}
		}
	}

	private static long getFolderSize(File file) throws Exception {
		long size = 0;
		File[] children = file == null ? null : file.listFiles();
		if (children != null) {
			for (File child : children) {
				// Only file lengths are summed; folders add nothing of their own.
				size += child.isDirectory() ? getFolderSize(child) : child.length();
			}
		}
		return size;
	}

	// 格式化单位, e.g. 0K, 12.5KB, 1.2MB
	private static String getFormatSize(double size) {
		// For example, 12800 bytes is 12.5 KB, which setScale(2) writes as "12.50KB". Anything
		// under 1024 bytes gives "0K".
		double kiloByte = size / 1024;
		if (kiloByte < 1) {
			return "0K";
		}
		double megaByte = kiloByte / 1024;
		if (megaByte < 1) {
			return new BigDecimal(kiloByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
		}
		double gigaByte = megaByte / 1024;
		if (gigaByte < 1) {
			return new BigDecimal(megaByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
		}
		return new BigDecimal(gigaByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
	}
}
