/*
 * Builds a multi-choice dialog from the hidden main menu items stored for the settings. The Show
 * button removes the ticked titles from that set and saves it, and Cancel saves nothing. The
 * dismiss listener runs after either button or any other way of closing.
 */
package com.albevia.fibre.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.albevia.common.listeners.Callback;
import com.albevia.fibre.classes.FibreSettings;
import com.albevia.fibre.classes.HiddenMenuItems;

/**
 * Lists the hidden main menu items; the ticked ones are shown again. The dismiss listener runs
 * however the dialog closes, so the host can rebuild its menu.
 */
public class ConfigureMenuDialogFragment extends DialogFragment {

    private SQLiteDatabase database;
    private FibreSettings settings;
    private Callback dismissListener;

    public void setDatabase(SQLiteDatabase database) {
        this.database = database;
    }

    public void setSettings(FibreSettings settings) {
        this.settings = settings;
    }

    public void setDismissListener(Callback dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The set is loaded each time the dialog is created, so it reflects the current stored
        // state.
        final HiddenMenuItems hiddenMenuItems = HiddenMenuItems.getHiddenMenuItems(database, settings);
        final String[] titles = hiddenMenuItems.toArray(new String[0]);
        // Every item starts unticked, so Show without ticks saves the set unchanged.
        final boolean[] show = new boolean[titles.length];

        return new AlertDialog.Builder(getActivity())
                .setTitle("Show Hidden Menu Items")
                .setMultiChoiceItems(titles, show, (dialog, which, isChecked) -> show[which] = isChecked)
                .setPositiveButton("Show", (dialog, which) -> {
                    for (int i = 0; i < titles.length; i++) {
                        // Only ticked titles are removed; unticked ones stay hidden.
                        if (show[i]) hiddenMenuItems.remove(titles[i]);
                    }
                    HiddenMenuItems.setHiddenMenuItems(settings, hiddenMenuItems);
                })
                .setNegativeButton("Cancel", null)
                .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // onDismiss runs after Show, Cancel or a back press, so the host is told in every case.
        if (dismissListener != null) {
            dismissListener.listen();
        }
    }
}
