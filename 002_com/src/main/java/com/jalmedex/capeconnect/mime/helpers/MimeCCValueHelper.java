package com.jalmedex.capeconnect.mime.helpers;

import com.jalmedex.activation.CCDataSource;
import com.jalmedex.capeconnect.mime.MimeCarrier;
import com.jalmedex.capeconnect.mime.MimeIOException;
import com.jalmedex.ccvalue.CCValue;
import com.jalmedex.ccvalue.CCValueException;
import com.jalmedex.ccvalue.CCValueProvider;
import com.jalmedex.ccvalue.corehelpers.DefaultSimpleHelper;
import com.jalmedex.utils.Name;
import com.jalmedex.utils.io.SerializableInputStream;
import com.jalmedex.utils.StringNameValue;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.mail.Header;
import javax.mail.MessagingException;
import javax.mail.internet.InternetHeaders;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimePartDataSource;

/**
 * This helper is capable of converting between types that are used to
 * represent MIME content parts and CCValues.  It supports any MIME type
 * that can be represented by a javax.activation.DataSource (and reference
 * classes), any InputStream, the DataHandler class and the MimeBodyPart
 * class.  In addition, it always returns a CCDataSource as the default
 * MIME representation.
 *
 * @see com.jalmedex.capeconnect.mime.MimeCarrier
 * @see com.jalmedex.activation.CCDataSource
 */
public class MimeCCValueHelper extends DefaultSimpleHelper {

    /**
     * Used for raw InputStreams, which carry no type of their own.
     */
    private static final String DEFAULT_CONTENTTYPE = "application/octet-stream";

    /**
     * These indexes select the switch branch in toInstanceValue. An interface and its concrete
     * class share one index.
     */
    private static final int INDEX_DATASOURCE = 0;
    private static final int INDEX_MIMEBODYPART = 1;
    private static final int INDEX_DATAHANDLER = 2;
    private static final int INDEX_INPUTSTREAM = 3;

    /**
     * The map is keyed by exact class name. A subclass that is not listed, such as MimeCarrier, is
     * rejected by toInstanceValue even though toRepresentation accepts subclasses.
     */
    private static final Map typeMap = new HashMap();

    static {
        // If any of these classes is absent, NoClassDefFoundError is thrown and this
        // helper class fails to load.
        typeMap.put(DataSource.class.getName(), new Integer(INDEX_DATASOURCE));
        typeMap.put(CCDataSource.class.getName(), new Integer(INDEX_DATASOURCE));

        typeMap.put(MimeBodyPart.class.getName(), new Integer(INDEX_MIMEBODYPART));

        typeMap.put(DataHandler.class.getName(), new Integer(INDEX_DATAHANDLER));
        typeMap.put(InputStream.class.getName(), new Integer(INDEX_INPUTSTREAM));
        typeMap.put(SerializableInputStream.class.getName(), new Integer(INDEX_INPUTSTREAM));
    }

    /**
     * Converts a CCValue to an instance of the supplied 'targetClass'.
     * If 'targetClass' is null, the target type is taken from the
     * CCValue's Java type name.
     * <p>
     * In this implementation, the following Java types are supported:
     * <ul>
     *      <li>javax.activation.DataSource</li>
     *      <li>com.jalmedex.activation.CCDataSource</li>
     *      <li>javax.mail.internet.MimeBodyPart</li>
     *      <li>javax.activation.DataHandler</li>
     *      <li>java.io.InputStream</li>
     *      <li>com.jalmedex.utils.io.SerializableInputStream</li>
     * </ul>
     *
     * @param targetClass the class of the required instance
     * @param value the CCValue which will be converted
     * @return converted instance
     * @exception CCValueException if the supplied CCValue does not have
     *                             an equivalent value representation
     */
    public Object toInstanceValue(Class targetClass, CCValue value)
        throws CCValueException {

        Object result = null;

        // A null CCValue or a null-valued one yields null without any type check.
        if (value != null && !value.isNull()) {

            String targetClassName;

            // None of the handlers below reads targetClass, so passing on a null one is harmless.
            if (targetClass == null) {
                targetClassName = value.getJavaTypeName();
            } else {
                targetClassName = targetClass.getName();
            }

            if (targetClassName == null) {
                throw new CCValueException(
                    "no target type information available");
            }

            Integer index = (Integer)typeMap.get(targetClassName);

            if(index == null) {
                throw new CCValueException(
                    "type '" + targetClassName + "' cannot be " +
                    "created by the default helpers. Try generalizing the " +
                    "type to one of its superclasses"
                    );
            }

            switch(index.intValue()) {
                case INDEX_DATASOURCE:
                    result = getDataSourceInstance(targetClass, value);
                    break;

                case INDEX_MIMEBODYPART:
                    result = getMimeBodyPartInstance(targetClass, value);
                    break;

                case INDEX_DATAHANDLER:
                    result = getDataHandlerInstance(targetClass, value);
                    break;

                case INDEX_INPUTSTREAM:
                    result = getInputStreamInstance(targetClass, value);
                    break;

                // Reached only if the map gains an index with no case here. The result then stays
                // null.
                default:
                	logger.error("type index " + index + " not configured for MIME");
            } // switch
        }
        return result;
    }

