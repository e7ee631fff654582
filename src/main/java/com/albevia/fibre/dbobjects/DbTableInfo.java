/*
 * Runtime type annotation that names a class's local and server tables, its ID column and its
 * labels. serverTableName is the only element without a default.
 */
package com.albevia.fibre.dbobjects;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface DbTableInfo {
    String localTableName() default "";
    String serverTableName();
    String idColumnName() default "";
    String labelSingular() default "";
    String labelPlural() default "";
}
