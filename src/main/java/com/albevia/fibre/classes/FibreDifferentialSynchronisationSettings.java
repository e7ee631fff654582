/*
 * Settings that add a stored editing-in-progress flag, false when never set, and always report
 * differential synchronisation as supported. The task receiver reads the flag to skip a run while
 * editing, and the application base class reads the support flag to decide whether to start the
 * synchronisation service.
 */
package com.albevia.fibre.classes;

import android.content.Context;

public class FibreDifferentialSynchronisationSettings extends FibreSettings {

    public FibreDifferentialSynchronisationSettings(Context context) {
        super(context);
    }

    public FibreDifferentialSynchronisationSettings(Context context, String currentSubscriptionUid) {
        super(context, currentSubscriptionUid);
    }

    public static final String SETTING_IS_EDITING_PROGRESS = "IsEditingInProgress";

    private static final long serialVersionUID = 1L;
    public boolean getIsEditingInProgress(){
        return getBoolean(SETTING_IS_EDITING_PROGRESS, false);
    }public void setIsEditingInProgress(boolean value){
        setBoolean(SETTING_IS_EDITING_PROGRESS, value);
    }

    @Override
    public boolean getAppSupportsDifferentialSynchronisation() {
        return true;
    }
}
