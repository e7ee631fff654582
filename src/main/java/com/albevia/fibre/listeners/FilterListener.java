/*
 * Notified whether a filter changed and whether it was a location filter.
 */
package com.albevia.fibre.listeners;

public interface FilterListener {
    void listen(boolean filterChanged, boolean isLocationFilter);
}
