package com.jalmedex.capeconnect.ccvalue.corba.helpers;

import com.jalmedex.capeconnect.call.corba.ApplicationStubFactory;
import com.jalmedex.capeconnect.ccvalue.corba.CorbaCCReferenceFactory;
import com.jalmedex.ccvalue.CCValue;
import com.jalmedex.ccvalue.CCValueException;
import com.jalmedex.ccvalue.CCValueHelper;
import com.jalmedex.ccvalue.CCValueProvider;
import com.jalmedex.ccvalue.CompoundValue;
import com.jalmedex.corbastubs.api.CorbaStubException;
import com.jalmedex.corbastubs.api.CorbaStubHelper;
import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.exception.NestingException;

/**
 * handler for interfaces being sent by reference
 */
public class CorbaInterfaceHelper implements CCValueHelper
{
    /**
     * Carries CORBA object references as a CompoundValue with a single "reference" member,
     * resolved through CorbaCCReferenceFactory in both directions.
     */
    private static final String MODULE = "capeconnect.ccvalue.corba.helpers.CorbaInterfaceHelper";
    private static final DebugFlag DEBUG = DebugControl.getDebugFlag(MODULE);
    private static final Logger logger = LogControl.getLogger(MODULE);

    private static final String REF_NAME = "reference";

    private static final CorbaCCReferenceFactory refFactory = CorbaCCReferenceFactory.getInstance();
    private static final ApplicationStubFactory appfactory = ApplicationStubFactory.getInstance();

    public Object toInstanceValue(Class cls, CCValue ccvalue)
        throws CCValueException
    {
        // if the class is not an org.omg.CORBA.Object, throw an exception
        if (cls != org.omg.CORBA.Object.class
            && !implementsInterface(cls, org.omg.CORBA.Object.class))
        {
            throw new CCValueException
                ("can only convert to org.omg.CORBA.Object instances, not " +
                             cls.getName());
        }
    
        // representation should be an CompoundValue type with a single member
        if (ccvalue.getTypeIndex() != 1)
        {
            throw new CCValueException("representation should be CompoundValue");
        }
    
        CompoundValue cv = (CompoundValue)ccvalue;
    
        // A missing or null reference leaves the result null, and narrowing is skipped.
        Object ref = cv.getMemberValueAs(REF_NAME, String.class);
        Object instance = null;
    
        if (ref != null)
        {
            // If the reference is null, leave the instance as null also.
            if (DEBUG.getDebugLevel() > 3)
            {
                logger.debug("getting referee with reference: " + ref);
            }
            
            instance = refFactory.getReference(ref).getReferee();
    
            // see if we need to cast the value or not. This is required if we did not
            // get the argument/return value as an org.omg.CORBA.Object instance.
            if (cls != org.omg.CORBA.Object.class)
            {
                try
                {
                    // The referee is only an org.omg.CORBA.Object. The generated helper's narrow
                    // converts it to the requested interface type.
                    CorbaStubHelper helper = appfactory.getFactory().getHelper(cls.getName());
                    instance = helper.narrow((org.omg.CORBA.Object) instance);
                }
                catch (CorbaStubException cse)
                {
                    logger.error("narrowing object", cse);
                    throw new CCValueException(((NestingException)cse).getNestedException().toString());
                }
            }
        }
    
        return instance;
    }
    
    /**
     * Create a new CompoundValue holding the reference of a CORBA object.
     * @param instance the object to create a reference for
     * @return the new CompoundValue which was created
     */
    public CCValue toRepresentation(Object instance, CCValueProvider provider)
        throws CCValueException
    {
        if (DEBUG.getDebugLevel() > 3)
        {
            logger.debug("getting reference from referee: " +
                         instance);
        }            
    
        // The instance must be an org.omg.CORBA.Object; any other class throws ClassCastException
        // here.
        Object refObj = refFactory.getReference((org.omg.CORBA.Object) instance).getReference();
    
        CompoundValue ccref = provider.getCompoundValue();    
        ccref.addMemberValue(REF_NAME, refObj);
    
        return ccref;
    }

    /**
     * Checks only interfaces declared directly on type. An org.omg.CORBA.Object inherited through
     * a superclass or a superinterface is not found, so such classes are rejected above.
     */
    private static boolean implementsInterface(Class type, Class iface)
    {
        Class[] ifaces = type.getInterfaces();
        for (int i = 0; i < ifaces.length; i++)
        {
            if (ifaces[i] == iface)
            {
                return true;
            }
        }
        return false;
    }
}
