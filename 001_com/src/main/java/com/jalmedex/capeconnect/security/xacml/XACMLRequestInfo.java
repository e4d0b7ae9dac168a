package com.jalmedex.capeconnect.security.xacml;

import com.jalmedex.capeconnect.application.CallContext;
import com.jalmedex.capeconnect.application.CallContextFactory;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.Principal;
import java.util.Calendar;
import java.util.Date;

import javax.xml.rpc.handler.MessageContext;

/**
 * The XACMLRequestInfo class holds the information about to be evaluated by the
 * PDP. The class holds information on the appName, time of request, host, ip
 * address, calendar and pathInfo about the incoming request to be evaluated by
 * the XACML PDP.
 *
 */
public class XACMLRequestInfo {

    /**
     * A handler reuses one instance for every call, and setValues overwrites the per-call fields
     * each time.
     */
    private static final Logger logger = LogControl.getLogger(XACMLRequestInfo.class);
    private static final I18NHelper resources = I18NHelper.getInstance(XACMLRequestInfo.class);
    private String methodName;
    private Principal callerPrincipal;
    private String appName;
    private Date time;
    private String host;
    private String ipAddr;
    private Calendar calendar = Calendar.getInstance();
    private String pathInfo;

    /**
     * Default constructor
     */
    public XACMLRequestInfo() {
    }

    /**
     * Fills in the caller principal, appName, time, host, IP address and
     * pathInfo from the current call context and the incoming request.
     *
     * @param callRequest MessageContext of the incoming SOAP message.
     */
    protected void setValues(MessageContext callRequest) {
        CallContext context = CallContextFactory.getCurrentContext();

        // Without a current call context, principal and appName are reset to null so values from
        // the previous call do not carry over.
        if (context != null) {
            callerPrincipal = context.getCallerPrincipal();
            appName = context.getAppName();
            if (logger.isDebugEnabled()) {
                if (callerPrincipal != null) {
                    logger.debug("Creating XACML Request with appName - " + appName + " and username " + callerPrincipal.getName());
                } else {
                    logger.debug("Null callerPrincipal in request");
                }
            }
        } else {
            callerPrincipal = null;
            appName = null;
        }

        calendar.setTimeInMillis(System.currentTimeMillis());
        time = calendar.getTime();
        // Host is the app config property "_h_", or null without a context, and ipAddr is its
        // resolved address.
        host = context != null ? context.getAppConfigProperty("_h_") : null;
        try {
            ipAddr = (InetAddress.getByName(host)).getHostAddress();
        } catch (UnknownHostException e) {
            ipAddr = null;
            if (logger.isDebugEnabled()) {
                e.printStackTrace();
            }
        }
        // Only the first segment of the "_p_i_" message property is kept as pathInfo.
        pathInfo = getAppNameFromExtraPathInfoString((String)callRequest.getProperty("_p_i_"));
    }

    /**
     * Gets the caller principal stored in the RequestInfo.
     *
     * @return callerPrincipal as a Principal
     */
    public Principal getCallerPrincipal() {
        return callerPrincipal;
    }

    /**
     * Gets the host name of the request
     *
     * @return Host name as a string
     */
    public String getHost() {
        return host;
    }

    /**
     * Gets the IP address of the host
     *
     * @return IP address as a string
     */
    public String getIpAddr() {
        return ipAddr;
    }

    /**
     * Gets the method name of the incoming SOAP call
     *
     * @return methodName as a string
     */
    public String getMethodName() {
        return methodName;
    }

    /**
     * Gets the appName of the incoming SOAP call
     *
     * @return appName as a string
     */
    public String getAppName() {
        return appName;
    }

    /**
     * Gets the time of the incoming SOAP call
     *
     * @return time as a Date
     */
    public Date getTime() {
        return time;
    }

    /**
     * Sets the callerPrincipal of the request object.
     *
     * @param principal callerPrincipal
     */
    public void setCallerPrincipal(Principal principal) {
        callerPrincipal = principal;
    }

    /**
     * Sets the host of the request object.
     *
     * @param aHost host name
     */
    public void setHost(String aHost) {
        host = aHost;
    }

    /**
     * Sets the ip of the request object.
     *
     * @param anIpAddr IP address
     */
    public void setIpAddr(String anIpAddr) {
        ipAddr = anIpAddr;
    }

    /**
     * Sets the method name in the request object.
     *
     * @param aMethodName method name
     */
    public void setMethodName(String aMethodName) {
        methodName = aMethodName;
    }

    /**
     * Sets the applicaion name in the request object.
     *
     * @param anAppName application name
     */
    public void setAppName(String anAppName) {
        appName = anAppName;
    }

    /**
     * Sets the time in the request object.
     *
     * @param time
     */
    public void setTime(Date time) {
        this.time = time;
    }

    public Calendar getCalendar() {
        return calendar;
    }

    public void setCalendar(Calendar aCalendar) {
        calendar = aCalendar;
    }

    public String getPathInfo() {
        return pathInfo;
    }

    public void setPathInfo(String pathInfo) {
        this.pathInfo = pathInfo;
    }

    /**
     * Calculates the AppName based on the PATH_INFO in the Http Header of the SOAP
     * call. This is for use with the CapeConnect router installation.
     *
     * @param extraPathInfo the value of the PATH_INFO header
     * @return the first path segment, or null if there is none
     */
    private String getAppNameFromExtraPathInfoString(String extraPathInfo) {
        // null, "" and "/" give null, while "/orders" and "/orders/list/x" both give "orders".
        if (extraPathInfo == null || extraPathInfo.equals("") || extraPathInfo.equals("/")) {
            return null;
        }
        // First char will be a forward slash so ignor it and get everything from
        // index 1 up to the next forward slash.
        int secondFowardSlashPos = extraPathInfo.indexOf("/", 1);
        // For "//x" the second slash is at index 1, so the result is an empty string rather than
        // null.
        if (secondFowardSlashPos == -1) {
            // there is no second forward slash so just return everything
            // from index 1.
            return extraPathInfo.substring(1);
        }
        return extraPathInfo.substring(1, secondFowardSlashPos);
    }
}
