/*
 * Action column that works as CustomActionUIColumn does, differing only in showing the edit icon
 * from the shared drawables; it takes only an action request listener and no value-changed
 * listener.
 */
package com.albevia.fibre.columns;

import androidx.fragment.app.Fragment;

import com.albevia.fibre.dbobjects.FibreColumn;
import com.albevia.fibre.listeners.UIColumnActionRequestListener;
import com.albevia.shared.R;

public class EditButtonUIColumn extends CustomActionUIColumn {

    public EditButtonUIColumn(Fragment parent, FibreColumn column,
                              boolean containsInsertMarker, boolean containsPlusMarker, boolean containsFullWidthMarker, UIColumnActionRequestListener actionRequestListener) {
        super(parent, column, containsInsertMarker, containsPlusMarker, containsFullWidthMarker, actionRequestListener);
    }

    @Override
    protected int getIconResourceId() {
        return R.drawable.ic_action_content_edit;
    }
}
