/*
 * Builds and runs, in the background, one SQL query that shapes a table's rows into the fixed
 * column layout a list item adapter reads: an _id, an icon type, a title, ten label/value pairs
 * and any extra columns the mapping names. The static helpers turn each ListItemDetail of a
 * ListItemMapping into an aliased SQL expression, getColumns assembles them, and getSql hands them
 * to SqlHelper. doInBackground runs that SQL with the caller's selection arguments, and
 * onPostExecute passes the cursor, or null if the query threw, to the callback on the UI thread.
 */
package com.albevia.fibre.tasks;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import com.albevia.common.helpers.ArrayHelper;
import com.albevia.fibre.adapters.ListItemMappingCursorAdapter;
import com.albevia.fibre.classes.ListItemDetail;
import com.albevia.fibre.classes.ListItemMapping;
import com.albevia.fibre.helpers.SqlHelper;
import com.albevia.fibre.listeners.ObjectCallback;

import java.util.ArrayList;
import java.util.List;

public class GetListItemMappingCursorTask extends AsyncTask<GetListItemMappingCursorTask.Parameters, Void, Cursor> {

    private ObjectCallback<Cursor> callback;

    public GetListItemMappingCursorTask(ObjectCallback<Cursor> callback){
        this.callback = callback;
    }

    /**
     * Holds the inputs for one query. selection is written into the SQL text, but selectionArgs
     * are bound only by rawQuery, so its ? placeholders must match selectionArgs in count.
     */
    public static class Parameters{
        public ListItemMapping mapping;
        public SQLiteDatabase database;
        public String tableName;
        public String selection;
        public String[] selectionArgs;
        public String orderBy;

        public Parameters(ListItemMapping mapping, SQLiteDatabase database, String tableName, String selection, String[] selectionArgs, String orderBy){
            this.mapping = mapping;
            this.database = database;
            this.tableName = tableName;
            this.selection = selection;
            this.selectionArgs = selectionArgs;
            this.orderBy = orderBy;
        }
    }

    public static String getSql(Parameters parameters){
        String[] columns = getColumns(parameters);
        return SqlHelper.getSql(parameters.tableName, columns, parameters.selection, null, parameters.orderBy, true);
    }

    /**
     * Column order is fixed: _id, IconType, Title, then ten label/value pairs named by
     * ListItemMappingCursorAdapter for indexes 1 to 10, then the mapping's additional columns.
     * With no additional columns the array holds 23 entries. Description details past the tenth
     * are not read.
     */
    public static String[] getColumns(Parameters parameters){
        List<String> columnList = new ArrayList<>();

        columnList.add("_id");
        columnList.add(getIconColumnExpression(parameters.mapping.getIconDetail()));
        columnList.add(getTitleColumnExpression(parameters.mapping.getTitleDetail()));

        // always 10 label/value column pairs; missing description details produce empty columns
        for(int index = 0; index < 10; index++){
            ListItemDetail detail = null;
            if(index < parameters.mapping.getDescriptionDetailsCount()){
                detail = parameters.mapping.getDescriptionDetails().get(index);
            }
            columnList.add(getLabelColumnExpression(index + 1, detail));
            columnList.add(getValueColumnExpression(index + 1, detail));
        }

        return ArrayHelper.concatenate(ArrayHelper.fromStringList(columnList), parameters.mapping.getAdditionalColumns());
    }

    /**
     * Because the title is wrapped in getColumnExpression, a missing detail yields '' and the case
     * expression turns it into '-'. A NULL or empty title in a row also shows as '-'.
     */
    public static String getTitleColumnExpression(ListItemDetail detail){
        return String.format("%s AS %s", getColumnExpression(getExpressionString(detail, "''")), "Title");
    }

    /**
     * The icon expression is not wrapped, so with no detail the column is the literal 0.
     */
    public static String getIconColumnExpression(ListItemDetail detail){
        return String.format("%s AS %s", getExpressionString(detail, "0"), "IconType");
    }

    public static String getExpressionString(ListItemDetail detail){
        return getExpressionString(detail, "''");
    }

    public static String getExpressionString(ListItemDetail detail, String defaultString){
        return detail != null? detail.getExpressionString() : defaultString;
    }

    public static String getColumnExpression(String expression){
        return getColumnExpression(expression, "'-'");
    }

    /**
     * Example: for the expression Name this gives "case ifnull(Name, '') when '' then '-' else
     * Name end". NULL and empty values both become the emptyString literal, and every other value
     * passes through unchanged.
     */
    public static String getColumnExpression(String expression, String emptyString){
        return String.format("case ifnull(%s, '') when '' then %s else %s end", expression, emptyString, expression);
    }

    public static String getValueColumnExpression(int index, ListItemDetail detail){
        return String.format("%s AS %s", getColumnExpression(getExpressionString(detail)), ListItemMappingCursorAdapter.getColumnNameFromValue(index));
    }

    /**
     * The label becomes a SQL string literal, so single quotes are doubled: O'Neil becomes
     * 'O''Neil'. A null detail gives an empty literal, while a detail whose label is null gives
     * the text null through String.valueOf.
     */
    public static String getLabelColumnExpression(int index, ListItemDetail detail){
        return String.format("'%s' AS %s", detail == null? "" : String.valueOf(detail.getLabel()).replace("'", "''"), ListItemMappingCursorAdapter.getColumnNameFromLabel(index));
    }

    @Override
    protected void onPostExecute(Cursor cursor){
        super.onPostExecute(cursor);
        if(callback != null){
            callback.listen(cursor);
        }
    }

    /**
     * Only the first Parameters is used. An exception from rawQuery is logged and swallowed, which
     * leaves a null cursor for the callback, so callers must handle null.
     */
    @Override
    protected Cursor doInBackground(Parameters... params) {
        Parameters parameters = params[0];
        String sql = getSql(parameters);
        Cursor cursor = null;
        try{
            cursor = parameters.database.rawQuery(sql, parameters.selectionArgs);
        }
        catch(Exception e){
            Log.e("GetCountTask", e.getMessage());
        }

        return cursor;
    }
}
