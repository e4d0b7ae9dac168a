package com.jalmedex.capeconnect.wsdl.generator.corba;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalmedex.capeconnect.corba.idl.parser.ParseException;
import com.jalmedex.capeconnect.corba.idl.parser.VisitorException;
import com.jalmedex.capeconnect.corba.idl.parser.common.SymTab;
import com.jalmedex.capeconnect.corba.idl.parser.common.Symbol;
import com.jalmedex.capeconnect.corba.idl.parser.typedefs.SequenceDef;
import com.jalmedex.capeconnect.corba.idl.parser.typedefs.TypeDef;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The IDL parser generated from IDLParser.jj, driven through ParseIDL as the tools call it.
 */
class ParseIDLTest {

    @TempDir
    Path tmp;

    static String resource(String name) throws Exception {
        return new File(ParseIDLTest.class.getResource("/idl/" + name).toURI()).getPath();
    }

    @Test
    void parsesInterfaceStructAndBoundedSequence() throws Exception {
        ParseIDL p = new ParseIDL();
        p.generate(new String[] { resource("bank.idl") });
        SymTab root = p.getSymTab();

        Symbol account = root.get("Bank::Account");
        assertNotNull(account);
        assertEquals(Symbol.INTERFACE, account.type);
        assertEquals(Symbol.STRUCT, root.get("Bank::Entry").type);
        assertEquals(Symbol.EXCEPTION, root.get("Bank::Overdrawn").type);

        Symbol history = root.get("Bank::History");
        assertEquals(Symbol.TYPEDEF, history.type);
        SequenceDef seq = (SequenceDef) ((TypeDef) history.defn).typeSpec();
        // the bound comes from the #define, through the preprocessor
        assertEquals(10, seq.bound);
    }

    @Test
    void rejectsMalformedIdl() {
        ParseIDL p = new ParseIDL();
        ParseException e = assertThrows(ParseException.class,
                                        () -> p.generate(new String[] { resource("broken.idl") }));
        assertTrue(e.getMessage().contains("line 3"), e.getMessage());
    }

    @Test
    void includesFromSearchPathAndChecksNames() throws Exception {
        Path inc = Files.createDirectories(tmp.resolve("inc"));
        Files.write(inc.resolve("types.idl"), "module T { struct P { long x; }; };\n".getBytes("UTF-8"));
        Path main = tmp.resolve("main.idl");
        Files.write(main, ("#include <types.idl>\n"
                           + "#ifdef WITH_Q\nmodule Q { interface I { T::P get(); }; };\n#endif\n"
                           + "module R { interface J { T::Missing get(); }; };\n").getBytes("UTF-8"));

        ParseIDL p = new ParseIDL();
        // -D is given but the undefined scoped name in R still fails the semantic check
        VisitorException e = assertThrows(VisitorException.class, () -> p.generate(new String[] {
            "-I" + inc, "-DWITH_Q", main.toString() }));
        assertTrue(e.getMessage().contains("T/Missing"), e.getMessage());
        assertNotNull(p.getSymTab().get("Q::I"));

        ParseIDL missing = new ParseIDL();
        assertThrows(ParseException.class, () -> missing.generate(new String[] { main.toString() }));
    }

    @Test
    void interfacesAreNamedInTheModuleThatDeclaresThem() throws Exception {
        Path idl = Files.writeString(tmp.resolve("f.idl"), "module M { interface F; interface A { F get(); }; };\n");
        ParseIDL p = new ParseIDL();
        p.generate(new String[] { idl.toString() });
        assertEquals("/M/A", new IDLInterface(p.getSymTab().get("M::A")).getFQName());
        assertEquals("/M/F", new IDLInterface(p.getSymTab().get("M::F")).getFQName());
    }

    @Test
    void anExceptionRaisedByTwoOperationsHasOneFaultMessage() throws Exception {
        Path idl = Files.writeString(tmp.resolve("e.idl"), "module M { exception E { long c; }; interface A { void f() raises (E); void g() raises (E); }; };\n");
        ParseIDL p = new ParseIDL();
        p.generate(new String[] { idl.toString() });
        SymTab root = p.getSymTab();
        org.w3c.dom.Document doc = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        CorbaWebServiceComponent c = new CorbaWebServiceComponent(new com.jalmedex.capeconnect.wsdl.generator.WebServiceDefinition("S", 0),
            root.get("M::A"), root, new com.jalmedex.capeconnect.wsdl.generator.corba.types.CorbaTypeGenerator(doc, "urn:s", root));
        c.setComponentName("A");
        assertTrue(c.getComponentGenerator().generateWsdl(doc));
        java.util.List<String> names = new java.util.ArrayList<>();
        for (org.w3c.dom.Element m : c.getComponentGenerator().getMessages())
            names.add(m.getAttribute("name"));
        assertEquals(new java.util.HashSet<>(names).size(), names.size(), names.toString());
    }

    @Test
    void aBaseReachedThroughTwoParentsIsAddedToThePortTypeOnce() throws Exception {
        Path idl = Files.writeString(tmp.resolve("d.idl"), "module M { interface B { void f(); }; interface L : B {}; interface R : B {}; interface A : L, R { void g(); }; };\n");
        ParseIDL p = new ParseIDL();
        p.generate(new String[] { idl.toString() });
        SymTab root = p.getSymTab();
        org.w3c.dom.Document doc = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        CorbaWebServiceComponent c = new CorbaWebServiceComponent(new com.jalmedex.capeconnect.wsdl.generator.WebServiceDefinition("S", 0),
            root.get("M::A"), root, new com.jalmedex.capeconnect.wsdl.generator.corba.types.CorbaTypeGenerator(doc, "urn:s", root));
        c.setComponentName("A");
        assertTrue(c.getComponentGenerator().generateWsdl(doc));
        // f from B and the own g, once each
        assertEquals(2, c.getComponentGenerator().getPortType().getElementsByTagName("operation").getLength());
        assertEquals(2, c.getComponentGenerator().getBinding().getElementsByTagName("operation").getLength());
    }
}
