package com.jalmedex.capeconnect.bpel;

import com.jalmedex.capeconnect.application.ServerApplicationContext;
import com.jalmedex.capeconnect.bpel.metadata.BpelContainerInfo;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.resource.CCResourceBundle;
import com.jalmedex.resource.ResourceKey;
import com.jalmedex.serialization.CCDeserializationContext;
import com.jalmedex.serialization.CCDeserializer;
import com.jalmedex.serialization.CCDeserializerInput;
import com.jalmedex.serialization.CCTypeMapping;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.TypeUtils;
import com.jalmedex.utils.collections.CollectionsFactory;
import com.jalmedex.utils.exception.TypeConversionException;
import com.jalmedex.utils.resource.SimpleResourceBundle;

import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.rpc.encoding.DeserializerFactory;
import javax.xml.rpc.encoding.TypeMappingRegistry;

/**
 * Major functions of this class:
 * <UL>
 * <LI>Replace the container's part's literal value with a real value on first access.
 * <LI>Prohibit setting the container's parts.
 * </UL>
 */
public class BpelLiteralContainer extends BpelContainer {

	private static final Logger logger = LogControl.getLogger(BpelLiteralContainer.class);
	private static final I18NHelper resources = I18NHelper.getInstance(BpelLiteralContainer.class);
	/** The same messages, for the exceptions that take a key. */
	private static final CCResourceBundle BUNDLE = new SimpleResourceBundle("com.jalmedex.capeconnect.bpel.MessageBundle");

	/**
	 * Per-instance cache of converted part values. It starts empty, and a part is filled only on
	 * its first read.
	 */
	private Map values;

    public BpelLiteralContainer(BpelContainerInfo info, ServerApplicationContext ctx)
        throws BpelException
    {
        super(info, ctx);
    }

	/**
	 *	@see BpelContainer#getValuesMap
	 */
	protected Map getValuesMap() {

		// Created on first use, so the parent class reads and writes this container's own cache.
		if (null == values) {

			values = CollectionsFactory.createMap(31);
		}

		return values;
	}

    /**
    * @see BpelContainer#getValue
    * leave value as a string until a getter asks for it for the first time.
    */
    public Object getValue(String part)
        throws BpelException
    {
        Object value = super.getValue(part);

        // A null from super means the part has not been converted yet. The hasPart check keeps
        // unknown parts at null instead of searching for a literal. A deserializer that returns
        // null causes conversion again on every read.
        if (null == value && hasPart(part)) {

            value = getRealValue( getInfo().getValue(part), getInfo().getPartType(part), getRegistry() );
            // This goes through super.set because this class's set always throws.
            super.set(part, value);
        }
        return value;
    }

    /**
     * This is prohibited to be set!
     */
    public void set(String part, Object value) throws BpelMismatchedAssignmentFailure {
        // Always throws the unchecked BpelRuntimeException, never the declared checked one, so
        // literal parts stay read-only.
        throw new BpelRuntimeException(
            resources.msg("cannot.set.to.literal", getInfo().getName()));
    }

    /**
    * @param value  String version of the value of the specified type.
    * @param xmlType  The WSDL-specified type.
    * @param registry The type registry containing mappings for the specified WSDL-specified type.
    *
    * @return The real property value for the value and calculated type.
    */
    private Object getRealValue(Object value, QName xmlType, TypeMappingRegistry registry)
        throws BpelException
    {
        CCDeserializer deserializer = null;
        String[] styles = registry.getRegisteredEncodingStyleURIs();
        // Encoding styles are tried in the order the registry returns them. The first deserializer
        // that accepts the part's declared type wins.
        for (int idx = 0; idx < styles.length; idx++) {
            CCTypeMapping mapping = (CCTypeMapping) registry.getTypeMapping(styles[idx]);
            deserializer = getDeserializer(mapping, xmlType);
            if (null != deserializer) {
                break;
            }
        }

        // The default mapping is consulted only when no registered style gave a deserializer.
        if (null == deserializer) {
            CCTypeMapping mapping = (CCTypeMapping) registry.getDefaultTypeMapping();
            deserializer = getDeserializer(mapping, xmlType);
            if (null == deserializer) { // Last search has already tried...

                throw new BpelException(resources.msg("cannot.find.deserializer", xmlType));
            }
        }

        try {
           // The literal reaches the deserializer only through its toString and a null context.
           // The deserializer must read through the input's methods alone.
           return deserializer.deserialize(null, deserializer.getJavaClass(), new StringDeserializerInput(value.toString()));

        } catch (SerializationException ex) {

            throw new BpelException(resources.msg("error.serializing.real.value", value), ex);
        }
    }

