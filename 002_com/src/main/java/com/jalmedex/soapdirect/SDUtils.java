package com.jalmedex.soapdirect;

import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;
import com.jalmedex.xml.schema.types.SchemaTypeRegistry;

/** Utilities for when working with soapDirect.
 * 
 * This class collects utils that may be used in calls to SOAP direct.
 */
public class SDUtils
{
	private SDUtils()
	{
		// You can't create an instance of this class from the outside.
	}


	public static SDUri toTargetURI(
		String applicationName,
		String interfaceName,
		String operationName)
	{
		// For example, ("App", "Svc", "op") gives "capeconnect:App:Svc#op". A result that SDUri
		// cannot parse throws IllegalArgumentException, and null arguments are appended as "null".
		return new SDUri(new StringBuffer("capeconnect:")
			.append(applicationName)
			.append(":")
			.append(interfaceName)
			.append("#")
			.append(operationName)
			.toString());
	}


	public static void setFeature(
		String name,
		boolean state)
	{
		// A null name is ignored silently.
		if (name != null)
		{
			DebugFlag df = DebugControl.getDebugFlag(name);

			// On sets debug level 9 and off sets level 0. Marking the flag explicit applies to
			// both cases.
			df.setDebugLevel(state ? 9 : 0);
			df.setExplicit(true);
		}
		return;
	}
	
	
	/**
	 * Utility method to map a Schema type to a Java class.
	 * <br><br>
	 * <b>This method manipulates a global structure!!</b>
	 * 
	 */
	public static void mapSchemaType(
		SDQName schemaType,
		Class javaType)
	{
		if ((schemaType == null)
			|| (schemaType.getLocalName() == null)
			|| (javaType == null))
		{
			throw new IllegalArgumentException(
				"to map a schema type there must be at least a local name " +
				"and a java type");
		}

		String nsUri = schemaType.getNamespaceUri();

		// A blank namespace such as "" or "  " is registered as null, the same as an absent
		// namespace.
		if ((nsUri != null) && ("".equals(nsUri.trim())))
		{
			nsUri = null;
		}

		SchemaTypeRegistry.getInstance().
			addSchemaTypeMapping(nsUri, schemaType.getLocalName(), javaType.getName());
	}


	/**
	 * Utility method to map Schema types to their matching Java classes by-list.
	 * <br><br>
	 * <b>This method manipulates a global structure!!</b>
	 * 
	 */
	public static void mapSchemaTypeList(
		String targetNS,
		String[][] mappings)
	{
		// Here a missing namespace becomes "", whereas mapSchemaType turns a blank namespace into
		// null.
		if (targetNS == null)
		{
			targetNS = "";
		}

		SchemaTypeRegistry registry = SchemaTypeRegistry.getInstance();

		// Each row holds the local name at [0] and the Java class name at [1]. A shorter row
		// throws ArrayIndexOutOfBoundsException, and a null mappings array throws
		// NullPointerException.
		for (int i = 0; i < mappings.length; i++)
		{
			registry.addSchemaTypeMapping(targetNS, mappings[i][0], mappings[i][1]);
		}
	}
}
