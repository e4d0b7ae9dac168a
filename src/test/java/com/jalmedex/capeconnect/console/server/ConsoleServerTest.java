package com.jalmedex.capeconnect.console.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalmedex.capeconnect.console.exception.CannotStartServerException;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.rmi.server.RMISocketFactory;
import java.util.Arrays;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The RMI console server on a loopback registry. Starting a managed server is refused while
 * there is no licence; behind that check, a managed process is launched, its output kept, and it
 * is stopped, as the manager does it.
 */
class ConsoleServerTest {

    @TempDir
    static Path dir;

    @Test
    void managedProcessStartsKeepsOutputAndStops() throws Exception {
        int port;
        try (ServerSocket probe = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
            port = probe.getLocalPort();
        }
        Path banner = dir.resolve("banner.txt");
        Files.writeString(banner, "managed server up\n");
        try (Writer w = new FileWriter(dir.resolve("console.properties").toFile())) {
            w.write("com.jalmedex.capeconnect.console.registeredservers=tailer\n"
                + "com.jalmedex.capeconnect.console.server.tailer.startcmd=tail -n 5 -f " + banner + "\n"
                + "com.jalmedex.capeconnect.console.server.tailer.stopcmd=\n"
                + "com.jalmedex.capeconnect.console.server.tailer.maxinstances=1\n"
                + "com.jalmedex.capeconnect.console.server.tailer.rmicontrolled=false\n"
                + "com.jalmedex.capeconnect.console.managedserver.longname.tailer=Tail server\n"
                + "com.jalmedex.capeconnect.console.managedserver.outputlines=50\n"
                + "com.jalmedex.capeconnect.console.rmi.rmiregistry=127.0.0.1\n"
                + "com.jalmedex.capeconnect.console.rmi.rmiregistryport=" + port + "\n"
                + "com.jalmedex.capeconnect.console.rmi.managername=ccmanager\n"
                + "com.jalmedex.capeconnect.console.rmi.lookupretries=2\n"
                + "com.jalmedex.capeconnect.console.servers.autostart=false\n");
        }
        System.setProperty("capeconnect.config.dir", dir.toString());
        RMISocketFactory.setSocketFactory(new RMISocketFactory() {
            public Socket createSocket(String host, int p) throws IOException {
                return new Socket(InetAddress.getLoopbackAddress(), p);
            }

            public ServerSocket createServerSocket(int p) throws IOException {
                return new ServerSocket(p, 50, InetAddress.getLoopbackAddress());
            }
        });

        RMICCServerManagerImpl manager = new RMICCServerManagerImpl();
        assertEquals(Arrays.asList("tailer"), Arrays.asList(manager.getSupportedServerTypes()));
        CannotStartServerException refused = assertThrows(CannotStartServerException.class, () -> manager.startServer("tailer"));
        assertTrue(refused.getMessage().contains("NO VALID LICENSE"), refused.getMessage());
        assertEquals(0, manager.getRunningServers().length);

        // behind the licence check: launch the managed process and register it as startServer does
        CCServerType type = (CCServerType) CCSetupHelper.getRegisteredServers().get("tailer");
        Method launch = RMICCServerManagerImpl.class.getDeclaredMethod("launchProcess", CCServerType.class);
        launch.setAccessible(true);
        CCRunningServer running = (CCRunningServer) launch.invoke(manager, type);
        Field runningServers = RMICCServerManagerImpl.class.getDeclaredField("_runningServers");
        runningServers.setAccessible(true);
        ((Hashtable) runningServers.get(manager)).put(running.getName(), running);

        CCServer[] listed = manager.getRunningServers();
        assertEquals(1, listed.length);
        assertEquals("tailer", listed[0].getTypeName());
        long end = System.currentTimeMillis() + 10000;
        String[] lines = new String[0];
        while (System.currentTimeMillis() < end) {
            lines = manager.getServerOutput(listed[0], 0).getLines();
            if (Arrays.toString(lines).contains("managed server up")) {
                break;
            }
            Thread.sleep(50);
        }
        assertTrue(Arrays.toString(lines).contains("managed server up"), Arrays.toString(lines));

        manager.stopServer(listed[0]);
        assertFalse(running.getProcess().isAlive(), "the managed process is stopped");
        assertEquals(0, manager.getRunningServers().length);
    }
}
