package com.jalmedex.capeconnect.wsdl.generator.corba.types;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Gives the Java class names that the IDL-to-Java mapping (and so the IDL compiler that builds
 * the stubs) uses for IDL names: modules become packages, a type nested in an interface, struct,
 * union or exception goes into the package "&lt;Container&gt;Package", and a name that is a Java
 * keyword gets a leading underscore.
 */
public class CorbaClassNameFinder
{
    private static final Set JAVA_KEYWORDS = new HashSet(Arrays.asList(new String[] {
        "abstract", "assert", "boolean", "break", "byte", "case", "catch", "char", "class", "const",
        "continue", "default", "do", "double", "else", "enum", "extends", "final", "finally",
        "float", "for", "goto", "if", "implements", "import", "instanceof", "int", "interface",
        "long", "native", "new", "package", "private", "protected", "public", "return", "short",
        "static", "strictfp", "super", "switch", "synchronized", "this", "throw", "throws",
        "transient", "try", "void", "volatile", "while", "true", "false", "null",
        "clone", "equals", "finalize", "getClass", "hashCode", "notify", "notifyAll", "toString",
        "wait"
    }));

    private static final String HELPER = "Helper";

    /**
     * @param name IDL name with '.' between the scopes, e.g. "Bank.Account"
     * @param nested true when the type sits in an interface, struct, union or exception
     * @param isTypedef true for the name of a typedef (its Helper and Holder carry that name)
     */
    public String getClassName(String name, boolean nested, boolean isTypedef)
    {
        return getClassName(name, nested, isTypedef, '.');
    }

    /**
     * As getClassName(String, boolean, boolean), with the scopes of name separated by separator.
     */
    public String getClassName(String name, boolean nested, boolean isTypedef, char separator)
    {
        String n = name;
        while (n.length() > 0 && n.charAt(0) == separator)
            n = n.substring(1);
        String[] parts = split(n, separator);
        StringBuffer sb = new StringBuffer(n.length() + 16);
        for (int i = 0; i < parts.length; i++) {
            if (i > 0)
                sb.append('.');
            sb.append(mapIdentifier(parts[i]));
            if (nested && i == parts.length - 2)
                sb.append("Package");
        }
        return sb.toString();
    }

    /**
     * "IDL:Bank/Account:1.0" with prefix "com.acme." gives "com.acme.Bank.Account".
     */
    public String getClassNameFromId(String prefix, String typeId)
    {
        String path = typeId;
        if (path.startsWith("IDL:"))
            path = path.substring(4);
        int colon = path.lastIndexOf(':');
        if (colon >= 0)
            path = path.substring(0, colon);
        // a "#pragma prefix" in the IDL puts a domain before the scopes (e.g. "omg.org/")
        int dot = path.indexOf('/');
        if (dot > 0 && path.substring(0, dot).indexOf('.') >= 0)
            path = path.substring(dot + 1);
        String className = getClassName(path, false, false, '/');
        if (prefix == null || prefix.length() == 0)
            return className;
        return prefix.endsWith(".") ? prefix + className : prefix + "." + className;
    }

    /** The Helper class of the type with that repository id. */
    public String getHelperNameFromId(String prefix, String typeId)
    {
        return getClassNameFromId(prefix, typeId) + HELPER;
    }

    private static String mapIdentifier(String id)
    {
        return JAVA_KEYWORDS.contains(id) ? "_" + id : id;
    }

    private static String[] split(String s, char sep)
    {
        java.util.List l = new java.util.ArrayList();
        int start = 0;
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == sep) {
                l.add(s.substring(start, i));
                start = i + 1;
            }
        }
        l.add(s.substring(start));
        return (String[]) l.toArray(new String[l.size()]);
    }
}
