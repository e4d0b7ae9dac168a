package com.jalmedex.capeconnect.call.corba;

import org.omg.CORBA.ORB;
import org.omg.DynamicAny.DynAny;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;

/**
 * DynamicAny Object manager class.
 * Supplies the methods required for the deallocation of DynAny objects.
 */
public class DynAnyMgr
{
    /**
     * Resolved from the ORB passed on the first call and reused for all later calls, whatever ORB
     * they pass.
     */
    private static POA poa = null;
    
    /**
     * free a reference to a DynAny object 
     * @param dynamicAny a reference to a remote object
     * @throws Exception passes through any Java exceptions
     */
    public static void free(ORB orb, DynAny dynamicAny) throws Exception
    {
        // A null DynAny is a no-op.
        if ( dynamicAny == null )
        {
            return;
        }

        if ( poa == null )
        {
            poa = POAHelper.narrow(orb.resolve_initial_references("RootPOA"));
        }

        // The object is deactivated in the POA before the local reference is released.
        poa.deactivate_object(poa.reference_to_id(dynamicAny));
        dynamicAny._release();
    }
    
} //endclass DynAnyMgr
