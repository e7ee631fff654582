/*
 * Base activity that opens one database row in a detail fragment for viewing or editing. The row
 * id and new-entry flag arrive as intent extras written by createIntent. The object is loaded
 * lazily from the settings' default database, using the class of a blank object that the subclass
 * supplies. onCreate places the fragment and works out the starting edit state;
 * setupDetailsFragment then gives the fragment its settings, display rules, permissions and
 * listeners, which route save, discard, lookup and editing events back to this activity and its
 * subclass hooks. Settings, row id, new-entry flag, object and display rules are each cached in a
 * field on first use.
 */
package com.albevia.fibre.activities;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.albevia.common.helpers.AlertHelper;
import com.albevia.common.helpers.MenuHelper;
import com.albevia.fibre.classes.FibreSettings;
import com.albevia.fibre.dbobjects.DbObject;
import com.albevia.fibre.fragments.DbObjectDetailFragment;
import com.albevia.fibre.mvc.LabelValueControl;
import com.albevia.fibre.mvc.ValueDisplayRule;
import com.albevia.shared.R;

import java.util.List;

public abstract class DbObjectActivityBase<T extends DbObject, S extends FibreSettings> extends AppCompatActivity {

    public static final String TAG = "LatLngDbObjectActivityBase";
    private S appSettings;
    private DbObjectDetailFragment<T, S> detailsFragment;
    private T object;
    private T blankObject;
    private List<ValueDisplayRule> displayRules;

    private Long rowId;
    private Boolean isNewEntry;
    private boolean isEditing;

    private boolean startupInEditMode;

    /**
     * The keys "Item" and "NewEntry" must match those read by getRowId and getIsNewEntry.
     */
    public static Intent createIntent(Context context, Class<?> clz, long rowId, boolean isNewEntry) {
        Intent intent = new Intent(context, clz);
        intent.putExtra("Item", rowId);
        intent.putExtra("NewEntry", isNewEntry);
        return intent;
    }

    protected boolean shouldCloseAfterSave() {
        // Only new entries close after saving, and only when the settings ask for it; an existing
        // row stays open whatever the setting.
        return getIsNewEntry() && getAppSettings().getCloseNewObjectAfterSave();
    }

    protected List<ValueDisplayRule> getDisplayRules() {
        if (displayRules == null) {
            // Built once from the loaded object, so the first call also loads the row from the
            // database if that has not happened yet.
            displayRules = getObject().getValueDisplayRules(getAppSettings(), this.getFieldSettingsName(), false);
        }
        return displayRules;
    }

    protected final DbObjectDetailFragment<T, S> getDetailsFragment() {
        if (detailsFragment == null) {
            // One fragment per activity instance; setupDetailsFragment and getAppSettings both
            // configure this same object.
            detailsFragment = new DbObjectDetailFragment<T, S>();
        }
        return detailsFragment;
    }

    private T getBlankObject() {
        if (blankObject == null) {
            // The blank object is used only for its runtime class when the row is loaded.
            blankObject = createBlankObject();
        }
        return blankObject;
    }

    protected long getRowId() {
        // A missing extra gives -1; the boxed field marks that the intent has already been read.
        if (rowId == null) rowId = getIntent().getLongExtra("Item", -1);
        return rowId;
    }

    protected boolean getIsNewEntry() {
        // A missing extra gives false, meaning an existing row.
        if (isNewEntry == null) isNewEntry = getIntent().getBooleanExtra("NewEntry", false);
        return isNewEntry;
    }

    private void handleDiscardChangesCallback() {
        // A new entry was loaded from a row, so discarding it deletes that row and closes; an
        // existing row is reverted by running the hook and reloading it.
        if (getIsNewEntry()) {
            getObject().delete(getAppSettings());
            finish();
        } else {
            handleDiscardChanges();
            reloadObject();
        }
    }

    private void reloadObject() {
        // Clearing the cache makes getObject read the row again, which also reruns
        // handleObjectLoaded.
        object = null;
        getDetailsFragment().setObject(getObject());
    }

    private void handleSaveChangesCallback() {
        // The subclass hook runs first, then shouldCloseAfterSave decides whether to close.
        handleAfterSave();
        if (shouldCloseAfterSave()) {
            finish();
        }
    }

    private void handleHandleSaveClickCallback()
    {
        handleSaveClick();
    }

    /**
     * Overridable; by default it hands saving to the fragment.
     */
    protected void handleSaveClick()
    {
        getDetailsFragment().saveObject();
    }

    protected void handleUpdateTitleCallback()
    {
        updateTitle();
    }

    protected boolean getIsEditing() {
        return isEditing;
    }

    protected void setIsEditing(boolean value) {
        isEditing = value;
    }

    protected boolean getStartupInEditMode() {
        return startupInEditMode;
    }

    protected void setStartupInEditMode(boolean value) {
        startupInEditMode = value;
    }

    public boolean getAllowDelete()
    {
        // Deletion is allowed only when the settings report an admin user.
        return getAppSettings().getIsAdmin();
    }

    protected boolean getAllowCustomiseFieldSettings() {
        return true;
    }

    /**
     * Returns the object for the current row, loading it from the database on first use.
     */
    @SuppressWarnings("unchecked")
    protected T getObject() {
        if (object == null) {
            // Loads by the blank object's runtime class and the intent's row id; the unchecked
            // cast relies on that class being T.
            object = (T) DbObject.getObject(getBlankObject().getClass(), getDatabase(), getRowId());
            // Runs after each load, including reloads after discarding changes.
            handleObjectLoaded();
        }

        return object;
    }

