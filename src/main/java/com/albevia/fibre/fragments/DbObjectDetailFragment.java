/*
 * Shows one database object as a scrolling list of label and value controls built from display
 * rules, and lets the user edit it. Each edit is written into the object through lookups for
 * dates, times, time periods, risk assessments, or table and string lists, and only the controls
 * the object reports as changed are redrawn. After each change the fragment refreshes a banner of
 * errors and warnings. It also saves or deletes the object and writes obtained GPS positions and
 * chainage points into it. The host sets the object, settings, flags and optional hooks through
 * setters before onResume, and onCreateView must run before buildDisplay because it finds the
 * containers that buildDisplay fills.
 */
package com.albevia.fibre.fragments;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;

import com.albevia.common.fragments.DatePickerDialogFragment;
import com.albevia.common.fragments.SelectTimePeriodDialogFragment;
import com.albevia.common.fragments.TimePickerDialogFragment;
import com.albevia.common.helpers.AlertHelper;
import com.albevia.common.helpers.DateFormatHelper;
import com.albevia.common.helpers.DateHelper;
import com.albevia.common.helpers.NumberHelper;
import com.albevia.common.helpers.StringHelper;
import com.albevia.common.helpers.ToastHelper;
import com.albevia.common.listeners.Callback;
import com.albevia.common.listeners.DateListener;
import com.albevia.common.listeners.StringListener;
import com.albevia.fibre.classes.ColumnBusinessRule;
import com.albevia.fibre.classes.FibreSettings;
import com.albevia.fibre.classes.FieldSetting;
import com.albevia.fibre.classes.LookupParameters;
import com.albevia.fibre.classes.LookupSetting;
import com.albevia.fibre.dbobjects.ChainageDbObject;
import com.albevia.fibre.dbobjects.ChainagePoint;
import com.albevia.fibre.dbobjects.DataUpdate;
import com.albevia.fibre.dbobjects.DbObject;
import com.albevia.fibre.dbobjects.LatLngDbObject;
import com.albevia.fibre.dbobjects.RiskAssessmentValue;
import com.albevia.fibre.dbobjects.UserSetting;
import com.albevia.fibre.helpers.DbObjectHelper;
import com.albevia.fibre.helpers.LocationHelper;
import com.albevia.fibre.interfaces.RiskAssessmentInterface;
import com.albevia.fibre.listeners.ObjectCallback;
import com.albevia.fibre.listeners.SelectRiskAssessmentValueListener2;
import com.albevia.fibre.mvc.LabelValueControl;
import com.albevia.fibre.mvc.LabelValueListControl;
import com.albevia.fibre.mvc.ValueDisplayRule;
import com.albevia.shared.R;
import com.google.android.gms.maps.model.LatLng;

import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * T is the object being shown and edited. S is the settings object passed to display rules,
 * validation, lookups, saving and logging.
 */
public class DbObjectDetailFragment<T extends DbObject, S extends FibreSettings> extends Fragment {
    private boolean allowDelete;
    private boolean allowEdit;
    private boolean allowCustomiseFieldSettings;
    private S appSettings;
    /**
     * Null means not yet checked; getChainageDbExists fills it on first use and keeps it.
     */
    private Boolean chainageDbExists;
    private Boolean chainageEnabled;
    /**
     * Set on each obtainLocation request and read when a chainage point is chosen, to decide how
     * the chainage is applied.
     */
    private LocationHelper.GetLatLongTypeEnum chainageType;
    /**
     * The control that receives an obtained location; when it is null the object's "LatLng" column
     * is written instead.
     */
    private LabelValueControl currentControl;
    private List<FieldSetting> defaultFieldSettings;
    private String[] defaultableProperties;
    /**
     * Cached rules; setting this to null makes the next getDisplayRules call ask the object again.
     */
    private List<ValueDisplayRule> displayRules;
    private List<FieldSetting> fieldSettings;
    private String fieldSettingsName;
    /**
     * Keeps the GPS-disabled alert to at most one showing per fragment instance.
     */
    private boolean hasDisplayedGpsDisabledMessage;
    /**
     * Null means not yet decided; getIsEditing derives it from the new-entry and read-only flags
     * on first read.
     */
    private Boolean isEditing;
    /**
     * Read from LocationHelper once and kept, so a GPS state change later in the fragment's life
     * is not seen.
     */
    private Boolean isGpsDisabled;
    private boolean isNewEntry;
    private ObjectCallback<LatLng> locationUpdatedCallback;
    private List<String> mandatoryFields;
    private T object;
    /**
     * One-shot request to capture the location on the next resume; onResume clears it before
     * acting.
     */
    private boolean obtainLocationOnOpen;
    /**
     * Type of the last location result, read later by the chainage point callback.
     */
    private LocationHelper.GetLatLongTypeEnum obtainLocationType;

    ProgressDialog progressDialog;
    private ViewGroup rootView;
    private ViewGroup saveCancelHost;
    private Button saveButton;
    private Button cancelButton;
    private RelativeLayout invalidObjectLayout;
    private TextView invalidObjectText;

    private Button toggleInvalidTextButton;
    private ScrollView scrollContainer;
    private LabelValueListControl viewListControl;
    private boolean isReadOnly;
    private LatLng updateLocationLatLng;
    /**
     * Guards against overlapping location requests; set just before LocationHelper is asked, and
     * cleared when a result is handled.
     */
    private boolean isObtainingLatLng;
    private ObjectCallback<ChainagePoint> chainagePointCallback;
    /**
     * Host hooks from here to updateTitleCallback stay null until set. A null lookup hook or
     * save-click hook makes the fragment run its own default; any other null hook is simply
     * skipped.
     */
    private ObjectCallback<LabelValueControl> valueChangeCallback;
    private ObjectCallback<LabelValueControl> lookupRequestedCallback;
    private Callback saveChangesCallback;
    private Callback beforeSaveChangesCallback;
    private Callback handleSaveClickCallback;
    private Callback discardChangesCallback;
    private ObjectCallback<LabelValueControl> viewUpdatedCallback;
    private Callback updateTitleCallback;
    /**
     * The refresh and open listeners are handed straight to the list control, while the clear,
     * long-click, lookup and value-change listeners are built lazily here and route to this
     * fragment's handlers.
     */
    private LabelValueControl.OnRefreshListener onRefreshListener;
    private LabelValueControl.OnLongClickListener onLongClickListener;
    private LabelValueControl.OnClearListener onClearListener;
    private LabelValueControl.OnLookupListener onLookupListener;
    private LabelValueControl.OnOpenListener openCallback;
    private LabelValueControl.OnValueChangeListener onValueChangeListener;
    private ObjectCallback<List<FieldSetting>> saveFieldSettingsCallback;
    private Callback editingChangedCallback;
    private View.OnClickListener toggleInvalidTextListener;
    private View.OnClickListener cancelListener;
    private View.OnClickListener saveListener;
    private DialogInterface.OnClickListener confirmDeleteListener;

    public boolean getAllowCustomiseFieldSettings() {
        return allowCustomiseFieldSettings;
    }

    public void setAllowCustomiseFieldSettings(boolean allowCustomiseFieldSettings) {
        this.allowCustomiseFieldSettings = allowCustomiseFieldSettings;
    }

