/*
 * Listener interface that hands one FibreResult to its onComplete method when called.
 */
package com.albevia.fibre.callbacks;

import com.albevia.fibre.results.FibreResult;

public interface FibreResultCompleteListener
{
    void onComplete(FibreResult result);
}
