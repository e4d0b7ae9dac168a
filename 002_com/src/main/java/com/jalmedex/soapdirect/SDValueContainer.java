package com.jalmedex.soapdirect;

import com.jalmedex.ccvalue.ArrayValue;
import com.jalmedex.ccvalue.CCValue;
import com.jalmedex.ccvalue.CCValueException;
import com.jalmedex.ccvalue.CCValueFactory;
import com.jalmedex.ccvalue.CCValueResolver;
import com.jalmedex.ccvalue.CompoundValue;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;
import java.util.Iterator;

/**
 * Class that handles member variables.
 */
class SDValueContainer {

	private CompoundValue representation;

	private CCValueResolver resolver;

	/**
	 * Creates a new container with the designated representation.
	 * @param representation The CCValue representation of 
	 * the object's data.
	 */
	protected SDValueContainer (CompoundValue representation) {
		// The representation is stored by reference, so members added here go straight into the
		// caller's CompoundValue.
		this.representation = representation;
	}


	/**
	 * Adds a new Java value with the designated name.
	 * @param name The name of the new member.
	 * @param value The value of the new member.
	 * @throws IllegalArgumentException If value cannot be converted to any type.
	 */
	public void add (String name, Object value) {
		add (name, value, null);
	}

	/**
	 * Adds a member with the designated type.
	 */
	public void add (String name, Object value, SDQName type) {
		try {
			CCValue ccvalue = null;
			// A CCValue is used as given, with no conversion. Its name is then overwritten with
			// the member name.
			if (value instanceof CCValue) {
				ccvalue = (CCValue)value;
			} else {
				// Every other value, including the boxed primitives from the overloads below, goes
				// through the factory conversion with this container's resolver.
				ccvalue = CCValueFactory.getCCValue (value, getResolver ());
			}
			ccvalue.setName (name);
			if (type != null) {
				// The schema type is applied after the name and before the member is added, so the
				// stored value already carries both. A null type leaves the value's type as the
				// conversion produced it.
				setSchemaType (ccvalue, type);
			}
			add (ccvalue);
		} catch (CCValueException ccvexc) {
			// The trace is printed, and the failure still reaches the caller as
			// IllegalArgumentException naming the member.
			ccvexc.printStackTrace ();
			throw new IllegalArgumentException ("failed to get value for member " + 
			name + ": " + ccvexc.getMessage ());
		}
	}
	
	/**
	 * Adds a new CC value.
	 * @param value The value to add.
	 * @throws IllegalArgumentException If the value could not be added for 
	 * some reason.
	 */
	protected void add (CCValue value) {
		try {
			representation.addMemberRepresentation (value);
		} catch (CCValueException ccvexc) {
			throw new IllegalArgumentException ("failed to add value " +
			value.getName () + ": " + ccvexc.getMessage ());
		}
	}
	
	
	/**
	 * Returns the representation being wrapped.
	 * @return Returns the representation.
	 */
	protected CompoundValue getRepresentation () {
		return representation;
	}

	/**
	 * Sets the representation to wrap.
	 * @param representation The representation to set.
	 */
	protected void setRepresentation (CompoundValue representation) {
		this.representation = representation;
	}

	/** 
	 * Returns a member's wrapped value.
	 * @param name The member.
	 * @throws IllegalArgumentException If there's no member with that name.
	 */
	protected CCValue getRepresentation (String name) 
	throws IllegalArgumentException {
		try {
			return representation.getMemberRepresentation (name);
		} catch (CCValueException ccvexc) {
			// Any lookup failure is reported as a missing member, whatever the underlying cause.
			throw new IllegalArgumentException ("no such member " + name);
		}
	}
	
	/**
	 * Adds a boolean value to the SOAP structure.
	 * @param name The name of the value to add.
	 * @param value  The value to add.
	 */
	public void add (String name, boolean value) {
		// Passes a null type, so the value keeps whatever type the factory conversion gives it.
		add (name, new Boolean (value));
	}

	
	/**
	 * Adds a new member named <code>name</code> with the
	 * value <code>value</code> and type <code>type</code>. 
	 */
	public void add (String name, boolean value, SDQName type) {
		add (name, new Boolean (value), type);
	}

	

