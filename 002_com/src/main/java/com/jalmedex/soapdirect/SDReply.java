package com.jalmedex.soapdirect;

import com.jalmedex.capeconnect.api.call.WSCallResponse;
import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.capeconnect.api.message.CCMessage;
import com.jalmedex.capeconnect.api.message.CCMessageDecoder;
import com.jalmedex.capeconnect.api.message.EncoderDecoderFactory;
import com.jalmedex.capeconnect.ccmessage.CCMessageImpl;
import com.jalmedex.ccvalue.ArrayValue;
import com.jalmedex.ccvalue.CCValue;
import com.jalmedex.ccvalue.CCValueException;
import com.jalmedex.ccvalue.CompoundValue;
import com.jalmedex.invocation.InvocationResponse;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;

import javax.activation.DataHandler;

/**
 * A class that extracts data from the SOAP reply.
 * It can also be used standalone
 * <pre>
 * SDReply r = new SDReply(soapText);
 * SDComplexType t= r.getComplexType();
 * Date d= r.getComplexType().getDate("Today");
 * </pre>
 */
public class SDReply {
	
	/**
	 * Set once in a constructor; all results are read from it.
	 */
	private WSCallResponse callResponse;
	/**
	 * Null for a normal reply, non-null when the response reported an error.
	 */
	private SDFault fault;
	protected boolean formatXML = false;

	/** returns the return parameter */
	public static final int INDEX_RETURN = -1;
	
	/**
	 * package-private constructor--use SOAPDirect methods to obtain
	 */
	SDReply(WSCallResponse response) {
		// Must be assigned before setFault runs, since the fault is derived from this same
		// response.
		this.callResponse = response;
		// Fault status is computed once here. isFault and every accessor rely on it rather than
		// re-reading the response.
		setFault(callResponse);
	}

	/**
	 * Create a reply from textual SOAP, which is parsed at this point.
	 *
	 * @throws SDInvalidSOAPException if the SOAP cannot be decoded
	 * @param soapString Reply in SOAP format
	 */
	public SDReply(String soapString) throws SDInvalidSOAPException {

		// The text is attached to the message before decoding, so parsing happens in this
		// constructor. A malformed string fails here rather than on a later getter call.
		CCMessage msg = new CCMessageImpl();
		msg.setMessageText(soapString);

		try {

			// Decoder chosen by the "soap" format key.
			CCMessageDecoder decoder = EncoderDecoderFactory.getDecoderForFormat("soap");
			// callResponse is only set when decoding succeeds. On CCException the constructor
			// throws, so no half-built reply is returned.
			callResponse = decoder.decodeResponse(msg);
			// Run after decoding so a decoded fault envelope is recognised immediately.
			setFault(callResponse);
		} catch (CCException ccexc) {
			// Only the message text of the decoder exception is carried over.
			throw new SDInvalidSOAPException(ccexc.getMessage());
		}
	}

	/**
	 * Determines if a response contained a fault instead of a normal response.
	 * @return {@code true} if this reply is a fault, otherwise {@code false}
	 */
	public boolean isFault() {
		// Fixed at construction; it never changes afterwards.
		return (fault != null);
	}

	/**
	 * returns a fault object if a fault occurred
	 * @return null if no fault occurred
	 */
	public SDFault getFault() {
		return fault;
	}
	
	private void setFault(WSCallResponse response) {
		// The response must also be an InvocationResponse, otherwise construction fails with
		// ClassCastException. A non-null fault means data accessors will refuse to read results.
		fault = ((InvocationResponse) response).errorOccurred()
			? new SDFault(((InvocationResponse) response).getThrowable())
			: null;
	}

	/**
	 * Gets the result as a BigDecimal if possible.
	 * @throws IllegalArgumentException if there is a conversion error
	 * @return returns a new object each time
	 */
 	public BigDecimal getBigDecimal() {
    	// The object getters return null when the requested value is absent. Conversion failures
    	// raise IllegalArgumentException.
    	return getBigDecimal(INDEX_RETURN);
   	}

	/**
	 * Gets the result as a BigDecimal if possible. If the result is stored in an out parameter, the
	 * index gives the parameter index, starting from 0.
	 * @throws IllegalArgumentException if there is a conversion error
	 * @return returns a new object each time
	 */
	public BigDecimal getBigDecimal(int param) {
		return (BigDecimal) getValueAs(param, BigDecimal.class);
	}

