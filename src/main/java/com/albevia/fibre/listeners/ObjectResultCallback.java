/*
 * Generic callback mapping one value of type T to a result of type R.
 */
package com.albevia.fibre.listeners;

public interface ObjectResultCallback<T,R> {
    R listen(T object);
}