	/**
	 * Adds a byte value to the SOAP structure.
	 * @param name The name of the value to add.
	 * @param value  The value to add.
	 */
	public void add (String name, byte value) {
		add (name, new Byte (value));
	}

	
	/**
	 * Adds a new member named <code>name</code> with the
	 * value <code>value</code> and type <code>type</code>. 
	 */
	public void add (String name, byte value, SDQName type) {
		add (name, new Byte (value), type);
	}


	/**
	 * Adds a char value to the SOAP structure.
	 * @param name The name of the value to add.
	 * @param value  The value to add.
	 */
	public void add (String name, char value) {
		add (name, new Character (value));
	}

	
	/**
	 * Adds a new member named <code>name</code> with the
	 * value <code>value</code> and type <code>type</code>. 
	 */
	public void add (String name, char value, SDQName type) {
		add (name, new Character (value), type);
	}


	
	/**
	 * Adds a double value to the SOAP structure.
	 * @param name The name of the value to add.
	 * @param value  The value to add.
	 */
	public void add (String name, double value) {
		add (name, new Double (value));
	}

	
	/**
	 * Adds a new member named <code>name</code> with the
	 * value <code>value</code> and type <code>type</code>. 
	 */
	public void add (String name, double value, SDQName type) {
		add (name, new Double (value), type);
	}


	
	/**
	 * Adds a float value to the SOAP structure.
	 * @param name The name of the value to add.
	 * @param value  The value to add.
	 */
	public void add (String name, float value) {
		add (name, new Float (value));
	}

	
	/**
	 * Adds a new member named <code>name</code> with the
	 * value <code>value</code> and type <code>type</code>. 
	 */
	public void add (String name, float value, SDQName type) {
		add (name, new Float (value), type);
	}


	
	/**
	 * Adds an int value to the SOAP structure.
	 * @param name The name of the value to add.
	 * @param value  The value to add.
	 */
	public void add (String name, int value) {
		add (name, new Integer (value));
	}

	
	/**
	 * Adds a new member named <code>name</code> with the
	 * value <code>value</code> and type <code>type</code>. 
	 */
	public void add (String name, int value, SDQName type) {
		add (name, new Integer (value), type);
	}


	 
	/**
	 * Adds a long value to the SOAP structure.
	 * @param name The name of the value to add.
	 * @param value  The value to add.
	 */
	public void add (String name, long value) {
		add (name, new Long (value));
	}

	
	/**
	 * Adds a new member named <code>name</code> with the
	 * value <code>value</code> and type <code>type</code>. 
	 */
	public void add (String name, long value, SDQName type) {
		add (name, new Long (value), type);
	}


	 
	/**
	 * Adds a short value to the SOAP structure.
	 * @param name The name of the value to add.
	 * @param value  The value to add.
	 */
	public void add (String name, short value) {
		add (name, new Short (value));
	}

	
	/**
	 * Adds a new member named <code>name</code> with the
	 * value <code>value</code> and type <code>type</code>. 
	 */
	public void add (String name, short value, SDQName type) {
		add (name, new Short (value), type);
	}

	 
	/**
	 * Adds a new member named <code>name</code> with the
	 * value <code>value</code>. 
	 * @param name The name of the value to add.
	 * @param value The value to add.
	 */
	public void add (String name, SDComplexType value) {
		// Only SDComplexType values are accepted. Any other SDDataType is rejected with
		// IllegalArgumentException before anything is added.
		checkType (value);
		CCValue rep = value.getRepresentation ();
		// The member name is set on the representation itself before it is added.
		rep.setName (name);
		add (rep);
	}


	
	/**
	 * Adds a new array member named <code>name</code> with the
	 * elements <code>values</code> and type <code>type</code>. 
	 * @param name The name of the value to add.
	 * @param values The elements to add.
	 * @param type The schema type, applied only to a non-empty array.
	 */
	public void add (String name, SDDataType[] values, SDQName type) {
		checkType (values);
		// checkType above throws IllegalArgumentException unless the runtime type is
		// SDComplexType[], so this cast cannot fail.
		SDComplexType[] comps = (SDComplexType[])values;
		ArrayValue array = CCValueFactory.getArrayValue ();
		array.setName (name);
		try {
			// The size is set before any element is added, and it equals values.length, nulls
			// included.
			array.setSize (values.length);
			for (int i = 0; i < values.length; i++) {
				// A null element is stored as a null value rather than skipped, so element i of
				// the added array still matches values[i].
				CCValue rep = (values[i] == null) ? 
					CCValueFactory.getNullValue () : comps[i].getRepresentation ();
				array.addRepresentationValue (rep);
			}
			// An empty array never gets a schema type, even when one is supplied.
			if (type != null && values.length > 0) {
				setSchemaType (array, type);
			}
			add (array);
		} catch (CCValueException ccvexc) {
			throw new IllegalArgumentException ("failed to add array: " + 
			ccvexc.getMessage ());
		}
	}

