/*
 * Extends the shared Constants with this app's keys: shared preference names, string keys, a
 * user-facing server error message, and integer codes for activity results, a notification and
 * permission requests. Codes repeat across groups, with 0 and 1 both used for activity results and
 * for permissions, so a code only identifies a request within its own group.
 */
package com.albevia.fibre.classes;

public class Constants extends com.albevia.common.classes.Constants {

    public static final String SHARED_PREFS_LOCATION_LOGGING = "LocationLogging";
    public static final String SHARED_PREFS_LOGGING = "Logging";
    public static final String BACKGROUND_SERVICE_BATTERY_CONTROL = "BackgroundServiceBatteryControl";
    /**
     * Shown to the user when synchronising fails because the server gives no response.
     */
    public static final String ERROR_UNABLE_TO_CONTACT_SERVER = "Unable to contact the server. The server is not responding or may be busy. Please try synchronising again.";
    public static final String ALERT_SEEN_REMOVE_MENU_ITEM = "AlertSeenRemoveMenuItem";
    public static final String START = "Start";
    public static final String END = "End";
    public static final String INNER = "Inner";
    public static final String IS_EDITABLE = "IsEditable";
    public static final String ALLOW_DELETE = "AllowDelete";
    public static final String ALLOW_OPEN = "AllowOpen";
    public static final String ALLOW_CUSTOM_FUNCTION = "AllowCustomFunction";
    public static final String CUSTOM_FUNCTION_RESOURCE_ID = "CustomFunctionResourceId";
    public static final String CUSTOM_FUNCTION_NAME = "CustomFunctionName";
    /**
     * Upper case, unlike the other string keys, so any comparison against it must match that case.
     */
    public static final String GLOBAL = "GLOBAL";

    // Activity Result Codes
    public static final int ACTIVITY_ADD_IMAGE = 0;
    /**
     * Distinct from ACTIVITY_ADD_IMAGE so a returned result can be matched to the request that
     * asked for it.
     */
    public static final int ACTIVITY_SELECT_IMAGE_FROM_DEVICE = 1;

    /**
     * Reusing this id for a later notification replaces the one already shown rather than adding
     * another.
     */
    public static final int NOTIFICATION_ID_DIFF_SYNC = 1;

    // Permissions tags
    public static final int REQUEST_ACCESS_FINE_LOCATION = 0;
    /**
     * Each permission request needs its own code here so a returned result can be matched to its
     * request.
     */
    public static final int REQUEST_CAMERA_PERMISSION = 1;
    public static final int REQUEST_READ_EXTERNAL_STORAGE = 2;
    public static final int REQUEST_WRITE_EXTERNAL_STORAGE = 3;
}
