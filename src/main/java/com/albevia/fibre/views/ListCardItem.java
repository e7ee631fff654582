/*
 * Builds its whole layout in code: a bold title, then one horizontal row per detail with a label
 * and a value view. The two detail listeners live in fields that the per-row lambdas read at tap
 * time, so they can be set or replaced at any time. The title listener is attached straight to the
 * title view instead. Callers convert a display index from a listener with getInternalIndex before
 * calling setDetail.
 */
package com.albevia.fibre.views;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albevia.fibre.classes.ListItemMapping;

/**
 * Editable preview of a list card: a title and ListItemMapping.MAX_DETAIL_COUNT detail rows, each
 * a label and the column it shows. Tapping the title, a label or a column calls the matching
 * listener; detail listeners receive the 1-based display index.
 */
public class ListCardItem extends LinearLayout {

    public interface TitleListener {
        void onTitleClick();
    }

    public interface DetailClickListener {
        void onDetailClick(int displayIndex);
    }

    private final TextView titleView;
    private final TextView[] labelViews = new TextView[ListItemMapping.MAX_DETAIL_COUNT];
    private final TextView[] valueViews = new TextView[ListItemMapping.MAX_DETAIL_COUNT];
    private DetailClickListener detailLabelClickListener;
    private DetailClickListener detailValueClickListener;

    public ListCardItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // 8dp in pixels; at density 2.0 this is 16 pixels, used on every side of every text view.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);

        titleView = new TextView(context);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setTextSize(18);
        titleView.setPadding(padding, padding, padding, padding);
        // Shows the "(Select title)" prompt until a real title is set.
        setTitle(null);
        addView(titleView);

        for (int index = 0; index < ListItemMapping.MAX_DETAIL_COUNT; index++) {
            // Captured per row so each lambda reports its own row: internal row 0 reports 1.
            final int displayIndex = index + 1;
            LinearLayout row = new LinearLayout(context);

            labelViews[index] = new TextView(context);
            labelViews[index].setTypeface(Typeface.DEFAULT_BOLD);
            labelViews[index].setPadding(padding, padding, padding, padding);
            // The field is read at click time, so a listener set after construction still works;
            // while it is null, taps do nothing.
            labelViews[index].setOnClickListener(view -> {
                if (detailLabelClickListener != null)
                    detailLabelClickListener.onDetailClick(displayIndex);
            });
            // Zero width with weights 1 and 2 splits the row into one third label and two thirds
            // value.
            row.addView(labelViews[index], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

            valueViews[index] = new TextView(context);
            valueViews[index].setPadding(padding, padding, padding, padding);
            valueViews[index].setOnClickListener(view -> {
                if (detailValueClickListener != null)
                    detailValueClickListener.onDetailClick(displayIndex);
            });
            row.addView(valueViews[index], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 2));

            addView(row);
            // Starts the row with prompts: label "Detail n" (n being index + 1) and value "(Select
            // column)".
            setDetail(index, null, null);
        }
    }

    /**
     * Display indexes start at 1, internal indexes at 0.
     */
    public static int getInternalIndex(int displayIndex) {
        return displayIndex - 1;
    }

    public void setTitleListener(TitleListener titleListener) {
        // Passing null removes the click listener from the title.
        titleView.setOnClickListener(titleListener == null ? null : view -> titleListener.onTitleClick());
    }

    public void setDetailLabelClickListener(DetailClickListener listener) {
        detailLabelClickListener = listener;
    }

    public void setDetailValueClickListener(DetailClickListener listener) {
        detailValueClickListener = listener;
    }

    public void setTitle(String title) {
        titleView.setText(TextUtils.isEmpty(title) ? "(Select title)" : title);
    }

    /**
     * Shows one detail row by internal index; rows without a column keep a prompt.
     */
    public void setDetail(int index, String label, String serverColumnName) {
        // index must be 0 to MAX_DETAIL_COUNT - 1, or the array access throws; an empty label at
        // index 0 shows "Detail 1".
        labelViews[index].setText(TextUtils.isEmpty(label) ? String.format("Detail %d", index + 1) : label);
        valueViews[index].setText(TextUtils.isEmpty(serverColumnName) ? "(Select column)" : serverColumnName);
    }
}
