/*
 * Checks three pieces of mapping logic against small in-memory data. ChainagePoint.getNearestPoint
 * picks the closest row of a cursor of chainage points, and ChainageMapHelper.getSelection turns
 * segments into a SQL where-clause. MathHelper turns decimal coordinates into rational and
 * degrees-minutes-seconds strings. Each test builds its own input, so the tests share no state.
 */
package com.albevia.fibre.helpers;

import android.database.MatrixCursor;

import com.albevia.fibre.classes.Segment;
import com.albevia.fibre.dbobjects.ChainagePoint;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ChainageRulesTest {

    /** The nearest of the candidate points wins, with its distance in metres; no position or no rows give none. */
    @Test
    public void nearestPoint() {
        LatLng between = new LatLng(-27.46545, 152.990525); // 61 m on from chainage 1000 towards 1100
        // Worked numbers from the probe: chainage 1100 is 0.00035° of latitude away (about 39 m),
        // chainage 1000 about 61 m and chainage 900 about 161 m, so 1100 must win.
        ChainagePoint nearest = ChainagePoint.getNearestPoint(points(), between);
        assertEquals(1100.0, nearest.Chainage, 0);
        // The distance is checked against LocationHelper's own formula to a millimetre, and
        // against the hand figure of 39 m to within a metre.
        assertEquals(LocationHelper.distanceBetweenPointsInMetres(-27.46545, 152.990525, -27.4651, 152.99055), nearest.DistanceInMetres, 0.001);
        assertEquals(39, nearest.DistanceInMetres, 1);

        assertNull(ChainagePoint.getNearestPoint(points(), null));
        // A cursor that has the position columns but no rows gives null rather than failing.
        assertNull(ChainagePoint.getNearestPoint(new MatrixCursor(new String[]{"_id", "Latitude", "Longitude"}), between));
        assertNull(ChainagePoint.getNearestPoint((android.database.Cursor) null, between));
    }

    /**
     * Three points 100 chainage apart on one segment, listed out of order, so the nearest cannot
     * come from row position.
     */
    private static MatrixCursor points() {
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "Latitude", "Longitude", "Chainage", "PrimaryLocation", "Location"});
        cursor.addRow(new Object[]{1, -27.4660, 152.9905, 1000.0, "Demo Road", "Demo Road 0-2.5 km"});
        cursor.addRow(new Object[]{2, -27.4651, 152.99055, 1100.0, "Demo Road", "Demo Road 0-2.5 km"});
        cursor.addRow(new Object[]{3, -27.4669, 152.99045, 900.0, "Demo Road", "Demo Road 0-2.5 km"});
        return cursor;
    }

    /** Segments select their points by primary location and location; incomplete segments are left out, quotes kept in the literal. */
    @Test
    public void segmentSelection() {
        // Each kept segment becomes a bracketed AND of its two columns. The pairs are joined by OR
        // and wrapped in one more pair of brackets, and O'Brien's apostrophe appears doubled.
        assertEquals("(([PrimaryLocation] = 'Demo Road' AND [Location] = 'Demo Road 0-2.5 km') OR ([PrimaryLocation] = 'O''Brien St' AND [Location] = 'North'))",
                ChainageMapHelper.getSelection(Arrays.asList(new Segment("Demo Road", "Demo Road 0-2.5 km"), new Segment("Lost Road", null), new Segment("O'Brien St", "North"))));
        // An empty primary location counts as incomplete, and when no segment is left the result
        // is null, not an empty clause.
        assertNull(ChainageMapHelper.getSelection(Collections.singletonList(new Segment("", "North"))));
        assertNull(ChainageMapHelper.getSelection(null));
    }

    /** A coordinate becomes "degrees,minutes,seconds", each a "numerator/denominator" rational of its value. */
    @Test
    public void rationalFormatting() {
        for (double value : new double[]{0.5, 0.25, 27.0, 25.8, 152.9905}) {
            // Round trip: the string is parsed back by valueOf and must equal the input to 1e-8,
            // so 0.25 must give a fraction whose quotient is 0.25.
            assertEquals(value, valueOf(MathHelper.toRationalString(value)), 1e-8);
        }
        // With the second argument 1, -0.5 becomes -5/10: the sign sits on the numerator and the
        // fraction is not reduced.
        assertEquals("-5/10", MathHelper.toRational(-0.5, 1).toString());

        // Worked numbers: 152.9905 gives 152 degrees, then 0.9905 × 60 = 59.43 gives 59 minutes,
        // then 0.43 × 60 = 25.8 seconds.
        String[] parts = MathHelper.toDegreesMinutesSecondsString(152.9905).split(",");
        assertEquals(3, parts.length);
        assertEquals(152, valueOf(parts[0]), 1e-8);
        assertEquals(59, valueOf(parts[1]), 1e-8);
        assertEquals(25.8, valueOf(parts[2]), 1e-6);
    }

    /**
     * Splits on the slash and divides numerator by denominator as doubles.
     */
    private static double valueOf(String rational) {
        String[] parts = rational.split("/");
        return Double.parseDouble(parts[0]) / Double.parseDouble(parts[1]);
    }
}
