/*
 * Creates webapps/attachapp under the working directory, starts the servlet engine module on a
 * free port with that directory as server home, and gets the helper for the application. Tests
 * save attachments with writeAsUrl and check the returned relative link both on disk and over
 * HTTP, where TestServerHome.http returns the status at index 0 and the body at index 1. stop()
 * deletes only what start() added: the whole webapps folder if it was absent before, otherwise
 * just the application folder.
 */
package com.jalmedex.capeconnect.helper.attachmentdownload;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalmedex.capeconnect.module.impl.ModuleRegistryImpl;
import com.jalmedex.capeconnect.transport.TestServerHome;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.stream.Stream;

import javax.activation.DataHandler;
import javax.mail.util.ByteArrayDataSource;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The attachment download helper (010): it saves an attachment under the web application's folder
 * in ./webapps and returns the link, which the servlet engine module serving ./webapps then
 * answers; its cleaner deletes an attachment once its time to live is over.
 */
class AttachmentDownloadHelperTest
{
    static final String APP = "attachapp";
    /**
     * Relative, so it resolves against the working directory, the same directory passed as home to
     * the module registry.
     */
    static final Path WEBAPPS = Paths.get("webapps");

    @TempDir
    static Path temp;

    static boolean createdWebapps;
    static ModuleRegistryImpl registry;
    static AttachmentDownloadHelper helper;
    static String base;

    @BeforeAll
    static void start() throws Exception
    {
        // Remembered so that cleanup removes webapps only if this run created it.
        createdWebapps = !Files.exists(WEBAPPS);
        // WEB-INF also receives the request log the engine is told to write.
        Files.createDirectories(WEBAPPS.resolve(APP + "/WEB-INF"));
        Files.writeString(WEBAPPS.resolve(APP + "/index.html"), "<html><body>attachments</body></html>");

        // the servlet engine of a server whose home is the working directory
        int port = TestServerHome.freePort();
        registry = new ModuleRegistryImpl(Paths.get("").toAbsolutePath().toString(), temp.toString());
        TestServerHome.servletEngine(registry, port, "004_jalmedex/src/main/home/conf/web-defaults.xml",
                                     "webapps/" + APP + "/WEB-INF/request.log");
        base = "http://127.0.0.1:" + port + "/" + APP + "/";

        helper = AttachmentDownloadHelper.getInstance(APP, "true", "100");
    }

    @AfterAll
    static void stop() throws Exception
    {
        // The null checks cover a start() that failed before these fields were assigned.
        if (helper != null) {
            helper.cleanUp();
        }
        if (registry != null) {
            registry.shutdownModules();
        }
        Path dir = createdWebapps ? WEBAPPS : WEBAPPS.resolve(APP);
        if (Files.exists(dir)) {
            try (Stream<Path> s = Files.walk(dir)) {
                // Reverse order deletes each file before its directory, since File.delete cannot
                // remove a directory that still has entries.
                s.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
            }
        }
    }

    static String[] get(String url) throws Exception
    {
        return TestServerHome.http(url, null);
    }

    static DataHandler attachment(String text, String type, String name) throws IOException
    {
        ByteArrayDataSource ds = new ByteArrayDataSource(text.getBytes(StandardCharsets.UTF_8), type);
        ds.setName(name);
        return new DataHandler(ds);
    }

    @Test
    void theReturnedLinkServesTheSavedAttachment() throws Exception
    {
        String href = helper.writeAsUrl(attachment("the report body", "text/plain", null), "report.txt", "arg0", "session-1", "0");

        assertTrue(href.startsWith("_attachments/session-1_"), href);
        assertTrue(href.endsWith("/report.txt"), href);
        // The link is relative to the application folder, so resolving it there gives the saved
        // file.
        assertTrue(Files.isRegularFile(WEBAPPS.resolve(APP).resolve(href)));
        String[] r = get(base + href);
        assertEquals("200", r[0], r[1]);
        assertEquals("the report body", r[1]);
    }

    @Test
    void theFileIsNamedFromTheGivenNameTheDataHandlerTheArgumentOrTheMimeType() throws Exception
    {
        String href = helper.writeAsUrl(attachment("a", "text/xml", "../../evil.xml"), null, "arg0", "s", "0");
        // The slashes in the data handler's name come back as underscores, so the file stays
        // inside its attachment folder instead of landing two levels up.
        assertTrue(href.endsWith("/.._.._evil.xml"), href);

        href = helper.writeAsUrl(attachment("b", "text/xml", null), "", "result", "s", "0");
        // With an empty given name, the argument name is used and the extension comes from
        // text/xml.
        assertTrue(href.endsWith("/result.xml"), href);

        href = helper.writeAsUrl(attachment("c", "image/gif", null), null, null, "a-very-long-session-identifier", "0");
        String file = href.substring(href.lastIndexOf('/') + 1);
        // With no names at all, the file gets the adh_ prefix and a .gif extension from image/gif,
        // and the session part of the folder keeps only its first 14 characters.
        assertTrue(href.startsWith("_attachments/a-very-long-se_"), href);
        assertTrue(file.startsWith("adh_") && file.endsWith(".gif"), href);
        assertEquals("c", get(base + href)[1]);
    }

    @Test
    void anAttachmentIsDeletedOnceItsTimeToLiveIsOver() throws Exception
    {
        String href = helper.writeAsUrl(attachment("short lived", "text/plain", null), "brief.txt", null, "s2", "150");
        Path file = WEBAPPS.resolve(APP).resolve(href);
        assertTrue(Files.exists(file));
        // Waits at most 50 rounds of 100 ms, about five seconds, for the cleaner to remove the
        // file.
        for (int i = 0; i < 50 && Files.exists(file); i++) {
            Thread.sleep(100);
        }
        assertFalse(Files.exists(file));
        // Once the file is gone, the engine answers 404 for the same link.
        assertEquals("404", get(base + href)[0]);
    }

    @Test
    void resolveMimeTypePrefersTheTypeMatchingTheFileName()
    {
        // The list may be split by a comma or by a space; a name ending in .xml selects text/xml,
        // and with no name the first entry comes back.
        assertEquals("text/xml", AttachmentDownloadHelper.resolveMimeType("text/plain, text/xml", "report.xml"));
        assertEquals("text/plain", AttachmentDownloadHelper.resolveMimeType("text/plain, text/xml", null));
        assertEquals("image/gif", AttachmentDownloadHelper.resolveMimeType("text/plain image/gif", "x.bin"));
    }
}
