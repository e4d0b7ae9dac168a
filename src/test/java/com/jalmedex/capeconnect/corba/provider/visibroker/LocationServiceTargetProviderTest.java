package com.jalmedex.capeconnect.corba.provider.visibroker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.inprise.vbroker.ObjLocation.AgentHelper;
import com.inprise.vbroker.ObjLocation.Desc;
import com.inprise.vbroker.ObjLocation.Fail;
import com.jalmedex.capeconnect.application.CallContextFactory;
import com.jalmedex.capeconnect.application.TargetException;
import com.jalmedex.capeconnect.corba.provider.CorbaNamingTargetProviderTest;
import com.jalmedex.capeconnect.corba.provider.JacORBInitializer;
import com.jalmedex.capeconnect.wscall.impl.WSCallRequestImpl;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.omg.CORBA.ORB;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.InvokeHandler;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;
import org.omg.CosNaming.Binding;
import org.omg.CosNaming.BindingHolder;
import org.omg.CosNaming.BindingIterator;
import org.omg.CosNaming.BindingIteratorPOA;
import org.omg.CosNaming.BindingListHolder;
import org.omg.CosNaming.BindingType;
import org.omg.CosNaming.NameComponent;
import org.omg.PortableServer.ImplicitActivationPolicyValue;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;

/**
 * The CORBA target with the VisiBroker location service: the provider asks the adapter (009) for the IORs of
 * the target registered under the service's lookup name, narrows the reference and the call goes
 * to the CORBA object, all through JacORB on loopback.
 */
class LocationServiceTargetProviderTest {

    static final String IFACE = "org.omg.CosNaming.BindingIterator";
    static final String REPO_ID = "IDL:org/omg/CosNaming/BindingIterator:1.0";

    @TempDir
    static Path tmp;

    static ORB orb;
    static POA poa;
    static String agentIor;
    static final Map<String, List<Desc>> registry = new HashMap<>();

    /** The CORBA object behind the service: hands out one binding per call. */
    static class Iterator extends BindingIteratorPOA {
        final String id;
        Iterator(String id) { this.id = id; }
        public boolean next_one(BindingHolder b) {
            b.value = new Binding(new NameComponent[] { new NameComponent(id, "") }, BindingType.nobject);
            return true;
        }
        public boolean next_n(int how_many, BindingListHolder bl) {
            bl.value = new Binding[0];
            return false;
        }
        public void destroy() {
        }
    }

    /** A location agent on loopback answering all_replica_descs from the registry. */
    static class Agent extends org.omg.PortableServer.Servant implements InvokeHandler {
        public String[] _all_interfaces(POA p, byte[] oid) {
            return new String[] { AgentHelper.ID };
        }
        public OutputStream _invoke(String op, InputStream in, ResponseHandler rh) {
            if (!op.equals("all_replica_descs"))
                throw new org.omg.CORBA.BAD_OPERATION(op);
            String repoId = in.read_string();
            in.read_string();
            List<Desc> descs = registry.get(repoId);
            if (descs == null) {
                OutputStream out = rh.createExceptionReply();
                out.write_string(Fail.ID);
                out.write_string("no replicas for " + repoId);
                return out;
            }
            OutputStream out = rh.createReply();
            out.write_ulong(descs.size());
            for (Desc d : descs) {
                out.write_string(d.instance_name);
                out.write_Object(d.ref);
            }
            return out;
        }
    }

    @BeforeAll
    static void servers() throws Exception {
        // the ORBs listen on loopback only
        System.setProperty("OAIAddr", "127.0.0.1");
        orb = JacORBInitializer.getORBInstance();
        POA root = POAHelper.narrow(orb.resolve_initial_references("RootPOA"));
        root.the_POAManager().activate();
        // the servants live in a POA of their own, removed again after the tests
        poa = root.create_POA("LocationServiceTargetProviderTest", root.the_POAManager(),
                              new org.omg.CORBA.Policy[] {
                                  root.create_implicit_activation_policy(ImplicitActivationPolicyValue.IMPLICIT_ACTIVATION) });
        List<Desc> descs = new ArrayList<>();
        descs.add(new Desc("Other", poa.servant_to_reference(new Iterator("other"))));
        descs.add(new Desc("Accounts", poa.servant_to_reference(new Iterator("accounts"))));
        registry.put(REPO_ID, descs);
        agentIor = orb.object_to_string(poa.servant_to_reference(new Agent()));
    }

