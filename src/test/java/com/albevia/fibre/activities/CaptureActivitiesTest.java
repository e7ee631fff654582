/*
 * Drives both capture screens through Robolectric with native graphics, so saved pixels can be
 * read back. The signature test draws one horizontal stroke on the pad and saves. It then decodes
 * the Base64 PNG returned under the "Item" extra and checks pixels on and off the stroke. Next it
 * reopens the screen with that string and saves again with no new strokes. The photo test takes
 * one picture and checks the single returned photo is an existing file directly inside the image
 * cache folder.
 */
package com.albevia.fibre.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;

import com.albevia.fibre.classes.ImageCacheManager;
import com.albevia.shared.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The framework's own capture screens: a signature drawn with the finger, and photos taken with the
 * device camera (Robolectric's camera here).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureActivitiesTest {

    @Test
    public void signatureDrawnWithTheFingerIsSavedAsAnImage() {
        // The last argument is the earlier signature as Base64, null here, and the title passed in
        // must become the screen's title.
        Intent intent = SignatureActivity.getIntent(RuntimeEnvironment.getApplication(), "Contact Officer Signature", null);
        // visible() attaches the window so the pad is laid out with a real width, which the saved
        // image's width must match.
        SignatureActivity activity = Robolectric.buildActivity(SignatureActivity.class, intent).setup().visible().get();
        assertEquals("Contact Officer Signature", activity.getTitle().toString());
        View pad = activity.findViewById(R.id.signature);

        long time = SystemClock.uptimeMillis();
        // Down at (20, 20), a move to (120, 20) and up there draw a 100-pixel stroke along row 20;
        // all three events share the down time as the gesture start.
        pad.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 20, 20, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, 120, 20, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, 120, 20, 0));
        activity.findViewById(R.id.done).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Base64.DEFAULT decoding also accepts the single-line string returned.
        byte[] png = Base64.decode(shadowOf(activity).getResultIntent().getStringExtra("Item"), Base64.DEFAULT);
        Bitmap signature = android.graphics.BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(pad.getWidth(), signature.getWidth());
        // (70, 20) lies midway along the stroke, so it is inked; (70, 60) lies 40 pixels below it,
        // off the stroke, on the white background.
        assertEquals(Color.BLACK, signature.getPixel(70, 20));
        assertEquals(Color.WHITE, signature.getPixel(70, 60));

        // opened again with that signature, it is shown and kept when saved as it is
        intent = SignatureActivity.getIntent(RuntimeEnvironment.getApplication(), "Contact Officer Signature", shadowOf(activity).getResultIntent().getStringExtra("Item"));
        SignatureActivity again = Robolectric.buildActivity(SignatureActivity.class, intent).setup().visible().get();
        // Nothing is drawn this time, so the black at (70, 20) can only come from the signature
        // passed in.
        again.findViewById(R.id.done).performClick();
        png = Base64.decode(shadowOf(again).getResultIntent().getStringExtra("Item"), Base64.DEFAULT);
        assertEquals(Color.BLACK, android.graphics.BitmapFactory.decodeByteArray(png, 0, png.length).getPixel(70, 20));
    }

    @Test
    public void photoTakenWithTheCameraIsKeptInTheImageCacheAndReturned() {
        // Built without an intent; one takePicture click captures a single photo before done
        // returns the list.
        PhotoActivity activity = Robolectric.buildActivity(PhotoActivity.class).setup().get();
        activity.findViewById(R.id.takePicture).performClick();
        activity.findViewById(R.id.done).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        List<PhotoActivity.CapturedPhoto> photos = PhotoActivity.getCapturedPhotos(shadowOf(activity).getResultIntent());
        assertEquals(1, photos.size());
        // Comparing the parent folder means the photo must sit directly in the cache folder, not
        // in a subfolder.
        assertEquals(ImageCacheManager.getImageCacheFolder(activity), photos.get(0).getFile().getParentFile());
        assertTrue(photos.get(0).getFile().exists());
    }
}
