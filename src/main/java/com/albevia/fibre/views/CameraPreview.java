/*
 * Registers itself as the callback of its own surface holder. When the surface is created, it
 * binds the camera to the holder and starts the preview. On each surface change it stops and
 * restarts the preview, so the camera picks up the new size or format. A null camera makes every
 * callback return at once, and errors are only logged.
 */
package com.albevia.fibre.views;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Shows the live picture of a camera. The owner opens and releases the camera; this view only
 * starts the preview on its surface, and again whenever the surface changes.
 */
@SuppressWarnings("deprecation")
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private static final String TAG = "CameraPreview";

    private final Camera camera;

    public CameraPreview(Context context, Camera camera) {
        super(context);
        this.camera = camera;
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startPreview(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (camera == null || holder.getSurface() == null) {
            return;
        }
        try {
            // Stopping first lets startPreview rebind the display.
            camera.stopPreview();
        } catch (Exception e) {
            // the preview was not running
        }
        startPreview(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // the owner releases the camera
    }

    /**
     * Failures are only logged: the view stays empty and no exception reaches the surface
     * callbacks.
     */
    private void startPreview(SurfaceHolder holder) {
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "Error starting camera preview: " + e.getMessage());
        }
    }
}
