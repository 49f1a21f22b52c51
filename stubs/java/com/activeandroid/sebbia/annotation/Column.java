// Stand-in for the ActiveAndroid ORM, which no registry serves: the @Column annotation, written from
// this project's callers.
package com.activeandroid.sebbia.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a model field as a table column. index adds index_<table>_<name>; notNull and unique fail
 * the insert or update on conflict; a non-empty defaultValue becomes the column DEFAULT.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {

    String name();

    boolean index() default false;

    boolean unique() default false;

    boolean notNull() default false;

    String defaultValue() default "";
}
