/*
 * Callback invoked with the result when a differential synchronisation completes.
 */
package com.albevia.fibre.listeners;

import com.albevia.fibre.results.DifferentialSynchronisationResult;

public interface DifferentialSynchronisationResultListener {
    void onComplete(DifferentialSynchronisationResult result);
}
