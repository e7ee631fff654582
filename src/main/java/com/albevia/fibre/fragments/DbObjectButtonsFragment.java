/*
 * Shows a row of action buttons for a database object: a custom host holding one button per
 * drawable resource id, built at runtime, and a system host holding the fixed open, delete and
 * close buttons from the inflated layout. Settings are kept in fields through the setters,
 * normally all at once via instanceOf, and onResume rebuilds both hosts from those fields each
 * time the fragment comes back. Clicks go through cached listeners that read the current callback
 * field at click time, so a null callback makes a click do nothing. Custom buttons report the text
 * shown on the pressed button rather than an index.
 */
package com.albevia.fibre.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.albevia.common.listeners.Callback;
import com.albevia.fibre.listeners.ObjectCallback;
import com.albevia.shared.R;

public class DbObjectButtonsFragment extends Fragment {
    private boolean allowOpen = false;
    private boolean allowDelete = false;
    private boolean allowClose = false;
    private boolean allowCustomFunctions = false;
    private boolean allowSystemFunctions = false;
    /**
     * Parallel to customFunctionNames by position: the drawable at index i is shown on the button
     * whose text is the name at index i.
     */
    private int[] customFunctionResourceIds;
    private String[] customFunctionNames;
    private Callback openCallback;
    private Callback deleteCallback;
    private Callback closeCallback;

    private Button openButton;
    private Button deleteButton;
    private Button closeButton;

    /**
     * Created lazily by their getters and then reused, so repeated rebuilds attach the same
     * listener instances.
     */
    private View.OnClickListener openListener;
    private View.OnClickListener deleteListener;
    private View.OnClickListener closeListener;
    private View.OnClickListener customFunctionListener;
    private ObjectCallback<String> customFunctionCallback;

    public DbObjectButtonsFragment() {
    }

    /**
     * Each argument is copied into its field through the matching setter. Nothing is drawn until
     * onResume calls buildUI.
     */
    public static DbObjectButtonsFragment instanceOf(boolean allowCustomFunctions,
                                                     int[] customFunctionResourceIds,
                                                     String[] customFunctionNames,
                                                     boolean allowSystemFunctions,
                                                     boolean allowOpen,
                                                     boolean allowDelete,
                                                     boolean allowClose,
                                                     Callback openCallback,
                                                     Callback deleteCallback,
                                                     Callback closeCallback,
                                                     ObjectCallback<String> customFunctionCallback) {

        DbObjectButtonsFragment fragment = new DbObjectButtonsFragment();
        fragment.setAllowOpen(allowOpen);
        fragment.setAllowDelete(allowDelete);
        fragment.setAllowClose(allowClose);
        fragment.setAllowSystemFunctions(allowSystemFunctions);
        fragment.setAllowCustomFunctions(allowCustomFunctions);
        fragment.setCustomFunctionResourceIds(customFunctionResourceIds);
        fragment.setCustomFunctionNames(customFunctionNames);
        fragment.setOpenRequestCallback(openCallback);
        fragment.setDeleteRequestCallback(deleteCallback);
        fragment.setCloseRequestCallback(closeCallback);
        fragment.setCustomFunctionRequestCallback(customFunctionCallback);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must provide custom_buttons_host, system_buttons_host and the open, delete
        // and close ids that buildUI looks up.
        View view = inflater.inflate(R.layout.db_object_custom_functions, container, false);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Building here rather than in onCreateView means every resume re-applies the current
        // flags, names and callbacks to the existing view.
        buildUI();
    }

    private boolean getAllowOpen() {
        return allowOpen;
    }

    /**
     * The Boolean parameter is auto-unboxed into the primitive field, so passing null throws a
     * NullPointerException. The same holds for the other Boolean setters.
     */
    public void setAllowOpen(Boolean allowOpen) {
        this.allowOpen = allowOpen;
    }

    protected boolean getAllowDelete() {
        return allowDelete;
    }

    public void setAllowDelete(boolean allowDelete) {
        this.allowDelete = allowDelete;
    }

    protected boolean getAllowClose() {
        return allowClose;
    }

    public void setAllowClose(boolean allowClose) {
        this.allowClose = allowClose;
    }

    private boolean getAllowCustomFunctions() {
        return allowCustomFunctions;
    }

    public void setAllowCustomFunctions(Boolean allowCustomFunctions) {
        this.allowCustomFunctions = allowCustomFunctions;
    }

    private boolean getAllowSystemFunctions() {
        return allowSystemFunctions;
    }

    public void setAllowSystemFunctions(Boolean allowSystemFunctions) {
        this.allowSystemFunctions = allowSystemFunctions;
    }

    private int[] getCustomFunctionResourceIds() {
        return customFunctionResourceIds;
    }

    public void setCustomFunctionResourceIds(int[] customFunctionResourceIds) {
        this.customFunctionResourceIds = customFunctionResourceIds;
    }

    private String[] getCustomFunctionNames() {
        return customFunctionNames;
    }

    public void setCustomFunctionNames(String[] customFunctionNames) {
        this.customFunctionNames = customFunctionNames;
    }

    /**
     * Guards against a names array that is absent or shorter than the resource id array. For
     * example, with 2 names, index 2 gives null.
     */
    private String getCustomFunctionName(int index) {
        String[] names = getCustomFunctionNames();
        if (names == null)
            return null;

        if (index >= names.length || index < 0)
            return null;

        return names[index];
    }

