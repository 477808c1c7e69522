/*
 * Holds one ReplaceMethodInvoke entry: the target class, method and descriptor, skip and
 * exclude-owner values, and the replacement class, method and descriptor. The constructor strips
 * quotes and normalises both class names, and getElement renders the entry as a
 * ReplaceMethodInvoke element whose optional children depend on which values are empty.
 */
package com.mitatia.compiler.xml.bean;

import java.util.Objects;

import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;

public class ReplaceMethodInvokeConfig implements IElement{
    private final String className;
    private final String methodName;
    private final String methodDescriptor;
    private final String skipClass;
    private final String excludeOwner;
    private final String replaceClassName;
    private final String replaceMethodName;
    private final String replaceMethodDescriptor;

    public ReplaceMethodInvokeConfig(String className, String methodName, String methodDescriptor,
                                     String skipClass,String excludeOwner,
                                     String replaceClassName, String replaceMethodName, String replaceMethodDescriptor) {
        // Every argument must be non-null, since each one has replace or trim called on it.
        // methodDescriptor alone keeps its quotes.
        this.className = normaliseClassName(className);
        // Quotes are removed here, but whitespace is trimmed only by the getter. equals compares
        // these stored values, so " run" and "run" make unequal configs.
        this.methodName = methodName.replace("\"","");
        this.methodDescriptor = methodDescriptor;
        this.skipClass = skipClass.replace("\"","");
        this.excludeOwner = excludeOwner.replace("\"","");
        this.replaceClassName = normaliseClassName(replaceClassName);
        this.replaceMethodName = replaceMethodName.replace("\"","").trim();
        this.replaceMethodDescriptor = replaceMethodDescriptor.replace("\"","").trim();
    }

    /**
     * Removes the quotes and only a trailing ".class" or ".java", then "/" becomes ".". For example,
     * "\"com/foo/Bar.class\"" becomes "com.foo.Bar", and com.classic.Bar stays as it is.
     */
    static String normaliseClassName(String className) {
        // Trimming first matters because trailing whitespace would keep the $ anchor from
        // matching: "Bar.class " is trimmed to "Bar.class", and the suffix is then removed.
        return className.replace("\"","").trim()
                .replaceAll("\\.(class|java)$","").replace("/",".");
    }

    public String getClassName() {
        return className.trim();
    }

    public String getMethodName() {
        return methodName.trim();
    }

    public String getMethodDescriptor() {
        return methodDescriptor.trim();
    }
    /**
     * Not trimmed, unlike the other getters, so a whitespace-only value counts as non-empty in
     * getElement and is written.
     */
    public String getSkipClass(){
        return skipClass;
    }
    public String getExcludeOwner(){
        return excludeOwner;
    }

    public String getReplaceClassName() {
        return replaceClassName.trim();
    }

    public String getReplaceMethodName() {
        return replaceMethodName.trim();
    }
    public String getReplaceMethodDescriptor() {
        return replaceMethodDescriptor.trim();
    }

    @Override
    public String toString() {
        return "ReplaceMethodInvokeConfig{" +
                "className=" + className +
                ", methodName='" + methodName + '\'' +
                ", methodDescriptor='" + methodDescriptor + '\'' +
                ", replaceClassName='" + replaceClassName + '\'' +
                ", replaceMethodName='" + replaceMethodName + '\'' +
                ", replaceMethodDescriptor='" + replaceMethodDescriptor + '\'' +
                ", skipClass=" + skipClass +'\'' +
                ", excludeOwner=" + excludeOwner +'\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ReplaceMethodInvokeConfig that = (ReplaceMethodInvokeConfig) o;
        // All eight stored fields are compared as stored, without the trimming the getters apply.
        return Objects.equals(className, that.className) && Objects.equals(methodName, that.methodName) && Objects.equals(methodDescriptor, that.methodDescriptor) && Objects.equals(skipClass, that.skipClass) && Objects.equals(excludeOwner, that.excludeOwner) && Objects.equals(replaceClassName, that.replaceClassName) && Objects.equals(replaceMethodName, that.replaceMethodName) && Objects.equals(replaceMethodDescriptor, that.replaceMethodDescriptor);
    }

    @Override
    public Element getElement() {
        Element defaultElement = new DefaultElement("ReplaceMethodInvoke");
        if(!getClassName().isEmpty()){
            defaultElement.addElement("className").setText(getClassName());
        }
        defaultElement.addElement("methodName").setText(getMethodName());
        defaultElement.addElement("methodDescriptor").setText(getMethodDescriptor());
        defaultElement.addElement("replaceClassName").setText(getReplaceClassName());
        defaultElement.addElement("replaceMethodName").setText(getReplaceMethodName());
        // The replacement descriptor is written only when it differs from the original. For
        // example, "(I)V" with "(I)V" adds no child, while "(I)V" with "(J)V" adds one.
        if(!getMethodDescriptor().equals(getReplaceMethodDescriptor())){
            defaultElement.addElement("replaceMethodDescriptor").setText(getReplaceMethodDescriptor());
        }

        if(!getSkipClass().isEmpty()){
            // The tag is skipClassName, not the field's name.
            defaultElement.addElement("skipClassName").setText(getSkipClass());
        }
        if(!getExcludeOwner().isEmpty()){
            defaultElement.addElement("excludeOwner").setText(getExcludeOwner());
        }
        return defaultElement;
    }
}
