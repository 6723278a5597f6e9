package com.hp.systinet.dql.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a model field that may be null or empty. Fields without it are mandatory for the validator.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface OptionalField {
    /**
     * Names of fields of the same class that must be non-empty when this field is non-empty.
     */
    String[] required() default {};

    /**
     * Names of fields of the same class of which one must be non-empty when this field is empty.
     */
    String[] alternative() default {};
}
