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
 * Client-side cookie cache. Cookies are grouped under the context key authority+path, and each
 * cookie is stored as both key and value.
 */
public class CookieHandler {
    /**
     * Loads the class once into cookieHandlerClass; the logger below reuses the stored value.
     */
    private static final I18NHelper resources = I18NHelper.getInstance(
            (CookieHandler.cookieHandlerClass == null)
            ? (CookieHandler.cookieHandlerClass = classForName("com.jalmedex.capeconnect.transport.http.client.CookieHandler"))
            : CookieHandler.cookieHandlerClass
    );
    private static final Logger logger = LogControl.getLogger(
            (CookieHandler.cookieHandlerClass == null)
            ? (CookieHandler.cookieHandlerClass = classForName("com.jalmedex.capeconnect.transport.http.client.CookieHandler"))
            : CookieHandler.cookieHandlerClass
    );

    /**
     * Map of all cookie within a given authority and path.
     */
    private Map cookieCntxtList = new HashMap();

    /**
     * Set the Cookie and Cookie2 headers of theHeaders from the cached cookies.
     * Cookies that should be sent are selected from the cache according to the theUrl criteria.
     *
     * @param theHeaders    - headers of the outgoing request, into which the cookie headers are set.
     * @param theUrl        - theUrl of the current request. Used to select the cookie set that is send.
     */
    public void setCookies(CCMessageHeaders theHeaders, URL theUrl) {
        // The key is authority plus path, with no query. For example, "host:8080" + "/svc" gives
        // "host:8080/svc", and only cookies stored under that exact string are considered. The
        // authority includes any user info.
        Map _cookieList = getList(theUrl.getAuthority() + theUrl.getPath());
        synchronized(_cookieList) {
        int _length = _cookieList.size();
        
        if(_length > 0) {
            Iterator _enum = _cookieList.keySet().iterator();
            // Capacity is a guess of 100 characters per cookie; the buffers grow if needed.
            StringBuffer _sb1 = new StringBuffer(_length * 100);
            StringBuffer _sb2 = new StringBuffer(_length * 100);

            while(_enum.hasNext()) {
                Cookie _cookie = (Cookie) _enum.next();

                // Cookie2 instances go to the Cookie2 header and everything else goes to Cookie,
                // so this test must come before the plain branch.
                if(_cookie instanceof Cookie2) {
                    Cookie2 _cookie2 = (Cookie2) _cookie;

                    if(_cookie2.sendWith(theUrl)) {
                        // Each entry is followed by "; ", so external forms a=1 and b=2 give "a=1;
                        // b=2; ", with the separator also at the end.
                        _sb2.append(_cookie2.toExternalForm()).append("; ");
                    }
                } else {
                    if(_cookie.sendWith(theUrl)) {
                        _sb1.append(_cookie.toExternalForm()).append("; ");
                    }
                }
            }

            // A header is only set when at least one cookie passed sendWith.
            if(_sb1.length() > 0) {
                theHeaders.setHeader("Cookie", _sb1.toString());
            }

            if(_sb2.length() > 0) {
                theHeaders.setHeader("Cookie2", _sb2.toString());
            }
        }
        }
    }

    /**
     * Handle the new cookies, if any, from the response headers of the
     * requested url. Only cookies that have not expired are added.
     *
     * @param theHeaders    - The headers containing the Set-Cookie and/or Set-Cookie2
     * field(s) of the requested URL.
     * @param theUrl        - The URL that was requested.
     */
    public void handleCookies(CCMessageHeaders theHeaders, URL theUrl) throws TransportException {
        // Either header may be absent; handleCookie ignores a null value.
        handleCookie(theHeaders.getHeader("Set-Cookie"), false, theUrl);
        handleCookie(theHeaders.getHeader("Set-Cookie2"), true, theUrl);
    }

