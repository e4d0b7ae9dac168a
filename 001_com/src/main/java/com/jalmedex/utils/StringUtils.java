package com.jalmedex.utils;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * String helpers. The boolean "trim" argument, where present, makes the method look at the text
 * with leading and trailing white space removed.
 */
public final class StringUtils
{
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * Bytes of randomness in each string from generateRandomString.
     */
    private static final int RANDOM_BYTES = 16;

    private static final SecureRandom random = new SecureRandom();

    private StringUtils()
    {
    }

    /**
     * True when the string is null or has no characters (with trim: no characters other than
     * white space).
     */
    public static boolean isNullOrEmpty(String str, boolean trim)
    {
        if (str == null) {
            return true;
        }
        return (trim ? str.trim() : str).length() == 0;
    }

    /**
     * Null becomes the empty string; any other string is returned (trimmed, with trim).
     */
    public static String normalizeToEmpty(String str, boolean trim)
    {
        if (str == null) {
            return "";
        }
        return trim ? str.trim() : str;
    }

    /**
     * An empty string (with trim: a blank one) becomes null; any other string is returned
     * (trimmed, with trim).
     */
    public static String normalizeToNull(String str, boolean trim)
    {
        if (str == null) {
            return null;
        }
        String result = trim ? str.trim() : str;
        return result.length() == 0 ? null : result;
    }

    /**
     * Null-safe equality: two nulls are equal, null and a string are not.
     */
    public static boolean stringEquals(String str1, String str2)
    {
        return str1 == null ? str2 == null : str1.equals(str2);
    }

    /**
     * Replaces the first occurrence of target in str by replacement, or every occurrence when all
     * is true. The text is taken literally, not as a pattern. A null str gives null.
     */
    public static String replaceString(String str, String target, String replacement, boolean all)
    {
        if (str == null || target == null || target.length() == 0) {
            return str;
        }
        int pos = str.indexOf(target);
        if (pos < 0) {
            return str;
        }
        if (replacement == null) {
            replacement = "";
        }
        StringBuffer result = new StringBuffer(str.length() + 16);
        int start = 0;
        while (pos >= 0) {
            result.append(str.substring(start, pos)).append(replacement);
            start = pos + target.length();
            pos = all ? str.indexOf(target, start) : -1;
        }
        result.append(str.substring(start));
        return result.toString();
    }

    /**
     * The elements of the list as text, separated by separator and enclosed in brackets, e.g.
     * "[a,b]" for a list of "a" and "b" with separator ",".
     */
    public static String getStringList(List list, String separator)
    {
        StringBuffer result = new StringBuffer();
        result.append('[');
        if (list != null) {
            for (Iterator iter = list.iterator(); iter.hasNext();) {
                result.append(iter.next());
                if (iter.hasNext()) {
                    result.append(separator);
                }
            }
        }
        result.append(']');
        return result.toString();
    }

    /**
     * As getStringList(List, String), for an array.
     */
    public static String getStringList(String[] list, String separator)
    {
        List elements = new ArrayList();
        if (list != null) {
            for (int i = 0; i < list.length; i++) {
                elements.add(list[i]);
            }
        }
        return getStringList(elements, separator);
    }

    /**
     * Splits list at each separator character. With trim, each element is trimmed and elements
     * left empty are dropped. A null list gives an empty array.
     */
    public static String[] stringListToArray(String list, char separator, boolean trim)
    {
        List result = new ArrayList();
        if (list != null) {
            int start = 0;
            while (start <= list.length()) {
                int end = list.indexOf(separator, start);
                if (end < 0) {
                    end = list.length();
                }
                String element = list.substring(start, end);
                if (trim) {
                    element = element.trim();
                }
                if (!trim || element.length() > 0) {
                    result.add(element);
                }
                start = end + 1;
            }
        }
        return (String[])result.toArray(new String[result.size()]);
    }

    /**
     * A new random string of hex digits, usable as a session id or ticket.
     */
    public static String generateRandomString()
    {
        byte[] bytes = new byte[RANDOM_BYTES];
        random.nextBytes(bytes);
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            chars[2 * i] = HEX[(bytes[i] >> 4) & 0xf];
            chars[2 * i + 1] = HEX[bytes[i] & 0xf];
        }
        return new String(chars);
    }

    /**
     * Lays out a toString() text of the form "Name[a=1,b=Other[c=2]]" on several lines: a line
     * break follows each '[' and ',' (dropping the spaces after it) and precedes each ']', and
     * nested brackets are indented by two spaces per level. Text inside quotes is copied as it is.
     */
    public static String formatString(String str)
    {
        if (str == null) {
            return null;
        }
        StringBuffer result = new StringBuffer(str.length() * 2);
        int depth = 0;
        char quote = 0;
        boolean lineStart = false;
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (lineStart && c == ' ') {
                // spaces after an inserted line break are dropped
                continue;
            }
            lineStart = false;
            if (quote != 0) {
                result.append(c);
                if (c == quote) {
                    quote = 0;
                }
                continue;
            }
            switch (c) {
                case '\'':
                case '"':
                    quote = c;
                    result.append(c);
                    break;
                case '[':
                    result.append(c);
                    depth++;
                    newLine(result, depth);
                    lineStart = true;
                    break;
                case ',':
                    result.append(c);
                    newLine(result, depth);
                    lineStart = true;
                    break;
                case ']':
                    if (depth > 0) {
                        depth--;
                    }
                    newLine(result, depth);
                    result.append(c);
                    break;
                default:
                    result.append(c);
            }
        }
        return result.toString();
    }

    private static void newLine(StringBuffer buf, int depth)
    {
        buf.append('\n');
        for (int i = 0; i < depth; i++) {
            buf.append("  ");
        }
    }
}
