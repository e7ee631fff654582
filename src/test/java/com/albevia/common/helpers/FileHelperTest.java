/*
 * Builds a zip with one entry in a temporary folder, unzips it with FileHelper.unzip into a named
 * target, and checks the target holds the entry's bytes. The entry name differs from the target
 * name, so the content must go to the given file.
 */
package com.albevia.common.helpers;

import static org.junit.Assert.assertEquals;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileHelperTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void unzipWritesTheSingleEntryIntoTheTargetFile() throws Exception {
        File zip = folder.newFile("download.zip");
        // try-with-resources closes the stream, finishing the zip, before unzip reads it.
        try (ZipOutputStream output = new ZipOutputStream(new FileOutputStream(zip))) {
            output.putNextEntry(new ZipEntry("recover.db"));
            output.write("database content".getBytes(StandardCharsets.UTF_8));
            output.closeEntry();
        }
        File target = new File(folder.getRoot(), "download.zip.unzip");

        FileHelper.unzip(zip, target);

        assertEquals("database content", FileUtils.readFileToString(target, StandardCharsets.UTF_8));
    }
}
