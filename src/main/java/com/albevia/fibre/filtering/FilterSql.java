/*
 * Immutable result holding generated filter SQL, whether it is valid, and a message, all fixed by
 * the constructor and exposed only through getters.
 */
package com.albevia.fibre.filtering;

public class FilterSql {

    private String sql;
    private boolean valid;
    private String message;

    public FilterSql(String sql, boolean valid, String message) {
        this.sql = sql;
        this.valid = valid;
        this.message = message;
    }

    public String getSql() {
        return sql;
    }

    public boolean isValid() {
        return valid;
    }

    public String getMessage() {
        return message;
    }
}
