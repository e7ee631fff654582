/*
 * Called after login finishes with a Context and the logged-in user.
 */
package com.albevia.fibre.listeners;

import android.content.Context;

import com.albevia.fibre.valueobjects.FibreUser;

public interface LoginCompleteListener {
    void onLoginComplete(Context context, FibreUser user);
}
