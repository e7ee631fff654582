/*
 * Displays a latitude/longitude string under a caption. When the column is editable, it adds a
 * refresh button that asks the owning listener to supply a new value. The column never works out
 * coordinates itself: a click on refresh is forwarded as a Refresh action through the action
 * request listener, and the displayed text changes only when onSetValue runs. buildLayout must run
 * before onSetValue or setLabel, since both write to views it creates. An empty value is shown as
 * the blank text in italic monospace, so it reads as a placeholder rather than as data.
 */
package com.albevia.fibre.columns;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.albevia.common.helpers.ResourcesHelper;
import com.albevia.fibre.attributes.UIAttribute;
import com.albevia.fibre.listeners.UIColumnActionRequestListener;
import com.albevia.fibre.listeners.UIColumnValueChangedListener;
import com.albevia.shared.R;

import java.util.Random;

/**
 * A class that represents a Lat/Long column on the UI.
 */
public class LatLngUIColumn extends UIColumn {

    //region Constants
    private final static String TAG = "LatLngUIColumn";
    /**
     * Column name used by the two constructors that are not given one.
     */
    public final static String C_LAT_LNG = "LatLng";
    //endregion

    // *********************************************************************************************
    // region Layout Variables
    // *********************************************************************************************
    protected TextView attributeView;
    /**
     * Created only in the editable branch of buildLayout; stays null for non-editable columns.
     */
    private ImageButton refreshButton;
    private TextView labelView;
    private RelativeLayout rootLayout;
    // *********************************************************************************************
    // endregion Layout Variables
    // *********************************************************************************************

    // *********************************************************************************************
    // region Event Handlers
    // *********************************************************************************************
    private View.OnClickListener refreshListener;

    // *********************************************************************************************
    // endregion Event Handlers
    // *********************************************************************************************

    //region Member Variables
    private String value;
    /**
     * Placeholder shown for an empty value. Field initialisers run after the super constructor
     * returns, so this is already set when the constructor bodies call onSetValue.
     */
    private String blankText = "[not obtained]";

    //endregion

    public LatLngUIColumn(Fragment f, String columnName, String label, boolean isRequired,
            boolean isEditable, boolean isReadOnly, UIColumnValueChangedListener valueChangedListener,
            UIColumnActionRequestListener actionRequestListener) {
        super(f, columnName, label, isRequired, isEditable, isReadOnly, valueChangedListener,
            actionRequestListener);
        // Puts the placeholder on screen from the start; attributeView must already exist at this
        // point.
        onSetValue("");
    }

    public LatLngUIColumn(Fragment f, String label, boolean isRequired,
            boolean isEditable, boolean isReadOnly, UIColumnValueChangedListener valueChangedListener,
            UIColumnActionRequestListener actionRequestListener) {
        super(f, C_LAT_LNG, label, isRequired, isEditable, isReadOnly, valueChangedListener,
            actionRequestListener);
        onSetValue("");
    }
    public LatLngUIColumn(Fragment f, boolean isRequired,
            boolean isEditable, boolean isReadOnly, UIColumnValueChangedListener valueChangedListener,
            UIColumnActionRequestListener actionRequestListener) {
        // Uses both the default column name and a fixed default caption.
        super(f, C_LAT_LNG, "Latitude / Longitude", isRequired, isEditable, isReadOnly, valueChangedListener, actionRequestListener);
        onSetValue("");
    }

    // *********************************************************************************************
    // region Methods
    // *********************************************************************************************

    public void setBlankText(String value) {
        // Affects only later onSetValue calls; text already on screen is not redrawn.
        this.blankText = value;
    }


    // *********************************************************************************************
    // endregion Methods
    // *********************************************************************************************
    // *********************************************************************************************
    // region UIColumn Implementation Methods
    // *********************************************************************************************
    @Override
    protected void onSetValue(String value) {
        Log.d(TAG, String.format("setValue(%s)", value));
        // The raw string is kept for getValue exactly as given, including null.
        this.value = value;
        // null and "" both count as empty. For example, an empty value shows "[not obtained]" in
        // italic monospace, while any non-empty string is shown as given in the default normal
        // face.
        if (TextUtils.isEmpty(value)) {
            attributeView.setText(blankText);
            attributeView.setTypeface(Typeface.MONOSPACE, Typeface.ITALIC);
        } else {
            attributeView.setText(value);
            attributeView.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        }
    }

    public Object getAdditionalData() {
        return null;
    }

