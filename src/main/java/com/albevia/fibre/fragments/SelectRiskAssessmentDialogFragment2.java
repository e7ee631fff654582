/*
 * Shows a risk-assessment grid in a dialog and reports the cell the user taps. The site name and
 * database both come from the settings object, so setSettings must be called before the view is
 * created. buildRiskAssessmentMatrix first adds a header row of column captions, then one row per
 * ordered risk row: a caption cell plus one button per column, each looked up by row number,
 * column index and site. Cells that have a stored value carry it as their tag and share
 * selectCellListener. That listener passes the value to the optional client listener and closes
 * the dialog.
 */
package com.albevia.fibre.fragments;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.albevia.common.controls.VerticalTextView;
import com.albevia.common.helpers.ResourcesHelper;
import com.albevia.fibre.classes.FibreSettings;
import com.albevia.fibre.dbobjects.RiskAssessmentColumn;
import com.albevia.fibre.dbobjects.RiskAssessmentRow;
import com.albevia.fibre.dbobjects.RiskAssessmentValue;
import com.albevia.fibre.listeners.SelectRiskAssessmentValueListener2;
import com.albevia.shared.R;

public class SelectRiskAssessmentDialogFragment2<S extends FibreSettings> extends DialogFragment {

    private SelectRiskAssessmentValueListener2 clientListener;

    private S settings;

    private S getSettings() {
        return settings;
    }

    public void setSettings(S settings) {
        this.settings = settings;
    }

    private SQLiteDatabase getDatabase() {
        return getSettings().getDefaultDatabase();
    }

    public void setListener(SelectRiskAssessmentValueListener2 listener) {
        clientListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The dialog window is sized just after inflation, before the grid is filled: full width,
        // with height following the table's content.
        View theView = inflater.inflate(R.layout.risk_assessment_dialog, container);

        int dialogWidth = ViewGroup.LayoutParams.MATCH_PARENT;
        int dialogHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setLayout(dialogWidth, dialogHeight);

        getDialog().setTitle("Select Risk Assessment");

        buildRiskAssessmentMatrix(theView);

        return theView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NORMAL keeps the dialog's title area, which is where the title set in onCreateView
        // appears.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Dialog);

    }

    private void buildRiskAssessmentMatrix(View theView) {

        TableLayout riskAssessmentTable = (TableLayout) theView.findViewById(R.id.risk_assessment_table);

        String site = getSettings().getCurrentPublication().siteName;
        Cursor rowCursor = RiskAssessmentRow.getOrdered(getDatabase(), site);
        Cursor columnCursor = RiskAssessmentColumn.getOrdered(getDatabase(), site);

        // The grid needs both cursors, so if either is null no rows are added and the dialog shows
        // only the inflated layout. Any non-null cursor is still closed below.
        if (rowCursor != null && columnCursor != null) {

            // The count is read once and sets how many rating cells each row gets. With 3 columns
            // every row asks for values at column indexes 0, 1 and 2.
            final int columnCount = columnCursor.getCount();

            columnCursor.moveToFirst();

            TableRow headerRow = getRow();

            // The empty first header cell sits above the row-caption column, so each column
            // caption lines up with its rating buttons.
            headerRow.addView(new TextView(getActivity())); // blank cell as top left for row headers

            while(!columnCursor.isAfterLast()) {

                RiskAssessmentColumn column = new RiskAssessmentColumn(columnCursor);
                TextView headerCell = getHeaderCell(column.ColumnCaption, true);
                headerRow.addView(headerCell);

                columnCursor.moveToNext();
            }

            riskAssessmentTable.addView(headerRow);

            rowCursor.moveToFirst();

            while(!rowCursor.isAfterLast()) {

                RiskAssessmentRow rowObj = new RiskAssessmentRow(rowCursor);
                int rowNum = rowObj.Row;

                TableRow row = getRow();

                TextView cell = getHeaderCell(rowObj.RowCaption, false);
                row.addView(cell);

                for(int x=0; x<columnCount; ++x) {

                    Button ratingCell = null;
                    // Values are looked up by the column's position, not by any field of the
                    // column record. The grid therefore runs one query per cell, rows times
                    // columns in all.
                    RiskAssessmentValue value = RiskAssessmentValue.get(getDatabase(), rowNum, x, site);
                    if (value != null) {
                        ratingCell = getCell(value.Value, value.Backcolour, value.Forecolour, false);
                        // The tag is what selectCellListener reads back, so only buttons set up
                        // here can report a value.
                        ratingCell.setTag(value);
                        ratingCell.setOnClickListener(selectCellListener);
                    } else {
                        // getCell turns the empty text into "?" with black text on white. No click
                        // listener is attached, so tapping this cell does nothing.
                        ratingCell = getCell("", null, null, false);
                    }

                    row.addView(ratingCell);

                }

                riskAssessmentTable.addView(row);

                rowCursor.moveToNext();
            }
        }

        if (rowCursor != null) {
            rowCursor.close();
        }
        if (columnCursor != null) {
            columnCursor.close();
        }
    }

