/*
 * Maps a type key ("default", "mime" or "dime") to a helper class loaded once during class
 * initialization, and creates a new helper instance on each getHelper call. A class that fails to
 * load is still registered, with a null value, so getHelper can tell a known but unloadable type
 * from an unknown one. Helper instances are not cached.
 */
package com.jalmedex.capeconnect.soap;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.ClassUtils;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.exception.SOAPExceptionImpl;

import java.util.HashMap;
import java.util.Map;

import javax.xml.soap.SOAPException;

/**
 *
 * A factory class that will create the required Helper for
 * a registered type.  It will <B>not</B> maintain a one-per-class cache!
 *
 */
public class ArgumentSerializationHelperFactory {

    private static final Logger logger = LogControl.getLogger(ArgumentSerializationHelperFactory.class);
    private static final I18NHelper resources = I18NHelper.getInstance(ArgumentSerializationHelperFactory.class);

    public static final String DEFAULT_TYPE = "default";

    public static final String MIME_TYPE = "mime";

    public static final String DEFAULT_ATTACHMENT_TYPE = MIME_TYPE;

    private static final ArgumentSerializationHelperFactory instance = new ArgumentSerializationHelperFactory();

    private static final Map ARG_HELPERS = new HashMap();

    static {
        ARG_HELPERS.put(DEFAULT_TYPE, 
                        getHelperClass("com.jalmedex.capeconnect.soap.impl.DefaultArgumentSerializationHelper"));

        ARG_HELPERS.put(MIME_TYPE, 
                        getHelperClass("com.jalmedex.capeconnect.attachments.mime.MIMEArgumentSerializationHelper"));

        ARG_HELPERS.put("dime", 
                        getHelperClass("com.jalmedex.capeconnect.attachments.dime.serialization.DIMEArgumentSerializationHelper"));

    }

    // Singleton.
    private ArgumentSerializationHelperFactory() { }

    public static ArgumentSerializationHelperFactory getInstance() { return instance; }

    public ArgumentSerializationHelper getHelper(String type) throws SOAPException {
	Class result = (Class)ARG_HELPERS.get(type);
	// A null class means either the key was registered but its class failed to load (containsKey
	// is true) or the key was never registered; each case gets its own message.
	if (result == null)
	    if (ARG_HELPERS.containsKey(type))
                throw new SOAPException(resources.msg("soap.argserhelper.load.failed", type)); 
	    else
                throw new SOAPException(resources.msg("soap.argserhelper.not.defined", type)); 

	try {
	    // Calls the no-argument constructor reflectively, so each call returns a fresh helper that
	    // the caller must init before use.
	    return (ArgumentSerializationHelper)result.newInstance();
	} catch (Throwable t) {
            throw new SOAPExceptionImpl(resources.msg("soap.argserhelper.create", type, result.getName()), t);
	}
    }

    private static final Class getHelperClass(String cn) {
	try {
	    return ClassUtils.loadClass(cn);
	} catch (Throwable t) {
	    // Returning null instead of throwing lets the static initializer finish even when a helper
	    // class cannot be loaded; the log line appears only with debug enabled.
	    if (logger.isDebugEnabled())
		logger.warning("failed to load ArgumentSerializationHelper class " + cn);
	    return null;
	}
    }

}
