/*
 * Measures and empties the app's internal and external cache folders. Both public methods walk the
 * folder tree with recursive helpers, and a null or absent folder counts as empty.
 */
package com.alvara.shenguan.utils;

import android.content.Context;

import java.io.File;

/**
 * 缓存大小和清理
 */
public class DataCleanUtils {

    /**
     * Size of the internal and external cache folders, e.g. "12.5K" under 1M, else "3.2M"
     * ("0.0M" when empty).
     */
    public static String getTotalCacheSize(Context context) {
        long size = getFolderSize(context.getCacheDir()) + getFolderSize(context.getExternalCacheDir());
        double kb = size / 1024.0;
        // For example, 5,120 bytes is 5.0 K and prints "5.0K", while 2,097,152 bytes is 2048 K,
        // which is not below 1024, and prints "2.0M".
        if (size > 0 && kb < 1024) {
            return String.format("%.1fK", kb);
        }
        return String.format("%.1fM", kb / 1024);
    }

    public static void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        // listFiles gives null for a folder it cannot read, and such a folder then adds 0.
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                size += getFolderSize(f);
            }
        }
        return size;
    }

    /**
     * Deletes everything inside the folder, keeping the folder.
     */
    private static void deleteContents(File dir) {
        if (dir == null) {
            return;
        }
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                // A folder's children are removed before the folder itself, because File.delete
                // fails on a folder that is not empty.
                deleteContents(f);
                f.delete();
            }
        }
    }
}
