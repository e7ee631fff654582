/*
 * Single-method listener that receives an arbitrary Object value from callers.
 */
package com.albevia.common.listeners;

public interface ObjectListener {
    void listen(Object value);
}
