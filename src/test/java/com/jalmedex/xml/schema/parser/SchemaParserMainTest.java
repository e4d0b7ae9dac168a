package com.jalmedex.xml.schema.parser;

import static org.junit.jupiter.api.Assertions.*;

import com.jalmedex.xml.schema.SchemaValidityException;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * SchemaParser's main: parse a schema file, validate it, print it back; a schema error is
 * reported with the place it is at.
 */
class SchemaParserMainTest
{
    static final String HEAD = "<xsd:schema xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\""
        + " targetNamespace=\"urn:orders\" xmlns:tns=\"urn:orders\">";

    @TempDir
    Path dir;

    private String write(String name, String body) throws Exception
    {
        Path f = dir.resolve(name);
        Files.write(f, (HEAD + body + "</xsd:schema>").getBytes(StandardCharsets.UTF_8));
        return f.toString();
    }

    @Test
    void schemaLoadedAndPrintedBack() throws Exception
    {
        String file = write("orders.xsd", "<xsd:complexType name=\"Order\"><xsd:sequence>"
            + "<xsd:element name=\"id\" type=\"xsd:int\"/></xsd:sequence></xsd:complexType>"
            + "<xsd:element name=\"order\" type=\"tns:Order\"/>");
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true, "UTF-8"));
        try {
            SchemaParser.main(new String[] {file});
        } finally {
            System.setOut(out);
        }
        String text = buf.toString("UTF-8");
        assertTrue(text.startsWith("LOADED: urn:orders"), text);
        assertTrue(text.contains("<xsd:complexType name=\"Order\">"), text);
        assertTrue(text.contains("\t<xsd:element name=\"order\" type=\"tns:Order\"/>"), text);
    }

    @Test
    void undefinedTypeReported() throws Exception
    {
        String file = write("bad.xsd", "<xsd:element name=\"order\" type=\"tns:NoSuchType\"/>");
        SchemaValidityException e = assertThrows(SchemaValidityException.class,
            () -> SchemaParser.main(new String[] {file}));
        assertTrue(e.getMessage().contains("{urn:orders}NoSuchType"), e.getMessage());
        assertTrue(e.getMessage().contains("/xsd:element"), e.getMessage());
    }

    @Test
    void lengthWithMaxLengthReported() throws Exception
    {
        String file = write("code.xsd", "<xsd:simpleType name=\"Code\"><xsd:restriction base=\"xsd:string\">"
            + "<xsd:length value=\"3\"/><xsd:maxLength value=\"5\"/></xsd:restriction></xsd:simpleType>");
        assertThrows(SchemaValidityException.class, () -> SchemaParser.main(new String[] {file}));
    }

    @Test
    void namedLocalAttributeGroupReported() throws Exception
    {
        String file = write("group.xsd", "<xsd:attributeGroup name=\"Ids\"><xsd:attribute name=\"id\""
            + " type=\"xsd:int\"/></xsd:attributeGroup><xsd:complexType name=\"Order\">"
            + "<xsd:attributeGroup name=\"Other\" ref=\"tns:Ids\"/></xsd:complexType>");
        SchemaValidityException e = assertThrows(SchemaValidityException.class,
            () -> SchemaParser.main(new String[] {file}));
        assertTrue(e.getMessage().contains("Other"), e.getMessage());
    }

    @Test
    void wrongRootReported() throws Exception
    {
        Path f = dir.resolve("notschema.xsd");
        Files.write(f, "<definitions xmlns=\"http://schemas.xmlsoap.org/wsdl/\"/>".getBytes(StandardCharsets.UTF_8));
        SchemaParserException e = assertThrows(SchemaParserException.class,
            () -> SchemaParser.main(new String[] {f.toString()}));
        assertTrue(e.getMessage().contains("definitions"), e.getMessage());
    }
}