    /**
     * Converts the supplied instance to an equivalent CCValue.
     * <p>
     * In this implementation, the following value types are supported:
     * <ul>
     *      <li>javax.activation.DataSource</li>
     *      <li>com.jalmedex.activation.CCDataSource</li>
     *      <li>javax.mail.internet.MimeBodyPart</li>
     *      <li>javax.activation.DataHandler</li>
     *      <li>java.io.InputStream</li>
     *      <li>com.jalmedex.utils.io.SerializableInputStream</li>
     * </ul>
     * MimeBodyParts are represented internally as MimeCarriers, all
     * others as CCDataSources.
     *
     * @param instance the instance to be converted to a CCValue
     * @param provider the CCValue provider for the conversion
     * @return CCValue form of the original instance
     * @exception CCValueException if the supplied instance does not have an
     *                             equivalent value representation
     */
    public CCValue toRepresentation(Object instance, CCValueProvider provider)
        throws CCValueException {

        CCValue result;

        if (instance == null) {
            result = provider.getNullValue();
        } else {
            try {

                Class valueClass = instance.getClass();

                // DataSource and InputStream are tested first. A class that matches more than one
                // check takes the first branch.
                if (  DataSource.class.isAssignableFrom(valueClass)
                      || InputStream.class.isAssignableFrom(valueClass)) {
                    result = getDataSourceRepresentation(instance, provider);
                } else if (MimeBodyPart.class.isAssignableFrom(valueClass)) { 
                    result = getMimeBodyPartRepresentation(instance, provider);                    
                } else if (DataHandler.class.isAssignableFrom(valueClass)) {
                    result = getDataHandlerRepresentation(instance, provider);
                } else {
                    throw new CCValueException("don't know how to convert " +
                        "instance of type " + valueClass.getName() +
                        " to MIME representation");
                }
            } catch(CCValueException e) {
                throw e;
            } catch(IOException ioe) {
                throw new MimeIOException("failed converting MIME type", ioe);
            } catch(Throwable t) {
                throw new CCValueException("failed converting MIME type: " +
                    t.getMessage());
            }
        }
        return result;
    }

    /**
     * A 'target' object which is a subclass of DataSource is obtained from
     * the CCValue 'source'. If source is not a DataSource or cannot be converted
     * to a DataSource, then an exception is thrown.
     *
     * @param targetClass class of the 'target' object required to be
     * @param source the value to be converted to Java form
     * @return the value converted to a DataSource subclass
     */
    protected DataSource getDataSourceInstance(Class targetClass,
        CCValue source) throws CCValueException {

        Object value = source.getRepresentation();

        // The stored object is returned itself, not a copy. A MimeCarrier comes back with its
        // headers.
        if ( value instanceof DataSource )  {

            DataSource target =(DataSource) value;
            return target;

        } else {
            throw new CCValueException(
                "failed to extract DataSource from type " +
                value.getClass().getName());
        }
    }

    /**
     * A 'target' object which is a subclass of DataHandler is obtained from
     * the CCValue 'source'.  If source is not a MimeCarrier or CCDataSource,
     * then an exception is thrown.
     *
     * @param targetClass class of the 'target' object required to be
     * @param source the value to be converted to Java form
     * @return the value converted to a DataHandler subclass
     */
    protected DataHandler getDataHandlerInstance(Class targetClass,
        CCValue source) throws CCValueException {

        Object value = source.getRepresentation();

        DataHandler target = null;

        // MimeCarrier must be tested before CCDataSource because it is a subclass. Reversing the
        // order would drop the carrier's headers.
        if (value instanceof MimeCarrier) {
            target = new DataHandler(new MimePartDataSource(getMimeBodyPartInstance(targetClass,source)));
        } else if (value instanceof CCDataSource) {
            target = new DataHandler((DataSource) value);
        } else {
            throw new CCValueException(
                "failed to extract DataHandler from type " +
                value.getClass().getName());
        }
        return target;
    }
	
