package com.jalmedex.serialization.literal;

import static org.junit.jupiter.api.Assertions.*;

import com.jalmedex.activation.DataHandlerFactory;
import com.jalmedex.serialization.CCTypeMapping;
import com.jalmedex.serialization.CCTypeMappingRegistry;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.SerializationUtils;
import com.jalmedex.serialization.generated.GeneratedCode;
import com.jalmedex.xml.schema.som.SchemaManager;

import java.io.StringReader;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.xml.sax.InputSource;

/**
 * Schemas compiled by the literal binding and used to read XML into generated classes.
 */
class LiteralSchemaCompilerTest {

    static final String NS = "urn:compile";

    public static class Outer implements GeneratedCode {
        public static final String[] _fields_ = { "a", "inner", "b" };
        private String a, b;
        private Inner inner;
        public String getA() { return a; }
        public void setA(String a) { this.a = a; }
        public Inner getInner() { return inner; }
        public void setInner(Inner inner) { this.inner = inner; }
        public String getB() { return b; }
        public void setB(String b) { this.b = b; }
    }

    public static class Inner implements GeneratedCode {
        public static final String[] _fields_ = { "x" };
        private String x;
        public String getX() { return x; }
        public void setX(String x) { this.x = x; }
    }

    public static class Items implements GeneratedCode {
        public static final String[] _fields_ = { "item" };
        private Inner[] item;
        public Inner[] getItem() { return item; }
        public void setItem(Inner[] item) { this.item = item; }
    }

    private static Object read(String types, Class cls, String xml) throws Exception {
        String xsd = "<xsd:schema xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" targetNamespace=\"" + NS
            + "\" xmlns:tns=\"" + NS + "\" elementFormDefault=\"qualified\">" + types + "</xsd:schema>";
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        SchemaManager manager = SchemaManager.newInstance();
        manager.addSchema(dbf.newDocumentBuilder().parse(new InputSource(new StringReader(xsd))).getDocumentElement(), null, "test.xsd");
        CCTypeMapping mapping = new CCTypeMapping();
        mapping.setBinding(new LiteralTypeMappingBinding(manager, null, null));
        mapping.register(cls, new QName(NS, cls.getSimpleName()), null, null);
        CCTypeMappingRegistry registry = new CCTypeMappingRegistry();
        registry.register("", mapping);
        return SerializationUtils.deserializeFromXmlDataHandler(registry, DataHandlerFactory.createDataHandler(xml, "text/xml"));
    }

    @Test
    void absentOptionalNestedSequenceLeavesItsFieldEmpty() throws Exception {
        Outer o = (Outer) read("<xsd:complexType name=\"Outer\"><xsd:sequence><xsd:element name=\"a\" type=\"xsd:string\"/>"
            + "<xsd:sequence minOccurs=\"0\"><xsd:element name=\"x\" type=\"xsd:string\"/></xsd:sequence>"
            + "<xsd:element name=\"b\" type=\"xsd:string\"/></xsd:sequence></xsd:complexType>"
            + "<xsd:element name=\"Outer\" type=\"tns:Outer\"/>",
            Outer.class, "<Outer xmlns=\"" + NS + "\"><a>1</a><b>2</b></Outer>");
        assertNull(o.getInner());
        assertEquals("2", o.getB());
    }

    @Test
    void groupReferenceKeepsItsMinOccurs() {
        SerializationException e = assertThrows(SerializationException.class, () -> read("<xsd:group name=\"g\"><xsd:sequence>"
            + "<xsd:element name=\"x\" type=\"xsd:string\"/></xsd:sequence></xsd:group>"
            + "<xsd:complexType name=\"Items\"><xsd:sequence><xsd:group ref=\"tns:g\" minOccurs=\"2\" maxOccurs=\"3\"/>"
            + "</xsd:sequence></xsd:complexType><xsd:element name=\"Items\" type=\"tns:Items\"/>",
            Items.class, "<Items xmlns=\"" + NS + "\"><x>1</x></Items>"));
        assertTrue(e.getMessage().contains("min occurs 2"), e.getMessage());
    }
}
