package com.jalmedex.capeconnect.wsdl.generator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalmedex.capeconnect.wsdl.generator.config.Config;
import com.jalmedex.capeconnect.wsdl.generator.loader.ConfigClassFinder;
import com.jalmedex.capeconnect.wsdl.generator.model.Message;
import com.jalmedex.capeconnect.wsdl.generator.model.Operation;
import com.jalmedex.capeconnect.wsdl.generator.types.DataType;
import com.jalmedex.capeconnect.wsdl.generator.types.impl.MimeDataType;
import com.jalmedex.capeconnect.wsdl.generator.sample.Calculator;
import com.jalmedex.capeconnect.wsdl.generator.sample.Point;
import com.jalmedex.licensing.LicensingException;
import com.jalmedex.utils.StringNameValue;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * WSDL from a compiled Java class (genwsdl): the arguments are read by WsdlGen as on the command
 * line; the run starts behind the licence check, at the WsdlAssembler that WsdlGen calls.
 */
class WsdlGenJavaTest {

    @TempDir
    Path tmp;

    /** A service whose bean inherits its name field from its superclass. */
    public static class Lookup {
        public StringNameValue lookup(String name) { return new StringNameValue(name, null); }
    }

    /** A service with a companion BeanInfo that leaves the methods to introspection. */
    public static class Counter {
        public int next(int by) { return by + 1; }
    }

    public static class CounterBeanInfo extends java.beans.SimpleBeanInfo { }

    /** A jar with the service class and the bean it uses. */
    private Path serviceJar() throws Exception {
        return serviceJar("calc.jar", Calculator.class, Point.class);
    }

