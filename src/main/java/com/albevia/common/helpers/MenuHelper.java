/*
 * Adds items to an options menu, each in group 0 at order 0, with a chosen show-as-action mode,
 * and returns them so callers can adjust them further. enforceOverflowMenu works apart from these
 * and changes a private ViewConfiguration field through reflection.
 */
package com.albevia.common.helpers;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewConfiguration;

import androidx.core.view.MenuItemCompat;

import com.albevia.shared.R;

import java.lang.reflect.Field;

/**
 * Helper class to ease the common menu item functions.
 */
public class MenuHelper {
    
    /**
     * Uses the shared add string and icon, and always shows the item as an action.
     */
    public static MenuItem showAddMenuItem(Menu menu, int id) {
        MenuItem item = menu.add(0, id, 0, R.string.add);
        item.setIcon(R.drawable.ic_action_content_new);
        MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);
        return item;
    }

    public static MenuItem addOverflowMenuItem(Menu menu, int id, String title) {
        //Add the menu item to the overflow and return it
        MenuItem menuItem =  menu.add(0, id, 0, title);
        MenuItemCompat.setShowAsAction(menuItem, MenuItem.SHOW_AS_ACTION_NEVER);
        return menuItem;
    }
    
    public static MenuItem addVisibleMenuItem(Menu menu, int id, String title) {
        //Add the menu item so it is always shown and return it
        MenuItem menuItem = menu.add(0, id, 0, title);
        MenuItemCompat.setShowAsAction(menuItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
        return menuItem;
    }

    public static void enforceOverflowMenu(Context context) {
        try {
            ViewConfiguration config = ViewConfiguration.get(context);
            // Setting this field to false makes ViewConfiguration report no permanent menu key. If
            // the field is missing or cannot be set, the exception is swallowed and nothing
            // changes.
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if(menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch(Exception e) {
        }
    }

    public static void addCustomiseListMenuItem(Menu menu) {
        // The id is fixed, so click handling must check for 9053.
        MenuItem item = menu.add(0, 9053, 0, "Customise List");
        MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_NEVER);
    }
}
