/*
 * Prepares card-style list rows from a table. getColumnsSql builds a select list that aliases up
 * to eight column expressions to fixed view names (title, then row_1_text onward) and adds literal
 * label values aliased row_1_label onward. getCursor runs the query in a GetCursorTask and hands
 * the Cursor to a callback. createAdapter builds a SimpleCursorAdapter whose layout depends on the
 * number of columns, and whose from and to arrays pair those aliases with view ids looked up by
 * name. The adapter is created without a cursor, so one has to be supplied later. Resource names
 * and ids are cached lazily on each instance.
 */
package com.albevia.fibre.helpers;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import com.albevia.common.helpers.ArrayHelper;
import com.albevia.fibre.classes.FibreSettings;
import com.albevia.fibre.listeners.ObjectCallback;
import com.albevia.fibre.tasks.GetCursorTask;
import com.albevia.fibre.tasks.parameters.GetCursorParameters;
import com.albevia.shared.R;

import java.util.ArrayList;
import java.util.Locale;

public class CardListItemAdapterHelper {

    /**
     * Resource type passed to getIdentifier, so names are looked up among view ids.
     */
    private final String id = "id";
    private final String iconResourceName = "icon";
    private String[] textResourceNames;
    private String[] labelResourceNames;
    private Integer[] textResourceIds;
    private Integer[] labelResourceIds;

    /**
     * getIdentifier returns 0 when the app package has no view with this name.
     */
    private int getIconResourceId(Context context) {
        return context.getResources().getIdentifier(iconResourceName, id, context.getPackageName());
    }

    public String[] getTextResourceNames() {
        if (textResourceNames == null)
            textResourceNames = new String[]{"title", "row_1_text",
                    "row_2_text", "row_3_text", "row_4_text", "row_5_text", "row_6_text", "row_7_text"};
        return textResourceNames;
    }

    /**
     * Ids are resolved once from the first context's package and then reused, even if a later call
     * passes a different context.
     */
    public Integer[] getTextResourceIds(Context context) {
        if (textResourceIds == null)
            textResourceIds = new Integer[]{
                    context.getResources().getIdentifier(getTextResourceNames()[0], id, context.getPackageName()),
                    context.getResources().getIdentifier(getTextResourceNames()[1], id, context.getPackageName()),
                    context.getResources().getIdentifier(getTextResourceNames()[2], id, context.getPackageName()),
                    context.getResources().getIdentifier(getTextResourceNames()[3], id, context.getPackageName()),
                    context.getResources().getIdentifier(getTextResourceNames()[4], id, context.getPackageName()),
                    context.getResources().getIdentifier(getTextResourceNames()[5], id, context.getPackageName()),
                    context.getResources().getIdentifier(getTextResourceNames()[6], id, context.getPackageName()),
                    context.getResources().getIdentifier(getTextResourceNames()[7], id, context.getPackageName()),
            };
        return textResourceIds;
    }

    /**
     * Index 0 is null because the title row has no label; labels start at row 1, keeping both
     * arrays index-aligned.
     */
    public String[] getLabelResourceNames() {
        if (labelResourceNames == null)
            labelResourceNames = new String[]{null,
                    "row_1_label", "row_2_label", "row_3_label", "row_4_label", "row_5_label", "row_6_label", "row_7_label"};
        return labelResourceNames;
    }

    public Integer[] getLabelResourceIds(Context context) {
        if (labelResourceIds == null)
            labelResourceIds = new Integer[]{null,
                    context.getResources().getIdentifier(getLabelResourceNames()[1], id, context.getPackageName()),
                    context.getResources().getIdentifier(getLabelResourceNames()[2], id, context.getPackageName()),
                    context.getResources().getIdentifier(getLabelResourceNames()[3], id, context.getPackageName()),
                    context.getResources().getIdentifier(getLabelResourceNames()[4], id, context.getPackageName()),
                    context.getResources().getIdentifier(getLabelResourceNames()[5], id, context.getPackageName()),
                    context.getResources().getIdentifier(getLabelResourceNames()[6], id, context.getPackageName()),
                    context.getResources().getIdentifier(getLabelResourceNames()[7], id, context.getPackageName())};
        return labelResourceIds;
    }

    /**
     * The where text is inserted verbatim after WHERE, and its argument values are passed on
     * separately in whereArgs. For example, table Sites with where "status=?" gives "SELECT
     * <columns> FROM [Sites] WHERE status=?".
     */
    public <S extends FibreSettings> void getCursor(ObjectCallback<Cursor> callback, S settings, SQLiteDatabase database, String tableName, String where, String[] whereArgs, int iconId, String[] columnsResourceNames, String[] columnResourceNamesLabels) {
        String whereStatement = !TextUtils.isEmpty(where) ? String.format(" WHERE %s", where) : "";
        String sql = String.format("SELECT %s FROM [%s]%s", getColumnsSql(iconId, tableName, columnsResourceNames, columnResourceNamesLabels), tableName, whereStatement);
        getCursor(callback, settings, database, sql, whereArgs, iconId, columnsResourceNames, columnResourceNamesLabels);
    }

