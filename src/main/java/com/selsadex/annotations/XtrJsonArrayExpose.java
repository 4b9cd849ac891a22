package com.selsadex.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * ClassName XtrJsonArrayExpose
 * Items inside JSONArray under an object can be expose
 * 1.Target class
 * 2.Retention
 * 3.document
 *
 */
@Documented
@Target(value = ElementType.TYPE)
@Retention(value = RetentionPolicy.RUNTIME)
public @interface XtrJsonArrayExpose {
	/**
	 * property hasjsonArray
	 * Does class have JSONArray to expose
	 * @return hasjsonArray
	 */
	boolean hasjsonArray() default false;
	
	/**
	 * property jsonArrayName
	 * @return jsonArrayName
	 */
	String jsonArrayName() default "";
}
