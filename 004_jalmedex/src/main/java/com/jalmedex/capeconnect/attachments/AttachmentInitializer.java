/*
 * Registers a TypeConverter with TypeUtils for each Java type that an attachment may be bound to,
 * once, when the class is initialized. Each type is looked up by name through classForName, and
 * its Class is kept in a static field. The converter for the null key is registered last.
 */
package com.jalmedex.capeconnect.attachments;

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
import com.jalmedex.utils.TypeConverter;
import com.jalmedex.utils.TypeUtils;

public class AttachmentInitializer
{
    /**
     * These cached Class objects are null until the static block below fills each one, so the
     * ternaries there load each class exactly once.
     */
    static Class byteArrayClass;
    static Class dataHandlerClass;
    static Class dataSourceClass;
    static Class elementClass;
    static Class documentClass;
    static Class imageClass;
    static Class inputStreamClass;
    static Class sourceClass;
    static Class stringClass;
    static Class mimeMultipartClass;

    static {
        // "[B" is the JVM name for byte[]. Each class lookup runs as an argument, before
        // registerConverter's try block. So a class that cannot be found throws
        // NoClassDefFoundError out of the static initializer, while a failing setTypeConverter
        // call does not.
        registerConverter(byteArrayClass != null ? byteArrayClass : (byteArrayClass = classForName("[B")), new ByteArrayTypeConverter());
        registerConverter(dataHandlerClass != null ? dataHandlerClass : (dataHandlerClass = classForName("javax.activation.DataHandler")), new DataHandlerTypeConverter());
        registerConverter(dataSourceClass != null ? dataSourceClass : (dataSourceClass = classForName("javax.activation.DataSource")), new DataSourceTypeConverter());
        registerConverter(elementClass != null ? elementClass : (elementClass = classForName("org.w3c.dom.Element")), new DOMTypeConverter());
        registerConverter(documentClass != null ? documentClass : (documentClass = classForName("org.w3c.dom.Document")), new DOMTypeConverter());
        registerConverter(imageClass != null ? imageClass : (imageClass = classForName("java.awt.Image")), new ImageTypeConverter());
        registerConverter(inputStreamClass != null ? inputStreamClass : (inputStreamClass = classForName("java.io.InputStream")), new InputStreamTypeConverter());
        registerConverter(sourceClass != null ? sourceClass : (sourceClass = classForName("javax.xml.transform.Source")), new SourceTypeConverter());
        registerConverter(stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")), new StringTypeConverter());
        registerConverter(mimeMultipartClass != null ? mimeMultipartClass : (mimeMultipartClass = classForName("javax.mail.internet.MimeMultipart")), new MimeMultipartTypeConverter());
        // Reads the converter currently registered for null, wraps it in a DefaultTypeConverter
        // and stores the wrapper as the new converter for null. The read happens before the write,
        // so the wrapper holds the earlier default.
        registerConverter(null, new DefaultTypeConverter(TypeUtils.getTypeConverter(null)));
    }

    private static final void registerConverter(Class cls, TypeConverter converter) {
        try {
            TypeUtils.setTypeConverter(cls, converter);
        } catch (Throwable t) {
            // Registration failures are ignored.
        }   // end try/catch
    }

    /**
     * Turns a checked ClassNotFoundException into an unchecked NoClassDefFoundError with the same
     * message, which the static initializer can throw.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
