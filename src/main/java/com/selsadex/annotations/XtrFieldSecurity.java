package com.selsadex.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * ClassName XtrFieldSecurity
 * Custom annotation class to handle
 * 1.Field
 * 2.Retention
 * 3.document
 * 4.encrypt of Object  - default true
 * 5.decrypt of object  - default true
 *
 */
@Documented
@Target(value = ElementType.FIELD)
@Retention(value = RetentionPolicy.RUNTIME)
public @interface XtrFieldSecurity {
	/**
	 * Both flags default to true, so a field opts out of either direction only by setting it to
	 * false.
	 */
	boolean encrypt() default true;
	boolean decrypt() default true;
}
