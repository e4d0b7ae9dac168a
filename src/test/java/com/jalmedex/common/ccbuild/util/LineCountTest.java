/*
 * Builds a small source tree in a temporary folder, runs the line counter's main on it with
 * standard output captured, and checks the printed report for a total and two package counts.
 */
package com.jalmedex.common.ccbuild.util;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LineCountTest {

    @TempDir
    File dir;

    @Test
    void countsNonBlankJavaLinesOfAFolderByPackage() throws Exception {
        File pkg = new File(dir, "src/com/x/tool/deep");
        pkg.mkdirs();
        Files.write(new File(pkg, "A.java").toPath(),
                "package com.x.tool.deep;\n\npublic class A {\n    // note\n}\n".getBytes());
        // B.jad has no package line and two non-blank lines, so it is expected under [default];
        // readme.txt is written only to show that it is left out.
        Files.write(new File(dir, "src/B.jad").toPath(), "class B {\n}\n".getBytes());
        Files.write(new File(dir, "src/readme.txt").toPath(), "not\ncounted\n".getBytes());

        // System.out is restored in the finally block, so a failing main cannot leave later tests
        // printing into this buffer.
        PrintStream saved = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            LineCount.main(new String[] { dir.getPath() });
        } finally {
            System.setOut(saved);
        }
        String out = buf.toString();

        // A.java gives 4 non-blank lines, because its blank second line drops out, and B.jad gives
        // 2, making 6.
        assertTrue(out.contains("\nTotal = 6\n"), out);
        // A.java declares com.x.tool.deep, but its 4 lines are expected under the shorter name
        // com.x.tool.
        assertTrue(out.contains("com.x.tool\t4"), out);
        assertTrue(out.contains("[default]\t2"), out);
    }
}
