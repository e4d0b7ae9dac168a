package com.jalmedex.capeconnect.appmanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalmedex.capeconnect.appmanager.data.AppDetails;
import com.jalmedex.capeconnect.appmanager.data.InterfaceDetails;
import com.jalmedex.capeconnect.appmanager.parser.ServerMapParser;
import com.jalmedex.capeconnect.appmanager.parser.WebServiceMapParser;
import com.jalmedex.capeconnect.appmanager.utils.AppPolicyTool;
import com.jalmedex.capeconnect.appmanager.utils.ServerMapUpgrade;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The application policy tool and the server map upgrade, on the sample map files. */
class MapToolsTest {

    @TempDir
    Path home;

    private File sample(String name, Path dir) throws Exception {
        Files.createDirectories(dir);
        Path target = dir.resolve(name);
        try (InputStream in = getClass().getResourceAsStream("/capeconnect/home/xmlengine/conf/" + name)) {
            Files.copy(in, target);
        }
        return target.toFile();
    }

    private static String policy(int expectedStatus, String... args) throws Exception {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            assertEquals(expectedStatus, AppPolicyTool.performOperation(args), String.join(" ", args));
        } finally {
            System.setOut(old);
        }
        return out.toString();
    }

    @Test
    void addThenListShowsTheComponent() throws Exception {
        Path conf = home.resolve("xmlengine/conf");
        sample("servermap.xml", conf);
        File wsMap = sample("webservicemap.xml", conf);
        Files.createDirectories(home.resolve("gateway/conf"));
        AppPolicyTool.setCapeHome(home.toString());

        policy(0, "-add", "-webapp", "calc", "-server", "javabeans",
            "-component", "com.example.Calc,CalcBinding,com.example.CalcImpl", "-security", "on");
        String listed = policy(0, "-list", "-webapp", "calc");
        assertTrue(listed.contains("calc") && listed.contains("com.example.Calc")
            && listed.contains("CalcBinding") && listed.contains("com.example.CalcImpl"), listed);
        assertTrue(listed.contains("enabled"), listed);

        WebServiceMapParser parser = new WebServiceMapParser(wsMap);
        parser.readData();
        AppDetails[] apps = parser.getAppDetailsArray();
        assertEquals(3, apps.length, "the sample's hello and cc-authenticate and the added calc");

        policy(0, "-delete", "-webapp", "calc");
        assertFalse(policy(0, "-list", "-webapp", "all").contains("com.example.Calc"));
    }

    @Test
    void refusedOperationsLeaveTheMapsAlone() throws Exception {
        Path conf = home.resolve("xmlengine/conf");
        sample("servermap.xml", conf);
        File wsMap = sample("webservicemap.xml", conf);
        Files.createDirectories(home.resolve("gateway/conf"));
        byte[] before = Files.readAllBytes(wsMap.toPath());
        AppPolicyTool.setCapeHome(home.toString());

        policy(70, "-add", "-webapp", "hello", "-server", "javabeans", "-component", "X", "-security", "off");
        policy(70, "-add", "-webapp", "other", "-server", "nosuchserver", "-component", "X", "-security", "off");
        policy(70, "-delete", "-webapp", "nosuchapp");
        assertEquals(new String(before), new String(Files.readAllBytes(wsMap.toPath())));

        AppPolicyTool.setCapeHome(home.resolve("missing").toString());
        policy(60, "-list", "-webapp", "all");
    }

    @Test
    void olderServerMapUpgradedAndParsedBack() throws Exception {
        File old = sample("servermap-cc2.xml", home.resolve("in"));
        Path out = Files.createDirectories(home.resolve("out"));

        assertEquals(0, ServerMapUpgrade.executeCommand(new String[] {"-in", old.getPath(), "-outdir", out.toString(), "-nomerge"}));

        ServerMapParser servers = new ServerMapParser(out.resolve("servermap.xml").toFile());
        servers.readData();
        assertEquals("javabeans", servers.getServerDetailsArray()[0].getName());
        assertEquals(0, servers.getAppDetailsArray().length, "applications moved out of the server map");

        WebServiceMapParser apps = new WebServiceMapParser(out.resolve("webservicemap.xml").toFile());
        apps.readData();
        AppDetails calc = apps.getAppDetailsArray()[0];
        assertEquals("calc", calc.getName());
        assertTrue(calc.isSecurityEnabled());
        InterfaceDetails calcIf = calc.getServerInterfaceDetails("javabeans").getInterfaceDetails()[0];
        assertEquals("com.example.Calc", calcIf.getName());
        assertEquals("com.example.CalcImpl", calcIf.getTargetName());
    }
}
