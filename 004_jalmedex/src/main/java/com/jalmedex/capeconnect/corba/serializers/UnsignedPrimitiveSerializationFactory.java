package com.jalmedex.capeconnect.corba.serializers;

import com.jalmedex.serialization.CCDeserializerInput;
import com.jalmedex.serialization.CCSerializerOutput;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.impl.DefaultSerializableFactory;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.TypeUtils;

import java.lang.reflect.Constructor;
import java.math.BigInteger;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;

/**
 * Factory to handle non-Java unsigned primitives.
 * 
 * The unsigned values in Java are actually just signed values that wrap
 * at 0 and the positive Max value.
 *
 * For Integers, etc, values are read in and represented as a String, which
 * will not wrap, then set to the valid Integer value that will be wrapped
 * at 0/Max. When an object needs to be serialized, the integer value is
 * converted back to the required unsigned value.
 * e.g. a UnsignedByte value of 200 can not be represented in a signed
 * byte, so we represent it as -56 (signed value on wrapping). To convert
 * this back, we add (Max value of byte + 1) times 2 to this value, and 
 * get 200 again.
 */
public class UnsignedPrimitiveSerializationFactory extends DefaultSerializableFactory {

	private static final I18NHelper resources = I18NHelper.getInstance(UnsignedPrimitiveSerializationFactory.class);
	private static final String RESOURCE_PREFIX = "corbaunsignedfactory.";
	
	// primitive class stored as key, value is signed max value as Long
	private static final Object [][] primitiveList = {
		{byte.class,new Long(0x7f)},
		{int.class,new Long(0x7fffffff)},
		{short.class,new Long(0x7fff)},
		{long.class,new Long(0x7fffffffffffffffL)},
		{Byte.class,new Long(0x7f)},
		{Integer.class,new Long(0x7fffffff)},
		{Short.class,new Long(0x7fff)},
		{Long.class,new Long(0x7fffffffffffffffL)},
	};
	private static Map schemaTypeToJavaTypeMap;	
	
	// ClassHolder instances for class that need them
	// {Class, ClassHolder}
	private Map classHolderMap = new HashMap();

	private static Map supportedClasses = new HashMap();	// {Class, Boolean} - used for 'contains'
	private static Map signedMaxMap = new HashMap();
	static {
		// setup signed max values map
		Boolean bool = new Boolean(true);
		for (int i=0; i<primitiveList.length; i++) {
			signedMaxMap.put(primitiveList[i][0],primitiveList[i][1]);
			supportedClasses.put(primitiveList[i][0],bool);
		}
		
		// initialize schemaTypeToJavaTypeMap
		Map _tempMap = new HashMap();
		// Each XML Schema unsigned type maps to the signed primitive of the same width, for
		// example unsignedByte to byte.
		_tempMap.put(new QName("http://www.w3.org/2001/XMLSchema","unsignedByte"),byte.class);
		_tempMap.put(new QName("http://www.w3.org/2001/XMLSchema","unsignedInt"),int.class);
		_tempMap.put(new QName("http://www.w3.org/2001/XMLSchema","unsignedShort"),short.class);
		_tempMap.put(new QName("http://www.w3.org/2001/XMLSchema","unsignedLong"),long.class);
		// make the map unmodifiable
		schemaTypeToJavaTypeMap = Collections.unmodifiableMap(_tempMap);
		
	}
	
	public void serialize(Object value, CCSerializerOutput output)
		throws SerializationException {
		
		// A null value writes nothing at all.
		if (value==null) return;

		Class objectClass = value.getClass();
		
		ClassHolder holder = getClassHolder(objectClass);

		// convert value to String
		String primitiveAsString = holder.toUnsignedValue((Number)value);
		output.writeString(primitiveAsString);
	}

	
	public Object deserialize(Object value, Class cls, CCDeserializerInput input)
		throws SerializationException {
			
		// read String
		String valueAsString = input.readString();
		if (valueAsString==null) throw new SerializationException(resources.msg(RESOURCE_PREFIX+"error.primitive_null",cls.getName()));

		if (cls==null) 
			throw new SerializationException(resources.msg(RESOURCE_PREFIX+"error.deser_no_class"));
		
		ClassHolder holder = getClassHolder(cls);
		try {
			return holder.toSignedClassInstance(valueAsString);
		} catch (Exception exc) {
			throw new SerializationException(resources.msg(RESOURCE_PREFIX+"error.create_instance", cls.getName()),exc);
		}
			
	}
	
	
	public boolean canHandleClass(Class checkClass)
	{
		return supportedClasses.get(checkClass)!=null;
	}
	
