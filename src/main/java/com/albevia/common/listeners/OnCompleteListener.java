/*
 * Receives a Context together with a Cursor result when work completes.
 */
package com.albevia.common.listeners;

import android.content.Context;
import android.database.Cursor;

public interface OnCompleteListener {
    void onComplete(Context c, Cursor res);
}
