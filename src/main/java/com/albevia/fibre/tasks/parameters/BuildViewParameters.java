/*
 * Plain holder for the database, table name, column business rules, listeners and display flags
 * used together to build a view; it has no logic, so any unset field stays null or false.
 */
package com.albevia.fibre.tasks.parameters;

import android.database.sqlite.SQLiteDatabase;

import com.albevia.fibre.classes.ColumnBusinessRule;
import com.albevia.fibre.listeners.UIColumnActionRequestListener;
import com.albevia.fibre.listeners.UIColumnValueChangedListener;

import java.util.List;

public class BuildViewParameters {
    public List<ColumnBusinessRule> businessRules;
    public SQLiteDatabase database;
    public UIColumnActionRequestListener actionRequestListener;
    public UIColumnValueChangedListener valueChangedListener;

    public String tableName;
    public boolean isReadOnly;
    public boolean isViewableOnly;
    public boolean hideIfNoBusinessRule;
    public boolean makeSelfLookupsByDefault;

}
