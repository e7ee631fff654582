/*
 * Parameterless callback signalling that synchronisation data was found invalid.
 */
package com.albevia.fibre.listeners;

public interface InvalidSynchronisationDataListener {
    void onInvalidData();
}
