package com.jalmedex.capeconnect.corba.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.capeconnect.application.ApplicationInitException;
import com.jalmedex.capeconnect.application.CallContext;
import com.jalmedex.capeconnect.application.CallContextFactory;
import com.jalmedex.capeconnect.application.TargetException;
import com.jalmedex.capeconnect.application.config.ApplicationDescriptor;
import com.jalmedex.capeconnect.application.config.Wsdl;
import com.jalmedex.capeconnect.application.config.WsdlTargetMapping;
import com.jalmedex.capeconnect.application.impl.ApplicationContextImpl;
import com.jalmedex.capeconnect.application.metadata.ArgumentInfo;
import com.jalmedex.capeconnect.application.metadata.MetaDataFactory;
import com.jalmedex.capeconnect.application.metadata.MethodArg;
import com.jalmedex.capeconnect.appmanager.data.InterfaceDetails;
import com.jalmedex.capeconnect.appmanager.data.ServerDetails;
import com.jalmedex.capeconnect.call.corba.ObjectRefLoader;
import com.jalmedex.capeconnect.call.corba.WLEFactoryFinderProvider;
import com.jalmedex.capeconnect.corba.serializers.CorbaObjectReferenceSerializationFactory;
import com.jalmedex.capeconnect.transport.TestServerHome;
import com.jalmedex.capeconnect.wscall.impl.WSCallRequestImpl;
import com.jalmedex.serialization.CCTypeMappingRegistry;
import com.jalmedex.serialization.xml.dom.XmlReaderImpl;
import com.jalmedex.xml.dom.CCDOMImplementation;
import com.jalmedex.xml.dom.CCDocument;
import com.jalmedex.xml.dom.CCElement;
import com.jalmedex.xml.schema.types.ObjectReference;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.omg.CORBA.ORB;
import org.omg.CORBA.portable.InvokeHandler;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;
import org.omg.CosLifeCycle.FactoriesHelper;
import org.omg.CosLifeCycle.KeyHelper;
import org.omg.CosLifeCycle.NoFactory;
import org.omg.CosLifeCycle.NoFactoryHelper;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContextExt;
import org.omg.CosNaming.NamingContextExtHelper;
import org.omg.PortableServer.ImplicitActivationPolicyValue;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;

/**
 * The CORBA target and the IDL value helpers on JacORB with a made-up IDL (corba/ledger.idl), no ORB class named: the server's
 * naming service module, the naming target provider reaching a service through it or by the IOR
 * passed in the call, and 002's CosLifeCycle factory finder opening an account.
 */
public class CorbaNamingTargetProviderTest {

    @TempDir
    static Path tmp;

    static ORB orb;
    static POA poa;
    static URLClassLoader stubs;
    static ClassLoader saved;
    static Path nsIor;

    /** A CORBA object of the ledger answering its operations by hand. */
    abstract static class Servant extends org.omg.PortableServer.Servant implements InvokeHandler {
        final String id;
        Servant(String id) { this.id = id; }
        public String[] _all_interfaces(POA p, byte[] oid) {
            return new String[] { id };
        }
    }

    static class Account extends Servant {
        final String owner;
        int total;
        Account(String owner) { super("IDL:ledger/Account:1.0"); this.owner = owner; }
        public OutputStream _invoke(String op, org.omg.CORBA.portable.InputStream in, ResponseHandler rh) {
            OutputStream out = rh.createReply();
            if (op.equals("owner"))
                out.write_string(owner);
            else
                out.write_long(total += in.read_long());
            return out;
        }
    }

    static class AccountFactory extends Servant {
        AccountFactory() { super("IDL:ledger/AccountFactory:1.0"); }
        public OutputStream _invoke(String op, org.omg.CORBA.portable.InputStream in, ResponseHandler rh) {
            OutputStream out = rh.createReply();
            out.write_Object(ref(new Account(in.read_string())));
            return out;
        }
    }

