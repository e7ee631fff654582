/*
 * Wraps the legacy Camera.open call, logging any exception it throws under the CameraHelper tag,
 * so callers only need to check for null.
 */
package com.albevia.fibre.helpers;

import android.hardware.Camera;
import android.util.Log;

/**
 * Opens the device camera.
 */
public class CameraHelper {

    private static final String TAG = "CameraHelper";

    /**
     * The first back-facing camera, or null when there is none or it is in use.
     */
    @SuppressWarnings("deprecation")
    public static Camera getCameraInstance() {
        try {
            return Camera.open();
        } catch (Exception e) {
            Log.e(TAG, "Camera not available: " + e.getMessage());
            return null;
        }
    }
}
