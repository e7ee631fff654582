package com.albevia.recover;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "com.albevia.recover";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "2024.09.0A";
    public static final int VERSION_CODE = 146;
}
