/*
 * Callback that receives the context and the available-publications result when the fetch task
 * completes.
 */
package com.albevia.fibre.tasks.listeners;

import android.content.Context;

import com.albevia.fibre.results.GetAvailablePublicationsResult;

public interface OnGetPublicationsTaskCompleteListener {
	void OnTaskComplete(Context context, GetAvailablePublicationsResult result);
}
