/*
 * Holds a numerator and a denominator exactly as given, without reducing them, and prints them as
 * "numerator/denominator".
 */
package com.albevia.fibre.classes;

/**
 * A fraction, as EXIF writes GPS degrees, minutes and seconds: "numerator/denominator".
 */
public class Rational
{
    private long numerator;
    private long denominator;

    public Rational(long numerator, long denominator)
    {
        this.numerator = numerator;
        this.denominator = denominator;
    }

    @Override
    public String toString()
    {
        return numerator + "/" + denominator;
    }
}
