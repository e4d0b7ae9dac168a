/*
 * Runs GenProj and jproject.Main as child JVMs in a temp project folder, then checks their exit
 * codes, printed output and the files they leave behind. run starts each tool with the test JVM's
 * own java binary and classpath plus any -D options collected in properties. It keeps the merged
 * output in output so failed assertions can show it. Tests write their sources and project files
 * with write, then check the jar Main builds, its exit codes for a missing project and a failed
 * compile, and the code-generating stages for JavaCC grammars and IDL.
 */
package com.jalmedex.common.ccbuild.jproject;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalmedex.common.ccbuild.genproj.GenProj;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the two build tools as their own programs (both end with System.exit), in a project
 * folder: GenProj writes the project description, jproject.Main compiles and jars it.
 */
class JProjectBuildTest {

    /**
     * The project folder, which is also the working directory of every child process.
     */
    @TempDir
    File dir;

    /**
     * Holds the merged stdout and stderr of the last run, passed as the message of the assertions
     * that follow.
     */
    private String output;

    /**
     * Extra JVM options placed before the main class; only the grammar and IDL test adds any.
     */
    private final List<String> properties = new ArrayList<String>();

    private int run(Class main, String... args) throws Exception {
        List<String> cmd = new ArrayList<String>();
        cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
        cmd.add("-cp");
        cmd.add(System.getProperty("java.class.path"));
        cmd.addAll(properties);
        cmd.add(main.getName());
        cmd.addAll(Arrays.asList(args));
        // stderr is merged into stdout so a single stream carries all of the child's messages.
        Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        InputStream in = p.getInputStream();
        // The output is drained to its end before waiting, so the child never stalls on a full
        // pipe. transferTo returns only once the child closes its output.
        in.transferTo(buf);
        // A child that has not exited within 60 seconds fails the test.
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        output = buf.toString();
        return p.exitValue();
    }

    private void write(String path, String text) throws Exception {
        File f = new File(dir, path);
        // Creates any missing parent folders, so paths such as code/main/sample/A.java can be
        // written directly.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes());
    }

    @Test
    void genProjThenMainCompileAndJarATwoClassProject() throws Exception {
        write("code/main/sample/A.java", "package sample;\npublic class A { public String hi() { return new B().name(); } }\n");
        write("code/main/sample/B.java", "package sample;\nclass B { String name() { return \"b\"; } }\n");
        write("res/sample/messages.properties", "hello=world\n");

        // a nested base folder is written as its path
        assertEquals(0, run(GenProj.class, "-projname", "sample", "-basedirs", "code/main", "res"), output);
        // GenProj writes projname.jproject in the working folder, listing each file relative to
        // its base folder. For example, code/main/sample/A.java is listed as sample/A.java, and a
        // non-Java file gets type other.
        String project = new String(Files.readAllBytes(new File(dir, "sample.jproject").toPath()));
        assertTrue(project.contains("<file name=\"sample/A.java\" />"), project);
        assertTrue(project.contains("<file name=\"sample/messages.properties\" type=\"other\" />"), project);

        // Main accepts the project name without its extension; the next test passes the file name
        // instead.
        assertEquals(0, run(Main.class, "sample"), output);
        assertTrue(output.contains("Build complete"), output);
        try (JarFile jar = new JarFile(new File(dir, "sample.jar"))) {
            assertNotNull(jar.getEntry("sample/A.class"));
            assertNotNull(jar.getEntry("sample/B.class"));
            assertNotNull(jar.getEntry("sample/messages.properties"));
        }
        // The build's _temp folder is gone once Main finishes.
        assertFalse(new File(dir, "_temp").exists());
    }

