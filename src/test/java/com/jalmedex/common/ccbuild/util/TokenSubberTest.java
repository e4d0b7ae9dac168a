/*
 * Runs token substitution over temporary files and checks both the rewritten text and the messages
 * that the handler collects. Each test fills an ordered token map, passes doSubstitution a list of
 * path strings, and then reads the files back with the same charset used to write them.
 */
package com.jalmedex.common.ccbuild.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TokenSubberTest {

    @TempDir
    File dir;

    /**
     * Reading and writing both use the default charset, so text written by the test compares equal
     * once it is read back.
     */
    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), Charset.defaultCharset());
    }

    private static File write(File f, String text) throws Exception {
        Files.write(f.toPath(), text.getBytes(Charset.defaultCharset()));
        return f;
    }

    @Test
    void substitutesTokensInListedFileAndInValuesThatNameTokens() throws Exception {
        // The second line holds two tokens back to back and is expected to become 80008000, so
        // adjacent tokens are each replaced.
        File conf = write(new File(dir, "server.xml"),
                "<server home=\"@CC_HOME@\" port=\"@HTTP_PORT@\" log=\"@LOG_DIR@\"/>\n@HTTP_PORT@@HTTP_PORT@\n");
        Map tokens = new LinkedHashMap();
        tokens.put("@CC_HOME@", "/opt/cc");
        // This value itself holds @CC_HOME@, and the expected output shows log="/opt/cc/logs", so
        // token values are resolved against the other tokens too.
        tokens.put("@LOG_DIR@", "@CC_HOME@/logs");
        tokens.put("@HTTP_PORT@", "8000");
        List messages = new ArrayList();
        TokenSubber subber = new TokenSubber();
        subber.setMessageHandler((message, level) -> messages.add(message));

        // The path is padded with spaces yet still processed, and the finish message names only
        // the file, server.xml.
        subber.doSubstitution(tokens, Arrays.asList(" " + conf.getPath() + " "));

        assertEquals("<server home=\"/opt/cc\" port=\"8000\" log=\"/opt/cc/logs\"/>\n80008000\n", read(conf));
        assertTrue(messages.contains("Finished processing file: server.xml"), messages.toString());
    }

    @Test
    void directoryEntryProcessesItsFilesOnlyAndMissingEntryIsSkipped() throws Exception {
        File a = write(new File(dir, "a.txt"), "x=@X@");
        File untouched = write(new File(dir, "plain.txt"), "no tokens");
        // The file's time is set ten seconds back, so a rewrite of this token-free file would show
        // as a changed modification time.
        long before = untouched.lastModified() - 10000;
        untouched.setLastModified(before);
        File sub = new File(dir, "sub");
        sub.mkdir();
        File deep = write(new File(sub, "deep.txt"), "@X@");
        Map tokens = new LinkedHashMap();
        tokens.put("@X@", "1");
        List messages = new ArrayList();
        TokenSubber subber = new TokenSubber();
        subber.setMessageHandler((message, level) -> messages.add(message));

        // The missing entry comes first, and the test expects a warning for it while processing
        // still goes on to the folder.
        subber.doSubstitution(tokens, Arrays.asList(new File(dir, "missing.txt").getPath(), dir.getPath()));

        assertEquals("x=1", read(a));
        // deep.txt sits in a subfolder and keeps its token, so a folder entry covers only the
        // files directly inside it.
        assertEquals("@X@", read(deep));
        assertEquals(before, untouched.lastModified());
        assertTrue(messages.stream().anyMatch(m -> ((String) m).startsWith("Warning: Exception processing item: ")), messages.toString());
    }
}
