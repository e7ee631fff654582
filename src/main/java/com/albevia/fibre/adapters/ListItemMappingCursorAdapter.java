/*
 * Binds cursor rows to card layouts that show an icon, a title and a variable number of
 * label/value detail rows. Two static arrays, built once and shared by every instance, pair 22
 * cursor column names with 22 view ids index by index. The layout is picked from the mapping's
 * detail count before the superclass is built. An optional ViewBinder can take over binding, for
 * example to turn the icon type column into an image.
 */
package com.albevia.fibre.adapters;

import android.content.Context;
import android.database.Cursor;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import com.albevia.fibre.classes.ListItemMapping;
import com.albevia.shared.R;

public class ListItemMappingCursorAdapter extends SimpleCursorAdapter {
    /**
     * Cached column list; each entry must stay at the same index as its view id in the to array.
     */
    private static String[] from;
    public static final String FROM_ICON_TYPE = "IconType";
    public static final String FROM_TITLE = "Title";

    /**
     * Value column name for a detail row, e.g. 3 gives "Row3".
     */
    public static String getColumnNameFromValue(int rowNumber) {
        return String.format("Row%d", rowNumber);
    }

    /**
     * Label column name for a detail row, e.g. 3 gives "Row3Label".
     */
    public static String getColumnNameFromLabel(int rowNumber) {
        return String.format("Row%dLabel", rowNumber);
    }

    /**
     * Built on first call, then reused: icon type and title, then label before value for rows 1 to
     * 10, 22 names in all. SimpleCursorAdapter looks each name up in the cursor, so a non-null
     * cursor must contain every one of them.
     */
    private static String[] getFrom() {
        if (from == null)
            from = new String[]{FROM_ICON_TYPE, FROM_TITLE //  2
                    , getColumnNameFromLabel(1), getColumnNameFromValue(1) //  4
                    , getColumnNameFromLabel(2), getColumnNameFromValue(2) //  6
                    , getColumnNameFromLabel(3), getColumnNameFromValue(3) //  8
                    , getColumnNameFromLabel(4), getColumnNameFromValue(4) // 10
                    , getColumnNameFromLabel(5), getColumnNameFromValue(5) // 12
                    , getColumnNameFromLabel(6), getColumnNameFromValue(6) // 14
                    , getColumnNameFromLabel(7), getColumnNameFromValue(7) // 16
                    , getColumnNameFromLabel(8), getColumnNameFromValue(8) // 18
                    , getColumnNameFromLabel(9), getColumnNameFromValue(9) // 20
                    , getColumnNameFromLabel(10), getColumnNameFromValue(10) // 22
            };

        return from;
    }

    private static int[] to;

    /**
     * View ids in the same order as getFrom, so "Row3Label" lands in row_3_label and "Row3" in
     * row_3_text.
     */
    private static int[] getTo() {
        if (to == null)
            to = new int[]{R.id.icon, R.id.title // 2
                    , R.id.row_1_label, R.id.row_1_text // 4
                    , R.id.row_2_label, R.id.row_2_text // 6
                    , R.id.row_3_label, R.id.row_3_text // 8
                    , R.id.row_4_label, R.id.row_4_text // 10
                    , R.id.row_5_label, R.id.row_5_text // 12
                    , R.id.row_6_label, R.id.row_6_text // 14
                    , R.id.row_7_label, R.id.row_7_text // 16
                    , R.id.row_8_label, R.id.row_8_text // 18
                    , R.id.row_9_label, R.id.row_9_text // 20
                    , R.id.row_10_label, R.id.row_10_text // 22
            };
        return to;
    }

    /**
     * Counts 0 to 9 each get their own layout; anything else, including 12 or a negative count,
     * falls to the 10-detail layout, so 12 details still show only 10 rows.
     */
    public static int getLayoutResourceId(ListItemMapping listItemMapping) {
        switch (listItemMapping.getDescriptionDetailsCount()) {
            case 0:
                return R.layout.row_card_0_details;
            case 1:
                return R.layout.row_card_1_detail;
            case 2:
                return R.layout.row_card_2_details;
            case 3:
                return R.layout.row_card_3_details;
            case 4:
                return R.layout.row_card_4_details;
            case 5:
                return R.layout.row_card_5_details;
            case 6:
                return R.layout.row_card_6_details;
            case 7:
                return R.layout.row_card_7_details;
            case 8:
                return R.layout.row_card_8_details;
            case 9:
                return R.layout.row_card_9_details;
            default:
                return R.layout.row_card_10_details;
        }
    }

    private Context context;
    private ListItemMapping listItemMapping;
    private int detailCount;

    public ListItemMappingCursorAdapter(Context context, ListItemMapping listItemMapping, Cursor c) {
        this(context, listItemMapping, c, null);
    }

    /**
     * The layout id is computed by a static call because the superclass needs it before this
     * instance's fields exist. Flags 0 means no content observer is registered.
     */
    public ListItemMappingCursorAdapter(Context context, ListItemMapping listItemMapping, Cursor c, ViewBinder iconsViewBinder) {
        super(context, getLayoutResourceId(listItemMapping), c, getFrom(), getTo(), 0);

        this.context = context;
        this.listItemMapping = listItemMapping;
        // A null details list counts as 0. The count comes from the list size, while the layout
        // comes from getDescriptionDetailsCount.
        this.detailCount = listItemMapping.getDescriptionDetails() == null
                ? 0
                : listItemMapping.getDescriptionDetails().size();

        // Passing null leaves the default SimpleCursorAdapter binding in place.
        setViewBinder(iconsViewBinder);
    }

    public Context getContext() {
        return context;
    }

    public int getDetailCount() {
        return detailCount;
    }

    public ListItemMapping getListItemMapping() {
        return listItemMapping;
    }
}
