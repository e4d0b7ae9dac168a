package com.jalmedex.capeconnect.wsdl.generator.classinfo;

/**
 * Conversions between class file type descriptors ("I", "Ljava/lang/String;", "[J") and Java
 * names.
 */
public final class ClassInfoUtils {

    private ClassInfoUtils() {
    }

    /** The first complete type descriptor at the start of s, e.g. "I" for "ILjava/lang/String;". */
    public static String typeFromString(String s) {
        int i = 0;
        while (s.charAt(i) == '[') i++;
        if (s.charAt(i) == 'L') {
            return s.substring(0, s.indexOf(';', i) + 1);
        }
        return s.substring(0, i + 1);
    }

    /** "int", "java.lang.String", "long[][]" for the descriptors I, Ljava/lang/String; and [[J. */
    public static String typeToFriendlyName(String type) {
        int dims = 0;
        while (type.charAt(dims) == '[') dims++;
        String name;
        switch (type.charAt(dims)) {
            case 'B': name = "byte"; break;
            case 'C': name = "char"; break;
            case 'D': name = "double"; break;
            case 'F': name = "float"; break;
            case 'I': name = "int"; break;
            case 'J': name = "long"; break;
            case 'S': name = "short"; break;
            case 'Z': name = "boolean"; break;
            case 'V': name = "void"; break;
            case 'L': name = type.substring(dims + 1, type.length() - 1).replace('/', '.'); break;
            default: name = type.substring(dims);
        }
        StringBuffer sb = new StringBuffer(name);
        for (int i = 0; i < dims; i++) sb.append("[]");
        return sb.toString();
    }

    /** The descriptor of a class: int.class gives "I", String[].class gives "[Ljava/lang/String;". */
    public static String classToName(Class c) {
        if (c.isArray()) return "[" + classToName(c.getComponentType());
        if (c == Integer.TYPE) return "I";
        if (c == Long.TYPE) return "J";
        if (c == Boolean.TYPE) return "Z";
        if (c == Byte.TYPE) return "B";
        if (c == Character.TYPE) return "C";
        if (c == Short.TYPE) return "S";
        if (c == Float.TYPE) return "F";
        if (c == Double.TYPE) return "D";
        if (c == Void.TYPE) return "V";
        return "L" + c.getName().replace('.', '/') + ";";
    }
}