    /**
    * @return The deserializer for the specified type on the specified type mapping
    *  or <code>null</code> if no deserializer could be found.
    */
    private CCDeserializer getDeserializer(CCTypeMapping mapping, QName xmlType) {

        DeserializerFactory factory = mapping.getDeserializer(null, xmlType);

        if (null == factory) { // No deserializer for this encoding style

            return null;
        }
        // A deserializer that cannot handle xmlType counts as not found, so the caller keeps
        // searching.
        CCDeserializer deserializer = (CCDeserializer)factory.getDeserializerAs("cc-dom-mech");

        // Check to make sure this deserializer can handle the specified XML type.

        return null != deserializer && deserializer.canHandleXmlType(xmlType) ? deserializer:null;
    }

    /**
     * Wraps one literal string. Each primitive read parses the whole string, and nested
     * deserializers cannot be obtained.
     */
    private static class StringDeserializerInput implements CCDeserializerInput {

        private String input;
        private StringDeserializerInput(String input)
        {
            this.input = input;
        }

        public CCDeserializationContext getDeserializationContext() {

            return null; // Cannot be run as a top level deserializer.
        }

        public CCDeserializer getDeserializer(Class clazz, QName xmlType) throws SerializationException {

            return null; // Cannot get deserializers
        }

        public boolean readBoolean() throws SerializationException {

            try {
                return TypeUtils.getboolean(input);
            } catch (TypeConversionException e) {
                throw new SerializationException(BUNDLE, new ResourceKey("cannot.read.literal"), new Object[] {input, e.getMessage()}, e);
            }
        }

        public byte readByte() throws SerializationException {

            try {
                return TypeUtils.getbyte(input);
            } catch (TypeConversionException e) {
                throw new SerializationException(BUNDLE, new ResourceKey("cannot.read.literal"), new Object[] {input, e.getMessage()}, e);
            }
        }

        public char readChar() throws SerializationException {

            try {
                return TypeUtils.getchar(input);
            } catch (TypeConversionException e) {
                throw new SerializationException(BUNDLE, new ResourceKey("cannot.read.literal"), new Object[] {input, e.getMessage()}, e);
            }
        }

        public double readDouble() throws SerializationException {

            try {
                return TypeUtils.getdouble(input);
            } catch (TypeConversionException e) {
                throw new SerializationException(BUNDLE, new ResourceKey("cannot.read.literal"), new Object[] {input, e.getMessage()}, e);
            }
        }

        public float readFloat() throws SerializationException {

            try {
                return TypeUtils.getfloat(input);
            } catch (TypeConversionException e) {
                throw new SerializationException(BUNDLE, new ResourceKey("cannot.read.literal"), new Object[] {input, e.getMessage()}, e);
            }
        }

        public int readInt() throws SerializationException {

            try {
                return TypeUtils.getint(input);
            } catch (TypeConversionException e) {
                throw new SerializationException(BUNDLE, new ResourceKey("cannot.read.literal"), new Object[] {input, e.getMessage()}, e);
            }
        }

        public long readLong() throws SerializationException {

            try {
                return TypeUtils.getlong(input);
            } catch (TypeConversionException e) {
                throw new SerializationException(BUNDLE, new ResourceKey("cannot.read.literal"), new Object[] {input, e.getMessage()}, e);
            }
        }

        public Object readObject(Object instance, Class objClass, CCDeserializer serializer) throws SerializationException {

            Class stringClass = new String().getClass();

            // String is final, so only objClass == String passes. Any other class fails here.
            if (! stringClass.isAssignableFrom(objClass)) {

                throw new SerializationException(BUNDLE, new ResourceKey("only.serialize.strings"), new Object[] {objClass}, (Throwable) null);
            }

            return readString();
        }

        public String readString() throws SerializationException {

            return input;
        }
    }
}
