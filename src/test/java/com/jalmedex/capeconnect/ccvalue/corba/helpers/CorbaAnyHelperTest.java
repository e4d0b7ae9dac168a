package com.jalmedex.capeconnect.ccvalue.corba.helpers;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;

import com.jalmedex.capeconnect.call.corba.ApplicationStubFactory;
import com.jalmedex.ccvalue.CCValue;
import com.jalmedex.ccvalue.CCValueFactory;
import com.jalmedex.ccvalue.CompoundValue;
import com.jalmedex.ccvalue.xml.parser.CCValueSAXParser;
import com.jalmedex.soap.encoding.CCSoapConstants;
import com.jalmedex.xml.schema.types.SchemaTypeRegistry;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.xml.sax.InputSource;

/**
 * An Any holding an IDL struct goes to a CCValue and back through the application's stubs; a
 * typedef'd sequence parameter goes into an Any.
 */
class CorbaAnyHelperTest {

    @TempDir
    Path dir;

    @Test
    void structValueRoundTrip() throws Exception {
        Path idl = dir.resolve("point.idl");
        try (InputStream in = getClass().getResourceAsStream("/corba/point.idl")) {
            Files.copy(in, idl);
        }
        Path src = dir.resolve("src");
        org.jacorb.idl.parser.compile(new String[] {"-d", src.toString(), idl.toString()});
        List<String> args = new ArrayList<>(List.of("-nowarn", "-proc:none", "-d", dir.resolve("classes").toString(),
            "-cp", System.getProperty("java.class.path")));
        try (Stream<Path> files = Files.walk(src)) {
            args.addAll(files.filter(f -> f.toString().endsWith(".java")).map(Path::toString).collect(Collectors.toList()));
        }
        ByteArrayOutputStream diagnostics = new ByteArrayOutputStream();
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, diagnostics, args.toArray(new String[0])), diagnostics.toString());

        try (URLClassLoader stubs = new URLClassLoader(new URL[] {dir.resolve("classes").toUri().toURL()}, getClass().getClassLoader())) {
            // as a deployed application sets up its call: its stubs, its schema namespace and the
            // type mapping of its IDL types
            ApplicationStubFactory.getInstance().createFactory("geoapp", stubs);
            CCSoapConstants.setApplicationName("geoapp");
            CCSoapConstants.setSchemaNamespace("urn:geo");
            SchemaTypeRegistry.getInstance().addSchemaTypeMapping("urn:geo", "urn:geo", "geo.Point", "geo.Point");

            Class<?> pointClass = stubs.loadClass("geo.Point");
            Class<?> helperClass = stubs.loadClass("geo.PointHelper");
            Object point = pointClass.getConstructor(int.class, int.class, String.class).newInstance(3, 4, "here");
            Any any = ORB.init().create_any();
            helperClass.getMethod("insert", Any.class, pointClass).invoke(null, any, point);

            CorbaAnyHelper helper = new CorbaAnyHelper();
            CCValue value = helper.toRepresentation(any, CCValueFactory.getProvider());
            Any back = (Any) helper.toInstanceValue(Any.class, value);
            assertNotSame(any, back);
            Object result = helperClass.getMethod("extract", Any.class).invoke(null, back);
            assertEquals(3, pointClass.getField("x").get(result));
            assertEquals(4, pointClass.getField("y").get(result));
            assertEquals("here", pointClass.getField("label").get(result));
            assertEquals("IDL:geo/Point:1.0", back.type().id());

            // a typedef'd sequence parameter as the SOAP reader gives it: the type map names its
            // Helper class, the array type its component
            SchemaTypeRegistry.getInstance().addSchemaTypeMapping("urn:geo", "urn:geo", "geo.Names", "geo.NamesHelper");
            CCValue names = new CCValueSAXParser().parse(new InputSource(new StringReader("<names"
                + " xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:xsd='http://www.w3.org/2001/XMLSchema'"
                + " xmlns:enc='http://schemas.xmlsoap.org/soap/encoding/' xmlns:geo='urn:geo'"
                + " xsi:type='geo:geo.Names' enc:arrayType='xsd:string[2]'><item>a</item><item>b</item></names>")));
            Any namesAny = (Any) helper.toInstanceValue(Any.class, names);
            Object namesBack = stubs.loadClass("geo.NamesHelper").getMethod("extract", Any.class).invoke(null, namesAny);
            assertArrayEquals(new String[] {"a", "b"}, (String[]) namesBack);
        } finally {
            CCSoapConstants.setApplicationName(null);
            CCSoapConstants.setSchemaNamespace(null);
        }
    }

    @Test
    void fixedPointAndNestedAnyRoundTrip() throws Exception {
        ApplicationStubFactory.getInstance().createFactory("fixedapp", getClass().getClassLoader());
        CCSoapConstants.setApplicationName("fixedapp");
        try {
            CorbaAnyHelper helper = new CorbaAnyHelper();
            java.math.BigDecimal amount = new java.math.BigDecimal("12.34");
            Any any = (Any) helper.toInstanceValue(Any.class, CCValueFactory.getCCValue(amount));
            CCValue value = helper.toRepresentation(any, CCValueFactory.getProvider());
            assertEquals(amount, value.getValue());

            Any outer = ORB.init().create_any();
            outer.insert_any(any);
            assertEquals("org.omg.CORBA.Any", helper.toRepresentation(outer, CCValueFactory.getProvider()).getJavaTypeName());
        } finally {
            CCSoapConstants.setApplicationName(null);
        }
    }

    @Test
    void aBodyEntryThatIsNotRootDoesNotDropTheRootAfterIt() throws Exception {
        CCValue envelope = new CCValueSAXParser().parse(new InputSource(new StringReader(
            "<env:Envelope xmlns:env='http://schemas.xmlsoap.org/soap/envelope/'"
            + " xmlns:enc='http://schemas.xmlsoap.org/soap/encoding/'"
            + " env:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'><env:Body>"
            + "<m:ref xmlns:m='urn:geo' id='id0' enc:root='0'>here</m:ref>"
            + "<m:locate xmlns:m='urn:geo'><label href='#id0'/></m:locate></env:Body></env:Envelope>")));
        CompoundValue body = (CompoundValue) ((CompoundValue) envelope).getMemberRepresentation("Body");
        CCValue locate = body.getMemberRepresentation("locate");
        assertNotNull(locate, body.toString());
        assertEquals("here", ((CompoundValue) locate).getMemberValueAs("label", String.class));
    }
}
