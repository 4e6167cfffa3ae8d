/*
 * Kept at runtime because PayContext.bind finds it by reflection; bind matches fields by type
 * alone and never reads name.
 */
package com.belsanex.payment;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field that PayContext.bind sets to the provider of the field's type.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ConfigBinding {

	String name() default "";
}
