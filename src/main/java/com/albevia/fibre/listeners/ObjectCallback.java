/*
 * Generic single-method callback that consumes one value of type T.
 */
package com.albevia.fibre.listeners;

public interface ObjectCallback<T> {
    void listen(T object);
}
