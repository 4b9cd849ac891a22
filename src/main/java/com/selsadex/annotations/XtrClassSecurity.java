package com.selsadex.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * ClassName XtrClassSecurity
 * Parse Json based on annotations for class {@link com.selsadex.model.XtrSQLWrapper}
 *
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(value = ElementType.TYPE)
public @interface XtrClassSecurity {
    /**
     * Property needSecurity
     * To check class wants to expose it's properties to exclude encryption/decryption logic
     */
    boolean needSecurity() default true;
}
