package com.jalmedex.capeconnect.cluster.impl.member.component;

import com.jalmedex.capeconnect.cluster.member.MemberConstants;
import com.jalmedex.capeconnect.cluster.member.component.ComponentCallback;
import com.jalmedex.capeconnect.cluster.member.component.ComponentMessageBroker;
import com.jalmedex.capeconnect.cluster.member.component.ComponentState;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;

import java.io.Serializable;
import java.net.URI;
import java.util.Map;

/**
 * A default implementation of the {@link ComponentMessageBroker} interface.  This
 * class requires the Map of componentCallbacks to be passed into it, so that
 * at any point in time all of the latest component callbacks are used.  This
 * Map always stays up to date due to the fact that
 * {@link ComponentMemberServicesImpl#registerComponent} updates this map
 * as they come in.
 *
 */
public class ComponentMessageBrokerImpl implements ComponentMessageBroker
{
// ---------- constants and class members -------------------------------------

    private static final Logger logger =
        LogControl.getLogger(ComponentMessageBrokerImpl.class);

    /**
     * Messages come from CapeConnectResourceBundle, loaded through the class loader of
     * MemberConstants.
     */
    protected static final I18NHelper resources = I18NHelper.getInstance(
        "CapeConnectResourceBundle", MemberConstants.class.getClassLoader());

// ---------- instance data ---------------------------------------------------

    private Map componentCallbackMap;


// ---------- public methods --------------------------------------------------


    public ComponentMessageBrokerImpl(Map componentCallbackMap)
    {
        super();
        // Stores the map reference, not a copy. Registrations made after construction are seen on
        // the next lookup.
        this.componentCallbackMap = componentCallbackMap;
    }

    /**
     * calls {@link ComponentState#getMetaData} on the component found
     * in the component callback map.
     */
    public Serializable getMetaData(String componentName)
        throws Exception
    {
        if ( logger.isDebugEnabled() )
            logger.debug("calling getMetaData for component:"+componentName);

        // no metadata for a component that isn't registered
        if ( !componentCallbackMap.containsKey(componentName) )
            return null;

        // The cast requires every registered callback to also implement ComponentState; otherwise
        // this throws ClassCastException. Unlike the other methods, an unknown name returns null
        // here instead of throwing.
        ComponentState state =
            (ComponentState)componentCallbackMap.get(componentName);
        return state.getMetaData();
    }

    /**
     * calls {@link ComponentState#getSharedState} on the component found
     * in the component callback map.
     */
    public Serializable getSharedState(String componentName)
        throws Exception
    {
        // An unknown name throws a plain Exception with a localized message.
        if ( !componentCallbackMap.containsKey(componentName) )
            throw new Exception(resources.msg(
                "capeconnect.cluster.component.error.no.such.component",
                componentName));

        ComponentState state =
            (ComponentState)componentCallbackMap.get(componentName);
        return state.getSharedState();

    }

    /**
     * calls {@link ComponentState#setSharedState} on the component found
     * in the component callback map.
     */
    public void setSharedState(String componentName, Serializable sharedState)
        throws Exception
    {
        if ( !componentCallbackMap.containsKey(componentName) )
            throw new Exception(resources.msg(
                "capeconnect.cluster.component.error.no.such.component",
                componentName));

        ComponentState state =
            (ComponentState)componentCallbackMap.get(componentName);
        state.setSharedState(sharedState);
    }


    /**
     * calls {@link ComponentCallback#coordinationStarting} on the component callback with
     * the given componentName in the component callback map.
     */
    public void coordinationStarting(String componentName, Serializable uri)
        throws Exception
    {
        if ( !componentCallbackMap.containsKey(componentName) )
            throw new Exception(resources.msg(
                "capeconnect.cluster.component.error.no.such.component", componentName));

        ComponentCallback callback =
            (ComponentCallback)componentCallbackMap.get(componentName);
        // The URI arrives as Serializable. Anything other than a URI fails here with
        // ClassCastException.
        callback.coordinationStarting((URI)uri);


    }

    /**
     * calls {@link ComponentCallback#coordinationFinished} on the component callback with
     * the given componentName in the component callback map.
     */
    public void coordinationFinished(String componentName, Serializable uri)
        throws Exception
    {
        if ( !componentCallbackMap.containsKey(componentName) )
            throw new Exception(resources.msg(
                "capeconnect.cluster.component.error.no.such.component", componentName));

        ComponentCallback callback =
            (ComponentCallback)componentCallbackMap.get(componentName);
        callback.coordinationFinished((URI)uri);
    }


    /**
     * calls {@link ComponentState#sendMessage(Serializable)} on the component
     * found in the component callback map
     */
    public Serializable handleMessage(String componentName, Serializable message)
        throws Exception
    {
        if ( !componentCallbackMap.containsKey(componentName) )
            throw new Exception(resources.msg(
                "capeconnect.cluster.component.error.no.such.component",
                componentName));

        ComponentState state =
            (ComponentState)componentCallbackMap.get(componentName);
        // The value returned by the component's sendMessage is passed back as the reply to the
        // remote caller.
        return state.sendMessage(message);

    }
}
