/*
 * Shows a dialog that lists the treatment type line items of one RestorationWork and lets the user
 * add more, relying on the generic money-object list fragment for display and editing. To add an
 * item, performLookup opens a picker over the treatment types of the parent work's event; the
 * chosen row is loaded by its ID and handed back through the callback, and create then builds a
 * RestorationWorkTreatmentType from it with the entered quantity.
 */
package com.albevia.recover.restorationwork;

import android.os.Bundle;
import android.widget.TextView;

import com.albevia.common.helpers.AlertHelper;
import com.albevia.common.listeners.LookupListener;
import com.albevia.fibre.dbobjects.DbObject;
import com.albevia.fibre.fragments.MoneyObjectListDialogFragment;
import com.albevia.fibre.listeners.ObjectCallback;
import com.albevia.recover.R;
import com.albevia.recover.classes.RecoverSettings;
import com.albevia.recover.event.Event;
import com.albevia.recover.event.EventTreatmentType;

import java.util.List;

public class RestorationWorkTreatmentTypesDialogFragment extends MoneyObjectListDialogFragment<RestorationWork, RestorationWorkTreatmentType, EventTreatmentType, RecoverSettings>
{
    public RestorationWorkTreatmentTypesDialogFragment(RestorationWork parentObject, List<RestorationWorkTreatmentType> passedInObjects,
                                             ObjectCallback<List<RestorationWorkTreatmentType>> resourcesDoneListener, boolean allowAdditionalObjects, boolean allowDeleteObjects)
    {
        super(parentObject, passedInObjects, resourcesDoneListener, allowAdditionalObjects, allowDeleteObjects);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // The layout may not contain this view, in which case the default label is left alone.
        TextView resourcesLabel = (TextView) getView().findViewById(R.id.resource_name);
        if(resourcesLabel == null)
            return;

        resourcesLabel.setText("Treatment Type");
    }

    @Override
    public RecoverSettings createSettings() {
        return new RecoverSettings(getActivity());
    }

    @Override
    public RestorationWorkTreatmentType create(RecoverSettings settings, EventTreatmentType lookupObject, double quantity) {
        return new RestorationWorkTreatmentType(settings, getParentObject(), lookupObject, quantity);
    }

    @Override
    public void performLookup(final ObjectCallback<EventTreatmentType> callback)
    {
        // Without the synchronised Event Treatment Types table there is nothing to pick from, so
        // the user is told to synchronise and the callback is never called.
        if(!DbObject.tableExistsLocally(getDatabase(), EventTreatmentType.getObjectTableName()))
        {
            AlertHelper.showSynchronisationRequiredAlert(getActivity(), "Event Treatment Types");
            return;
        }

        LookupListener listener = new LookupListener() {
            @Override
            public void onItemSelected(long itemId, String itemLabel)
            {
                handleLookupObjectSelected(callback, itemId);
            }
        };
        RestorationWork parentObject = getParentObject();
        // The parent work must resolve to an event in the local database, since the result is used
        // without a null check.
        Event event = parentObject.getEvent(getDatabase());
        event.lookupEventTreatmentTypes(getSettings(), getActivity(), listener);
    }

    private void handleLookupObjectSelected(ObjectCallback<EventTreatmentType> objectCallback, long itemId)
    {
        // The row is loaded before the callback check, and whatever get returns for the ID,
        // including null, is passed on unchanged.
        EventTreatmentType treatmentType = EventTreatmentType.get(getDatabase(), Long.valueOf(itemId));

        if(objectCallback == null)
            return;

        objectCallback.listen(treatmentType);
    }

    @Override
    public String getLabelSingle()
    {
        return "Treatment Type";
    }

    @Override
    public String getTitle()
    {
        return "Treatment Types";
    }

    /**
     * Callback shape for passing back a list of RestorationResource objects; this fragment's
     * constructor takes an ObjectCallback instead.
     */
    public interface RestorationResourcesDoneListener
    {
        void listen(List<RestorationResource> resources);
    }
}
