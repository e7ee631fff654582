/*
 * Checks that values written through each typed Settings setter can be read back by a second
 * Settings over the same context and name, and that a removed key reads back as the supplied
 * default.
 */
package com.albevia.common.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SettingsTest {
    @Test
    public void typedValuesSurviveANewInstance() {
        Context context = RuntimeEnvironment.getApplication();
        Settings settings = new Settings(context, "Test");
        // Any fixed instant serves; Date equality compares milliseconds, so the value must survive
        // serialisation exactly.
        Date date = new Date(1700000000000L);
        assertTrue(settings.setString("s", "text"));
        settings.setBoolean("b", true);
        settings.setInt("i", 42);
        settings.setFloat("f", 1.5f);
        settings.setSerializable("d", date);
        settings.setString("gone", "x");
        settings.remove("gone");

        // A fresh instance shows the values were stored rather than only held in the first object.
        Settings reloaded = new Settings(context, "Test");

        assertEquals("text", reloaded.getString("s", null));
        assertTrue(reloaded.getBoolean("b", false));
        // The int is read through the underlying preferences, not through a Settings getter.
        assertEquals(42, reloaded.getPreferences().getInt("i", 0));
        assertEquals(1.5f, reloaded.getFloat("f", 0f), 0f);
        assertEquals(date, reloaded.getSerializable(Date.class, "d", null));
        // Written and then removed before the reload, so a null here means the removal was stored
        // too.
        assertNull(reloaded.getString("gone", null));
    }
}
