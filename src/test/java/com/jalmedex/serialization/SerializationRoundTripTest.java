package com.jalmedex.serialization;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.jalmedex.serialization.types.JavaField;
import com.jalmedex.serialization.types.JavaTypeFactory;
import com.jalmedex.serialization.types.javabean.JavaBeanFieldExtractor;
import com.jalmedex.xml.schema.types.Base64Binary;

import java.beans.PropertyDescriptor;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;

import javax.activation.DataHandler;
import javax.xml.namespace.QName;

import org.junit.jupiter.api.Test;

/**
 * Values written to XML and read back through the type mapping registry, the writer's
 * serialization context and the reader's deserialization context.
 */
class SerializationRoundTripTest {

    private static String text(DataHandler dh) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        dh.writeTo(out);
        return out.toString("UTF-8");
    }

    @Test
    void simpleValuesRoundTripThroughTheLiteralMapping() throws Exception {
        CCTypeMappingRegistry registry = new CCTypeMappingRegistry();
        Object[] values = { "a < b & c \u00e9", Integer.valueOf(-42), Boolean.TRUE, new BigDecimal("12345678901234567890.5") };
        for (int i = 0; i < values.length; i++) {
            DataHandler dh = SerializationUtils.serializeToXmlDataHandler(registry, values[i]);
            assertEquals(values[i], SerializationUtils.deserializeFromXmlDataHandler(registry, dh), text(dh));
        }

        byte[] bytes = { 0, 1, (byte) 0xff, 0x7f, (byte) 0x80 };
        DataHandler dh = SerializationUtils.serializeToXmlDataHandler(registry, bytes);
        // read back without a Java class, xsd:base64Binary gives its schema value class
        assertEquals(new Base64Binary(bytes), SerializationUtils.deserializeFromXmlDataHandler(registry, dh), text(dh));
    }

    @Test
    void aSubclassFindsTheEntryOfItsRegisteredSuperclass() {
        QName type = new QName("urn:test", "Num");
        CCTypeMapping mapping = new CCTypeMapping();
        mapping.register(Number.class, type, null, null);
        CCTypeMapping.Entry entry = mapping.getTypeEntry(Integer.class, type);
        assertNotNull(entry);
        assertEquals(Number.class, entry.getJavaClass());
    }

    @Test
    void anExceptionRoundTripsThroughTheLiteralMapping() throws Exception {
        CCTypeMappingRegistry registry = new CCTypeMappingRegistry();
        DataHandler dh = SerializationUtils.serializeToXmlDataHandler(registry, new IllegalStateException("boom"));
        Throwable back = (Throwable) SerializationUtils.deserializeFromXmlDataHandler(registry, dh);
        assertEquals(IllegalStateException.class, back.getClass(), text(dh));
        assertEquals("boom", back.getMessage());
    }

    public static class Bean {
        public int getA() { return 1; }
        public void setA(int a) { }
        public int getB() { return 2; }
    }

    @Test
    void aBeansReadOnlyPropertiesAreListedWhenAskedFor() throws Exception {
        PropertyDescriptor[] props = JavaBeanFieldExtractor.getProperties(Bean.class, true);
        assertEquals(2, props.length);
        assertEquals("a", props[0].getName());
        assertEquals("b", props[1].getName());
    }

    public static class IndexedBean {
        public String getName() { return "n"; }
        public void setName(String name) { }
        public String getItem(int i) { return "x"; }
        public void setItem(int i, String item) { }
    }

    @Test
    void aBeansFieldsLeaveOutAnIndexedOnlyPropertyTheyCannotRead() throws Exception {
        JavaField[] fields = new JavaBeanFieldExtractor().extractFields(JavaTypeFactory.getSystemInstance(), IndexedBean.class);
        assertEquals(1, fields.length);
        assertEquals("n", fields[0].get(new IndexedBean()));
    }
}
