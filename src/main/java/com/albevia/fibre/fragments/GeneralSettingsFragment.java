/*
 * Builds a settings screen that shows the values held in a settings object and writes any change
 * back to it at once. onCreateView inflates the layout, looks up every widget and hides the
 * debug-only and advanced sections. onActivityCreated then loads each stored value into its widget
 * and only afterwards attaches that widget's listener, so the initial load does not write values
 * back. setSettings (and setHideAdvancedSettings, if wanted) must be called before the view is
 * created. Listeners are created lazily, cached in fields and reused whenever the view is rebuilt;
 * the chainage values are stored as named UserSetting records rather than typed settings.
 */
package com.albevia.fibre.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.albevia.common.fragments.SelectIntegerDialogFragment;
import com.albevia.common.fragments.TimePickerDialogFragment;
import com.albevia.common.helpers.AlertHelper;
import com.albevia.common.helpers.ApplicationHelper;
import com.albevia.common.helpers.DateFormatHelper;
import com.albevia.common.helpers.DateHelper;
import com.albevia.common.helpers.ToastHelper;
import com.albevia.common.listeners.DateListener;
import com.albevia.common.listeners.ObjectListener;
import com.albevia.fibre.classes.FibreSettings;
import com.albevia.fibre.classes.ImageCacheManager;
import com.albevia.fibre.dbobjects.UserSetting;
import com.albevia.fibre.tileproviders.ChainageTileProvider;
import com.albevia.shared.R;

import java.util.Date;

/**
 * The type parameter lets a caller pass a subclass of FibreSettings and get it back typed through
 * getSettings; this class uses only FibreSettings members on it.
 */
public class GeneralSettingsFragment<S extends FibreSettings> extends Fragment {
    /**
     * Source and target of every value on this screen; it must be non-null by onActivityCreated,
     * because the first call there dereferences it.
     */
    private S settings;

    public S getSettings() {
        return settings;
    }

    public void setSettings(S settings) {
        this.settings = settings;
    }

    private LinearLayout chainageHost;
    private RadioGroup.OnCheckedChangeListener symbolStyleChangedListener;
    private RadioGroup symbolStyleGroup;
    private RadioGroup.OnCheckedChangeListener chainagePromptChangedListener;
    private RadioGroup chainagePromptGroup;
    /**
     * Loaded in updateChainageSettings; it stays null when no "ChainageDistance" record exists
     * until the text watcher creates one on the first edit.
     */
    private UserSetting chainageDistanceSetting;
    private TextWatcher chainageDistanceTextChangedListener;
    /**
     * Captured once in onActivityCreated before updateChainageSettings reads it, so a later change
     * in the settings object is not seen until the view is rebuilt.
     */
    private boolean applicationHasChainage;
    /**
     * Read in onCreateView, initialiseLocationLogging and updateChainageSettings, so it only takes
     * effect if set before the view is created.
     */
    private boolean hideAdvancedSettings;
    private CompoundButton.OnCheckedChangeListener closeNewObjectAfterSaveListener;
    private View.OnClickListener clearMapCacheListener;
    private View.OnClickListener clearImageCacheListener;
    private View.OnClickListener clearLogCacheListener;
    private Button clearMapCacheButton;
    private TextView imageCacheLabel;
    private Button clearImageCacheButton;
    private Button clearLogCacheButton;
    private RadioButton automaticChainageButton;
    private RadioButton promptIfRequiredChainageButton;
    private RadioButton alwaysPromptChainageButton;
    private EditText chainageDistanceText;
    private CheckBox closeNewObjectAfterSaveCheckBox;
    private CheckBox debugAdminCheckBox;
    private CheckBox debugAdminOverrideCheckBox;
    private RadioButton horizontalDetailedSymbolButton;
    private RadioButton horizontalMinimalSymbolButton;
    private RadioButton verticalDetailedSymbolButton;
    private LinearLayout locationLoggingHost;
    private CheckBox enableLocationLoggingCheckBox;
    private Button startLogTimeButton;
    private Button endLogTimeButton;
    private View.OnClickListener startTimeClickListener;
    private View.OnClickListener endTimeClickListener;
    private CompoundButton.OnCheckedChangeListener enableLocationLoggingListener;
    private Button locationLogRetentionButton;
    private View.OnClickListener retentionClickListener;
    /**
     * Location logging weekday boxes; each is paired with the listener field of the same prefix
     * below, which writes only that day's flag.
     */
    private CheckBox moCB;
    private CheckBox tuCB;
    private CheckBox weCB;
    private CheckBox thCB;
    private CheckBox frCB;
    private CheckBox saCB;
    private CheckBox suCB;
    private CompoundButton.OnCheckedChangeListener moL;
    private CompoundButton.OnCheckedChangeListener tuL;
    private CompoundButton.OnCheckedChangeListener weL;
    private CompoundButton.OnCheckedChangeListener thL;
    private CompoundButton.OnCheckedChangeListener frL;
    private CompoundButton.OnCheckedChangeListener saL;
    private CompoundButton.OnCheckedChangeListener suL;
    private Button exportLocationLogButton;
    private View.OnClickListener exportLocationLogListener;
    private CheckBox enableBackgroundSynchronisationCheckBox;
    private CompoundButton.OnCheckedChangeListener enableBackgroundSynchronisationListener;
    private LinearLayout backgroundSynchronisationHost;
    private Button startSyncTimeButton;
    private Button endSyncTimeButton;
    private View.OnClickListener startSyncTimeClickListener;
    private View.OnClickListener endSyncTimeClickListener;
    /**
     * Background synchronisation weekday boxes, paired the same way with the listener fields that
     * follow.
     */
    private CheckBox moSyncCB;
    private CheckBox tuSyncCB;
    private CheckBox weSyncCB;
    private CheckBox thSyncCB;
    private CheckBox frSyncCB;
    private CheckBox saSyncCB;
    private CheckBox suSyncCB;
    private CompoundButton.OnCheckedChangeListener moSyncL;
    private CompoundButton.OnCheckedChangeListener tuSyncL;
    private CompoundButton.OnCheckedChangeListener weSyncL;
    private CompoundButton.OnCheckedChangeListener thSyncL;
    private CompoundButton.OnCheckedChangeListener frSyncL;
    private CompoundButton.OnCheckedChangeListener saSyncL;
    private CompoundButton.OnCheckedChangeListener suSyncL;

