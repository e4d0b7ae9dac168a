package com.jalmedex.capeconnect.cccall;

import com.jalmedex.capeconnect.api.call.WSCallRequest;
import com.jalmedex.capeconnect.api.call.WSCallResponse;
import com.jalmedex.capeconnect.api.uri.WSCallUri;
import com.jalmedex.capeconnect.api.uri.WSURI;
import com.jalmedex.ccvalue.CCValue;
import com.jalmedex.ccvalue.CCValueException;
import com.jalmedex.ccvalue.CCValueFactory;
import com.jalmedex.ccvalue.CCValueResolver;
import com.jalmedex.invocation.call.CallResponse;
import com.jalmedex.invocation.call.DynamicValue;

import java.util.ArrayList;
import java.util.List;

/**
 * The default implementation of the WSCallResponse.
 */  
public class CCCallResponseImpl extends CallResponse implements WSCallResponse
{
    private static final long serialVersionUID = -9105715103148862839L;

    // the dynamic value of the return
    private CCValue returnValue;

    // the CC values of the parameters
    private List outParams;

    // the WS-CallURI of the response
    private WSCallUri uri;

    // encoding style of the response
    private String encodingStyle;

    // value resolver
    private CCValueResolver argResolver;

    public CCCallResponseImpl()
    {
    }

    /**
     * Constructor.
     *
     * <p>Creates an instance based on the specified request.
     */
    public CCCallResponseImpl(WSCallRequest request)
    {
        this(request, null);
    }

    /**
     * Constructor for an exception, using the specified call request as the basis
     * for the call response.
     *
     * <p>The URI and encoding of the request are copied into the response.
     *
     * @param request the call request on which to base the response; can be null
     * @param ex the exception for this response; can be null
     */
    public CCCallResponseImpl(WSCallRequest request, Throwable ex)
    {
        // A null request leaves the URI and encoding style unset, but the throwable is still
        // recorded.
        if (request != null)
        {
            WSURI uri = request.getURI();
            // Only a WSCallUri is kept; any other kind of WSURI leaves the response URI null.
            if (uri instanceof WSCallUri)
                setUri((WSCallUri)uri);

            setEncodingStyle(request.getEncoding());
        }

        setThrowable(ex);
    }

    /**
     * Sets the Web Service URI for this response.
     *
     * @param uri the URI to set (can be null to clear previously set)
     */
    public void setUri(WSCallUri uri)
    {
        this.uri = uri;
    }
    
	public WSCallUri getUri() 
	{
		return uri;
	}

	/**
	 * Sets the encoding style of this response.
	 *
	 * @param encodingStyle the encoding style, typically a URI
	 */
	public void setEncodingStyle( String encodingStyle )
	{
		this.encodingStyle = encodingStyle;
	}

	/**
	 * Gets the encoding style for this response.
	 *
	 * @return the encoding style; can be null if not set
	 */
	public String getEncodingStyle()
	{
		return encodingStyle;
	}

   ///////////////////////////////////////////////////////////////////////////////////////////
   // content data
   ///////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Sets the return value as a generic Java object to this response.
     *
     * @param value the Java object to set 
     */
    public void setReturnValue(Object value)
    {
    	// Conversion failures surface as IllegalArgumentException with only the message text; the
    	// CCValueException is not attached as the cause.
    	try
		{
			// if already convert, just update
			CCValue toAdd;	        
			// A value that is already a CCValue is stored as it is, so the caller's instance is
			// shared and not converted again.
			if (value instanceof CCValue)
			{
	    		toAdd = (CCValue)value;
    		}
    		else
    			toAdd = CCValueFactory.getCCValue(value, getArgResolver());
    			
			returnValue = toAdd;    			
    	}
		catch (CCValueException e)
		{
			throw new IllegalArgumentException(e.getMessage());
		}	    
    }    	
    
	public CCValue getReturnValue()
	{
		return returnValue;
	}

	/**
	 * Sets the out parameter value as a generic Java object to this response.
	 *
	 * @param index the index of the parameter
	 * @param value the Java object to set
	 */
	public void setOutParameter(int index, Object value)
	{
		// init out params if first call
		if (outParams == null)
		{
			// The list is created on the first call, so getOutParameterCount reports 0 until an
			// out parameter has been set.
			outParams = new ArrayList(5);
		}
		
		try
		{
			// if already convert, just update
			Object toAdd;	        
			if (value instanceof CCValue)
			{
	    		toAdd = value;
    		}
    		else
    			toAdd = CCValueFactory.getCCValue(value, getArgResolver());

			while (outParams.size() <= index)
				outParams.add(null);
			outParams.set(index, toAdd);
    	}   
		catch (CCValueException e)
		{
			throw new IllegalArgumentException(e.getMessage());
		}
	}
    	
	public CCValue getOutParameter(int index)
	{
		// This guard also covers a null list, because the count is 0 then and outParams is never
		// reached.
		if(index >= getOutParameterCount())
		{
			throw new IndexOutOfBoundsException("parameter index " + index + " too high, " + getOutParameterCount() + " parameters");
		}
		
		CCValue result = (CCValue) outParams.get(index);
		return (result != null) ? result : null;
	}

