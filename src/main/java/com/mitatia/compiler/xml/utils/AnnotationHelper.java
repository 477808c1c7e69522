/*
 * Turns the elements handed over by an annotation processor into plain config beans: package-name
 * lists and method-rewrite entries. Each of the four methods walks every annotation mirror on an
 * element and keeps the explicitly given values it recognises by key. It rejects elements that
 * lack the required values. For method annotations it asks MethodDescriptionUtil for JVM
 * descriptors built from the annotated method's own signature. The methods share no state and can
 * be called in any order; each returns a new list, with one entry per element except in
 * processSkipClass, which may add several per element.
 */
package com.mitatia.compiler.xml.utils;

import com.mitatia.compiler.xml.bean.ReplaceMethodCodeConfig;
import com.mitatia.compiler.xml.bean.ReplaceMethodInvokeConfig;
import com.mitatia.compiler.xml.bean.TryCatchMethodConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.lang.model.element.AnnotationMirror;
import javax.lang.model.element.AnnotationValue;
import javax.lang.model.element.Element;
import javax.lang.model.element.ExecutableElement;

/**
 * Reads annotation values from processed elements into config beans.
 */

public class AnnotationHelper {

    /**
     * Collects the packageName values of the annotated elements.
     * <p>
     * Several packages may be given in one value, separated by '#',
     * e.g. SkipClass(packageName = "com.example.bean#com.world")
     */
    public static List<String> processSkipClass(Set<? extends Element> elements) throws Exception {
        List<String> result = new ArrayList<>();
        // Every annotation mirror on the element is scanned, not just one annotation type, so if
        // two mirrors carry a packageName the last one seen wins.
        for (Element element : elements) {
            String packageName = "";
            List<? extends AnnotationMirror> annotationMirrors = element.getAnnotationMirrors();
            for (int i = 0; i < annotationMirrors.size(); i++) {
                AnnotationMirror annotationMirror = annotationMirrors.get(i);
                // getElementValues holds only values written in the annotation, so a packageName
                // left at its default never reaches this loop and the element is rejected below.
                Map<? extends ExecutableElement, ? extends AnnotationValue> map = annotationMirror.getElementValues();
                for (Map.Entry<? extends ExecutableElement, ? extends AnnotationValue> entry : map.entrySet()) {
                    String key = entry.getKey().getSimpleName().toString().trim();
                    String value = entry.getValue().toString().trim();
                    if ("packageName".equals(key)) {
                        // AnnotationValue.toString gives the value in source form with its
                        // surrounding quotes, so the quotes are stripped before the name is
                        // stored.
                        packageName = value.replace("\"", "");
                    }
                }
            }
            if (packageName.isEmpty()) {
                throw new UnsupportedOperationException("packageName can not be null");
            }
            if (packageName.contains("#")) {
                // Splitting "com.a#com.b" adds com.a and com.b as separate entries; String.split
                // keeps empty pieces between adjacent '#' characters but drops trailing empty
                // ones.
                result.addAll(Arrays.asList(packageName.split("#")));
                continue;
            }
            result.add(packageName);
        }
        return result;
    }