	/**
		 * Gets the result as a BigInteger if possible.
		 * @throws IllegalArgumentException if there is a conversion error
		 * @return returns a new object each time
	 */
 	public BigInteger getBigInteger() {
    	return getBigInteger(INDEX_RETURN);
   	}

	/**
	 * Gets the result as a BigInteger if possible. If the result is stored in an out parameter, the
	 * index gives the parameter index, starting from 0.
	 * @throws IllegalArgumentException if there is a conversion error
	 * @return returns a new object each time
	 */
	public BigInteger getBigInteger(int param) {
		return (BigInteger) getValueAs(param, BigInteger.class);
	}


	/**
		 * Get the result as a {@code DataHandler}. Returns {@code null} if the
		 * reply did not contain a {@code DataHandler}.
		 * @throws IllegalArgumentException if there is a conversion error
		 * @return returns a new DataHandler each time
	 */
	public DataHandler getDataHandler() {
        // Reads only the return value; there is no out-parameter variant.
        return (DataHandler) getValueAs(DataHandler.class);
    }

    /**
     * Returns the result as a Boolean if possible.
     * @throws IllegalArgumentException if there is a conversion error
     */
    public Boolean getBoolean() {
    	return getBoolean(INDEX_RETURN);
    }

    /**
     * returns the result from the specified part as a Boolean,
     * assuming one exists and can be converted to a Boolean if not already a Boolean.
     * In SOAP-speak, this is called the accessor and the numbers are from
     * 0 to N.
     * @param part an integer greater than or equal to 0.
     * @throws IllegalArgumentException if there is a problem with conversion
     */
   public Boolean getBoolean(int part) {
   	  // part may also be INDEX_RETURN (-1), which is what getBoolean() passes.
   	  return (Boolean) getValueAs(part, Boolean.class);
    }

	/**
	 * Returns the result as a Byte if possible.
	 * @throws IllegalArgumentException if there is a conversion error
	 */
	public Byte getByte() {
		return getByte(INDEX_RETURN);
	}

	/**
	 * returns the result from the specified part as a Byte,
	 * assuming one exists and can be converted to a Byte if not already a Byte.
	 * In SOAP-speak, this is called the accessor and the numbers are from
	 * 0 to N.
	 * @throws IllegalArgumentException if there is a problem with conversion
	 */
	public Byte getByte(int part) {
		return (Byte) getValueAs(part, Byte.class);
	}

	/**
	 * Returns the result as a Character if possible.
	 * @throws IllegalArgumentException if there is a conversion error
	 * @return the character from this object.
	 */
	public Character getCharacter() {
		return getCharacter(INDEX_RETURN);
	}

	/**
	 * returns the result from the specified part as a Character,
	 * assuming one exists and can be converted to a Character if not already a Character.
	 * In SOAP-speak, this is called the accessor and the numbers are from
	 * 0 to N.
	 * @param part an integer greater than or equal to 0.
	 * @throws IllegalArgumentException if there is a problem with conversion
	 * @return the Character from this reply.
	 */
	public Character getCharacter(int part) {
		return (Character) getValueAs(part, Character.class);
	}

    /**
     * Returns a date object if it the result is a date or the result is string that can be
     * converted to a date (i.e. it's in a supported format).
     * @throws IllegalArgumentException if there is a conversion problem
     */
    public Date getDate() {
    	return getDate(INDEX_RETURN);
	}

	/**
	 * Returns a date object if the specified part is a date or the part is string that can be
	 * converted to a date (i.e. it's in a supported format).
	 * When there is more than one part, use part.
	 * @throws IllegalArgumentException if there is a conversion problem
	 */
	public Date getDate(int part) {
    	return (Date) getValueAs(part, Date.class);
    }

    /**
     * Returns the result as a Double if possible.
     * @throws IllegalArgumentException if there is a conversion error
     */
    public Double getDouble() {
		return getDouble(INDEX_RETURN);
    }

    /**
     * returns the result from the specified part as a Double,
     * assuming one exists and can be converted to a Double if not already one.
     * In SOAP-speak, this is called the accessor and the numbers are from
     * 0 to N.
     * @param part an integer greater than or equal to 0.
     * @throws IllegalArgumentException if there is a problem with conversion
     */
    public Double getDouble(int part) {
  		return (Double) getValueAs(part, Double.class);
    }

    /**
     * Returns the result as a Float if possible.
     * @throws IllegalArgumentException if there is a conversion error
     */
    public Float getFloat() {
		return getFloat(INDEX_RETURN);
    }

