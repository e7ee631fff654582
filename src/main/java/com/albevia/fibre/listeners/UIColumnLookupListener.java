/*
 * Notified when a UI column needs a lookup, flagging whether data is being refreshed.
 */
package com.albevia.fibre.listeners;

import com.albevia.fibre.columns.UIColumn;

public interface UIColumnLookupListener {
    void onLookup(UIColumn uiColumn, boolean refreshingData);
}