    public String[] getDefaultableProperties() {
        return defaultableProperties;
    }

    public void setDefaultableProperties(String[] defaultableProperties) {
        this.defaultableProperties = defaultableProperties;
    }

    public T getObject() {
        return object;
    }

    public void setObject(T object) {
        this.object = object;
    }

    /**
     * buildDisplay replaces the list control with an empty-valued one, so refresh has to follow it
     * to load values and validity.
     */
    private void rebuildAndRefresh() {
        buildDisplay();
        refresh();
    }

    public void refresh() {
        updateAllViews();
        updateValidity();
    }

    private void updateAllViews() {
        // Needs buildDisplay to have run first, because viewListControl is only created there.
        updateViewsFromObject(viewListControl.getViews());
    }

    /**
     * Built once from the object, using the settings, the field settings name and the read-only
     * flag. The list is then kept until setDisplayRules(null) clears it.
     */
    private List<ValueDisplayRule> getDisplayRules() {
        if (displayRules == null) {
            displayRules = getObject().getValueDisplayRules(getAppSettings(),
                    getFieldSettingsName(), getIsReadOnly());
        }

        return displayRules;
    }

    public void setDisplayRules(List<ValueDisplayRule> displayRules) {
        this.displayRules = displayRules;
    }

    /**
     * Linear, case-insensitive match on the rule id; the first match wins and null means the
     * column has no rule.
     */
    public ValueDisplayRule getDisplayRule(String columnName) {
        for (ValueDisplayRule rule : getDisplayRules()) {
            if (rule.getId().equalsIgnoreCase(columnName)) {
                return rule;
            }
        }

        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without this call Android never calls onCreateOptionsMenu, so the edit, field settings
        // and delete items would not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilt on every resume so the controls match the current object and rules each time the
        // fragment returns.
        rebuildAndRefresh();

        if (obtainLocationOnOpen && getAppSettings().getIsLatLngMandatory()) {
            // Cleared before the control lookup, so even when there is no LatLng control the
            // request is not retried on later resumes.
            obtainLocationOnOpen = false;

            LabelValueControl control = getLabelValueControl("LatLng");

            if (control == null) {
                return;
            }

            currentControl = control;
            // The one-argument overload uses UpdateLocation for both the position and any chainage
            // prompt.
            obtainLocation(LocationHelper.GetLatLongTypeEnum.UpdateLocation);
        }
    }

    private S getAppSettings() {
        return appSettings;
    }

    public void setAppSettings(S appSettings) {
        this.appSettings = appSettings;
    }

    private SQLiteDatabase getDatabase() {
        // Used by getBusinessRules when warning messages are computed.
        return getAppSettings().getDefaultDatabase();
    }

    private boolean getMustCaptureLatLng() {
        return getAppSettings().getIsLatLngMandatory();
    }

    public void setDiscardChangesListener(Callback callback) {
        this.discardChangesCallback = callback;
    }

    public void setOpenRequestedListener(LabelValueControl.OnOpenListener callback) {
        this.openCallback = callback;
    }

    public void setRefreshRequestedListener(LabelValueControl.OnRefreshListener callback) {
        this.onRefreshListener = callback;
    }

    public void setLookupRequestedListener(ObjectCallback<LabelValueControl> callback) {
        this.lookupRequestedCallback = callback;
    }

    public void setBeforeSaveChangesListener(Callback callback) {
        this.beforeSaveChangesCallback = callback;
    }

    public void setHandleSaveClickListener(Callback callback) {
        this.handleSaveClickCallback = callback;
    }

    public void setSaveChangesListener(Callback callback) {
        this.saveChangesCallback = callback;
    }

    public void setUpdateTitleListener(Callback callback) {
        this.updateTitleCallback = callback;
    }

    private void buildDisplay() {
        // While detached nothing is built, and viewListControl keeps whatever instance it had
        // before.
        if (getActivity() == null) {
            return;
        }

        updateEditButtonVisibility();

        // A new list control on every build; the listeners are attached again because the old
        // control and its bindings are dropped.
        viewListControl = new LabelValueListControl(getActivity(), scrollContainer);
        viewListControl.setValueChangeListener(getOnValueChangeListener());
        viewListControl.setClearListener(getOnClearListener());
        viewListControl.setLongClickListener(getOnLongClickListener());
        viewListControl.setLookupListener(getOnLookupListener());
        viewListControl.setRefreshListener(getOnRefreshListener());
        viewListControl.setOpenListener(getOnOpenListener());

        // The controls later read through viewListControl.getViews() come from this call, which
        // receives the rules and the three mode flags.
        DbObjectHelper.buildDisplay(getActivity(), scrollContainer, viewListControl, getDisplayRules(),
                getIsReadOnly(), getAllowEdit(), getIsEditing());
    }

    private void updateEditButtonVisibility() {
        // The save and cancel bar is only shown while editing.
        if (getIsEditing()) {
            saveCancelHost.setVisibility(View.VISIBLE);
        } else {
            saveCancelHost.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Finds every view that later methods use; buildDisplay, updateEditButtonVisibility and
        // updateValidity all depend on these fields.
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_dbobjectdetail, container, false);

        saveCancelHost = (ViewGroup) rootView.findViewById(R.id.save_cancel_host);

        saveButton = (Button) rootView.findViewById(R.id.done);
        // The button text set here replaces whatever text the layout gives it.
        saveButton.setText("Save");
        saveButton.setOnClickListener(getSaveListener());

        cancelButton = (Button) rootView.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(getCancelListener());

        invalidObjectLayout = (RelativeLayout)rootView.findViewById(R.id.invalid);
        invalidObjectText = (TextView)rootView.findViewById(R.id.invalid_text);

        toggleInvalidTextButton = (Button) rootView.findViewById(R.id.toggle_invalid_text);
        toggleInvalidTextButton.setOnClickListener(getToggleInvalidTextListener());

        scrollContainer = (ScrollView) rootView.findViewById(R.id.scroll);

        return rootView;
    }

    private LabelValueControl.OnOpenListener getOnOpenListener() {
        return openCallback;
    }

    private LabelValueControl.OnRefreshListener getOnRefreshListener() {
        return onRefreshListener;
    }

    private LabelValueControl.OnLookupListener getOnLookupListener() {
        // Created once and reused, so every rebuilt list control routes lookups through the same
        // listener.
        if (onLookupListener == null) {
            onLookupListener = new LabelValueControl.OnLookupListener() {
                @Override
                public void onLookup(LabelValueControl view) {
                    handleLookupRequested(view);
                }
            };
        }

        return onLookupListener;
    }

    private LabelValueControl.OnLongClickListener getOnLongClickListener() {
        if (onLongClickListener == null) {
            onLongClickListener = new LabelValueControl.OnLongClickListener() {
                @Override
                public void onLongClick(LabelValueControl view) {
                    handleLongClickRequested(view);
                }
            };
        }

        return onLongClickListener;
    }

    private LabelValueControl.OnClearListener getOnClearListener() {
        if (onClearListener == null) {
            onClearListener = new LabelValueControl.OnClearListener() {
                @Override
                public void onClear(LabelValueControl view) {
                    handleClear(view);
                }
            };
        }

        return onClearListener;
    }

