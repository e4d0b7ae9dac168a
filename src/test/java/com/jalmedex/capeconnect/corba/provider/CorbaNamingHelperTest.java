package com.jalmedex.capeconnect.corba.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalmedex.capeconnect.application.TargetException;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.omg.CORBA.ORB;
import org.omg.CosNaming.NamingContextExt;
import org.omg.CosNaming.NamingContextExtHelper;

/**
 * S12 through the naming service: the CORBA naming target provider looks its objects up with
 * CorbaNamingHelper, which reads the name server's IOR from the file that the provider's
 * ORBInitRef.NameService URL names (as the CORBA template of templates/targetproviders.xml
 * gives it). The name server is JacORB's, on loopback.
 */
class CorbaNamingHelperTest {

    @TempDir
    static Path tmp;

    static Path iorFile;
    static ORB orb;
    static NamingContextExt ns;

    @BeforeAll
    static void nameServer() throws Exception {
        iorFile = tmp.resolve("jacorbns.ior");
        Thread server = new Thread(() -> org.jacorb.naming.NameServer.main(new String[] {
            "-Djacorb.naming.ior_filename=" + iorFile, "-Djacorb.naming.db_dir=" + tmp, "-DOAIAddr=127.0.0.1",
            "-Dorg.omg.CORBA.ORBClass=org.jacorb.orb.ORB", "-Dorg.omg.CORBA.ORBSingletonClass=org.jacorb.orb.ORBSingleton" }));
        server.setDaemon(true);
        server.start();
        for (int i = 0; i < 200 && (!Files.exists(iorFile) || Files.size(iorFile) == 0); i++)
            Thread.sleep(50);
        System.setProperty("OAIAddr", "127.0.0.1");
        orb = JacORBInitializer.getORBInstance();
        ns = NamingContextExtHelper.narrow(orb.string_to_object(Files.readAllLines(iorFile).get(0)));
        ns.bind_new_context(ns.to_name("Bank"));
        ns.rebind(ns.to_name("Bank/Accounts.svc"), ns);
    }

    @Test
    void aNameIsResolvedThroughTheServerWhoseIorTheUrlNames() throws Exception {
        CorbaNamingHelper helper = new CorbaNamingHelper(orb, iorFile.toUri().toURL().toString());
        assertTrue(helper.resolve("Bank/Accounts.svc")._is_equivalent(ns));
    }

    @Test
    void aLocationThatIsNoUrlIsRefused() {
        TargetException e = assertThrows(TargetException.class,
            () -> new CorbaNamingHelper(orb, "corbaloc::localhost:2809/NameService"));
        assertEquals("The name service location corbaloc::localhost:2809/NameService is not a URL.", e.getMessage());
    }
}