    /** A CosLifeCycle factory finder knowing the account factory by its interface id. */
    static class Finder extends Servant {
        Finder() { super("IDL:omg.org/CosLifeCycle/FactoryFinder:1.0"); }
        public OutputStream _invoke(String op, org.omg.CORBA.portable.InputStream in, ResponseHandler rh) {
            NameComponent[] key = KeyHelper.read(in);
            if (!key[0].id.equals("IDL:ledger/AccountFactory:1.0") || !key[0].kind.equals("FactoryInterface")) {
                OutputStream out = rh.createExceptionReply();
                NoFactoryHelper.write(out, new NoFactory(key));
                return out;
            }
            OutputStream out = rh.createReply();
            FactoriesHelper.write(out, new org.omg.CORBA.Object[] { ref(new AccountFactory()) });
            return out;
        }
    }

    static org.omg.CORBA.Object ref(Servant s) {
        try {
            return poa.servant_to_reference(s);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @BeforeAll
    static void servers() throws Exception {
        // the ORBs listen on loopback only
        System.setProperty("OAIAddr", "127.0.0.1");
        // the name server keeps its bindings there when the JVM ends
        System.setProperty("jacorb.naming.db_dir", tmp.toString());
        stubs = compileIdl();
        saved = Thread.currentThread().getContextClassLoader();
        Thread.currentThread().setContextClassLoader(stubs);

        // the naming service module, loaded from the configuration as the server loads its modules
        nsIor = tmp.resolve("ns.ior");
        Files.createDirectories(tmp.resolve("conf"));
        Files.writeString(tmp.resolve("conf/capeconnect.xml"),
            "<CapeConnect xmlns=\"http://www.jalmedex.com/capeconnect/40/config\"><ModuleDefinitions><module>"
            + "<name>JacORBNamingService</name><className>" + JacORBNamingService.class.getName() + "</className>"
            + "<configClassName>" + JacORBNamingParams.class.getName() + "</configClassName></module></ModuleDefinitions>"
            + "<JacORBNamingService><nsIORFile>" + nsIor + "</nsIORFile></JacORBNamingService></CapeConnect>");
        TestServerHome.loadModules(TestServerHome.configStore(tmp), tmp);
        for (int i = 0; i < 300 && !(Files.exists(nsIor) && Files.size(nsIor) > 0); i++)
            Thread.sleep(100);

        orb = JacORBInitializer.getORBInstance();
        POA root = POAHelper.narrow(orb.resolve_initial_references("RootPOA"));
        root.the_POAManager().activate();
        poa = root.create_POA("CorbaNamingTargetProviderTest", root.the_POAManager(),
                              new org.omg.CORBA.Policy[] {
                                  root.create_implicit_activation_policy(ImplicitActivationPolicyValue.IMPLICIT_ACTIVATION) });
    }

    @AfterAll
    static void stop() throws Exception {
        Thread.currentThread().setContextClassLoader(saved);
        poa.destroy(true, true);
        stubs.close();
    }

    @AfterEach
    void resetContext() {
        CallContextFactory.resetCurrentContext();
    }

    /** The client classes of the ledger, as the IDL compiler makes them. */
    static URLClassLoader compileIdl() throws Exception {
        Path idl = tmp.resolve("ledger.idl");
        try (InputStream in = CorbaNamingTargetProviderTest.class.getResourceAsStream("/corba/ledger.idl")) {
            Files.copy(in, idl);
        }
        Path src = tmp.resolve("src");
        org.jacorb.idl.parser.compile(new String[] {"-d", src.toString(), idl.toString()});
        List<String> args = new ArrayList<>(List.of("-nowarn", "-proc:none", "-d", tmp.resolve("classes").toString(),
            "-cp", System.getProperty("java.class.path")));
        try (Stream<Path> files = Files.walk(src)) {
            args.addAll(files.filter(f -> f.toString().endsWith(".java")).map(Path::toString).collect(Collectors.toList()));
        }
        ByteArrayOutputStream diagnostics = new ByteArrayOutputStream();
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, diagnostics, args.toArray(new String[0])), diagnostics.toString());
        return new URLClassLoader(new URL[] {tmp.resolve("classes").toUri().toURL()}, CorbaNamingTargetProviderTest.class.getClassLoader());
    }