    /**
     * returns the result from the specified part as a Float,
     * assuming one exists and can be converted to a Float if not already one.
     * In SOAP-speak, this is called the accessor and the numbers are from
     * 0 to N.
     * @param part an integer greater than or equal to 0.
     * @throws IllegalArgumentException if there is a problem with conversion
     */
    public Float getFloat(int part) {
  		return (Float) getValueAs(part, Float.class);
    }

    /**
     * Returns the result as a Integer if possible.
     * @throws IllegalArgumentException if there is a conversion error
     */
    public Integer getInteger() {
		return getInteger(INDEX_RETURN);
    }

    /**
     * returns the result from the specified part as a Integer,
     * assuming one exists and can be converted to a Integer if not already one.
     * In SOAP-speak, this is called the accessor and the numbers are from
     * 0 to N.
     * @param part an integer greater than or equal to 0.
     * @throws IllegalArgumentException if there is a problem with conversion
     */
    public Integer getInteger(int part) {
  		return (Integer) getValueAs(part, Integer.class);
    }

   /**
     * Returns the result as a Long if possible.
     * @throws IllegalArgumentException if there is a conversion error
     */
    public Long getLong() {
		return getLong(INDEX_RETURN);
    }

    /**
     * returns the result from the specified part as a Long,
     * assuming one exists and can be converted to a Long if not already one.
     * In SOAP-speak, this is called the accessor and the numbers are from
     * 0 to N.
     * @param part an integer greater than or equal to 0.
     * @throws IllegalArgumentException if there is a problem with conversion
     */
    public Long getLong(int part) {
  		return (Long) getValueAs(part, Long.class);
    }

   /**
     * Returns the return value as an SDComplexType, the same as getComplexType().
     * @throws IllegalArgumentException if there is a conversion error
     */
    public SDDataType getReturnValue() {
    	// Declared as SDDataType but always delegates to the return-value SDComplexType.
    	return getComplexType();
    }

    /**
     * Returns the return value as an SDComplexType.
     * @throws IllegalArgumentException if there is a conversion error
     */
    public SDComplexType getComplexType() {
    	return getComplexType(INDEX_RETURN);
    }

   /**
     * Returns the result from the specified part as an SDComplexType if possible.
     * @param part an integer greater than or equal to 0.
     * @throws IllegalArgumentException if there is a conversion error
     */
    public SDComplexType getComplexType(int part) {
  		return (SDComplexType) getValueAs(part, SDComplexType.class);
    }

   /**
     * Returns the result as a Short if possible.
     * @throws IllegalArgumentException if there is a conversion error
     */
    public Short getShort() {
		return getShort(INDEX_RETURN);
    }

    /**
     * returns the result from the specified part as a Short,
     * assuming one exists and can be converted to a Short if not already one.
     * In SOAP-speak, this is called the accessor and the numbers are from
     * 0 to N.
     * @param part an integer greater than or equal to 0.
     * @throws IllegalArgumentException if there is a problem with conversion
     */
    public Short getShort(int part) {
  		return (Short) getValueAs(part, Short.class);
    }

   /**
     * Returns the result as a String if possible.
     * @throws IllegalArgumentException if there is a conversion error
     */
    public String getString() {
		return getString(INDEX_RETURN);
    }

    /**
     * returns the result from the specified part as a String,
     * assuming one exists and can be converted to a String.
     * In SOAP-speak, this is called the accessor and the numbers are from
     * 0 to N.
     * @param part an integer greater than or equal to 0.
     * @throws IllegalArgumentException if there is a problem with conversion
     */
    public String getString(int part) {
  		return (String) getValueAs(part, String.class);
    }

   /**
     * Helper method for getting the result as the desired type.
     * This is useful when you don't know what the type will be until
     * runtime. If you pass in SDComplexType or SDComplexType[], a new one
     * will be created.
     * @param returnType Class representing the desired type of return.
     * @throws IllegalArgumentException if there is a conversion error
     */
    public Object getValueAs(Class returnType) {
    	// Shorthand for the return value (INDEX_RETURN).
    	return getValueAs(INDEX_RETURN,returnType);
    }

