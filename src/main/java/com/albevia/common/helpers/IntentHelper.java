package com.albevia.common.helpers;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.os.Build;

import java.util.List;

/**
 * Helper class for checking whether intents and resources (camera) are available.
 */
public class IntentHelper {

    /**
     * Checks whether the given intent is available.
     *
     * @param context   the context of the app.
     * @param intent    the intent to check.
     * @return          true if it is available and false if not.
     */
    public static boolean isIntentAvailable(Context context, String intent) {
        // MATCH_DEFAULT_ONLY counts only activities that can handle an implicit startActivity
        // call.
        final PackageManager packageManager = context.getPackageManager();
        Intent intentTest = new Intent(intent);
        final List activities = packageManager.queryIntentActivities(intentTest, PackageManager.MATCH_DEFAULT_ONLY);
        return activities.size() > 0;
    }

    /**
     * Check whether or not a camera is available to be used.
     *
     * @param context the context of the app.
     * @return true if available and false if not.
     */
    @SuppressWarnings("deprecation")
    public static boolean isCameraAvailable(Context context) {
        boolean camAvailable = false;
        // camera2's CameraManager exists only from Lollipop; older devices use the deprecated
        // Camera API.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CameraManager camManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            try {
                // Any failure listing cameras reports no camera rather than propagating.
                String[] cameraIds = camManager.getCameraIdList();
                camAvailable = cameraIds.length > 0;
            } catch (Exception cE) {
                cE.printStackTrace();
            }
        } else {
            camAvailable = Camera.getNumberOfCameras() > 0;
        }
        return camAvailable;
    }

}
