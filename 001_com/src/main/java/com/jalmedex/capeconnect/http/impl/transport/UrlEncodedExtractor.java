/*
 * Splits a query string of name=value pairs, separated by '&' or ';', into part values ordered
 * like the input's arguments. The constructor maps each argument's part name to its position, and
 * the static parser looks up every name in that map. Unknown names are rejected, and names that
 * never appear leave their slot null. Matching outer quotes are removed from each value before it
 * is URL-decoded as UTF-8. The verb and path passed to the instance method do not affect the
 * result.
 */
package com.jalmedex.capeconnect.http.impl.transport;

import com.jalmedex.capeconnect.application.metadata.ArgumentInfo;
import com.jalmedex.capeconnect.application.metadata.InputOutputInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

class UrlEncodedExtractor implements PartExtractor
{
    
    public UrlEncodedExtractor(InputOutputInfo ioInfo)
    {
        m_ioInfo = ioInfo;
        ArgumentInfo[] args = ioInfo.getArgs();
        for (int i = 0; i < args.length; i++)
            m_order.put(args[i].getPartName(), new Integer(i));
    }

    public String[] getValuesForParts(String verb, String contextPath, String queryString)
    {
        return UrlEncodedExtractor.getValuesForParts(m_order, queryString);
    }
    
    static String[] getValuesForParts(Map order, String url)
    {
        // Slots start null and are filled only for names found in the string; a repeated name
        // keeps its last value.
        String[] result = new String[order.size()];
        // Delimiters come back as tokens, so the loop sees name, delimiter, value and delimiter in
        // turn; for example "a=1;b=" yields a, =, 1, ;, b, =.
        StringTokenizer tokenizer = new StringTokenizer(url, "&;=", true);
        while (tokenizer.hasMoreTokens())
        {
            String name = tokenizer.nextToken();
            // Every token in name position must be a known part name, including a stray delimiter,
            // as the second '&' in "a=1&&b=2".
            Integer index = (Integer) order.get(name);
            if (index == null)
                throw new IllegalArgumentException("invalid parameter '"+name+"'");

            String value = null;
            // A name that ends the string with nothing after it is skipped here, so its slot stays
            // null.
            if (tokenizer.hasMoreTokens())
            {
                String token = tokenizer.nextToken();
                if ("&".equals(token) || ";".equals(token))
                {
                    // No '=' so use empty string
                    value = "";
                }
                else if ("=".equals(token))
                {
                    if (tokenizer.hasMoreTokens())
                    {
                        token = tokenizer.nextToken();
                        if ("&".equals(token) || ";".equals(token))
                        {
                            // empty parameter
                            value = "";
                        }
                        else
                        {
                            // Quotes are stripped before decoding, so "x='a%20b'" gives a b, while
                            // encoded quotes such as %27 stay in the value as quote characters.
                            value = token;
                            // strip matching surrounding quotes
                            if ( (value.length() > 1) &&
                                 ((value.charAt(0) == '\'') || (value.charAt(0) == '"')) &&
                                 (value.charAt(0) == value.charAt(value.length() - 1)) )
                                {
                                    value = value.substring(1, value.length() - 1);
                                }
                            
                            // After a value the next token must be a separator, so "a=b=c" is
                            // rejected at the second '='.
                            if (tokenizer.hasMoreTokens())
                            {
                                token = tokenizer.nextToken();
                                if ("&".equals(token) || ";".equals(token))
                                {
                                    // ok
                                }
                                else
                                {
                                    throw new IllegalArgumentException(
                                        "invalid query string at token '"+token+"', expected '&' or ';'");
                                }
                            }
                        }
                    }
                    else
                    {
                        // empty tag
                        value = "";
                    }
                }
                try
                {
                    result[index.intValue()] = URLDecoder.decode(value, "UTF-8");
                } 
                catch (UnsupportedEncodingException ex)
                {
                    // UTF-8 always supported
                }
            }
        }
        
        return result;
    }
    
    
    public InputOutputInfo getInputOutputInfo()
    {
        return m_ioInfo;
    }
    
    
    private final InputOutputInfo m_ioInfo;
    private Map m_order = new HashMap();
}
