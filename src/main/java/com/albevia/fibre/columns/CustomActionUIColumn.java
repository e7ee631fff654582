/*
 * Builds a column whose value is plain text under a label, with an optional icon button to the
 * right that reports a CustomAction through the action request listener. buildLayout creates the
 * views and fills the fields that onSetValue, setLabel and the view getters use, so it must run
 * before them. The raw value is kept apart from the displayed text, so a subclass can reformat the
 * TextView while getValue still returns the stored string.
 */
package com.albevia.fibre.columns;

import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.albevia.common.helpers.ResourcesHelper;
import com.albevia.fibre.attributes.UIAttribute;
import com.albevia.fibre.dbobjects.FibreColumn;
import com.albevia.fibre.listeners.UIColumnActionRequestListener;

import java.util.Random;

/**
 * Column that shows its value as text with an icon button beside it; the button raises a
 * CustomAction request. Subclasses choose the icon.
 */
public abstract class CustomActionUIColumn extends UIColumn {

    /**
     * Protected so subclasses can restyle or reformat the displayed text and attach their own
     * click handling.
     */
    protected TextView attributeView;
    private RelativeLayout rootLayout;
    private TextView labelView;
    private ImageButton actionButton;
    /**
     * The raw value, returned by getValue regardless of what attributeView currently shows.
     */
    private String value;

    public CustomActionUIColumn(Fragment parent, FibreColumn column, boolean isRequired, boolean isReadOnly, boolean isEditable,
                                UIColumnActionRequestListener actionRequestListener) {
        // The value-changed listener is passed as null, so this base reports user interaction only
        // as action requests.
        super(parent, column, isRequired, isReadOnly, isEditable, null, actionRequestListener);
    }

    /**
     * Drawable resource shown on the action button; it is read only when the column is editable.
     */
    protected abstract int getIconResourceId();

    @Override
    protected void onSetValue(String value) {
        // The value is stored before it is displayed, so getValue stays correct even when a
        // subclass then overwrites the displayed text.
        this.value = value;
        attributeView.setText(value);
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public View getContextMenuView() {
        return attributeView;
    }

    @Override
    public RelativeLayout getRootLayout() {
        return rootLayout;
    }

    @Override
    protected void buildLayout() {
        // Random ids give the views ids that the RelativeLayout rules below can refer to.
        Random rng = new Random();
        int defaultPadding = ResourcesHelper.getActualPixelsInt(getActivity(), 8);

        // The padding is 8 dp converted to pixels on the left, top and right, with none at the
        // bottom.
        rootLayout = getDefaultRootLayout(getActivity(), defaultPadding, defaultPadding, defaultPadding, 0, getIsReadOnly());

        labelView = UIAttribute.getDefaultLabel(getActivity(), getLabel(), getIsRequired());
        labelView.setPadding(0, 0, 0, ResourcesHelper.getActualPixelsInt(getActivity(), 4));
        RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        labelParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        labelView.setLayoutParams(labelParams);
        rootLayout.addView(labelView);

        attributeView = new TextView(getActivity());
        attributeView.setId(rng.nextInt());
        attributeView.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams attributeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The value always sits under the label; the editable branch adds horizontal placement
        // next to the button.
        attributeParams.addRule(RelativeLayout.BELOW, labelView.getId());

        // Only an editable column gets the action button; the text sits to its left.
        if (getIsEditable()) {
            int size = getFunctionButtonSize(getActivity());
            actionButton = new ImageButton(getActivity());
            actionButton.setId(rng.nextInt());
            actionButton.setImageResource(getIconResourceId());
            actionButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
            RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(size, size);
            buttonParams.addRule(RelativeLayout.BELOW, labelView.getId());
            buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            actionButton.setLayoutParams(buttonParams);
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click is ignored when no listener was supplied, so a column built
                    // without one shows a button that does nothing.
                    if (getActionRequestListener() != null)
                        getActionRequestListener().onActionRequested(CustomActionUIColumn.this, UIColumnActionRequestListener.ActionEnum.CustomAction);
                }
            });
            // A read-only column still shows the button, but disabled.
            actionButton.setEnabled(!getIsReadOnly());
            rootLayout.addView(actionButton);

            // The button must be added and given its id before these rules reference it, so the
            // text ends at the button's left edge and lines up with its bottom.
            attributeParams.addRule(RelativeLayout.LEFT_OF, actionButton.getId());
            attributeParams.addRule(RelativeLayout.ALIGN_BOTTOM, actionButton.getId());
        }

        attributeView.setLayoutParams(attributeParams);
        rootLayout.addView(attributeView);
    }

    /**
     * labelView exists only after buildLayout, so this must not be called before the layout is
     * built.
     */
    @Override
    public void setLabel(String label) {
        labelView.setText(label);
    }

    /**
     * This column carries no data beyond its value.
     */
    @Override
    public Object getAdditionalData() {
        return null;
    }
}