	public BigDecimal getBigDecimal (String name) {
		return (BigDecimal)getValueAs (name, BigDecimal.class);
	}

	public BigInteger getBigInteger (String name) {
		return (BigInteger)getValueAs (name, BigInteger.class);
	}

	public Boolean getBoolean (String name) {
		return (Boolean)getValueAs (name, Boolean.class);
	}
	
	public Byte getByte (String name) {
		return (Byte)getValueAs (name, Byte.class);
	}
	
	public Character getCharacter (String name) {
		return (Character)getValueAs (name, Character.class);
	}
	
	public SDComplexType getComplexType (String name) {
		return (SDComplexType)getValueAs (name, SDComplexType.class);
	}
	
	public Date getDate (String name) {
		return (Date)getValueAs (name, Date.class);
	}
	
	public Double getDouble (String name) {
		return (Double)getValueAs (name, Double.class);
	}
	
	public Float getFloat (String name) {
		return (Float)getValueAs (name, Float.class);
	}
	
	public Integer getInteger (String name) {
		return (Integer)getValueAs (name, Integer.class);
	}
	
	public Long getLong (String name) {
		return (Long)getValueAs (name, Long.class);
	}
	
	/** 
	 * Returns the member as an <code>SDDataType</code>, currently always
	 * an <code>SDComplexType</code>.
	 */
	public SDDataType get (String name) {
		// Declared as SDDataType, but always built as an SDComplexType by getValueAs.
		return (SDComplexType)getValueAs (name, SDComplexType.class); 
	}
	
	public Short getShort (String name) {
		return (Short)getValueAs (name, Short.class);
	}
	
	public String getString (String name) {
		return (String)getValueAs (name, String.class);
	}
	
	// primitives
	
	public boolean getboolean (String name) {
		Boolean result = (Boolean)getValueAs (name, Boolean.class);
		checkPrimitive (result);
		return result.booleanValue ();
	}
	
	public byte getbyte (String name) {
		Byte result = (Byte)getValueAs (name, Byte.class);
		checkPrimitive (result);
		return result.byteValue ();
	}
	
	public char getchar (String name) {
		Character result = (Character)getValueAs (name, Character.class);
		checkPrimitive (result);
		return result.charValue ();
	}
	
	public double getdouble (String name) {
		Double result = (Double)getValueAs (name, Double.class);
		checkPrimitive (result);
		return result.doubleValue ();
	}
	
	public float getfloat (String name) {
		Float result = (Float)getValueAs (name, Float.class);
		checkPrimitive (result);
		return result.floatValue ();
	}

	public int getint (String name) {
		Integer result = (Integer)getValueAs (name, Integer.class);
		checkPrimitive (result);
		return result.intValue ();
	}
	