    public boolean getHideAdvancedSettings() {
        return hideAdvancedSettings;
    }

    /**
     * Call before the fragment's view is created; setting it later does not hide sections that are
     * already shown.
     */
    public void setHideAdvancedSettings(boolean value) {
        hideAdvancedSettings = value;
    }

    /**
     * Only finds views and sets visibility here; no stored values are loaded and no listeners are
     * attached until onActivityCreated.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.general_settings, container, false);

        chainageHost = (LinearLayout)view.findViewById(R.id.chainage_host);
        chainagePromptGroup = (RadioGroup)view.findViewById(R.id.chainage_prompt);
        symbolStyleGroup = (RadioGroup)view.findViewById(R.id.symbol_style);

        // The debug admin options are only shown on debug builds.
        boolean isDebugBuild = false;
        // If the check throws, the trace is printed and the flag stays false, so the debug check
        // boxes keep the visibility the layout gives them.
        try {
            isDebugBuild = ApplicationHelper.isDebugBuild(getActivity());
        } catch(Exception ex) {
            ex.printStackTrace();
        }

        debugAdminOverrideCheckBox = (CheckBox)view.findViewById(R.id.debug_admin_override);
        debugAdminCheckBox = (CheckBox)view.findViewById(R.id.debug_admin);
        closeNewObjectAfterSaveCheckBox = (CheckBox)view.findViewById(R.id.close_new_object_after_save);

        // There is no branch that hides these boxes, so on non-debug builds their visibility comes
        // only from the layout.
        if(isDebugBuild) {
            debugAdminOverrideCheckBox.setVisibility(View.VISIBLE);
            debugAdminCheckBox.setVisibility(View.VISIBLE);
        }

        clearMapCacheButton = (Button)view.findViewById(R.id.clear_chainage_map_cache_button);
        clearImageCacheButton = (Button)view.findViewById(R.id.clear_image_cache_button);

        automaticChainageButton = (RadioButton)view.findViewById(R.id.chainage_use_closest);
        promptIfRequiredChainageButton = (RadioButton)view.findViewById(R.id.chainage_prompt_if_required);
        alwaysPromptChainageButton = (RadioButton)view.findViewById(R.id.chainage_prompt_always);
        chainageDistanceText = (EditText)view.findViewById(R.id.chainage_distance);
        imageCacheLabel = (TextView)view.findViewById(R.id.image_cache_label);

        horizontalDetailedSymbolButton = (RadioButton)view.findViewById(R.id.symbol_style_horizontal_detailed);
        horizontalMinimalSymbolButton = (RadioButton)view.findViewById(R.id.symbol_style_horizontal_minimal);
        verticalDetailedSymbolButton = (RadioButton)view.findViewById(R.id.symbol_style_vertical_minimal);

        enableLocationLoggingCheckBox = (CheckBox)view.findViewById(R.id.enable_location_logging);
        startLogTimeButton = (Button)view.findViewById(R.id.location_logging_start_time);
        endLogTimeButton = (Button)view.findViewById(R.id.location_logging_end_time);
        clearLogCacheButton = (Button)view.findViewById(R.id.clear_location_cache_button);
        locationLogRetentionButton = (Button)view.findViewById(R.id.location_logging_retention);
        exportLocationLogButton = (Button)view.findViewById(R.id.export_location_log_button);

        moCB = (CheckBox)view.findViewById(R.id.enable_location_logging_monday);
        tuCB = (CheckBox)view.findViewById(R.id.enable_location_logging_tuesday);
        weCB = (CheckBox)view.findViewById(R.id.enable_location_logging_wednesday);
        thCB = (CheckBox)view.findViewById(R.id.enable_location_logging_thursday);
        frCB = (CheckBox)view.findViewById(R.id.enable_location_logging_friday);
        saCB = (CheckBox)view.findViewById(R.id.enable_location_logging_saturday);
        suCB = (CheckBox)view.findViewById(R.id.enable_location_logging_sunday);

        locationLoggingHost = (LinearLayout)view.findViewById(R.id.location_logging_details_host);

        enableBackgroundSynchronisationCheckBox = (CheckBox)view.findViewById(R.id.enable_background_synchronisation);
        startSyncTimeButton = (Button)view.findViewById(R.id.background_synchronisation_start_time);
        endSyncTimeButton = (Button)view.findViewById(R.id.background_synchronisation_end_time);

        moSyncCB = (CheckBox)view.findViewById(R.id.enable_background_synchronisation_monday);
        tuSyncCB = (CheckBox)view.findViewById(R.id.enable_background_synchronisation_tuesday);
        weSyncCB = (CheckBox)view.findViewById(R.id.enable_background_synchronisation_wednesday);
        thSyncCB = (CheckBox)view.findViewById(R.id.enable_background_synchronisation_thursday);
        frSyncCB = (CheckBox)view.findViewById(R.id.enable_background_synchronisation_friday);
        saSyncCB = (CheckBox)view.findViewById(R.id.enable_background_synchronisation_saturday);
        suSyncCB = (CheckBox)view.findViewById(R.id.enable_background_synchronisation_sunday);

        backgroundSynchronisationHost = (LinearLayout)view.findViewById(R.id.background_synchronisation_details_host);

        // The chainage and image cache sections and the whole location logging block are hidden
        // here; updateChainageSettings and initialiseLocationLogging both check the same flag, so
        // nothing re-shows them later.
        if(getHideAdvancedSettings()) {
            view.findViewById(R.id.chainage_host).setVisibility(View.GONE);
            view.findViewById(R.id.image_cache_host).setVisibility(View.GONE);

            enableLocationLoggingCheckBox.setVisibility(View.GONE);
            locationLoggingHost.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Fills each widget before attaching its listener, because programmatic setChecked and setText
     * calls fire listeners and would otherwise write the loaded values straight back.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Must run before updateChainageSettings, which decides the chainage section's visibility
        // from this field.
        applicationHasChainage = getSettings().applicationHasChainage();
        closeNewObjectAfterSaveCheckBox.setChecked(getSettings().getCloseNewObjectAfterSave());
        closeNewObjectAfterSaveCheckBox.setOnCheckedChangeListener(getCloseNewObjectAfterSaveListener());

        updateChainageSettings();

        updateSymbolStyleSettings();

        // The debug check is repeated here; if it throws, neither debug box gets its value or a
        // listener, so toggling them changes nothing.
        try {
            boolean isDebugBuild = ApplicationHelper.isDebugBuild(getActivity());
            if(isDebugBuild) {
                debugAdminOverrideCheckBox.setChecked(getSettings().getDebugAdminOverride());
                debugAdminOverrideCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        getSettings().setDebugAdminOverride(isChecked);
                    }
                });

                debugAdminCheckBox.setChecked(getSettings().getDebugAdmin());
                debugAdminCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        getSettings().setDebugAdmin(isChecked);
                    }
                });
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }

        // The label is computed once here and only refreshed again after the clear button is used.
        updateImageCacheLabel();
        clearImageCacheButton.setOnClickListener(getClearImageCacheListener());

        initialiseLocationLogging();
        initialiseBackgroundSynchronisation();
    }

    /**
     * Unlike location logging, visibility here depends only on whether the app supports
     * differential synchronisation and not on hideAdvancedSettings; values and listeners are
     * attached in both branches, even while the section is hidden.
     */
    private void initialiseBackgroundSynchronisation() {
        if (getSettings().getAppSupportsDifferentialSynchronisation()) {
            enableBackgroundSynchronisationCheckBox.setVisibility(View.VISIBLE);
            backgroundSynchronisationHost.setVisibility(View.VISIBLE);
        } else {
            enableBackgroundSynchronisationCheckBox.setVisibility(View.GONE);
            backgroundSynchronisationHost.setVisibility(View.GONE);
        }

        enableBackgroundSynchronisationCheckBox.setChecked(getSettings().getIsBackgroundSynchronisationEnabled());
        enableBackgroundSynchronisationCheckBox.setOnCheckedChangeListener(getEnableBackgroundSynchronisationListener());
        // The listener was not attached when setChecked ran above, so this call applies the
        // initial enabled state of the detail controls explicitly.
        handleBackgroundSynchronisationEnabledChanged();

        updateStartSyncTime();
        updateEndSyncTime();

        startSyncTimeButton.setOnClickListener(getStartSyncTimeClickListener());
        endSyncTimeButton.setOnClickListener(getEndSyncTimeClickListener());

        moSyncCB.setChecked(getSettings().getIsBackgroundSynchronisationEnabledMonday());
        moSyncCB.setOnCheckedChangeListener(getMoSyncL());

        tuSyncCB.setChecked(getSettings().getIsBackgroundSynchronisationEnabledTuesday());
        tuSyncCB.setOnCheckedChangeListener(getTuSyncL());

        weSyncCB.setChecked(getSettings().getIsBackgroundSynchronisationEnabledWednesday());
        weSyncCB.setOnCheckedChangeListener(getWeSyncL());

        thSyncCB.setChecked(getSettings().getIsBackgroundSynchronisationEnabledThursday());
        thSyncCB.setOnCheckedChangeListener(getThSyncL());

        frSyncCB.setChecked(getSettings().getIsBackgroundSynchronisationEnabledFriday());
        frSyncCB.setOnCheckedChangeListener(getFrSyncL());

        saSyncCB.setChecked(getSettings().getIsBackgroundSynchronisationEnabledSaturday());
        saSyncCB.setOnCheckedChangeListener(getSaSyncL());

        suSyncCB.setChecked(getSettings().getIsBackgroundSynchronisationEnabledSunday());
        suSyncCB.setOnCheckedChangeListener(getSuSyncL());
    }

