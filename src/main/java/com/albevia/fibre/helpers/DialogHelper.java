package com.albevia.fibre.helpers;

import android.app.Dialog;
import android.view.ViewGroup;

public class DialogHelper {

    public static void makeDialogMaxSize(Dialog dialog) {
        if (dialog != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }
}
