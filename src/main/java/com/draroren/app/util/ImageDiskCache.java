/*
 * Disk cache of bitmaps in one directory, where each key maps to a file named "cache_" plus the
 * URL-encoded key. open creates the directory and returns null unless it is a writable directory,
 * so callers must handle a null cache. getBitmap checks an access-ordered map of known keys first.
 * Otherwise it looks for the key's file on disk and records it on a hit. Both lookups decode the
 * file afresh each time.
 */
package com.draroren.app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FilenameFilter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 缩略图磁盘缓存
 */
public class ImageDiskCache {

    private final int capacity = 64;
    private int entryCount = 0;
    private int totalBytes = 0;
    private long maxSize = 5 * 1024 * 1024;
    private final File directory;
    private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
    private int quality = 70;
    private final int bufferSize = 4096;
    private static final FilenameFilter cacheFileFilter = new FilenameFilter() {
        public boolean accept(File dir, String name) {
            return name.startsWith("cache_");
        }
    };

    /**
     * Access order (the true flag) moves each looked-up key to the end. The synchronized wrapper
     * locks on itself, so getBitmap's block on entries also excludes other map calls.
     */
    private final Map<String, String> entries = Collections.synchronizedMap(
            new LinkedHashMap<String, String>(32, 0.75f, true));

    private ImageDiskCache(File directory,
                           long maxSize) {
        this.directory = directory;
        this.maxSize = maxSize;
    }

    public static ImageDiskCache open(Context context,
                                      File directory,
                                      long diskCacheMaxSize) {
        if (!directory.exists()) {
            // mkdir creates only the last path element, so the parent must already exist.
            directory.mkdir();
        }
        if (directory.isDirectory()
                && directory.canWrite()) {
            return new ImageDiskCache(directory, diskCacheMaxSize);
        } else {
            return null;
        }
    }

    private void addEntry(String key,
                          String fullPath) {
        entries.put(key, fullPath);
        entryCount = entries.size();
        totalBytes += new File(fullPath).length();
    }

    public Bitmap getBitmap(String key) {
        synchronized (entries) {
            Bitmap bitmap = null;
            try {
                String fullPath = entries.get(key);
                if (fullPath == null) {
                    String cachePath = buildCachePath(directory, key);
                    File file = new File(cachePath);
                    if (file.exists()) {
                        addEntry(key, cachePath);
                        bitmap = BitmapFactory.decodeFile(cachePath);
                    } else {
                        return null;
                    }
                } else {
                    bitmap = BitmapFactory.decodeFile(fullPath);
                }
            } catch (OutOfMemoryError e) {
            }
            return bitmap;
        }
    }


    public static File getCacheFile(Context context, String fileName) {
        String cachePath = context.getCacheDir().getPath();
        return new File(cachePath + File.separator + fileName);
    }

    public static String buildCachePath(File directory, String uri) {
        try {
            // Stripping '*' and URL-encoding turns the key into one flat file name, e.g.
            // "/sdcard/a b.jpg" becomes "cache_%2Fsdcard%2Fa+b.jpg".
            String safePath = URLEncoder.encode(uri.replace("*", ""), "UTF-8");
            return directory.getAbsolutePath() + File.separator + "cache_" + safePath;
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }
}
