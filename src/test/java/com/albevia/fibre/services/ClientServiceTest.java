/*
 * Exercises ClientService as the settings' createGatekeeperService builds it, against a server
 * process started afresh for each test. One test covers authentication with a right and a wrong
 * password. The other subscribes to a publication, downloads its database archive and checks the
 * contents, then asks for a download the server refuses.
 */
package com.albevia.fibre.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.albevia.fibre.results.AuthenticateResult;
import com.albevia.fibre.results.DownloadFileResult;
import com.albevia.fibre.results.SubscribeResult;
import com.albevia.fibre.valueobjects.Publication;
import com.albevia.recover.TestSupport;
import com.albevia.recover.classes.RecoverApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** The app's ClientService, built as the app builds it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ClientServiceTest {
    private RecoverApplication application;
    private ClientService service;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        application = (RecoverApplication) RuntimeEnvironment.getApplication();
        // Built after startServer has written the server URL into settings.
        service = application.getSettings().createGatekeeperService(application);
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.stopServer();
    }

    @Test
    public void authenticateGivesTokenAndUserOrTheRefusal() {
        // A good login gives a non-empty token and the server's user record, including the admin
        // flag.
        AuthenticateResult good = service.authenticate("demo", "demo");
        assertTrue(good.message, good.success);
        assertFalse(good.authenticationToken.isEmpty());
        assertEquals("demo", good.fibreUser.username);
        assertEquals("Dana", good.fibreUser.firstname);
        assertEquals("3f2b7c1e-5d4a-4e8b-9c0d-1a2b3c4d5e01", good.fibreUser.userId);
        assertTrue(good.fibreUser.isAdmin);

        // A refusal still returns a result: success false, the class's fixed message, and neither
        // a token nor a user.
        AuthenticateResult wrong = service.authenticate("demo", "wrong");
        assertFalse(wrong.success);
        assertEquals(ClientService.ERROR_INVALID_USERNAME_OR_PASSWORD, wrong.message);
        assertNull(wrong.authenticationToken);
        assertNull(wrong.fibreUser);
    }

    @Test
    public void downloadedDatabaseDecodesToTheServedArchive() throws Exception {
        String token = service.authenticate("demo", "demo").authenticationToken;
        Publication publication = null;
        for (Publication p : service.getAvailablePublications(token).publicationsList) {
            // Every available publication is scanned, so the last one with this name is used; if
            // none matches, the null publication fails on the next line.
            if ("Demo Shire".equals(p.publicationName)) publication = p;
        }
        // Subscribing yields the subscription id that the download asks for.
        SubscribeResult subscribed = service.subscribe(token, publication.publicationId);
        assertTrue(subscribed.message, subscribed.success);

        File file = new File(application.getCacheDir(), "download.zip");
        DownloadFileResult result = service.downloadDatabase(token, subscribed.subscription.subscriptionId, file, null, null);
        assertTrue(result.message, result.success);
        // reading the entry checks its CRC, so every decoded byte is the one the server zipped
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(file))) {
            ZipEntry entry = zip.getNextEntry();
            // The archive's first entry is named after the publication's databaseName.
            assertEquals(publication.databaseName, entry.getName());
            byte[] database = zip.readAllBytes();
            // The first 16 bytes must be the SQLite file header text, which ends in a NUL.
            assertEquals("SQLite format 3\0", new String(database, 0, 16, StandardCharsets.US_ASCII));
            // No second entry follows, so the archive holds the database alone.
            assertNull(zip.getNextEntry());
        }

        // a refused download is a SOAP Fault: no file, and the server's reason in the message
        File refusedFile = new File(application.getCacheDir(), "refused.zip");
        DownloadFileResult refused = service.downloadDatabase(token, "no-such-subscription", refusedFile, null, null);
        assertFalse(refused.success);
        // The message may carry text before the server's reason, so only its ending is checked.
        assertTrue(refused.message, refused.message.endsWith("Subscription not found"));
        // A refused download must not leave a file behind.
        assertFalse(refusedFile.exists());
    }
}