    protected abstract void handleObjectLoaded();

    protected abstract String getLabel();

    protected abstract String getFieldSettingsName();

    protected abstract S createAppSettings();

    protected abstract T createBlankObject();

    protected abstract boolean getAllowEdit();

    protected abstract String[] getDefaultableProperties();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);

        // The fragment is committed first and configured afterwards through its setters, on the
        // same instance.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, getDetailsFragment())
                .commit();

        MenuHelper.enforceOverflowMenu(this);
        updateTitle();

        // The editing state starts from the new-entry flag on a fresh start, and is restored from
        // the saved state after recreation. Startup edit mode then forces editing on in both cases.
        if (savedInstanceState == null) {
            setIsEditing(getIsNewEntry());
        } else {
            // The default covers a saved state that lacks the key.
            setIsEditing(savedInstanceState.getBoolean("IsEditing", getIsNewEntry()));
        }
        if (getStartupInEditMode()) {
            setIsEditing(true);
        }

        setupDetailsFragment();

        // Writes an "Open Window" entry for the loaded object when detailed logging is on for the
        // current publication.
        if (getAppSettings().isDetailedLoggingEnabledForCurrentPublication()) {
            getAppSettings().writeDetailedLogEntryForCurrentPublication(
                    getObject().getServerTableName(),
                    getObject().getIdValue(this),
                    getObject().toString(),
                    "Open Window",
                    "");
        }

    }


    public void updateTitle() {
        setTitle(getLabel());
    }

    /**
     * Performs the default lookup for the supplied label value control.
     */
    protected void handleLookupRequested(LabelValueControl labelValue) {
        getDetailsFragment().performDefaultLookup(labelValue);
    }


    protected abstract void handleBeforeSave();

    protected abstract void handleAfterSave();

    protected abstract void handleDiscardChanges();

    /**
     * Handles the Open requested event raised by the detail view.
     */
    protected abstract void handleOpenRequested(LabelValueControl controlBase);

    protected void handleRefreshRequested(LabelValueControl controlBase) {
        // does nothing by default
    }

    @SuppressWarnings("unchecked")
    protected void setupDetailsFragment() {
        // Repeats what getAppSettings does on first creation, so the fragment gets the settings
        // even when they were built before it.
        getDetailsFragment().setAppSettings(getAppSettings());
        getDetailsFragment().setFieldSettingsName(this.getFieldSettingsName());
        getDetailsFragment().setDisplayRules(getDisplayRules());
        getDetailsFragment().setIsNewEntry(this.getIsNewEntry());
        getDetailsFragment().setAllowCustomiseFieldSettings(getAllowCustomiseFieldSettings());
        getDetailsFragment().setAllowEdit(this.getAllowEdit());
        getDetailsFragment().setAllowDelete(this.getAllowDelete());
        getDetailsFragment().setDefaultableProperties(this.getDefaultableProperties());

        // Some listeners go straight to subclass hooks; others pass through private callbacks that
        // add closing, deleting or reloading.
        getDetailsFragment().setLookupRequestedListener(this::handleLookupRequested);
        getDetailsFragment().setEditingChangedListener(this::handleEditingChanged);
        getDetailsFragment().setDiscardChangesListener(this::handleDiscardChangesCallback);
        getDetailsFragment().setOpenRequestedListener(this::handleOpenRequested);
        getDetailsFragment().setRefreshRequestedListener(this::handleRefreshRequested);

        getDetailsFragment().setBeforeSaveChangesListener(this::handleBeforeSave);
        getDetailsFragment().setHandleSaveClickListener(this::handleHandleSaveClickCallback);
        getDetailsFragment().setSaveChangesListener(this::handleSaveChangesCallback);
        getDetailsFragment().setUpdateTitleListener(this::handleUpdateTitleCallback);
        getDetailsFragment().setViewUpdatedListener(this::handleViewUpdated);

        // The object is given last, after every flag and listener is in place.
        getDetailsFragment().setObject(getObject());

        // Only switches editing on; when the activity is not editing, the fragment's own state is
        // left alone.
        if (getIsEditing()) getDetailsFragment().setIsEditing(true);
    }

    protected void handleViewUpdated(LabelValueControl control)
    {
        //do nothing here.
    }

    @Override
    public void onBackPressed() {
        // Back is refused while editing, so the user must save or cancel first.
        if (getIsEditing()) {
            AlertHelper.showAlert(this,"Editing in progress","Please save or cancel your changes");
        } else {
            super.onBackPressed();
        }
    }


    protected SQLiteDatabase getDatabase() {
        // Every row load goes through the settings' default database.
        return getAppSettings().getDefaultDatabase();
    }

    protected S getAppSettings() {
        if (appSettings == null) {
            appSettings = createAppSettings();
            // Passes new settings to the fragment as soon as they exist, so whichever caller first
            // creates them also configures the fragment.
            getDetailsFragment().setAppSettings(appSettings);
        }
        return this.appSettings;
    }

    private void handleEditingChanged() {
        // Mirrors the fragment's editing flag so onBackPressed and onSaveInstanceState see the
        // current state.
        setIsEditing(getDetailsFragment().getIsEditing());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate after recreation.
        outState.putBoolean("IsEditing", getIsEditing());
    }

    public void refresh() {
        getDetailsFragment().refresh();
    }

    public void updateView(LabelValueControl c) {
        getDetailsFragment().updateViewFromObject(c);
    }

}