    private Path serviceJar(String name, Class... classes) throws Exception {
        Path jar = tmp.resolve(name);
        if (Files.exists(jar))
            return jar;
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar))) {
            for (Class c : classes) {
                String res = c.getName().replace('.', '/') + ".class";
                out.putNextEntry(new JarEntry(res));
                try (InputStream in = c.getClassLoader().getResourceAsStream(res)) {
                    in.transferTo(out);
                }
                out.closeEntry();
            }
        }
        return jar;
    }

    static Config handleArguments(String... args) throws Exception {
        Method m = WsdlGen.class.getDeclaredMethod("handleArguments", String[].class);
        m.setAccessible(true);
        return (Config) m.invoke(null, (Object) args);
    }

    static List<String> names(Element root, String ns, String local) {
        List<String> l = new ArrayList<>();
        NodeList nl = root.getElementsByTagNameNS(ns, local);
        for (int i = 0; i < nl.getLength(); i++)
            l.add(((Element) nl.item(i)).getAttribute("name"));
        return l;
    }

    @Test
    void writesWsdlWithTypesAndOperations() throws Exception {
        Path out = Files.createDirectories(tmp.resolve("out"));
        Config config = handleArguments("-appname", "Calc", "-out", out.toString(),
                                        "-serveruri", "http://localhost:8000", "-soapendpoint", "ccx",
                                        "-class", Calculator.class.getName(), serviceJar().toString());

        assertTrue(WsdlAssembler.write(config));

        File wsdl = out.resolve("Calc.wsdl").toFile();
        assertTrue(wsdl.isFile());
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        Document doc = dbf.newDocumentBuilder().parse(wsdl);
        Element root = doc.getDocumentElement();
        String wsdlNs = "http://schemas.xmlsoap.org/wsdl/";
        assertEquals("definitions", root.getLocalName());

        List<String> ops = new ArrayList<>();
        NodeList portTypes = root.getElementsByTagNameNS(wsdlNs, "portType");
        assertEquals(1, portTypes.getLength());
        NodeList opNodes = ((Element) portTypes.item(0)).getElementsByTagNameNS(wsdlNs, "operation");
        for (int i = 0; i < opNodes.getLength(); i++)
            ops.add(((Element) opNodes.item(i)).getAttribute("name"));
        assertTrue(ops.contains("move"), ops.toString());
        assertTrue(ops.contains("add"), ops.toString());
        assertEquals(2, ops.size(), ops.toString());
        // part names are the parameters' names, read from the class file's local variable table
        assertEquals(List.of("a", "b", "return", "p", "dx", "return"), names(root, wsdlNs, "part"));

        List<String> types = names(root, "http://www.w3.org/2001/XMLSchema", "complexType");
        assertTrue(types.contains("Point"), types.toString());
        assertEquals(1, root.getElementsByTagNameNS(wsdlNs, "service").getLength());
        // -soapendpoint is the part between the server URI and the service name
        assertEquals("http://localhost:8000/ccx/Calc", ((Element) root.getElementsByTagNameNS(
            "http://schemas.xmlsoap.org/wsdl/soap/", "address").item(0)).getAttribute("location"));

        String app = new String(Files.readAllBytes(out.resolve("ws-application.xml")), "UTF-8");
        assertTrue(app.contains(Calculator.class.getName()), app);
    }

    @Test
    void refusesWithoutLicence() throws Exception {
        Path out = Files.createDirectories(tmp.resolve("out2"));
        assertThrows(LicensingException.class, () -> WsdlGen.generate(new String[] {
            "-appname", "Calc", "-licensesfolder", Files.createDirectories(tmp.resolve("lic")).toString(),
            "-out", out.toString(), "-class", Calculator.class.getName(), serviceJar().toString() }));
        assertTrue(!out.resolve("Calc.wsdl").toFile().exists());
    }

    @Test
    void aCommentTakesItsLastWordButNotTheInputAfterIt() throws Exception {
        String jar = serviceJar().toString();
        assertEquals("made by hand", handleArguments("-appname", "Calc", "-class", Calculator.class.getName(), jar,
                                                     "-c", "made", "by", "hand").getComment());
        assertEquals("made by hand", handleArguments("-appname", "Calc", "-class", Calculator.class.getName(),
                                                     "-c", "made", "by", "hand", jar).getComment());
    }

    @Test
    void anEmptyBaseUriStillGivesTheNamespaces() throws Exception {
        Config config = handleArguments("-appname", "Calc", "-uri", "", "-class", Calculator.class.getName(),
                                        serviceJar().toString());
        assertEquals("/Calc.wsdl", config.getTargetNamespace());
        assertEquals("/Calc.xsd", config.getSchemaNamespace());
    }

    @Test
    void aCompanionBeanInfoGivesTheMethodsOfItsClass() throws Exception {
        List<String> methods = new ArrayList<>();
        for (Method m : ConfigClassFinder.getMethods(Counter.class))
            methods.add(m.getName());
        assertTrue(methods.contains("next"), methods.toString());
    }

    @Test
    void aBeanByReflectionKeepsTheFieldsOfItsSuperclass() throws Exception {
        Path out = Files.createDirectories(tmp.resolve("out3"));
        assertTrue(WsdlAssembler.write(handleArguments("-appname", "Lookup", "-out", out.toString(),
            "-class", Lookup.class.getName(), serviceJar("lookup.jar", Lookup.class).toString())));

        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        Element root = dbf.newDocumentBuilder().parse(out.resolve("Lookup.wsdl").toFile()).getDocumentElement();
        String xsd = "http://www.w3.org/2001/XMLSchema";
        Element bean = null, base = null;
        NodeList types = root.getElementsByTagNameNS(xsd, "complexType");
        for (int i = 0; i < types.getLength(); i++) {
            Element t = (Element) types.item(i);
            if (t.getAttribute("name").equals("StringNameValue")) bean = t;
            if (t.getAttribute("name").equals("Name")) base = t;
        }
        // StringNameValue extends Name, which holds the inherited field
        Element ext = (Element) bean.getElementsByTagNameNS(xsd, "extension").item(0);
        assertTrue(ext.getAttribute("base").endsWith(":Name"), ext.getAttribute("base"));
        assertEquals(List.of("value"), names(bean, xsd, "element"));
        assertEquals(List.of("name"), names(base, xsd, "element"));
    }

    private static <T> T stub(Class<T> type, java.util.Map<String, Object> answers) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class[] { type }, (p, m, a) -> answers.get(m.getName())));
    }

    @Test
    void eachMimeMessageOfABindingGetsItsOwnSoapBody() throws Exception {
        DataType plain = com.jalmedex.capeconnect.wsdl.generator.types.DataTypeFactory.anyType;
        Message in = stub(Message.class, java.util.Map.of("getPartNames", new String[] { "a", "b" },
            "getDataTypes", new DataType[] { plain, MimeDataType.STRING }));
        Message out = stub(Message.class, java.util.Map.of("getPartNames", new String[] { "c", "d" },
            "getDataTypes", new DataType[] { plain, MimeDataType.STRING }));
        Operation op = stub(Operation.class, java.util.Map.of("getName", "put", "getInputMessage", in, "getOutputMessage", out));
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();

        Element binding = BindingGenerator.generate(doc, "B", "T", "urn:x", new Operation[] { op }, "S", "S", "S", null, null, false);
        NodeList bodies = binding.getElementsByTagName("soap:body");
        assertEquals(2, bodies.getLength());
        assertEquals("a", ((Element) bodies.item(0)).getAttribute("parts"));
        assertEquals("c", ((Element) bodies.item(1)).getAttribute("parts"));
    }
}
