/*
 * Contract for a configuration entry that renders itself as a dom4j element.
 */
package com.mitatia.compiler.xml.bean;

import org.dom4j.Element;

public interface IElement {
    Element getElement();
}
