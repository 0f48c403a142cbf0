package com.google.gson.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Not part of gson itself: marks a field that JsonUtils checks after parsing. With nullable false
 * a field that is missing from the JSON, or null in it, fails the parse.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Required {
    boolean nullable() default false;
}
