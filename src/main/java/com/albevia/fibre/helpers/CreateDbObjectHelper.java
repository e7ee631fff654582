/*
 * Creates database objects through CreateDbObjectTask and, on the createAndOpen paths, decides
 * whether to ask for a chainage point before saving and opening the new object. create runs the
 * task with an optional parent and lat/lng and hands the created object to the callback.
 * createAndOpen sends lat/lng objects through promptForChainageIfRequiredAndOpen. That method uses
 * the settings' new-item lat/lng source and the types of the parent and object to choose between
 * ChainagePoint's prompt and going straight on. Other objects skip that step. The createAndOpen
 * paths finish in handleChainagePointObtained, which applies any chosen chainage point to a
 * chainage-capable object, saves it, and opens it when an activity is present.
 */
package com.albevia.fibre.helpers;

import androidx.fragment.app.FragmentActivity;

import com.albevia.fibre.classes.FibreSettings;
import com.albevia.fibre.dbobjects.ChainageDbObject;
import com.albevia.fibre.dbobjects.ChainagePoint;
import com.albevia.fibre.dbobjects.DbObject;
import com.albevia.fibre.dbobjects.LatLngDbObject;
import com.albevia.fibre.listeners.ObjectCallback;
import com.albevia.fibre.tasks.CreateDbObjectTask;
import com.google.android.gms.maps.model.LatLng;

public class CreateDbObjectHelper<S extends FibreSettings> {

    public static final String ENTRY = "Entry";

    private S settings;
    private FragmentActivity activity;

    public CreateDbObjectHelper(S settings,
                                FragmentActivity activity)
    {
        this.settings = settings;
        this.activity = activity;
    }

    public S getSettings() { return this.settings; }
    public FragmentActivity getActivity() { return this.activity; }

    public <T extends DbObject, U> void create (Class<T> clazz, U parent, ObjectCallback<T> callback)
    {
        create(clazz, parent, null, callback);
    }

    public <T extends DbObject, U> void create (Class<T> clazz, U parent, LatLng latLng, ObjectCallback<T> callback) {
        // Casting null to Void passes a one-element array holding null rather than a null varargs
        // array.
        new CreateDbObjectTask<>(getActivity(), getSettings(), clazz, parent, latLng, callback).execute((Void) null);
    }

    public <T extends LatLngDbObject> void createAndOpen(Class<T> clazz, LatLng latLng)
    {
        // With no parent, the prompt decision below prompts only when the object is a
        // ChainageDbObject, whatever the lat/lng source.
        createAndOpen(clazz, null, latLng);
    }

    public <T extends DbObject, U extends DbObject> void createAndOpen (Class <T> clazz, U parent)
    {
        createAndOpen(clazz, parent, null);
    }

    public <T extends DbObject, U extends DbObject> void createAndOpen (Class<T> clazz, U parent, LatLng latLng) {

        create(clazz, parent, latLng, new ObjectCallback<T>() {
            @Override
            public void listen(T obj) {
                if (obj instanceof LatLngDbObject) {
                    LatLngDbObject latLngDbObject = (LatLngDbObject) obj;
                    promptForChainageIfRequiredAndOpen(latLngDbObject, parent);
                } else {
                    // Objects without a lat/lng are saved and opened with no chainage point.
                    handleChainagePointObtained(obj, null);
                }
            }
        });

    }

    //
    // Prompts for a chainage point if required, then saves and opens the object
    //
    public <T extends LatLngDbObject, U> void promptForChainageIfRequiredAndOpen(final T obj, U parent)
    {
        // The created point is applied to this same object, so the prompt result flows back into
        // handleChainagePointObtained.
        promptForChainageIfRequiredAndOpen(obj, parent, new ObjectCallback<ChainagePoint>() {
            @Override
            public void listen(ChainagePoint chainagePoint) {
                handleChainagePointObtained(obj, chainagePoint);
            }
        });
    }

    //
    // Prompts for a chainage point if required, otherwise saves and opens the object
    //
    public <T extends LatLngDbObject, U> void promptForChainageIfRequiredAndOpen(final T obj, U parent, ObjectCallback<ChainagePoint> callback)
    {

        // The initial value is overwritten on every branch of the switch below.
        boolean promptForChainage = true;

        // Example: with source FromCurrentLocation, a ChainageDbObject prompts and other objects
        // do not. With any other source, a null parent and a ChainageDbObject object prompt. A
        // LatLngDbObject parent with no lat/lng that is not a ChainageDbObject prompts even for an
        // object without chainage.
        switch (getSettings().getNewItemLatLngSource())
        {

            case FromCurrentLocation:

                // We have come from current location, so only prompt if the object has chainage
                promptForChainage = (obj instanceof ChainageDbObject);
                break;

            default:

                // We didn't come from current location
                if (!(parent instanceof ChainageDbObject) && (obj instanceof ChainageDbObject))
                {

                    // Parent has no chainage, and the object has chainage
                    promptForChainage = true;
                }
                else if (parent instanceof LatLngDbObject)
                {

                    LatLngDbObject latLngParent = (LatLngDbObject)parent;

                    // A parent that has no position gives the new object nothing to take its
                    // location from, so the chainage prompt is used instead.
                    if (latLngParent.getLatLng() == null)
                    {
                        promptForChainage = true;
                    }
                    else
                    {
                        promptForChainage = false;
                    }
                }
                else
                {
                    promptForChainage = false;
                }
                break;
        }

        if (promptForChainage)
        {
            // The caller's callback and the object's lat/lng are handed to ChainagePoint's prompt.
            ChainagePoint.promptForChainageIfRequired(getActivity(), getSettings(), obj.getLatLng(), callback);
        }
        else
        {
            // This path bypasses the callback. The object is saved and opened directly, so a
            // callback passed to the three-argument overload is not invoked here.
            handleChainagePointObtained(obj, null);
        }

    }

    public <T extends DbObject> void handleChainagePointObtained(T obj, ChainagePoint chainagePoint)
    {
        // Was a chainage point found
        if (chainagePoint != null && obj instanceof ChainageDbObject)
        {
            // There is a chainage point, so use it to update the chainage details of this object.
            ChainageDbObject chainageDbObject = (ChainageDbObject) obj;
            // Only ChainageDbObject instances are updated; a chainage point given with any other
            // object type is ignored, and the object is still saved.
            chainageDbObject.updateChainage(getSettings(), chainagePoint, LocationHelper.GetLatLongTypeEnum.UpdateLocation, true);
        }

        // Save the obj
        obj.save(getSettings(), false, false);

        // Open the obj
        open(obj);
    }

    public <T extends DbObject> void open(T obj)
    {
        // Without an activity the object has already been saved by handleChainagePointObtained but
        // is not opened.
        if (getActivity() == null) return;
        obj.open(getActivity(), true);
    }
}
