package com.jalmedex.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.xml.namespace.QName;

import org.junit.jupiter.api.Test;

class QNameUtilsTest {

    @Test
    void aDeclaredNamespaceIsWrittenWithItsPrefix() {
        NamespaceContext namespaces = new NamespaceContext();
        namespaces.addNamespacePrefix("p", "urn:x");
        assertEquals("p:a", QNameUtils.toString(new QName("urn:x", "a"), namespaces, false));
    }
}
