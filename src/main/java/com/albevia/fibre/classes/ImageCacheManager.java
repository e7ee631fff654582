/*
 * Keeps images as files in a private app directory, one file per image id, named the id plus .jpg.
 * Lookups by id go through getCacheFile, which scans the directory listing and matches names
 * ignoring case; existence checks, bitmap reads and saves all build on it. Saving decodes Base64
 * text and writes the bytes; the remaining methods count files, total their sizes or delete the
 * whole directory.
 */
package com.albevia.fibre.classes;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;
import android.util.Log;

import com.albevia.fibre.helpers.ImagesHelper;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class ImageCacheManager {

    public static final String CACHE_FOLDER_NAME = "ImageCache";
    public static final String EXTENSION = ".jpg";

    private static String getImageFilename(String imageID) {
        return String.format("%s%s", imageID, EXTENSION);
    }

    /**
     * getDir creates the directory if it is missing, so this also recreates it after
     * clearImageCache.
     */
    public static File getImageCacheFolder(Context context) {

        return context.getDir(CACHE_FOLDER_NAME, Context.MODE_PRIVATE);
    }

    public static boolean imageExistsInCache(Context context, String imageID) {
        File file = getCacheFile(context, imageID);
        if (file == null) {
            return false;
        } else {
            return file.exists();
        }
    }

    public static Bitmap getBitmapFromCache(Context context, String imageID) {
        File cacheFile = getCacheFile(context, imageID);
        if (cacheFile != null && cacheFile.exists()) {
            return ImagesHelper.getBitmapFromFile(cacheFile.getAbsolutePath());
        }
        return null;
    }

    /**
     * Same scan as getCacheFile but with a complete file name, so the caller supplies the
     * extension.
     */
    public static File getCacheFileByFileName(Context context, String fileName) {
        for (File cacheFile : getImageCacheFolder(context).listFiles()) {
            if (cacheFile.getName().equalsIgnoreCase(fileName)) {
                return cacheFile;
            }
        }

        return null;
    }

    /**
     * Reverses getImageFilename: abc.jpg gives abc. endsWith is case-sensitive, so a name ending
     * in .JPG gives null.
     */
    public static String getImageId(File cacheFile) {
        if (cacheFile == null) {
            return null;
        }

        String fileName = cacheFile.getName();
        if (fileName.endsWith(EXTENSION)) {
            return fileName.substring(0, fileName.length()-EXTENSION.length());
        }

        return null;
    }

    /**
     * Returns the first match ignoring case, so an id of ABC finds abc.jpg; null when nothing
     * matches.
     */
    public static File getCacheFile(Context context, String imageID) {
        String fileName = getImageFilename(imageID);
        for (File cacheFile : getImageCacheFolder(context).listFiles()) {
            if (cacheFile.getName().equalsIgnoreCase(fileName)) {
                return cacheFile;
            }
        }

        return null;
    }

    /**
     * An existing file that matches ignoring case is reused and overwritten, so no second copy
     * appears under different case; otherwise the file gets the exact expected name.
     */
    public static boolean saveImageToCache(Context context, String imageID, String imageData) {
        String fileName = getImageFilename(imageID);
        File outputFile = getCacheFile(context, imageID);
        if (outputFile == null || !outputFile.exists()) {
            // add a new file to the cache folder
            File dir = getImageCacheFolder(context);
            outputFile = new File(dir.getAbsolutePath(), fileName);
        }

        // Base64.decode throws IllegalArgumentException on malformed text; it is not caught here
        // and reaches the caller.
        byte[] imageBytes = Base64.decode(imageData, Base64.NO_WRAP);

        try {
            //Write the image buffer to disk:
            org.apache.commons.io.FileUtils.writeByteArrayToFile(outputFile, imageBytes);
            return true;
        } catch (IOException e) {
            // Write failures are logged and reported as false rather than thrown.
            Log.e("saveImageToCache", e.getMessage());
            return false;
        }
    }

    public static int getCacheImageCount (Context context) {
        return getImageCacheFolder(context).listFiles().length;
    }

    public static File[] getCacheFiles (Context context) {
        return getImageCacheFolder(context).listFiles();
    }

    public static int getTotalByteCount (Context context) {
        int totalByteCount = 0;

        // add up the length of all the files in cache folder
        for (File file : getImageCacheFolder(context).listFiles()) {
            totalByteCount += file.length();
        }

        return totalByteCount;
    }

    /**
     * Removes the folder together with its files; the next call to getImageCacheFolder creates it
     * again. Failures are only logged.
     */
    public static void clearImageCache (Context context) {
        File dir = getImageCacheFolder(context);
        try {
            FileUtils.deleteDirectory(dir);
        } catch (IOException e) {
            Log.e("clearImageCache", e.getMessage());
        }
    }
}
