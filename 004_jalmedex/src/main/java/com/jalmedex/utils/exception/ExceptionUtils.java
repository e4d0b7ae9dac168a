package com.jalmedex.utils.exception;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionUtils
{
    /**
     * Returns a String representation of the stack dump of a Throwable.
     */
    public static String stackTraceToString(Throwable aTh)
    {
        // This is only the initial capacity; the writer grows as needed.
        StringWriter _sw = new StringWriter(1000); /* good guess about how big the buffer will need to be */
        PrintWriter _pw = new PrintWriter(_sw);
        aTh.printStackTrace(_pw);
        _pw.flush();
        return _sw.toString();
    }

    /**
     * This method will check for the Java version not being newer than 1.3
     */
    public static boolean isJdkLessThan14()
    {
        // If the property is missing or cannot be read, the exception is swallowed and the JDK is
        // treated as older than 1.4.
        try
        {
            String _javaVersion = System.getProperty("java.version");
            return _javaVersion.startsWith("1.3") || _javaVersion.startsWith("1.2");
        }
        catch (Exception exc)
        {
        }
        return true;
    }
}
