package com.jalmedex.xml.sax.writer.impl;

import static org.junit.jupiter.api.Assertions.assertThrows;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/** DOM nodes written out as SAX events. */
class DOMSAXWriterTest {

    @Test
    void aDocumentFragmentFailsTheWriteWithAPlainHandler() throws Exception {
        Node fragment = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument().createDocumentFragment();
        assertThrows(SAXException.class, () -> new DOMSAXWriter(fragment).write(new DefaultHandler()));
    }
}
