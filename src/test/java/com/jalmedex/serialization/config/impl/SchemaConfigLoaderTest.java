package com.jalmedex.serialization.config.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.jalmedex.serialization.CCTypeMapping;

import java.awt.Point;

import javax.xml.namespace.QName;

import org.junit.jupiter.api.Test;

/**
 * A type mapping file, read against the built-in typemapping schema, registers its mappings.
 */
class SchemaConfigLoaderTest {

    @Test
    void mappingFileRegistersItsTypesAndSkipsUnknownClasses() throws Exception {
        String location = getClass().getClassLoader().getResource("serialization/typemapping.xml").toExternalForm();
        CCTypeMapping mapping = new CCTypeMapping();

        SchemaConfigLoader.loadMappings(location, mapping);

        CCTypeMapping.Entry entry = mapping.getTypeEntry(Point.class, new QName("urn:test:shapes", "Point"));
        assertNotNull(entry);
        assertEquals(Point.class, entry.getJavaClass());
        assertNull(mapping.getTypeEntry(new QName("urn:test:shapes", "Missing")));
    }
}