    @Override
    public String getValue() {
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
        // Listeners are created first so that refreshListener is non-null when it is attached to
        // the button below.
        this.buildEventHandlers();

        // Random ids let the RelativeLayout rules below refer to the refresh button and the label
        // by id.
        final Random rng = new Random();
        final RelativeLayout.LayoutParams valueLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        final int defaultPadding = ResourcesHelper.getActualPixelsInt(getActivity(),
                8);
        final int labelPadding = ResourcesHelper.getActualPixelsInt(getActivity(),
                4);

        this.rootLayout = UIColumn.getDefaultRootLayout(getActivity(), defaultPadding,
                defaultPadding, defaultPadding, 0, getIsReadOnly());

        labelView = UIAttribute.getDefaultLabel(this.getActivity(), this.getLabel(),
                this.getIsRequired());
        labelView.setPadding(0, 0, 0, labelPadding);

        // MATCH_PARENT is -1, the same value as RelativeLayout.TRUE, so passing it to addRule
        // switches the ALIGN_PARENT_TOP rule on.
        RelativeLayout.LayoutParams labelLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        ((RelativeLayout.LayoutParams) labelLayoutParams).addRule(RelativeLayout.ALIGN_PARENT_TOP,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        labelView.setLayoutParams(labelLayoutParams);
        this.rootLayout.addView(labelView);



            // Non-editable columns get a plain text view under the label and no refresh button or
            // listener.
            if (!getIsEditable()) {
                this.attributeView = new TextView(this.getActivity());
                this.attributeView.setId(rng.nextInt());
                this.attributeView.setLayoutParams(valueLayoutParams);


                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.BELOW, this.labelView.getId());
                this.attributeView.setLayoutParams(layoutParams);



            } else {
                // Editable: a square refresh button, getFunctionButtonSize pixels on each side, is
                // pinned to the right edge, and the value text fills the space to its left.
                this.refreshButton = new ImageButton(this.getActivity());
                this.refreshButton.setImageResource(R.drawable.ic_menu_refresh);
                this.refreshButton.setId(rng.nextInt());
                this.refreshButton.setPadding(defaultPadding, defaultPadding, defaultPadding, defaultPadding);
                final int functionButtonSize = getFunctionButtonSize(this.getActivity());
                final RelativeLayout.LayoutParams refreshButtonLayoutParams =
                        new RelativeLayout.LayoutParams(
                                functionButtonSize, functionButtonSize);


                this.refreshButton.setScaleType(ImageView.ScaleType.FIT_XY);
                refreshButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                // A margin on the left side only keeps a gap between the value text and the
                // button.
                refreshButtonLayoutParams.setMargins(defaultPadding, 0, 0, 0);
                this.refreshButton.setLayoutParams(refreshButtonLayoutParams);
                this.refreshButton.setOnClickListener(this.refreshListener);
                this.rootLayout.addView(this.refreshButton);

                this.attributeView = new TextView(this.getActivity());

                this.attributeView.setId(rng.nextInt());
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
                // LEFT_OF needs the button's id, which is why the button is given an id and added
                // before the text view is positioned.
                layoutParams.addRule(RelativeLayout.LEFT_OF, this.refreshButton.getId());
                layoutParams.addRule(RelativeLayout.BELOW, this.labelView.getId());
                this.attributeView.setLayoutParams(layoutParams);
                // The view is MATCH_PARENT tall, so vertical centring lines the text up with the
                // middle of the row.
                this.attributeView.setGravity(Gravity.CENTER_VERTICAL);


                // Read-only still shows the refresh button but disables it, so no refresh can be
                // requested. The value is a TextView in both branches, so it is never typed into
                // directly.
                if (getIsReadOnly()) {
                    refreshButton.setEnabled(false);
                }
            }
        // Added last in both branches, after the views its rules refer to.
        this.rootLayout.addView(this.attributeView);
    }

    private void buildEventHandlers() {
        this.refreshListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleRefreshRequested();
            }
        };
    }

    // *********************************************************************************************
    // endregion UIColumn Implementation Methods
    // *********************************************************************************************



    @Override
    public void setLabel(String label) {
        // Needs labelView, so it is valid only after buildLayout has run.
        this.labelView.setText(label);
    }

    private void handleRefreshRequested() {
        // With no listener registered, a click does nothing. Otherwise the listener receives this
        // column and ActionEnum.Refresh and is left to supply the new value.
        final UIColumnActionRequestListener actionRequestListener = this.getActionRequestListener();
        if (actionRequestListener != null) {
            actionRequestListener.onActionRequested(this, UIColumnActionRequestListener.ActionEnum.Refresh);
        }
    }

}
