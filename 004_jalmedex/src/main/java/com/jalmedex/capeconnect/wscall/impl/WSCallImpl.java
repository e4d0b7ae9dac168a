package com.jalmedex.capeconnect.wscall.impl;

import com.jalmedex.capeconnect.application.CallContext;
import com.jalmedex.capeconnect.application.metadata.MethodInfo;
import com.jalmedex.capeconnect.wscall.WSCall;
import com.jalmedex.capeconnect.wscall.WSCallException;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.assertion.Assert;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implementation of WSCall, for use by inbound and outbound transports.
 * <p>
 * <b>General guidelines when transforming from/to WSCall.</b><br>
 * <li>Outbound conversion (e.g. JAX-RPC call into request):<br>
 * <ul> call new WSCallRequestImpl(application-name)
 *      and populate with <code>addParameter()</code>
 * </ul>
 * <li>Inbound conversion (e.g. WSCallResponse into JAX-RPC response):<br>
 * <ul> typically, pull parameters out of the result as <code>Object</code>s
 *      and explicitly cast as needed.
 * </ul>
 * </ul>
 *
 */
public abstract class WSCallImpl implements WSCall {
    private static final long serialVersionUID = -6417751631042901890L;

    /**
     * The I18N resources are looked up by the WSCallRequestImpl class.
     */
    protected static final I18NHelper resources = I18NHelper.getInstance(WSCallRequestImpl.class);
    static final int DEFAULT_PARAM_COUNT = 8;
    private String appName;
    private String interfaceName;
    /**
     * Starts as the shared immutable empty list. The first mutating call swaps it for a private
     * ArrayList, so calls that never get parameters allocate nothing.
     */
    private List params = Collections.EMPTY_LIST;  // needs to be settable
    private CallContext callContext;
    private MethodInfo methodInfo;

    // published constructors: only allow those that specify an appName
    public WSCallImpl(String appName) { 
        // Goes through the setter so the null check on appName also applies at construction.
        setApplicationName(appName);
    }
    public WSCallImpl(String appName, String interfaceName) {  
        this(appName);
        setInterfaceName(interfaceName);
    }

    /**
     * Get the application name.
     */
    public String getApplicationName() {
        return appName;
    }

    /**
     * Set the application name. Not permissible to set a null appName.
     */
    public void setApplicationName(String appName) {
        Assert.PreCondition((appName != null), "null appName not allowed");
        this.appName = appName;
    }

    /**
     * Get the interface name. May be null.
     */
    public String getInterfaceName() {
        return interfaceName;
    }

    /**
     * Set the interface name. Value may be null.
     */
    public void setInterfaceName(String intfName) {
        this.interfaceName = intfName;
    }

    /**
     * Get the call-context. May be null.
     */
    public CallContext getCallContext() {
        return callContext;
    }

    /**
     * Set the call-context.
     */
    public void setCallContext(CallContext aCallContext) {
        this.callContext = aCallContext;
    }

    /**
     * Get the parameter value associated with the specified parameter
     * position/index. (Note: this <strong>DOES</strong> use zero-based
     * indexing.)
     */
    public Object getParameter(int index) throws WSCallException {
	try {
	    // A negative or too-large index, including any index on a call with no parameters, becomes
	    // a WSCallException.
	    return params.get(index);
        } catch (IndexOutOfBoundsException e) {
            throw new WSCallException("no parameter for index " + index);
        }
    }

    /** 
     * Set the parameter value associated with the specified parameter
     * position/index.
     */
    public Object setParameter(int index, Object value) throws WSCallException {
        // Allocates the list first, but set() only replaces an existing position. On a fresh call
        // any index fails, so use addParameter to grow.
        checkParamsSettable();
       	try {
            return params.set(index, value);
       	} catch (IndexOutOfBoundsException e) {
       	    throw new WSCallException("no parameter for index " + index);
       	}
    }

    /**
     * Add a parameter to this call.
     */
    public void addParameter(Object value) throws WSCallException {
	checkParamsSettable();
        params.add(value);
    }

    /**
     * Remove a parameter from this call.
     */
    public Object removeParameter(int index) throws WSCallException {
	try {
            // Runs inside the try, so an empty call still gets its list allocated before the index
            // check fails.
            checkParamsSettable();
  	    return params.remove(index);
        } catch (IndexOutOfBoundsException e) {
            throw new WSCallException("no parameter for index " + index);
        }
    }

    /**
     * return the number of parameters associated with this call.
     */
    public int getParameterCount() {
        return params.size();
    }

    /* makes sure params may be set. (note: use EMPTY_LIST internally) */
    private void checkParamsSettable() {
	// Identity comparison against the shared sentinel, so a list that became empty after removals
	// is kept, not replaced.
	if (params == Collections.EMPTY_LIST) {
            params = new ArrayList(DEFAULT_PARAM_COUNT);
        }
    }


    /**
     * Get the MethodInfo (meta-data) instance associated with this WSCall.
     * May return null. Do <strong>NOT</strong> assume it will not
     * be null!
     */
    public com.jalmedex.capeconnect.application.metadata.MethodInfo getMethodInfo() {
        return methodInfo;
    }

    /**
     * Set the MethodInfo (meta-data) instance associated with this WSCall.
     * May be null - see comments for {@link #getMethodInfo}.
     */
    public void setMethodInfo(com.jalmedex.capeconnect.application.metadata.MethodInfo aMethodInfo) {
        methodInfo = aMethodInfo;
    }

}
