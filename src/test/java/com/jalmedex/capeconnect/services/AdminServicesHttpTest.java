package com.jalmedex.capeconnect.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalmedex.capeconnect.configstore.ConfigStore;
import com.jalmedex.capeconnect.interceptors.AdminRoleInterceptor;
import com.jalmedex.capeconnect.interceptors.AuthCredentialsInterceptor;
import com.jalmedex.capeconnect.module.impl.ModuleRegistryImpl;
import com.jalmedex.capeconnect.samples.hello.HelloService;
import com.jalmedex.capeconnect.security.xacml.XACMLInterceptor;
import com.jalmedex.capeconnect.services.authentication.CCAuthenticateImpl;
import com.jalmedex.capeconnect.services.deploy.DeploymentException;
import com.jalmedex.capeconnect.services.deploy.DeploymentServiceImpl;
import com.jalmedex.capeconnect.services.manage.ManagementServiceImpl;
import com.jalmedex.capeconnect.transport.TestServerHome;
import com.jalmedex.capeconnect.wscontainer.WSContainer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.security.auth.login.Configuration;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mortbay.http.HttpServer;

/**
 * The admin services of the sample server home over SOAP/HTTP on loopback:
 * cc-authenticate gives a session ticket from the File JAAS realm; cc-manage and cc-deploy take
 * it in the ccsec:sessionContext header and only from the administrator; the sample service,
 * guarded by the credentials and XACML interceptors, answers the caller its policy permits.
 * The HTTP listener and the services start behind their licence checks (see TestServerHome).
 */
class AdminServicesHttpTest {

    static final Path SAMPLE_HOME = TestServerHome.SAMPLE_HOME;
    static final String HELLO_NS = TestServerHome.HELLO_NS;

    @TempDir
    static Path home;

    static ModuleRegistryImpl registry;
    static WSContainer container;
    static HttpServer http;
    static String base;
    static Configuration previousJaas;

    @BeforeAll
    static void start() throws Exception {
        ConfigStore store = TestServerHome.sampleHome(home,
            "cc-authenticate", "cc-manage", "cc-deploy", "cc-useradmin", "cc-info", "cc-config", "hello");
        Files.createDirectories(home.resolve("templates"));
        Files.copy(SAMPLE_HOME.resolve("templates/interceptors.xml"), home.resolve("templates/interceptors.xml"));
        previousJaas = TestServerHome.fileRealm(home.resolve("conf/users.xml"), "admin", "admin", "guest", "guest");

        // the sample service behind the credentials and XACML interceptors: its policy permits admin
        Path policies = Files.createDirectories(home.resolve("policies/hello"));
        Files.writeString(policies.resolve("hello-policy.xml"), policy("hello", "admin"));
        Path helloApp = home.resolve("webservices/hello/ws-application.xml");
        Files.writeString(helloApp, Files.readString(helloApp).replaceFirst("(?s)<interceptors>.*</interceptors>", "<interceptors>"
            + TestServerHome.interceptor("AuthCredentials", AuthCredentialsInterceptor.class, "SoapInterceptor",
                                         "sessionmgr.module.name", "SessionManager")
            + TestServerHome.interceptor("XACML", XACMLInterceptor.class, "SoapInterceptor",
                                         "policy_directory", home.resolve("policies").toString())
            + "</interceptors>"));

        registry = TestServerHome.loadModules(store, home);
        container = (WSContainer) registry.getModule("WSContainer");
        container.loadApplication("cc-authenticate", new CCAuthenticateImpl());
        container.loadApplication("cc-manage", new ManagementServiceImpl());
        container.loadApplication("cc-deploy", new DeploymentServiceImpl());
        container.loadApplication("cc-useradmin", new com.jalmedex.capeconnect.services.useradmin.UserAdminImpl());
        container.loadApplication("cc-info", new com.jalmedex.capeconnect.services.info.InformationServiceImpl());
        container.loadApplication("cc-config", new com.jalmedex.capeconnect.services.config.ConfigServiceImpl());
        container.loadApplication("hello", new HelloService());

        int port = TestServerHome.freePort();
        http = TestServerHome.startHttp(store, registry, port);
        base = "http://127.0.0.1:" + port + "/ccx/";
    }

