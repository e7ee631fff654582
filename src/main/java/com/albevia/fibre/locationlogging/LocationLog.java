/*
 * Row model for the LocationLog table: instances are built from a LatLng stamped with the current
 * time, or from a Cursor row, and are saved or deleted through a caller-supplied SQLiteDatabase.
 * save inserts when _id is null and keeps the generated id, otherwise it updates the row matching
 * _id. Static helpers read every stored point as a list of LatLng ordered by latitude then
 * longitude, or empty the table.
 */
package com.albevia.fibre.locationlogging;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.albevia.common.helpers.CursorHelper;
import com.albevia.common.helpers.DateFormatHelper;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LocationLog {
    public Long _id;
    public Double Latitude;
    public Double Longitude;
    public Date DateTime;
    public Date EndDateTime;

    public static final String TABLE_NAME = "LocationLog";
    public static final String _ID = "_id";
    // column holding the start date/time of the entry
    public static final String C_DATETIME = "Time";
    public static final String C_ENDDATETIME = "EndDateTime";
    public static final String C_LATITUDE = "Latitude";
    public static final String C_LONGITUDE = "Longitude";


    public LocationLog() { }

    /**
     * A null latLng leaves both coordinates null, which save then omits so those columns stay
     * NULL; start and end time share one Date instance.
     */
    public LocationLog(LatLng latLng) {
        if (latLng != null) {
            Latitude = latLng.latitude;
            Longitude = latLng.longitude;
        }
        DateTime = new Date();
        EndDateTime = DateTime;
    }

    /**
     * Expects the cursor to be positioned on a row; it reads one row and does not move the cursor.
     */
    public LocationLog(Cursor c) {
        _id = c.getLong(CursorHelper.getColumnIndexIgnoreCase(c, _ID));
        Latitude = c.getDouble(CursorHelper.getColumnIndexIgnoreCase(c, C_LATITUDE));
        Longitude = c.getDouble(CursorHelper.getColumnIndexIgnoreCase(c, C_LONGITUDE));
        DateTime = DateFormatHelper.getStorageDate(c.getString(CursorHelper.getColumnIndexIgnoreCase(c, C_DATETIME)));
        EndDateTime = DateFormatHelper.getStorageDate(c.getString(CursorHelper.getColumnIndexIgnoreCase(c, C_ENDDATETIME)));
    }

    /**
     * Times are not read; each row becomes one LatLng, and the list is empty when the query yields
     * no rows or no cursor.
     */
    public static List<LatLng> getLatLngsFromLog(SQLiteDatabase db) {
        List<LatLng> latLngs = new ArrayList<>();
        // ignore times for now
        Cursor c = db.rawQuery(String.format("SELECT * FROM %s ORDER BY %s, %s", TABLE_NAME, C_LATITUDE, C_LONGITUDE), null);
        if (c != null) {
            int latIndex = CursorHelper.getColumnIndexIgnoreCase(c, C_LATITUDE);
            int lonIndex = CursorHelper.getColumnIndexIgnoreCase(c, C_LONGITUDE);
            if (c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    LatLng ll = new LatLng(c.getDouble(latIndex), c.getDouble(lonIndex));
                    latLngs.add(ll);
                    c.moveToNext();
                }
            }
            c.close();
        }
        return latLngs;
    }

    /**
     * A null where clause makes delete remove every row in the table.
     */
    public static void clearLog(SQLiteDatabase db) {
        db.delete(TABLE_NAME, null, null);
    }

    /**
     * Null coordinates are left out of the values, but both date columns are always written,
     * matching their NOT NULL schema.
     */
    public void save(SQLiteDatabase db) {
        ContentValues cv = new ContentValues();
        if (_id != null) {
            cv.put(_ID, _id);
        }
        if (Latitude != null) {
            cv.put(C_LATITUDE, Latitude);
        }
        if (Longitude != null) {
            cv.put(C_LONGITUDE, Longitude);
        }
        cv.put(C_DATETIME, DateFormatHelper.getStorageDateString(DateTime));
        cv.put(C_ENDDATETIME, DateFormatHelper.getStorageDateString(EndDateTime));
        // After an insert, _id holds the value returned by insert, so a later save on the same
        // object updates that row rather than inserting again.
        if (_id == null)
            _id = db.insert(TABLE_NAME, null, cv);
        else
            db.update(TABLE_NAME, cv, getWhereClause(), getWhereArgs());
    }

    private String[] getWhereArgs() {
        return new String[] {String.valueOf(_id)};
    }

    /**
     * Removes the row whose _id matches this instance, using the same where clause and argument as
     * update.
     */
    public void delete(SQLiteDatabase db) {
        db.delete(TABLE_NAME, getWhereClause(), getWhereArgs());
    }

    private String getWhereClause() {
        return _ID + " = ?";
    }

}
