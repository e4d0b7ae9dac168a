package com.jalmedex.capeconnect.transport.http.client;

import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * A cookie received in a <code>Set-Cookie2</code> header (RFC 2965) and sent
 * back in a <code>Cookie2</code> header.
 */
public class Cookie2 extends Cookie {

    private String version = "1";
    /** The ports the cookie may be sent to; null for any port. */
    private int[] ports;
    private boolean discard;
    /** Domain and path are sent back only when the server gave them. */
    private boolean domainSet;
    private boolean pathSet;
    private boolean portSet;
    private String portList;

    protected Cookie2(String aName, String aValue, URL theUrl) {
        super(aName, aValue, theUrl);
    }

    /**
     * Parses the value of a <code>Set-Cookie2</code> header.
     *
     * @param setCookieHeader  the header value; several cookies are separated by commas
     * @param theUrl           the URL the response came from
     * @return the cookies of the header
     * @throws ProtocolException if a cookie has no name, a bad attribute or a domain the URL's host is not in
     */
    public static Cookie[] parse(String setCookieHeader, URL theUrl) throws ProtocolException {
        List result = new ArrayList();
        List cookies = split(setCookieHeader, ',', false);
        for (int i = 0; i < cookies.size(); i++) {
            List pairs = split((String) cookies.get(i), ';', false);
            if (pairs.isEmpty())
                continue;
            String[] nv = nameValue((String) pairs.get(0));
            if (nv[0].length() == 0 || nv[1] == null || nv[0].startsWith("$"))
                throw new ProtocolException("bad cookie: " + cookies.get(i));
            Cookie2 cookie = new Cookie2(nv[0], nv[1], theUrl);
            for (int j = 1; j < pairs.size(); j++) {
                String[] av = nameValue((String) pairs.get(j));
                String attr = av[0].toLowerCase();
                if (attr.equals("max-age") && av[1] != null) {
                    try {
                        cookie.expires = System.currentTimeMillis() + Long.parseLong(av[1]) * 1000L;
                    } catch (NumberFormatException e) {
                        throw new ProtocolException("bad Max-Age in cookie: " + cookies.get(i));
                    }
                } else if (attr.equals("domain") && av[1] != null) {
                    String d = av[1].toLowerCase();
                    cookie.domain = d.startsWith(".") || d.equals(theUrl.getHost().toLowerCase()) ? d : "." + d;
                    cookie.domainSet = true;
                } else if (attr.equals("path") && av[1] != null) {
                    cookie.path = av[1];
                    cookie.pathSet = true;
                } else if (attr.equals("port")) {
                    cookie.portSet = true;
                    cookie.portList = av[1];
                    cookie.ports = parsePorts(av[1], theUrl);
                } else if (attr.equals("version") && av[1] != null) {
                    cookie.version = av[1];
                } else if (attr.equals("secure")) {
                    cookie.secure = true;
                } else if (attr.equals("discard")) {
                    cookie.discard = true;
                }
            }
            if (!domainMatch(theUrl.getHost().toLowerCase(), cookie.domain))
                throw new ProtocolException("cookie domain " + cookie.domain + " does not match host " + theUrl.getHost());
            result.add(cookie);
        }
        return (Cookie[]) result.toArray(new Cookie[result.size()]);
    }

    public boolean isDiscard() {
        return discard;
    }

    /**
     * In addition to the checks of {@link Cookie#sendWith}, the URL's port must be one of the
     * cookie's ports when it has a port list.
     */
    public boolean sendWith(URL theUrl) {
        if (!super.sendWith(theUrl))
            return false;
        if (ports == null)
            return true;
        int port = theUrl.getPort() == -1 ? theUrl.getDefaultPort() : theUrl.getPort();
        for (int i = 0; i < ports.length; i++) {
            if (ports[i] == port)
                return true;
        }
        return false;
    }

    public String toExternalForm() {
        StringBuffer sb = new StringBuffer();
        sb.append("$Version=\"").append(version).append("\"; ");
        sb.append(name).append("=\"").append(value).append('"');
        if (pathSet)
            sb.append("; $Path=\"").append(path).append('"');
        if (domainSet)
            sb.append("; $Domain=\"").append(domain).append('"');
        if (portSet) {
            sb.append("; $Port");
            if (portList != null)
                sb.append("=\"").append(portList).append('"');
        }
        return sb.toString();
    }

    /**
     * A Port attribute without a value means the port of the URL.
     */
    private static int[] parsePorts(String list, URL theUrl) throws ProtocolException {
        if (list == null) {
            int port = theUrl.getPort() == -1 ? theUrl.getDefaultPort() : theUrl.getPort();
            return new int[] {port};
        }
        StringTokenizer st = new StringTokenizer(list, ", ");
        int[] result = new int[st.countTokens()];
        for (int i = 0; i < result.length; i++) {
            try {
                result[i] = Integer.parseInt(st.nextToken());
            } catch (NumberFormatException e) {
                throw new ProtocolException("bad Port in cookie: " + list);
            }
        }
        return result;
    }
}
