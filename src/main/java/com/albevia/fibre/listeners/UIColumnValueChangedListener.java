/*
 * Called with the UI column whose value has changed.
 */
package com.albevia.fibre.listeners;

import com.albevia.fibre.columns.UIColumn;

public interface UIColumnValueChangedListener {
    void onValueChanged(UIColumn column);
}