    /**
     * Central conversion path that every typed getter funnels into. Parameter i is INDEX_RETURN
     * (-1) for the return value, or an out-parameter index counted from 0. If no value exists at
     * that index, the result is null rather than an exception, so wrapper and array getters can
     * return null.
     */
    public Object getValueAs(int i, Class returnType) {
 	    Object result = null;
 	    try{
	    CCValue value=getCCValue(i) ;
		  if(value!=null) {
			 // Compared by identity with the Class. SDComplexType is built
			 // here directly because the value object is not asked to convert to it.
			 if( returnType== SDComplexType.class ) {
				  // The value must be a CompoundValue. Any other kind throws ClassCastException
				  // here, which the generic catch below turns into IllegalArgumentException.
				  result=new SDComplexType((CompoundValue)value);
			 }
			 else if ( returnType == SDComplexType[].class) {
				   // The cast to ArrayValue sits outside toSDComplexTypeArray's own catch. A
				   // non-array value therefore surfaces as "conversion failed", not as "tried to
				   // get non-array as array".
				   result= toSDComplexTypeArray((ArrayValue) value);
			  }
			  else
				  result=value.getValueAs(returnType);
		  	}
	   	 }
	   catch(CCValueException cce){
			// Conversion refused by the value itself. The null check keeps message building from
			// throwing when returnType is null.
			throw new IllegalArgumentException(
				"conversion to type " + (returnType==null?"null":returnType.getName())
				+ " failed: " + cce.getMessage()
				);
		}
	   catch (Exception e) {
			 // Catches everything else that extends Exception, including the ClassCastExceptions
			 // above. Errors are not caught here and pass through unchanged.
			 throw new IllegalArgumentException(
			   "conversion failed: " + e.getMessage()
			);
	   }
	   // Still null when no value was found at the index.
	   return result;
    }

	/* APPROPRIATE PRIMITIVE METHODS - IMITATIVE OF getFoo() */

   /**
	 * Returns a primitive version of {@code getBoolean}, and therefore has the
	 * same preconditions.
	 * @return the result as a primitive boolean
	 */
	public boolean getboolean() { return getboolean(INDEX_RETURN); }

	/**
	 * Returns a primitive version of {@code getBoolean}, and therefore
	 * has the same preconditions.
	 * @param index the index of the value
	 * @return the result as a primitive boolean
	 */
	public boolean getboolean(int index) {
    	// The check runs before conversion so a null value is reported as
    	// IllegalArgumentException. The other primitive getters below follow the same order.
    	checkPrimitive(index);
    	return ((Boolean) getValueAs(index, Boolean.class)).booleanValue();
   	}

    /**
     * Returns a primitive version of {@code getByte}, and therefore has the
     * same preconditions.
     * @return the result as a primitive byte
     */
    public byte getbyte() { return getbyte(INDEX_RETURN); }

    /**
     * Returns a primitive version of {@code getByte}, and therefore has the
     * same preconditions.
     * @param index the index of the value
     * @return the result as a primitive byte
     */
    public byte getbyte(int index) {
    	checkPrimitive(index);
    	return ((Byte) getValueAs(index, Byte.class)).byteValue();
   	}

    /**
     * Returns a primitive version of {@code getCharacter}, and therefore has the
     * same preconditions.
     * @return the result as a primitive char
     */
    public char getchar() { return getchar(INDEX_RETURN); }

	/**
	 * Returns a primitive version of {@code getCharacter}, and therefore has the
	 * same preconditions.
	 * @param index the index of the value
	 * @return the result as a primitive char
	 */
	public char getchar(int index) {
		checkPrimitive(index);
		// A missing or null value is rejected by checkPrimitive first, so the unboxing here does
		// not see null.
		return ((Character) getValueAs(index, Character.class)).charValue();
	}

	/**
	 * Returns a primitive version of {@code getDouble}, and therefore has the
	 * same preconditions.
	 * @return the result as a primitive double
	 */
	public double getdouble() { return getdouble(INDEX_RETURN); }

	/**
	 * Returns a primitive version of {@code getDouble}, and therefore has the
	 * same preconditions.
	 * @param index the index of the value
	 * @return the result as a primitive double
	 */
	public double getdouble(int index) {
		checkPrimitive(index);
		 return ((Double) getValueAs(index, Double.class)).doubleValue();
	}

	/**
	 * Returns a primitive version of {@code getFloat}, and therefore has the
	 * same preconditions.
	 * @return the result as a primitive float
	 */
	public float getfloat() { return getfloat(INDEX_RETURN); }