    private LabelValueControl.OnValueChangeListener getOnValueChangeListener() {
        if (onValueChangeListener == null) {
            onValueChangeListener = new LabelValueControl.OnValueChangeListener() {
                @Override
                public void onValueChange(LabelValueControl view) {
                    handleValueChange(view);
                }
            };
        }

        return onValueChangeListener;
    }

    /**
     * A column with no display rule falls back to the Standard lookup.
     */
    public ValueDisplayRule.LookupTypeEnum getLookupType(String columnName) {
        ValueDisplayRule rule = getDisplayRule(columnName);

        if (rule == null) {
            return ValueDisplayRule.LookupTypeEnum.Standard;
        } else {
            return rule.getLookupType();
        }
    }

    private void handleLookupRequested(final LabelValueControl control) {
        // A host hook fully replaces the built-in lookup dialogs.
        if (lookupRequestedCallback != null) {
            lookupRequestedCallback.listen(control);
        } else {
            performDefaultLookup(control);
        }
    }

    public void performDefaultLookup(final LabelValueControl control) {
        String id = control.getId();
        String label = control.getLabel();

        // Any type not listed below, Standard included, opens the table or string lookup.
        ValueDisplayRule.LookupTypeEnum lookupType = getLookupType(id);

        switch (lookupType) {
            case Date:
                openDateLookup(control);
                break;
            case Time:
                openTimeLookup(control);
                break;
            case TimePeriod:
                openTimePeriodLookup(control);
                break;
            case RiskAssessment:
                openRiskAssessment(control);
                break;
            default:
                openStandardLookup(control, id, label);
                break;
        }
    }

    private void openTimePeriodLookup(final LabelValueControl control) {
        String id = control.getId();
        String value = getObject().getStringValue(getActivity(), id);
        // A stored value that is empty or not numeric starts the dialog at 0; for example "1.5"
        // starts it at 1.5.
        double doubleValue = 0;

        if (NumberHelper.isNumeric(value)) {
            doubleValue = Double.valueOf(value);
        }

        SelectTimePeriodDialogFragment dialog = SelectTimePeriodDialogFragment.instanceOf(control.getLabel(), doubleValue);
        // Only the second listener is supplied; the selected period comes back as a string.
        dialog.setListeners(null, new StringListener() {
            @Override
            public void listen(String value) {
               handleTimePeriodSelected(control, value);
            }
        });

        dialog.show(getFragmentManager(), null);
    }

    private void handleTimePeriodSelected(LabelValueControl control, String value) {
        // handleValueChange redraws only the columns the object reports, so the edited control is
        // redrawn explicitly afterwards.
        handleValueChange(control, value);
        updateViewFromObject(control);
    }

    private void handleLongClickRequested(LabelValueControl control) {
        // A long press does nothing unless the column is listed in defaultableProperties.
        if (getCanSetDefaultValue(control.getId())) {
            showContextMenu(control);
        }
    }

    protected boolean getCanSetDefaultValue(String columnName) {
        // A null or empty list means no column can take a default; names are then matched ignoring
        // case.
        if (getDefaultableProperties() == null || getDefaultableProperties().length == 0) {
            return false;
        }

        for (String propertyName : getDefaultableProperties()) {
            if (propertyName.equalsIgnoreCase(columnName)) {
                return true;
            }
        }

        return false;
    }

    private void openRiskAssessment(final LabelValueControl control) {
        // Risk assessments need the object to implement RiskAssessmentInterface; any other object
        // gets a not-yet-implemented alert instead.
        if (getObject() instanceof RiskAssessmentInterface) {
            SelectRiskAssessmentDialogFragment2 dialog = new SelectRiskAssessmentDialogFragment2();
            dialog.setListener(new SelectRiskAssessmentValueListener2() {
                @Override
                public void listen(RiskAssessmentValue value) {
                    handleRiskAssessmentSelected(control, value);
                }
            });

            dialog.setSettings(getAppSettings());
            dialog.show(getFragmentManager(), null);
        } else {
            AlertHelper.showNYI(getActivity(), "Risk Assessment not yet implemented");
        }
    }

    private void openDateLookup(final LabelValueControl control) {
        String id = control.getId();
        String stringValue = getObject().getStringValue(getActivity(), id);
        // The stored string is parsed in the storage date format before it seeds the picker.
        Date value = DateFormatHelper.getStorageDate(stringValue);
        DatePickerDialogFragment dialog = DatePickerDialogFragment.instanceOf(value);

        dialog.setOkListener(new DateListener() {
            @Override
            public void listen(Date item) {
                handleDateSelected(control, item);
            }
        });

        dialog.show(getFragmentManager(), null);
    }

    private void openTimeLookup(final LabelValueControl control) {
        String id = control.getId();
        String defaultValue = getObject().getStringValue(getActivity(), id);
        TimePickerDialogFragment dialog = new TimePickerDialogFragment();

        Bundle args = new Bundle();
        // The time picker receives the raw stored string under the "DefaultDate" argument rather
        // than a parsed date.
        args.putString("DefaultDate", defaultValue);
        dialog.setArguments(args);

        dialog.setOkListener(new DateListener() {
            @Override
            public void listen(Date item) {
                handleTimeSelected(control, item);
            }
        });

        dialog.show(getFragmentManager(), null);
    }

    private void openStandardLookup(final LabelValueControl control, String id, String label) {
        // The object's own lookup parameters are preferred. The backup setting points at this
        // column in the object's local table.
        LookupParameters params = getObject().getDefaultLookupParameters(getAppSettings(), id);
        LookupSetting backupSetting = new LookupSetting(getObject().getLocalTableName(), id);

        if (params == null) {
            // With no parameters from the object, a lookup is built against the default database,
            // labelled with the control's label.
            params = new LookupParameters(getAppSettings().getDefaultDatabaseName(), label, backupSetting);
        } else {
            // An existing backup setting from the object is kept; only a missing one is filled in.
            if (params.getBackupSettings() == null) {
                params.setBackupSettings(backupSetting);
            }
        }

        // The label is always overwritten with the control's label, whichever branch built the
        // parameters.
        params.label = label;

        openLookup(params, control);
    }

    protected void openLookup(LookupParameters params, final LabelValueControl control) {
        // A fixed, non-empty list of values opens a string list; a null or empty list opens the
        // table lookup.
        if (params.lookupValues == null || params.lookupValues.length <= 0) {
            openTableLookup(params, control);
        } else {
            openStringArrayLookup(params, control);
        }
    }

    public void openTableLookup(LookupParameters params, final LabelValueControl control) {
        StandardLookupDialogFragment dialog = StandardLookupDialogFragment.instanceOf(params);

        // Unlike most dialogs here, this one is shown through the activity's support fragment
        // manager.
        dialog.setLookupListener((id, value) -> handleLookupItemSelected(control, id, value));
        dialog.show(getActivity().getSupportFragmentManager(), null);
    }

