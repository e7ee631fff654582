package com.albevia.fibre.classes;

import androidx.fragment.app.Fragment;

/**
 * One entry in the navigation drawer: a display name, an optional icon resource id, and the
 * fragment it opens.
 */
public class DrawerItem {

    //the name of the drawer item
    private String itemName;

    //and a reference to its icon as an id
    private int imageResoureId;

    //a reference to the fragment
    private Fragment fragment;

    /**
     * Icon id 0 means no icon, because Android never hands out 0 as a valid resource id.
     */
    public DrawerItem(String itemName) {
        this.itemName = itemName;
        this.imageResoureId = 0;
    }

    public DrawerItem(String itemName, int imageResoureId) {
        this.itemName = itemName;
        this.imageResoureId = imageResoureId;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public int getImageResoureId() {
        return imageResoureId;
    }

    public void setImageResoureId(int imageResoureId) {
        this.imageResoureId = imageResoureId;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

}