	/**
	 * Get stub class for required schema type.
	 * @param schemaType Type used in wsdl
	 * @return Java stub class if schemaType an unsigned type, null otherwise
	 */
	public static Class getStubClassForSchemaType(QName schemaType)
	{
		return (Class)schemaTypeToJavaTypeMap.get(schemaType);
	}
	
	/**
	 * @param typeName
	 * @return true is typeName is a valid unsigned type
	 */
	public static boolean isUnsignedType(QName typeName)
	{
		return getStubClassForSchemaType(typeName)!=null;
	}
	
	// get the ClassHolder instance for a specified class
	//
	// NB: This method is synchronized so that creation of class holders and
	//     their storage in the map are thread-safe.
	private synchronized ClassHolder getClassHolder(Class cls)
		throws SerializationException
	{
		ClassHolder holder = (ClassHolder)classHolderMap.get(cls);
		if (holder!=null) return holder;

		// no class holder for this class - there have been no instances created
		// before - create the ClassHolder and store it
		try
		{
			// For a class not in signedMaxMap the max is null. The constructor then fails and the
			// failure surfaces as a SerializationException.
			holder = new ClassHolder(cls, (Long)signedMaxMap.get(cls));
			// store it
			classHolderMap.put(cls,holder);
		}
		catch (Exception exc)
		{
			throw new SerializationException(resources.msg(
					RESOURCE_PREFIX+"error.constructor",
					cls.getName()),exc);
		}

		return holder;
	}

	/*
	 * Utility class to encapsulate reflection to improve performance.
	 * An instance is created for each type (class) of primitive.
	 */
	private class ClassHolder
	{
		private final Constructor constructor;
		private final Class cls;
		private final long javaMaxValue;

		ClassHolder(Class primitive, Long maxValue) throws Exception
		{
			cls = primitive;
			// derive class from primitive class
			Class wrapperClass = TypeUtils.primitiveToWrapper(primitive,true);
			// we want the signed value constructor
			constructor = wrapperClass.getConstructor(
				new Class[] { String.class });
			
			javaMaxValue = maxValue.longValue();
		}

		public Constructor getConstructor()
		{
			return constructor;
		}

		/*
		 * Convert String value from xml value to an instance of the Java signed value.
		 */
		protected Object toSignedClassInstance(String valueAsString) throws Exception
		{
			// Convert string to a long value
			BigInteger strValue = new BigInteger(valueAsString);
			Object[] args = new Object[1];
			// Unsigned XML values are never below zero, so negative input is rejected.
			if (strValue.signum()<0) 
				throw new SerializationException(resources.msg(
						RESOURCE_PREFIX+"error.outside_range",valueAsString,cls.getName()));
			
			// Values above the signed max wrap to negative. For byte, max 127 gives a span of 256,
			// so 200 becomes -(256 - 200) = -56.
			if (strValue.compareTo(BigInteger.valueOf(javaMaxValue))>0) {
				// strValue can be set to javaMax+1 (doubled) - strValue to represent the -ive signed value
				args[0] = strValue.subtract(BigInteger.valueOf(javaMaxValue).add(BigInteger.ONE).shiftLeft(1)).toString();
			}
			else {
				args[0] = valueAsString;
			}
			// If the result is outside the type's range, the wrapper constructor throws, and
			// deserialize turns that into a SerializationException.
			return constructor.newInstance(args);
		}

		/*
		 * Convert Java signed value to an unsigned xml value return as a String.
		 */
		protected String toUnsignedValue(Number number) throws SerializationException
		{
			long longValue = number.longValue();
			// This reverses the wrap. For byte, -56 + 256 = 200. Non-negative values are written
			// unchanged.
			if (longValue<0) {
				// make it unsigned
				return BigInteger.valueOf(longValue).add(BigInteger.valueOf(javaMaxValue).add(BigInteger.ONE).shiftLeft(1)).toString();
			}
			return String.valueOf(longValue);
		}
	}
}
