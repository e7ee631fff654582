/*
 * Pairs a map marker with its object so both travel together through progress updates.
 */
package com.albevia.fibre.tasks.interfaces;

import com.google.android.gms.maps.model.Marker;

public class MarkerObject<T> {
	public Marker marker;
	public T object;
}
