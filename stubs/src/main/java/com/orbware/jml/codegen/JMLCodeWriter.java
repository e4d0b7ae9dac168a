/*
 * Stand-in for com.orbware.jml.codegen.JMLCodeWriter, part of the maker's older in-house Java source model
 * and code writer (not served by any registry). Written from its callers in 002_com
 * (capeconnect.soap.proxy.generate.Wsdl2Java).
 */
package com.orbware.jml.codegen;

import com.orbware.jml.dom.JMLCallable;

import java.io.StringWriter;

/** Writes the body of a method or constructor; close() stores the text in it. */
public class JMLCodeWriter extends IndentPrintWriter {

    private final JMLCallable callable;
    private final StringWriter text;

    public JMLCodeWriter(JMLCallable callable) {
        this(callable, new StringWriter());
    }

    private JMLCodeWriter(JMLCallable callable, StringWriter text) {
        super(text);
        this.callable = callable;
        this.text = text;
    }

    public void close() {
        flush();
        callable.setMethodBodyText(text.toString());
        super.close();
    }
}
