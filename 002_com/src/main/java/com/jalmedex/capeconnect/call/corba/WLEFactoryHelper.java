/*
 * Specialises FactoryHelper so that the factory is found through a CosLifeCycle FactoryFinder
 * before the target object is located. findObject takes the finder reference, calls findFactory to
 * get a narrowed factory, then passes both to locateObject. findFactory builds a single-component
 * name, with the id from the configured factory id or from the stub's id method and a fixed kind.
 * It asks the finder for matching factories and narrows the first one.
 */
package com.jalmedex.capeconnect.call.corba;

import com.jalmedex.capeconnect.api.exception.CCErrorCodeManager;
import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.capeconnect.appmanager.data.InterfaceDetails;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import org.omg.CosLifeCycle.FactoryFinder;
import org.omg.CosLifeCycle.NoFactory;
import org.omg.CosNaming.NameComponent;

/**
NOTES:
 the factory finder is obtained in the naming
 provider wrapper of this object
*/
public class WLEFactoryHelper extends FactoryHelper {
	public static final Logger logger = LogControl.getLogger(WLEFactoryHelper.class.getName());

	//constructor
	public WLEFactoryHelper(InterfaceDetails interfaceDetails, String target, boolean cacheNarrowedFactory)
                throws CCException {
		// The third argument is forwarded unchanged; WLEFactoryFinderProvider always passes false.
		super(interfaceDetails,target,cacheNarrowedFactory);
	}
	/**
	 * Here obj is the factory finder, not the factory; it is forwarded to locateObject along with
	 * the factory that was found.
	 */
	protected org.omg.CORBA.Object findObject(org.omg.CORBA.Object obj) throws CCException {
		Object factory = findFactory(obj);
    	return locateObject(obj,factory);
	}
    /**
     * Returns the narrowed factory or throws; a null first result and NoFactory both become
     * configuration errors.
     */
    protected Object findFactory(Object factoryFinderRef) throws CCException {
        if (logger.isDebugEnabled())
            logger.debug("In findFactory ");

        // build the factory name for the find request
        NameComponent nc[] = new NameComponent[1];
        nc[0]         = new NameComponent();


        //was an ID provided? if not, get it from the _factoryHelper
        if ((_factoryID != null) && (!_factoryID.equals("")))
        	nc[0].id      =        _factoryID;
        else
        	nc[0].id      = (String) callStubMethod(_factoryHelper,
                                         "id",
                                         new org.omg.CORBA.Object[]{},
                                         new Class[]{});
        // The kind is fixed, so the finder must register factories under this kind for the id to
        // match.
        nc[0].kind    = "FactoryInterface";

        if (logger.isDebugEnabled())
            logger.debug("Searching for factory using id: " + nc[0].id + " kind: " + nc[0].kind);

        // call the find_factories method on the factory finder object
        try {
            org.omg.CORBA.Object[] factory_obj_refs = null;
            FactoryFinder factoryFinder=(FactoryFinder)factoryFinderRef;
            // Only the first returned factory is used; an empty array fails with
            // ArrayIndexOutOfBoundsException here rather than with a CCException.
            factory_obj_refs = factoryFinder.find_factories(nc);
            if (factory_obj_refs[0] != null) {
                return narrowReferenceToInstance(factory_obj_refs[0],_factoryHelper);
            }
            else
                throw new CCException(CCErrorCodeManager.ERROR_CONFIGURATION,"returned factory from factory finder was unexpectedly null");
        }
        catch(NoFactory nf) {
			// NoFactory is logged with the id that was searched, then turned into a configuration
			// error that carries that id.
			logger.error(" exception searching for factory with id: " + nc[0].id, nf );
            throw new CCException(CCErrorCodeManager.ERROR_CONFIGURATION,"Cannot find a factory using id: " + nc[0].id + " : " + nf.getMessage());
        }
    }
}
