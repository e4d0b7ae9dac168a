/*
 * Stand-in for com.orbware.jml.codegen.IndentPrintWriter, part of the maker's older in-house Java source model
 * and code writer (not served by any registry). Written from its callers in 002_com
 * (capeconnect.soap.proxy.generate.Wsdl2Java).
 */
package com.orbware.jml.codegen;

import java.io.PrintWriter;
import java.io.Writer;

/** A PrintWriter that starts each line with the current indentation. */
public class IndentPrintWriter extends PrintWriter {

    private static final String STEP = "    ";

    private int level;
    private boolean lineStart = true;

    public IndentPrintWriter(Writer out) {
        super(out);
    }

    public void indent() {
        level++;
    }

    public void outdent() {
        if (level > 0) {
            level--;
        }
    }

    public void write(String s, int off, int len) {
        for (int i = off; i < off + len; i++) {
            char c = s.charAt(i);
            if (lineStart && c != '\n' && c != '\r') {
                for (int l = 0; l < level; l++) {
                    super.write(STEP, 0, STEP.length());
                }
                lineStart = false;
            }
            super.write(c);
            if (c == '\n') {
                lineStart = true;
            }
        }
    }

    public void println() {
        write("\n", 0, 1);
    }
}
