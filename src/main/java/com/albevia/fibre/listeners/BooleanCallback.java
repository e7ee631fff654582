/*
 * Parameterless callback whose implementation returns a boolean result to the caller.
 */
package com.albevia.fibre.listeners;

public interface BooleanCallback {
    boolean listen();
}
