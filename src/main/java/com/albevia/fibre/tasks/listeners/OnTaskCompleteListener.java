/*
 * General completion callback that receives the context and any FibreResult.
 */
package com.albevia.fibre.tasks.listeners;

import android.content.Context;

import com.albevia.fibre.results.FibreResult;

public interface OnTaskCompleteListener {
	void OnTaskComplete(Context context, FibreResult result);
}