    public void setCustomFunctionRequestCallback(ObjectCallback<String> customFunctionCallback) {
        this.customFunctionCallback = customFunctionCallback;
    }

    public void setDeleteRequestCallback(Callback deleteCallback) {
        this.deleteCallback = deleteCallback;
    }

    public void setOpenRequestCallback(Callback openCallback) {
        this.openCallback = openCallback;
    }

    public void setCloseRequestCallback(Callback closeCallback) {
        this.closeCallback = closeCallback;
    }

    /**
     * getView() is non-null only after onCreateView, which is why this runs from onResume.
     */
    protected void buildUI() {
        View view = getView();

        initialiseCustomFunctionButtons(view);
        initialiseSystemButtons(view);
    }

    private void initialiseSystemButtons(View view) {
        LinearLayout systemButtonsContainer = view.findViewById(R.id.system_buttons_host);
        if (getAllowSystemFunctions()) {
            systemButtonsContainer.setVisibility(View.VISIBLE);
            openButton = systemButtonsContainer.findViewById(R.id.open);
            // Each button is first made visible so that a GONE left by an earlier build is undone
            // when the flag now allows it. A disallowed button is then hidden again.
            openButton.setVisibility(View.VISIBLE);
            if (getAllowOpen())
                openButton.setOnClickListener(getOpenListener());
            else
                openButton.setVisibility(View.GONE);

            deleteButton = systemButtonsContainer.findViewById(R.id.delete);
            deleteButton.setVisibility(View.VISIBLE);
            if (getAllowDelete())
                deleteButton.setOnClickListener(getDeleteListener());
            else
                deleteButton.setVisibility(View.GONE);

            closeButton = systemButtonsContainer.findViewById(R.id.close);
            closeButton.setVisibility(View.VISIBLE);
            if (getAllowClose())
                closeButton.setOnClickListener(getCloseListener());
            else
                closeButton.setVisibility(View.GONE);
        } else
            systemButtonsContainer.setVisibility(View.GONE);
    }

    private void initialiseCustomFunctionButtons(View view) {
        LinearLayout customButtonsContainer = view.findViewById(R.id.custom_buttons_host);
        if (getAllowCustomFunctions()) {
            customButtonsContainer.setVisibility(View.VISIBLE);
            // Without clearing, each onResume would append another full set of custom buttons.
            customButtonsContainer.removeAllViews();

            int[] resourceIds = getCustomFunctionResourceIds();
            // With no ids, the host stays visible but empty.
            if (resourceIds == null)
                return;

            int buttonIndex = 0;
            for (int resourceId : resourceIds) {
                Drawable buttonDrawable = getResources().getDrawable(resourceId);
                // setCompoundDrawables uses the drawable's existing bounds, so they are set to its
                // minimum size first or the icon would not be sized.
                buttonDrawable.setBounds(0, 0, buttonDrawable.getMinimumWidth(), buttonDrawable.getMinimumHeight());

                // Zero width with weight 1 gives every button an equal share of the row. For
                // example, 3 ids give 3 buttons, each a third wide.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                params.weight = 1;

                Button newButton = new Button(getActivity());
                newButton.setCompoundDrawables(null, buttonDrawable, null, null);
                // With ids [a, b, c] and names ["Print", "Share"], the third button gets null from
                // getCustomFunctionName.
                newButton.setText(getCustomFunctionName(buttonIndex));
                // All custom buttons share one listener, which tells them apart only by their
                // text, so two buttons with the same name are indistinguishable to the callback.
                newButton.setOnClickListener(getCustomFunctionListener());
                newButton.setLayoutParams(params);

                newButton.setTextAppearance(getActivity(), android.R.style.TextAppearance_Small);
                customButtonsContainer.addView(newButton);
                buttonIndex++;
            }
        } else
            customButtonsContainer.setVisibility(View.GONE);
    }

    private View.OnClickListener getOpenListener() {
        if (openListener == null)
            openListener = new View.OnClickListener() {
                public void onClick(View v) {
                    if (openCallback == null)
                        return;
                    openCallback.listen();
                }
            };
        return openListener;
    }

    private final View.OnClickListener getDeleteListener() {
        if (deleteListener == null)
            deleteListener = new View.OnClickListener() {
                public void onClick(View v) {
                    if (deleteCallback == null)
                        return;
                    deleteCallback.listen();
                }
            };
        return deleteListener;
    }

    private final View.OnClickListener getCloseListener() {
        if (closeListener == null)
            closeListener = new View.OnClickListener() {
                public void onClick(View v) {
                    if (closeCallback == null)
                        return;
                    closeCallback.listen();
                }
            };
        return closeListener;
    }

    private View.OnClickListener getCustomFunctionListener() {
        if (customFunctionListener == null)
            customFunctionListener = new View.OnClickListener() {
                public void onClick(View v) {
                    if (customFunctionCallback == null)
                        return;

                    // The cast holds because only the Buttons created in
                    // initialiseCustomFunctionButtons get this listener, and Button extends
                    // TextView.
                    TextView textView = (TextView) v;
                    customFunctionCallback.listen(textView.getText().toString());
                }
            };
        return customFunctionListener;
    }
}
