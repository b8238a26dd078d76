/*
 * Static helpers that give callers the app cache directory path, the free space on that
 * directory's volume and a file's length. The cache path comes from the activity held by
 * foeandroid.
 */
package com.soldelin.foeandroid.extensions;

import android.os.StatFs;
import android.util.Log;

import com.soldelin.foeandroid.foeandroid;

import java.io.File;

public class FileSystem {

    private static final String TAG = "FileSystem";

    public static String getCacheDir() {
        String result = "";
        try {
            // If the activity is not available yet, the NullPointerException is caught and an
            // empty string is returned.
            result = foeandroid.getActivity().getCacheDir().getPath();
            Log.d(TAG, "Application Cache Directory: " + result);
        } catch (NullPointerException e) {
            Log.d(TAG,"Can not access the Application Cache Directory!");
        }
        return result;
    }
    
    public static long getFreeDiskSpace() {
        String path = foeandroid.getActivity().getCacheDir().getPath();
        StatFs stats = new StatFs(path);
        // Casting to long before multiplying keeps the product from overflowing int; for example,
        // 1,000,000 blocks of 4096 bytes gives 4,096,000,000.
        long free = (long) stats.getAvailableBlocks() * stats.getBlockSize();

        Log.e(TAG, "Path: " + path + " - Free disk space: " + free );
        return free;
    }

    public static long getFileSize(String filename) {
        long fileSize = 0;
        try {
            // File.length returns 0 for a missing file rather than throwing, so 0 stands for both
            // missing and empty files.
            fileSize = new File(filename).length();
        } catch (Exception exception) {
            System.out.println("File not found : " + exception.getMessage() + exception);
        }
        return fileSize;
    }
}
