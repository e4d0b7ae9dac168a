/*
 * Resolves a CORBA object by looking up a factory, whose ID is read from the interface properties,
 * through the inherited naming context, then asking a FactoryHelper to obtain the object from it.
 * Results are cached under the given name, or under the factory ID when the name is null or empty.
 * A cache hit skips the factory lookup. A missing factory ID, a failed resolve or a null result
 * ends in a CCException.
 */
package com.jalmedex.capeconnect.call.corba;

import com.jalmedex.capeconnect.api.corba.naming.ICORBANamingProvider;
import com.jalmedex.capeconnect.api.exception.CCErrorCodeManager;
import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.capeconnect.appmanager.data.InterfaceDetails;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.util.Properties;

public class WLECosNamingProvider extends COSNamingProvider
												implements ICORBANamingProvider
{
	public static final Logger logger = LogControl.getLogger(WLECosNamingProvider.class.getName());

	protected static final String FACTORY_ID_PROPERTY = "com.jalmedex.call.corba.naming.wle.factory.id";

	public org.omg.CORBA.Object[] lookup(String ior_or_name, InterfaceDetails ifDetails, boolean useCachedRefs) throws CCException
	{
		Properties interfaceProps = ifDetails.getProperties();
		boolean debugEnabled = logger.isDebugEnabled();
		
		//	get all the available info from the properties
		String factoryID = (String)interfaceProps.get(FACTORY_ID_PROPERTY);
		// The factory ID is checked before the cache, so even a cached object is not returned when
		// the property is missing.
		if(factoryID == null)
		{
			throw new CCException(CCErrorCodeManager.ERROR_CONFIGURATION,
											"The factory ID has not been specified for the interface element " + ifDetails.getName());
		}
		
		// The return type allows several objects, but this provider fills exactly one slot or
		// throws.
		org.omg.CORBA.Object target[] = new org.omg.CORBA.Object[1];
		target[0] = null;

		//	search in the cache
		if(useCachedRefs)
		{	
				//	first using name
			if((ior_or_name != null) && (!ior_or_name.equals("")))
			{
				if(debugEnabled)
				{
						logger.debug("checking cache using name:" + ior_or_name);
				} 
				target[0] = (org.omg.CORBA.Object)_objRefCache.get(ior_or_name);
			}
				//	then using factory id
			else if((factoryID != null) && (!factoryID.equals("")))
			{
				if(debugEnabled)
				{
					logger.debug("checking cache using factor id:" + factoryID);
				}
				target[0] = (org.omg.CORBA.Object)_objRefCache.get(factoryID);
			}
		}
		
		if(target[0] == null)
		{	
			if(debugEnabled)
			{
				logger.debug("beginning non cached lookup ..." );
			}	
				//	lookup the factory
			org.omg.CORBA.Object obj = null;
			try
			{
				obj = names.resolve(factoryID);
			}
			catch(Exception e)
			{
				// Any exception from the resolve is wrapped and kept as the cause.
				throw new CCException(CCErrorCodeManager.ERROR_LOOKUP_SERVER_OBJECT,
									  "Unable to find the WLE factory : " + factoryID, e);
			}
			

			FactoryHelper factoryHelper = new FactoryHelper(ifDetails, ior_or_name, false);
			target[0] = factoryHelper.findObjectFromFactory(obj);
			
			// Only non-null results are cached, so a failed lookup is tried again on the next
			// call.
			if(target[0] != null)
			{
				// The key mirrors the one used when reading the cache above: for an empty name and
				// factory ID F, both the read and the write use F.
				if((ior_or_name != null) && (!ior_or_name.equals("")))
					_objRefCache.put(ior_or_name, target[0]);
				else
					_objRefCache.put(factoryID, target[0]);
			}
		}

		// A null result from the helper is reported as a configuration error rather than a lookup
		// error.
		if(target[0] != null)
			return target;
		else
		{
			throw new CCException(CCErrorCodeManager.ERROR_CONFIGURATION,
								"Unable to locate object using WLE factory finder provider");
		}
	}
} // end of class
