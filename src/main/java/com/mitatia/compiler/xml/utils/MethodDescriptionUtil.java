/*
 * Converts the source-style signature text of a method, such as
 * onProxy(int,java.lang.String[])int, into a JVM method descriptor like (I[Ljava/lang/String;)I.
 * Each public process method first strips the method name. The rest then goes through replace for
 * primitive keywords, through parseParams and transformReferenceType for each parameter, and
 * through parseReturnType for the text after ')'. The variants differ only in which parameters
 * they drop before the descriptor is rebuilt.
 */
package com.mitatia.compiler.xml.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class MethodDescriptionUtil {


    /**
     * like this (II)I
     *
     */
    public static String processTryCatchDescription(String proxyDescription, String methodName, boolean isStatic) {
        // Only the leading methodName is removed, leaving text such as
        // (int,java.lang.Throwable)int.
        return getTryCatchDescription(proxyDescription.replaceFirst(Pattern.quote(methodName), ""), isStatic);
    }

    /**
     *from this onProxyThreekey(int,int)int
     to this (II)I
     */
    public static String processMethodDescription(String proxyDescription, String methodName, boolean isStatic) {
        // When isStatic is false the first parameter is removed, so onProxyThreekey(int,int)int
        // gives (I)I; with isStatic true it gives (II)I.
        return getMethodDescription(proxyDescription.replaceFirst(Pattern.quote(methodName), ""), isStatic);
    }


    public static String processReplaceMethodDescription(String proxyDescription, String methodName) {
        // Passes true so that no parameter is dropped, giving the descriptor of the annotated
        // method exactly as declared.
        return getMethodDescription(proxyDescription.replaceFirst(Pattern.quote(methodName), ""), true);
    }


    private static boolean isBasicType(char c) {
        if (c == 'I' || c == 'B' || c == 'C' || c == 'S' || c == 'J' || c == 'D'
                || c == 'Z' || c == 'F') {
            return true;
        }
        return false;
    }


    private static boolean isObject(char c) {
        if (c == 'L') {
            return true;
        }
        return false;
    }

    /**
     * (II)I
     *
     */
    private static String getTryCatchDescription(String methodDescription, boolean isStatic) {
        methodDescription = replace(methodDescription);
        List<String> params = parseParams(methodDescription);
        // The parameter list needs at least one entry, or two when isStatic is false, otherwise
        // the removals throw IndexOutOfBoundsException.
        if (!isStatic) {
            params.remove(0);
        }
        //remove inner Throwable params
        params.remove(params.size() - 1);
        String returnType = parseReturnType(methodDescription);
        StringBuilder description = new StringBuilder();
        description.append("(");
        for (String p : params) {
            description.append(p);
        }

        description.append(")");
        description.append(returnType);
        return description.toString();
    }

    /**
     * (II)I
     *
     */
    private static String getMethodDescription(String methodDescription, boolean isStatic) {
        methodDescription = replace(methodDescription);
        List<String> params = parseParams(methodDescription);
        // Drops the first parameter for non-static targets; an empty parameter list at this point
        // would throw IndexOutOfBoundsException.
        if (!isStatic) {
            params.remove(0);
        }
        String returnType = parseReturnType(methodDescription);
        StringBuilder description = new StringBuilder();
        description.append("(");
        for (String p : params) {
            description.append(p);
        }

        description.append(")");
        description.append(returnType);
        return description.toString();
    }

    private static List<String> parseParams(String methodDescription) {
        List<String> result = new ArrayList<>();
        int indexL = methodDescription.indexOf("(");
        int indexR = methodDescription.indexOf(")");
        // This covers () with no parameters, and also text without parentheses, where both indexes
        // are -1; both cases give an empty list.
        if (indexR - indexL <= 1) {
            return result;
        }
        String params = methodDescription.substring(indexL + 1, indexR);
        // Parameters are split on every comma, so each piece must be a single type name for the
        // conversion to work.
        if (params.contains(",")) {
            String[] strings = params.split(",");
            for (String s : strings) {
                result.add(transformReferenceType(s));
            }
        } else {
            result.add(transformReferenceType(params));
        }
        return result;
    }

    public static String replace(String src) {
        // Primitive keywords become descriptor letters where they stand as whole words, e.g.
        // (int,long[])void becomes (I,J[])V while java.io.PrintStream stays. Reference types are
        // converted afterwards.
        return src.replaceAll("\\bvoid\\b", "V")
                .replaceAll("\\bint\\b", "I")
                .replaceAll("\\bbyte\\b", "B")
                .replaceAll("\\bchar\\b", "C")
                .replaceAll("\\bshort\\b", "S")
                .replaceAll("\\blong\\b", "J")
                .replaceAll("\\bdouble\\b", "D")
                .replaceAll("\\bboolean\\b", "Z")
                .replaceAll("\\bfloat\\b", "F");
    }

    private static String parseReturnType(String methodDescription) {
        int indexR = methodDescription.indexOf(")");
        // Everything after the first ')' is the return type, e.g. V or java.lang.String before
        // conversion.
        String returnType = methodDescription.substring(indexR + 1);
        return transformReferenceType(returnType);
    }

    private static String transformReferenceType(String params) {
        String r = params;
        // Only names containing a dot are wrapped as L...; with the dots turned into slashes;
        // primitive letters and names without dots pass through unchanged.
        boolean isArray = params.contains("[]");
        if (params.contains(".")) {
            r = "L" + params.replace(".", "/") + ";";
        }
        if (isArray) {
            // One '[' is prefixed for each [] pair and the pairs are removed, so
            // java.lang.String[][] becomes [[Ljava/lang/String; and I[] becomes [I.
            int count = appearNumber(params, "[]", 0);
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < count; i++) {
                stringBuilder.append("[");
            }
            return stringBuilder.toString() + r.replace("[]", "");
        }
        return r;
    }

    /**
     * Counts non-overlapping occurrences of des by recursing on the text after each match and
     * adding them to defNum; a null or empty src returns defNum unchanged, e.g. ("I[][]", "[]", 0)
     * gives 2.
     */
    public static int appearNumber(String src, String des, int defNum) {
        if (src == null || src.isEmpty()) {
            return defNum;
        }
        int index = src.indexOf(des);
        if (index != -1) {
            defNum++;
            int from = index + des.length();
            String sub = src.substring(from);
            return appearNumber(sub, des, defNum);
        }
        return defNum;
    }

}
