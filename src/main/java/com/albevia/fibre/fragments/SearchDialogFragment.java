/*
 * A dialog fragment that, after its activity is created, builds an anonymous FilterQueryProvider
 * whose runQuery returns null and keeps no reference to it.
 */
package com.albevia.fibre.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.widget.FilterQueryProvider;

import androidx.fragment.app.DialogFragment;

public class SearchDialogFragment extends DialogFragment {
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        new FilterQueryProvider(){

            @Override
            public Cursor runQuery(CharSequence constraint) {
                return null;
            }
        };
    }
}
