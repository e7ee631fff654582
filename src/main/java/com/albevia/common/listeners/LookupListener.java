/*
 * Receives the id and description of a selected lookup item.
 */
package com.albevia.common.listeners;

public interface LookupListener {
    void onItemSelected(long id, String description);
}
