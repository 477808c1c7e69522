package com.mitatia.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The code of className.methodName is replaced by a call to the annotated method.
 */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface ReplaceMethodCode {
    String className() default "";

    String methodName() default "";

    boolean isStatic() default false;

    boolean isInterrupt() default true;
}
