/*
 * Stand-in for the maker's own model library (com.wm.lib), which no registry serves: names the
 * map key that a model field is read from and written to.
 */
package com.wm.lib.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Bind {
    String value();
}
