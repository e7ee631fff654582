package com.albevia.common.classes;

/**
 * An SQL selection with the arguments for its ? placeholders.
 */
public class SelectionObject {
    public String selection;
    public String[] selectionArgs;
}
