/*
 * Declares a DeployTool-like set of tokens on ApplicationSettings, parses argument arrays, and
 * checks the resulting values, defaults and error messages. The tokens are created per test
 * instance and registered in setUp. System.err is swapped for a buffer so the usage text that
 * parseArgs prints on failure can be read. The last test declares its own GenProj-style tokens to
 * check options that take a list of words.
 */
package com.jalmedex.cmdline;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Argument rules of the tools' command lines, with tokens declared as the tools declare them.
 */
class ApplicationSettingsTest
{
    /**
     * Receives everything written to System.err while a test runs.
     */
    private final ByteArrayOutputStream err = new ByteArrayOutputStream();
    private PrintStream savedErr;

    /**
     * The name given here is the one the usage text prints after "Usage:".
     */
    private final ApplicationSettings settings = new ApplicationSettings("DeployTool");
    private final StringToken server = new StringToken("s", "server URL", "", 0, "http://localhost:8000/ccx/");
    private final BooleanToken deploy = new BooleanToken("deploy", "Deploy a WAR or web service", "", 2, false);
    private final StringToken file = new StringToken("f", "File name (.wsar or .war)", "", 0, null);
    private final StringToken user = new StringToken("u", "User name", "", 32, null);
    private final StringToken property = new StringToken("property", "target provider property", "", 8, null);

    @BeforeEach
    void setUp()
    {
        savedErr = System.err;
        // Auto-flush is on so the buffer holds the text as soon as it is printed.
        System.setErr(new PrintStream(err, true));
        settings.addToken(deploy);
        settings.addToken(server);
        settings.addToken(file);
        settings.addToken(user);
        settings.addToken(property);
    }

    @AfterEach
    void tearDown()
    {
        System.setErr(savedErr);
    }

    @Test
    void parsesSwitchesValuesRepeatsAndDefaults() throws Exception
    {
        // -property appears twice and -s is left out, to check repeated values and the default.
        settings.parseArgs(new String[] {"-deploy", "-f", "app.war", "-u", "admin",
                                         "-property", "a=1", "-property", "b=2"});

        assertTrue(deploy.getValue());
        assertEquals("app.war", file.getValue());
        assertEquals("admin", user.getValue());
        assertEquals("http://localhost:8000/ccx/", server.getValue());
        // getValue returns the default, but the default is not counted as a given value.
        assertEquals(0, server.numberOfValues());
        assertEquals(2, property.numberOfValues());
        assertEquals("b=2", property.getValue(1));
        // A successful parse prints nothing on stderr.
        assertEquals("", err.toString());
    }

    @Test
    void missingRequiredArgumentPrintsUsageAndFails()
    {
        // -s, -u and -property are all absent, but only -u is required, so the error names it.
        Exception e = assertThrows(Exception.class,
                                   () -> settings.parseArgs(new String[] {"-deploy", "-f", "app.war"}));

        assertEquals("missing argument: -u", e.getMessage());
        String usage = err.toString();
        // The same message heads stderr, followed by the usage with each option's placeholder and
        // description.
        assertTrue(usage.startsWith("missing argument: -u"), usage);
        assertTrue(usage.contains("Usage: DeployTool"), usage);
        assertTrue(usage.contains("-u <value>"), usage);
        assertTrue(usage.contains("User name (required)"), usage);
    }

    @Test
    void badArgumentsFailWithTheirReason()
    {
        assertEquals("unknown argument: -x", assertThrows(Exception.class,
            () -> settings.parseArgs(new String[] {"-u", "admin", "-x"})).getMessage());
        // A bare word with no option before it is rejected as an unknown argument.
        assertEquals("unknown argument: admin", assertThrows(Exception.class,
            () -> settings.parseArgs(new String[] {"admin"})).getMessage());
        assertEquals("missing value for argument: -f", assertThrows(Exception.class,
            () -> settings.parseArgs(new String[] {"-u", "admin", "-f"})).getMessage());
        // Unlike -property, -f cannot be repeated, so a second occurrence fails.
        assertEquals("argument given more than once: -f", assertThrows(Exception.class,
            () -> settings.parseArgs(new String[] {"-u", "admin", "-f", "a", "-f", "b"})).getMessage());
    }

    @Test
    void valueListTakesWordsUpToTheNextArgument() throws Exception
    {
        // as GenProj declares -basedirs: required, repeatable, several values per occurrence
        ApplicationSettings genProj = new ApplicationSettings();
        StringToken dirs = new StringToken("basedirs", "Source base directories name", "", 44, null);
        StringToken name = new StringToken("projname", "Project name", "", 32, null);
        BooleanToken verbose = new BooleanToken("v", "verbose flag turned on or off", "", 2, false);
        genProj.addToken(verbose);
        genProj.addToken(name);
        genProj.addToken(dirs);

        // Words after -basedirs are taken until the next dash argument, and the second -basedirs
        // adds to the first, giving src, test and gen.
        genProj.parseArgs(new String[] {"-basedirs", "src", "test", "-projname", "p", "-basedirs", "gen"});

        assertEquals(3, dirs.numberOfValues());
        assertEquals("gen", dirs.getValue(2));
        assertEquals("p", name.getValue());
        assertFalse(verbose.getValue());

        // An option that takes a list still needs at least one word after it.
        assertEquals("missing value for argument: -basedirs", assertThrows(Exception.class,
            () -> genProj.parseArgs(new String[] {"-projname", "p", "-basedirs"})).getMessage());
    }
}