    @AfterAll
    static void stop() {
        poa.destroy(true, true);
    }

    private static LocationServiceTargetProvider provider() throws Exception {
        Map<String, String> def = new HashMap<>();
        def.put("org.omg.CORBA.ORBClass", "org.jacorb.orb.ORB");
        def.put("org.omg.CORBA.ORBSingletonClass", "org.jacorb.orb.ORBSingleton");
        def.put("ORBInitRef.LocationService", agentIor);
        def.put("OAIAddr", "127.0.0.1");
        def.put("visibroker.jar", clientLibrary().toString());
        LocationServiceTargetProvider p = new LocationServiceTargetProvider();
        p.init("visi", def, new HashMap<>());
        return p;
    }

    /** The location service client library the adapter is loaded with (the stand-in classes). */
    private static Path clientLibrary() throws Exception {
        Path jar = tmp.resolve("vbjorb.jar");
        if (Files.exists(jar))
            return jar;
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar))) {
            for (Class c : new Class[] { com.inprise.vbroker.ObjLocation.Agent.class,
                                         AgentHelper.class, Desc.class, Fail.class }) {
                String res = c.getName().replace('.', '/') + ".class";
                out.putNextEntry(new JarEntry(res));
                try (java.io.InputStream in = c.getClassLoader().getResourceAsStream(res)) {
                    in.transferTo(out);
                }
                out.closeEntry();
            }
        }
        return jar;
    }

    private static WSCallRequestImpl call(String iface, String lookupName, String operation, Class... argTypes)
        throws Exception {
        return CorbaNamingTargetProviderTest.call(iface, lookupName, null, operation, argTypes);
    }

    @AfterEach
    void resetContext() {
        CallContextFactory.resetCurrentContext();
    }

    @Test
    void invokesTheReplicaRegisteredUnderTheLookupName() throws Exception {
        LocationServiceTargetProvider p = provider();
        try {
            WSCallRequestImpl call = call(IFACE, "Accounts", "next_one", BindingHolder.class);
            Object target = p.createTargetInstance(call, 0);

            assertTrue(target instanceof BindingIterator);
            assertEquals(1, call.getMethodInfo().getArgCount());
            BindingHolder h = new BindingHolder();
            assertTrue(((BindingIterator) target).next_one(h));
            assertEquals("accounts", h.value.binding_name[0].id);

            // an unknown operation and a failure of the agent are target errors
            TargetException noOp = assertThrows(TargetException.class,
                () -> p.createTargetInstance(call(IFACE, "Accounts", "no_such_op", BindingHolder.class), 0));
            assertTrue(noOp.getMessage().contains("no_such_op"), noOp.getMessage());

            // the agent raises Fail for an interface nobody registered
            WSCallRequestImpl missing = call("org.example.Unregistered", "Ledger", "next_one", BindingHolder.class);
            TargetException fail = assertThrows(TargetException.class, () -> p.createTargetInstance(missing, 0));
            assertTrue(fail.getMessage().contains("could not be located"), fail.getMessage());
        } finally {
            p.dispose();
        }
    }

    @Test
    void aNameNoReplicaIsRegisteredUnderIsATargetError() throws Exception {
        LocationServiceTargetProvider p = provider();
        try {
            TargetException none = assertThrows(TargetException.class,
                () -> p.createTargetInstance(call(IFACE, "Payroll", "next_one", BindingHolder.class), 0));
            assertTrue(none.getMessage().contains("could not be located"), none.getMessage());
        } finally {
            p.dispose();
        }
    }
}