	/**
	 * Returns a primitive version of {@code getFloat}, and therefore has the
	 * same preconditions.
	 * @param index the index of the value
	 * @return the result as a primitive float
	 */
	public float getfloat(int index) {
		checkPrimitive(index);
		 return ((Float) getValueAs(index, Float.class)).floatValue();
	}

	/**
	 * Returns a primitive version of {@code getInteger}, and therefore has the
	 * same preconditions.
	 * @return the result as a primitive int
	 */
	public int getint() { return getint(INDEX_RETURN); }

	/**
	 * Returns a primitive version of {@code getInteger}, and therefore has the
	 * same preconditions.
	 * @param index the index of the value
	 * @return the result as a primitive int
	 */
	public int getint(int index) {
		checkPrimitive(index);

		return ((Integer) getValueAs(index, Integer.class)).intValue();
	}

	/**
	 * Returns a primitive version of {@code getLong}, and therefore has the
	 * same preconditions.
	 * @return the result as a primitive long
	 */
	public long getlong() { return getlong(INDEX_RETURN); }

	/**
	 * Returns a primitive version of {@code getLong}, and therefore has the
	 * same preconditions.
	 * @param index the index of the value
	 * @return the result as a primitive long
	 */
	public long getlong(int index) {
		checkPrimitive(index);
		return ((Long) getValueAs(index, Long.class)).longValue();
	}

    /**
     * Returns a primitive version of {@code getShort}, and therefore has the
     * same preconditions.
     * @return the result as a primitive short
     */
    public short getshort() { return getshort(INDEX_RETURN); }

    /**
     * Returns a primitive version of {@code getShort}, and therefore has the
     * same preconditions.
     * @param index the index of the value
     * @return the result as a primitive short
     */
    public short getshort(int index) {
    	checkPrimitive(index);
		return ((Short) getValueAs(index, Short.class)).shortValue();
   	}

	/** util method to check primitive-izable, for the primitives */
	protected void checkPrimitive(int index) {
		CCValue val = getCCValue(index);
		// Covers both a missing value and one present but marked null. Without this check,
		// getValueAs would return null, and the unboxing in the primitive getters would throw
		// NullPointerException instead of this message.
		if ( (val==null) || val.isNull() ) {
			throw new IllegalArgumentException(
				"cannot get primitive value as null");
		}
	}


    /*
     * Arrays--some sugarcoating on getValueAs
     */

   /**
     * Returns the result as a BigDecimal[] if possible.
     * @throws IllegalArgumentException if there is a conversion error
     */
    public BigDecimal[] getBigDecimalArray() {
    	return getBigDecimalArray(INDEX_RETURN);
    }

    /**
     * returns the result from the specified part as a BigDecimal[],
     * assuming one exists and can be converted to a BigDecimal[] if not already one.
     * In SOAP-speak, this is called the accessor and the numbers are from
     * 0 to N.
     * @param part an integer greater than or equal to 0.
     * @throws IllegalArgumentException if there is a problem with conversion
     */
    public BigDecimal[] getBigDecimalArray(int part) {
    	// Array getters share getValueAs. A missing value yields null, not an empty array.
    	return (BigDecimal[]) getValueAs(part, BigDecimal[].class);
   	}

   /**
     * Returns the result as a BigInteger[] if possible.
     * @throws IllegalArgumentException if there is a conversion error
     */
    public BigInteger[] getBigIntegerArray() {
    	return getBigIntegerArray(INDEX_RETURN);
    }

    /**
     * returns the result from the specified part as a BigInteger[],
     * assuming one exists and can be converted to a BigInteger[] if not already one.
     * In SOAP-speak, this is called the accessor and the numbers are from
     * 0 to N.
     * @param part an integer greater than or equal to 0.
     * @throws IllegalArgumentException if there is a problem with conversion
     */
    public BigInteger[] getBigIntegerArray(int part) {
    	return (BigInteger[]) getValueAs(part, BigInteger[].class);
   	}

   /**
     * Returns the result as a Boolean[] if possible.
     * @throws IllegalArgumentException if there is a conversion error
     */
    public Boolean[] getBooleanArray() {
    	return getBooleanArray(INDEX_RETURN);
    }

    /**
     * returns the result from the specified part as a Boolean[],
     * assuming one exists and can be converted to a Boolean[] if not already one.
     * In SOAP-speak, this is called the accessor and the numbers are from
     * 0 to N.
     * @param part an integer greater than or equal to 0.
     * @throws IllegalArgumentException if there is a problem with conversion
     */
    public Boolean[] getBooleanArray(int part) {
    	return (Boolean[]) getValueAs(part, Boolean[].class);
   	}

