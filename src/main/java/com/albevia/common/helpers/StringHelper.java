/*
 * Static string utilities for Android UI text: null-safe defaults, value-and-description text
 * turned into Spanned or Editable objects, joins with a delimiter and optional prefix and suffix,
 * simple English plural words, and conversions between booleans, arrays and lists. The HTML
 * helpers build markup with String.format and parse it with Html.fromHtml, so callers' text is
 * treated as markup and not escaped. Several methods treat null and the empty string alike through
 * TextUtils.isEmpty.
 */
package com.albevia.common.helpers;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StringHelper {

    /**
     * Default placeholder shown in italics when both a value and its description are empty.
     */
    public static final String BLANK_TEXT = "[blank]";
    public static final String BULLET_POINT_CIRCLE_HOLLOW = "\u25CB";
    public static final String BULLET_POINT_CIRCLE_LARGE = "\u25CF";
    public static final String BULLET_POINT_CIRCLE_SMALL = "\u2022";
    public static final String BULLET_POINT_SQUARE_HOLLOW = "\u25A1";
    public static final String BULLET_POINT_SQUARE_LARGE = "\u25A0";
    public static final String BULLET_POINT_SQUARE_SMALL = "\u25AA";
    public static final String BULLET_POINT_TRIANGLE = "\u25BA";
    /**
     * Platform line separator, read once when the class loads and returned by eol().
     */
    private final static String EOL = System.getProperty("line.separator");

    public static final String eol() {
        return EOL;
    }

    public static Editable getEditable(String value) {
        // A null value becomes an empty but still editable buffer instead of failing.
        if (value == null) {
            value = "";
        }

        return new SpannableStringBuilder(value);
    }

    public static Editable getBlankEditable() {
        return getBlankEditable(BLANK_TEXT);
    }

    public static String getVerticalLabelText( String label ) {
        // Null, empty or single-character labels come back unchanged.
        if ( TextUtils.isEmpty( label ) || label.length() < 2 ) {
            return label;
        }

        String result = "";
        for( int i = 0; i < label.length(); i++) {
            // Each character is followed by the platform line separator from %n, so "AB" becomes
            // "A", separator, "B", separator, ending with a trailing separator.
            result = String.format( "%s%s%n", result, label.substring( i, i + 1 ));
        }

        return result;
    }

    public static String getFormattedBlankString( String blankText ) {
            // Wraps the text in italic tags without escaping it, so any markup inside is kept.
            return String.format("<i>%s</i>", blankText);
    }
    public static Editable getBlankEditable(String blankText) {
        String text = getFormattedBlankString(blankText);
        // Parsing turns the italic tags into style spans, giving an Editable that shows the
        // placeholder in italics.
        Spanned htmlValue = Html.fromHtml(text);
        return new SpannableStringBuilder(htmlValue);
    }

    public static Editable getEditableValueAndDescription(String value, String description) {
        Spanned htmlValue = getValueAndDescription(value, description);
        return new SpannableStringBuilder(htmlValue);
    }

    public static Spanned getValueAndDescription(String value, String description) {
        return getValueAndDescription(value, description, BLANK_TEXT);
    }

    public static Spanned getValueAndDescription(String value, String description, String blankText) {
        String result;

        // Four cases: both empty gives the italic placeholder, or null when blankText is empty;
        // description only gives italic blankText over a small description; both give value over a
        // small description; value only is used as is. For example ("5", "kg") builds "5<br
        // /><small>kg</small>" before parsing.
        if (TextUtils.isEmpty(value) && TextUtils.isEmpty(description)) {
            if ( TextUtils.isEmpty( blankText ) ) {
                result = "";
            } else {
                result = getFormattedBlankString( blankText );
            }
        } else if (!TextUtils.isEmpty(description)) {
            if (TextUtils.isEmpty(value)) {
                value = blankText;
                result = String.format("<i>%s</i><br /><small>%s</small>", value, description);
            } else {
                result = String.format("%s<br /><small>%s</small>", value, description);
            }
        } else {
            result = value;
        }

        // Only the both-empty case with an empty blankText reaches here empty, and it returns null
        // instead of an empty Spanned.
        if (TextUtils.isEmpty(result)) {
            return null;
        } else {
            return Html.fromHtml(result);
        }
    }

    public static String toEmptyIfNull(String s) {
        return getString(s, "");
    }

    public static String getString(String s, String defaultValue) {
        // Empty strings count as missing too, so getString("", "x") returns "x".
        if (!TextUtils.isEmpty(s)) {
            return s;
        }

        return defaultValue;
    }

    public static String getString(Context context, int resourceId) {
        // Without a Context no resources can be read, so null is returned instead of throwing.
        if (context == null) {
            return null;
        }

        return context.getResources().getString(resourceId);
    }

    public static String getStringFormat(Context context, int resourceId, Object... args) {
        if (context == null) {
            return null;
        }

        String format = context.getResources().getString(resourceId);

        // The resource text is used as a java.util.Formatter pattern, so args must match its
        // specifiers.
        return String.format(format, args);
    }

    public static String appendLine(String current, String newLine) {
        // When current is null or empty, newLine is returned alone with no leading newline.
        if (TextUtils.isEmpty(current)) {
            return newLine;
        }
        else {
            return String.format("%s%s%s", current, current.length() == 0 ? "" : "\n", newLine);
        }
    }

    public static String parseValue(Object obj) {
        return obj == null ? null : obj.toString();
    }

    public static boolean getBooleanValue(String value) {
        boolean result;

        if (TextUtils.isEmpty(value)) {
            result = false;
        } else {
            // "true" matches in any letter case; otherwise a numeric string counts as true only
            // when its value is not zero, so "0" yields false.
            if (value.toLowerCase().equals("true")) {
                result = true;
            }
            else {
                result = NumberHelper.isNumeric(value, false) && Double.valueOf(value) != 0;
            }
        }

        return result;
    }

    public static String join(String [] array, String delimeter) {
        if (array == null) {
            return "";
        }

        StringBuilder builder = new StringBuilder();
        // A null array gives an empty string; null elements are appended as the text "null" by
        // StringBuilder.
        for (int i = 0; i < array.length; i++) {
            if (i > 0) {
                builder.append(delimeter);
            }

            builder.append(array[i]);
        }

        return builder.toString();
    }

    public static String join(List<String> array, String delimeter, String prefix, String suffix) {
        if (array == null || array.size() == 0) {
            return "";
        }

        StringBuilder builder = new StringBuilder();
        int i = 0;
        for (String item : array) {
            if (i > 0) {
                builder.append(delimeter);
            }

            // Each item is wrapped in prefix and suffix, so ["a","b"] with "," and a single quote
            // as both prefix and suffix gives 'a','b'.
            builder.append(String.format("%s%s%s", prefix, item, suffix));
            i += 1;
        }

        return builder.toString();
    }

    public static String join(String [] array, String delimeter, String prefix, String suffix) {
        if (array == null) {
            return "";
        }

        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < array.length; i++) {
            if (i > 0) {
                builder.append(delimeter);
            }

            builder.append(String.format("%s%s%s", prefix, array[i], suffix));
        }

        return builder.toString();
    }

    public static String removeSpaces(String value) {
        // Only the ordinary space character is removed; tabs and other whitespace stay, and null
        // yields an empty string.
        return ignoreNull(value).replace(" ", "");
    }

    public static String splitCamelCase(String s) {
        // Inserts a space at three kinds of boundary: before a capital that starts a lowercase run
        // after another capital, before any capital that follows a non-capital, and after a letter
        // followed by a non-letter. "HTMLParser2Go" becomes "HTML Parser 2 Go". A null s throws.
        return s.replaceAll(
                String.format("%s|%s|%s",
                        "(?<=[A-Z])(?=[A-Z][a-z])",
                        "(?<=[^A-Z])(?=[A-Z])",
                        "(?<=[A-Za-z])(?=[^A-Za-z])"
                ),
                " "
        );
    }

    public enum PluralsEnum {
        IS_ARE,
        HAS_HAVE,
        CONTAIN_CONTAINS,
    }

    public static String getPluralisedString(PluralsEnum pluralsEnum, int count) {
        // Only a count of exactly 1 takes the singular form; 0 and negative counts get the plural.
        if (count == 1) {
            switch ( pluralsEnum ) {
                case IS_ARE: return "is";
                case HAS_HAVE: return "has";
                case CONTAIN_CONTAINS: return "contains";
            }
        } else {
            switch ( pluralsEnum ) {
                case IS_ARE: return "are";
                case HAS_HAVE: return "have";
                case CONTAIN_CONTAINS: return "contain";
            }
        }

        return "";
    }

    public static String [] convert(ArrayList<String> list) {
        return list.toArray(new String[list.size()]);
    }

    public static ArrayList<String> convert(String [] strings) {
        // Copying into a new ArrayList gives a resizable list that is independent of the input
        // array.
        return new ArrayList<>(Arrays.asList( strings ));
    }

    public static String ignoreNull(String value) {
        return (value == null ? "" : value);
    }

    public static String replaceIfBlank(String value, String replacement) {
        return TextUtils.isEmpty(value) ? replacement : value;
    }

    public static String joinWithNewline(String value1, String value2) {
        return joinWith("\n", value1, value2);
    }

    public static String joinWith(String separator, String value1, String value2) {
        String result;

        // An empty side is dropped along with the separator; when both sides are empty, value2 is
        // returned, which may be null.
        if(TextUtils.isEmpty(value1)) {
            result = value2;
        } else if(TextUtils.isEmpty(value2)) {
            result = value1;
        } else {
            result = String.format("%s%s%s", value1, separator, value2);
        }
        return result;
    }

    public static String boolToString( boolean value ) {
        return value ? "1" : "0";
    }

    public static String boolToTrueFalseString( boolean value ) {
        return value ? "True" : "False";
    }

    public static String getHasHave( int count ) {
        return count == 1 ? "has" : "have";
    }

    public static String getIsAre( int count ) {
        return count == 1 ? "is" : "are";
    }

    public static String getPlural( int count ) {
        return count == 1 ? "" : "s";
    }

    public static String getPluralEs( int count ) {
        return count == 1 ? "" : "es";
    }
}
