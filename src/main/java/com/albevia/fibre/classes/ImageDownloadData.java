/*
 * Pairs a count per LatLngDbObject with an ImageIDs record holding a total image count and the ids
 * still to be downloaded. Both classes take their values in constructors and expose them only
 * through getters.
 */
package com.albevia.fibre.classes;

import com.albevia.fibre.dbobjects.LatLngDbObject;

import java.util.HashMap;
import java.util.List;

public class ImageDownloadData {

    /**
     * Keys are LatLngDbObject instances, so lookups depend on that class's equals and hashCode.
     */
    private HashMap<LatLngDbObject, Integer> objectCounts;
    private ImageIDs imageIDs;

    public ImageDownloadData(HashMap<LatLngDbObject, Integer> objectCounts, ImageIDs imageIDs) {
        this.objectCounts = objectCounts;
        this.imageIDs = imageIDs;
    }

    public HashMap<LatLngDbObject, Integer> getObjectCounts() {
        return objectCounts;
    }

    public ImageIDs getImageIDs() {
        return imageIDs;
    }

    public static class ImageIDs {

        private int totalCount;
        private List<String> imageIDsToBeDownloaded;

        public List<String> getImageIDsToBeDownloaded() {
            return imageIDsToBeDownloaded;
        }

        public int getTotalCount() {
            return totalCount;
        }

        public ImageIDs(int totalCount, List<String> imageIDsToBeDownloaded) {
            this.totalCount = totalCount;
            this.imageIDsToBeDownloaded = imageIDsToBeDownloaded;
        }
    }
}
