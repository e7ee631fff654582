package com.albevia.common.factories;

import android.os.Environment;

import java.io.File;

/**
 * Albums are folders in the shared public pictures folder.
 */
public class FroyoAlbumDirFactory extends AlbumStorageDirFactory {
    @Override
    public File getAlbumStorageDir(String albumName) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), albumName);
    }
}
