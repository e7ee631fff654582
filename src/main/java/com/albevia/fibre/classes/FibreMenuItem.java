/*
 * Holds a menu entry's title, icon resource id and click listener, all set at construction; the
 * two-argument constructor chains to the three-argument one with 0 as the icon id.
 */
package com.albevia.fibre.classes;

import android.view.View;

import androidx.annotation.NonNull;

public class FibreMenuItem {

    public FibreMenuItem(@NonNull String title, @NonNull View.OnClickListener onClickListener) {
        this(title, 0, onClickListener);
    }

    public FibreMenuItem(@NonNull String title, int imageResourceId, @NonNull View.OnClickListener onClickListener) {
        this.title = title;
        this.iconResourceId = imageResourceId;
        this.listener = onClickListener;
    }

    @NonNull
    private String title;
    @NonNull
    private Integer iconResourceId;
    @NonNull
    private View.OnClickListener listener;

    @NonNull
    public String getTitle() {
        return title;
    }
    @NonNull
    public Integer getImageResourceId() {
        return iconResourceId;
    }
    @NonNull
    public View.OnClickListener getOnClickListener(){
        return listener;
    }
}
