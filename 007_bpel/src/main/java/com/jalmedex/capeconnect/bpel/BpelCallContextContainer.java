/*
 * Container whose part values live in the current call context instead of on the object, so one
 * container instance can serve separate process calls. Every BpelContainer read and write goes
 * through getValuesMap. It fetches a per-call map of container maps from a single context
 * property, creating it lazily. It then fetches or creates this container's own map, keyed by
 * container name.
 */
package com.jalmedex.capeconnect.bpel;

import com.jalmedex.capeconnect.application.CallContext;
import com.jalmedex.capeconnect.application.CallContextFactory;
import com.jalmedex.capeconnect.application.ServerApplicationContext;
import com.jalmedex.capeconnect.bpel.metadata.BpelContainerInfo;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.collections.CollectionsFactory;

import java.util.Map;

/**
 * The CallContextContainer is a BpelContainer implementation which stores its data
 * in the CallContext. This allows multiple invocations of the process without
 * storing the data on a processes member variable.
 */
public class BpelCallContextContainer extends BpelContainer
{
    private static final Logger logger = LogControl.getLogger( BpelCallContextContainer.class );
    private static final I18NHelper resources = I18NHelper.getInstance( BpelCallContextContainer.class );
    /**
     * Call-context property key for the map from container QName to that container's part-value
     * map.
     */
    public static final String CALL_CONTEXT_PROPERTY_NAME = "_bpel_values";

    public BpelCallContextContainer( BpelContainerInfo info, ServerApplicationContext ctx ) throws BpelException
    {
        super( info, ctx );
    }
 
    //----------------------------------------------------------------------------------------
    // BpelContainer methods for retrieving data
    //----------------------------------------------------------------------------------------
    protected Map getValuesMap()
    {
        CallContext context = CallContextFactory.getCurrentContext();
        // Without a current call context there is nowhere to keep values, so any get or set
        // outside a call fails with a runtime exception.
        if( null == context ) 
            throw new BpelRuntimeException( resources.msg( "cannot.find.callcontext" ) );
        Map containers = (Map)context.getProperty( CALL_CONTEXT_PROPERTY_NAME );
        if( null == containers )
        {
            // Created on the first container access in a call and then shared by every container
            // in that call. 31 is only the initial capacity.
            containers = CollectionsFactory.createMap( 31 );
            context.setProperty( CALL_CONTEXT_PROPERTY_NAME, containers );
        }

        Map values = (Map)containers.get( getName() );
        if( null == values )
        {
            // Keyed by container name, so two container instances with the same name in one call
            // share their values.
            values = CollectionsFactory.createMap( 31 );
            containers.put( getName(), values );
        }

        return values;
    }
}
