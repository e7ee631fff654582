/*
 * Finds the chainage points nearest to the locations stored in the location log. It runs the
 * lookup in the background and passes the list to a callback on the UI thread. The static method
 * can also be called directly: it reads points from the location log database, then searches the
 * chainage database using a distance taken from the user's setting.
 */
package com.albevia.fibre.tasks;

import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.albevia.fibre.classes.FibreSettings;
import com.albevia.fibre.dbobjects.ChainagePoint;
import com.albevia.fibre.dbobjects.UserSetting;
import com.albevia.fibre.listeners.ObjectCallback;
import com.albevia.fibre.locationlogging.LocationLog;
import com.albevia.fibre.locationlogging.LocationLogDatabaseHelper;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class GetNearestChainagePointsFromLocationLogTask<T extends FibreSettings> extends AsyncTask<T, Void, List<ChainagePoint>>
{
    private ObjectCallback<List<ChainagePoint>> resultCallback;

    public GetNearestChainagePointsFromLocationLogTask(ObjectCallback<List<ChainagePoint>> resultCallback) {
        this.resultCallback = resultCallback;
    }

    /**
     * Returns null, not an empty list, in three cases: the application has no chainage, the
     * current publication has no chainage database, or the log yields no points. The callback
     * receives that null as well.
     */
    public static <T extends FibreSettings> List<ChainagePoint> getNearestChainagePointsFromLocationLog(T fibreSettings) {
        boolean hasChainageDatabase = fibreSettings.applicationHasChainage()
                && fibreSettings.getCurrentPublication().hasChainageDatabase(fibreSettings.getContext());
        if(!hasChainageDatabase){
            return null;
        }
        SQLiteDatabase locationLogDatabase = LocationLogDatabaseHelper.getDatabase(fibreSettings.getContext());
        List<LatLng> latLngs = LocationLog.getLatLngsFromLog(locationLogDatabase);
        if(latLngs == null || latLngs.size() <= 0){
            return null;
        }
        SQLiteDatabase chainageDatabase = fibreSettings.getChainageDatabase();
        // The distance comes from the user setting and is passed unchanged to the nearest-point
        // lookup.
        int distance = UserSetting.getChainageDistanceValue(fibreSettings);
        return ChainagePoint.getNearestChainagePointsFromLatLngs(fibreSettings.getContext(), chainageDatabase, latLngs, distance);
    }

    @Override
    protected void onPostExecute(List<ChainagePoint> chainagePoints){
        super.onPostExecute(chainagePoints);
        if(resultCallback != null){
            resultCallback.listen(chainagePoints);
        }
    }

    @Override
    protected List<ChainagePoint> doInBackground(T... params) {
        return getNearestChainagePointsFromLocationLog(params[0]);
    }
}
