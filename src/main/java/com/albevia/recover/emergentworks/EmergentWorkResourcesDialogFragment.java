/*
 * Specialises MoneyObjectListDialogFragment to edit the EmergentWorkResource rows of one
 * EmergentWork, choosing new rows from the EventResources of the work's event. performLookup opens
 * the event's resource lookup. The selected id is loaded as an EventResource and handed to the
 * callback, and create builds a row from such a resource and a quantity. If the EventResource
 * table is not yet in the local database, a synchronisation alert is shown and no lookup starts.
 */
package com.albevia.recover.emergentworks;

import android.database.sqlite.SQLiteDatabase;

import com.albevia.common.helpers.AlertHelper;
import com.albevia.common.listeners.LookupListener;
import com.albevia.fibre.dbobjects.DbObject;
import com.albevia.fibre.fragments.MoneyObjectListDialogFragment;
import com.albevia.fibre.listeners.ObjectCallback;
import com.albevia.recover.classes.RecoverSettings;
import com.albevia.recover.event.Event;
import com.albevia.recover.event.EventResource;
import com.albevia.recover.restorationwork.RestorationResource;

import java.util.List;

public class EmergentWorkResourcesDialogFragment  extends MoneyObjectListDialogFragment<EmergentWork, EmergentWorkResource, EventResource, RecoverSettings> {

    public EmergentWorkResourcesDialogFragment(EmergentWork parentObject, List<EmergentWorkResource> items, ObjectCallback<List<EmergentWorkResource>> doneListener, boolean isEditing, boolean allowEdit) {
        super(parentObject, items, doneListener, isEditing, allowEdit);
    }

    @Override
    public RecoverSettings createSettings() {
        // Settings are built from the hosting activity, so this needs the fragment to be attached.
        return new RecoverSettings(getActivity());
    }

    @Override
    public EmergentWorkResource create(RecoverSettings settings, EventResource eventResource, double quantity) {
        // Passing the parent work makes the new row take its EmergentWorkID as well as the chosen
        // resource's name, type, unit and rate.
        EmergentWorkResource emergentWorkResource = new EmergentWorkResource(settings, getParentObject(), eventResource, quantity);
        return emergentWorkResource;
    }

    @Override
    public String getTitle() {
        return "Resources";
    }

    @Override
    public String getLabelSingle() {
        return "Resource";
    }


    @Override
    public void performLookup(final ObjectCallback<EventResource> callback) {
        EmergentWork emergentWork = getParentObject();
        SQLiteDatabase db = getDatabase();
        // The lookup reads local EventResources, so the table's presence is checked first.
        if (! DbObject.tableExistsLocally(db, EventResource.getObjectTableName())) {
            AlertHelper.showSynchronisationRequiredAlert(getActivity(), "Event Resources");
            return;
        }
        // The listener receives the chosen row's numeric id; locationText is not used.
        LookupListener listener = new LookupListener() {
            @Override
            public void onItemSelected(long newValue, String locationText) {
                handleLookupObjectSelected(callback, newValue);
            }
        };
        Event event = emergentWork.getEvent(db);
        event.lookupEventResources(getSettings(), getActivity(), listener);

    }

    private void handleLookupObjectSelected(ObjectCallback<EventResource> listener, long newValue) {
        SQLiteDatabase db = getDatabase();
        // The resource is loaded by numeric id before the callback is checked; with a null
        // callback the result is dropped.
        EventResource resource = EventResource.get(db, newValue);
        if (listener == null) return;
        listener.listen(resource);
    }

    public interface RestorationResourcesDoneListener {
        void listen(List<RestorationResource> resources);
    }

}
