package com.jalmedex.capeconnect.installer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zerog.ia.api.priv.InstallConsole;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.CustomCodeConsoleProxy;
import com.zerog.ia.api.pub.CustomCodePanelProxy;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Does the installer's part: sets the variables the installer would have (install folders, the
 * Java executable, the ports), runs the actions and panels in install order on the stand-in
 * installer, and prints what each one set.
 */
class InstallerActionsTest {

    @TempDir
    File dir;

    /** Variables set since the last step, printed and cleared by each step. */
    private final Map<String, Object> setInStep = new LinkedHashMap<String, Object>();

    private final InstallerProxy installer = new InstallerProxy() {
        public Object setVariable(String name, Object value) {
            setInStep.put(name, value);
            return super.setVariable(name, value);
        }
    };

    private final CustomCodePanelProxy panelProxy = new CustomCodePanelProxy(installer) {
        public Object setVariable(String name, Object value) {
            setInStep.put(name, value);
            return super.setVariable(name, value);
        }
    };

    private void step(String what) {
        System.out.println(what + " set " + setInStep);
        setInStep.clear();
    }

    private void run(CustomCodeAction action) throws Exception {
        action.install(installer);
        step(action.getClass().getSimpleName() + ": " + action.getInstallStatusMessage() + ",");
    }

