/*
 * Routes CCValue conversions to a helper chosen by the CORBA TypeCode kind of the Java class
 * involved. Each call takes the current CorbaStubFactory from ApplicationStubFactory, and
 * locateHelper strips any Helper or Holder suffix from the class name. It then asks the factory
 * for both a helper stub and a holder stub. When both exist, the helper stub's TypeCode kind, with
 * one alias level unwrapped, selects a helper class from tckindHelperMap, which is instantiated
 * reflectively. Otherwise the system default helper is used. The chosen helper is registered in
 * CCValueHelperRegistry under the class name before the conversion is delegated to it.
 */
package com.jalmedex.capeconnect.ccvalue.corba.helpers;

import com.jalmedex.capeconnect.call.corba.ApplicationStubFactory;
import com.jalmedex.ccvalue.CCValue;
import com.jalmedex.ccvalue.CCValueException;
import com.jalmedex.ccvalue.CCValueHelper;
import com.jalmedex.ccvalue.CCValueHelperRegistry;
import com.jalmedex.ccvalue.CCValueProvider;
import com.jalmedex.corbastubs.api.CorbaStubBase;
import com.jalmedex.corbastubs.api.CorbaStubException;
import com.jalmedex.corbastubs.api.CorbaStubHelper;
import com.jalmedex.corbastubs.stubs.CorbaStubFactory;
import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.exception.NestingException;

import java.util.HashMap;
import java.util.Map;

import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCodePackage.BadKind;

public class CorbaDefaultHelper implements CCValueHelper
{
    private static final String MODULE = CorbaDefaultHelper.class.getName();
    private static final DebugFlag DEBUG = DebugControl.getDebugFlag(MODULE);
    private static final Logger logger = LogControl.getLogger(MODULE);

    private static final ApplicationStubFactory appFactory = ApplicationStubFactory.getInstance();
    /**
     * Fetched once when the class initialises, and used for any class that has no CORBA stubs or
     * whose TypeCode kind has no entry in the map.
     */
    private static final CCValueHelper realDefaultHelper = CCValueHelperRegistry.getSystemInstance().getHelper(null, false);

    /**
     * Keys are Integer TCKind values and values are fully qualified helper class names. Both array
     * and sequence kinds map to CorbaArrayHelper, and every named class must have a public
     * no-argument constructor for locateHelper to create it.
     */
    private static Map tckindHelperMap = new HashMap();
    
    static {
        // register the CORBA helper classes and the tckind values they're related to
        tckindHelperMap.put(new Integer(TCKind._tk_enum),     "com.jalmedex.capeconnect.ccvalue.corba.helpers.CorbaEnumHelper");
        tckindHelperMap.put(new Integer(TCKind._tk_union),    "com.jalmedex.capeconnect.ccvalue.corba.helpers.CorbaUnionHelper");
        tckindHelperMap.put(new Integer(TCKind._tk_objref),   "com.jalmedex.capeconnect.ccvalue.corba.helpers.CorbaInterfaceHelper");
        tckindHelperMap.put(new Integer(TCKind._tk_any),      "com.jalmedex.capeconnect.ccvalue.corba.helpers.CorbaAnyHelper");
        // arrays
        tckindHelperMap.put(new Integer(TCKind._tk_array),    "com.jalmedex.capeconnect.ccvalue.corba.helpers.CorbaArrayHelper");
        tckindHelperMap.put(new Integer(TCKind._tk_sequence), "com.jalmedex.capeconnect.ccvalue.corba.helpers.CorbaArrayHelper");
    }

    public Object toInstanceValue(Class cls, CCValue representation)
        throws CCValueException
    {
        // get the appropriate factory to locate the correct helper
        CorbaStubFactory stubFactory = appFactory.getFactory();
        CCValueHelper helper = locateHelper(cls, stubFactory);
        Object result = helper.toInstanceValue(cls, representation);
        return result;
    }

    public CCValue toRepresentation(Object instance, CCValueProvider provider)
        throws CCValueException
    {
        // A null instance is answered directly, since locateHelper needs instance.getClass().
        if (instance == null)
        {
            return provider.getNullValue();
        }

        // get the appropriate factory to locate the correct helper
        CorbaStubFactory stubFactory = appFactory.getFactory();
        CCValueHelper helper = locateHelper(instance.getClass(), stubFactory);
        CCValue result = helper.toRepresentation(instance ,provider);
        return result;
    }


    //
    // helper related
    //

