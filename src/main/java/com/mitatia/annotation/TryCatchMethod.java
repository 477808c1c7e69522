package com.mitatia.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The body of className.methodName is guarded, and the annotated method handles what it throws.
 */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface TryCatchMethod {
    String className() default "";

    String methodName() default "";

    boolean isStatic() default false;
}
