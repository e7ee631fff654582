/*
 * Small static helpers for dialogs: one stretches an existing dialog's window to fill the screen,
 * and the other builds a decimal entry dialog fragment, attaches its done and cancel listeners and
 * shows it.
 */
package com.albevia.common.helpers;

import android.app.Dialog;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;

import com.albevia.common.fragments.SelectDecimalDialogFragment;
import com.albevia.common.listeners.Callback;
import com.albevia.common.listeners.ObjectListener;

public class DialogHelper {

    public static void makeDialogMaxSize(Dialog dialog) {
        // A null dialog is ignored; otherwise its window is set to fill both width and height.
        if (dialog != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * Shows a SelectDecimalDialogFragment; doneListener receives the entered value as a Double.
     */
    public static void showDecimalEntryDialog(FragmentManager fragmentManager, String title, String prompt, double value,
                                              ObjectListener doneListener, Callback cancelListener) {
        SelectDecimalDialogFragment dialog = SelectDecimalDialogFragment.instanceOf(title, prompt, value);
        // Listeners are set before show so they are in place when the dialog first appears; the
        // null tag means the fragment cannot later be looked up by tag.
        dialog.setListeners(doneListener, cancelListener);
        dialog.show(fragmentManager, null);
    }
}