	public long getlong (String name) {
		Long result = (Long)getValueAs (name, Long.class);
		checkPrimitive (result);
		return result.longValue ();
	}
	
	public short getshort (String name) {
		Short result = (Short)getValueAs (name, Short.class);
		checkPrimitive (result);
		return result.shortValue ();
	}
	
	protected void checkPrimitive (Object value) {
		// Unboxing null would throw NullPointerException. This gives a missing or null member a
		// clear IllegalArgumentException instead.
		if (value == null) {
			throw new IllegalArgumentException ("cannot convert null to primitive");
		}
	}
	
	// arrays
	
	public BigDecimal[] getBigDecimalArray (String name) {
		return (BigDecimal[])getValueAs (name, BigDecimal[].class);
	}
		 
	public BigInteger[] getBigIntegerArray (String name) {
		return (BigInteger[])getValueAs (name, BigInteger[].class);
	}
		 
	public Boolean[] getBooleanArray (String name) {
		return (Boolean[])getValueAs (name, Boolean[].class);
	}
		 
	public Byte[] getByteArray (String name) {
		return (Byte[])getValueAs (name, Byte[].class);
	}
		 
	public Character[] getCharacterArray (String name) {
		return (Character[])getValueAs (name, Character[].class);
	}
	
	public SDComplexType[] getComplexTypeArray (String name) {
		return (SDComplexType[])getValueAs (name, SDComplexType[].class);
	}
	
	public Date[] getDateArray (String name) {
		return (Date[])getValueAs (name, Date[].class);
	}
	
	public Double[] getDoubleArray (String name) {
		return (Double[])getValueAs (name, Double[].class);
	}

	public Float[] getFloatArray (String name) {
		return (Float[])getValueAs (name, Float[].class);
	}

	public Integer[] getIntegerArray (String name) {
		return (Integer[])getValueAs (name, Integer[].class);
	}
		 
	public Long[] getLongArray (String name) {
		return (Long[])getValueAs (name, Long[].class);
	}
		 
	/** 
	 * Returns the member as an <code>SDDataType[]</code>, currently always
	 * an <code>SDComplexType[]</code>.
	 */
	public SDDataType[] getArray (String name) {
		// Declared as SDDataType[], but always built as an SDComplexType[] by getValueAs.
		return (SDComplexType[])getValueAs (name, SDComplexType[].class);
	}
	
	public Short[] getShortArray (String name) {
		return (Short[])getValueAs (name, Short[].class);
	}

	public String[] getStringArray (String name) {
		return (String[])getValueAs (name, String[].class);
	}
	
	public boolean[] getbooleanArray (String name) {
		return (boolean[])getValueAs (name, boolean[].class);
	}
	
	public byte[] getbyteArray (String name) {
		return (byte[])getValueAs (name, byte[].class);
	}

	public char[] getcharArray (String name) {
		return (char[])getValueAs (name, char[].class);
	}


	public double[] getdoubleArray (String name) {
		return (double[])getValueAs (name, double[].class);
	}

	public float[] getfloatArray (String name) {
		return (float[])getValueAs (name, float[].class);
	}

	public int[] getintArray (String name) {
		return (int[])getValueAs (name, int[].class);
	}
		
	public long[] getlongArray (String name) {
		return (long[])getValueAs (name, long[].class);
	}
	 
	public short[] getshortArray (String name) {
		return (short[])getValueAs (name, short[].class);
	}

	/** Gets a Java representation of the underlying value. */
	public Object getValueAs (String name, Class type) {
		Object result = null;
		try {
			CCValue value = getRepresentation (name);
			// A member whose representation is null yields null. The primitive getters turn that
			// into an exception through checkPrimitive.
			if (value != null) {
				// Complex types are wrapped in SDComplexType here. Every other type is converted
				// by the value itself.
				if (type == SDComplexType.class) {
					result = new SDComplexType ((CompoundValue)value);
				} else if (type == SDComplexType[].class) {
					result = toSDComplexTypeArray ((ArrayValue)value);
				} else {
					result = value.getValueAs (type);
				}
			}
		} catch (Exception ccvexc) {
			throw new IllegalArgumentException (ccvexc.getMessage ());
		}
		return result;
	}
	
