package com.jalmedex.capeconnect.transport.inproc;

import com.jalmedex.capeconnect.transport.AbstractEndpoint;
import com.jalmedex.capeconnect.transport.ClientTransport;

/**
 * Endpoint class for url references with the inproc: protocol.
 *
 *                inproc:///<server-name>[/<app-name>]
 *
 * Where:
 *
 *   - server-name is the name of our server, or the empty string
 *   - app-name is the name of a CC2 Application
 *
 * Some examples:
 *
 *   - inproc:///  -> default server
 *   - inproc:///weather -> "weather" application in the default server
 */
public class InProcEndpoint extends AbstractEndpoint
{
    private static final String SCHEME = "inproc:///";
    private String appName;

    public InProcEndpoint(String aUri)
    {
        super (aUri);
    }

    public String getAppName()
    {
        // Parsed once on first use and then cached.
        if (this.appName == null)
        {
            String serverAppPair = getUri().substring(SCHEME.length());

            int sep = serverAppPair.indexOf('/');
            // With no '/', the whole remainder is the app name ("weather" gives "weather").
            // Otherwise the text after the first '/' is used ("srv/weather" gives "weather").
            this.appName = (sep == -1)
                ? serverAppPair
                : serverAppPair.substring(sep + 1); // name usually appears as '/name'
        }
        return this.appName;
    }

    public ClientTransport getClientTransport()
    {
        return InprocTransport.getInstanceFor(this);
    }

    public String getServerName()
    {
        // The text before the first '/' ("srv/weather" gives "srv"); with no '/' the default server "".
        String serverAppPair = getUri().substring(SCHEME.length());
        int sep = serverAppPair.indexOf('/');
        return (sep == -1) ? "" : serverAppPair.substring(0, sep);
    }

    public static String createBaseEndpoint (String aName)
    {
        return "inproc:///" + aName;
    }

    public static String createAppEndpoint (String aBaseEndpoint, String anAppName)
    {
        return aBaseEndpoint + "/" + anAppName;
    }
}
