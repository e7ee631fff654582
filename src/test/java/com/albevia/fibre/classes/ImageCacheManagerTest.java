/*
 * Checks ImageCacheManager's file naming with Robolectric's application context. Images are saved
 * from Base64 text, found and replaced by ID whatever its case, counted, and cleared.
 */
package com.albevia.fibre.classes;

import android.content.Context;
import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ImageCacheManagerTest {

    /**
     * A cached image is the file "<ImageID>.jpg", found whatever the case of the ID, and saved
     * again in place under its first name.
     */
    @Test
    public void cacheFilesAreNamedByImageIdIgnoringCase() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        byte[] first = {1, 2, 3};
        byte[] second = {4, 5};

        // NO_WRAP keeps the Base64 on one line. The file keeps the case of the ID as first saved.
        assertTrue(ImageCacheManager.saveImageToCache(context, "Ab-12", Base64.encodeToString(first, Base64.NO_WRAP)));
        File file = ImageCacheManager.getCacheFile(context, "ab-12");
        assertEquals("Ab-12.jpg", file.getName());
        assertEquals("Ab-12", ImageCacheManager.getImageId(file));
        assertTrue(ImageCacheManager.imageExistsInCache(context, "AB-12"));
        assertFalse(ImageCacheManager.imageExistsInCache(context, "Ab-1"));

        // Saving under "AB-12" overwrites "Ab-12.jpg" instead of adding a file, so the count stays
        // at 1.
        ImageCacheManager.saveImageToCache(context, "AB-12", Base64.encodeToString(second, Base64.NO_WRAP));
        assertEquals(1, ImageCacheManager.getCacheImageCount(context));
        assertArrayEquals(second, Files.readAllBytes(ImageCacheManager.getCacheFileByFileName(context, "ab-12.JPG").toPath()));

        // A file that isn't named "<ImageID>.jpg" gives no image ID.
        assertNull(ImageCacheManager.getImageId(new File(file.getParentFile(), "notes.txt")));
        ImageCacheManager.clearImageCache(context);
        assertEquals(0, ImageCacheManager.getCacheImageCount(context));
    }
}