    /** Distinct free ports: all are held until each is chosen. */
    private static int[] freePorts(int n) throws Exception {
        ServerSocket[] sockets = new ServerSocket[n];
        int[] ports = new int[n];
        for (int i = 0; i < n; i++) {
            sockets[i] = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
            ports[i] = sockets[i].getLocalPort();
        }
        for (ServerSocket s : sockets) {
            s.close();
        }
        return ports;
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()));
    }

    @Test
    void runsTheActionsInInstallOrder() throws Exception {
        File ccDir = new File(dir, "capeconnect");
        File setup = new File(ccDir, "setup");
        setup.mkdirs();
        new File(ccDir, "conf/certificates").mkdirs();
        new File(ccDir, "bin").mkdirs();
        Files.write(new File(setup, "tokens.properties").toPath(), "@LOG_LEVEL@=\"info\"\n".getBytes());
        Files.write(new File(setup, "tokenreplacementfiles.txt").toPath(), "conf/server.properties\n".getBytes());
        Files.write(new File(setup, "setup.sh").toPath(), "#!/bin/sh\n".getBytes());
        Files.write(new File(ccDir, "conf/certificates/keystore").toPath(), new byte[] { 1 });
        File serverProps = new File(ccDir, "conf/server.properties");
        Files.write(serverProps.toPath(),
                "home=@CC_HOME@\nhttp=@HTTP_PORT@\nhost=@HOST_NAME@\nmode=@CC_MODE@\nlog=@LOG_LEVEL@\n".getBytes());
        File users = new File(ccDir, "conf/users.xml");
        Files.write(users.toPath(),
                "<users password_digest=\"SHA-256\"><user name=\"admin\" passphrase=\"old\"/></users>".getBytes());
        File script = new File(ccDir, "bin/change_owner.sh");
        Files.write(script.toPath(), "#!/bin/sh\necho \"owner $CC_OWNER of $CAPE_HOME\"\n".getBytes());
        script.setExecutable(true);

        // what the installer knows before the custom steps run
        installer.setVariable("USER_INSTALL_DIR", dir.getAbsolutePath());
        installer.setVariable("CC_DIR", ccDir.getAbsolutePath());
        installer.setVariable("CS_DIR", new File(dir, "studio").getAbsolutePath());
        installer.setVariable("JAVA_HOME", System.getProperty("java.home"));
        installer.setVariable("JAVA_EXECUTABLE", System.getProperty("java.home") + "/bin/java");
        installer.setVariable("CHOSEN_INSTALL_SET", "Deploym");
        installer.setVariable("WIN_WINDOWS", "");
        installer.setVariable("hostname", "localhost");
        installer.setVariable("host_name", "");
        installer.setVariable("ip_address", "");
        installer.setVariable("USER_SUPPLIED_PASSWORD", "secret");
        int[] ports = freePorts(6);
        for (int i = 1; i <= 6; i++) {
            installer.setVariable("Port_" + i, "" + ports[i - 1]);
        }
        step("installer");

        run(new CheckJDKVersionAction());
        run(new CheckInstallPathAction());
        run(new GetHostNameAction());

        GetPortInfoPanel portPanel = new GetPortInfoPanel();
        portPanel.customCodePanelProxy = panelProxy;
        portPanel.setupUI(panelProxy);
        portPanel.panelIsDisplayed();
        assertTrue(portPanel.okToContinue());
        step("GetPortInfoPanel \"" + portPanel.getTitle() + "\":");

        run(new CheckBasePortAction());
        run(new GeneratePortBlockAction());
        run(new CheckPortRangeAction());
        run(new CheckDuplicatePortsAction());

        // the console installer asks for the owner of the files
        InputStream savedIn = System.in;
        System.setIn(new ByteArrayInputStream("ccadmin\n".getBytes()));
        try {
            InstallConsole.cccp = new CustomCodeConsoleProxy(installer) {
                public Object setVariable(String name, Object value) {
                    setInStep.put(name, value);
                    return super.setVariable(name, value);
                }
            };
            installer.setVariable("CIP_Type", "input");
            installer.setVariable("CIP_Text", "The files will belong to this user.");
            installer.setVariable("CIP_Prompt", "Owner");
            installer.setVariable("CIP_VARIABLE", "CC_OWNER_1");
            setInStep.clear();
            ConsoleInput console = new ConsoleInput();
            assertTrue(console.setup());
            console.executeConsoleAction();
            System.out.println();
            step("ConsoleInput:");
        } finally {
            System.setIn(savedIn);
            InstallConsole.cccp = null;
        }

        run(new InstallerTokenSubberAction());
        run(new UpdateAdminUserPasswordAction());
        run(new ChangeUserId());
        run(new CleanUpAction());

        int base = Integer.parseInt(installer.substitute("$Port_1$"));
        assertEquals(installer.substitute("$Port_1$"), installer.substitute("$BASE_PORT$"));
        assertEquals("" + (base + 5), installer.getVariable("XML_BLOCK_6"));
        assertEquals("false", installer.getVariable("DUPLICATES"));
        assertNull(installer.getVariable("port_range"));
        assertTrue(installer.substitute("$Port$").startsWith("\"" + installer.substitute("$Port_2$") + "\","));
        assertEquals(InetAddress.getLocalHost().getHostName(), installer.getVariable("HOST_NAME"));
        assertEquals("home=" + ccDir.getAbsolutePath() + "\nhttp=" + installer.substitute("$Port_2$")
                + "\nhost=localhost\nmode=standalone\nlog=info\n", read(serverProps));
        assertFalse(read(users).contains("\"old\""), read(users));
        assertEquals("", installer.getVariable("CC_CHANGE_USER_ERROR"));
        assertEquals("ccadmin", installer.getVariable("CC_OWNER_1"));
        assertFalse(setup.exists());
        assertFalse(new File(ccDir, "conf/certificates/keystore").exists());
    }

    @Test
    void jdkCheckRefusesAJavaFromAJreFolderAndAcceptsTheRunningOne() throws Exception {
        installer.setVariable("JAVA_EXECUTABLE", System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
        new CheckJDKVersionAction().install(installer);
        assertNull(installer.getVariable("jre_path"));

        String jre = File.separator + "opt" + File.separator + "jdk1.3" + File.separator + "jre" + File.separator + "bin" + File.separator + "java";
        installer.setVariable("JAVA_EXECUTABLE", jre);
        new CheckJDKVersionAction().install(installer);
        assertEquals("invalid", installer.getVariable("jre_path"));

        GetErrorJDKPanel panel = new GetErrorJDKPanel();
        panel.customCodePanelProxy = panelProxy;
        String message = panel.setErrorInfo("jre_path", installer.substitute("$JAVA_EXECUTABLE$"));
        assertTrue(message.startsWith("You have selected a Java executable from a JRE path.\n\n\t" + jre), message);
        panel.panelIsDisplayed();
    }

    @Test
    void changeUserIdCollectsALongErrorOutputWithoutHanging() throws Exception {
        File script = new File(dir, "bin/change_owner.sh");
        script.getParentFile().mkdirs();
        Files.write(script.toPath(), ("#!/bin/sh\ni=0\nwhile [ $i -lt 5000 ]; do\n"
                + "  echo \"cannot change the owner of file $i\" >&2\n  i=$((i+1))\ndone\n").getBytes());
        script.setExecutable(true);
        installer.setVariable("CC_DIR", dir.getAbsolutePath());
        installer.setVariable("CC_OWNER_1", "ccadmin");

        assertTimeoutPreemptively(Duration.ofSeconds(30), () -> new ChangeUserId().install(installer));
        assertTrue(((String) installer.getVariable("CC_CHANGE_USER_ERROR"))
                .endsWith("cannot change the owner of file 4999"));
    }

    @Test
    void theAdminPasswordStepFailsWhenTheUsersFileIsMissing() {
        installer.setVariable("CC_DIR", dir.getAbsolutePath());
        installer.setVariable("USER_SUPPLIED_PASSWORD", "secret");
        assertThrows(InstallException.class, () -> new UpdateAdminUserPasswordAction().install(installer));
    }
}