	public void setSchemaType (SDQName type) {
		setSchemaType (representation, type);
	}
	
	protected void setSchemaType (CCValue value, SDQName type) {
		if (value != null && type != null) {
			String uri = type.getNamespaceUri ();
			String localName = type.getLocalName ();
			// Builds the pseudo-type name as "uri:localName", or just the local name when the URI
			// is null or empty. For example, URI "ns" with local name "Point" gives "ns:Point",
			// and an empty URI with "Point" gives "Point".
			if (uri != null && !"".equals (uri)) {
				uri = uri + ":";
			} else {
				uri = "";
			}
			value.setPseudoTypeName 
				(uri + localName);
		}
	}
	
	private SDComplexType[] toSDComplexTypeArray (ArrayValue value) {
		SDComplexType[] result = null;
		try {
			if (value != null) {
				CCValue[] values = (CCValue[])value.getRepresentation ();
				result = new SDComplexType[values.length];
				for (int i = 0; i < result.length; i++) {
					result[i] = new SDComplexType ((CompoundValue)values[i]);
				}
			}
		} catch (ClassCastException ccexc) {
			// A value whose representation is not a CCValue[] is reported as a non-array.
			throw new IllegalArgumentException ("tried to get non-array as array");
		}
		return result;
	}

	/* for arrays of non-primitives */
	void checkType (SDDataType[] type) {
		if (!(type instanceof SDComplexType[])) {
			throw new IllegalArgumentException ("Can't handle type: " + 
				type.getClass ().getName ());
		}
	}
	
	void checkType (SDDataType type) {
		if (!(type instanceof SDComplexType)) {
			throw new IllegalArgumentException ("Can't handle type: " + 
				type.getClass ().getName ());
		}
	}
	
	private static final String INDENT = "    ";
	
	protected StringBuffer toString (CCValue ccvalue, StringBuffer buf, StringBuffer indent) {
		if (ccvalue == null) {
			// Returns before the indent is touched, so a null value leaves both buffers unchanged
			// and needs no matching removal.
			return buf;
		}
		
		indent.append (INDENT);
		
		buf.append ('\n');
		buf.append (indent);
		buf.append (ccvalue.getName ());
		buf.append (':');
		try {
			switch (ccvalue.getTypeIndex ()) {
				// Any other type index appends only the name and colon.
				case 0 : // simple value
					buf.append (ccvalue.getRepresentation ());
					break;
				case 1 : // compound value
					CompoundValue cv = (CompoundValue)ccvalue;
					Iterator members = cv.memberIterator ();
					while (members.hasNext ()) {
						// The iterator yields member names, and each member is then looked up by
						// name.
						String name = (String)members.next ();
						CCValue member = cv.getMemberRepresentation (name);
						toString (member, buf, indent);
					}
					break;
				case 2 : // array value
					CCValue[] array = (CCValue[])ccvalue.getRepresentation ();
					if (array != null) {
						for (int i = 0; i < array.length; i++) {
							toString (array[i], buf, indent);
						}
					}
					break;
			}
		} catch (CCValueException ccvexc) {
			throw new IllegalArgumentException ("failed to get member: " + 
				ccvexc.getMessage ());
		}
		// remove indent
		int len = indent.length ();
		// Removes exactly the one INDENT level added on entry, so the shared indent buffer is back
		// at the caller's depth when this returns. Each nested member or array element is printed
		// one level deeper.
		indent.delete (len - INDENT.length (), len);
		return buf;
	}
	
	protected CCValueResolver getResolver () {
		// The resolver is fetched from the factory on first use and reused for every later
		// conversion by this container.
		if (resolver == null) {
			resolver = CCValueFactory.getResolver ();
		}
		return resolver;
	}

}
