/*
 * Adapts the generic money-object list dialog to the resource lines of one Damage: it supplies
 * settings, builds new DamageResource lines from a chosen EventResource, and runs the
 * event-resource lookup. performLookup first checks that the event-resource table exists locally
 * and shows a synchronisation alert if it does not. Otherwise it asks the parent damage's Event to
 * show its resource list, and the chosen row id is loaded and passed to the base class's callback.
 * Two fixed strings supply the dialog title and the item label.
 */
package com.albevia.recover.damage;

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

/****
 * Dialog for selecting Damage Resources
 *  <br />
 *
 *  <ul><strong>Inherits:</strong>
 *    <li>{@link MoneyObjectListDialogFragment}&lt<code>{@link Damage}, {@link DamageResource},
 *    {@link EventResource}, {@link RecoverSettings}</code>&gt</li>
 *  </ul>
 * <br />
 *
 *  <ul><strong>Static Methods: (public)</strong>
 *  </ul>
 *
 *  <ul><strong>Methods: (public)</strong>
 *    <li>{@link DamageResourcesDialogFragment#DamageResourcesDialogFragment DamageResourcesDialogFragment(Damage, List, ObjectCallback, boolean, boolean)}</li>
 *    <li>{@link DamageResourcesDialogFragment#performLookup performLookup(ObjectCallback)}</li>
 *    <li>{@link DamageResourcesDialogFragment#create create(RecoverSettings, EventResource, double)}</li>
 *    <li>{@link DamageResourcesDialogFragment#createSettings createSettings()}</li>
 *    <li>{@link DamageResourcesDialogFragment#getLabelSingle getLabelSingle()}</li>
 *    <li>{@link DamageResourcesDialogFragment#getTitle getTitle()}</li>
 *  </ul>
 *
 ****/
public class DamageResourcesDialogFragment
        extends MoneyObjectListDialogFragment<Damage, DamageResource, EventResource, RecoverSettings> {

    public DamageResourcesDialogFragment(Damage possibleParent,
                                                 List<DamageResource> possibleMoneyObjects,
                                                 ObjectCallback<List<DamageResource>> moneyObjectsChangedCallback,
                                                 boolean readOnly, boolean toggleOnChange) {
        // Passes the parent damage, its current lines, the change callback and the readOnly and
        // toggleOnChange flags to the base dialog unchanged.
        super(possibleParent, possibleMoneyObjects, moneyObjectsChangedCallback, readOnly, toggleOnChange);
    }

    @Override
    public RecoverSettings createSettings() {
        // Each call builds a new RecoverSettings from the hosting activity.
        return new RecoverSettings(getActivity());
    }

    @Override
    public DamageResource create(RecoverSettings settings, EventResource possibleMoneyObjectInfo, double quantity) {
        // The parent damage becomes the new line's damage, so a parent must be set before any line
        // is created.
        return new DamageResource(settings, getParentObject(), possibleMoneyObjectInfo, quantity);
    }

    @Override
    public void performLookup(final ObjectCallback<EventResource> lookupCallback) {
        SQLiteDatabase database = getDatabase();
        // Without the local event-resource table there is nothing to pick from, so the user is
        // told to synchronise and no lookup starts.
        if (!DbObject.tableExistsLocally(database, EventResource.getObjectTableName())) {
            AlertHelper.showSynchronisationRequiredAlert(getActivity(), "Event Resources");
        } else {
            Damage damage = getParentObject();

            // The list on offer comes from the parent damage's event, not from every resource in
            // the table.
            Event event = damage.getEvent(database);
            LookupListener listener = new LookupListener() {
                @Override
                public void onItemSelected(long id, String value) {
                    // Only the selected row id is used; the display value is ignored.
                    handleLookupObjectSelected(lookupCallback, id);
                }
            };
            event.lookupEventResources(getSettings(), getActivity(), listener);
        }
    }

    /**
     * The event resource is loaded by id before the callback is checked. A null callback means the
     * selection is dropped.
     */
    private void handleLookupObjectSelected(ObjectCallback<EventResource> callback, long id) {
        EventResource eventResource = EventResource.get(getDatabase(), id);
        if (null == callback) {
            return;
        }
        callback.listen(eventResource);
    }

    @Override
    public String getLabelSingle() {
        // The label for a single item, while getTitle gives the plural dialog title.
        return "Resource";
    }

    @Override
    public String getTitle() {
        return "Resources";
    }

    /**
     * A callback shape that receives a list of RestorationResource objects.
     */
    public interface RestorationResourcesDoneListener {
        void listen(List<RestorationResource> restorationResources);
    }
}
