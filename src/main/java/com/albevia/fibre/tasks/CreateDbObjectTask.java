package com.albevia.fibre.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.albevia.fibre.classes.FibreSettings;
import com.albevia.fibre.dbobjects.DbObject;
import com.albevia.fibre.dbobjects.LatLngDbObject;
import com.albevia.fibre.listeners.ObjectCallback;
import com.google.android.gms.maps.model.LatLng;

/**
 * This class is used to create a new DbObject
 * @param <T> The type of DbObject to create
 * @param <S> The type of FibreSettings
 * @param <U> The type of source object to use to create the DbObject
 * Extends AsyncTask<Void, String, T>
 */
public class CreateDbObjectTask<T extends DbObject, U, S extends FibreSettings> extends AsyncTask<Void,String,T> {

    private Class<T> objectClass;
    private U sourceObject;
    private LatLng currentLatLng;
    private ObjectCallback<T> createdCallback;
    private FragmentActivity activity;
    private S settings;
    private ProgressDialog progressDialog;

    private String getTitle(String objectLabel){
        return String.format("Creating %s", objectLabel);
    }

    private String getMessage(String objectLabel){
        return String.format("Please wait while the %s is created. This may take a few moments.", objectLabel);
    }

    /**
     * Constructor
     * @param activity The activity to use as context for dialogs. If null, no dialogs will be displayed
     * @param settings An instance of the S class
     * @param objectClass The Class of the DbObject to be created
     * @param sourceObject The object to be used as the source when updating the updated DbObject
     * @param currentLatLng The lat lng coordinates to be used for the new object's location
     * @param createdCallback A callback to notify when the object has been successfully created. Can be null.
     */
    public CreateDbObjectTask(FragmentActivity activity, S settings, Class<T> objectClass, U sourceObject, LatLng currentLatLng, ObjectCallback<T> createdCallback) {
        super();
        this.activity = activity;
        this.settings = settings;
        this.objectClass = objectClass;
        this.currentLatLng = currentLatLng;
        this.sourceObject = sourceObject;
        this.createdCallback = createdCallback;
    }

    public Context getActivity() {
        return activity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Without an activity no dialog is created, so progressDialog stays null and the progress
        // and post-execute steps skip their dialog work.
        if (getActivity() == null) {
            return;
        }

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setIndeterminate(true);
        // The title starts with the generic label "Entry"; doInBackground replaces it with the
        // table's singular label once the object has been instantiated.
        progressDialog.setTitle(getTitle("Entry"));
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getMessage("Entry"));
        progressDialog.show();
    }

    @Override
    protected void onPostExecute(T dbObject) {
        super.onPostExecute(dbObject);

        if (this.progressDialog != null){
            this.progressDialog.dismiss();
        }

        if (this.createdCallback == null) {
            return;
        }

        // The callback gets null when creation failed, so listeners must handle a null object.
        this.createdCallback.listen(dbObject);
    }

    @Override
    protected void onProgressUpdate(String[] values) {
        super.onProgressUpdate(values);
        if (progressDialog == null){
            return;
        }
        // Only the first published value is used; doInBackground publishes exactly one label.
        String objectLabel = values[0];
        progressDialog.setTitle(getTitle(objectLabel));
        progressDialog.setMessage(getMessage(objectLabel));
    }

    public S getSettings() {
        return settings;
    }

    @Override
    protected T doInBackground(Void... params) {

        T dbObject = null;

        try {

            // The DbObject class needs an accessible no-argument constructor; any failure here is
            // caught below and gives a null result.
            dbObject = objectClass.newInstance();
            publishProgress(dbObject.getTableInfo().labelSingular());
            // Initialisation runs before the lat/lng and source updates, so those updates write
            // over the initial values rather than being overwritten by them.
            dbObject.initialise(getSettings());

            // Update the latlng values if we're dealing with a LatLngDbObject
            if(dbObject instanceof LatLngDbObject){
                ((LatLngDbObject)dbObject).updateLatLng(getSettings(), sourceObject, currentLatLng);
            }

            // Update from the source object
            dbObject.updateFromSourceObject(getSettings(), sourceObject, true);

            // The id is read after both updates, so the log entry records the object's final
            // state.
            if (getSettings().isDetailedLoggingEnabledForCurrentPublication()){
                String detail = sourceObject != null ? String.format("From source object: %s", sourceObject.toString()) : "";
                getSettings().writeDetailedLogEntryForCurrentPublication(dbObject.getServerTableName(), dbObject.getIdValue(getActivity()), dbObject.toString(),"Create new object", detail);
            }

        }catch (Exception ex){

            if (getSettings().isDetailedLoggingEnabledForCurrentPublication()){
                // The object's table and id may not exist yet, so the error entry is logged with
                // empty identifiers.
                getSettings().writeDetailedLogEntryForCurrentPublication("", "", "","Create Error", ex.getMessage());
            }

            Log.e("CreateDbObjectHelper" ,ex.toString());
            // A partly built object is thrown away, so callers only ever receive a fully updated
            // object or null.
            dbObject = null;
        }

        return dbObject;
    }
}
