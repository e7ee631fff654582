/*
 * Static helpers that build LookupParameters, each wrapping a LookupSetting that names the table,
 * columns and optional filter of a lookup. getParameters is the general form; getParametersIfData
 * adds a check that the table has rows and takes the database from the settings, and
 * getParametersWithParentValue turns a parent value into an equals filter before calling
 * getParameters. getImageStage returns a fixed lookup for the Stage column built from literal
 * names.
 */
package com.albevia.fibre.classes;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.albevia.fibre.dbobjects.FibreTable;
import com.albevia.fibre.helpers.FilterHelper;

public class FibreLookupParameters {

    @NonNull
    public static LookupParameters getImageStage(@Nullable String databaseName) {
        return new LookupParameters(databaseName, "Stage", false, false, new LookupSetting("ImageStage", "Stage", null, "Stage", null, "Sequence"), null);
    }

    public static @Nullable
    <S extends FibreSettings> LookupParameters getParametersIfData(@NonNull S settings,
                                                                   @NonNull String tablename,
                                                                   @NonNull String columnName,
                                                                   @NonNull String foreignColumnName,
                                                                   @Nullable String foreignTableName,
                                                                   @Nullable String lookupWhereClause) {
        // Returns null when the table has no data, so callers must handle a missing lookup rather
        // than receive one over an empty table.
        if (FibreTable.tableHasData(settings, tablename)) {
            // The database comes from the settings here, not from the caller as in getParameters.
            String databaseName = settings.getDefaultDatabaseName();
            return new LookupParameters(databaseName, columnName, new LookupSetting(tablename,
                    foreignColumnName,
                    foreignTableName,
                    lookupWhereClause));
        } else {
            return null;
        }
    }

    @NonNull
    public static LookupParameters getParameters(@Nullable String databaseName,
                                                 @NonNull String tablename,
                                                 @NonNull String columnName,
                                                 @NonNull String foreignColumnName,
                                                 @Nullable String foreignTableName,
                                                 @Nullable String lookupWhereClause) {
        return new LookupParameters(databaseName, columnName, new LookupSetting(tablename, foreignColumnName, foreignTableName, lookupWhereClause));
    }

    public static LookupParameters getParametersWithParentValue (String databaseName, String tableName, String originalPropertyInTable, String codePropertyInTable, String displayPropertyInTable, String parentValuePropertyInTable, String parentValuePropertyValue){
        String whereClause = null;
        // A null or empty parent value leaves whereClause null, giving an unfiltered lookup; a
        // value such as A1 gives FilterHelper's equals filter on parentValuePropertyInTable with
        // A1.
        if(!TextUtils.isEmpty(parentValuePropertyValue)){
            whereClause = FilterHelper.getEqualsFilter(parentValuePropertyInTable, parentValuePropertyValue);
        }

        return FibreLookupParameters.getParameters(databaseName, tableName, originalPropertyInTable, codePropertyInTable, displayPropertyInTable, whereClause);
    }

}