	// convenience methods
	public Object getOutParameterAs(int index, Class asClass) throws CCValueException
	{
		CCValue ccvalue = getOutParameter(index);
		
		// A null entry is returned as null, with no conversion attempt.
		if (ccvalue==null)
			return null;
		else
			return ccvalue.getValueAs(asClass);
	}
	
	public int getOutParameterCount()
	{
		return (outParams == null) ? 0 : outParams.size();
	}
	
	public int getType()
	{
	    return 0;
	}
	
	public String getTypeName()
	{
	    return "java.lang.String";
	}
	
	public Object getObjectValue()
	{
		try
		{
			// An unset return value yields null, and a conversion failure becomes
			// IllegalArgumentException.
			return (returnValue==null) ? null : returnValue.getValue();
    	}
		catch (CCValueException e)
		{
			throw new IllegalArgumentException(e.getMessage());
		}
	}

	public String getStringValue()
	{
		if (returnValue==null)
		{
			return null;
    	}
    	
		try
		{
			return (String)returnValue.getValueAs(String.class);
		} 
		catch (CCValueException e)
		{
			throw new IllegalArgumentException("argument is not valid String");
		}	
	}
	
	public int getIntValue()
	{
		// An unset return value is rejected with IllegalArgumentException before any conversion is
		// tried; the other primitive getters follow the same pattern.
		checkReturnPrimitive();
	    	    
		// The cast relies on getValueAs returning an instance of the requested wrapper class.
		return ((Integer)getPrimitiveReturn(Integer.class)
			).intValue();
	}    
	
	public short getShortValue()
	{
		checkReturnPrimitive();
	    	    
		return ((Short)getPrimitiveReturn(Short.class)
			).shortValue();
	}
	
	public long getLongValue()
	{
		checkReturnPrimitive();
	    	    
		return ((Long)getPrimitiveReturn(Long.class)
			).longValue();
	}
	
	public boolean getBooleanValue()
	{
		checkReturnPrimitive();
	    	    
		return ((Boolean)getPrimitiveReturn(Boolean.class)
			).booleanValue();
	}
	
	public float getFloatValue()
	{
		checkReturnPrimitive();
	    	    
		return ((Float)getPrimitiveReturn(Float.class)
			).floatValue();
	}
	
	public double getDoubleValue()
	{
		checkReturnPrimitive();
	    	    
		return ((Double)getPrimitiveReturn(Double.class)
			).doubleValue();
	}
	
	public char getCharValue()
	{
		checkReturnPrimitive();
	    	    
		return ((Character)getPrimitiveReturn(Character.class)
			).charValue();
	}
	
	public byte getByteValue()
	{
		checkReturnPrimitive();
	    	    
		return ((Byte)getPrimitiveReturn(Byte.class)
			).byteValue();
	}

	public void setObjectValue(Object objRet)
	{
		setReturnValue(objRet);
	}
	
	public void setStringValue(String strRet)
	{
		setReturnValue(strRet);
	}
	
	public void setIntValue(int ret)
	{
		// The primitive is boxed so it goes through the same CCValue conversion as any other
		// object.
		setReturnValue(new Integer(ret));
	}
	
	public void setShortValue(short ret)
	{
		setReturnValue(new Short(ret));
	}
	
	public void setLongValue(long ret)
	{
		setReturnValue(new Long(ret));
	}
	
	public void setBooleanValue(boolean ret)
	{
		setReturnValue(new Boolean(ret));
	}
	
	public void setCharValue(char ret)
	{
		setReturnValue(new Character(ret));
	}
	
	public void setByteValue(byte ret)
	{
		setReturnValue(new Byte(ret));
	}
	
	public void setFloatValue(float ret)
	{
		setReturnValue(new Float(ret));
	}
	
	public void setDoubleValue(double ret)
	{
		setReturnValue(new Double(ret));
	}
	
	public String getValueAsString()
	{
		return getStringValue();
	}
   
	// helper methods
  
	void checkReturnPrimitive()
	{
		if (returnValue==null)
			throw new IllegalArgumentException("cannot get int primitive as null");
	}
    
  	/**
  	 * Any NullPointerException or CCValueException raised during conversion is rethrown as
  	 * IllegalArgumentException. The failure is logged only when debug logging is enabled.
  	 */
  	protected Object getPrimitiveReturn(Class cls)
  	{
		try
		{
			return returnValue.getValueAs(cls);
    	}
    	catch (NullPointerException npe)
		{
    		if (DynamicValue.logger.isDebugEnabled())
    			DynamicValue.logger.error("error converting return value", npe);

			throw new IllegalArgumentException("primitive value cannot be null");
    	}
		catch (CCValueException cce)
		{
    		if (DynamicValue.logger.isDebugEnabled())
    			DynamicValue.logger.error("error converting return value", cce);

			throw new IllegalArgumentException("cannot convert return value to primitive");
		}
   }

	protected CCValueResolver getArgResolver()
	{
		// The resolver is fetched once and reused for every later conversion on this response.
		if (argResolver==null)
			argResolver = CCValueFactory.getResolver();
			
		return argResolver;
	}
   

    public String toString ()
    {
    	StringBuffer buf = new StringBuffer(128);
    	buf.append("WSCallResponse[ internal=" + returnValue + ", ");
    	buf.append(super.toString());
    	buf.append(" ]");

    	return buf.toString();	
    }    

}