    /**
     * The query runs asynchronously; the cursor arrives through the callback and nothing is
     * returned here.
     */
    public <S extends FibreSettings> void getCursor(ObjectCallback<Cursor> callback, S settings, SQLiteDatabase database, String sql, String[] whereArgs, int iconId, String[] columnsResourceNames, String[] columnResourceNamesLabels) {

        GetCursorParameters getCursorParameters = new GetCursorParameters(database, sql, whereArgs);
        GetCursorTask getCursorTask = new GetCursorTask(callback, settings);
        getCursorTask.execute(getCursorParameters);
    }

    /**
     * Returns null for a null or empty column list. The from, to and layout choices all derive
     * from the same column count.
     */
    public SimpleCursorAdapter createAdapter(Context context, int iconId, String[] columnsResourceNames, String[] columnResourceNamesLabels) {

        if ((columnsResourceNames == null) || (columnsResourceNames.length == 0))
            return null;

        String[] from = getFrom(columnsResourceNames);
        int[] to = getTo(context, columnsResourceNames);
        int layoutId = getLayoutId(columnsResourceNames);

        return new SimpleCursorAdapter(context, layoutId, null, from, to, 0);
    }

    /**
     * The first column is the title and the rest are detail rows, so n names from 3 to 7 use the
     * layout for n−1 details. One or two names use the single-detail layout, and eight or more use
     * seven details; for example, 4 names select row_card_3_details.
     */
    private int getLayoutId(String[] columnsResourceNames) {
        final int layoutId;
        switch (columnsResourceNames.length) {
            case 0:
            case 1:
            case 2:
                layoutId = R.layout.row_card_1_detail;
                break;
            case 3:
                layoutId = R.layout.row_card_2_details;
                break;
            case 4:
                layoutId = R.layout.row_card_3_details;
                break;
            case 5:
                layoutId = R.layout.row_card_4_details;
                break;
            case 6:
                layoutId = R.layout.row_card_5_details;
                break;
            case 7:
                layoutId = R.layout.row_card_6_details;
                break;
            case 8:
            default:
                layoutId = R.layout.row_card_7_details;
                break;
        }
        return layoutId;
    }

    /**
     * Lists "icon", then the first count text names, then labels 1 to count−1, with count capped
     * at 8. For 3 columns this gives icon, title, row_1_text, row_2_text, row_1_label,
     * row_2_label.
     */
    public String[] getFrom(String[] columnsResourceNames) {
        ArrayList<String> from = new ArrayList<>();
        from.add(iconResourceName);
        int count = Math.min(columnsResourceNames.length, getTextResourceNames().length);
        for (int i = 0; i < count; i++) {
            from.add(getTextResourceNames()[i]);
        }
        for (int i = 1; i < count; i++) {
            from.add(getLabelResourceNames()[i]);
        }
        return ArrayHelper.fromStringList(from);
    }

    /**
     * Uses the same ordering and cap as getFrom, so each position here holds the view id for the
     * same position there.
     */
    public int[] getTo(Context context, String[] columnValuesLabels) {
        ArrayList<Integer> to = new ArrayList<>();
        to.add(getIconResourceId(context));
        int count = Math.min(columnValuesLabels.length, getTextResourceNames().length);
        for (int i = 0; i < count; i++) {
            to.add(getTextResourceIds(context)[i]);
        }
        for (int i = 1; i < count; i++) {
            to.add(getLabelResourceIds(context)[i]);
        }
        return ArrayHelper.fromIntegerArrayList(to);
    }

    public String getColumnsSql(int iconId, String tableName, String[] columnsResourceNames, String[] columnResourceNamesLabels) {
        // Locale.US keeps the %d icon id in plain ASCII digits. The icon is a constant value
        // repeated on every row.
        String result = String.format(Locale.US, "%s._id as _id, %d AS %s", tableName, iconId, iconResourceName);
        int i = 0;
        for (String columnsResourceName : columnsResourceNames) {
            String columnName = getTextResourceNames()[i];

            String labelResourceName = getLabelResourceNames()[i];

            // Without a supplied label the column expression itself is used as the label value
            String label = columnsResourceName;

            // When the labels array is missing or shorter than the column list, the column
            // expression itself becomes the label.
            if ((columnResourceNamesLabels != null) && (columnResourceNamesLabels.length > i))
                label = columnResourceNamesLabels[i];

            result = String.format("%s, %s AS [%s]", result, columnsResourceName, columnName);

            if (!TextUtils.isEmpty(labelResourceName)) {
                // Doubling single quotes keeps the label a valid SQL string literal, so "Site's"
                // becomes 'Site''s'. A null label is formatted as the text null.
                String escapedLabel = label != null ? label.replace("'", "''") : null;
                result = String.format("%s, '%s' AS [%s]", result, escapedLabel, labelResourceName);
            }

            i++;

            // The name arrays hold eight entries, so the loop stops after the eighth column
            // instead of indexing past them.
            if (i > 7)
                break;
        }

        return result;
    }

}