    /**
     * Builds a TryCatchMethodConfig for each annotated method.
     * <p>
     * The annotated method is the throw handler; className and methodName
     * name the method whose body is guarded.
     */
    public static List<TryCatchMethodConfig> processTryCatchMethod(Set<? extends Element> elements) throws Exception {
        List<TryCatchMethodConfig> result = new ArrayList<>();

        for (Element element : elements) {
            String className = "";
            String methodName = "";
            boolean isStatic = false;
            List<? extends AnnotationMirror> annotationMirrors = element.getAnnotationMirrors();
            for (int i = 0; i < annotationMirrors.size(); i++) {
                AnnotationMirror annotationMirror = annotationMirrors.get(i);
                Map<? extends ExecutableElement, ? extends AnnotationValue> map = annotationMirror.getElementValues();
                for (Map.Entry<? extends ExecutableElement, ? extends AnnotationValue> entry : map.entrySet()) {
                    String key = entry.getKey().getSimpleName().toString().trim();
                    String value = entry.getValue().toString().trim();
                    if ("className".equals(key)) {
                        className = value;
                    }
                    if ("methodName".equals(key)) {
                        methodName = value;
                    }
                    if ("isStatic".equals(key)) {
                        // isStatic becomes true only when the value text is exactly true, and it
                        // stays false when the key is absent.
                        isStatic = value.equals("true");
                    }
                }
            }
            // A missing className or methodName throws, so one bad element aborts the whole call
            // rather than being skipped.
            if (className.isEmpty() || methodName.isEmpty()) {
                throw new UnsupportedOperationException("className or methodName can not be null");
            }

            // The cast assumes the annotation sits on a method; on any other kind of element it
            // throws ClassCastException.
            ExecutableElement executableElement = (ExecutableElement) element;
            String throwClassName = element.getEnclosingElement().toString();
            String throwMethodName = element.getSimpleName().toString();
            // Joins the signature text with the return type, e.g.
            // onError(com.a.Foo,int,java.lang.Throwable)int, which is the form
            // MethodDescriptionUtil parses.
            String throwDescription = element.toString() + executableElement.getReturnType().toString();
            // Descriptor of the guarded method: the last parameter (the Throwable) is dropped, and
            // when isStatic is false the first parameter is dropped too, so the example gives
            // (I)I.
            String methodDescription = MethodDescriptionUtil.processTryCatchDescription(throwDescription, throwMethodName, isStatic);
            String throwMethodDescription = MethodDescriptionUtil.processReplaceMethodDescription(throwDescription, throwMethodName);
            TryCatchMethodConfig tryCatchMethodConfig = new TryCatchMethodConfig(className, methodName, methodDescription, throwClassName, throwMethodName, throwMethodDescription);
            result.add(tryCatchMethodConfig);
        }

        return result;
    }


    /**
     * Builds a ReplaceMethodCodeConfig for each annotated method.
     * <p>
     * The annotated method is the replacement; className and methodName
     * name the method whose code is replaced. isInterrupt defaults to true.
     */

    public static List<ReplaceMethodCodeConfig> processReplaceMethodCode(Set<? extends Element> elements) throws Exception {
        List<ReplaceMethodCodeConfig> result = new ArrayList<>();
        for (Element element : elements) {
            String className = "";
            String methodName = "";
            boolean isStatic = false;
            // isInterrupt starts as true, so an annotation that omits it still yields true; only
            // an explicit false value changes it.
            boolean isInterrupt = true;
            List<? extends AnnotationMirror> annotationMirrors = element.getAnnotationMirrors();
            for (int i = 0; i < annotationMirrors.size(); i++) {
                AnnotationMirror annotationMirror = annotationMirrors.get(i);
                Map<? extends ExecutableElement, ? extends AnnotationValue> map = annotationMirror.getElementValues();
                for (Map.Entry<? extends ExecutableElement, ? extends AnnotationValue> entry : map.entrySet()) {
                    String key = entry.getKey().getSimpleName().toString().trim();
                    String value = entry.getValue().toString().trim();
                    if ("className".equals(key)) {
                        className = value;
                    }
                    if ("methodName".equals(key)) {
                        methodName = value;
                    }
                    if ("isStatic".equals(key)) {
                        isStatic = value.equals("true");
                    }
                    if ("isInterrupt".equals(key)) {
                        isInterrupt = value.equals("true");
                    }
                }
            }
            if (className.isEmpty() || methodName.isEmpty()) {
                throw new UnsupportedOperationException("className or methodName can not be null");
            }

            // This is the same method-only cast as in processTryCatchMethod and fails the same way
            // on non-method elements.
            ExecutableElement executableElement = (ExecutableElement) element;
            String replaceClassName = element.getEnclosingElement().toString();
            String replaceMethodName = element.getSimpleName().toString();
            String proxyDescription = element.toString() + executableElement.getReturnType().toString();
            // Descriptor of the replaced method, built from the replacement's parameters and
            // dropping the first one when isStatic is false; e.g. proxy(com.a.Foo,int)void with
            // isStatic false gives (I)V.
            String methodDescription = MethodDescriptionUtil.processMethodDescription(proxyDescription, replaceMethodName, isStatic);
            // Full descriptor of the replacement method, (Lcom/a/Foo;I)V in the same example.
            String replaceMethodDescription = MethodDescriptionUtil.processReplaceMethodDescription(proxyDescription, replaceMethodName);
            // isInterrupt goes into the bean as the text true or false rather than as a boolean.
            ReplaceMethodCodeConfig replaceMethodCodeConfig = new ReplaceMethodCodeConfig(className, methodName, methodDescription, isInterrupt ? "true" : "false", replaceClassName, replaceMethodName, replaceMethodDescription);
            result.add(replaceMethodCodeConfig);
        }
        return result;
    }


