/*
 * Callback that receives the context and the subscription result when the subscribe task
 * completes.
 */
package com.albevia.fibre.tasks.listeners;

import android.content.Context;

import com.albevia.fibre.results.SubscribeResult;

public interface OnSubscribeTaskCompleteListener {
	void OnTaskComplete(Context context, SubscribeResult result);
}
