package com.jalmedex.capeconnect.transport.http.client;

import java.net.ProtocolException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A cookie received in a <code>Set-Cookie</code> header (the original Netscape
 * format) and sent back in a <code>Cookie</code> header.
 * <p>
 * Two cookies are equal when name, domain and path are equal, so a newer cookie
 * replaces an older one in {@link CookieHandler}'s lists.
 */
public class Cookie {

    /** Expiry dates as sent by servers: the Netscape form and the RFC 1123 form. */
    private static final String[] DATE_FORMATS = {
        "EEE, dd-MMM-yyyy HH:mm:ss zzz",
        "EEE, dd MMM yyyy HH:mm:ss zzz",
        "EEE, dd-MMM-yy HH:mm:ss zzz"
    };

    protected String name;
    protected String value;
    protected String domain;
    protected String path;
    /** Expiry time in milliseconds, or -1 for a cookie that lasts as long as the client. */
    protected long expires = -1;
    protected boolean secure;

    protected Cookie(String aName, String aValue, URL theUrl) {
        this.name = aName;
        this.value = aValue;
        this.domain = theUrl.getHost().toLowerCase();
        this.path = defaultPath(theUrl);
    }

    /**
     * Parses the value of a <code>Set-Cookie</code> header.
     *
     * @param setCookieHeader  the header value; several cookies are separated by commas
     * @param theUrl           the URL the response came from
     * @return the cookies of the header
     * @throws ProtocolException if a cookie has no name or a domain the URL's host is not in
     */
    public static Cookie[] parse(String setCookieHeader, URL theUrl) throws ProtocolException {
        List result = new ArrayList();
        List cookies = split(setCookieHeader, ',', true);
        for (int i = 0; i < cookies.size(); i++) {
            List pairs = split((String) cookies.get(i), ';', false);
            if (pairs.isEmpty())
                continue;
            // The value is kept as sent (quotes included), since it is sent back unchanged.
            String first = (String) pairs.get(0);
            int eq = first.indexOf('=');
            if (eq <= 0)
                throw new ProtocolException("bad cookie: " + cookies.get(i));
            Cookie cookie = new Cookie(first.substring(0, eq).trim(), first.substring(eq + 1).trim(), theUrl);
            for (int j = 1; j < pairs.size(); j++) {
                String[] av = nameValue((String) pairs.get(j));
                String attr = av[0].toLowerCase();
                if (attr.equals("expires") && av[1] != null) {
                    cookie.expires = parseDate(av[1]);
                } else if (attr.equals("domain") && av[1] != null) {
                    cookie.domain = av[1].toLowerCase();
                } else if (attr.equals("path") && av[1] != null) {
                    cookie.path = av[1];
                } else if (attr.equals("secure")) {
                    cookie.secure = true;
                }
            }
            if (!domainMatch(theUrl.getHost().toLowerCase(), cookie.domain))
                throw new ProtocolException("cookie domain " + cookie.domain + " does not match host " + theUrl.getHost());
            result.add(cookie);
        }
        return (Cookie[]) result.toArray(new Cookie[result.size()]);
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getDomain() {
        return domain;
    }

    public String getPath() {
        return path;
    }

    public boolean isSecure() {
        return secure;
    }

    /**
     * @return true if the cookie's expiry time has passed
     */
    public boolean hasExpired() {
        return expires != -1 && expires <= System.currentTimeMillis();
    }

    /**
     * @return true if this cookie is to be sent with a request to the given URL
     */
    public boolean sendWith(URL theUrl) {
        if (hasExpired())
            return false;
        if (secure && !"https".equalsIgnoreCase(theUrl.getProtocol()))
            return false;
        if (!domainMatch(theUrl.getHost().toLowerCase(), domain))
            return false;
        String urlPath = theUrl.getPath();
        if (urlPath == null || urlPath.length() == 0)
            urlPath = "/";
        return urlPath.startsWith(path);
    }

    /**
     * @return the form in which the cookie is sent in a <code>Cookie</code> header
     */
    public String toExternalForm() {
        return name + "=" + value;
    }

    public boolean equals(Object o) {
        if (!(o instanceof Cookie))
            return false;
        Cookie other = (Cookie) o;
        return name.equals(other.name) && domain.equals(other.domain) && path.equals(other.path);
    }

    public int hashCode() {
        return name.hashCode() ^ domain.hashCode() ^ path.hashCode();
    }

    public String toString() {
        return getClass().getName() + "[" + toExternalForm() + ";domain=" + domain + ";path=" + path
               + (expires != -1 ? ";expires=" + new Date(expires) : "") + (secure ? ";secure" : "") + "]";
    }

    // ------------------------------------------------------------------------------------------

    /**
     * The default path is the URL's path up to, not including, its last slash ("/" if that is empty).
     */
    protected static String defaultPath(URL theUrl) {
        String p = theUrl.getPath();
        int idx = p == null ? -1 : p.lastIndexOf('/');
        return idx <= 0 ? "/" : p.substring(0, idx);
    }

    /**
     * A host is in a domain when it equals it or ends with it; a domain given with a leading dot
     * matches its sub-domains only.
     */
    protected static boolean domainMatch(String host, String aDomain) {
        if (host.equals(aDomain))
            return true;
        if (aDomain.startsWith("."))
            return host.endsWith(aDomain) || host.equals(aDomain.substring(1));
        return host.endsWith("." + aDomain);
    }

    /**
     * Splits a header value at the separator, not inside quotes. With <code>skipDates</code>, a
     * comma that follows the weekday of an "expires=" date does not split.
     */
    protected static List split(String s, char separator, boolean skipDates) {
        List parts = new ArrayList();
        StringBuffer current = new StringBuffer();
        boolean quoted = false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '"') {
                quoted = !quoted;
            } else if (c == separator && !quoted) {
                if (!(skipDates && isExpiresWeekday(current.toString()))) {
                    String part = current.toString().trim();
                    if (part.length() > 0)
                        parts.add(part);
                    current.setLength(0);
                    continue;
                }
            }
            current.append(c);
        }
        String part = current.toString().trim();
        if (part.length() > 0)
            parts.add(part);
        return parts;
    }

    private static boolean isExpiresWeekday(String soFar) {
        int idx = soFar.toLowerCase().lastIndexOf("expires=");
        if (idx < 0)
            return false;
        String date = soFar.substring(idx + 8).trim();
        return date.length() > 0 && date.indexOf(';') < 0 && date.indexOf(',') < 0;
    }

    /**
     * Splits "name=value" (value unquoted, null if there is no '=').
     */
    protected static String[] nameValue(String pair) {
        int idx = pair.indexOf('=');
        if (idx < 0)
            return new String[] {pair.trim(), null};
        String v = pair.substring(idx + 1).trim();
        if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\""))
            v = v.substring(1, v.length() - 1);
        return new String[] {pair.substring(0, idx).trim(), v};
    }

    private static long parseDate(String date) throws ProtocolException {
        for (int i = 0; i < DATE_FORMATS.length; i++) {
            SimpleDateFormat format = new SimpleDateFormat(DATE_FORMATS[i], Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            try {
                return format.parse(date).getTime();
            } catch (ParseException e) {
                // try the next format
            }
        }
        throw new ProtocolException("bad cookie expiry date: " + date);
    }
}
