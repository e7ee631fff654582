package com.albevia.common.helpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public class FileHelper {

    public static void copyFile(File source, File target) throws IOException {
        FileUtils.copyFile(source, target);
    }

    /**
     * Copies the whole input to the output and closes both.
     */
    public static void copyFile(InputStream input, OutputStream output) throws IOException {
        try (InputStream in = input; OutputStream out = output) {
            IOUtils.copy(in, out);
        }
    }

    /**
     * Writes the first file entry of the zip archive into the file target (not a folder).
     */
    public static void unzip(File zip, File target) throws IOException {
        try (ZipInputStream input = new ZipInputStream(new FileInputStream(zip))) {
            ZipEntry entry = input.getNextEntry();
            while (entry != null && entry.isDirectory()) {
                entry = input.getNextEntry();
            }
            if (entry == null) {
                throw new IOException("No file in " + zip.getName());
            }
            try (OutputStream output = new FileOutputStream(target)) {
                IOUtils.copy(input, output);
            }
        }
    }

    public static byte[] getFileByteArray(File file) throws IOException {
        return FileUtils.readFileToByteArray(file);
    }

    /**
     * A new empty file in the temporary folder.
     */
    public static File getTempFile() throws IOException {
        return File.createTempFile("fibre", ".tmp");
    }
}
