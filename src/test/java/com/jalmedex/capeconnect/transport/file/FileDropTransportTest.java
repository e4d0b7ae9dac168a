package com.jalmedex.capeconnect.transport.file;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalmedex.capeconnect.message.CCMessage;
import com.jalmedex.capeconnect.message.CCMessageFactory;
import com.jalmedex.capeconnect.transport.ClientTransport;
import com.jalmedex.capeconnect.transport.Endpoint;
import com.jalmedex.capeconnect.transport.EndpointFactory;
import com.jalmedex.capeconnect.transport.TestServerHome;
import com.jalmedex.capeconnect.transport.file.client.FileDropTransport;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The file drop transport configured in the TransportManager, started with the server's
 * modules. A request file dropped in InputDirectory/&lt;app&gt;/ is answered in the output folder;
 * a malformed one is moved to the failed folder. The client transport of a file: endpoint drops
 * requests there.
 */
class FileDropTransportTest
{
    @TempDir
    static Path home;

    static TestServerHome server;
    static Path in, out, failed;

    @BeforeAll
    static void start() throws Exception
    {
        in = home.resolve("drop/in");
        out = home.resolve("drop/out");
        failed = home.resolve("drop/failed");
        Files.createDirectories(home);
        Path mimeTypes = Files.writeString(home.resolve("mime.types"), "text/xml xml\ntext/plain txt\n");
        String transport =
            "<transport><name>FileDropTransport</name><description>file drop</description><type>FILE</type>"
            + "<listenerClass>com.jalmedex.capeconnect.transport.file.server.FileDropTransportListener</listenerClass>"
            + "<handlerClass>com.jalmedex.capeconnect.transport.TransportHandlerImpl</handlerClass>"
            + "<processorModuleName>WSContainer</processorModuleName><libraries/><useSecurityPolicy>false</useSecurityPolicy>"
            + "<properties>"
            + prop("jalmedex.file.drop.InputDirectory", in)
            + prop("jalmedex.file.drop.OutputDirectory", out)
            + prop("jalmedex.file.drop.FailedDirectory", failed)
            + prop("jalmedex.file.drop.MimeTypesMapFile", mimeTypes)
            + prop("jalmedex.file.drop.InputFilePattern", "*.xml")
            + prop("jalmedex.file.drop.FileContentIsSoap", "true")
            + prop("jalmedex.file.drop.OutputFilePattern", "${INFILE}.out")
            + prop("jalmedex.file.drop.input.scan.IntervalInSeconds", "1")
            + "</properties><enabled>true</enabled></transport>";
        // a second listener: the files are not SOAP, each goes as the attachment of this envelope
        String envelope = TestServerHome.envelope("<h:echoAttachment xmlns:h=\"" + TestServerHome.HELLO_NS + "\"/>");
        String attachments =
            "<transport><name>FileDropAttachments</name><description>file drop</description><type>FILE</type>"
            + "<listenerClass>com.jalmedex.capeconnect.transport.file.server.FileDropTransportListener</listenerClass>"
            + "<handlerClass>com.jalmedex.capeconnect.transport.TransportHandlerImpl</handlerClass>"
            + "<processorModuleName>WSContainer</processorModuleName><libraries/><useSecurityPolicy>false</useSecurityPolicy>"
            + "<properties>"
            + prop("jalmedex.file.drop.InputDirectory", home.resolve("drop2/in"))
            + prop("jalmedex.file.drop.OutputDirectory", home.resolve("drop2/out"))
            + prop("jalmedex.file.drop.FailedDirectory", home.resolve("drop2/failed"))
            + prop("jalmedex.file.drop.MimeTypesMapFile", mimeTypes)
            + prop("jalmedex.file.drop.InputFilePattern", "*.txt")
            + prop("jalmedex.file.drop.FileContentIsSoap", "false")
            + prop("jalmedex.file.drop.SoapEnvelope", envelope.replace("<", "&lt;"))
            + prop("jalmedex.file.drop.OutputFilePattern", "${INFILE}.out")
            + prop("jalmedex.file.drop.input.scan.IntervalInSeconds", "1")
            + "</properties><enabled>true</enabled></transport>";
        server = new TestServerHome(home.resolve("home"), transport + attachments, null);
    }

    static String prop(String name, Object value)
    {
        return "<property><name>" + name + "</name><value>" + value + "</value></property>";
    }