    @AfterAll
    static void stop() throws Exception {
        if (http != null) {
            http.stop(true);
        }
        if (registry != null) {
            registry.shutdownModules();
        }
        Configuration.setConfiguration(previousJaas);
    }

    static String policy(String app, String user) {
        String str = "http://www.w3.org/2001/XMLSchema#string";
        String eq = "urn:oasis:names:tc:xacml:1.0:function:string-equal";
        return "<Policy xmlns=\"urn:oasis:names:tc:xacml:1.0:policy\" PolicyId=\"" + app + "-policy\""
            + " RuleCombiningAlgId=\"urn:oasis:names:tc:xacml:1.0:rule-combining-algorithm:first-applicable\">"
            + "<Target><Subjects><AnySubject/></Subjects><Resources><Resource>"
            + "<ResourceMatch MatchId=\"" + eq + "\"><AttributeValue DataType=\"" + str + "\">" + app + "</AttributeValue>"
            + "<ResourceAttributeDesignator DataType=\"" + str + "\" AttributeId=\"urn:oasis:names:tc:xacml:1.0:resource:resource-id\"/>"
            + "</ResourceMatch></Resource></Resources><Actions><AnyAction/></Actions></Target>"
            + "<Rule RuleId=\"permit-" + user + "\" Effect=\"Permit\"><Target><Subjects><Subject>"
            + "<SubjectMatch MatchId=\"" + eq + "\"><AttributeValue DataType=\"" + str + "\">" + user + "</AttributeValue>"
            + "<SubjectAttributeDesignator DataType=\"" + str + "\" AttributeId=\"urn:oasis:names:tc:xacml:1.0:subject:subject-id\"/>"
            + "</SubjectMatch></Subject></Subjects><Resources><AnyResource/></Resources><Actions><AnyAction/></Actions></Target></Rule>"
            + "<Rule RuleId=\"deny-others\" Effect=\"Deny\"/>"
            + "</Policy>";
    }

    static String[] call(String app, String ticket, String body) throws Exception {
        return TestServerHome.post(base + app,
            TestServerHome.envelope(ticket == null ? "" : TestServerHome.ticketHeader(ticket), body));
    }

    static String[] login(String user, String password) throws Exception {
        return call("cc-authenticate", null, "<a:login xmlns:a=\"capeconnect:cc-authenticate:CCAuthenticate\"><arg0>" + user
                    + "</arg0><arg1>" + password + "</arg1></a:login>");
    }

    static String ticket(String user, String password) throws Exception {
        String[] r = login(user, password);
        assertEquals("200", r[0], r[1]);
        Matcher m = Pattern.compile(">([0-9a-f]{32})<").matcher(r[1]);
        assertTrue(m.find(), r[1]);
        return m.group(1);
    }

    static String[] sayHello(String ticket) throws Exception {
        return call("hello", ticket, "<h:sayHello xmlns:h=\"" + HELLO_NS + "\"><arg0>World</arg0></h:sayHello>");
    }

    static final String GET_LOG = "<m:getLogEntries xmlns:m=\"capeconnect:cc-manage:ManagementService\"/>";
    static final String NO_TICKET = "No valid session ticket was found in the request.";

    @Test
    void loginGivesATicketThatCallsCarryUntilLogout() throws Exception {
        String[] r = login("admin", "wrong");
        assertEquals("500", r[0], r[1]);
        assertTrue(r[1].contains("CCAuthenticateException"), r[1]);
        assertTrue(r[1].contains("Login refused for user admin from "), r[1]);

        r = call("cc-manage", null, GET_LOG);
        assertEquals("500", r[0], r[1]);
        assertTrue(r[1].contains(NO_TICKET), r[1]);

        String ticket = ticket("admin", "admin");
        assertEquals("200", call("cc-manage", ticket, GET_LOG)[0]);
        r = call("cc-authenticate", ticket, "<a:logout xmlns:a=\"capeconnect:cc-authenticate:CCAuthenticate\"><arg0>"
                 + ticket + "</arg0></a:logout>");
        assertEquals("200", r[0], r[1]);
        r = call("cc-manage", ticket, GET_LOG);
        assertEquals("500", r[0], r[1]);
        assertTrue(r[1].contains(NO_TICKET), r[1]);
    }

