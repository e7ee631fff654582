/*
 * Adapts the generic money-object list dialog to the treatment-type lines of one Damage: it
 * supplies settings, builds new DamageTreatmentType lines from a chosen EventTreatmentType, and
 * runs the lookup. performLookup first checks that the event treatment-type table exists locally
 * and shows a synchronisation alert if it does not. Otherwise it asks the parent damage's Event to
 * show its treatment types, and the chosen row id is loaded and passed to the base class's
 * callback. After the activity is created, the shared list layout's resource_name header is
 * relabelled to "Treatment Type" wherever that view is present.
 */
package com.albevia.recover.damage;

import android.database.sqlite.SQLiteDatabase;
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
import com.albevia.recover.restorationwork.RestorationResource;

import java.util.List;

/****
 * Dialog for selecting Damage Treatment Types
 *  <br />
 *
 *  <ul><strong>Inherits:</strong>
 *    <li>{@link MoneyObjectListDialogFragment}&lt<code>{@link Damage}, {@link DamageTreatmentType},
 *    {@link EventTreatmentType}, {@link RecoverSettings}</code>&gt</li>
 *  </ul>
 * <br />
 *
 *  <ul><strong>Static Methods: (public)</strong>
 *  </ul>
 *
 *  <ul><strong>Methods: (public)</strong>
 *    <li>{@link DamageTreatmentTypesDialogFragment#DamageTreatmentTypesDialogFragment DamageTreatmentTypesDialogFragment(Damage, List, ObjectCallback, boolean, boolean)}</li>
 *    <li>{@link DamageTreatmentTypesDialogFragment#performLookup performLookup(ObjectCallback)}</li>
 *    <li>{@link DamageTreatmentTypesDialogFragment#create create(RecoverSettings, EventTreatmentType, double)}</li>
 *    <li>{@link DamageTreatmentTypesDialogFragment#createSettings createSettings()}</li>
 *    <li>{@link DamageTreatmentTypesDialogFragment#getLabelSingle getLabelSingle()}</li>
 *    <li>{@link DamageTreatmentTypesDialogFragment#getTitle getTitle()}</li>
 *  </ul>
 *
 ****/
public class DamageTreatmentTypesDialogFragment
        extends MoneyObjectListDialogFragment<Damage, DamageTreatmentType, EventTreatmentType, RecoverSettings> {

    public DamageTreatmentTypesDialogFragment(){
        // A public no-argument constructor lets Android re-create the fragment. The parent and the
        // list are set only by the other constructor.
        super();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The base set-up must run first, so the view and its layout already exist when the header
        // is looked up.
        super.onActivityCreated(savedInstanceState);
        TextView resourceName = (TextView) getView().findViewById(R.id.resource_name);
        // When the layout has no resource_name view, the header is left as it is.
        if (resourceName == null) {
            return;
        }

        resourceName.setText("Treatment Type");

    }

    public  DamageTreatmentTypesDialogFragment(Damage possibleParent,
                                                 List<DamageTreatmentType> possibleMoneyObjects,
                                                 ObjectCallback<List<DamageTreatmentType>> moneyObjectsChangedCallback,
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
    public DamageTreatmentType create(RecoverSettings settings, EventTreatmentType possibleMoneyObjectInfo, double quantity) {
        // The parent damage becomes the new line's damage, so a parent must be set before any line
        // is created.
        return new DamageTreatmentType(settings, getParentObject(), possibleMoneyObjectInfo, quantity);
    }

    @Override
    public void performLookup(final ObjectCallback<EventTreatmentType> lookupCallback) {
        SQLiteDatabase database = getDatabase();
        // Without the local event treatment-type table there is nothing to pick from, so the user
        // is told to synchronise and no lookup starts.
        if (!DbObject.tableExistsLocally(database, EventTreatmentType.getObjectTableName())) {
            AlertHelper.showSynchronisationRequiredAlert(getActivity(), "Event Treatment Types");
        } else {
            Damage damage = getParentObject();

            // The list on offer comes from the parent damage's event, not from every treatment
            // type in the table.
            Event event = damage.getEvent(database);
            LookupListener listener = new LookupListener() {
                @Override
                public void onItemSelected(long id, String value) {
                    // Only the selected row id is used; the display value is ignored.
                    handleLookupObjectSelected(lookupCallback, id);
                }
            };
            event.lookupEventTreatmentTypes(getSettings(), getActivity(), listener);
        }
    }

    /**
     * The event treatment type is loaded by id before the callback is checked. A null callback
     * means the selection is dropped.
     */
    private void handleLookupObjectSelected(ObjectCallback<EventTreatmentType> callback, long id) {
        EventTreatmentType eventTreatmentType = EventTreatmentType.get(getDatabase(), id);
        if (null == callback) {
            return;
        }
        callback.listen(eventTreatmentType);
    }

    @Override
    public String getLabelSingle() {
        // The label for a single item, matching the header text set in onActivityCreated.
        return "Treatment Type";
    }

    @Override
    public String getTitle() {
        return "Treatment Types";
    }

    /**
     * A callback shape that receives a list of RestorationResource objects.
     */
    public interface RestorationResourcesDoneListener {
        void listen(List<RestorationResource> restorationResources);
    }
}
