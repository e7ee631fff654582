/*
 * Single-method listener that receives a flag saying whether changed data is new.
 */
package com.albevia.common.listeners;

public interface DataChangedListener {
    void dataChanged(boolean isNew);
}
