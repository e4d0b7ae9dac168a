package com.jalmedex.xml.utils;

import org.apache.xerces.util.XMLChar;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.TransformerFactory;

/**
 * XML text helpers: escaping, XML Schema white space handling, XML name checks and XML to Java
 * name conversion.
 */
public final class XmlUtils
{
    private static final String[] JAVA_KEYWORDS = {
        "abstract", "assert", "boolean", "break", "byte", "case", "catch", "char", "class",
        "const", "continue", "default", "do", "double", "else", "enum", "extends", "false",
        "final", "finally", "float", "for", "goto", "if", "implements", "import", "instanceof",
        "int", "interface", "long", "native", "new", "null", "package", "private", "protected",
        "public", "return", "short", "static", "strictfp", "super", "switch", "synchronized",
        "this", "throw", "throws", "transient", "true", "try", "void", "volatile", "while"};

    private static boolean jaxpInitialised;

    private XmlUtils()
    {
    }

    /**
     * Escapes the markup characters of the text, so that it can stand as character data or as a
     * quoted attribute value: '&amp;', '&lt;', '&gt;', '"' and '\'' become entity references.
     * Null is returned as null.
     *
     * @throws IllegalArgumentException if the text holds a character XML 1.0 does not allow
     *         (a control character other than tab, line feed and carriage return, U+FFFE, U+FFFF
     *         or an unpaired surrogate)
     */
    public static String cleanString(String str)
    {
        if (str == null) {
            return null;
        }
        StringBuffer result = null;
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            String replacement;
            switch (c) {
                case '&': replacement = "&amp;"; break;
                case '<': replacement = "&lt;"; break;
                case '>': replacement = "&gt;"; break;
                case '"': replacement = "&quot;"; break;
                case '\'': replacement = "&apos;"; break;
                default:
                    replacement = null;
                    if (!isXmlChar(str, i)) {
                        throw new IllegalArgumentException("character 0x"
                            + Integer.toHexString(c) + " at offset " + i + " is not allowed in XML");
                    }
                    if (Character.isHighSurrogate(c)) {
                        // a valid pair: both halves are copied together
                        if (result != null) {
                            result.append(c).append(str.charAt(i + 1));
                        }
                        i++;
                        continue;
                    }
            }
            if (replacement != null) {
                if (result == null) {
                    result = new StringBuffer(str.length() + 16);
                    result.append(str.substring(0, i));
                }
                result.append(replacement);
            }
            else if (result != null) {
                result.append(c);
            }
        }
        return result == null ? str : result.toString();
    }

    /**
     * True if the character at index is an XML 1.0 Char; a high surrogate counts when a low
     * surrogate follows it.
     */
    private static boolean isXmlChar(String str, int index)
    {
        char c = str.charAt(index);
        if (c >= 0x20 && c <= 0xD7FF) {
            return true;
        }
        if (c == 0x9 || c == 0xA || c == 0xD) {
            return true;
        }
        if (c >= 0xE000 && c <= 0xFFFD) {
            return true;
        }
        return Character.isHighSurrogate(c) && index + 1 < str.length()
            && Character.isLowSurrogate(str.charAt(index + 1));
    }

    /**
     * XML Schema whiteSpace "replace": each tab, line feed and carriage return becomes a space.
     */
    public static String replaceWhitespace(String value)
    {
        if (value == null) {
            return null;
        }
        return value.replace('\t', ' ').replace('\n', ' ').replace('\r', ' ');
    }

    /**
     * XML Schema whiteSpace "collapse": after "replace", runs of spaces become one space and
     * leading and trailing spaces are removed.
     */
    public static String collapseWhitespace(String value)
    {
        if (value == null) {
            return null;
        }
        StringBuffer result = new StringBuffer(value.length());
        boolean pendingSpace = false;
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == ' ' || c == '\t' || c == '\n' || c == '\r') {
                pendingSpace = result.length() > 0;
            }
            else {
                if (pendingSpace) {
                    result.append(' ');
                    pendingSpace = false;
                }
                result.append(c);
            }
        }
        return result.toString();
    }

    /**
     * True if the text is an XML 1.0 NCName (a Name without colons).
     */
    public static boolean isValidNCName(String name)
    {
        return name != null && XMLChar.isValidNCName(name);
    }

    /**
     * True if the text is an XML 1.0 Name.
     */
    public static boolean isValidName(String name)
    {
        return name != null && XMLChar.isValidName(name);
    }

    /**
     * True if the text is an XML 1.0 Nmtoken.
     */
    public static boolean isValidNmtoken(String name)
    {
        return name != null && XMLChar.isValidNmtoken(name);
    }

    /**
     * "{namespace}local", or just "local" when the namespace is empty. Null gives null.
     */
    public static String qnameToString(QName name)
    {
        if (name == null) {
            return null;
        }
        String ns = name.getNamespaceURI();
        if (ns == null || ns.length() == 0) {
            return name.getLocalPart();
        }
        return "{" + ns + "}" + name.getLocalPart();
    }

    /**
     * Converts an XML name to a Java identifier. Characters that cannot appear in a Java
     * identifier ('-', '.', ':', ...) are dropped and the letter after them is upper-cased, so
     * "get-stock.quote" gives "getStockQuote". With capitalize TRUE the first letter is
     * upper-cased, with FALSE lower-cased, with null kept. A name that starts with a digit or
     * that is a Java keyword gets a leading '_'.
     */
    public static String xmlToJavaName(String name, Boolean capitalize)
    {
        StringBuffer result = new StringBuffer(name.length());
        boolean upperNext = false;
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (!Character.isJavaIdentifierPart(c) || c == '$') {
                upperNext = result.length() > 0;
                continue;
            }
            if (upperNext) {
                c = Character.toUpperCase(c);
                upperNext = false;
            }
            result.append(c);
        }
        if (result.length() > 0 && capitalize != null) {
            char first = result.charAt(0);
            result.setCharAt(0, capitalize.booleanValue() ? Character.toUpperCase(first)
                                                           : Character.toLowerCase(first));
        }
        if (result.length() == 0 || !Character.isJavaIdentifierStart(result.charAt(0))) {
            result.insert(0, '_');
        }
        String javaName = result.toString();
        for (int i = 0; i < JAVA_KEYWORDS.length; i++) {
            if (JAVA_KEYWORDS[i].equals(javaName)) {
                return "_" + javaName;
            }
        }
        return javaName;
    }

    /**
     * Fixes the JAXP factory implementations for the rest of the run: for each of the document
     * builder, SAX parser and transformer factories whose system property is not set, the property
     * is set to the implementation JAXP finds now, so later lookups skip the service search and all
     * parts of the program use the same parser. Runs once; later calls do nothing.
     */
    public static synchronized void initJaxpSettings()
    {
        if (jaxpInitialised) {
            return;
        }
        jaxpInitialised = true;
        if (System.getProperty("javax.xml.parsers.DocumentBuilderFactory") == null) {
            System.setProperty("javax.xml.parsers.DocumentBuilderFactory",
                               DocumentBuilderFactory.newInstance().getClass().getName());
        }
        if (System.getProperty("javax.xml.parsers.SAXParserFactory") == null) {
            System.setProperty("javax.xml.parsers.SAXParserFactory",
                               SAXParserFactory.newInstance().getClass().getName());
        }
        if (System.getProperty("javax.xml.transform.TransformerFactory") == null) {
            System.setProperty("javax.xml.transform.TransformerFactory",
                               TransformerFactory.newInstance().getClass().getName());
        }
    }
}