    @Test
    void theAdminRoleAndTheXacmlPolicyPermitOneCallerAndDenyAnother() throws Exception {
        String admin = ticket("admin", "admin");
        String guest = ticket("guest", "guest");
        String[] r = call("cc-manage", admin, GET_LOG);
        assertEquals("200", r[0], r[1]);
        assertTrue(r[1].contains("getLogEntriesResponse"), r[1]);
        r = call("cc-manage", guest, GET_LOG);
        assertEquals("500", r[0], r[1]);
        assertTrue(r[1].contains("is denied to guest"), r[1]);

        r = sayHello(admin);
        assertEquals("200", r[0], r[1]);
        assertTrue(r[1].contains("Hello, World!"), r[1]);
        r = sayHello(guest);
        assertEquals("500", r[0], r[1]);
        assertTrue(r[1].contains("Access is not permitted by the policy."), r[1]);
        assertFalse(r[1].contains("Hello, World!"), r[1]);
    }

    @Test
    void anApplicationWithItsOwnAdministratorLeavesTheOthersTheirs() throws Exception {
        Path guestApp = home.resolve("webservices/guest-hello");
        TestServerHome.copyTree(SAMPLE_HOME.resolve("webservices/hello"), guestApp);
        Path descriptor = guestApp.resolve("ws-application.xml");
        Files.writeString(descriptor, Files.readString(descriptor).replaceFirst("(?s)<interceptors>.*</interceptors>", "<interceptors>"
            + TestServerHome.interceptor("AuthCredentials", AuthCredentialsInterceptor.class, "SoapInterceptor",
                                         "sessionmgr.module.name", "SessionManager")
            + TestServerHome.interceptor("AdminRole", AdminRoleInterceptor.class, "CallInterceptor",
                                         "administrator.user.name", "guest")
            + "</interceptors>"));
        container.loadApplication("guest-hello", new HelloService());

        String hello = "<h:sayHello xmlns:h=\"" + HELLO_NS + "\"><arg0>World</arg0></h:sayHello>";
        String admin = ticket("admin", "admin");
        String[] r = call("guest-hello", ticket("guest", "guest"), hello);
        assertEquals("200", r[0], r[1]);
        r = call("guest-hello", admin, hello);
        assertEquals("500", r[0], r[1]);
        assertTrue(r[1].contains("is denied to admin"), r[1]);
        // the sample admin service keeps its own administrator
        r = call("cc-useradmin", admin, "<u:listUsers xmlns:u=\"capeconnect:cc-useradmin:UserAdminService\"/>");
        assertEquals("200", r[0], r[1]);
        assertTrue(r[1].contains("listUsersResponse"), r[1]);
    }

    @Test
    void theManagementServicesAnswerTheAdministrator() throws Exception {
        String admin = ticket("admin", "admin");
        String[] r = call("cc-manage", admin, "<m:getSystemInfo xmlns:m=\"capeconnect:cc-manage:ManagementService\"/>");
        assertEquals("200", r[0], r[1]);
        assertTrue(r[1].matches("(?s).*<activeThreadCount[^>]*>[1-9][0-9]*</activeThreadCount>.*"), r[1]);
        // the properties: StringNameValue entries with the name their superclass Name holds
        assertTrue(r[1].contains(">java.version</name><value xsi:type=\"xsd:string\">" + System.getProperty("java.version") + "</value>"), r[1]);

        r = call("cc-info", admin, "<i:checkFeature xmlns:i=\"capeconnect:cc-info:InformationService\"><arg0>1</arg0></i:checkFeature>");
        assertEquals("200", r[0], r[1]);
        assertTrue(r[1].matches("(?s).*>\\s*false\\s*<.*"), r[1]);

        r = call("cc-config", admin, "<c:getInterceptorTemplates xmlns:c=\"capeconnect:cc-config:ConfigService\"/>");
        assertEquals("200", r[0], r[1]);
        assertTrue(r[1].contains("com.jalmedex.capeconnect.interceptors.AuthCredentialsInterceptor"), r[1]);

        // the administrator adds a user who then logs in; a password shorter than the minimum is refused
        String add = "<u:addUser xmlns:u=\"capeconnect:cc-useradmin:UserAdminService\"><arg0>carol</arg0><arg1>secret1</arg1></u:addUser>";
        assertEquals("500", call("cc-useradmin", ticket("guest", "guest"), add)[0]);
        r = call("cc-useradmin", admin, add);
        assertEquals("200", r[0], r[1]);
        assertEquals(32, ticket("carol", "secret1").length());
        r = call("cc-useradmin", admin, add.replace("carol", "dave").replace("secret1", "abc"));
        assertEquals("500", r[0], r[1]);
        assertTrue(r[1].contains("UserAdminException"), r[1]);
    }

