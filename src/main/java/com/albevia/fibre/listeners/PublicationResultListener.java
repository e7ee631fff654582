/*
 * Called when a publication operation completes, with the publication and its FibreResult.
 */
package com.albevia.fibre.listeners;

import com.albevia.fibre.results.FibreResult;
import com.albevia.fibre.valueobjects.Publication;

public interface PublicationResultListener {
    void onComplete(Publication publication, FibreResult result);
}