    /**
     * Returns the result as a Byte[] if possible.
     * @throws IllegalArgumentException if there is a conversion error
     */
    public Byte[] getByteArray() {
    	return getByteArray(INDEX_RETURN);
    }

    /**
     * returns the result from the specified part as a Byte[],
     * assuming one exists and can be converted to a Byte[] if not already one.
     * In SOAP-speak, this is called the accessor and the numbers are from
     * 0 to N.
     * @param part an integer greater than or equal to 0.
     * @throws IllegalArgumentException if there is a problem with conversion
     */
  	public Byte[] getByteArray(int part) {
   		return (Byte[]) getValueAs(part, Byte[].class);
   	}

    /**
     * Returns the result as a Character[] if possible.
     * @throws IllegalArgumentException if there is a conversion error
     */
    public Character[] getCharacterArray() {
    	return getCharacterArray(INDEX_RETURN);
    }

    /**
     * returns the result from the specified part as a Character[],
     * assuming one exists and can be converted to a Character[] if not already one.
     * In SOAP-speak, this is called the accessor and the numbers are from
     * 0 to N.
     * @param part an integer greater than or equal to 0.
     * @throws IllegalArgumentException if there is a problem with conversion
     */
  	public Character[] getCharacterArray(int part) {
   		return (Character[]) getValueAs(part, Character[].class);
   	}

   	/**
     * Returns the result as an SDComplexType[] if possible.
     * @throws IllegalArgumentException if there is a conversion error
     */
    public SDComplexType[] getComplexTypeArray() {
    	return getComplexTypeArray(INDEX_RETURN);
	}

	/**
	 * returns the result from the specified part as an SDComplexType[],
	 * from a complexType__ that was defined with arrayOf_ or arrayOfArrayOf_
	 * In SOAP-speak, this is called the accessor and the numbers are from
	 * 0 to N.
	 * @param part an integer greater than or equal to 0.
	 * @throws IllegalArgumentException if there is a problem with conversion
	 */
	public SDComplexType[] getComplexTypeArray(int part) {
		// Takes the SDComplexType[] branch in getValueAs, which converts each element of an
		// ArrayValue separately.
		return (SDComplexType[]) getValueAs(part, SDComplexType[].class);
	}

    /**
     * Returns the result as a Date[] if possible.
     * @throws IllegalArgumentException if there is a conversion error
     */
    public Date[] getDateArray() {
    	return getDateArray(INDEX_RETURN);
    }

    /**
     * returns the result from the specified part as a Date[],
     * assuming one exists and can be converted to a Date[] if not already one.
     * In SOAP-speak, this is called the accessor and the numbers are from
     * 0 to N.
     * @param part an integer greater than or equal to 0.
     * @throws IllegalArgumentException if there is a problem with conversion
     */
  	public Date[] getDateArray(int part) {
   		return (Date[]) getValueAs(part, Date[].class);
   	}

    /**
     * Returns the result as a Double[] if possible.
     * @throws IllegalArgumentException if there is a conversion error
     */
    public Double[] getDoubleArray() {
    	return getDoubleArray(INDEX_RETURN);
    }

    /**
     * returns the result from the specified part as a Double[],
     * assuming one exists and can be converted to a Double[] if not already one.
     * In SOAP-speak, this is called the accessor and the numbers are from
     * 0 to N.
     * @param part an integer greater than or equal to 0.
     * @throws IllegalArgumentException if there is a problem with conversion
     */
  	public Double[] getDoubleArray(int part) {
   		return (Double[]) getValueAs(part, Double[].class);
   	}

    /**
     * Returns the result as a Float[] if possible.
     * @throws IllegalArgumentException if there is a conversion error
     */
    public Float[] getFloatArray() {
    	return getFloatArray(INDEX_RETURN);
    }

    /**
     * returns the result from the specified part as a Float[],
     * assuming one exists and can be converted to a Float[] if not already one.
     * In SOAP-speak, this is called the accessor and the numbers are from
     * 0 to N.
     * @param part an integer greater than or equal to 0.
     * @throws IllegalArgumentException if there is a problem with conversion
     */
  	public Float[] getFloatArray(int part) {
   		return (Float[]) getValueAs(part, Float[].class);
   	}

