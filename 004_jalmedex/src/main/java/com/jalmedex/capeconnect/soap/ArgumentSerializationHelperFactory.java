/*
 * Picks the class that serializes operation arguments for a given helper type key: "default",
 * "mime" or "dime". The class for each key is loaded once, when this class is first initialised,
 * and kept in a shared static map. Each call to getHelper creates a new instance through the
 * no-argument constructor. That instance holds no operation state until the caller calls init on
 * it.
 */
package com.jalmedex.capeconnect.soap;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.ClassUtils;
import com.jalmedex.utils.exception.SOAPExceptionImpl;

import java.util.HashMap;
import java.util.Map;

import javax.xml.soap.SOAPException;

public class ArgumentSerializationHelperFactory
{

    /**
     * The logger is declared before the static block, and static initialisers run in text order,
     * so getHelperClass can already log while the map is being filled.
     */
    private static final Logger logger = LogControl.getLogger(ArgumentSerializationHelperFactory.class);

    private static final ArgumentSerializationHelperFactory instance =
            new ArgumentSerializationHelperFactory();

    /**
     * Maps each type key to a loaded Class. A key maps to null when its class failed to load, so
     * the key is still present but has no usable value.
     */
    private static final Map ARG_HELPERS = new HashMap();

    static
    {
        // A class that fails to load is stored as null instead of stopping class initialisation,
        // so the other helper types stay usable.
        ARG_HELPERS.put("default", getHelperClass("com.jalmedex.capeconnect.soap.impl.DefaultArgumentSerializationHelper"));
        ARG_HELPERS.put("mime", getHelperClass("com.jalmedex.capeconnect.attachments.mime.MIMEArgumentSerializationHelper"));
        ARG_HELPERS.put("dime", getHelperClass("com.jalmedex.capeconnect.attachments.dime.serialization.DIMEArgumentSerializationHelper"));
    }

    private ArgumentSerializationHelperFactory()
    {
    }

    public static ArgumentSerializationHelperFactory getInstance()
    {
        return instance;
    }

    public ArgumentSerializationHelper getHelper(String aType) throws SOAPException
    {
        Class _result = (Class) ARG_HELPERS.get(aType);
        // A null lookup has two causes. containsKey tells them apart: the key was registered but
        // its class could not be loaded, or the key was never registered, such as "soap".
        if (_result == null)
        {
            if (ARG_HELPERS.containsKey(aType))
            {
                throw new SOAPException(
                        "failed to load ArgumentSerializationHelper class for type '"
                                + aType
                                + "'");
            }
            else
            {
                throw new SOAPException(
                        "no ArgumentSerializationHelper defined for type '"
                                + aType
                                + "'");
            }
        }
        try
        {
            // Each call returns a fresh instance. Any instantiation failure, including errors, is
            // wrapped in a SOAPException that keeps the cause and names the class.
            return (ArgumentSerializationHelper) _result.newInstance();
        }
        catch (Throwable t)
        {
            throw new SOAPExceptionImpl("failed to instantiate ArgumentSerializationHelper for type '"
                    + aType
                    + "' with class "
                    + _result.getName(), t);
        }
    }

    /**
     * Returns null instead of throwing, so the static block keeps going after a load failure. The
     * warning is written only when debug logging is enabled.
     */
    private static final Class getHelperClass(String aClassName)
    {
        try
        {
            return ClassUtils.loadClass(aClassName);
        }
        catch (Throwable t)
        {
            if(logger.isDebugEnabled())
            {
                logger.warning("failed to load ArgumentSerializationHelper class "
                                + aClassName);
            }
            return null;
        }
    }

}