    @Test
    void ejbDeploymentDescriptorGoesIntoMetaInf() throws Exception {
        write("src/ejb/Bean.java", "package ejb;\npublic class Bean { }\n");
        write("src/descriptor.xml", "<ejb-jar/>\n");
        // In this hand-written project, the file typed ejbdd ends up in the jar as
        // META-INF/ejb-jar.xml, whatever its own name.
        write("beans.jproject", "<?xml version=\"1.0\" ?>\n<project name=\"beans\">\n<classpath/>\n"
                + "<section root=\"src\">\n<file name=\"ejb/Bean.java\" />\n<file name=\"descriptor.xml\" type=\"ejbdd\" />\n"
                + "</section>\n</project>\n");

        assertEquals(0, run(Main.class, "-v", "beans.jproject"), output);
        try (JarFile jar = new JarFile(new File(dir, "beans.jar"))) {
            assertNotNull(jar.getEntry("ejb/Bean.class"));
            assertNotNull(jar.getEntry("META-INF/ejb-jar.xml"));
            assertNotNull(jar.getEntry("META-INF/MANIFEST.MF"));
        }
    }

    @Test
    void missingProjectFileAndFailedCompileGiveTheirExitCodes() throws Exception {
        // Exit code 1 means the project file does not exist and 2 means a compile error; the
        // failed build leaves no jar.
        assertEquals(1, run(Main.class, "nothing"), output);
        assertTrue(output.contains("project file not found"), output);

        write("src/bad/Broken.java", "package bad;\npublic class Broken { int x = ; }\n");
        write("broken.jproject", "<?xml version=\"1.0\" ?>\n<project name=\"broken\">\n"
                + "<section root=\"src\">\n<file name=\"bad/Broken.java\" />\n</section>\n</project>\n");
        assertEquals(2, run(Main.class, "broken"), output);
        assertTrue(output.contains("Build failed"), output);
        assertFalse(new File(dir, "broken.jar").exists());
    }

    @Test
    void grammarAndIdlEntriesGenerateTheSourcesTheProjectCompiles() throws Exception {
        // A minimal JavaCC grammar. The section also lists the Java files generated from it, so
        // they are compiled with the project.
        write("grammar/Calc.jj", "PARSER_BEGIN(Calc)\npackage calc;\npublic class Calc { }\nPARSER_END(Calc)\n"
                + "TOKEN : { < NUM: ([\"0\"-\"9\"])+ > }\nvoid num() : { } { <NUM> }\n");
        // The IDL struct Geo::Point becomes Geo/Point.java, which is listed under the section
        // rooted at the project folder itself.
        write("idl/geo.idl", "module Geo { struct Point { long x; long y; }; };\n");
        write("calc.jproject", "<?xml version=\"1.0\" ?>\n<project name=\"calc\">\n"
                + "<section root=\"grammar\">\n<file name=\"Calc.jj\" type=\"jj\" />\n<file name=\"Calc.java\" />\n"
                + "<file name=\"CalcConstants.java\" />\n<file name=\"CalcTokenManager.java\" />\n<file name=\"Token.java\" />\n"
                + "<file name=\"ParseException.java\" />\n<file name=\"SimpleCharStream.java\" />\n"
                + "<file name=\"TokenMgrError.java\" />\n</section>\n<section root=\"idl\">\n"
                + "<file name=\"geo.idl\" type=\"idl\" />\n</section>\n<section root=\".\">\n"
                + "<file name=\"Geo/Point.java\" />\n</section>\n</project>\n");
        // the stages' hosts: JavaCC's jar as javacc.home/javacc.jar, the IDL compiler forked
        File javacc = new File(dir, "javacc");
        javacc.mkdirs();
        // The code source of JavaCC's Main locates its jar on the test classpath, and that jar is
        // copied as javacc.jar under javacc.home.
        Files.copy(new File(org.javacc.parser.Main.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toPath(),
                   new File(javacc, "javacc.jar").toPath());
        // These options go to the child JVM: javacc.home for the grammar stage, plus the JacORB
        // IDL parser class and the classpath to run it on.
        properties.addAll(Arrays.asList("-Djavacc.home=" + javacc, "-Didl.class=org.jacorb.idl.parser",
                                        "-Didl.classpath=" + System.getProperty("java.class.path")));

        assertEquals(0, run(Main.class, "calc"), output);
        try (JarFile jar = new JarFile(new File(dir, "calc.jar"))) {
            assertNotNull(jar.getEntry("calc/Calc.class"), output);
            assertNotNull(jar.getEntry("Geo/Point.class"), output);
        }
    }
}
