/*
 * Adds a date to FibreResult; ClientService reads it under the DATETIME response key.
 */
package com.albevia.fibre.results;

import java.util.Date;

public class DateResult extends FibreResult
{
    public static final String DATETIME = "DateTime";

    public Date date;
}
