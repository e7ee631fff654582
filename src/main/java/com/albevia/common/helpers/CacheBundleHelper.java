/*
 * Holds one serialized string in a fixed file in the app cache directory. A save overwrites any
 * earlier contents. A read returns the text and then deletes the file, so each saved value can be
 * read back only once. IO failures are logged and reported as false on save or an empty string on
 * read.
 */
package com.albevia.common.helpers;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class CacheBundleHelper {

    public static final String LatLngDbObjectInstancePath = "DbObjectSrl.srl";

    public static boolean saveLatLngDbObjectInstance(Context context, String serialisedInstance) {
        try {
            File cacheFile = new File(context.getCacheDir(), CacheBundleHelper.LatLngDbObjectInstancePath);
            FileOutputStream stream = new FileOutputStream(cacheFile);
            OutputStreamWriter writer = new OutputStreamWriter(stream);
            BufferedWriter bufferedWriter = new BufferedWriter(writer);

            bufferedWriter.write(serialisedInstance);
            // Closing the outermost writer flushes the buffer and closes the stream beneath it;
            // skipping it could leave the file empty.
            bufferedWriter.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static String getLatLngDbObjectInstance(Context context) {
        // Stays empty when the file is missing or unreadable, because the IOException is caught
        // below.
        String serialisedInstance = "";
        try {
            File cacheFile = new File(context.getCacheDir(), CacheBundleHelper.LatLngDbObjectInstancePath);
            FileInputStream inputStream = new FileInputStream(cacheFile);
            InputStreamReader inputReader = new InputStreamReader(inputStream);
            BufferedReader reader = new BufferedReader(inputReader);

            StringBuilder builder = new StringBuilder();
            String line;

            while   ((line = reader.readLine()) != null) {
                builder.append(line);
                // Every line is re-terminated with a newline, so saved text "abc" reads back as
                // "abc\n".
                builder.append('\n');
            }
            serialisedInstance = builder.toString();
            // The file is deleted only after the whole content was read; on a read error it stays
            // in place.
            cacheFile.delete();
        } catch (IOException e) {
          e.printStackTrace();
        }
        return serialisedInstance;
    }
}
