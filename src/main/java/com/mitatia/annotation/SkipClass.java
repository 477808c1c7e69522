package com.mitatia.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Packages whose classes the bytecode step skips; several are separated by '#',
 * e.g. SkipClass(packageName = "com.example.bean#com.world").
 */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface SkipClass {
    String packageName() default "";
}
