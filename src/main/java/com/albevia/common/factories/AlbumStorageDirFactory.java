package com.albevia.common.factories;

import java.io.File;

/**
 * Gives the folder where photos of an album are stored.
 */
public abstract class AlbumStorageDirFactory {
    public abstract File getAlbumStorageDir(String albumName);
}
