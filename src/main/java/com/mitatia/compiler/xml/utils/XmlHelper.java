/*
 * Loads an XML config file and removes every direct child of the root element that has the given
 * name, then returns the edited document in memory.
 */
package com.mitatia.compiler.xml.utils;

import java.io.File;
import java.io.FileInputStream;
import java.util.Iterator;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class XmlHelper {

    public static Document deleteXmlAllElement(File asmConfigFile, String elementName) throws Exception {
        SAXReader reader = new SAXReader();
        // do not resolve external entities or DTDs
        reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        Document document;
        // Try-with-resources closes the stream even when parsing throws.
        try (FileInputStream in = new FileInputStream(asmConfigFile)) {
            document = reader.read(in);
        }
        Element rootElement = document.getRootElement();
        Iterator<Element> it = rootElement.elementIterator(elementName);
        while (it.hasNext()) {
            Element element = it.next();
            // Removal changes only the in-memory tree; the file on disk stays as it was until the
            // caller writes the document back.
            rootElement.remove(element);
        }
        return document;
    }
}