    /** The provider with what init sets up behind its licence check. */
    static CorbaNamingTargetProvider provider() throws Exception {
        CorbaNamingTargetProvider p = new CorbaNamingTargetProvider();
        set(p, "nameServiceLocation", nsIor.toUri().toString());
        set(p, "_orb", JacORBInitializer.getORBInstance());
        set(p, "_objRefCache", new CORBAObjectReferenceCache(100));
        return p;
    }

    static void set(Object o, String field, Object value) throws Exception {
        Field f = CorbaNamingTargetProvider.class.getDeclaredField(field);
        f.setAccessible(true);
        f.set(o, value);
    }

    /** A call of the operation as the SOAP layer hands it over: the target reference first. */
    public static WSCallRequestImpl call(String iface, String lookupName, Object targetRef, String operation,
                                         Class... argTypes) throws Exception {
        WsdlTargetMapping mapping = new WsdlTargetMapping();
        mapping.setInterfaceName(iface);
        mapping.setLookupName(lookupName);
        Wsdl wsdl = new Wsdl();
        wsdl.setTargetMappings(new WsdlTargetMapping[] { mapping });
        ApplicationDescriptor descr = new ApplicationDescriptor();
        descr.setWsdl(wsdl);
        // in the call context the container sets up for the call
        CallContext ctx = CallContextFactory.getCurrentContext();
        ctx.setProperty("_a_c_", new ApplicationContextImpl("corba", descr, null));

        MetaDataFactory f = MetaDataFactory.newInstance();
        MethodArg[] margs = new MethodArg[argTypes.length + 1];
        for (int i = 0; i < margs.length; i++) {
            margs[i] = f.createArgumentInfo(null, null, null, null);
            ((ArgumentInfo) margs[i]).setJavaType(i == 0 ? ObjectReference.class : argTypes[i - 1]);
        }
        WSCallRequestImpl call = new WSCallRequestImpl("corba", false, ctx, iface, f.createMethodInfo(operation, margs));
        call.addParameter(targetRef);
        for (int i = 1; i < margs.length; i++)
            call.addParameter(null);
        return call;
    }

    static Object invoke(Object target, String operation, Object... args) throws Exception {
        Class<?> ops = stubs.loadClass("ledger.AccountOperations");
        for (java.lang.reflect.Method m : ops.getMethods())
            if (m.getName().equals(operation))
                return m.invoke(target, args);
        throw new NoSuchMethodException(operation);
    }

    @Test
    void aServiceBoundInTheServersNamingServiceIsCalled() throws Exception {
        // the service registers its account in the name server that the module started
        NamingContextExt ns = NamingContextExtHelper.narrow(orb.string_to_object(Files.readString(nsIor).trim()));
        ns.rebind(ns.to_name("Accounts"), ref(new Account("alice")));

        CorbaNamingTargetProvider p = provider();
        Object target = p.createTargetInstance(call("ledger.Account", "Accounts", null, "deposit", int.class), 0);
        assertEquals(5, invoke(target, "deposit", 5));
        assertEquals(12, invoke(target, "deposit", 7));
        assertEquals("alice", invoke(target, "owner"));

        TargetException unbound = assertThrows(TargetException.class,
            () -> provider().createTargetInstance(call("ledger.Account", "Nobody", null, "owner"), 0));
        assertTrue(unbound.getMessage().contains("Nobody"), unbound.getMessage());
        assertThrows(ApplicationInitException.class,
            () -> new CorbaNamingTargetProvider().init("CORBA", new HashMap(), new HashMap()));
    }

    @Test
    void aTargetPassedByItsIorIsCalled() throws Exception {
        String ior = orb.object_to_string(ref(new Account("carol")));
        WSCallRequestImpl call = call("ledger.Account", "Unused", new ObjectReference(ior), "owner");
        Object target = provider().createTargetInstance(call, 0);
        assertEquals("carol", invoke(target, "owner"));
        assertEquals(0, call.getMethodInfo().getArgCount());
    }