    public void openStringArrayLookup(LookupParameters params, final LabelValueControl control) {
        LookupStringDialogFragment dialog = LookupStringDialogFragment.instanceOf(params.label, params.lookupValues);

        dialog.setLookupListener((id, value) -> handleLookupItemSelected(control, id, value));
        dialog.show(getActivity().getSupportFragmentManager(), null);
    }

    protected void handleLookupItemSelected(LabelValueControl control, long id, String value) {
        // Only the selected value string is written into the column.
        handleValueChange(control, value);
        updateViewFromObject(control);
    }

    private void handleClear(LabelValueControl control) {
        // Clearing writes null into the column through the same path as any other edit.
        handleValueChange(control, null);
        updateViewFromObject(control);
    }

    private void handleValueChange(LabelValueControl control) {
        // The control's value is passed on through toString(), and a null value stays null.
        if (control.getValue() == null) {
            handleValueChange(control, null);
        } else {
            handleValueChange(control, control.getValue().toString());
        }
    }

    public void handleValueChange(LabelValueControl control, String newValue) {
        String id = control.getId();

        // The object applies the string and returns a DataUpdate naming every column the change
        // affected, which may be more than this one.
        DataUpdate update = getObject().setStringValue(getActivity(), id, newValue);
        handleDataUpdate(update);
        
        // The host hook runs after the object, the affected views, the validity banner and the
        // title are all up to date.
        if (valueChangeCallback == null) {
            return;
        }
        
        valueChangeCallback.listen(control);
    }

    private void handleDataUpdate(DataUpdate update) {
        // Either every view is redrawn or only the listed columns. A null or empty list redraws
        // nothing, but validity and title are still refreshed.
        if (update.getAllUpdated()) {
            updateAllViews();
        } else {
            List<String> updatedColumns = update.getUpdatedColumns();

            if (updatedColumns != null && updatedColumns.size() != 0) {
                for (String columnName : updatedColumns) {
                    updateViewFromObject(columnName);
                }
            }
        }

        updateValidity();
        updateTitle();
    }

    private void updateTitle() {
        if (updateTitleCallback == null) {
            return;
        }

        updateTitleCallback.listen();
    }

    private void updateViewsFromObject(Collection<LabelValueControl> controls) {
        for (LabelValueControl control : viewListControl.getViews()) {
            updateViewFromObject(control);
        }
    }

    public LabelValueControl getLabelValueControl(String columnName) {
        // Resolves column name to rule and then rule to control; null is returned if either step
        // finds nothing.
        ValueDisplayRule rule = getDisplayRule(columnName);

        if (rule == null) {
            return null;
        }

        return getLabelValueControl(rule);
    }

    public LabelValueControl getLabelValueControl(ValueDisplayRule rule) {
        // Case-insensitive match between the control id and the rule id.
        for (LabelValueControl control : viewListControl.getViews()) {
            if (control.getId().equalsIgnoreCase(rule.getId())) {
                return control;
            }
        }

        return null;
    }

    private void updateViewFromObject(String columnName) {
        LabelValueControl view = viewListControl.getView(columnName);

        // A column that changed but has no displayed control is skipped.
        if (view == null) {
            return;
        }

        updateViewFromObject(view);
    }

    public void updateViewFromObject(LabelValueControl control) {
        // The steps run in this order: visibility, editability, label and value. The host hook
        // then sees the finished control.
        ValueDisplayRule rule = getDisplayRule(control.getId());

        updateViewVisibility(control);
        updateViewEditability(control, rule);
        updateViewLabel(control, rule);
        updateViewValue(control, rule);

        if (viewUpdatedCallback == null) {
            return;
        }

        viewUpdatedCallback.listen(control);
    }

    private void updateViewValue(LabelValueControl view, ValueDisplayRule rule) {
        // Image controls get a bitmap from the object, and every other type gets an editable
        // value.
        if (view.getViewType() == LabelValueControl.LabelValueDisplayParams.ViewTypeEnum.Image) {
            view.setBitmap(getObject().getBitmap(getActivity(), view.getId()));
        } else {
            Editable value = getObject().getEditableValue(getActivity(), view.getId(), getIsReadOnly());

            if (TextUtils.isEmpty(value)) {
                // Editable fields stay empty when the user can type into them or they are check boxes
                if (getAllowEdit()) {
                    // For example, with editing allowed, a column with no user entry that is not a
                    // check box gets the blank placeholder, while a typed column stays empty.
                    if (!rule.getIsUserEntryAllowed() && rule.getUserEntryType() != ValueDisplayRule.UserEntryTypeEnum.CheckBox) {
                        value = StringHelper.getBlankEditable();
                    }
                } else {
                    // When editing is not allowed, every empty value is replaced by the blank
                    // placeholder.
                    value = StringHelper.getBlankEditable();
                }
            }

            view.setValue(value);
        }
    }

    private void updateViewLabel(LabelValueControl view, ValueDisplayRule rule) {
        view.setLabel(getObject().getLabel(rule));
    }

    private void updateViewVisibility(LabelValueControl view) {
        // The object decides per column; GONE removes the row from the layout rather than just
        // hiding it.
        boolean shouldBeHidden = getObject().getShouldFieldBeHidden(view.getId());
        int visibility = shouldBeHidden ? View.GONE : View.VISIBLE;

        view.getRootLayout().setVisibility(visibility);
    }

    private void updateViewEditability(LabelValueControl view, ValueDisplayRule rule) {
        // The control's current enabled state is given to the object, and the object's answer
        // replaces it.
        boolean isEnabled = view.getIsEnabled();
        boolean isEditable = getObject().getIsFieldEditable(getActivity(), view.getId(), isEnabled);
        view.setEnabled(isEditable);
    }

    private void handleDateSelected(LabelValueControl control, Date item) {
        // A null date clears the column; otherwise the date is stored as a storage-format string.
        handleValueChange(control, item == null ? null : DateFormatHelper.getStorageDateString(item));
        updateViewFromObject(control);
    }

    private void handleTimeSelected(LabelValueControl control, Date item) {
        // Trimmed to the start of its minute before it is stored; for example 14:35:42 becomes
        // 14:35:00.
        item = DateHelper.getStart(DateHelper.DatePartEnum.Minute, item);
        handleValueChange(control, item == null ? null : DateFormatHelper.getStorageDateString(item));
        updateViewFromObject(control);
    }

    public void handleRiskAssessmentSelected(LabelValueControl control, RiskAssessmentValue item) {
        // A risk assessment can change several columns at once, so its DataUpdate is applied like
        // any other edit before the chosen control is redrawn.
        DataUpdate update = ((RiskAssessmentInterface) getObject()).updateRiskAssessment(getAppSettings(), item);
        handleDataUpdate(update);
        updateViewFromObject(control);
    }

