package com.selsadex.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * ClassName XtrJsonExpose
 * Custom annotation class to handle
 * 1.Field
 * 2.Retention
 * 3.document
 *
 */
@Documented
@Target(value = ElementType.FIELD)
@Retention(value = RetentionPolicy.RUNTIME)
public @interface XtrJsonExpose {
	/**
	 * To serialize/deserialize the expose annotation from the object
	 *
	 */
	public boolean jsonSerialize() default true;

    /**
     * To check annotation must be parsed in case of arraylist
     * @return bvalue for the property isArrayListItem
     */
    boolean isArrayListItem() default true;
}
