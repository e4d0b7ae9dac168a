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
	 * Only the registration call is guarded. A NoClassDefFoundError while evaluating the
	 * arguments escapes and fails class initialization.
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

    // ============= Static Initializer ==================================
    static
    {

        registerConverter(byte[].class,
                          new ByteArrayTypeConverter());
        // Requires javax.activation on the classpath. If it is missing, initialization of this
        // class fails.
        registerConverter(javax.activation.DataHandler.class,
                          new DataHandlerTypeConverter());
        registerConverter(javax.activation.DataSource.class, new DataSourceTypeConverter());
        registerConverter(org.w3c.dom.Element.class,
                          new DOMTypeConverter());
        registerConverter(org.w3c.dom.Document.class,
                          new DOMTypeConverter());
        registerConverter(java.awt.Image.class,
                          new ImageTypeConverter());
        registerConverter(java.io.InputStream.class,
                          new InputStreamTypeConverter());
        registerConverter(javax.xml.transform.Source.class,
                          new SourceTypeConverter());
        registerConverter(String.class,
                          new StringTypeConverter());
        // Requires javax.mail on the classpath, under the same rule as the activation classes.
        registerConverter(javax.mail.internet.MimeMultipart.class,
                          new MimeMultipartTypeConverter());
        // wraps the current default converter so it can be chained to
        registerConverter(null, new DefaultTypeConverter(TypeUtils.getTypeConverter(null)));

       
        // Register the MIME/SwaRef type mapping
        // This allows you to use data handler to serialize attachments
        SwaRefSerializationFactory factory = new SwaRefSerializationFactory();
        CCTypeMapping.getGlobalTypeMapping().register(javax.activation.DataHandler.class, 
                                                      MIMEConstants.TYPE_SWAREF,
                                                      factory, factory);
        
    }
}
