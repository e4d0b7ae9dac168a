/*
 * Stand-in for com.orbware.jxl.helper.JXLHelper, part of the maker's older in-house XML
 * wrapper library (not served by any registry). Written from its callers in 002_com.
 */
package com.orbware.jxl.helper;

import com.orbware.jxl.dom.JXLDocument;
import com.orbware.jxl.dom.impl.JXLDocumentImpl;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/** Reads XML files into JXL documents. */
public class JXLHelper {

    /**
     * Parses a file.
     * @param file the XML file
     * @param validate whether the parser validates against the document's DTD
     */
    public static JXLDocument readDocument(File file, boolean validate) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setValidating(validate);
        DocumentBuilder builder = factory.newDocumentBuilder();
        return new JXLDocumentImpl(builder.parse(file));
    }
}