    /**
     * Builds a ReplaceMethodInvokeConfig for each annotated method.
     * <p>
     * The annotated method is the new call target; className and methodName
     * name the method whose invocations are replaced.
     */
    public static List<ReplaceMethodInvokeConfig> processReplaceMethodInvoke(Set<? extends Element> elements) throws Exception {
        List<ReplaceMethodInvokeConfig> result = new ArrayList<>();
        for (Element element : elements) {
            String className = "";
            String methodName = "";
            boolean isStatic = false;
            // skipClassName and excludeClassName are optional and stay empty when absent; they are
            // passed on as the raw value text, without splitting or quote removal.
            String skipClassName = "";
            String excludeClassName = "";
            List<? extends AnnotationMirror> annotationMirrors = element.getAnnotationMirrors();
            for (int i = 0; i < annotationMirrors.size(); i++) {
                AnnotationMirror annotationMirror = annotationMirrors.get(i);
                Map<? extends ExecutableElement, ? extends AnnotationValue> map = annotationMirror.getElementValues();
                for (Map.Entry<? extends ExecutableElement, ? extends AnnotationValue> entry : map.entrySet()) {
                    String key = entry.getKey().getSimpleName().toString().trim();
                    String value = entry.getValue().toString().trim();
                    if ("className".equals(key)) {
                        className = value;
                    }
                    if ("methodName".equals(key)) {
                        methodName = value;
                    }
                    if ("skipClassName".equals(key)) {
                        skipClassName = value;
                    }
                    if ("excludeClassName".equals(key)) {
                        excludeClassName = value;
                    }
                    if ("isStatic".equals(key)) {
                        isStatic = value.equals("true");
                    }
                }
            }
            if (className.isEmpty() || methodName.isEmpty()) {
                throw new UnsupportedOperationException("className or methodName can not be null");
            }

            ExecutableElement executableElement = (ExecutableElement) element;
            String replaceClassName = element.getEnclosingElement().toString();
            String replaceMethodName = element.getSimpleName().toString();
            String proxyDescription = element.toString() + executableElement.getReturnType().toString();
            // Uses the same descriptor derivation as processReplaceMethodCode: the target
            // descriptor drops the first parameter for non-static targets, and the replacement
            // keeps its full descriptor.
            String methodDescription = MethodDescriptionUtil.processMethodDescription(proxyDescription, replaceMethodName, isStatic);
            String replaceMethodDescription = MethodDescriptionUtil.processReplaceMethodDescription(proxyDescription, replaceMethodName);
            ReplaceMethodInvokeConfig replaceMethodInvokeConfig = new ReplaceMethodInvokeConfig(className, methodName, methodDescription, skipClassName, excludeClassName, replaceClassName, replaceMethodName, replaceMethodDescription);
            result.add(replaceMethodInvokeConfig);
        }
        return result;
    }
}
