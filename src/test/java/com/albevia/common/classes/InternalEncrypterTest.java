/*
 * Round-trip check: text encrypted under one key must differ from the input and decrypt back,
 * non-ASCII letter included, through a second InternalEncrypter built with the same key.
 */
package com.albevia.common.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class InternalEncrypterTest {
    @Test
    public void decryptReturnsWhatWasEncrypted() {
        String encrypted = new InternalEncrypter("a key").encrypt("pa55 wörd");

        assertNotEquals("pa55 wörd", encrypted);
        assertEquals("pa55 wörd", new InternalEncrypter("a key").decrypt(encrypted));
    }
}
