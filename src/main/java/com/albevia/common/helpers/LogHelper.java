package com.albevia.common.helpers;

import android.util.Log;

/**
 * Debug trace of method entry and exit.
 */
public class LogHelper {
    private static final String TAG = "LogHelper";

    public static void entry_log() {
        Log.d(TAG, "entry " + getCaller());
    }

    public static void entry_log(String tag) {
        Log.d(TAG, "entry " + tag);
    }

    public static void exit_log() {
        Log.d(TAG, "exit " + getCaller());
    }

    /**
     * The method that called entry_log or exit_log: element 0 is this method, 1 the log method.
     */
    private static String getCaller() {
        StackTraceElement caller = new Throwable().getStackTrace()[2];
        return caller.getClassName() + "." + caller.getMethodName();
    }
}