    /**
     * With advanced settings hidden this returns before loading any value or attaching any
     * listener; the views stay GONE from onCreateView.
     */
    private void initialiseLocationLogging() {
        if(getHideAdvancedSettings()) {
            return;
        }

        if (getSettings().getAppSupportsLocationLogging()) {
            enableLocationLoggingCheckBox.setVisibility(View.VISIBLE);
            locationLoggingHost.setVisibility(View.VISIBLE);

            enableLocationLoggingCheckBox.setChecked(getSettings().getIsLocationLoggingEnabled());
            enableLocationLoggingCheckBox.setOnCheckedChangeListener(getEnableLocationLoggingListener());
            // Applies the initial enabled state of the detail controls, since the listener
            // attached just above did not exist when setChecked ran.
            handleLocationLoggingEnabledChanged();

            updateStartLogTime();
            updateEndLogTime();
            updateRetentionPeriod();

            startLogTimeButton.setOnClickListener(getStartTimeClickListener());
            endLogTimeButton.setOnClickListener(getEndTimeClickListener());
            locationLogRetentionButton.setOnClickListener(getRetentionClickListener());
            clearLogCacheButton.setOnClickListener(getClearLogCacheListener());

            // The export button is made visible and wired only on debug builds; if the check
            // throws, it stays unwired.
            try {
                boolean isDebugBuild = ApplicationHelper.isDebugBuild(getActivity());
                if(isDebugBuild) {
                    exportLocationLogButton.setVisibility(View.VISIBLE);
                    exportLocationLogButton.setOnClickListener(getExportLocationLogListener());
                }
            } catch(Exception ex) {
                ex.printStackTrace();
            }

            moCB.setChecked(getSettings().getIsLocationLoggingEnabledMonday());
            moCB.setOnCheckedChangeListener(getMoL());

            tuCB.setChecked(getSettings().getIsLocationLoggingEnabledTuesday());
            tuCB.setOnCheckedChangeListener(getTuL());

            weCB.setChecked(getSettings().getIsLocationLoggingEnabledWednesday());
            weCB.setOnCheckedChangeListener(getWeL());

            thCB.setChecked(getSettings().getIsLocationLoggingEnabledThursday());
            thCB.setOnCheckedChangeListener(getThL());

            frCB.setChecked(getSettings().getIsLocationLoggingEnabledFriday());
            frCB.setOnCheckedChangeListener(getFrL());

            saCB.setChecked(getSettings().getIsLocationLoggingEnabledSaturday());
            saCB.setOnCheckedChangeListener(getSaL());

            suCB.setChecked(getSettings().getIsLocationLoggingEnabledSunday());
            suCB.setOnCheckedChangeListener(getSuL());
        } else {
            enableLocationLoggingCheckBox.setVisibility(View.GONE);
            locationLoggingHost.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the stored string as it is, with no reformatting.
     */
    private void updateStartLogTime() {
        startLogTimeButton.setText(getSettings().getLocationLoggingStartTime());
    }

    private void updateEndLogTime() {
        endLogTimeButton.setText(getSettings().getLocationLoggingEndTime());
    }

    /**
     * The picker opens at the stored end time. A picked time strictly earlier than the stored
     * start is rejected with an alert and nothing is saved; an equal time is accepted because
     * before() is false for equal values. For example, with a start of 09:00, picking 08:30 is
     * rejected and picking 09:00 is saved.
     */
    private View.OnClickListener getEndTimeClickListener() {
        if(endTimeClickListener == null) {
            endTimeClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String currentValue = getSettings().getLocationLoggingEndTime();
                    TimePickerDialogFragment.instanceOf(new DateListener() {
                        @Override
                        public void listen(Date date) {
                            // The picked Date is reduced to an HH:mm string, and both sides of the
                            // comparison are parsed through DateHelper.getDateTime from strings of
                            // that form, so they are compared the same way.
                            String time = DateFormatHelper.formatDate(date, "HH:mm");

                            if (DateHelper.getDateTime(time).before(DateHelper.getDateTime(getSettings().getLocationLoggingStartTime()))) {
                                AlertHelper.showAlert(getActivity(), "Invalid End Time", "The end time must be after the start time");
                            } else {
                                getSettings().setLocationLoggingEndTime(time);
                                updateEndLogTime();
                            }
                        }
                    }, currentValue, true).show(getFragmentManager(), null);
                }
            };
        }

        return endTimeClickListener;
    }

