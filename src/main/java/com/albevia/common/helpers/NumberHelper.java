package com.albevia.common.helpers;

import android.text.TextUtils;
import android.util.Log;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Random;

/**
 * Helper class for common number functions.
 */
public class NumberHelper {

    private static Random random;

    /**
     * Gets the next random integer.
     *
     * @return the next random integer.
     */
    public static int getRandomInt() {
        if (random == null) {
            random = new Random();
        }

        // Math.abs(Integer.MIN_VALUE) stays negative, so a negative result remains possible.
        return Math.abs(random.nextInt());
    }

    /**
     * Gets the time string (minutes in 00:00 format) for the decimal representation of time (hours).
     *
     * @param decimalHours  the hours as decimal value.
     * @return the time string.
     */
    public static String getTimeString(double decimalHours) {
        int minutes = getMinutes(decimalHours);
        return getTimeString(minutes);
    }

    /**
     * Gets the number of minutes of the decimal representation of time (hours).
     *
     * @param decimalHours  the hours as decimal value.
     * @return number of minutes in the decimal hours.
     */
    public static int getMinutes(double decimalHours) {
        int hours = (int) decimalHours;
        // Fraction minutes are truncated, not rounded; e.g. 1.999 hours gives 119 minutes.
        return (hours * 60) + (int) ((decimalHours - (double) hours) * 60);
    }

    /**
     * Gets the 00:00 format time string for the given number of minutes.
     *
     * @param minutes   the number of minutes.
     * @return the time string.
     */
    public static String getTimeString(int minutes) {
        int hours = minutes / 60;
        minutes = minutes % 60;

        // Hours are not padded, so 125 minutes gives "2:05"; negative input gives mixed signs.
        return String.format("%d:%02d", hours, minutes);
    }

    /**
     * Converts the given string into a numeric double value if possible (otherwise 0).
     *
     * @param string    the string containing a value.
     * @return the numeric value or 0 if could not be converted.
     */
    public static double zeroIfEmpty(String string) {
        double zeroFallback = 0.0;

        if (TextUtils.isEmpty(string)) {
            return zeroFallback;
        }

        try {
            return Double.valueOf(string);
        } catch (Exception ignored) {
            //Value could not be converted
        }

        return zeroFallback;
    }

    /**
     * Converts the given double to a numeric double value if possible (otherwise 0).
     *
     * @param number    the value to convert.
     * @return the numeric value or 0 if could not be converted.
     */
    public static double zeroIfNull(Double number) {
        double zeroFallback = 0.0;

        if (number == null) {
            return zeroFallback;
        }

        return number;
    }

    /**
     * Converts the given integer to a numeric integer value if possible (otherwise 0).
     *
     * @param number   the value to convert.
     * @return the numeric value or 0 if could not be converted.
     */
    public static int zeroIfNull(Integer number) {
        int zeroFallback = 0;

        if (number == null) {
            return zeroFallback;
        }

        return number;
    }


    /**
     * Rounds a value to the nearest number of decimal places specified.
     *
     * @param valueToRound           	The value to round
     * @param numberOfDecimalPlaces     The number of decimal places to round to, if set to zero no decimal places
     * @return			                The rounded value
     */
    public static double round(double valueToRound, int numberOfDecimalPlaces) {
    	// The double constructor keeps the binary value exactly, so 2.675 rounds to 2.67 at two
    	// places, not 2.68.
    	BigDecimal bigDecimal = new BigDecimal(valueToRound);
        bigDecimal = bigDecimal.setScale(numberOfDecimalPlaces, RoundingMode.HALF_UP);
    	return bigDecimal.doubleValue();
    }

    /**
     * Determines whether or not the given string represents a valid number.
     *
     * @param number    the string to check.
     * @return true if valid number and false if not.
     */
    public static boolean isNumeric(String number) {
        return isNumeric(number, false);
    }

    /**
     * Determines whether or not the given string represents a valid number.
     *
     * @param number        the string to check.
     * @param allowNullZero treat null or empty values as numeric.
     * @return true if valid number and false if not.
     */
    public static boolean isNumeric(String number, boolean allowNullZero) {
        if (allowNullZero && TextUtils.isEmpty(number)) {
            return true;
        }

        if (TextUtils.isEmpty(number)) {
            return false;
        }

        // The integer part may be empty, so ".5", "-" and "+" all match.
        return number.matches("((-|\\+)?[0-9]*(\\.[0-9]+)?)");
    }

    /**
     * Converts the given value to a numeric value if it is not already. If a value is null or can't be converted then the given default value is returned as string.
     *
     * @param number            the value to ensure is numeric.
     * @param defaultValue      the fall-back if nothing valid was input.
     * @param allowEmptyString  if true an empty value is replaced by the default value, otherwise it is returned unchanged.
     * @return                  the numeric value (or as string value of default value if originally not numeric).
     */
    public static String ensureNumeric(String number, int defaultValue, boolean allowEmptyString) {
        // Without allowEmptyString, null and "" come back unchanged, not replaced by the default.
        if (!allowEmptyString && TextUtils.isEmpty(number)) {
            return number;
        }

        if (allowEmptyString && TextUtils.isEmpty(number)) {
            return String.valueOf(defaultValue);
        }

        // Unlike isNumeric, this requires at least one digit before any decimal point, so ".5"
        // becomes the default.
        if (number != null && number.matches("((-|\\+)?[0-9]+(\\.[0-9]+)?)")) {
            return number;
        }

        return String.valueOf(defaultValue);
    }

