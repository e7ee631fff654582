/*
 * Listener interface with one method, onCancelled, that takes no arguments and returns nothing.
 */
package com.albevia.fibre.callbacks;

public interface CancelListener
{
    void onCancelled();
}
