/*
 * Identifies a database object by its class together with a numeric id. Equality and hashing use
 * both, so identifiers can key maps and sets.
 */
package com.albevia.fibre.classes;

import com.albevia.fibre.dbobjects.LatLngDbObject;

public class DbObjectIdentifier<T extends LatLngDbObject>
{
    private Class<T> objectClass;

    public Class<T> getObjectClass()
    {
        return objectClass;
    }

    private long id;

    public long getId()
    {
        return id;
    }

    public DbObjectIdentifier(Class<T> objectClass, long id)
    {
        this.objectClass = objectClass;
        this.id = id;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }

        if (!(o instanceof DbObjectIdentifier))
        {
            return false;
        }

        // Only the class and id are compared, so the type parameter plays no part in equality.
        DbObjectIdentifier<T> that = (DbObjectIdentifier<T>) o;

        if (!getObjectClass().equals(that.getObjectClass()))
        {
            return false;
        }

        return getId() == that.getId();
    }

    @Override
    public int hashCode()
    {
        // Example: id 5 gives 36, then 36 * 31 plus the class hash. The long sum is cut to int, so
        // large ids wrap but still agree with equals.
        int result = (int) (getId() + 31);
        result = 31 * result + (getObjectClass() != null ? getObjectClass().hashCode() : 0);

        return result;
    }
}