    /**
     * Returns the result as a Integer[] if possible.
     * @throws IllegalArgumentException if there is a conversion error
     */
    public Integer[] getIntegerArray() {
    	return getIntegerArray(INDEX_RETURN);
    }

    /**
     * returns the result from the specified part as a Integer[],
     * assuming one exists and can be converted to a Integer[] if not already one.
     * In SOAP-speak, this is called the accessor and the numbers are from
     * 0 to N.
     * @param part an integer greater than or equal to 0.
     * @throws IllegalArgumentException if there is a problem with conversion
     */
  	public Integer[] getIntegerArray(int part) {
   		return (Integer[]) getValueAs(part, Integer[].class);
   	}

    /**
     * Returns the result as a Long[] if possible.
     * @throws IllegalArgumentException if there is a conversion error
     */
    public Long[] getLongArray() {
    	return getLongArray(INDEX_RETURN);
    }

    /**
     * returns the result from the specified part as a Long[],
     * assuming one exists and can be converted to a Long[] if not already one.
     * In SOAP-speak, this is called the accessor and the numbers are from
     * 0 to N.
     * @param part an integer greater than or equal to 0.
     * @throws IllegalArgumentException if there is a problem with conversion
     */
  	public Long[] getLongArray(int part) {
   		return (Long[]) getValueAs(part, Long[].class);
   	}

   /**
     * Returns the result as an SDDataType[] if possible.
     * @throws IllegalArgumentException if there is a conversion error
     */
    public SDDataType[] getArray() {
    	// Same as getComplexTypeArray(); only the declared return type differs. Reads the return
    	// value only.
    	return (SDComplexType[]) getValueAs(SDComplexType[].class);
    }

    /**
     * Returns the result as a Short[] if possible.
     * @throws IllegalArgumentException if there is a conversion error
     */
    public Short[] getShortArray() {
    	return getShortArray(INDEX_RETURN);
    }

    /**
     * returns the result from the specified part as a Short[],
     * assuming one exists and can be converted to a Short[] if not already one.
     * In SOAP-speak, this is called the accessor and the numbers are from
     * 0 to N.
     * @param part an integer greater than or equal to 0.
     * @throws IllegalArgumentException if there is a problem with conversion
     */
  	public Short[] getShortArray(int part) {
   		return (Short[]) getValueAs(part, Short[].class);
   	}

   /**
     * Returns the result as a String[] if possible.
     * @throws IllegalArgumentException if there is a conversion error
     */
    public String[] getStringArray() {
    	return getStringArray(INDEX_RETURN);
    }

    /**
     * returns the result from the specified part as a String[],
     * assuming one exists and can be converted to a String[] if not already one.
     * In SOAP-speak, this is called the accessor and the numbers are from
     * 0 to N.
     * @param part an integer greater than or equal to 0.
     * @throws IllegalArgumentException if there is a problem with conversion
     */
  	public String[] getStringArray(int part) {
   		return (String[]) getValueAs(part, String[].class);
   	}

	/* APPROPRIATE PRIMITIVE ARRAY METHODS - IMITATIVE OF getFoos() */

    /**
     * Returns an array of primitive booleans
     * @return an array of primitive booleans
     */
    public boolean[] getbooleanArray() { return getbooleanArray(INDEX_RETURN); }

    /**
     * Returns an array of primitive booleans
     * @param index the index of the value
     * @return on array of primitive booleans
     */
    public boolean[] getbooleanArray(int index) {
    	// Unlike the scalar primitive getters, the primitive array getters do no null check. A
    	// missing value returns a null array.
    	return (boolean[]) getValueAs(index, boolean[].class);
   	}

    /**
     * Returns an array of primitive bytes
     * @return an array of primitive bytes
     */
    public byte[] getbyteArray() { return getbyteArray(INDEX_RETURN); }

    /**
     * Returns an array of primitive bytes
     * @param index the index of the value
     * @return on array of primitive bytes
     */
    public byte[] getbyteArray(int index) {
    	return (byte[]) getValueAs(index, byte[].class);
   	}

    /**
     * Returns an array of primitive chars
     * @return an array of primitive chars
     */
    public char[] getcharArray() { return getcharArray(INDEX_RETURN); }

	/**
    * Returns an array of primitive chars
	 * @param index the index of the value
	 * @return on array of primitive chars
	 */
	public char[] getcharArray(int index) {
		return (char[]) getValueAs(index, char[].class);
	}

