/*
 * Builds SQLite WHERE fragments as strings: equality, LIKE, IN, empty checks and map-bounds tests,
 * plus helpers that join fragments with AND or OR. The builders return an empty string when their
 * column or value is empty, and the combiners skip empty fragments, so optional criteria can be
 * passed straight in. Bounds filters use ? placeholders whose values come from
 * getLatLngBoundsSelectionArgs in matching order. The other builders put the value into the SQL
 * text after passing it through SqlHelper.getSqlSafeValue or doubling its single quotes.
 */
package com.albevia.fibre.helpers;

import android.text.TextUtils;

import com.albevia.common.classes.SelectionObject;
import com.albevia.common.helpers.ArrayHelper;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.List;

public class FilterHelper {
    /**
     * Selections are ANDed and their arguments concatenated in the same order, so each ? still
     * lines up with its value.
     */
    public static SelectionObject combineSelectionObjects(SelectionObject... selectionObjects){
        SelectionObject combinedSelectionObject = new SelectionObject();
        for(SelectionObject selectionObject : selectionObjects){
            combinedSelectionObject.selection = FilterHelper.combineFilters(combinedSelectionObject.selection, selectionObject.selection);
            combinedSelectionObject.selectionArgs = ArrayHelper.concatenate(combinedSelectionObject.selectionArgs, selectionObject.selectionArgs);
        }

        return combinedSelectionObject;
    }

    /**
     * The order is southwest latitude, northeast latitude, southwest longitude, northeast
     * longitude, which both bounds selections below expect; null bounds give null arguments.
     */
    public static String[] getLatLngBoundsSelectionArgs(LatLngBounds latLngBounds){
        if (latLngBounds == null){
            return null;
        }

        String southwestLatitude = String.valueOf(latLngBounds.southwest.latitude);
        String northeastLatitude = String.valueOf(latLngBounds.northeast.latitude);
        String southwestLongitude = String.valueOf(latLngBounds.southwest.longitude);
        String northeastLongitude = String.valueOf(latLngBounds.northeast.longitude);

        String[] filters = new String[]{
                southwestLatitude, northeastLatitude,
                southwestLongitude, northeastLongitude
        };

        return filters;
    }
    public static String getLatLngBoundsSelection(LatLngBounds latLngBounds, String latitudeColumnName, String longitudeColumnName){
        return getLatLngBoundsSelection(latLngBounds, latitudeColumnName, longitudeColumnName, true, true);
    }

    public static String getLatLngBoundsSelection(LatLngBounds latLngBounds, String latitudeColumnName, String longitudeColumnName, boolean latitudeUpperInclusive, boolean longitudeUpperInclusive){
        String upperLatEqual = latitudeUpperInclusive ? "=" : "";
        String upperLngEqual = longitudeUpperInclusive ? "=" : "";

        // CAST to NUMBER makes values stored as text compare numerically, so 10 sorts above 9
        // rather than below it as text would. With latitudeUpperInclusive false the second test
        // reads < instead of <=. The placeholders follow the argument order of
        // getLatLngBoundsSelectionArgs.
        return String.format("CAST(%1$s AS NUMBER) >= ? AND CAST(%1$s AS NUMBER) <%3$s ? AND CAST(%2$s AS NUMBER) >= ? AND CAST(%2$s AS NUMBER) <%4$s ?",
                latitudeColumnName, longitudeColumnName, upperLatEqual, upperLngEqual);
    }

    public static String getNotInLatLngBoundsSelection(LatLngBounds latLngBounds){
        return getNotInLatLngBoundsSelection(latLngBounds, "Latitude", "Longitude");
    }

    public static String getNotInLatLngBoundsSelection(LatLngBounds latLngBounds, String latitudeColumnName, String longitudeColumnName){
        // Matches rows outside the box on any side; because of its top-level ORs, it needs
        // parentheses when ANDed with other filters.
        return String.format("CAST(%1$s AS NUMBER) < ? OR CAST(%1$s AS NUMBER) > ? OR CAST(%2$s AS NUMBER) < ? OR CAST(%2$s AS NUMBER) > ?",
                latitudeColumnName, longitudeColumnName);
    }

    public static String getIsEmptyFilter(String columnName){
        if(TextUtils.isEmpty(columnName)){
            return "";
        }

        // IFNULL makes both NULL and '' count as empty, for example IFNULL(Notes, '') = ''.
        return String.format("IFNULL(%s, '') = ''", columnName);
    }

    public static String getNotEmptyFilter(String columnName){
        if(TextUtils.isEmpty(columnName)){
            return "";
        }

        return String.format("IFNULL(%s, '') != ''", columnName);
    }

    public static String getContainsFilter(String columnName, String value){
        if(TextUtils.isEmpty(columnName) || TextUtils.isEmpty(value)){
            return "";
        }

        value = SqlHelper.getSqlSafeValue(value);

        // Wraps the value in % on both sides; for example "abc" on Name gives Name LIKE '%abc%'
        // COLLATE NOCASE.
        return String.format("%s LIKE '%s%s%s' COLLATE NOCASE", columnName, '%', value, '%');
    }

    public static String getLikeFilter(String columnName, String value, boolean startWith){
        if(TextUtils.isEmpty(columnName) || TextUtils.isEmpty(value)){
            return "";
        }

        value = SqlHelper.getSqlSafeValue(value);

        // startWith adds a trailing % for a prefix match; otherwise the value is the whole
        // pattern.
        if(startWith) {
            return String.format("%s LIKE '%s%s' COLLATE NOCASE", columnName, value, '%');
        } else {
            return String.format("%s LIKE '%s' COLLATE NOCASE", columnName, value);
        }
    }

