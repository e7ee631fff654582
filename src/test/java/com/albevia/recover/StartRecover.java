/*
 * Launches the app the way a device would, under Robolectric with native graphics, and saves the
 * first screen as a PNG. An optional system property overrides the server setting before launch.
 * Otherwise the app starts with the server setting it already holds.
 */
package com.albevia.recover;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.albevia.fibre.classes.FibreSettings;
import com.albevia.recover.classes.RecoverApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program in its host: Robolectric loads the manifest and creates RecoverApplication,
 * the launcher activity is started, and the screen is written to target/recover-main.png.
 * The server setting points at -Drecover.server (the stand-in server), if given. Not part of the
 * test run (see the surefire excludes); README: "Start the program".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRecover {

    @Test
    public void start() throws Exception {
        RecoverApplication application = (RecoverApplication) RuntimeEnvironment.getApplication();
        // An empty value means no property was given, and the server setting is left as it is.
        String server = System.getProperty("recover.server", "");
        if (!server.isEmpty()) {
            application.getSettings().setString(FibreSettings.PREFERENCE_SERVER_URL, server);
        }
        // a device has an id, which the credential header carries
        Settings.Secure.putString(application.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");

        // The launch intent comes from the manifest, so the run follows whichever activity is
        // declared as the launcher.
        Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        // Loaded by name and checked to be an Activity so that Robolectric can build it.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup creates, starts and resumes the activity and makes its window visible; idling then
        // runs the work that queued.
        Activity main = Robolectric.buildActivity(launcher, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        View screen = main.getWindow().getDecorView();
        int width = screen.getResources().getDisplayMetrics().widthPixels;
        int height = screen.getResources().getDisplayMetrics().heightPixels;
        // Measured and laid out at exactly the display size, so the bitmap covers the whole
        // screen.
        screen.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, width, height);
        // ARGB_8888 keeps full colour and alpha for the PNG.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist.
        File file = new File("target", "recover-main.png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Prints which activity launched, which server it used and where the screenshot went.
        System.out.printf("%s started, server %s, screen %s%n", launcher.getSimpleName(),
                server.isEmpty() ? "(none: logged out)" : server, file.getAbsolutePath());
    }
}
