package com.mitatia.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Calls to className.methodName are replaced by calls to the annotated method.
 */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface ReplaceMethodInvoke {
    String className() default "";

    String methodName() default "";

    boolean isStatic() default false;

    String skipClassName() default "";

    String excludeClassName() default "";
}