    /**
     * Converts the given value to a numeric value if it is not already. If a value is null or can't be converted then the given default value is returned as string.
     *
     * @param number            the value to ensure is numeric.
     * @param allowEmptyString  if true an empty value is replaced by 0, otherwise it is returned unchanged.
     * @return                  the numeric value (or as string value of default value if originally not numeric).
     */
    public static String ensureNumeric(String number, boolean allowEmptyString) {
        return ensureNumeric(number, 0, allowEmptyString);
    }

    /**
     * Converts the given value to a numeric value if it is not already. If a value is null or can't be converted then the given default value is returned as string.
     *
     * @param number        the value to ensure is numeric.
     * @return              the numeric value (or as string value of default value if originally not numeric).
     */
    public static String ensureNumeric(String number) {
        return ensureNumeric(number, 0);
    }

    /**
     * Converts the given value to a numeric value if it is not already. If a value is null or can't be converted then the given default value is returned as string.
     *
     * @param number        the value to ensure is numeric.
     * @param defaultValue  the fall-back if nothing valid was input.
     * @return              the numeric value (or as string value of default value if originally not numeric).
     */
    public static String ensureNumeric(String number, int defaultValue) {
        if (number != null && number.matches("((-|\\+)?[0-9]+(\\.[0-9]+)?)")) {
            return number;
        }

        return String.valueOf(defaultValue);
    }

    /**
     * Remove the trailing zero's from the given double.
     *
     * @param value the double to remove redundant zero's.
     * @return the string without redundant zero's.
     */
    public static String removeTrailingZeroes(Double value) {
        if (value == null) {
            return null;
        }

        // Parsing Double.toString avoids binary expansion, so 1.50 gives "1.5" and 100.0 gives
        // "100".
        return new BigDecimal(Double.toString(value)).stripTrailingZeros().toPlainString();
    }

    /**
     * Gets the string of the given double value in the specified number of decimal places.
     *
     * @param value             the value to format.
     * @param numberOfPlaces    rounding to x decimal places.
     * @return the string of the given double value in the specified number of decimal places.
     */
    public static String getFormattedString(Double value, int numberOfPlaces) {
        return getFormattedString(zeroIfNull(value), numberOfPlaces);
    }

    /**
     * Gets the string of the given double value in the specified number of decimal places.
     *
     * @param value             the value to format.
     * @param numberOfPlaces    rounding to x decimal places.
     * @return the string of the given double value in the specified number of decimal places.
     */
    public static String getFormattedString(double value, int numberOfPlaces) {
        String dt = String.valueOf(value);
        try {
            String digitsString = "00000000000000000";
            // Places are clamped to 1..17, so 0 still yields one decimal place; format uses the
            // default locale.
            String finalString = "%." + digitsString.substring(0, Math.max(1, Math.min(17, numberOfPlaces))).length() + "f";
            dt = String.format(finalString, value);
        } catch (Exception ignored) {
        }
        return dt;
    }

    /**
     * Gets the currency format of the given number object.
     *
     * @param value the value of the number object.
     * @return      the currency format of the given number.
     */
    public static String getCurrencyStringFromObject(Object value) {
        if (value == null) {
            value = 0.0;
        }
        String formattedValue = String.valueOf(value);
        try {
            Object asNumber;
            if (value instanceof String) {
                String string = (String) value;
                asNumber = Double.valueOf(string);
            } else {
                asNumber = value;
            }
            // Uses the default locale's currency; on parse failure the plain string value is
            // returned.
            formattedValue = NumberFormat.getCurrencyInstance().format(asNumber);
        } catch (Exception e) {
            Log.e("", e.getMessage());
        }
        return formattedValue;
    }

    /**
     * Gets the currency format of the given double value.
     *
     * @param value the double value.
     * @return      the currency format of the given double value.
     */
    public static String getCurrencyString(Double value) {
        if (value == null) {
            value = 0.0;
        }
        String formattedValue = String.valueOf(value);
        try {
            formattedValue = NumberFormat.getCurrencyInstance().format(value);
        } catch (Exception ignored) {
        }
        return formattedValue;
    }

    /**
     * Gets the currency format of the given number string.
     *
     * @param value the string number.
     * @return      the currency format of the given string number.
     */
    public static String getCurrencyString(String value) {
        try {
            // null or non-numeric input is returned unchanged instead of formatted.
            double dValue = Double.valueOf(value);
            value = NumberFormat.getCurrencyInstance().format(dValue);
        } catch (Exception ignored) {
        }
        return value;
    }
}
