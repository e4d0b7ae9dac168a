/*
 * Registers converters and serialization for attachment types as a side effect of loading the
 * class, so the work runs once, when the class is initialized. For each supported type it loads
 * the Class by name through loadClass, caches it in a static field and registers a TypeConverter
 * for it with TypeUtils. It then installs a DefaultTypeConverter in front of the previous default
 * converter. Last, it registers DataHandler with the global CCTypeMapping under the SwaRef type,
 * passing one SwaRefSerializationFactory for both factory arguments.
 */
package com.jalmedex.capeconnect.attachments;

import com.jalmedex.capeconnect.attachments.mime.MIMEConstants;
import com.jalmedex.capeconnect.attachments.mime.SwaRefSerializationFactory;
import com.jalmedex.capeconnect.attachments.types.ByteArrayTypeConverter;
import com.jalmedex.capeconnect.attachments.types.DOMTypeConverter;
import com.jalmedex.capeconnect.attachments.types.DataHandlerTypeConverter;
import com.jalmedex.capeconnect.attachments.types.DataSourceTypeConverter;
import com.jalmedex.capeconnect.attachments.types.DefaultTypeConverter;
import com.jalmedex.capeconnect.attachments.types.ImageTypeConverter;
import com.jalmedex.capeconnect.attachments.types.InputStreamTypeConverter;
import com.jalmedex.capeconnect.attachments.types.MimeMultipartTypeConverter;
import com.jalmedex.capeconnect.attachments.types.SourceTypeConverter;
import com.jalmedex.capeconnect.attachments.types.StringTypeConverter;
import com.jalmedex.serialization.CCTypeMapping;
import com.jalmedex.utils.TypeConverter;
import com.jalmedex.utils.TypeUtils;

/**
 * Initializes attachment type converters and serialization support
 * with the appropriate CapeConnect registries as a side-effect
 *  of static initialization.
 * 
 */
public class AttachmentInitializer
{
	
	/**
	 * Any Throwable from TypeUtils is swallowed, so that type is simply left without this
	 * converter and initialization goes on.
	 */
	private static final void registerConverter(Class aClass, TypeConverter aConverter)
	{
		try
		{
			// any failure to register is ignored
			TypeUtils.setTypeConverter(aClass, aConverter);
		}
		catch (Throwable e){}
	}

    // ============= Static Variables ====================================

    static Class byteArrayClass;

    /**
     * Like its sibling fields, this stays null until the static block assigns it; nothing else in
     * the class sets it.
     */
    static Class dataHandlerClass;

    static Class dataSourceClass;

    static Class elementClass;

    static Class documentClass;

    static Class imageClass;

    static Class inputStreamClass;

    static Class sourceClass;

    static Class stringClass;

    static Class mimeMultipartClass;

    // ============= Static Initializer ==================================
    static
    {

        // The ternary arguments are evaluated before registerConverter is entered, so a class
        // missing from the classpath throws NoClassDefFoundError out of the static block. The
        // catch inside registerConverter does not stop it, and AttachmentInitializer then fails to
        // initialize.
        registerConverter(byteArrayClass == null ? (byteArrayClass = loadClass("[B")) : byteArrayClass,
                          new ByteArrayTypeConverter());
        registerConverter(dataHandlerClass == null ? (dataHandlerClass = loadClass("javax.activation.DataHandler"))
                                                   : dataHandlerClass,
                          new DataHandlerTypeConverter());
        registerConverter(dataSourceClass == null ? (dataSourceClass = loadClass("javax.activation.DataSource"))
                                                  : dataSourceClass, new DataSourceTypeConverter());
        // Element and Document each get their own DOMTypeConverter instance.
        registerConverter(elementClass == null ? (elementClass = loadClass("org.w3c.dom.Element")) : elementClass,
                          new DOMTypeConverter());
        registerConverter(documentClass == null ? (documentClass = loadClass("org.w3c.dom.Document")) : documentClass,
                          new DOMTypeConverter());
        registerConverter(imageClass == null ? (imageClass = loadClass("java.awt.Image")) : imageClass,
                          new ImageTypeConverter());
        registerConverter(inputStreamClass == null ? (inputStreamClass = loadClass("java.io.InputStream"))
                                                   : inputStreamClass,
                          new InputStreamTypeConverter());
        registerConverter(sourceClass == null ? (sourceClass = loadClass("javax.xml.transform.Source")) : sourceClass,
                          new SourceTypeConverter());
        registerConverter(stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass,
                          new StringTypeConverter());
        registerConverter(mimeMultipartClass == null
                          									? (mimeMultipartClass = loadClass("javax.mail.internet.MimeMultipart"))
                          									: mimeMultipartClass,
                          new MimeMultipartTypeConverter());
        // wraps the current default converter so it can be chained to
        registerConverter(null, new DefaultTypeConverter(TypeUtils.getTypeConverter(null)));

       
        // Register the MIME/SwaRef type mapping
        // This allows you to use data handler to serialize attachments
        SwaRefSerializationFactory factory = new SwaRefSerializationFactory();
        // dataHandlerClass was already set while registering its converter, so the ternary reuses
        // that Class rather than loading it again.
        CCTypeMapping.getGlobalTypeMapping().register(dataHandlerClass == null ? (dataHandlerClass = loadClass("javax.activation.DataHandler"))
                                                                               : dataHandlerClass, 
                                                      MIMEConstants.TYPE_SWAREF,
                                                      factory, factory);
        
    }

    /**
     * Class.forName() wrapper.
     */
    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            // Turning the checked exception into an Error lets loadClass be called inside static
            // initializers and field initializers, which cannot declare checked exceptions.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
