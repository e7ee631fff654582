/*
 * Single-method callback that receives one DbObject.
 */
package com.albevia.fibre.listeners;

import com.albevia.fibre.dbobjects.DbObject;

public interface DbObjectListener {
    void listen(DbObject object);
}