    @Test
    void anObjectReferenceArgumentIsReadAsAStubOfItsInterface() throws Exception {
        CCDocument doc = (CCDocument) CCDOMImplementation.instance.createDocument(null, "arg", null);
        doc.getDocumentElement().appendChild(doc.createElementNS(null, "url"))
            .appendChild(doc.createTextNode(orb.object_to_string(ref(new Account("gina")))));
        XmlReaderImpl reader = new XmlReaderImpl((CCElement) doc.getDocumentElement(),
            new CCTypeMappingRegistry().getTypeMapping("http://schemas.xmlsoap.org/soap/encoding/"));
        Object account = new CorbaObjectReferenceSerializationFactory().deserialize(null, Object.class, reader);
        assertEquals("gina", invoke(account, "owner"));
    }

    @Test
    void aNamedObjectManagerKeepsOneStoreForAllWhoAskForIt() throws Exception {
        Map<String, String> params = Map.of(ExpirableObjectManager.OBJECT_TIMEOUT_PROP, "60000",
            ExpirableObjectManager.OBJECT_MAX_STORE_SIZE_PROP, "10", ExpirableObjectManager.OBJECT_CHECKINTERVAL_PROP, "60000");
        org.omg.CORBA.Object account = ref(new Account("hal"));
        ExpirableObjectManager.getInstance("ledgerObjects", params).refreshExpirableObject(account);
        assertTrue(ExpirableObjectManager.getInstance("ledgerObjects", params).isObjectManaged(account));
    }

    @Test
    void theCosLifeCycleFactoryFinderOpensTheService() throws Exception {
        Path finderIor = tmp.resolve("finder.ior");
        Files.writeString(finderIor, orb.object_to_string(ref(new Finder())));
        Properties lookup = new Properties();
        lookup.setProperty("com.jalmedex.call.corba.naming.wle.factoryfinder.ior.url", finderIor.toUri().toString());
        WLEFactoryFinderProvider finder = new WLEFactoryFinderProvider();
        finder.init(new ServerDetails("ledger", "WLEFactoryFinder", lookup));

        // no factory id: the factory is asked for by its helper's interface id
        Properties props = new Properties();
        props.setProperty("com.jalmedex.call.corba.naming.wle.factory.interface", "ledger.AccountFactory");
        props.setProperty("com.jalmedex.call.corba.naming.wle.factory.method", "open(java.lang.String)");
        props.setProperty("com.jalmedex.call.corba.naming.wle.factory.id", "");
        org.omg.CORBA.Object[] found = finder.lookup("bob", new InterfaceDetails("Account", null, "Account", props), false);
        assertEquals("bob", invoke(found[0], "owner"));

        props.setProperty("com.jalmedex.call.corba.naming.wle.factory.id", "Savings");
        CCException none = assertThrows(CCException.class,
            () -> finder.lookup("dave", new InterfaceDetails("Account", null, "Account", props), false));
        assertTrue(none.getMessage().contains("Savings"), none.getMessage());
    }

    @Test
    void aChangedIorFileInAFolderWithASpaceIsReloaded() throws Exception {
        Path file = Files.createDirectories(tmp.resolve("ior files")).resolve("account.ior");
        Files.writeString(file, orb.object_to_string(ref(new Account("erin"))));
        ObjectRefLoader loader = new ObjectRefLoader(orb, file.toUri().toString(), true);
        loader.getObjectRef(false);

        // the server comes back with a new reference written to the same file
        String renewed = orb.object_to_string(ref(new Account("frank")));
        Files.writeString(file, renewed);
        file.toFile().setLastModified(System.currentTimeMillis() + 60000);
        assertEquals(orb.object_to_string(orb.string_to_object(renewed)), orb.object_to_string(loader.getObjectRef(false)));
    }
}
