/*
 * Callback that receives the context and the authentication result when the task completes.
 */
package com.albevia.fibre.tasks.listeners;

import android.content.Context;

import com.albevia.fibre.results.AuthenticateResult;

public interface OnAuthenticateTaskCompleteListener {
	void OnTaskComplete(Context context, AuthenticateResult result);
}