    /**
     * Mirrors the end time listener: a start strictly later than the stored end is rejected and an
     * equal one is saved. For example, with an end of 17:00, picking 17:30 is rejected and picking
     * 17:00 is saved.
     */
    private View.OnClickListener getStartTimeClickListener() {
        if(startTimeClickListener == null) {
            startTimeClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String currentValue = getSettings().getLocationLoggingStartTime();
                    TimePickerDialogFragment.instanceOf(new DateListener() {
                        @Override
                        public void listen(Date date) {
                            String time = DateFormatHelper.formatDate(date, "HH:mm");
                            Date parsedStart = DateHelper.getDateTime(time);

                            if (DateHelper.getDateTime(getSettings().getLocationLoggingEndTime()).before(parsedStart)) {
                                AlertHelper.showAlert(getActivity(), "Invalid Start Time", "The start time must be before the end time");
                            } else {
                                getSettings().setLocationLoggingStartTime(time);
                                updateStartLogTime();
                            }
                        }
                    }, currentValue, true).show(getFragmentManager(), null);
                }
            };
        }

        return startTimeClickListener;
    }

    private View.OnClickListener getRetentionClickListener() {
        if(retentionClickListener == null) {
            retentionClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleClickRetention();
                }
            };
        }

        return retentionClickListener;
    }

    /**
     * Writes the new flag first, because handleLocationLoggingEnabledChanged reads the flag back
     * from the settings rather than using isChecked.
     */
    private CompoundButton.OnCheckedChangeListener getEnableLocationLoggingListener() {
        if(enableLocationLoggingListener == null) {
            enableLocationLoggingListener = new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    getSettings().setIsLocationLoggingEnabled(isChecked);
                    handleLocationLoggingEnabledChanged();
                }
            };
        }

        return enableLocationLoggingListener;
    }

    /**
     * The dialog is seeded with the stored day count. Only the first listener is given, and its
     * value is cast to Integer, so the dialog has to report an Integer.
     */
    private void handleClickRetention() {
        SelectIntegerDialogFragment fragment = SelectIntegerDialogFragment.instanceOf("Select Retention Period", "Days to keep location history for:", getSettings().getLocationLoggingRetentionDays());
        fragment.setListeners(new ObjectListener() {
            @Override
            public void listen(Object value) {
                Integer days = (Integer)value;
                handleRetentionPeriodUpdated(days);
            }
        }, null);
        fragment.show(getFragmentManager(), null);
    }

    /**
     * Accepts 1 to 31 inclusive: 0 raises the "at least 1 day" alert, 31 is saved, and 32 raises
     * the "more than 31 days" alert. A rejected value leaves both the setting and the button text
     * unchanged.
     */
    private void handleRetentionPeriodUpdated(Integer retentionDays) {
        if(retentionDays < 1) {
            AlertHelper.showAlert(getActivity(), "Invalid Retention Period", "Location Logs must be retained for at least 1 day.");
            return;
        }

        if(retentionDays > 31) {
            AlertHelper.showAlert(getActivity(), "Invalid Retention Period", "Location Logs cannot be retained for more than 31 days.");
            return;
        }

        getSettings().setLocationLoggingRetentionDays(retentionDays);
        updateRetentionPeriod();
    }

    /**
     * Adds "s" for any count other than 1, so 1 gives "1 day" and 7 gives "7 days".
     */
    private void updateRetentionPeriod() {
        Integer days = getSettings().getLocationLoggingRetentionDays();
        String plural = days == 1 ? "" : "s";
        locationLogRetentionButton.setText(String.format("%d day%s", days, plural));
    }

    /**
     * setEnabled on a container does not cascade in Android, so the loop enables or disables each
     * direct child of the host; views nested deeper inside a child are not reached.
     */
    private void handleLocationLoggingEnabledChanged() {
        boolean isEnabled = getSettings().getIsLocationLoggingEnabled();
        for(int i = 0; i< locationLoggingHost.getChildCount(); i++) {
            locationLoggingHost.getChildAt(i).setEnabled(isEnabled);
        }
    }

    /**
     * Each weekday getter caches a lambda that writes only its own day flag. Caching keeps a
     * single instance per fragment, so a rebuilt view gets the same listener.
     */
    private CompoundButton.OnCheckedChangeListener getMoL() {
        if(moL == null) {
            moL = (compoundButton, isChecked) -> getSettings().setIsLocationLoggingEnabledMonday(isChecked);
        }

        return moL;
    }

    private CompoundButton.OnCheckedChangeListener getTuL() {
        if(tuL == null) {
            tuL = (compoundButton, isChecked) -> getSettings().setIsLocationLoggingEnabledTuesday(isChecked);
        }

        return tuL;
    }

    private CompoundButton.OnCheckedChangeListener getWeL() {
        if(weL == null) {
            weL = (compoundButton, isChecked) -> getSettings().setIsLocationLoggingEnabledWednesday(isChecked);
        }

        return weL;
    }

    private CompoundButton.OnCheckedChangeListener getThL() {
        if(thL == null) {
            thL = (compoundButton, isChecked) -> getSettings().setIsLocationLoggingEnabledThursday(isChecked);
        }

        return thL;
    }

    private CompoundButton.OnCheckedChangeListener getFrL() {
        if(frL == null) {
            frL = (compoundButton, isChecked) -> getSettings().setIsLocationLoggingEnabledFriday(isChecked);
        }

        return frL;
    }

    private CompoundButton.OnCheckedChangeListener getSaL() {
        if(saL == null) {
            saL = (compoundButton, isChecked) -> getSettings().setIsLocationLoggingEnabledSaturday(isChecked);
        }

        return saL;
    }

    private CompoundButton.OnCheckedChangeListener getSuL() {
        if(suL == null) {
            suL = (compoundButton, isChecked) -> getSettings().setIsLocationLoggingEnabledSunday(isChecked);
        }

        return suL;
    }

    /**
     * Maps the checked radio id to a symbol style. An id matching none of the three buttons, such
     * as the -1 reported when the group is cleared, writes nothing.
     */
    private RadioGroup.OnCheckedChangeListener getSymbolStyleChangedListener() {
        if(symbolStyleChangedListener == null) {
            symbolStyleChangedListener = (radioGroup, selectedId) -> {
                if(selectedId == R.id.symbol_style_horizontal_detailed) {
                    getSettings().setSymbolStyle(FibreSettings.SymbolStyleEnum.HorizontalDetailed);
                } else if(selectedId == R.id.symbol_style_horizontal_minimal) {
                    getSettings().setSymbolStyle(FibreSettings.SymbolStyleEnum.HorizontalMinimal);
                } else if (selectedId == R.id.symbol_style_vertical_minimal) {
                    getSettings().setSymbolStyle(FibreSettings.SymbolStyleEnum.Vertical);
                }
            };
        }

        return symbolStyleChangedListener;
    }

    /**
     * Creates the "ChainagePrompt" record on first use if none was loaded, stores 1, 2 or 3 as a
     * string to match the decoding in updateChainageSettings, and saves on every change. An
     * unmatched id re-saves the previous value.
     */
    private RadioGroup.OnCheckedChangeListener getChainagePromptChangedListener() {
        if(chainagePromptChangedListener == null) {
            chainagePromptChangedListener = (radioGroup, selectedId) -> {
                if(chainagePromptSetting == null) {
                    chainagePromptSetting = UserSetting.create(getSettings(), "ChainagePrompt");
                }

                if(selectedId == R.id.chainage_use_closest) {
                    chainagePromptSetting.SettingValue = String.valueOf(1);
                } else if(selectedId == R.id.chainage_prompt_if_required) {
                    chainagePromptSetting.SettingValue = String.valueOf(2);
                } else if(selectedId == R.id.chainage_prompt_always) {
                    chainagePromptSetting.SettingValue = String.valueOf(3);
                }

                chainagePromptSetting.save(getSettings());
            };
        }

        return chainagePromptChangedListener;
    }

    /**
     * Saves on every edit, so typing "30" first saves 5 (from "3", clamped) and then 30. The
     * clamped value is stored but the text box is not rewritten, so it can show 250 while 100 is
     * stored.
     */
    private TextWatcher getChainageDistanceTextChangedListener() {
        if(chainageDistanceTextChangedListener == null) {
            chainageDistanceTextChangedListener = new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    // Fallback used when the text is empty or not a whole number; it matches
                    // defaultDistance in updateChainageSettings.
                    Integer distanceFromChainage = 50;
                    // Any parse failure is swallowed and the fallback is kept: "" and "abc" both
                    // store 50.
                    try {
                        distanceFromChainage = Integer.parseInt(s.toString());
                    } catch (Exception ex) {
                    }

                    // Clamps to the range 5 to 100: "3" stores 5, "250" stores 100 and "40" stores
                    // 40.
                    distanceFromChainage = Math.max(5, distanceFromChainage);
                    distanceFromChainage = Math.min(100, distanceFromChainage);

                    // Created lazily when no "ChainageDistance" record was loaded, and then reused
                    // for later keystrokes.
                    if (chainageDistanceSetting == null) {
                        chainageDistanceSetting = UserSetting.create(getSettings(), "ChainageDistance");
                    }

                    chainageDistanceSetting.SettingValue = String.valueOf(distanceFromChainage);
                    chainageDistanceSetting.save(getSettings());
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }
            };
        }

        return chainageDistanceTextChangedListener;
    }

    /**
     * Refreshes the label after clearing so the count and size shown reflect the emptied cache.
     */
    private View.OnClickListener getClearImageCacheListener() {
        if(clearImageCacheListener == null) {
            clearImageCacheListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageCacheManager.clearImageCache(getActivity());
                    ToastHelper.showLongToast(getView(), "Image cache cleared");
                    updateImageCacheLabel();
                }
            };
        }

        return clearImageCacheListener;
    }

    /**
     * Attached only when the chainage section is shown; unlike the image cache, there is no label
     * to refresh.
     */
    private View.OnClickListener getClearMapCacheListener() {
        if(clearMapCacheListener == null) {
            clearMapCacheListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChainageTileProvider.clearTiles(getActivity());
                    ToastHelper.showLongToast(getView(), "Chainage map cache cleared");
                }
            };
        }

        return clearMapCacheListener;
    }

    /**
     * Attached only when location logging is supported and advanced settings are not hidden.
     */
    private View.OnClickListener getClearLogCacheListener() {
        if(clearLogCacheListener == null) {
            clearLogCacheListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getSettings().clearLocationLogCache();
                    ToastHelper.showLongToast(getView(), "Location log data cleared");
                }
            };
        }

        return clearLogCacheListener;
    }

    /**
     * Attached only on debug builds; see initialiseLocationLogging.
     */
    private View.OnClickListener getExportLocationLogListener() {
        if(exportLocationLogListener == null) {
            exportLocationLogListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getSettings().exportLocationLogDb();
                    ToastHelper.showLongToast(getView(), "Location log database exported");
                }
            };
        }

        return exportLocationLogListener;
    }

    private void updateImageCacheLabel() {
        imageCacheLabel.setText(getImageCacheString());
    }

    /**
     * Size is shown in kilobytes by integer division, with grouping separators from %,d. For
     * example, 3 images using 2,560,000 bytes give "Image cache contains 3 images (2,500kb)", and
     * 1 image of 512 bytes gives "1 image (0kb)".
     */
    private String getImageCacheString() {
        int imageCount = ImageCacheManager.getCacheImageCount(getActivity());
        int bytesUsed = ImageCacheManager.getTotalByteCount(getActivity());
        return String.format("Image cache contains %d image%s (%,dkb)", imageCount, imageCount == 1 ? "" : "s", bytesUsed / 1024);
    }

    /**
     * Shared by updateChainageSettings, which loads it, and the prompt listener, which creates it
     * if it is still null and saves it.
     */
    private UserSetting chainagePromptSetting;

    /**
     * HorizontalDetailed and any value not listed fall through to the horizontal detailed button.
     */
    private void updateSymbolStyleSettings() {
        switch (getSettings().getSymbolStyle()) {
            case Vertical:
                verticalDetailedSymbolButton.setChecked(true);
                break;
            case HorizontalMinimal:
                horizontalMinimalSymbolButton.setChecked(true);
                break;
            case HorizontalDetailed:
            default:
                horizontalDetailedSymbolButton.setChecked(true);
                break;
        }
        // Attached after the button is checked, because checking a child of a RadioGroup fires the
        // group's listener and would write the style straight back.
        symbolStyleGroup.setOnCheckedChangeListener(getSymbolStyleChangedListener());
    }

    /**
     * When the app has no chainage or advanced settings are hidden, the section is hidden and no
     * chainage listener is attached, so chainageDistanceSetting stays null until the view is
     * rebuilt.
     */
    private void updateChainageSettings() {
        if(!applicationHasChainage || getHideAdvancedSettings()) {
            chainageHost.setVisibility(View.GONE);
            return;
        }

        chainageHost.setVisibility(View.VISIBLE);

        String defaultDistance = String.valueOf(50);

        chainagePromptSetting = UserSetting.getBySettingName(getSettings(), "ChainagePrompt");
        // A missing record or empty value means 1. Values outside 1 to 3 also select the automatic
        // button, so "3" selects always prompt and "7" selects automatic; a non-numeric value
        // throws from Integer.valueOf, which is not caught here.
        int chainagePrompt = (chainagePromptSetting == null || TextUtils.isEmpty(chainagePromptSetting.SettingValue)) ? 1 : Integer.valueOf(chainagePromptSetting.SettingValue);
        switch(chainagePrompt) {
            case 2:
                promptIfRequiredChainageButton.setChecked(true);
                break;
            case 3:
                alwaysPromptChainageButton.setChecked(true);
                break;
            case 1:
            default:
                automaticChainageButton.setChecked(true);
        }
        // Attached after the initial check for the same reason as the symbol style group.
        chainagePromptGroup.setOnCheckedChangeListener(getChainagePromptChangedListener());

        chainageDistanceSetting = UserSetting.getBySettingName(getSettings(), "ChainageDistance");
        // A missing or empty stored distance shows "50"; a stored value is shown as it is, without
        // the 5 to 100 clamping the watcher applies.
        String chainageDistance = (chainageDistanceSetting == null || TextUtils.isEmpty(chainageDistanceSetting.SettingValue)) ? defaultDistance : chainageDistanceSetting.SettingValue;
        chainageDistanceText.setText(chainageDistance);
        // Added after setText so the initial text is not saved again. addTextChangedListener adds
        // rather than replaces, so this method runs once per view.
        chainageDistanceText.addTextChangedListener(getChainageDistanceTextChangedListener());

        clearMapCacheButton.setOnClickListener(getClearMapCacheListener());
    }

    /**
     * Writes the flag directly; the check box was given its stored value before this listener was
     * attached.
     */
    private CompoundButton.OnCheckedChangeListener getCloseNewObjectAfterSaveListener() {
        if(closeNewObjectAfterSaveListener == null) {
            closeNewObjectAfterSaveListener = new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    getSettings().setCloseNewObjectAfterSave(isChecked);
                }
            };
        }

        return closeNewObjectAfterSaveListener;
    }

    /**
     * The synchronisation weekday getters follow the same cached pattern as the logging ones, each
     * writing only its own day's synchronisation flag.
     */
    private CompoundButton.OnCheckedChangeListener getMoSyncL() {
        if(moSyncL == null) {
            moSyncL = new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    getSettings().setIsBackgroundSynchronisationEnabledMonday(isChecked);
                }
            };
        }

        return moSyncL;
    }

    private CompoundButton.OnCheckedChangeListener getTuSyncL() {
        if(tuSyncL == null) {
            tuSyncL = new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    getSettings().setIsBackgroundSynchronisationEnabledTuesday(isChecked);
                }
            };
        }

        return tuSyncL;
    }

    private CompoundButton.OnCheckedChangeListener getWeSyncL() {
        if(weSyncL == null) {
            weSyncL = new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    getSettings().setIsBackgroundSynchronisationEnabledWednesday(isChecked);
                }
            };
        }

        return weSyncL;
    }

    private CompoundButton.OnCheckedChangeListener getThSyncL() {
        if(thSyncL == null) {
            thSyncL = new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    getSettings().setIsBackgroundSynchronisationEnabledThursday(isChecked);
                }
            };
        }

        return thSyncL;
    }

    private CompoundButton.OnCheckedChangeListener getFrSyncL() {
        if(frSyncL == null) {
            frSyncL = new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    getSettings().setIsBackgroundSynchronisationEnabledFriday(isChecked);
                }
            };
        }

        return frSyncL;
    }

    private CompoundButton.OnCheckedChangeListener getSaSyncL() {
        if(saSyncL == null) {
            saSyncL = new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    getSettings().setIsBackgroundSynchronisationEnabledSaturday(isChecked);
                }
            };
        }

        return saSyncL;
    }

    private CompoundButton.OnCheckedChangeListener getSuSyncL() {
        if(suSyncL == null) {
            suSyncL = new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    getSettings().setIsBackgroundSynchronisationEnabledSunday(isChecked);
                }
            };
        }

        return suSyncL;
    }

    /**
     * Writes the flag before refreshing the enabled state, because
     * handleBackgroundSynchronisationEnabledChanged reads it back from the settings.
     */
    private CompoundButton.OnCheckedChangeListener getEnableBackgroundSynchronisationListener() {
        if(enableBackgroundSynchronisationListener == null) {
            enableBackgroundSynchronisationListener = new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    getSettings().setIsBackgroundSynchronisationEnabled(isChecked);
                    handleBackgroundSynchronisationEnabledChanged();
                }
            };
        }

        return enableBackgroundSynchronisationListener;
    }

    /**
     * As with location logging, only the host's direct children are enabled or disabled, since
     * setEnabled does not cascade.
     */
    private void handleBackgroundSynchronisationEnabledChanged() {
        boolean isEnabled = getSettings().getIsBackgroundSynchronisationEnabled();
        for(int i = 0; i< backgroundSynchronisationHost.getChildCount(); i++) {
            backgroundSynchronisationHost.getChildAt(i).setEnabled(isEnabled);
        }
    }

    /**
     * Shows the stored string as it is, with no reformatting.
     */
    private void updateStartSyncTime() {
        startSyncTimeButton.setText(getSettings().getBackgroundSynchronisationStartTime());
    }

    private void updateEndSyncTime() {
        endSyncTimeButton.setText(getSettings().getBackgroundSynchronisationEndTime());
    }

    /**
     * Same rule as the logging end time: a time strictly earlier than the stored synchronisation
     * start is rejected with an alert, and an equal time is saved.
     */
    private View.OnClickListener getEndSyncTimeClickListener() {
        if(endSyncTimeClickListener == null) {
            endSyncTimeClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String currentValue = getSettings().getBackgroundSynchronisationEndTime();
                    TimePickerDialogFragment.instanceOf(new DateListener() {
                        @Override
                        public void listen(Date date) {
                            String time = DateFormatHelper.formatDate(date, "HH:mm");

                            if (DateHelper.getDateTime(time).before(DateHelper.getDateTime(getSettings().getBackgroundSynchronisationStartTime()))) {
                                AlertHelper.showAlert(getActivity(), "Invalid End Time", "The end time must be after the start time");
                            } else {
                                getSettings().setBackgroundSynchronisationEndTime(time);
                                updateEndSyncTime();
                            }
                        }
                    }, currentValue, true).show(getFragmentManager(), null);
                }
            };
        }

        return endSyncTimeClickListener;
    }

    /**
     * Same rule as the logging start time: a time strictly later than the stored synchronisation
     * end is rejected, so with an end of 18:00, picking 18:15 raises the alert and nothing is
     * saved.
     */
    private View.OnClickListener getStartSyncTimeClickListener() {
        if(startSyncTimeClickListener == null) {
            startSyncTimeClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String currentValue = getSettings().getBackgroundSynchronisationStartTime();
                    TimePickerDialogFragment.instanceOf(new DateListener() {
                        @Override
                        public void listen(Date date) {
                            String time = DateFormatHelper.formatDate(date, "HH:mm");
                            Date parsedStart = DateHelper.getDateTime(time);

                            if (DateHelper.getDateTime(getSettings().getBackgroundSynchronisationEndTime()).before(parsedStart)) {
                                AlertHelper.showAlert(getActivity(), "Invalid Start Time", "The start time must be before the end time");
                            } else {
                                getSettings().setBackgroundSynchronisationStartTime(time);
                                updateStartSyncTime();
                            }
                        }
                    }, currentValue, true).show(getFragmentManager(), null);
                }
            };
        }

        return startSyncTimeClickListener;
    }
}
