/*
 * Callback that receives the result of an image download once it completes.
 */
package com.albevia.fibre.tasks.listeners;

import com.albevia.fibre.results.DownloadImageResult;

public interface DownloadImageCompleteListener {
	void onComplete(DownloadImageResult result);
}
