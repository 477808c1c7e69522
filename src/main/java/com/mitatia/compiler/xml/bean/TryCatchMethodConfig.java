/*
 * Holds one TryCatchMethod entry, the guarded target method and the handler that receives what it
 * throws, and writes it as a TryCatchMethod XML element. Only the target's class and method names
 * are normalised in the constructor; the handler's class, name and descriptor are stored as given.
 */
package com.mitatia.compiler.xml.bean;

import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;

/**
 * One TryCatchMethod entry. Names are normalised once in the constructor, as in
 * ReplaceMethodInvokeConfig.
 */
public class TryCatchMethodConfig implements IElement{
    private final String className;
    private final String methodName;
    private final String methodDescriptor;
    private final String throwClassName;
    private final String throwMethodName;
    private final String throwMethodDescriptor;

    public TryCatchMethodConfig(String className, String methodName, String methodDescriptor,
                                String throwClassName, String throwMethodName, String throwMethodDescriptor) {
        // ProcessorTest expects "org.sample.Clock.java" from the annotation to be stored as
        // "org.sample.Clock".
        this.className = ReplaceMethodInvokeConfig.normaliseClassName(className);
        // Quotes are stripped first, then surrounding spaces trimmed.
        this.methodName = methodName.replace("\"","").trim();
        this.methodDescriptor = methodDescriptor;
        this.throwClassName = throwClassName;
        this.throwMethodName = throwMethodName;
        this.throwMethodDescriptor = throwMethodDescriptor;
    }

    @Override
    public Element getElement() {
        // The child order here is the order ProcessorTest's expected "className=...
        // throwMethodDescriptor=..." string follows.
        Element defaultElement = new DefaultElement("TryCatchMethod");
        defaultElement.addElement("className").setText(className);
        defaultElement.addElement("methodName").setText(methodName);
        defaultElement.addElement("methodDescriptor").setText(methodDescriptor);
        defaultElement.addElement("throwClassName").setText(throwClassName);
        defaultElement.addElement("throwMethodName").setText(throwMethodName);
        defaultElement.addElement("throwMethodDescriptor").setText(throwMethodDescriptor);
        return defaultElement;
    }
}
