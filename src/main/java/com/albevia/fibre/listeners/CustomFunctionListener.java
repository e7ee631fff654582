/*
 * Notified with a custom function's name and the database object it concerns.
 */
package com.albevia.fibre.listeners;

import com.albevia.fibre.dbobjects.DbObject;

public interface CustomFunctionListener {
    void listen(String function, DbObject object);
}