    @Test
    void aRemovedTargetProviderIsNoLongerServed() throws Exception {
        com.jalmedex.capeconnect.target.TargetManager targets =
            (com.jalmedex.capeconnect.target.TargetManager) registry.getModule("TargetManager");
        com.jalmedex.capeconnect.target.TargetProviderDefinition def = new com.jalmedex.capeconnect.target.TargetProviderDefinition();
        def.setTargetName("removed-target");
        targets.load(def);
        targets.getProviderFactory("removed-target");
        targets.remove(def);
        org.junit.jupiter.api.Assertions.assertThrows(com.jalmedex.capeconnect.target.TargetManagerException.class,
            () -> targets.getProviderFactory("removed-target"));
    }

    static Path wsar(Path folder, Path archive) throws Exception {
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(archive));
             java.util.stream.Stream<Path> files = Files.list(folder)) {
            for (Path f : (Iterable<Path>) files::iterator) {
                zip.putNextEntry(new ZipEntry(f.getFileName().toString()));
                zip.write(Files.readAllBytes(f));
                zip.closeEntry();
            }
        }
        return archive;
    }

    static String deployTool(int exit, String... args) throws Exception {
        java.util.List<String> cmd = new java.util.ArrayList<>(java.util.List.of(
            Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
            "--add-opens", "java.base/java.lang=ALL-UNNAMED",
            "-cp", System.getProperty("java.class.path"), "com.jalmedex.capeconnect.tools.DeployTool", "-s", base));
        cmd.addAll(java.util.List.of(args));
        cmd.addAll(java.util.List.of("-u", "admin", "-p", "admin"));
        Process tool = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String toolOut = new String(tool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(tool.waitFor(60, java.util.concurrent.TimeUnit.SECONDS), toolOut);
        assertEquals(exit, tool.exitValue(), toolOut);
        return toolOut;
    }

    @Test
    void aServiceIsDeployedThroughCcDeployCalledAndUndeployedWithTheDeploymentTool() throws Exception {
        Path greeter = home.resolve("webservices/greeter");
        Path archive = wsar(SAMPLE_HOME.resolve("webservices/hello"), home.resolve("greeter.wsar"));

        // cc-deploy unpacks the archive, writes the endpoints and loads the service: the licence
        // check of the Java class target provider refuses it, and the deployment is rolled back
        DeploymentServiceImpl deploy = new DeploymentServiceImpl();
        deploy.init(container.getServerApplicationContext("cc-deploy"));
        DeploymentException refused = org.junit.jupiter.api.Assertions.assertThrows(DeploymentException.class,
            () -> deploy.deployLocalWebService("greeter", archive.toString(), false, null));
        assertTrue(refused.getMessage().contains("The licence does not include the Java class handler."), refused.getMessage());
        assertFalse(Files.exists(greeter));
        // a name outside the web services folder is refused before anything is written
        DeploymentException badName = org.junit.jupiter.api.Assertions.assertThrows(DeploymentException.class,
            () -> deploy.deployLocalWebService("../greeter", archive.toString(), false, null));
        assertTrue(badName.getMessage().contains("is not a valid application name."), badName.getMessage());

        // the tool sends the archive (an attachment with a TransportInfo[]): the same check refuses it
        String sent = deployTool(1, "-deploy", "-ws", "greeter", "-f", archive.toString());
        assertTrue(sent.matches("(?s).*greeter.*licen[cs]e.*"), sent);
        assertFalse(Files.exists(greeter));

        // behind the check: the folder as the deployment unpacks it, loaded with a target object
        TestServerHome.copyTree(SAMPLE_HOME.resolve("webservices/hello"), greeter);
        container.loadApplication("greeter", new HelloService());
        String[] r = call("greeter", null, "<h:sayHello xmlns:h=\"" + HELLO_NS + "\"><arg0>you</arg0></h:sayHello>");
        assertEquals("200", r[0], r[1]);
        assertTrue(r[1].contains("Hello, you!"), r[1]);
        // getDeployedApplications returns ApplicationInfo[], mapped by the cc-deploy descriptor
        assertTrue(deployTool(0, "-list").contains("\tgreeter ["));

        // undeploy over SOAP: refused without credentials; the administrator undeploys with the tool
        r = call("cc-deploy", null, "<d:undeployWebService xmlns:d=\"capeconnect:cc-deploy:DeploymentService\"><arg0>greeter</arg0></d:undeployWebService>");
        assertEquals("500", r[0], r[1]);
        assertTrue(Files.exists(greeter));
        String out = deployTool(0, "-undeploy", "-ws", "greeter");
        assertTrue(out.contains("greeter is undeployed"), out);
        assertFalse(Files.exists(greeter));
        r = call("greeter", null, "<h:sayHello xmlns:h=\"" + HELLO_NS + "\"><arg0>you</arg0></h:sayHello>");
        assertEquals("500", r[0], r[1]);
        assertTrue(r[1].contains("No web service is deployed at the endpoint "), r[1]);

        // no servlet engine runs here: undeployWebApp throws its declared DeploymentException, which
        // the server writes as the WSDL's fault and the tool's proxy reads back as that exception
        DeploymentException e = org.junit.jupiter.api.Assertions.assertThrows(DeploymentException.class,
            () -> com.jalmedex.capeconnect.tools.DeployTool.executeCommand(new String[] {
                "-s", base, "-undeploy", "-war", "nowebapp", "-u", "admin", "-p", "admin"}));
        assertTrue(String.valueOf(e.getMessage()).contains("No servlet engine is available."), String.valueOf(e));
    }

    @Test
    void anArchiveWithoutDescriptorLeavesTheDeployedServiceAsItWas() throws Exception {
        Path kept = Files.createDirectories(home.resolve("webservices/kept"));
        Files.writeString(kept.resolve("ws-application.xml"), "<ws-application/>");
        Path wsdlOnly = Files.createDirectories(home.resolve("wsdl-only"));
        Files.copy(SAMPLE_HOME.resolve("webservices/hello/hello.wsdl"), wsdlOnly.resolve("hello.wsdl"));
        Path archive = wsar(wsdlOnly, home.resolve("kept.wsar"));
        DeploymentServiceImpl deploy = new DeploymentServiceImpl();
        deploy.init(container.getServerApplicationContext("cc-deploy"));
        org.junit.jupiter.api.Assertions.assertThrows(DeploymentException.class,
            () -> deploy.deployLocalWebService("kept", archive.toString(), true, null));
        assertEquals("<ws-application/>", Files.readString(kept.resolve("ws-application.xml")));
    }

    /**
     * The sample server of this test in a JVM of its own, for the remote shutdown: it prints the
     * base URL of its HTTP transport, then runs until cc-manage shuts it down. The server object
     * given to the shutdown module stands for ServerImpl (which the licence check keeps from
     * starting): its stop() stops the modules, as ServerImpl.stop() does.
     */
    static final class ServerMain {
        public static void main(String[] args) throws Exception {
            home = Paths.get(args[0]);
            start();
            registry.registerModule(new com.jalmedex.capeconnect.server.ShutdownModule(
                com.jalmedex.capeconnect.server.Server.SHUTDOWN_MODULE_NAME, new com.jalmedex.capeconnect.server.Server() {
                    public com.jalmedex.capeconnect.server.ServerState getState() {
                        return null;
                    }
                    public boolean start() {
                        return true;
                    }
                    public void stop() {
                        try {
                            http.stop(true);
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                        }
                        registry.shutdownModules();
                    }
                    public com.jalmedex.capeconnect.module.ModuleRegistry getModuleRegistry() {
                        return registry;
                    }
                }));
            System.out.println("READY " + base);
            System.out.flush();
            Thread.sleep(60000);
            System.exit(2);
        }
    }
}