    public void updateValidity() {
        try {
            // Errors come from validation against the rules, the LatLng requirement and the
            // new-entry flag; warnings come from the business rules.
            List<String> validationMessages = getObject().getValidationMessages(getAppSettings(),
                    getDisplayRules(), getMustCaptureLatLng(), getIsNewEntry());

            List<String> warningMessages = getObject().getWarningMessages(getAppSettings(), getBusinessRules());
            // The toggle button's tag holds the expand state: a null tag shows the full list and a
            // non-null tag shows a count.
            Object tag = toggleInvalidTextButton.getTag();
            String invalidText;

            // A null list counts as zero issues.
            int messagesCount = (validationMessages == null ? 0 : validationMessages.size());
            int warningsCount = (warningMessages == null ? 0 : warningMessages.size());
            int totalIssueCount = messagesCount + warningsCount;

            // With no issues the banner is hidden, and the toggle button's text and visibility are
            // left as they were.
            if (totalIssueCount == 0) {
                invalidObjectLayout.setVisibility(View.GONE);
                return;
            } else {
                invalidObjectLayout.setVisibility(View.VISIBLE);
            }

            boolean toggleInvalidTextButtonVisibile = true;

            // A single issue is shown in full with no toggle button; an error wins only if it is
            // the one issue.
            if (totalIssueCount == 1) {
                if (messagesCount == 1) {
                    invalidText = String.format("ERROR: %s", validationMessages.get(0));
                } else {
                    invalidText = String.format("WARNING: %s", warningMessages.get(0));
                }

                toggleInvalidTextButtonVisibile = false;
            } else if (tag == null) {
                invalidText = "";

                for (String item : validationMessages) {
                    invalidText = StringHelper.appendLine(invalidText, String.format("ERROR: %s", item));
                }

                for (String item : warningMessages) {
                    invalidText = StringHelper.appendLine(invalidText, String.format("WARNING: %s", item));
                }

                toggleInvalidTextButton.setText("Less");
            } else {
                invalidText = String.format("There are %d unresolved issues", totalIssueCount);
                toggleInvalidTextButton.setText("More");
            }

            invalidObjectText.setText(invalidText);
            int toggleInvalidTextButtonVisibility = toggleInvalidTextButtonVisibile ? View.VISIBLE : View.GONE;
            toggleInvalidTextButton.setVisibility(toggleInvalidTextButtonVisibility);
        } catch (Exception ex) {
            // Any exception while building the banner is reported in an alert instead of being
            // thrown to the caller.
            AlertHelper.showAlert(getActivity(), "Error occured", ex.getMessage());
        }
    }

