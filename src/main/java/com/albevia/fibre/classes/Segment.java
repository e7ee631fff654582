/*
 * Pairs the two location strings that identify a segment with its drawn polyline; the polyline
 * stays null until setPolyline is called after the segment is drawn.
 */
package com.albevia.fibre.classes;

import com.google.android.gms.maps.model.Polyline;

/**
 * A road segment, keyed by its primary location and location, with the polyline it is drawn as
 * once it is on a map.
 */
public class Segment
{
    private String primaryLocation;
    private String location;
    private Polyline polyline;

    public Segment(String primaryLocation, String location)
    {
        this.primaryLocation = primaryLocation;
        this.location = location;
    }

    public String getPrimaryLocation()
    {
        return primaryLocation;
    }

    public String getLocation()
    {
        return location;
    }

    public Polyline getPolyline()
    {
        return polyline;
    }

    public void setPolyline(Polyline polyline)
    {
        this.polyline = polyline;
    }
}