    private CCValueHelper locateHelper(Class instanceClass, CorbaStubFactory stubFactory)
        throws CCValueException
    {
        CCValueHelper result = null;
        String helperString = null;

        if (DEBUG.isActive())
        {
            logger.debug(instanceClass.getName() + " is not in the helperCache");
        }

        CorbaStubHelper helperStub = null;
        Object holderStub = null;

        // With no stub factory, or if either stub lookup fails, helperString stays null and the
        // default helper is chosen below.
        if (stubFactory != null)
        {
            try
            {
                String className = getStubName(instanceClass, stubFactory);
        
                helperStub = stubFactory.getHelper(className);
                holderStub = stubFactory.createHolder(className);
            }
            catch (CorbaStubException cse)
            {
                // The exception is only logged; a failure from createHolder after getHelper has
                // succeeded still leaves holderStub null, so the class falls back to the default
                // helper.
                if (DEBUG.isActive())
                {
                    logger.debug("CorbaStubException getting helper and holder: " + 
                                 ((NestingException)cse).getNestedException().toString());
                }
            }
        }

        if ((helperStub != null) && (holderStub != null)) {
            // so then this is a CORBA value and can be handled by one of the helpers
            // in the tckindHelperMap, they're registered by tckind at the top of the
            // class. All that is required here is to get the tckind and then dispatch
            // to the correct helper.
            
            int tckindValue = -1;
            try
            {
                tckindValue = ((CorbaStubBase)helperStub).getCorbaType().kind().value();

                // Only one alias level is unwrapped: a typedef of a sequence resolves to
                // tk_sequence and so to CorbaArrayHelper. An alias of an alias stays tk_alias,
                // which has no map entry.
                if (tckindValue == TCKind._tk_alias)
                {
                    try
                    {
                        tckindValue = ((CorbaStubBase)helperStub).getCorbaType().content_type().kind().value();
                    }
                    catch (BadKind bk)
                    {
                        throw new CCValueException("getting alias component type: " + bk);
                    }
                }
                
            } 
            catch (CorbaStubException cse)
            {
                logger.debug("CorbaStubException getting helper type: " + 
                                    ((NestingException)cse).getNestedException().toString());
                throw new CCValueException
                    ("Failed to get helper type " + helperString +
                             " for type " + instanceClass.getName() +
                             ": " + ((NestingException)cse).getNestedException().getClass().getName() + 
                             ": " + ((NestingException)cse).getNestedException().getMessage()
                        );   
            }

            if (DEBUG.isActive())
            {
                logger.debug("Getting helper for TCKind " + tckindValue);
            }

            // A kind such as tk_struct has no entry, so helperString becomes null and the default
            // helper is used.
            helperString = (String) tckindHelperMap.get(new Integer(tckindValue));

            if (helperString != null)
            {
                if (DEBUG.isActive())
                {
                    logger.debug("helper registered for CORBA type " +
                                 instanceClass.getName() +
                                 " TCKind " + tckindValue
                        );
                }
            }
            else
            {
                if (DEBUG.isActive())
                {
                    logger.debug("no helper registered for CORBA type " +
                                 instanceClass.getName() +
                                 " TCKind " + tckindValue
                        );
                }
            }
        }

        // we need a helper for Java types that have no corba type
        if (helperString == null)
        {
            result = realDefaultHelper;
        }
        else
        {
            try
            {
                // A new helper instance is created on every call to locateHelper; any reflective
                // failure is reported as a CCValueException.
                result = (CCValueHelper) Class.forName(helperString).newInstance();
            }
            catch (Exception e)
            {
                throw new CCValueException("failed to instantiate Corba helper '" +
                                           helperString + "': " +
                                           e.getClass().getName() + ": " +
                                           e.getMessage()
                    );
            }
        }

        if (DEBUG.isActive())
        {
            logger.debug("using helper " + result.getClass().getName() +
                         " for " + instanceClass.getName()
                );
        }        

        // Registration happens for the default helper as well, so the class name is always bound
        // to whichever helper was chosen here.
        CCValueHelperRegistry registry = CCValueHelperRegistry.getInstance();
        registry.registerHelper(instanceClass.getName(), result);

        return result;
    }

    /**
     * Maps a helper or holder class name back to the stub name, for example "app.ColorHelper" to
     * "app.Color". Other names are returned unchanged.
     */
    private String getStubName(Class instanceClass, CorbaStubFactory stubFactory)
    {
        String className = instanceClass.getName();

        if (CorbaStubFactory.isHelper(className))
        {
            className = className.substring
                (0, className.length() - "Helper".length());
        } 
        else if (CorbaStubFactory.isHolder(className))
        {
            className = className.substring
                (0, className.length() - "Holder".length());
        }

        return className;
    }
}
