/*
 * Single-method listener that receives one String value from its callers.
 */
package com.albevia.common.listeners;

public interface StringListener {
    void listen(String value);
}
