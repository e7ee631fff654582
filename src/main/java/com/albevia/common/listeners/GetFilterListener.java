/*
 * Implementors map a filter code string to a filter string.
 */
package com.albevia.common.listeners;

public interface GetFilterListener {
    String getFilter(String filterCode);
}
