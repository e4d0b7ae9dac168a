package com.jalmedex.capeconnect.wsdl.generator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalmedex.capeconnect.wsdl.generator.config.Config;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * WSDL from CORBA IDL (genwsdl with an .idl input), behind the licence check.
 */
class WsdlGenIdlTest {

    @TempDir
    Path tmp;

    @Test
    void writesWsdlForInterfaceStructAndSequence() throws Exception {
        String idl = new File(getClass().getResource("/idl/bank.idl").toURI()).getPath();
        Path out = Files.createDirectories(tmp.resolve("out"));
        Config config = WsdlGenJavaTest.handleArguments("-appname", "Bank", "-out", out.toString(), idl);

        assertTrue(WsdlAssembler.write(config));

        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        Document doc = dbf.newDocumentBuilder().parse(out.resolve("Bank.wsdl").toFile());
        Element root = doc.getDocumentElement();
        String wsdlNs = "http://schemas.xmlsoap.org/wsdl/";
        String xsdNs = "http://www.w3.org/2001/XMLSchema";

        List<String> portTypes = WsdlGenJavaTest.names(root, wsdlNs, "portType");
        assertEquals(1, portTypes.size(), portTypes.toString());
        Element pt = (Element) root.getElementsByTagNameNS(wsdlNs, "portType").item(0);
        List<String> ops = WsdlGenJavaTest.names(pt, wsdlNs, "operation");
        assertTrue(ops.contains("balance") && ops.contains("deposit") && ops.contains("withdraw")
                   && ops.contains("history"), ops.toString());

        List<String> types = new ArrayList<>(WsdlGenJavaTest.names(root, xsdNs, "complexType"));
        types.addAll(WsdlGenJavaTest.names(root, xsdNs, "simpleType"));
        assertTrue(types.stream().anyMatch(t -> t.endsWith("Entry")), types.toString());
        assertTrue(types.stream().anyMatch(t -> t.endsWith("History")), types.toString());
        assertEquals(1, root.getElementsByTagNameNS(wsdlNs, "service").getLength());
    }

    @Test
    void anInterfaceDeclaringNothingKeepsItsInheritedOperations() throws Exception {
        Path idl = Files.writeString(tmp.resolve("zoo.idl"), "module Zoo { interface Animal { string name(); }; interface Cat : Animal { }; };\n");
        Path out = Files.createDirectories(tmp.resolve("out"));
        assertTrue(WsdlAssembler.write(WsdlGenJavaTest.handleArguments("-appname", "Zoo", "-out", out.toString(), idl.toString())));

        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        Element root = dbf.newDocumentBuilder().parse(out.resolve("Zoo.wsdl").toFile()).getDocumentElement();
        Element cat = (Element) root.getElementsByTagNameNS("http://schemas.xmlsoap.org/wsdl/", "portType").item(1);
        assertEquals("Zoo.Cat", cat.getAttribute("name"));
        assertEquals(List.of("name"), WsdlGenJavaTest.names(cat, "http://schemas.xmlsoap.org/wsdl/", "operation"));
    }

    @Test
    void scopedParameterAndReturnTypesNameTheSchemaTypes() throws Exception {
        // a union on an enum of its own module, and one on an enum of another module
        Path idl = Files.writeString(tmp.resolve("shop.idl"), "module Money { struct Amount { long cents; }; enum Kind { CASH, CARD };\n"
            + "  union Paid switch (Kind) { case CASH: Amount cash; case CARD: string card; }; };\n"
            + "module Shop { union Tender switch (Money::Kind) { case Money::CASH: Money::Amount cash; case Money::CARD: string card; };\n"
            + "  interface Till { Money::Amount total(in Money::Amount price); }; };\n");
        Path out = Files.createDirectories(tmp.resolve("out"));
        assertTrue(WsdlAssembler.write(WsdlGenJavaTest.handleArguments("-appname", "Shop", "-out", out.toString(), idl.toString())));

        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        Element root = dbf.newDocumentBuilder().parse(out.resolve("Shop.wsdl").toFile()).getDocumentElement();
        assertEquals(List.of("Money.Amount", "Money.Paid", "Shop.Tender"), WsdlGenJavaTest.names(root, "http://www.w3.org/2001/XMLSchema", "complexType"));
        NodeList choices = root.getElementsByTagNameNS("http://www.w3.org/2001/XMLSchema", "choice");
        for (int i = 0; i < choices.getLength(); i++) {
            NodeList cases = ((Element) choices.item(i)).getElementsByTagNameNS("http://www.w3.org/2001/XMLSchema", "element");
            assertEquals("CASH", ((Element) cases.item(0)).getAttributeNS("http://www.capescience.com/doc", "doc"));
            assertEquals("CARD", ((Element) cases.item(1)).getAttributeNS("http://www.capescience.com/doc", "doc"));
        }
        NodeList parts = root.getElementsByTagNameNS("http://schemas.xmlsoap.org/wsdl/", "part");
        for (int i = 1; i < parts.getLength(); i++) // after the target's object reference
            assertEquals("xsd1:Money.Amount", ((Element) parts.item(i)).getAttribute("type"));
    }

    @Test
    void wrappedDocumentLiteralDeclaresTheWrapperElements() throws Exception {
        Path idl = Files.writeString(tmp.resolve("zoo.idl"), "module Zoo { struct P { long x; }; interface Cat { string name(in P p); }; };\n");
        Path out = Files.createDirectories(tmp.resolve("out"));
        assertTrue(WsdlAssembler.write(WsdlGenJavaTest.handleArguments("-appname", "Zoo", "-style", "document", "-use", "literal",
                                                                       "-out", out.toString(), idl.toString())));

        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        Element root = dbf.newDocumentBuilder().parse(out.resolve("Zoo.wsdl").toFile()).getDocumentElement();
        assertEquals(List.of("Zoo.Cat.name", "Zoo.Cat.nameResponse"), WsdlGenJavaTest.names(root, "http://www.w3.org/2001/XMLSchema", "element")
            .stream().filter(n -> n.startsWith("Zoo.")).toList());
    }
}
