/*
 * Stand-in for com.orbware.jml.codegen.JMLCodeGen, part of the maker's older in-house Java source model
 * and code writer (not served by any registry). Written from its callers in 002_com
 * (capeconnect.soap.proxy.generate.Wsdl2Java).
 */
package com.orbware.jml.codegen;

import com.orbware.jml.dom.JMLCallable;
import com.orbware.jml.dom.JMLClass;
import com.orbware.jml.dom.JMLConstructor;
import com.orbware.jml.dom.JMLField;
import com.orbware.jml.dom.JMLMethod;
import com.orbware.jml.dom.JMLParameter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

/** Writes a JMLClass as a Java source file. */
public class JMLCodeGen {

    /**
     * Writes the class to outputDir/&lt;package dirs&gt;/&lt;Name&gt;.java.
     * @return the file written
     */
    public static File writeClass(JMLClass cls, File outputDir) throws IOException {
        String pkg = cls.getPackageName();
        File dir = (pkg == null) ? outputDir : new File(outputDir, pkg.replace('.', File.separatorChar));
        dir.mkdirs();
        File file = new File(dir, cls.getName() + ".java");
        IndentPrintWriter out = new IndentPrintWriter(new FileWriter(file));
        try {
            write(cls, out);
        } finally {
            out.close();
        }
        return file;
    }

    /** Writes the source of the class. */
    public static void write(JMLClass cls, IndentPrintWriter out) {
        if (cls.getPackageName() != null) {
            out.println("package " + cls.getPackageName() + ";");
            out.println();
        }
        writeJavaDoc(cls.getJavaDoc(), out);
        boolean isInterface = cls.isInterface();
        out.print("public " + (isInterface ? "interface " : "class ") + cls.getName());
        if (!isInterface && cls.getSuperclass() != null) {
            out.print(" extends " + cls.getSuperclass());
        }
        List<String> impls = cls.getImplements();
        if (!impls.isEmpty()) {
            out.print(isInterface ? " extends " : " implements ");
            out.print(String.join(", ", impls));
        }
        out.println(" {");
        out.indent();
        if (!isInterface) {
            for (Iterator<JMLField> it = cls.getFields().iterator(); it.hasNext();) {
                JMLField field = it.next();
                out.println();
                out.println(modifiers(field.isPublic(), field.isStatic()) + field.getType() + " " + field.getName() + ";");
            }
            for (Iterator<JMLConstructor> it = cls.getConstructors().iterator(); it.hasNext();) {
                JMLConstructor ctor = it.next();
                out.println();
                out.print(modifiers(ctor.isPublic(), false) + cls.getName());
                writeCallable(ctor, false, out);
            }
        }
        for (Iterator<JMLMethod> it = cls.getMethods().iterator(); it.hasNext();) {
            JMLMethod method = it.next();
            if (isInterface && method.isStatic()) {
                continue;
            }
            out.println();
            out.print(isInterface ? "public " : modifiers(method.isPublic(), method.isStatic()));
            out.print(method.getReturnType() + " " + method.getName());
            writeCallable(method, isInterface, out);
        }
        out.outdent();
        out.println("}");
    }

    private static String modifiers(boolean isPublic, boolean isStatic) {
        return (isPublic ? "public " : "private ") + (isStatic ? "static " : "");
    }

    private static void writeCallable(JMLCallable callable, boolean declarationOnly, IndentPrintWriter out) {
        out.print("(");
        List<JMLParameter> params = callable.getParameters();
        for (int i = 0; i < params.size(); i++) {
            JMLParameter p = params.get(i);
            out.print((i > 0 ? ", " : "") + p.getType() + " " + p.getName());
        }
        out.print(")");
        List<String> exceptions = callable.getExceptions();
        if (!exceptions.isEmpty()) {
            out.print(" throws " + String.join(", ", exceptions));
        }
        if (declarationOnly) {
            out.println(";");
            return;
        }
        out.println(" {");
        out.indent();
        String body = callable.getMethodBodyText();
        if (body != null && body.length() > 0) {
            out.print(body.endsWith("\n") ? body : body + "\n");
        }
        out.outdent();
        out.println("}");
    }

    private static void writeJavaDoc(String javaDoc, IndentPrintWriter out) {
        if (javaDoc == null) {
            return;
        }
        out.println("/**");
        String[] lines = javaDoc.split("\n");
        for (int i = 0; i < lines.length; i++) {
            out.println(" * " + lines[i].trim());
        }
        out.println(" */");
    }
}
