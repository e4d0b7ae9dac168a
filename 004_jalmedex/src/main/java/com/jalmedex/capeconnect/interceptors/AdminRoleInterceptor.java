package com.jalmedex.capeconnect.interceptors;

import com.jalmedex.capeconnect.application.CallContext;
import com.jalmedex.capeconnect.wscall.WSCall;
import com.jalmedex.capeconnect.wscall.WSCallException;
import com.jalmedex.capeconnect.wscall.WSCallInterceptor;
import com.jalmedex.capeconnect.wscall.WSCallRequest;
import com.jalmedex.capeconnect.wscall.WSCallResponse;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;

import java.security.Principal;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * A <tt>Capecast Server</tt> interceptor that only lets the configured
 * administrator user call protected methods.
 *   <p>
 * A specific user name is configured using the property "administrator.user.name",
 * which user name defaults to "admin" if no property is defined.
 *   <p>
 * Optionally some or all methods can be protected by adding a list of method names
 * to the property "protected.method.names".
 *
 */
public final class AdminRoleInterceptor implements WSCallInterceptor
{
    public static final String CFG_ADMIN_USER_NAME = "administrator.user.name";
    public static final String CFG_METHOD_NAMES = "protected.method.names";

    private static final String DEFAULT_ADMIN_USER_NAME = "admin";
    private static final String WILDCARD = "*";

    /**
     * Each instance's own; it stays "admin" until a configuration supplies a name.
     */
    private String adminUser = DEFAULT_ADMIN_USER_NAME;

    /**
     * null means every method is protected. Otherwise only the names in the set are protected.
     */
    private Set specifiedNames = null;

    /** The logger used by this class */
    protected static final Logger logger = LogControl.getLogger(
        AdminRoleInterceptor.class);

    protected static final I18NHelper resources = I18NHelper.getInstance(
        AdminRoleInterceptor.class);

    /**
     * Constructs a new AdminRoleInterceptor.
     */
    public AdminRoleInterceptor()
    {
    }

    /**
     * @see com.jalmedex.capeconnect.wscall.WSCallInterceptor#init(Map cfg)
     */
    public void init(Map cfg)
    {
        // A null cfg, or a missing key, leaves the earlier values in place.
        if (cfg != null)
        {
            String _adminUser = (String) cfg.get(CFG_ADMIN_USER_NAME);

            if (_adminUser != null)
            {
                adminUser = _adminUser;
            }
            
            String _restrictedMethodParams = (String) cfg.get(CFG_METHOD_NAMES);

            if (_restrictedMethodParams != null)                
            {
                // "*" or "" parse to null, which protects every method.
                specifiedNames = parseNames(_restrictedMethodParams);
            }
        }
    }

    /**
     * Validates using the CallContext whether the caller is the configured admin user. 
     *
     * @see com.jalmedex.capeconnect.wscall.WSCallInterceptor#inbound(WSCallRequest)
     */
    public WSCall inbound(WSCallRequest callRequest) throws WSCallException
    {
        CallContext _context = callRequest.getCallContext();
        String _methodName = callRequest.getMethodInfo().getMethodName();
        Principal _callerPrincipal = _context.getCallerPrincipal();

        // The check is skipped for methods outside the set, whatever the caller.
        if (isProtectedMethod(_methodName) && denyUserAccess(_callerPrincipal))        
        {
            // The message passes a null caller name when there is no principal.
            throw new WSCallException(resources.msg("adminrole-interceptor.access.denied",
                    _methodName,
                    _callerPrincipal != null ? _callerPrincipal.getName() : null,
                    adminUser));
        }

        if (logger.isDebugEnabled())
        {
            logger.info(resources.msg("adminrole-interceptor.access.granted",
                    _methodName,
                    _callerPrincipal != null ? _callerPrincipal.getName() : null,
                    adminUser));
        }

        return callRequest;      
    }

    /**
     * Does nothing.
     * 
     * @see com.jalmedex.capeconnect.wscall.WSCallInterceptor#outbound(WSCallRequest, WSCallResponse)
     */
    public WSCallResponse outbound(WSCallRequest callRequest, WSCallResponse callResponse) throws WSCallException
    {
        return callResponse;
    }

    /**
     * Does nothing.
     * 
     * @see WSCallInterceptor#onError(WSCallRequest, WSCallResponse, Exception)
     */
    public void onError(WSCallRequest callRequest, WSCallResponse callResponse, Exception exception)
    {
    }

    /**
     * Criteria for denial of access.
     *
     * @param principal the caller principal, may be null
     * @return true if access is to be denied
     */
    private boolean denyUserAccess(Principal principal)
    {        
        // An unauthenticated call to a protected method is always denied.
        if (principal == null)
        {
            /*
             * no principal means there should be one
             */
            return true;
        }

        String _caller = principal.getName();
        
        // The name must equal adminUser exactly, case included.
        if (_caller != null && _caller.equals(adminUser))
        {
            /* 
             * grant permission 
             */
            return false;
        }

        /*
         * no rights for anyone else
         */
        return true;
    }


    /**
     * Is the method protected?
     * If no methods are specified, all are protected.
     */
    private boolean isProtectedMethod(String methodName)
    {
        if (specifiedNames == null)
        {
            return true;
        }

        return specifiedNames.contains(methodName);
    }

    /**
     * Helper to return a set of names derived from the string
     * configuration, which is assumed to be comma separated names.
     * 
     * If there are no names to be protected - ie everything is protected
     * then null will be returned.
     * 
     * @param value a possibly comma separated list of names
     * @return the names list, or null if all are protected
     */
    private Set parseNames(String value)
    {
        Set result = null;

        if (value != null && ! WILDCARD.equals(value) && ! "".equals(value))
        {
            // Empty tokens between commas are skipped by StringTokenizer. Each remaining token is
            // trimmed, so "getA, setB" gives {"getA", "setB"}.
            StringTokenizer tok = new StringTokenizer(value, ",");
            // The count is taken once so the loop calls nextToken exactly that many times.
            int numTokens = tok.countTokens();
            result = new HashSet();

            for(int idx = 0; idx < numTokens; idx++)
            {
                result.add(tok.nextToken().trim());
            }
        }

        return result;
    }
}