    public static String getLikeFilter(String columnName, String value){
        return getLikeFilter(columnName, value, true);
    }

    public static String getEqualsFilter(String columnName, String value) { return getEqualsFilter(columnName, value, true); }

    /**
     * appendQuotes false suits numbers, giving Id = 5 COLLATE NOCASE; true gives Id = '5' COLLATE
     * NOCASE.
     */
    public static String getEqualsFilter(String columnName, String value, boolean appendQuotes){
        if(TextUtils.isEmpty(columnName) || TextUtils.isEmpty(value)){
            return "";
        }

        value = SqlHelper.getSqlSafeValue(value);
        value = getEscapedValue(value, appendQuotes);

        return String.format("%s = %s COLLATE NOCASE", columnName, value);
    }

    public static String getNotEqualsFilter(String columnName, String value) { return getNotEqualsFilter(columnName, value, true); }

    public static String getNotEqualsFilter(String columnName, String value, boolean appendQuotes){
        if(TextUtils.isEmpty(columnName) || TextUtils.isEmpty(value)){
            return "";
        }

        value = SqlHelper.getSqlSafeValue(value);
        value = getEscapedValue(value, appendQuotes);

        return String.format("%s != %s COLLATE NOCASE", columnName, value);
    }

    /**
     * The value is bound through ?, so nothing is written into the SQL text.
     */
    public static String getEqualsSelectionArgFilter(String columnName){
        if(TextUtils.isEmpty(columnName)){
            return "";
        }

        return String.format("%s = ? COLLATE NOCASE", columnName);
    }

    /**
     * Unlike the varargs form, this always returns a string, "" when both filters are empty. Java
     * picks this overload over the varargs one for exactly two strings.
     */
    public static String combineFilters(String filter1, String filter2) {
        if(TextUtils.isEmpty(filter1)){
            return (filter2 == null) ? "" : filter2;
        }

        if(TextUtils.isEmpty(filter2)){
            return (filter1 == null) ? "" : filter1;
        }

        return String.format("%s AND %s", filter1, filter2);
    }

    public static String combineFilters(String... filters) {
        return combineFilters(false, filters);
    }
    /**
     * Returns null when every filter is empty. With parenthesise, each step wraps both sides, so
     * a, b, c become ((a) AND (b)) AND (c).
     */
    public static String combineFilters(boolean parenthesise, String... filters) {
        String combinedFilter = null;
        for (String filter : filters) {
            if(!TextUtils.isEmpty(filter)) {
                if(TextUtils.isEmpty(combinedFilter)){
                    combinedFilter = filter;
                } else {
                    if(parenthesise) {
                        combinedFilter = String.format("(%s) AND (%s)", combinedFilter, filter);
                    } else {
                        combinedFilter = String.format("%s AND %s", combinedFilter, filter);
                    }
                }
            }
        }

        return combinedFilter;
    }

    public static String combineOrFilters(boolean parenthesise, String... filters) {
        String combinedFilter = "";
        for (String filter : filters) {
            if(!TextUtils.isEmpty(filter)) {
                if(TextUtils.isEmpty(combinedFilter)){
                    combinedFilter = filter;
                } else {
                    combinedFilter = String.format("%s OR %s", combinedFilter, filter);
                }
            }
        }

        // Only the whole OR group is wrapped, so a and b with parenthesise give (a OR b); an empty
        // result comes back without parentheses.
        return parenthesise && !TextUtils.isEmpty(combinedFilter) ? String.format("(%s)", combinedFilter) : combinedFilter;
    }

    /**
     * A lone non-empty filter is returned as it is, without parentheses even when parenthesise is
     * true.
     */
    public static String combineOrFilters(String filter1, String filter2, boolean parenthesise) {
        if(TextUtils.isEmpty(filter1)){
            return (filter2 == null) ? "" : filter2;
        }

        if(TextUtils.isEmpty(filter2)){
            return (filter1 == null) ? "" : filter1;
        }

        if (parenthesise){
            return String.format("(%s OR %s)", filter1, filter2);
        }

        return String.format("%s OR %s", filter1, filter2);
    }

    public static String getInFilter(String columnName, boolean appendQuotationMarks, List<String> values) {
        if(values == null || values.size() == 0){
            return "";
        }

        // A single value goes through getEqualsFilter, which always quotes it, whatever
        // appendQuotationMarks says.
        if(values.size() == 1){
            return FilterHelper.getEqualsFilter(columnName, values.get(0));
        }

        String inCriteria = String.format("%s IN (", columnName);

        boolean isFirst = true;
        for(String value : values){
            if(isFirst){
                isFirst = false;
            } else {
                inCriteria += ", ";
            }

            // Doubling single quotes keeps them inside the literal; for example values a and
            // O'Neil give Col IN ('a', 'O''Neil') COLLATE NOCASE.
            value = value.replace("'", "''");
            value = getEscapedValue(value, appendQuotationMarks);

            inCriteria = String.format("%s%s", inCriteria, value);
        }

        inCriteria += ") COLLATE NOCASE";

        return inCriteria;
    }

    public static String getEscapedValue(String value, boolean appendQuotes){
        String escapeQuote = getEscapeQuote(appendQuotes);
        return getEscapedValue(value, escapeQuote);
    }

    /**
     * Puts escapeValue on both sides of the value; with appendQuotes false, getEscapeQuote
     * supplies nothing and the value comes back as it was.
     */
    public static String getEscapedValue(String value, String escapeValue){
        return String.format("%s%s%s", escapeValue, value, escapeValue);
    }

    public static String getEscapeQuote(boolean appendQuotes){
        return appendQuotes ? "'" : "";
    }
}
