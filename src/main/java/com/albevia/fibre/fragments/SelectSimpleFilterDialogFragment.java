/*
 * Lets the user pick one string from a list of radio buttons, with the title, the items and the
 * starting index passed in through instanceOf's argument bundle. The items and the current index
 * are read lazily from the arguments and cached in fields. Each radio button's check listener
 * updates selectedIndex. Apply sends the index and its item to the optional LookupListener and
 * then dismisses. Cancel only dismisses.
 */
package com.albevia.fibre.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.DialogFragment;

import com.albevia.common.helpers.ResourcesHelper;
import com.albevia.common.listeners.LookupListener;
import com.albevia.shared.R;

public class SelectSimpleFilterDialogFragment extends DialogFragment {

    private LookupListener callback;
    private String[] selectionItems;
    private Integer selectedIndex;

    /**
     * The bundle keys written here ("Title", "Item", "Index") are the ones the getters and
     * onCreateDialog read back.
     */
    public static SelectSimpleFilterDialogFragment instanceOf(String title, String[] items, int selectedIndex) {
        SelectSimpleFilterDialogFragment f = new SelectSimpleFilterDialogFragment();
        Bundle args = new Bundle();
        args.putString("Title", title);
        args.putStringArray("Item", items);
        args.putInt("Index", selectedIndex);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        LinearLayout theView = (LinearLayout) inflater.inflate(R.layout.fragment_simple_filter, container, false);

        RadioGroup rg = (RadioGroup) theView.findViewById(R.id.radio_group);

        RadioButton rb = null;
        final int si = getSelectedIndex();
        LinearLayout.LayoutParams rprms = null;
        int px8 = ResourcesHelper.getActualPixelsInt(getActivity(), 8);
        String[] items = getSelectionItems();
        for(int i=0; i<items.length; ++i) {
            final int buttonIndex = i;
            rb = new RadioButton(getActivity());
            rb.setText(items[i]);
            // Each button's view id is its position in the items array.
            rb.setId(i);
            // Only a check event (b true) updates the index. The false event from the button being
            // unchecked is ignored, so selectedIndex always names the latest choice.
            rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        selectedIndex = buttonIndex;
                    }
                }
            });
            // The listener is already attached, so checking the starting button also writes si
            // into selectedIndex. For items {"A","B","C"} with index 1, "B" starts checked. An
            // index outside 0..length-1 checks no button.
            if (i == si) {
                rb.setChecked(true);
            }
            rprms = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            rb.setPadding(0, px8, 0, px8);
            rb.setLayoutParams(rprms);
            rg.addView(rb);
        }

        Button apply = (Button) theView.findViewById(R.id.apply);
        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    // The item is looked up from the current index. With items {"A","B","C"} and
                    // "C" checked, the callback receives 2 and "C".
                    callback.onItemSelected(getSelectedIndex(), getSelectedItem());
                }
                dismiss();
            }
        });

        Button cancel = (Button) theView.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        return theView;
    }

    public void setApplyListener(LookupListener listener) {
        callback = listener;
    }

    public String[] getSelectionItems() {
        // After the first successful read the array is cached, and later calls skip the arguments
        // bundle.
        if (selectionItems == null && getArguments() != null && getArguments().containsKey("Item")) {
            selectionItems = getArguments().getStringArray("Item");
        }
        return selectionItems;
    }

    public int getSelectedIndex() {
        // Once a radio button has set selectedIndex, the "Index" argument is no longer read, so
        // the user's choice wins over the starting value.
        if (selectedIndex == null && getArguments() != null && getArguments().containsKey("Index")) {
            selectedIndex = getArguments().getInt("Index");
        }
        return selectedIndex.intValue();
    }

    public String getSelectedItem() {
        return getSelectionItems()[getSelectedIndex()];
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (getArguments() != null) {
            // The title is applied to the Dialog created here, before any view is inflated.
            dialog.setTitle(getArguments().getString("Title"));
        }
        return dialog;
    }
}
