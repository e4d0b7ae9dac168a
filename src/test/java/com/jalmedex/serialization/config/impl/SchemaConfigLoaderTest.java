package com.jalmedex.serialization.config.impl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalmedex.serialization.CCTypeMapping;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.config.ConfigException;

import java.awt.Point;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.xml.namespace.QName;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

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

    public static class Inner {
        private int n;
        public int getN() { return n; }
        public void setN(int n) { this.n = n; }
    }

    public static class Outer {
        private Inner inner;
        public Inner getInner() { return inner; }
        public void setInner(Inner inner) { this.inner = inner; }
    }

    @Test
    void aBadValueInANestedTypeIsReportedInTheContextOfTheInnermostTypeOnly(@TempDir Path dir) throws Exception {
        Path xsd = Files.writeString(dir.resolve("nest.xsd"),
            "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema' xmlns:t='urn:test:nest' targetNamespace='urn:test:nest' elementFormDefault='qualified'>"
            + "<xs:complexType name='Inner'><xs:sequence><xs:element name='n' type='xs:int'/></xs:sequence></xs:complexType>"
            + "<xs:complexType name='Outer'><xs:sequence><xs:element name='inner' type='t:Inner'/></xs:sequence></xs:complexType>"
            + "<xs:element name='outer' type='t:Outer'/></xs:schema>");
        Path mappings = Files.writeString(dir.resolve("nest-typemapping.xml"),
            "<tm:typemapping xmlns:tm='http://schemas.capescience.com/config/typemapping.xsd'><mappings targetNamespace='urn:test:nest'>"
            + "<mapping schemaType='Outer' javaType='" + Outer.class.getName() + "'/>"
            + "<mapping schemaType='Inner' javaType='" + Inner.class.getName() + "'/></mappings></tm:typemapping>");
        Path xml = Files.writeString(dir.resolve("outer.xml"), "<outer xmlns='urn:test:nest'><inner><n>five</n></inner></outer>");

        ConfigException e = assertThrows(ConfigException.class, () -> SchemaConfigLoader.load(xsd.toString(),
            mappings.toUri().toString(), xml.toUri().toString(), new QName("urn:test:nest", "Outer"), Outer.class));
        // the inner type adds its context; the outer type passes that on instead of wrapping it again
        SerializationException context = (SerializationException) e.getCause();
        assertEquals("serialization.schema.complextype.deser.context", context.getMessageKey().getKey());
        assertTrue(context.getMessage().contains(Inner.class.getName()), context.getMessage());
        assertEquals("serialization.xsd.invalidvalue", ((SerializationException) context.getCause()).getMessageKey().getKey());
    }

    public static class Palette {
        private String[] colors;
        public String[] getColors() { return colors; }
        public void setColors(String[] colors) { this.colors = colors; }
    }

    @Test
    void anArrayOfAnonymousEnumerationItemsIsReadWithoutAnEnumerationClass(@TempDir Path dir) throws Exception {
        Path xsd = Files.writeString(dir.resolve("palette.xsd"),
            "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema' xmlns:t='urn:test:palette' targetNamespace='urn:test:palette' elementFormDefault='qualified'>"
            + "<xs:complexType name='Colors'><xs:sequence><xs:element name='color' maxOccurs='unbounded'><xs:simpleType>"
            + "<xs:restriction base='xs:string'><xs:enumeration value='red'/><xs:enumeration value='blue'/></xs:restriction>"
            + "</xs:simpleType></xs:element></xs:sequence></xs:complexType>"
            + "<xs:complexType name='Palette'><xs:sequence><xs:element name='colors' type='t:Colors'/></xs:sequence></xs:complexType>"
            + "<xs:element name='palette' type='t:Palette'/></xs:schema>");
        Path mappings = Files.writeString(dir.resolve("palette-typemapping.xml"),
            "<tm:typemapping xmlns:tm='http://schemas.capescience.com/config/typemapping.xsd'><mappings targetNamespace='urn:test:palette'>"
            + "<mapping schemaType='Palette' javaType='" + Palette.class.getName() + "'/>"
            + "<mapping schemaType='Colors' javaType='[Ljava.lang.String;'/></mappings></tm:typemapping>");
        Path xml = Files.writeString(dir.resolve("palette.xml"),
            "<palette xmlns='urn:test:palette'><colors><color>red</color><color>blue</color></colors></palette>");

        Palette palette = (Palette) SchemaConfigLoader.load(xsd.toString(), mappings.toUri().toString(),
            xml.toUri().toString(), new QName("urn:test:palette", "Palette"), Palette.class);

        assertArrayEquals(new String[] { "red", "blue" }, palette.getColors());
    }

    public static class Codes {
        private String code;
        private String shortCode;
        public String getCode() { return code; }
        public void setCode(String code) { this.code = code; }
        public String getShortCode() { return shortCode; }
        public void setShortCode(String shortCode) { this.shortCode = shortCode; }
    }

    @Test
    void whitespaceIsCollapsedBeforeThePatternIsChecked(@TempDir Path dir) throws Exception {
        Path xsd = Files.writeString(dir.resolve("codes.xsd"),
            "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema' xmlns:t='urn:test:codes' targetNamespace='urn:test:codes' elementFormDefault='qualified'>"
            + "<xs:simpleType name='Code'><xs:restriction base='xs:string'><xs:pattern value='[a-z]+'/><xs:whiteSpace value='collapse'/></xs:restriction></xs:simpleType>"
            + "<xs:simpleType name='ShortCode'><xs:restriction base='t:Code'><xs:maxLength value='5'/></xs:restriction></xs:simpleType>"
            + "<xs:complexType name='Codes'><xs:sequence><xs:element name='code' type='t:Code'/><xs:element name='shortCode' type='t:ShortCode'/></xs:sequence></xs:complexType>"
            + "<xs:element name='codes' type='t:Codes'/></xs:schema>");
        Path mappings = Files.writeString(dir.resolve("codes-typemapping.xml"),
            "<tm:typemapping xmlns:tm='http://schemas.capescience.com/config/typemapping.xsd'><mappings targetNamespace='urn:test:codes'>"
            + "<mapping schemaType='Codes' javaType='" + Codes.class.getName() + "'/>"
            + "<mapping schemaType='Code' javaType='java.lang.String'/><mapping schemaType='ShortCode' javaType='java.lang.String'/></mappings></tm:typemapping>");
        Path xml = Files.writeString(dir.resolve("codes.xml"),
            "<codes xmlns='urn:test:codes'><code> abc </code><shortCode> abc </shortCode></codes>");

        Codes codes = (Codes) SchemaConfigLoader.load(xsd.toString(), mappings.toUri().toString(),
            xml.toUri().toString(), new QName("urn:test:codes", "Codes"), Codes.class);

        assertEquals("abc", codes.getCode());
        assertEquals("abc", codes.getShortCode());
    }
}