    /**
     * Handle the cookie in the passed in header field. If the cookie has not expired,
     * add it to the cookie cache. Otherwise, if the cookie for the given URL exists, remove it from
     * the cache.
     *
     * @param theCookieHeader   - The cookie value.
     * @param cookie2           - boolean value which is set to true if the given theCookieHeader
     * was for Cookie2 and thus consists a Cookie2; otherwise set to false.
     *
     * @param theUrl            - The requested URL, which is used to populate the cache.
     */
    protected void handleCookie(String theCookieHeader, boolean cookie2, URL theUrl)
    throws TransportException {
        if(theCookieHeader == null) {
            return;
        }

        Cookie[] cookies = null;

        try {
            if(cookie2) {
                cookies = Cookie2.parse(theCookieHeader, theUrl);
            } else {
                cookies = Cookie.parse(theCookieHeader, theUrl);
            }
        }
        catch(ProtocolException e) {
            logger.error(resources.msg("cookiehandler.error.parsing"), e);
            return;
        }

        if(logger.isDebugEnabled()) {
            logger.debug("Cookie: Received and parsed " + cookies.length + " cookies:");

            for(int idx = 0; idx < cookies.length; idx++) {
                logger.debug("Cookie: Cookie " + idx + ": " + cookies[idx]);
            }
        }

        Map cookie_list = getList(theUrl.getAuthority() + theUrl.getPath());

        // addCookie and removeCookie fetch this same map through getList, so their changes happen
        // under this lock.
        synchronized(cookie_list) {
            for(int idx = 0; idx < cookies.length; idx++) {
                // Matching relies on Cookie equality, because the parsed cookie is used as the
                // lookup key.
                Cookie cookie = (Cookie) cookie_list.get(cookies[idx]);

                // An expired cookie only removes a stored equal one, and an expired cookie with no
                // stored match is dropped. A live one is stored, replacing any equal entry.
                if(cookie != null && cookies[idx].hasExpired()) {
                    logger.info(resources.msg("cookiehandler.info.cookie.expired", cookie));

                    removeCookie(cookie, theUrl);
                } else if(!cookies[idx].hasExpired()) {
                    addCookie(cookies[idx], theUrl);
                }
            }
        }
    }

    /**
     * Add the cookie to the cache.
     *
     * @param cookie    - cookie to be added to the cache.
     * @param theUrl    - The requested url, which is used to populate the cache.
     */
    protected void addCookie(Cookie cookie, URL theUrl) {
        Map cookie_list = getList(theUrl.getAuthority() + theUrl.getPath());

        // Stored as its own value so a lookup with an equal cookie returns the cached instance.
        cookie_list.put(cookie, cookie);
    }

    /**
     * Remove the cookie from the cache.
     *
     * @param cookie        - cookie to be removed from the cache.
     * @param theUrl        - The requested url, which is used to populate the cache.
     */
    protected void removeCookie(Cookie cookie, URL theUrl) {
        Map cookie_list = getList(theUrl.getAuthority() + theUrl.getPath());

        cookie_list.remove(cookie);
    }

    /**
     * Fetch the list of cookies that belongs to the given URL.
     *
     * @param cntxt        - The context (request) URL.
     *
     * @return A map containing all cookies in the given cntxt.
     *
     * @see java.net.URL
     */
    protected final Map getList(String cntxt) {
        // An unknown context gets an empty map on first lookup, so read-only calls from setCookies
        // also create entries.
        Map list;

        // The check and the insert are one locked step, so concurrent callers for the same key
        // share one map.
        synchronized(cookieCntxtList) {
            list = (Map) cookieCntxtList.get(cntxt);

            if(list == null) {
                list = new HashMap();
                cookieCntxtList.put(cntxt, list);
            }
        }

        return list;
    }

    /**
     * Filled in by the static initializers above. It has no initializer of its own, so that value
     * is not overwritten.
     */
    static Class cookieHandlerClass;

    /**
     * Static initializers cannot throw checked exceptions, so a missing class becomes
     * NoClassDefFoundError.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch(ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
