/*
 * Shows one string in a bare TextView inside the default column root layout, with no separate
 * caption view. buildLayout creates the root layout and the text view. onSetValue stores the
 * string and sets the view to GONE when it is empty, so an empty label takes no space on screen.
 * setLabel passes the label to setValue, so for this column the caption and the value are the same
 * text.
 */
package com.albevia.fibre.columns;

import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.albevia.common.helpers.ResourcesHelper;
import com.albevia.fibre.dbobjects.FibreColumn;
import com.albevia.fibre.listeners.UIColumnActionRequestListener;
import com.albevia.fibre.listeners.UIColumnValueChangedListener;

import java.util.Random;

/**
 * A class that represents a label column on the UI.
 */
public class LabelUIColumn extends UIColumn {


    // *********************************************************************************************
    // region Layout Variables
    // *********************************************************************************************
    protected TextView attributeView;
    /**
     * Created in buildLayout and returned by getRootLayout; null until buildLayout has run.
     */
    private RelativeLayout rootLayout;
    // *********************************************************************************************
    // endregion Layout Variables
    // *********************************************************************************************

    private String value;

    public LabelUIColumn(Fragment f, FibreColumn column, boolean isRequired, boolean isEditable,
            boolean isReadOnly, UIColumnValueChangedListener valueChangedListener,
            UIColumnActionRequestListener actionRequestListener) {
        super(f, column, isRequired, isEditable, isReadOnly, valueChangedListener,
                actionRequestListener);
        // An empty string makes onSetValue set the view to GONE, so the column starts hidden.
        // attributeView must already exist here, because onSetValue dereferences it.
        onSetValue("");
    }

    public LabelUIColumn(Fragment f, String columnName, String label, boolean isRequired, boolean isEditable,
            boolean isReadOnly, UIColumnValueChangedListener valueChangedListener,
            UIColumnActionRequestListener actionRequestListener) {
        // Unlike the other constructor, this one does not call onSetValue. getValue therefore
        // returns null and the view keeps its default visibility until a value is set.
        super(f, columnName, label, isRequired, isEditable, isReadOnly, valueChangedListener,
                actionRequestListener);
    }


    // *********************************************************************************************
    // region UIColumn Implementation Methods
    // *********************************************************************************************
    @Override
    protected void onSetValue(String value) {
        this.value = value;
        // TextUtils.isEmpty treats null and "" alike, so both hide the view. GONE removes the view
        // from the layout, where INVISIBLE would still reserve its space.
        if (TextUtils.isEmpty(value)) {
            attributeView.setVisibility(View.GONE);
        }
        else {
            attributeView.setVisibility(View.VISIBLE);
            attributeView.setText(value);
        }
    }

    @Override
    public Object getAdditionalData() {
        return null;
    }

    @Override
    public String getValue() {
        // Returns the raw string last given to onSetValue, which can be null or "".
        return this.value;
    }


    @Override
    public View getContextMenuView() {
        return this.attributeView;
    }

    @Override
    public RelativeLayout getRootLayout() {
        return this.rootLayout;
    }

    @Override
    protected void buildLayout() {
        final Random rng = new Random();
        final RelativeLayout.LayoutParams valueLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        // Pixel padding that ResourcesHelper.getActualPixelsInt derives from a base of 8. It is
        // applied to three sides of the root layout, with 0 on the remaining side.
        final int defaultPadding = ResourcesHelper.getActualPixelsInt(getActivity(),
                8);

        this.rootLayout = UIColumn.getDefaultRootLayout(getActivity(), defaultPadding,
                defaultPadding, defaultPadding, 0, getIsReadOnly());

        attributeView = new TextView(getActivity());
        attributeView.setId(rng.nextInt());
        attributeView.setLayoutParams(valueLayoutParams);


        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        attributeView.setLayoutParams(layoutParams);

        // The text view is the root layout's only child.
        this.rootLayout.addView(attributeView);
    }
    // *********************************************************************************************
    // endregion UIColumn Implementation Methods
    // *********************************************************************************************

    @Override
    public void setLabel(String label) {
        // Passes the label to setValue, so the label goes through the same empty-hides handling as
        // any other value.
        setValue(label);
    }


}
