/*
 * Removes map markers whose objects lie outside the given visible bounds. The three lookup maps
 * are shared with the caller and kept in step. doInBackground only reads them, collecting each
 * out-of-bounds object with its marker, and then publishes every pair. onProgressUpdate runs on
 * the UI thread, drops each pair from all three maps and takes the marker off the map. The
 * completion callback runs after a normal finish, not after cancellation.
 */
package com.albevia.fibre.tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.albevia.common.listeners.Callback;
import com.albevia.fibre.dbobjects.LatLngDbObject;
import com.albevia.fibre.tasks.interfaces.MarkerObject;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.List;

public class RemoveMarkersNotInViewTask <T extends LatLngDbObject> extends AsyncTask<LatLngBounds, MarkerObject<T>, Void> {

	private final static String TAG = "RemoveMarkersNotInViewTask";

	/**
	 * Keyed by the object's _id; the other two maps link marker and object in both directions.
	 */
	private final HashMap<Long, Marker> idMarkerMap;
	private final HashMap<Marker, T> markerObjectMap;
	private final HashMap<T, Marker> objectMarkerMap;
	private final Callback completeListener;

	public HashMap<Marker, T> getMarkerObjectMap() { return markerObjectMap; }
	public HashMap<T, Marker> getObjectMarkerMap() { return objectMarkerMap; }
	public HashMap<Long, Marker> getIdMarkerMap() { return idMarkerMap; }

	public RemoveMarkersNotInViewTask(HashMap<Long, Marker> idMarkerMap,
						   HashMap<Marker, T> markerObjectMap,
						   HashMap<T, Marker> objectMarkerMap,
						   Callback completeListener) {

		this.idMarkerMap = idMarkerMap;
		this.markerObjectMap = markerObjectMap;
		this.objectMarkerMap = objectMarkerMap;
		this.completeListener = completeListener;
	}

	@Override
	protected Void doInBackground(LatLngBounds... params) {

		Log.d(TAG, "doInBackground()");

		try {

			// Get current bounds
			LatLngBounds currentBounds = params[0];
			// Matches are all gathered before any is published, so the scan over the map values is
			// finished before removals start.
			List<MarkerObject<T>> removeList = new ArrayList<MarkerObject<T>>();

			if (isCancelled()) return null;

			for (T o : getMarkerObjectMap().values()) {
				if (isCancelled()) return null;

				// Check if out of bounds
				LatLng latLng = o.getLatLng();

				// Only objects whose position falls outside the bounds are queued; those inside
				// keep their markers.
				if (!currentBounds.contains(latLng)) {
					MarkerObject<T> markerObject = new MarkerObject<T>();
					markerObject.object = o;
					markerObject.marker = getObjectMarkerMap().get(o);
					removeList.add(markerObject);
				}
			}

			// Remove from maps
			for (MarkerObject<T> markerObject : removeList) {

				if (isCancelled()) return null;

				// Each pair goes to the UI thread, where map markers must be removed.
				publishProgress(markerObject);
			}

		} catch (ConcurrentModificationException ex) {
			// If a map changes elsewhere during the scan, the task ends early but still completes
			// and calls the listener.
			Log.e(TAG, "doInBackground().ConcurrentModificationException: " + ex.getMessage());
		} catch (Exception ex) {
			// Any other failure, such as no bounds being passed, is logged and the task likewise
			// finishes normally.
			Log.e(TAG, "doInBackground().Exception: " + ex.getMessage());
		}

		return null;
	}

	@Override
	protected void onProgressUpdate(MarkerObject<T>... values) {

		super.onProgressUpdate(values);

		// Pairs that arrive after cancellation are left on the map.
		if (isCancelled()) return;

		MarkerObject<T> markerObject = values[0];
		removeObjectFromMap(markerObject.marker, markerObject.object);
	}

	@Override
	protected void onPostExecute(Void aVoid) {
		super.onPostExecute(aVoid);

		Log.d(TAG, "onPostExecute()");

		if (completeListener != null) {
			completeListener.listen();
		}
	}

	/**
	 * Clears the entry from all three maps before removing the marker itself; the id map is keyed
	 * by object._id.
	 */
	private void removeObjectFromMap(Marker marker, T object) {
		getIdMarkerMap().remove(object._id);
		getMarkerObjectMap().remove(marker);
		getObjectMarkerMap().remove(object);
		marker.remove();
	}
}
