/*
 * Typed access to this app's preferences and global settings: two admin-permission flags, the
 * current event ID, a fixed image capture mode, the object types whose images are downloaded, and
 * the database name from resources. The event ID is stored under EVENT_ID, the same key the lookup
 * factories use as their event filter column.
 */
package com.albevia.recover.classes;

import android.content.Context;
import android.text.TextUtils;

import com.albevia.fibre.classes.FibreSettings;
import com.albevia.fibre.dbobjects.LatLngDbObject;
import com.albevia.recover.R;
import com.albevia.recover.damage.Damage;
import com.albevia.recover.emergentworks.EmergentWork;
import com.albevia.recover.restorationwork.RestorationWork;

import java.util.ArrayList;
import java.util.List;

public class RecoverSettings extends FibreSettings {
    /**
     * Preferences name handed to the superclass; RecoverApplication.getSharedPreferencesName also
     * returns it.
     */
    public static final String PREFERENCES = "FibreSettings";

    public RecoverSettings(Context context) {
        super(context, PREFERENCES);
    }

    public static final String SETTING_ALLOW_NON_ADMIN_DAMAGE_RESOURCE = "Non-Admin Damage Resource";
    public static final String SETTING_ALLOW_NON_ADMIN_DAMAGE_TREATMENT_TYPE = "Non-Admin Damage Treatment Type";
    public static final String SETTING_DO_NOT_CAPTURE_GPS = "Do NOT Capture GPS Coordinates";

    private static final long serialVersionUID = -5559483289963593590L;

    public boolean getAllowNonAdminDamageResource() {
        // Passes false as the default value for this global setting.
        return getGlobalSettingValue(SETTING_ALLOW_NON_ADMIN_DAMAGE_RESOURCE, false);
    }

    public boolean getAllowNonAdminDamageTreatmentType() {
        return getGlobalSettingValue(SETTING_ALLOW_NON_ADMIN_DAMAGE_TREATMENT_TYPE, false);
    }

    @Override
    public ImageCaptureModeEnum getImageCaptureMode() {
        return ImageCaptureModeEnum.Legacy;
    }

    @Override
    public List<Class<? extends LatLngDbObject>> getDownloadImagesObjectTypes() {
        // Builds a new list on each call, holding Damage, RestorationWork and EmergentWork.
        List<Class<? extends LatLngDbObject>> objectTypes = new ArrayList<>();
        objectTypes.add(Damage.class);
        objectTypes.add(RestorationWork.class);
        objectTypes.add(EmergentWork.class);
        return objectTypes;
    }

    public static final String EVENT_ID = "EventID";

    public String getCurrentEventID() {
        return getString(EVENT_ID, null);
    }

    public void setCurrentEventID(String eventID) {
        // A null or empty ID removes the key instead of storing an empty string, so
        // getCurrentEventID then falls back to its null default.
        if (TextUtils.isEmpty(eventID)) {
            remove(EVENT_ID);
        } else {
            setString(EVENT_ID, eventID);
        }
    }

    public String getDatabaseName() {
        // Returns null when no context is available, since the name comes from a string resource.
        if (getContext() == null) {
            return null;
        }
        return getContext().getResources().getString(R.string.database_name);
    }

    @Override
    public String getApplicationId() {
        return "00000000-0000-0000-0000-000000000000";
    }

    @Override
    public String getApplicationName() {
        return "Recover";
    }
}
