package com.jalmedex.capeconnect.transport.http.client;

import com.jalmedex.capeconnect.message.CCMessageHeaders;
import com.jalmedex.capeconnect.transport.TransportException;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;

import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Class <code>CookieHandler</code> manages cookies a client interacts with.
 */
public class CookieHandler {

    private static final I18NHelper    resources  = I18NHelper.getInstance(CookieHandler.class);
    private static final Logger        logger     = LogControl.getLogger(CookieHandler.class);

    /**
     * Maps a context key (URL authority plus path) to that context's cookie map, in which each
     * cookie is stored as both key and value. Access to this outer map is guarded by synchronizing
     * on it.
     */
    private Map                        cookieCntxtList = new HashMap();

    public CookieHandler() {
        super();
    }

    /**
     * Set Cookie headers to the HTTP message
     */
    public void setCookies(CCMessageHeaders theHeaders, URL theUrl) {
        String cookieContext;
        // Context key, e.g. authority "host:8080" and path "/svc" give "host:8080/svc". Cookies
        // are looked up only under the exact key they were stored under, so a different path finds
        // a different map.
        cookieContext = theUrl.getAuthority() + theUrl.getPath();

        Map _sharedList = getList(cookieContext);
        Map _cookieList;
        synchronized (_sharedList) {
            _cookieList = new HashMap(_sharedList);
        }

        int _length = _cookieList.size();

        if (_length > 0) {
            // the values: a replaced cookie stays under the key of the one it replaced
            Iterator _enum = _cookieList.values().iterator();

            // Initial capacity assumes about 100 characters per cookie; the buffers grow if that
            // is exceeded.
            StringBuffer _sb1 = new StringBuffer(_length * 100);
            StringBuffer _sb2 = new StringBuffer(_length * 100);

            while (_enum.hasNext()) {
                Cookie _cookie = (Cookie)_enum.next();

                // Cookie2 instances go to the Cookie2 header and all others to Cookie, so one
                // request can carry both headers.
                if (_cookie instanceof Cookie2) {
                    Cookie2 _cookie2 = (Cookie2)_cookie;
                    if (_cookie2.sendWith(theUrl)) {
                        // Every value is followed by "; ", including the last one.
                        _sb2.append(_cookie2.toExternalForm()).append("; ");
                    }
                } else {
                    if (_cookie.sendWith(theUrl)) {
                        _sb1.append(_cookie.toExternalForm()).append("; ");
                    }
                }
            }

            if (_sb1.length() > 0) {
                theHeaders.setHeader("Cookie", _sb1.toString());
            }

            if (_sb2.length() > 0) {
                theHeaders.setHeader("Cookie2", _sb2.toString());
            }
        }
    }

    public void handleCookies(CCMessageHeaders theHeaders, URL theUrl) throws TransportException {
        handleCookie(theHeaders.getHeader("Set-Cookie"), false, theUrl);
        handleCookie(theHeaders.getHeader("Set-Cookie2"), true, theUrl);
    }

    /**
     * Handles incoming cookies from the http response
     *
     * @param setCookieHeader	Value of the Set-Cookie or the Set-Cookie2 header from the http response.
     * @param cookie2			true if the Set-Cookie2 header, otherwise false.
     * @param theURL			The URL which the response was received
     *
     * @throws					TransportException
     */
    protected void handleCookie(String setCookieHeader, boolean cookie2, URL theURL) throws TransportException {

        // A response without this header leaves the stored cookies unchanged.
        if (setCookieHeader == null) return;

        Cookie cookies[] = null;
        try {
            if (cookie2) {
                cookies = Cookie2.parse(setCookieHeader, theURL);
            } else {
                cookies = Cookie.parse(setCookieHeader, theURL);
            }
        } catch (ProtocolException e) {
            // A parse failure is logged, not thrown, so cookies stays null and the method returns
            // below.
            logger.error(resources.msg("cookiehandler.error.parsing"), e);
        }

        // nothing to store if the header could not be parsed
        if (cookies == null) return;

        if (logger.isDebugEnabled()) {
            logger.debug("Cookie: Received and parsed " + cookies.length + " cookies:");
            for (int idx = 0; idx < cookies.length; idx++) {
                logger.debug("Cookie: Cookie " + idx + ": " + cookies[idx]);
            }
        }

        Map cookie_list = getList(theURL.getAuthority()+theURL.getPath());

        // addCookie and removeCookie fetch this same map again through getList, so the whole batch
        // is applied while this map's lock is held.
        synchronized (cookie_list) {
            for (int idx = 0; idx < cookies.length; idx++) {
                Cookie cookie = (Cookie)cookie_list.get(cookies[idx]);
                // An expired cookie removes a stored match. An unexpired one is added or replaces
                // the match. An expired cookie with no stored match is dropped.
                if ((cookie != null) && cookies[idx].hasExpired()) {
                    // The server deleted the cookie
                    logger.info(resources.msg("cookiehandler.info.cookie.expired", cookie));
                    removeCookie(cookie, theURL);
                } else if (!cookies[idx].hasExpired()) {
                    addCookie(cookies[idx], theURL);
                }
            }
        }
    }

    /**
     * Adds a cookie which did not expire yet to the cookie list of the URL's context
     */
    protected void addCookie(Cookie cookie, URL theUrl) {
        Map cookie_list = getList(theUrl.getAuthority()+theUrl.getPath());
        cookie_list.put(cookie, cookie);
    }

    /**
     * Removes an expired cookie from the cookie list of the URL's context
     */
    protected void removeCookie(Cookie cookie, URL theUrl) {
        Map cookie_list = getList(theUrl.getAuthority()+theUrl.getPath());
        cookie_list.remove(cookie);
    }

    /**
     * @return the cookie map of the given context, created if missing
     */
    protected final Map getList(String cntxt) {
        // The lookup and the creation share one lock, so concurrent callers for the same context
        // always get the same map.
        synchronized (cookieCntxtList) {
            Map list = (Map)cookieCntxtList.get(cntxt);
            if (list == null) {
                list = new HashMap();
                cookieCntxtList.put(cntxt, list);
            }

            return list;
        }
    }
}
