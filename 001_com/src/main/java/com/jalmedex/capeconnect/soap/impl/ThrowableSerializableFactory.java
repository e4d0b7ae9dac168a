/*
 * Writes a Throwable as fault detail elements in a fixed namespace, namely its message, its class
 * name and optionally its stack trace, and rebuilds a Throwable from that detail. The constructor
 * registers the factory for Throwable under the default error type QName. Deserialising loads the
 * named class and calls its public String constructor. When the class cannot be loaded, is not a
 * suitable Throwable, or cannot be built, it falls back to a plain Exception carrying the message.
 */
package com.jalmedex.capeconnect.soap.impl;

import com.jalmedex.capeconnect.CapeConnectException;
import com.jalmedex.capeconnect.soap.CCSoapConstants;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.resource.ResourceKey;
import com.jalmedex.serialization.CCDeserializerInput;
import com.jalmedex.serialization.CCSerializerOutput;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.impl.DefaultSerializableFactory;
import com.jalmedex.serialization.xml.XmlReader;
import com.jalmedex.serialization.xml.XmlWriter;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.exception.ExceptionUtils;

import java.lang.reflect.Constructor;

import javax.xml.namespace.QName;

/**
 * Custom Serialization code for handling Throwables on the Fault
 */
public class ThrowableSerializableFactory extends DefaultSerializableFactory
{
    /**
     * Setting this system property to true leaves the stack trace element out of serialised
     * faults.
     */
    public static final String PROP_DISABLE_STACK =
        "fault.disable.stacktrace";

    private static final Logger logger =
        LogControl.getLogger(ThrowableSerializableFactory.class);

    private static final I18NHelper resources =
        I18NHelper.getInstance(ThrowableSerializableFactory.class);

    /** Namespace of the fault detail elements. */
    private static final String TYPES_NAMESPACE =
        "http://schemas.vendor.example/ext-types/vendor-types.xsd";

    private static final QName MESSAGE_DETAIL =
            new QName(TYPES_NAMESPACE,
                      "message");

    private static final QName STACK_TRACE =
            new QName(TYPES_NAMESPACE,
                      "trace");

    private static final QName TYPE =
            new QName(TYPES_NAMESPACE,
                      "type");

    /**
     * Read once when the instance is created, so later changes to the property have no effect on
     * it.
     */
    private final boolean sendStackTrace;

    public ThrowableSerializableFactory()
    {
        super();
        init(Throwable.class, CCSoapConstants.QNAME_DEFAULT_ERROR_TYPE, null);
        // Boolean(String) treats only "true", ignoring case, as true, so an unset property or any
        // other value keeps stack traces on.
        sendStackTrace =
            ! new Boolean( System.getProperty(PROP_DISABLE_STACK,
                                               "false") ).booleanValue();
    }

    /**
     * Serialize an instance.
     */
    public void serialize(Object value, CCSerializerOutput output)
            throws SerializationException
    {
        // Anything that is not a Throwable is rejected, and the error names the class that was
        // passed.
        if ( !(value instanceof Throwable))
        {
            throw new SerializationException(CapeConnectException.BUNDLE,
                                             new ResourceKey("capeconnect.soap.impl.throwable.wrongtype"),
                                             new Object[]{value.getClass().getName()},
                                             (Throwable) null);
        }

        Throwable _th = (Throwable) value;
        XmlWriter _xmlWriter = (XmlWriter) output;

        // The message, type and optional trace elements are written in that order, with the type
        // holding the fully qualified class name.
        _xmlWriter.writeElement(MESSAGE_DETAIL, _th.getMessage());
        _xmlWriter.writeElement(TYPE, _th.getClass().getName());
        if (sendStackTrace)
        {
            _xmlWriter.writeElement(STACK_TRACE,
                                    ExceptionUtils.stackTraceToString(_th));
        }
    }

    public Object deserialize(Object value, Class cls, CCDeserializerInput input)
            throws SerializationException
    {
        // extract the message and instantiate the correct Throwable
        XmlReader _xmlReader = (XmlReader) input;
        // Reads the type and then the message, each through a matching enterElement and
        // leaveElement pair.
        _xmlReader.enterElement(TYPE);
        String _type = (String) _xmlReader.readObject(null, String.class, null);
        _xmlReader.leaveElement();
        _xmlReader.enterElement(MESSAGE_DETAIL);
        String _message = (String) _xmlReader.readObject(null, String.class, null);
        _xmlReader.leaveElement();

        // resolve the Throwable class named in the fault...
        if (_type != null)
        {
            try
            {
                ClassLoader _loader = Thread.currentThread().getContextClassLoader();
                // The context class loader is preferred, with this class's loader as fallback;
                // passing false means the class's static initialisers do not run during lookup.
                Class _typeClass = Class.forName(_type, false, _loader != null ? _loader : ThrowableSerializableFactory.class.getClassLoader());
                // only throwable subtypes of the expected type, if one is given
                if (Throwable.class.isAssignableFrom(_typeClass) && (cls == null || cls.isAssignableFrom(_typeClass)))
                {
                    // For example, a type of java.lang.IllegalStateException with cls
                    // RuntimeException is accepted, while java.lang.String is logged and cls is
                    // kept.
                    cls = _typeClass;
                }
                else
                {
                    logger.warning(resources.msg("soap.impl.exc.unknowntype", _type));
                }
            }
            catch (Throwable t)
            {
                logger.warning(resources.msg("soap.impl.exc.unknowntype", _type));
            }
        }

        Throwable _result = null;
        if (cls != null)
        {
            try
            {
                // Only a public constructor taking a single String is used; a class without one is
                // logged and falls through to the default below.
                Constructor cons = cls.getConstructor(new Class[]{String.class});

                _result = (Throwable) cons.newInstance(new Object[]{_message});
            }
            catch (Exception e)
            {
                // fall back to a default Exception below
                logger.warning(resources.msg("soap.impl.exc.failedinstance",
                                             cls.getName()));
            }
        }

        // Covers a null cls and any failed instantiation, so a Throwable is returned in every
        // case, even when the message is null.
        if (_result == null)
        {
            _result = new Exception(_message);
        }

        return _result;
    }

    /**
     * Accepts Throwable and every subclass of it, and returns false for null.
     */
    public boolean canHandleClass(Class checkClass)
    {
        return checkClass != null &&
               Throwable.class.isAssignableFrom(checkClass);
    }
}