    /**
     * A 'target' object which is a subclass of MimeBodyPart is obtained from
     * the CCValue 'source'.  If source is not a MimeCarrier or CCDataSource,
     * or cannot be converted to a MimeBodyPart, then an exception is thrown.
     *
     * @param targetClass class of the 'target' object required to be
     * @param source the value to be converted to Java form
     * @return the value converted to a javax.mail.internet.MimeBodyPart
     */
    protected MimeBodyPart getMimeBodyPartInstance(Class targetClass, CCValue source) throws CCValueException {

        Object value = source.getRepresentation();

        MimeBodyPart target = null;

        try {
            if (value instanceof MimeCarrier) {
                MimeCarrier carrier = (MimeCarrier)value;
                
                InternetHeaders headers = new InternetHeaders();

                List carrierHeaders = carrier.getHeaders();

                if (carrierHeaders != null) {

                    Iterator iter = carrierHeaders.iterator();

                    while (iter.hasNext()) {
                        StringNameValue hdr = (StringNameValue)iter.next();
                        // The carrier holds decoded content, so its transfer encoding is not
                        // put back, else the body part would decode it again.
                        if ("Content-Transfer-Encoding".equalsIgnoreCase(hdr.getName())) {
                            continue;
                        }

                        // Each header must also be a Name. If it is not, the ClassCastException is
                        // turned into a CCValueException below.
                        headers.addHeader( ((Name)hdr).getName(), hdr.getValue() );
                    }
                }

                // The carrier's own content type is not used here. The body part's type comes only
                // from a stored Content-Type header, if there is one.
                target = new javax.mail.internet.MimeBodyPart(headers, ((CCDataSource) carrier).toByteArray());

            } else if (value instanceof CCDataSource)   {
                CCDataSource ds = (CCDataSource) value;

                InternetHeaders headers = new InternetHeaders();

            	// A plain CCDataSource has no headers, so Content-Type is the only header set.
            	headers.addHeader("Content-Type", ds.getContentType());
                target = new javax.mail.internet.MimeBodyPart(headers, ds.toByteArray());


            } else {
                throw new CCValueException("failed to extract DataHandler from type " +
                    value.getClass().getName());
            }

        } catch (CCValueException e) {
            throw e;
        } catch (Exception e) {
            throw new CCValueException("failed to extract DataHandler from type " +
                    value.getClass().getName());
        }

        return target;
    }
	
    /**
     * An InputStream is obtained from the MIME data contained in the 'source'
     * CCValue.  If 'source' does not contain a MIME representation, then an
     * exception is thrown.
     *
     * @param targetClass class of the 'target' object required to be
     * @param source the value to be converted to Java form
     * @return the value converted to an InputStream
     */
    protected InputStream getInputStreamInstance(Class targetClass, CCValue source)
        throws CCValueException {

        Object value = source.getRepresentation();

        InputStream target = null;

        if (value instanceof CCDataSource) {
            CCDataSource ds = (CCDataSource)value;
            // Each call returns a new stream positioned at the start of the data.
            target = new SerializableInputStream( ((CCDataSource) ds).toByteArray());
        } else {
            throw new CCValueException("failed to extract InputStream from " +
                "type " + value.getClass().getName());
        }
        return target;
    }

    /**
     * DataSource-like instances are converted to a CCValue containing an
     * internal representation of a CCDataSource.
     *
     * @param value the object to be converted to CCValue form
     * @param provider the CCValue provider for the conversion
     * @return the object converted to a CCValue containing a CCDataSource
     */
    protected CCValue getDataSourceRepresentation(Object value,
        CCValueProvider provider)
        throws CCValueException, IOException {

        CCDataSource representation;

        // A CCDataSource, including a MimeCarrier, is kept as it is. Any other DataSource is read
        // through getInputStream.
        if (value instanceof CCDataSource) {
            representation =(CCDataSource)value;
        } else if (value instanceof DataSource) {
            DataSource ds = (DataSource)value;

            representation = new CCDataSource(ds.getInputStream(),
                ds.getContentType());

        } else if (value instanceof InputStream) {
            representation = new CCDataSource( (InputStream) value, DEFAULT_CONTENTTYPE);
        } else {
            throw new CCValueException(
                "cannot convert type from type " +
                value.getClass().getName() + " to MIME type");
        }

        return super.toRepresentation(representation, provider);
    }

    /**
     * MimeBodyPart instances are converted to a CCValue containing an
     * internal representation of MimeCarrier.
     *
     * @param value the object to be converted to CCValue form
     * @param provider the CCValue provider for the conversion
     * @return the object converted to a CCValue containing a MimeCarrier
     */
    protected CCValue getMimeBodyPartRepresentation(Object value,
        CCValueProvider provider)
        throws CCValueException, IOException, MessagingException {

        MimeBodyPart mimeBodyPart = (MimeBodyPart)value;

        // MimeBodyPart.getInputStream yields the content with its transfer encoding removed.
        MimeCarrier carrier = new MimeCarrier(mimeBodyPart.getInputStream(),
                                              mimeBodyPart.getContentType());

        // All headers are copied in order, Content-Type included, so getMimeBodyPartInstance can
        // rebuild them.
        Enumeration headers = mimeBodyPart.getAllHeaders();
        while (headers.hasMoreElements()) {
            Header thisHeader = (Header)headers.nextElement();
            carrier.addHeader(new StringNameValue(thisHeader.getName(), thisHeader.getValue()));
        }

        return super.toRepresentation(carrier, provider);
    }

    /**
     * DataHandler instances are converted to a CCValue containing an
     * internal representation of CCDataSource.
     *
     * @param value the object to be converted to CCValue form
     * @param provider the CCValue provider for the conversion
     * @return the object converted to a CCValue containing a CCDataSource
     */
    protected CCValue getDataHandlerRepresentation(Object value,
                                                   CCValueProvider provider)
        throws CCValueException, IOException {

        DataHandler dh = (DataHandler)value;
        CCDataSource ds = new CCDataSource(dh.getInputStream(), dh.getContentType());

        return super.toRepresentation(ds, provider);
    }
}
