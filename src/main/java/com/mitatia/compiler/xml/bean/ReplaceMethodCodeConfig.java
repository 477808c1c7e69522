/*
 * Holds one ReplaceMethodCode entry for the generated configuration and turns it into an XML
 * element. The constructor normalises the target class and method names once, keeping the
 * descriptors, isInterrupt and replacement names as given, and getElement then writes all seven
 * values as child elements of one ReplaceMethodCode element.
 */
package com.mitatia.compiler.xml.bean;

import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;

/**
 * One ReplaceMethodCode entry. Names are normalised once in the constructor, as in
 * ReplaceMethodInvokeConfig.
 */
public class ReplaceMethodCodeConfig implements IElement{
    private final String className;
    private final String methodName;
    private final String methodDescriptor;
    private final String isInterrupt;
    private final String replaceClassName;
    private final String replaceMethodName;
    private final String replaceMethodDescriptor;

    public ReplaceMethodCodeConfig(String className, String methodName, String methodDescriptor, String isInterrupt,
                                   String replaceClassName, String replaceMethodName, String replaceMethodDescriptor) {
        // Class-name normalisation is shared with ReplaceMethodInvokeConfig; ProcessorTest expects
        // "org/sample/Calc" from the annotation to be stored as "org.sample.Calc".
        this.className = ReplaceMethodInvokeConfig.normaliseClassName(className);
        // Quotes are removed before trimming, so "\"add\" " becomes "add".
        this.methodName = methodName.replace("\"","").trim();
        this.methodDescriptor = methodDescriptor;
        this.isInterrupt = isInterrupt;
        this.replaceClassName = replaceClassName;
        this.replaceMethodName = replaceMethodName;
        this.replaceMethodDescriptor = replaceMethodDescriptor;
    }

    @Override
    public Element getElement() {
        // Children are added in a fixed order, and JavacRun.entries reports them in file order, so
        // reordering these lines changes the strings ProcessorTest compares.
        Element defaultElement = new DefaultElement("ReplaceMethodCode");
        defaultElement.addElement("className").setText(className);
        defaultElement.addElement("methodName").setText(methodName);
        defaultElement.addElement("methodDescriptor").setText(methodDescriptor);
        defaultElement.addElement("isInterrupt").setText(isInterrupt);
        defaultElement.addElement("replaceClassName").setText(replaceClassName);
        defaultElement.addElement("replaceMethodName").setText(replaceMethodName);
        defaultElement.addElement("replaceMethodDescriptor").setText(replaceMethodDescriptor);
        return defaultElement;
    }
}
