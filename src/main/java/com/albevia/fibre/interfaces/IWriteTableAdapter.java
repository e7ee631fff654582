/*
 * Create, update and delete operations for value objects of type T; create returns a Long.
 */
package com.albevia.fibre.interfaces;

import com.albevia.fibre.classes.ValueObject;

public interface IWriteTableAdapter<T extends ValueObject> {
    Long create(T object);
    void update(T object);
    void delete(T object);
}
