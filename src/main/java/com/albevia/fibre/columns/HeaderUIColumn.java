/*
 * Section header column that shows one styled label and holds no value. setLabel stores the text
 * and then pushes it through setValue. onSetValue ignores the value it receives and shows the
 * stored header label instead, falling back to getLabel when none is stored.
 */
package com.albevia.fibre.columns;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.albevia.common.helpers.ResourcesHelper;
import com.albevia.shared.R;

import java.util.Random;

public class HeaderUIColumn extends UIColumn {

    protected TextView attributeView;
    private RelativeLayout rootLayout;
    /**
     * The text that onSetValue displays; it is assigned only in setLabel.
     */
    private String headerLabel;

    public HeaderUIColumn(Fragment parent, String id, String label) {
        // Passes false, true and false for the insert, plus and full-width markers and null for
        // both listeners, then shows the label through setLabel.
        super(parent, id, label, false, true, false, null, null);
        setLabel(label);
    }

    @Override
    protected void onSetValue(String value) {
        this.attributeView.setText(this.headerLabel != null ? this.headerLabel : getLabel());
    }

    @Override
    public String getValue() {
        // Always null, since a header carries no value.
        return null;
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
        // Create Random Instance for Random Ids
        Random randomGenerator = new Random();

        RelativeLayout.LayoutParams rootLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The scaled value 8 is used for the root padding on three sides and for the header text's
        // padding on all four.
        int paddingPixels = ResourcesHelper.getActualPixelsInt(getActivity(), 8);

        this.rootLayout = UIColumn.getDefaultRootLayout(getActivity(),
                paddingPixels, paddingPixels, paddingPixels, 0,
                getIsReadOnly());

        this.attributeView = new TextView(getActivity());
        this.attributeView.setId(randomGenerator.nextInt());
        this.attributeView.setLayoutParams(rootLayoutParams);
        // Background and text colours come from the section header colour resources.
        this.attributeView.setBackgroundColor(getActivity().getResources().getColor(R.color.section_header_background));
        this.attributeView.setTextColor(getActivity().getResources().getColor(R.color.section_header_foreground));
        this.attributeView.setTextAppearance(getActivity(), android.R.attr.textAppearanceLarge);
        this.attributeView.setPadding(paddingPixels, paddingPixels, paddingPixels, paddingPixels);

        RelativeLayout.LayoutParams attributeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        this.attributeView.setLayoutParams(attributeParams);

        this.rootLayout.addView(this.attributeView);
    }

    @Override
    public void setLabel(String label) {
        this.headerLabel = label;
        // setValue leads to onSetValue, which reads headerLabel, so headerLabel must be assigned
        // first.
        setValue(label);
    }

    @Override
    public Object getAdditionalData() {
        // A header carries no extra data.
        return null;
    }
}
