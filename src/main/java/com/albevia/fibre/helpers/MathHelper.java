package com.albevia.fibre.helpers;

import android.location.Location;

import com.albevia.fibre.classes.Rational;

public class MathHelper {

    // Checks for null values and returns 0.0 for null input
    public static double getDoubleValue(Double value){
        if(value == null){
            return 0.0;
        }
        return value.doubleValue();
    }

    // Checks for null values and returns 0 for null input
    public static int getIntegerValue(Integer value){
        if(value == null){
            return 0;
        }
        return value.intValue();
    }

    /**
     * Converts a coordinate to "degrees,minutes,seconds" with each part as a rational string
     */
    public static String toDegreesMinutesSecondsString(double coordinate) {

        final int SECONDS = 2;

        String location = Location.convert(coordinate, SECONDS); //degs:mins:secs
        String[] latitudeSplit = location.split(":");
        String latDegrees = latitudeSplit[0];
        String latMinutes = latitudeSplit[1];
        String latTotalSeconds = latitudeSplit[2].replace(',', '.');

        double degrees = Double.valueOf( latDegrees );

        double minutes = Double.valueOf( latMinutes );
        double seconds = Double.valueOf( latTotalSeconds );

        //Convert each part to a fraction

        String newLongitude = String.format(
                "%s,%s,%s",
                toRationalString(degrees),
                toRationalString(minutes),
                toRationalString(seconds));

        return newLongitude;
    }

    public static Rational toRational(double r) {
        return toRational(r, 8);
    }

    /**
     * Approximates r as a fraction using a power of ten denominator, or one less than such a power
     * minus another. The answer is within 10^(-digit-1) when a match is found. Otherwise it falls
     * back to r scaled by 10^digit, truncated toward zero. For example, with digit 8 the value 0.5
     * gives 5/10.
     */
    public static Rational toRational(double r, int digit) {
        long common = 1;
        int sign = 1;

        if (r < 0) {
            sign = -1;
            r = -r;
        }

        // start definitions
        common = (long)Math.pow( 10, digit-1 ); // largest subtracted multiplier tried
        long mult = common*10; // fixed denominator of the fallback result
        double error = Math.pow( 10, (-digit-1) ); // accuracy of the conversion

        // we take the whole part of the number
        long x = (long)r;
        long y1 = 1;
        long y2 = 1;
        boolean bingo = false; // sign of success

        // fallback result with a fixed denominator
        Rational ans = new Rational((long)(sign * r * mult), mult);

        double fractional = r - (double)x; // fractional part
        while(fractional >= error && y1 <= mult) {
            y1 = y1 * 10;

            // search for a suitable numerator
            for(y2 = 1; y2 <= common && y2 < y1; y2 *= 10) {
                // r*y1 - r*y2 equals r*(y1 - y2). An integer product means r equals potential/(y1
                // - y2). This catches repeating decimals such as 1/3: with y1 = 10 and y2 = 1, r*9
                // equals 3, which gives 3/9.
                long potential = (long)(r*y1 - r*y2);


                fractional = (r*y1 - r*y2) - potential;

                if(fractional < error) {

                    x = potential;
                    bingo = true;

                    break;
                }
            }

        }



        // Translation in Rational
        if(bingo) {
            x *= sign;

            return new Rational(x, y1 - y2);


        } else return ans;

    }

    public static String toRationalString( double d )
    {
        return toRational(d).toString();
    }

}