    @AfterAll
    static void stop() throws Exception
    {
        if (server != null) {
            server.stop();
        }
    }

    /** The first file of the folder whose name starts with the prefix, once written (not the writer's own _tmp file). */
    static File waitFor(Path dir, String prefix) throws InterruptedException
    {
        for (int i = 0; i < 100; i++) {
            File[] files = dir.toFile().listFiles((d, n) -> n.startsWith(prefix) && !n.endsWith(".tmp") && !n.endsWith("_tmp"));
            if (files != null && files.length > 0) {
                Thread.sleep(200);   // let the writer finish
                return files[0];
            }
            Thread.sleep(100);
        }
        throw new AssertionError("nothing named " + prefix + "* in " + dir);
    }

    static File[] waitForFiles(Path dir) throws InterruptedException
    {
        for (int i = 0; i < 100; i++) {
            File[] files = dir.toFile().listFiles(File::isFile);
            if (files != null && files.length > 0) {
                Thread.sleep(200);   // let the writer finish
                return dir.toFile().listFiles(File::isFile);
            }
            Thread.sleep(100);
        }
        return new File[0];
    }

    @Test
    void aDroppedRequestIsAnsweredInTheOutputFolder() throws Exception
    {
        Files.createDirectories(in.resolve("hello"));
        Path req = in.resolve("hello/request.tmp");
        Files.writeString(req, TestServerHome.sayHello("File"));
        Files.move(req, in.resolve("hello/request.xml"));

        String answer = Files.readString(waitFor(out.resolve("hello"), "request.xml.out").toPath());
        assertTrue(answer.contains("sayHelloResponse"), answer);
        assertTrue(answer.contains("Hello, File!"), answer);
        assertFalse(Files.exists(in.resolve("hello/request.xml")));
    }

    @Test
    void aFileThatIsNotSoapGoesAsTheAttachmentOfTheConfiguredEnvelope() throws Exception
    {
        Path dir = Files.createDirectories(home.resolve("drop2/in/hello"));
        Path req = dir.resolve("note.tmp");
        Files.writeString(req, "plain text content");
        Files.move(req, dir.resolve("note.txt"));

        File answer = waitFor(home.resolve("drop2/out/hello"), "note.txt.out");
        assertEquals("plain text content", Files.readString(answer.toPath()));
    }

    @Test
    void aMalformedRequestIsMovedToTheFailedFolder() throws Exception
    {
        Files.createDirectories(in.resolve("hello/bad"));
        Path req = in.resolve("hello/bad/broken.tmp");
        Files.writeString(req, "<soapenv:Envelope this is not xml");
        Files.move(req, in.resolve("hello/bad/broken.xml"));

        // the input file is moved there beside the fault the request got
        Path dir = failed.resolve("hello/bad");
        waitForFiles(dir);
        for (int i = 0; i < 50 && dir.toFile().list().length < 2; i++) {
            Thread.sleep(100);
        }
        assertEquals("<soapenv:Envelope this is not xml", Files.readString(dir.resolve("broken.xml")));
        String fault = Files.readString(dir.resolve("broken.xml.out_fault"));
        assertTrue(fault.contains("<faultcode>env:Client</faultcode>"), fault);
        assertFalse(Files.exists(out.resolve("hello/bad")));
        assertFalse(Files.exists(in.resolve("hello/bad/broken.xml")));
    }

    @Test
    void aFileEndpointOfTheClientDropsTheRequestWhereTheListenerAnswersIt() throws Exception
    {
        // the endpoint the listener advertises for the application
        Endpoint endpoint = EndpointFactory.create(server.transportManager().getTransportByName("FileDropTransport").getEndpoint("hello"));
        ClientTransport transport = endpoint.getClientTransport();
        Map config = new HashMap();
        config.put("jalmedex.file.drop.FileContentIsSoap", "true");
        config.put("jalmedex.file.drop.OutputFilePattern", "client_${UUID}.xml");
        ((FileDropTransport) transport).setConfigData(config);
        CCMessage request = CCMessageFactory.getInstance().createRequestMessage("hello");
        request.setRootPartText(TestServerHome.sayHello("file client"));
        transport.send(endpoint, request);

        String answer = Files.readString(waitFor(out.resolve("hello"), "client_").toPath());
        assertTrue(answer.contains("Hello, file client!"), answer);
        assertFalse(Files.exists(out.resolve("hello/hello")));
    }
}