    /**
     * The tag is always a RiskAssessmentValue, because this listener is only attached to cells
     * built from a found value. The dialog closes even when no client listener was set.
     */
    private View.OnClickListener selectCellListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            RiskAssessmentValue ra = (RiskAssessmentValue)v.getTag();

            if (clientListener != null) {
                clientListener.listen(ra);
            }

            dismiss();
        }
    };

    private TableRow getRow() {
        TableRow row = new TableRow(getActivity());
        // Every grid row, including the header, gets a minimum height of 48 as converted by
        // ResourcesHelper.
        row.setMinimumHeight(ResourcesHelper.getActualPixelsInt(getActivity(), 48));
        return row;
    }

    /**
     * Column captions use a vertical text view anchored to the bottom. Row captions are centred
     * horizontally. A null or empty caption is shown as "?".
     */
    private TextView getHeaderCell(String caption, boolean vertical) {

        int px8 = ResourcesHelper.getActualPixelsInt(getActivity(), 8);
        int px16 = ResourcesHelper.getActualPixelsInt(getActivity(), 16);

        TextView tv;
        if (vertical) {
            VerticalTextView vtv = new VerticalTextView(getActivity(), null);
            tv = vtv;
            vtv.setGravity(Gravity.BOTTOM);
        } else {
            tv = new TextView(getActivity());
            tv.setGravity(Gravity.CENTER);
        }

        if (caption == null || TextUtils.isEmpty(caption)) {
            tv.setText("?");
        } else {
            tv.setText(caption);
        }
        tv.setTextColor(Color.BLACK);
        tv.setBackgroundColor(Color.WHITE);
        tv.setPadding(px8, px16, px8, px16);
        tv.setTypeface(Typeface.DEFAULT, Typeface.BOLD);

        return tv;
    }

    private Button getCell(String cellValue, Integer backColor, Integer foreColor, boolean header) {

        Button cell = new Button(getActivity());
        if (cellValue == null || TextUtils.isEmpty(cellValue)) {
            cell.setText("?");
        } else {
            cell.setText(cellValue);
        }

        // Null colours come from values with no stored colour and fall back to black text on a
        // white background.
        int foreColorToUse = (foreColor == null ? Color.BLACK : foreColor);
        int backColorToUse = (backColor == null ? Color.WHITE : backColor);
        cell.setTextColor(foreColorToUse);
        cell.setBackground(getBackgroundDrawable(backColorToUse));

        int px8 = ResourcesHelper.getActualPixelsInt(getActivity(), 8);
        int px16 = ResourcesHelper.getActualPixelsInt(getActivity(), 16);
        cell.setPadding(px8, px16, px8, px16);
        cell.setGravity(Gravity.CENTER);

        return cell;
    }

    /**
     * A StateListDrawable uses the first state set that matches. The empty set matches every
     * state, so it must be added last or pressed and focused would never show.
     */
    private Drawable getBackgroundDrawable(final int customColor) {
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed},
                new ColorDrawable(getResources().getColor(R.color.common_signin_btn_light_text_pressed)));
        states.addState(new int[]{android.R.attr.state_focused},
                new ColorDrawable(getResources().getColor(R.color.common_signin_btn_light_text_focused)));
        states.addState(new int[]{},
                new ColorDrawable(customColor));
        return states;
    }

}
