/*
 * Dialog for editing the list of resources on one restoration work, built on the generic
 * money-object list dialog. The parent work and the starting list come in through the constructor,
 * and the edited list goes back through the callback. Adding an entry runs a lookup over the
 * parent work's event resources, and create turns the chosen one into a new RestorationResource
 * for that work.
 */
package com.albevia.recover.restorationwork;

import com.albevia.common.helpers.AlertHelper;
import com.albevia.common.listeners.LookupListener;
import com.albevia.fibre.dbobjects.DbObject;
import com.albevia.fibre.fragments.MoneyObjectListDialogFragment;
import com.albevia.fibre.listeners.ObjectCallback;
import com.albevia.recover.classes.RecoverSettings;
import com.albevia.recover.event.EventResource;

import java.util.List;

public class RestorationResourcesDialogFragment extends MoneyObjectListDialogFragment<RestorationWork, RestorationResource, EventResource, RecoverSettings> {

    // -- CONSTRUCTORS
    public RestorationResourcesDialogFragment(RestorationWork treatmentZone, List<RestorationResource> treatmentTypes, ObjectCallback<List<RestorationResource>> callback, boolean isEditing, boolean viewAllData) {
        super(treatmentZone, treatmentTypes, callback, isEditing, viewAllData);
    }

    // -- SETTINGS
    @Override
    public RecoverSettings createSettings() {
        return new RecoverSettings(getActivity());
    }

    @Override
    public String getLabelSingle() {
        return "Resource";
    }

    @Override
    public RestorationResource create(RecoverSettings settings, EventResource source, double defaultQuantity) {

        // Ties the new resource to the parent work and copies the name, type, unit and rate from
        // the chosen event resource.
        return new RestorationResource(settings, this.getParentObject(), source, defaultQuantity);
    }

    @Override
    public String getTitle() {
        return "Resources";
    }

    @Override
    public void performLookup(final ObjectCallback<EventResource> callback) {

        // When the event resources table is absent locally, a synchronisation alert is shown and
        // the callback is never called.
        if (!DbObject.tableExistsLocally(this.getDatabase(), EventResource.getObjectTableName())){
            AlertHelper.showSynchronisationRequiredAlert(getActivity(), "Event Resources");
            return;
        }

        LookupListener listener = new LookupListener() {
            @Override
            public void onItemSelected(long objectId, String description) {

                handleLookupObjectSelected(callback, objectId);
            }
        };

        // The lookup lists only the resources of the parent work's own event.
        this.getParentObject().getEvent(this.getDatabase()).lookupEventResources(getSettings(), this.getActivity(), listener);
    }

    private void handleLookupObjectSelected(ObjectCallback<EventResource> callback, long objectId) {
        // Turns the selected row id into an EventResource and passes it to the callback, if one
        // was given.
        EventResource object = EventResource.get(this.getDatabase(), objectId);
        if (callback == null) {
            return;
        }

        callback.listen(object);
    }

    public interface RestorationResourcesDoneListener {

        void listen(List<RestorationResource> resources);
    }

}
