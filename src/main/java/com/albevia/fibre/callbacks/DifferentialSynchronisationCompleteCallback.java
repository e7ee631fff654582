/*
 * Callback interface with one method, onComplete, that receives a single FibreResult.
 */
package com.albevia.fibre.callbacks;

import com.albevia.fibre.results.FibreResult;

public interface DifferentialSynchronisationCompleteCallback
{
    void onComplete(FibreResult result);
}
