/*
 * Single-method callback that takes no arguments and returns nothing.
 */
package com.albevia.common.listeners;

public interface Callback {
    void listen();
}
