/*
 * Wraps an existing uncaught-exception handler and passes every uncaught exception straight to it.
 * The settings object is only stored and exposed through getSettings.
 */
package com.albevia.fibre.classes;

public class CustomUncaughtExceptionHandler
        implements Thread.UncaughtExceptionHandler
{
    private final Thread.UncaughtExceptionHandler defaultUEH;
    private FibreSettings settings;

    public FibreSettings getSettings()
    {
        return settings;
    }

    public Thread.UncaughtExceptionHandler getDefaultUEH()
    {
        return defaultUEH;
    }

    public CustomUncaughtExceptionHandler(Thread.UncaughtExceptionHandler defaultUEH, FibreSettings settings)
    {
        this.defaultUEH = defaultUEH;
        this.settings = settings;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex)
    {
        getDefaultUEH().uncaughtException(thread, ex);
    }
}