   /**
	 * Returns an array of primitive doubles
	 * @return an array of primitive doubles
	 */
	public double[] getdoubleArray() { return getdoubleArray(INDEX_RETURN); }

	/**
	 * Returns an array of primitive doubles
	 * @param index the index of the value
	 * @return on array of primitive doubles
	 */
	public double[] getdoubleArray(int index) {
		return (double[]) getValueAs(index, double[].class);
	}

    /**
     * Returns an array of primitive floats
     * @return an array of primitive floats
     */
    public float[] getfloatArray() { return getfloatArray(INDEX_RETURN); }

	/**
    * Returns an array of primitive floats
	 * @param index the index of the value
	 * @return on array of primitive floats
	 */
	public float[] getfloatArray(int index) {
		return (float[]) getValueAs(index, float[].class);
	}

	/**
	 * Returns an array of primitive ints
	 * @return an array of primitive ints
	 */
	public int[] getintArray() { return getintArray(INDEX_RETURN); }

	/**
	 * Returns an array of primitive ints
	 * @param index the index of the value
	 * @return on array of primitive ints
	 */
	public int[] getintArray(int index) {
		return (int[]) getValueAs(index, int[].class);
	}

	/**
	 * Returns an array of primitive longs
	 * @return an array of primitive longs
	 */
	public long[] getlongArray() { return getlongArray(INDEX_RETURN); }

	/**
	 * Returns an array of primitive longs
	 * @param index the index of the value
	 * @return on array of primitive longs
	 */
	public long[] getlongArray(int index) {
		return (long[]) getValueAs(index, long[].class);
	}

   	/**
     * Returns the result as a DataHandler[] if possible.
     * @throws IllegalArgumentException if there is a conversion error
     */
    public DataHandler[] getDataHandlerArray() {
    	// Reads only the return value; there is no out-parameter variant.
    	return (DataHandler[]) getValueAs(DataHandler[].class);
    }

    /**
     * Returns an array of primitive shorts
     * @return an array of primitive shorts
     */
    public short[] getshortArray() { return getshortArray(INDEX_RETURN); }

    /**
    * Returns an array of primitive shorts
     * @param index the index of the value
     * @return on array of primitive shorts
	 */
   	public short[] getshortArray(int index) { return (short[]) getValueAs(index, short[].class);
   	}

  	private CCValue getCCValue(int i) {
		// Every data read goes through here, including checkPrimitive, so a fault reply makes all
		// result access fail. When reached via getValueAs and the exception extends Exception, the
		// catch there rewraps it as IllegalArgumentException. checkPrimitive lets it through
		// unchanged.
		if(isFault()) {throw new SDFaultReceivedException("Cannot access result data as the request returned a fault");}
	  	WSCallResponse response = (WSCallResponse) callResponse;
		CCValue callValue;
		// INDEX_RETURN (-1) selects the return value.
		if(i==INDEX_RETURN) {callValue=response.getReturnValue();}  //the return
		else{ 															 //out param
			// Any other index is passed on as an out-parameter position, starting from 0.
			callValue=response.getOutParameter(i);
		}
		return callValue;
   }




    /* Convert the "generic" CCVALUE for arrays to an appropriate SDComplexType[]    */

 	private SDComplexType[] toSDComplexTypeArray(ArrayValue av) {

  	SDComplexType[] result=null;
   	try{
	   if(av!=null){
	   	// The array's representation must be a CCValue[]. Any other representation throws
	   	// ClassCastException, reported below as a non-array.
	   	CCValue[] cp= (CCValue[])((CCValue) av).getRepresentation();

		   // Same length as the source. An empty array yields an empty result, not null.
		   result=new SDComplexType[cp.length];
	    	for(int i=0;i<result.length;i++){
		   // Each element must itself be a CompoundValue, otherwise ClassCastException is caught
		   // below.
		   result[i]=new SDComplexType((CompoundValue)cp[i]);
	    	}
	   }
	}
	catch(ClassCastException cce){
		   // Only casts inside this method land here. A value that is not an ArrayValue at all
		   // fails earlier, in getValueAs.
		   throw new IllegalArgumentException("tried to get non-array as array");
	}
	 // Null only when av is null.
	 return result;
   }

    /**
     * Return a string representation of this object.
     * @return string version
     */
   public String toString() {
   	// Includes the fault so a failed reply is visible when printed.
   	return "SDReply[ callResponse=" + callResponse
		+ " fault=" + fault + " ]";
	}

}
