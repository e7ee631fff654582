/*
 * Receives progress as a current position out of a total count.
 */
package com.albevia.common.listeners;

public interface ProgressListener {
    void listen(int current, int of);
}
