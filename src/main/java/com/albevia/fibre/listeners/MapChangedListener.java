/*
 * Parameterless callback signalling that the map has changed.
 */
package com.albevia.fibre.listeners;

public interface MapChangedListener {
    void onMapChanged();
}
