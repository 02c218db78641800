/*
 * Field marker kept at runtime, so reflection can find it on entity fields.
 */
package com.lanvotia.awesomeAdmin.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记可搜索的entity字段
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Searchable {
    // Defaults to true when written bare.
    boolean value() default true;
}
