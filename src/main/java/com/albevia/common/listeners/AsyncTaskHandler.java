/*
 * Abstract base whose subclasses implement one no-argument completion hook.
 */
package com.albevia.common.listeners;

public abstract class AsyncTaskHandler {
    public abstract void onTaskCompleted();
}