    private View.OnClickListener getToggleInvalidTextListener() {
        if (toggleInvalidTextListener == null) {
            toggleInvalidTextListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the tag between null and 1, then redraws the banner in the other mode.
                    if (toggleInvalidTextButton.getTag() == null) {
                        toggleInvalidTextButton.setTag(1);
                    } else {
                        toggleInvalidTextButton.setTag(null);
                    }

                    updateValidity();
                }
            };
        }

        return toggleInvalidTextListener;
    }

    public List<FieldSetting> getFieldSettings() {
        // Loaded once for the current site, user and field settings name; setFieldSettings
        // replaces the cached list.
        if (fieldSettings == null) {
            fieldSettings = UserSetting.getFieldSettingsBySettingName(getAppSettings(), getAppSettings().getCurrentSitename(),
                    getAppSettings().getUsername(), getFieldSettingsName());
        }

        return fieldSettings;
    }

    public void setFieldSettings(List<FieldSetting> fieldSettings) {
        this.fieldSettings = fieldSettings;
    }

    public boolean getIsEditing() {
        if (isEditing == null) {
            // Decided on first read: a new entry that is not read-only starts in editing mode, and
            // anything else starts in view mode. Once cached, later flag changes do not alter it.
            isEditing = getIsNewEntry() && !getIsReadOnly();
        }

        return isEditing;
    }

    public void setIsEditing(boolean isEditing) {
        this.isEditing = isEditing;
    }

    public boolean getIsNewEntry() {
        return isNewEntry;
    }

    public void setIsNewEntry(boolean isNewEntry) {
        this.isNewEntry = isNewEntry;
    }

    private ObjectCallback<LatLng> getLocationUpdatedListener() {
        return locationUpdatedCallback;
    }

    public void setLocationUpdatedListener(ObjectCallback<LatLng> locationUpdatedCallback) {
        this.locationUpdatedCallback = locationUpdatedCallback;
    }

    public void setViewUpdatedListener(ObjectCallback<LabelValueControl> viewUpdatedCallback) {
        this.viewUpdatedCallback = viewUpdatedCallback;
    }

    public boolean getIsReadOnly() {
        return isReadOnly;
    }

    public void setIsReadOnly(boolean isReadOnly) {
        this.isReadOnly = isReadOnly;
    }

    public String getFieldSettingsName() {
        return fieldSettingsName;
    }

    public void setFieldSettingsName(String fieldSettingsName) {
        this.fieldSettingsName = fieldSettingsName;
    }

    private List<String> getMandatoryFields() {
        if (mandatoryFields == null) {
            // Fetched once from the object and passed to the field settings dialog.
            mandatoryFields = getObject().getMandatoryFields(getAppSettings());
        }

        return mandatoryFields;
    }

    private void openFieldSettings() {
        List<FieldSetting> currentSettings = null;
        List<FieldSetting> originalSettings = getFieldSettings();

        if (originalSettings != null) {
            // The dialog edits a clone, so the cached list is untouched unless the user saves; a
            // null original list gives the dialog null.
            currentSettings = FieldSetting.clone(originalSettings);
        }

        CustomiseFieldSettingsDialogFragment dialog = new CustomiseFieldSettingsDialogFragment();
        dialog.setMandatoryFields(getMandatoryFields());
        dialog.setDefaultFieldSettings(getDefaultFieldSettings());
        dialog.setCurrentFieldSettings(currentSettings);
        dialog.setSaveCallback(getSaveFieldSettingsCallback());

        dialog.show(getFragmentManager(), null);
    }

    private ObjectCallback<List<FieldSetting>> getSaveFieldSettingsCallback() {
        if (saveFieldSettingsCallback == null) {
            saveFieldSettingsCallback = new ObjectCallback<List<FieldSetting>>() {
                @Override
                public void listen(List<FieldSetting> newSettings) {
                    handleSaveFieldSettings(newSettings);
                }
            };
        }

        return saveFieldSettingsCallback;
    }

    private void handleSaveFieldSettings(List<FieldSetting> newSettings) {
        // The new list is cached in memory, stored under the field settings name, and then the
        // display is rebuilt from it.
        setFieldSettings(newSettings);
        UserSetting.setFieldSettings(getAppSettings(), getFieldSettingsName(), newSettings);
        handleFieldSettingsChanged();
    }

    private void handleFieldSettingsChanged() {
        // Clearing the cached rules makes the rebuild ask the object for rules that reflect the
        // new field settings.
        setDisplayRules(null);
        rebuildAndRefresh();
    }

    private List<FieldSetting> getDefaultFieldSettings() {
        if (defaultFieldSettings == null) {
            // Computed once from the display rules as they were on first use.
            defaultFieldSettings = getObject().getDefaultFieldSettings(getDisplayRules());
        }

        return defaultFieldSettings;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // An exception in any add step stops the items after it and is not reported.
        try {
            addEditMenuItem(menu);
            addFieldSettingsMenuItem(menu);
            addDeleteMenuItem(menu);
        } catch (Exception e) {

        }
    }

    private void addDeleteMenuItem(Menu menu) {
        if (getAllowDelete()) {
            // The ids 9004, 9013 and 9005 are the values onOptionsItemSelected compares against;
            // delete always sits in the overflow menu.
            MenuItem item = menu.add(0, 9004, 1, R.string.delete);
            item.setIcon(R.drawable.ic_action_content_discard);
            MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_NEVER);
        }
    }

    private void addFieldSettingsMenuItem(Menu menu) {
        if (getAllowCustomiseFieldSettings()) {
            MenuItem item = menu.add(0, 9013, 0, R.string.field_settings);
            item.setIcon(R.drawable.ic_action_action_settings);
            MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_NEVER);
        }
    }

    private boolean getIsViewing() {
        return !getIsEditing();
    }

    private void addEditMenuItem(Menu menu) {
        // Shown only when editing is allowed and not already under way. handleEditingChange
        // invalidates the menu, so the item comes and goes with the mode.
        if (getAllowEdit() && getIsViewing()) {
            MenuItem item = menu.add(0, 9005, 0, R.string.edit);
            item.setIcon(R.drawable.ic_action_content_edit);
            MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            int itemId = item.getItemId();

            // Known ids are consumed here; other ids, or an exception in a handler, fall through
            // to the superclass.
            if (itemId == 9004) {
                promptToDelete();
                return true;
            } else if (itemId == 9005) {
                startEditing();
                return true;
            } else if (itemId == 9013) {
                openFieldSettings();
                return true;
            }
        } catch (Exception e) {

        }

        return super.onOptionsItemSelected(item);
    }

    public void setObtainLocationOnOpen(boolean obtainLocationOnOpen) {
        this.obtainLocationOnOpen = obtainLocationOnOpen;
    }

    public void obtainLocation(final LabelValueControl currentControl,
                               LocationHelper.GetLatLongTypeEnum latitudeObtainLatLongType,
                               LocationHelper.GetLatLongTypeEnum chainageObtainLatLongType) {
        // Stores the target control first, so the result is written into that control's column.
        this.currentControl = currentControl;
        obtainLocation(latitudeObtainLatLongType, chainageObtainLatLongType);
    }

    public void obtainLocation(LocationHelper.GetLatLongTypeEnum obtainLatLongType) {
        obtainLocation(obtainLatLongType, obtainLatLongType);
    }

    public void obtainLocation(LocationHelper.GetLatLongTypeEnum obtainLatLongType, LocationHelper.GetLatLongTypeEnum chainageObtainLatLongType) {
        // A second request while one is pending is refused with an alert, and the pending request
        // is left running.
        if (getIsObtainingLatLng()) {
            AlertHelper.showAlert(getActivity(), "Already obtaining current location", "Please wait until your current location has been obtained");
            return;
        }

        // Recorded before the request, because the chainage callback reads it only after a point
        // is chosen.
        setChainageType(chainageObtainLatLongType);

        obtainLocation(obtainLatLongType, new ObjectCallback<LocationHelper.ObtainLocationResult>() {
            @Override
            public void listen(LocationHelper.ObtainLocationResult locationResult) {
                handleLatLngObtained(locationResult);
            }
        });
    }

    protected void obtainLocation(ObjectCallback<LocationHelper.ObtainLocationResult> callback) {
        // Always uses UpdateLocation with the caller's own callback; this path does not check the
        // pending-request flag or change chainageType.
        obtainLocation(LocationHelper.GetLatLongTypeEnum.UpdateLocation, callback);
    }

    private void obtainLocation(LocationHelper.GetLatLongTypeEnum obtainLatLongType, ObjectCallback<LocationHelper.ObtainLocationResult> callback) {
        // With GPS off, the alert is shown at most once and the pending flag is never set.
        if (getIsGpsDisabled()) {
            showGpsDisabledMessageIfNecessary();
            return;
        }

        // Without the location permission, ask for it and stop; the location is not obtained this time
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_DENIED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    0);
            return;
        }

        // Set only once GPS and permission checks have passed, just before LocationHelper is
        // asked.
        setIsObtainingLatLng(true);
        LocationHelper helper = new LocationHelper(getActivity(), null);
        helper.obtainLocation(obtainLatLongType, callback);
    }

    protected void handleLatLngObtained(LocationHelper.ObtainLocationResult result) {
        // Cleared even for a null result, so a failed attempt does not block the next request.
        setIsObtainingLatLng(false);

        if (result == null) {
            return;
        }

        handleLatLngObtained(result.obtainLatLngType, LocationHelper.getLatLng(result.location), currentControl);
    }

    protected void handleLatLngObtained(LocationHelper.GetLatLongTypeEnum obtainLocationType, LatLng updateLocationLatLng, LabelValueControl currentControl) {
        // Cleared again here because setLatLng calls this overload directly, without going through
        // the other one.
        setIsObtainingLatLng(false);

        if (object == null) {
            return;
        }

        this.updateLocationLatLng = updateLocationLatLng;
        this.obtainLocationType = obtainLocationType;

        if (getObject() instanceof LatLngDbObject) {
            // Only UpdateLocation results are written into the object, into the current control's
            // column or into "LatLng" when there is none.
            if (this.obtainLocationType == LocationHelper.GetLatLongTypeEnum.UpdateLocation) {
                LatLngDbObject object = (LatLngDbObject) getObject();
                String columnName = currentControl == null ? "LatLng" : currentControl.getId();
                DataUpdate dataUpdate = object.setLatLng(columnName, this.updateLocationLatLng);
                handleDataUpdate(dataUpdate);
                if (currentControl != null) {
                    updateViewFromObject(currentControl);
                }
            }
        }

        // The chainage prompt is offered for any result type, as long as the object has chainage
        // and the chainage database exists.
        if (getObject() instanceof ChainageDbObject) {
            if (getChainageDbExists()) {
                ChainagePoint.promptForChainageIfRequired(getActivity(), getAppSettings(), this.updateLocationLatLng, getChainagePointCallback());
            }
        }

        if (locationUpdatedCallback == null) {
            return;
        }

        // The host hears the new position even when it was not written into the object.
        locationUpdatedCallback.listen(updateLocationLatLng);
    }

    private ObjectCallback<ChainagePoint> getChainagePointCallback() {
        if (chainagePointCallback == null) {
            chainagePointCallback = new ObjectCallback<ChainagePoint>() {
                @Override
                public void listen(ChainagePoint chainagePoint) {
                    // Reads obtainLocationType when a point is chosen, so it sees the type of the
                    // latest location result.
                    handleChainagePointSelected(chainagePoint, obtainLocationType);
                }
            };
        }

        return chainagePointCallback;
    }

    protected boolean getChainageDbExists() {
        if (chainageDbExists == null) {
            // Checked once and cached for the fragment's life.
            chainageDbExists = ChainagePoint.chainageDbExists(getActivity());
        }

        return chainageDbExists;
    }

    private boolean getIsGpsDisabled() {
        if (isGpsDisabled == null) {
            isGpsDisabled = !LocationHelper.isGpsEnabled(getActivity());
        }

        return isGpsDisabled;
    }

    private boolean getHasDisplayedGpsDisabledMessage() {
        return hasDisplayedGpsDisabledMessage;
    }

    private boolean getIsObtainingLatLng() {
        return isObtainingLatLng;
    }

    private void setIsObtainingLatLng(boolean obtainingLatLng) {
        isObtainingLatLng = obtainingLatLng;
    }

    private void showGpsDisabledMessageIfNecessary() {
        if (getHasDisplayedGpsDisabledMessage()) {
            return;
        }

        AlertHelper.showAlert(getActivity(), "GPS is disabled", "Enable the GPS provider to obtain your current location");
        hasDisplayedGpsDisabledMessage = true;
    }

    public LocationHelper.GetLatLongTypeEnum getChainageType() {
        return chainageType;
    }

    public void setChainageType(LocationHelper.GetLatLongTypeEnum chainageType) {
        this.chainageType = chainageType;
    }

    protected void handleChainagePointSelected(ChainagePoint selectedPoint, LocationHelper.GetLatLongTypeEnum obtainLatLngType) {
        if (selectedPoint == null) {
            return;
        }

        if (getObject() instanceof ChainageDbObject) {
            if (getChainageDbExists()) {
                ChainageDbObject object = (ChainageDbObject) getObject();
                LocationHelper.GetLatLongTypeEnum chainageType = getChainageType();

                if (chainageType == LocationHelper.GetLatLongTypeEnum.UpdateLocation) {
                    // For UpdateLocation, the current control's displayed value is also passed
                    // through handleValueChange, which refreshes validity and title and calls the
                    // host hook.
                    object.updateChainage(getAppSettings(), selectedPoint, chainageType, true);
                    if (currentControl != null)
                        handleValueChange(currentControl);
                } else {
                    object.updateChainage(getAppSettings(), selectedPoint, chainageType, true);
                }

                // Chainage can touch several columns, so every view is redrawn.
                updateAllViews();
            }
        }
    }

    public boolean getChainageEnabled() {
        if (chainageEnabled == null) {
            // True only if the settings enable chainage and the chainage database exists; it is
            // cached separately from chainageDbExists.
            chainageEnabled = getAppSettings().applicationHasChainage() && ChainagePoint.chainageDbExists(getActivity());
        }

        return chainageEnabled;
    }

    private View.OnClickListener getSaveListener() {
        if (saveListener == null) {
            saveListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleSaveClick();
                }
            };
        }

        return saveListener;
    }

    private void handleSaveClick() {
        // A host hook replaces the built-in validation and save entirely.
        if (handleSaveClickCallback == null) {
            saveObject();
        } else {
            handleSaveClickCallback.listen();
        }
    }

    private View.OnClickListener getCancelListener() {
        if (cancelListener == null) {
            cancelListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleCancelClick();
                }
            };
        }

        return cancelListener;
    }

    private void handleCancelClick() {
        if (getAppSettings().isDetailedLoggingEnabledForCurrentPublication()) {
            getAppSettings().writeDetailedLogEntryForCurrentPublication(
                    getObject().getServerTableName(),
                    getObject().getIdValue(getActivity()),
                    getObject().toString(),
                    "Cancel Changes",
                    "");
        }

        // The discard hook runs first. If the activity is finishing after it, editing mode and the
        // location listener are left alone.
        discardChanges();

        if (!getActivity().isFinishing()) {
            stopEditing();

            if (getObject() instanceof LatLngDbObject && getLocationUpdatedListener() != null) {
                LatLngDbObject object = (LatLngDbObject) getObject();
                // The host gets the object's position after discarding, so it sees the LatLng as
                // it now stands.
                getLocationUpdatedListener().listen(object.getLatLng());
            }
        }
    }

    private List<ColumnBusinessRule> getBusinessRules() {
        // Not cached: business rules are read from the default database on every call.
        return getObject().getBusinessRules(getAppSettings(), getDatabase());
    }

    public void saveObject() {
        boolean okToContinue = true;

        List<String> messages = getObject().getValidationMessages(getAppSettings(), getDisplayRules(), getMustCaptureLatLng(), getIsNewEntry());

        // Any error blocks saving. The alert is skipped while the activity is finishing, and
        // either way nothing is saved.
        if (messages != null && messages.size() > 0) {
            okToContinue = false;

            if (!getActivity().isFinishing()) {
                // For example, one error gives "There is 1 unresolved issue." and three give
                // "There are 3 unresolved issues.".
                String message = String.format("There %s %d unresolved issue%s. Please resolve these before saving",
                        (messages.size() == 1 ? "is" : "are"),
                        messages.size(),
                        (messages.size() == 1 ? "" : "s"));

                AlertHelper.showAlert(getActivity(), "Unresolved Issues", message);
            }
        }

        if (okToContinue) {
            List<String> warningMessages = getObject().getWarningMessages(getAppSettings(), getBusinessRules());

            // Warnings do not block saving outright; the save runs only if the user picks Yes, and
            // No does nothing.
            if (warningMessages != null && warningMessages.size() > 0) {
                okToContinue = false;
                String message = "";

                // Warnings are joined one per line; for example "A" and "B" give "A\nB\n\nSave
                // anyway?".
                for (String warning : warningMessages) {
                    if (TextUtils.isEmpty(message)) {
                        message = warning;
                    } else {
                        message = String.format("%s\n%s", message, warning);
                    }
                }

                DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        performSave();
                    }
                };

                message = message + "\n\nSave anyway?";

                AlertHelper.showYesNoAlert(getActivity(), "Warning", message, "Yes", yesListener, "No", null);
            }
        }

        // Reached as true only when there were no errors and no warnings.
        if (okToContinue) {
            performSave();
        }
    }

    private void performSave() {
        ProgressDialog dialog = null;
        boolean saved = false;

        try {
            if (getAppSettings().isDetailedLoggingEnabledForCurrentPublication()) {
                getAppSettings().writeDetailedLogEntryForCurrentPublication(
                        getObject().getServerTableName(),
                        getObject().getIdValue(getActivity()),
                        getObject().toString(),
                        "Before Save Changes",
                        "");
            }

            // The before-save hook runs inside the try, so an exception from it is handled like a
            // save failure.
            beforeSaveChanges();

            // Indeterminate and not cancelable, so the user cannot dismiss it while the object
            // saves.
            dialog = ProgressDialog.show(getActivity(), "Saving", null, true, false);

            getObject().save(getAppSettings());

            dialog.dismiss();

            // If the after-save hook throws, the object is already saved but saved stays false, so
            // editing mode continues.
            afterSaveChanges();

            saved = true;

            if (getAppSettings().isDetailedLoggingEnabledForCurrentPublication()) {
                getAppSettings().writeDetailedLogEntryForCurrentPublication(
                        getObject().getServerTableName(),
                        getObject().getIdValue(getActivity()),
                        getObject().toString(),
                        "After Save Changes",
                        "");
            }
        } catch (Exception ex) {
            if (getAppSettings().isDetailedLoggingEnabledForCurrentPublication()) {
                getAppSettings().writeDetailedLogEntryForCurrentPublication(
                        getObject().getServerTableName(),
                        getObject().getIdValue(getActivity()),
                        getObject().toString(),
                        "Save Error",
                        ex.getMessage());
            }

            // The dialog exists only if the failure came after it was shown.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            AlertHelper.showAlert(getActivity(), "Error occured", ex.getMessage());
        }

        // Editing stops only after a successful save, but the location listener is told the
        // object's position whether or not the save succeeded.
        if (!getActivity().isFinishing()) {
            if (saved) {
                stopEditing();
            }

            if (getObject() instanceof LatLngDbObject) {
                if (getLocationUpdatedListener() != null) {
                    LatLngDbObject object = (LatLngDbObject) getObject();
                    getLocationUpdatedListener().listen(object.getLatLng());
                }
            }
        }
    }

    private void discardChanges() {
        if (discardChangesCallback == null) {
            return;
        }

        discardChangesCallback.listen();
    }

    private void beforeSaveChanges() {
        if (beforeSaveChangesCallback == null) {
            return;
        }

        beforeSaveChangesCallback.listen();
    }

    private void afterSaveChanges() {
        if (saveChangesCallback == null) {
            return;
        }

        saveChangesCallback.listen();
    }

    public boolean getAllowEdit() {
        return allowEdit;
    }

    public void setAllowEdit(boolean allowEdit) {
        this.allowEdit = allowEdit;
    }

    public boolean getAllowDelete() {
        return allowDelete;
    }

    public void setAllowDelete(boolean allowDelete) {
        this.allowDelete = allowDelete;
    }

    private void promptToDelete() {
        if (getAllowDelete()) {
            // The object shows its own confirmation, and confirming leads to deleteObject.
            getObject().promptDelete(getActivity(), null, getConfirmDeleteListener());
        }
    }

    private DialogInterface.OnClickListener getConfirmDeleteListener() {
        if (confirmDeleteListener == null) {
            confirmDeleteListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handleConfirmDelete();
                }
            };
        }

        return confirmDeleteListener;
    }

    private void handleConfirmDelete() {
        deleteObject();
    }

    private void deleteObject() {
        // Checks the delete permission again, then logs, deletes, shows the deleted message and
        // closes the activity.
        if (getAllowDelete()) {
            if (getAppSettings().isDetailedLoggingEnabledForCurrentPublication()) {
                getAppSettings().writeDetailedLogEntryForCurrentPublication(
                        getObject().getServerTableName(),
                        getObject().getIdValue(getActivity()),
                        getObject().toString(),
                        "Delete",
                        "");
            }

            getObject().delete(getAppSettings());
            getObject().showDeletedMessage(getView());
            getActivity().finish();
        }
    }

    protected void startEditing() {
        handleEditingChange(true);
    }

    protected void stopEditing() {
        handleEditingChange(false);
    }

    private void handleEditingChange(boolean isEditing) {
        // Order matters: the flag is set first, so the button bar, the control enabling and the
        // rebuilt menu all read the new mode.
        setIsEditing(isEditing);
        updateEditButtonVisibility();
        viewListControl.setIsEnabled(getIsEditing());

        // Forces onCreateOptionsMenu to run again so the edit item matches the new mode.
        getActivity().invalidateOptionsMenu();

        if (editingChangedCallback == null) {
            return;
        }

        editingChangedCallback.listen();
    }

    public void setEditingChangedListener(Callback callback) {
        this.editingChangedCallback = callback;
    }

    public void setLatLng(LatLng latLng) {
        // The target is looked up by the "LatLng" column, and a null result falls back to that
        // same column name when writing.
        currentControl = viewListControl.getView("LatLng");
        handleLatLngObtained(LocationHelper.GetLatLongTypeEnum.UpdateLocation, latLng, currentControl);
    }

    private void showContextMenu(LabelValueControl view) {
        ViewGroup rootView = view.getRootLayout();

        // The control's root layout is registered on each long press and tagged with the column
        // id; onCreateContextMenu reads the tag back.
        registerForContextMenu(rootView);
        rootView.setTag(view.getId());
        rootView.showContextMenu();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Views without a column tag get no menu.
        if (v == null || v.getTag() == null) {
            return;
        }

        String columnName = (String) v.getTag();

        createContextMenu(menu, viewListControl.getView(columnName));

        super.onCreateContextMenu(menu, v, menuInfo);
    }

    private void createContextMenu(ContextMenu menu, LabelValueControl view) {
        if (view == null) {
            return;
        }

        String columnName = view.getId();
        String label = view.getLabel();
        // The header shows the stored default state, and the items offer to set or clear it.
        String defaultValue = getObject().getDefaultValue(getAppSettings(), view.getId());

        // For example, label "Depth" with no default gives the header "Depth\n(no default set)";
        // with a default it gives "Depth Default Value".
        String title = String.format("%s Default Value", view.getLabel());

        if (TextUtils.isEmpty(defaultValue)) {
            title = String.format("%s\n(no default set)", label);
        }

        menu.setHeaderTitle(title);

        // Both items carry the column name in an Intent extra so onContextItemSelected can find
        // the control again.
        Intent intent = new Intent();
        intent.putExtra("ColumnName", columnName);
        String value = getObject().getStringValue(getActivity(), view.getId());
        if (TextUtils.isEmpty(value)) {
            // An empty current value shows as [blank]; otherwise it is quoted, for example 'Set to
            // '12''.
            value = "[blank]";
        } else {
            value = String.format("'%s'", value);
        }
        menu.add(0, 9007, 0, String.format("Set to %s", value)).setIntent(intent);

        // The clear item is offered only when a default already exists.
        if (!TextUtils.isEmpty(defaultValue)) {
            menu.add(0, 9001, 1, String.format("Clear (currently '%s')", defaultValue)).setIntent(intent);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Intent intent = item.getIntent();
        // An item without the extra leaves the column name empty, and both handlers do nothing
        // when the lookup gives a null control.
        String columnName = "";

        if (intent != null && intent.hasExtra("ColumnName")) {
            columnName = intent.getStringExtra("ColumnName");
        }

        LabelValueControl view = viewListControl.getView(columnName);

        switch (item.getItemId()) {
            case 9007:
                handleSetDefaultValueSelected(view);
                return true;
            case 9001:
                handleClearDefaultValueSelected(view);
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    private void handleSetDefaultValueSelected(LabelValueControl view) {
        if (view == null) {
            return;
        }

        String columnName = view.getId();
        // The current value, which may be empty or null, becomes the stored default for this
        // column.
        String value = getObject().getStringValue(getActivity(), columnName);
        getObject().setDefaultValue(getAppSettings(), columnName, value);
        String toast = String.format("'%s' default set to %s", view.getLabel(), value);
        ToastHelper.showShortToast(getView(), toast);
    }

    private void handleClearDefaultValueSelected(LabelValueControl view) {
        if (view == null) {
            return;
        }

        String columnName = view.getId();
        // Storing null removes the default for this column.
        getObject().setDefaultValue(getAppSettings(), columnName, null);
        String toast = String.format("'%s' default cleared", view.getLabel());
        ToastHelper.showShortToast(getView(), toast);
    }

    public void updateValue(LabelValueControl control, String newValue) {
        // Lets the host set a value through the same path as a user edit and then redraw that
        // control.
        handleValueChange(control, newValue);
        updateViewFromObject(control);
    }

    public void setValueChangeCallback(ObjectCallback<LabelValueControl> callback) {
        this.valueChangeCallback = callback;
    }
}
