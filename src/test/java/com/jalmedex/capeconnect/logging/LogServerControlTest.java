package com.jalmedex.capeconnect.logging;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.jalmedex.capeconnect.console.exception.PropertyNotFoundException;
import com.jalmedex.capeconnect.console.server.RMICCServerControl;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.rmi.Naming;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMISocketFactory;
import java.rmi.server.UnicastRemoteObject;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The log server's RMI control. Started as its main does it, it runs the log server and
 * registers itself in the console's RMI registry (on loopback), where the console reaches it.
 */
class LogServerControlTest {

    @TempDir
    static Path home;

    private static void write(Path file, String text) throws IOException {
        try (Writer w = new FileWriter(file.toFile())) {
            w.write(text);
        }
    }

    /** Registered under a name other than the default "logserv", the control answers with that name. */
    @Test
    void controlRegistersAndAnswersTheConsole() throws Exception {
        int rmiPort;
        int logPort;
        try (ServerSocket a = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
             ServerSocket b = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
            rmiPort = a.getLocalPort();
            logPort = b.getLocalPort();
        }
        write(home.resolve("console.properties"), "com.jalmedex.capeconnect.console.rmi.rmiregistry=127.0.0.1\n"
            + "com.jalmedex.capeconnect.console.rmi.rmiregistryport=" + rmiPort + "\n");
        write(Files.createDirectories(home.resolve("logserver/conf")).resolve("logger.properties"),
            "com.jalmedex.capeconnect.logserver.port=" + logPort + "\n");
        System.setProperty("capeconnect.config.dir", home.toString());
        System.setProperty("capeconnect.home", home.toString());
        RMISocketFactory.setSocketFactory(new RMISocketFactory() {
            public Socket createSocket(String host, int p) throws IOException {
                return new Socket(InetAddress.getLoopbackAddress(), p);
            }

            public ServerSocket createServerSocket(int p) throws IOException {
                return new ServerSocket(p, 50, InetAddress.getLoopbackAddress());
            }
        });
        Registry registry = LocateRegistry.createRegistry(rmiPort);
        SecurityManager before = System.getSecurityManager();
        LogServerControl control = new LogServerControl();
        try {
            Method initialise = LogServerControl.class.getDeclaredMethod("initialise", String.class);
            initialise.setAccessible(true);
            initialise.invoke(control, "auditlog");

            RMICCServerControl console = (RMICCServerControl) Naming.lookup("//127.0.0.1:" + rmiPort + "/auditlog");
            console.ping();
            assertEquals("RUNNING", console.getState());
            assertArrayEquals(new String[] {"STOPPED"}, console.getValidNextStates());
            assertEquals("auditlog", console.getProperty("name"));
            assertEquals("auditlog", console.getProperty("type"));
            assertThrows(PropertyNotFoundException.class, () -> console.getProperty("colour"));
            // the log server the control started holds its port
            assertThrows(BindException.class, () -> new ServerSocket(logPort, 1, InetAddress.getLoopbackAddress()).close());
        } finally {
            Naming.unbind("//127.0.0.1:" + rmiPort + "/auditlog");
            UnicastRemoteObject.unexportObject(control, true);
            UnicastRemoteObject.unexportObject(registry, true);
            Field logServer = LogServerControl.class.getDeclaredField("cclogger");
            logServer.setAccessible(true);
            ((CCLogServer) logServer.get(control)).stopLogger();
            System.setSecurityManager(before);
        }
    }
}
