package com.jalmedex.capeconnect.cccall;

import com.jalmedex.capeconnect.api.call.WSCallRequest;
import com.jalmedex.capeconnect.api.uri.WSCallUri;
import com.jalmedex.capeconnect.api.uri.WSURI;
import com.jalmedex.capeconnect.uri.CCCallUriImpl;
import com.jalmedex.ccvalue.CCValue;
import com.jalmedex.ccvalue.CCValueException;
import com.jalmedex.ccvalue.CCValueFactory;
import com.jalmedex.ccvalue.CCValueResolver;
import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;
import com.jalmedex.invocation.InvocationRequest;
import com.jalmedex.invocation.InvocationResponse;
import com.jalmedex.invocation.call.CallInvocation;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.capeconnect.security.principal.ImportedCredentials;

import java.io.Serializable;
import java.security.Principal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CCCallRequestImpl extends CallInvocation implements WSCallRequest
{
	private static final long serialVersionUID = -1323436756011568996L;

	private final static String MODULE = "CCCallRequest";
	private final static String WARNINGS = MODULE + "/warnings";
	private final static DebugFlag WARN = DebugControl.getDebugFlag(WARNINGS);
	private final static Logger logger = LogControl.getLogger(MODULE);
	private final static boolean USE_LOCAL_VARS = true;

	
	private String appName;
	private WSURI uri;
	private List  wsCallParams;
	private String encoding;
	private String callType;
	private Map    headers;
	private Principal principal;
    private String sessionID;
    
	private CCValueResolver argResolver;
    
	/** maps known wrapper types to a type code */
	private static final Map anyMap = new HashMap(20);

    static
    {
		anyMap.put ("java.lang.Boolean", 	new Character ('\u001f'));
		anyMap.put ("java.lang.Byte", 		new Character ('\u000b'));
		anyMap.put ("java.lang.Character", 	new Character ('\f'));
		anyMap.put ("java.lang.Short", 		new Character ('\r'));
		anyMap.put ("java.lang.Integer", 	new Character ('\u000e'));
		anyMap.put ("java.lang.Long", 		new Character ('\u000f'));
		anyMap.put ("java.lang.Float", 		new Character ('\u0015'));
		anyMap.put ("java.lang.Double", 	new Character ('\u0016'));
		anyMap.put ("java.lang.String", 	new Character (')'));
    }

    public CCCallRequestImpl (WSURI uri, String encoding, int numParams)
    {
        super(null, null, 0);
        setURI (uri);
        setEncoding (encoding);
    }

    public CCCallRequestImpl ()
    {
    }
    
	public CCCallRequestImpl(InvocationRequest request, WSURI uri)
	{
		this(uri, null, request.getParameterCount());
		setTarget(request.getTarget());
		setMethodSignature(request.getMethodSignature());
		setTargetMetaData(request.getTargetMetaData());
		setContext(request.getContext());
		
		int count = request.getParameterCount();
		for (int i = 0; i < count; i++)
		{
			addParameter(request.getObjectParameter(i));
		}
	}

	public String getInterfaceName()
	{
        return uri == null ? null : ((WSCallUri) uri).getInterfaceName();
    }
	
	public void setCallType(String callType)
	{
		this.callType = callType;
	}

    public String getCallType()
	{
    	if (callType == null)
    	{
    		if (WARN.isActive())
    			logger.warning("No call type set in CCCallRequest - using default of EJB");
    		callType = "EJB";
    	}
    	return callType;
    }

	public void setMethodName(String methodName)
	{
		throw new UnsupportedOperationException("cannot change methodName for request");
	}

	public String getApplicationName() 
	{
        if (appName == null)
        {
            if(uri != null)
            {
                appName = ((WSCallUri) uri).getApplicationName();
            }
            else
            {
                logger.warning("Application name not setup");
            }
        }
		return appName;
	}

	public void setApplicationName(String appName)
	{
		this.appName = appName;
	}

	public String getTargetName()
	{
    	return ((WSCallUri) uri).getTargetName();
    }

	public void setEncoding(String encoding) {
        this.encoding = encoding;
    }
    

    public String getEncoding()
	{
        return encoding;
    }

    public void setURI(WSURI uri)
	{
        this.uri = uri;
		super.setMethodName(uri == null ? null : uri.getMethodName());
        if (uri instanceof WSCallUri)
        {
            WSCallUri callUri = (WSCallUri) uri;
			setTarget(callUri.getInterfaceName());
			setApplicationName(callUri.getApplicationName());
        }
    }


	public WSURI getURI()
	{
		return uri;
	}


	public void setCallerPrincipal(Principal caller)
	{
		// imported credentials name a caller, so without a caller there is nothing to import
		if (caller == null || caller instanceof ImportedCredentials)
			principal = caller;
        else if (caller instanceof Serializable)
            principal = caller;
		else
			principal = new ImportedCredentials("callchain", caller);
	}


	public Principal getCallerPrincipal()
	{
		return principal;
	}

    public void setSessionID(String sessionID)
    {
        this.sessionID = sessionID;
    }

    public String getSessionID()
    {
        return sessionID;
    }

    public InvocationResponse createResponse()
    {
        return new CCCallResponseImpl(this);
    }
    

    /**
     * Inserts a null parameter in front of any existing parameters.
     */
    public void insertNullParamAtFirst()
    {
        List		_oldWsCallParams	= wsCallParams;
        final int 	_oldSize			= wsCallParams == null ? -1 : wsCallParams.size();
        
        wsCallParams = null;
        addParameterImpl(null);
        
        for (int i = 0; i < _oldSize; i++)
        {
            wsCallParams.add(_oldWsCallParams.get(i));
        }
    }


    /*** parameter passing ****************************************************/

	protected void addParameterImpl(Object value)
	{
        try
        {
		    Object toAdd = null;
            if (value instanceof CCValue)
            {
                toAdd = (CCValue)value;
            }
            else
            {
                toAdd = CCValueFactory.getCCValue(value, getArgResolver());
            }
            
		    if (wsCallParams == null)
			    wsCallParams = new ArrayList(10);
		    wsCallParams.add(toAdd);
        }
        catch (CCValueException e)
        {
            throw new IllegalArgumentException(e.getMessage());
        }
	}
	
	/** add new parameter to request.  Parameter is wrapped.  */
	public void addParameter(Object value)
	{
		addParameterImpl (value);
	}
    
	
	public void addParameter (String value) 
		{ addParameterImpl(value); }
	
	public void addParameter (Integer value)
		{ addParameterImpl(value); }
	
	public void addParameter (Short value)
		{ addParameterImpl(value); }
	
	public void addParameter (Long value)
		{ addParameterImpl(value); }
	
	public void addParameter (Byte value)
		{ addParameterImpl(value); }
	
	public void addParameter (Character value)
		{ addParameterImpl(value); }

	public void addParameter (Boolean value)
		{ addParameterImpl(value); }

	public void addParameter (Double value)
		{ addParameterImpl(value); }

	public void addParameter (Float value)
		{ addParameterImpl(value); }

	public char getParameterType (int index)
	{
		CCValue param = getParameter(index);
		Character typeCode = (Character) anyMap.get(param.getRepresentationType().getName());
		return typeCode == null ? (char) 0 : typeCode.charValue();
	}

	public Object getObjectParameter(int index)
	{
		Object result = null;
		CCValue value = getParameter(index);
        if (value != null)
        {
            try
            {
    			result = value.getValue();
            }
            catch (CCValueException e)
            {
                throw new IllegalArgumentException(e.getMessage());
            }
        }
        return result;
    }


	
	public String getStringParameter(int index)
	{
		try
		{
			return (String) getParameter(index).getValueAs(
				String.class);
		}
		catch (CCValueException e)
		{
			throw new IllegalArgumentException("argument is not valid String");
		}
	}

    public int getIntParameter(int index)
    {
        return ((Integer) getPrimitiveArgument(index, Integer.class)).intValue();
    }

    public short getShortParameter(int index)
    {
        return ((Short) getPrimitiveArgument(index, Short.class)).shortValue();
    }

    public long getLongParameter(int index)
    {
        return ((Long) getPrimitiveArgument(index, Long.class)).longValue();
    }

    public double getDoubleParameter(int index)
    {
        return ((Double) getPrimitiveArgument(index, Double.class)).doubleValue();
    }

    public float getFloatParameter(int index)
    {
        return ((Float) getPrimitiveArgument(index, Float.class)).floatValue();
    }

    public byte getByteParameter(int index)
    {
        return ((Byte) getPrimitiveArgument(index, Byte.class)).byteValue();
    }

    public char getCharParameter(int index)
    {
		return ((Character) getPrimitiveArgument(index, Character.class)).charValue();
    }

    public boolean getBooleanParameter(int index)
    {
        return ((Boolean) getPrimitiveArgument(index, Boolean.class)).booleanValue();
    }

    public int getParameterCount()
    {
        return (wsCallParams == null) ? 0 : wsCallParams.size();
    }

	public CCValue getParameter(int index)
	{
    	if (wsCallParams == null || index >= wsCallParams.size())
			throw new IllegalArgumentException("invalid parameter index");
    	return (CCValue) wsCallParams.get(index);
    }

    
    /*** header passing ************************************************************/

	public void addHeader (CCValue header)
	{
		if (headers == null)
			headers = new HashMap();
		String name = header.getName();
		String uri = header.getNamespaceUri();
		String qName = (uri == null || uri.length() == 0) ? name : uri + ":" + name;
		headers.put(qName, header);
	}
	
	public void addHeader (String qName, CCValue header)
	{
		if (qName != null)
		{
			int index = qName.lastIndexOf((int)':');
			if (index > 0)
			{	
				header.setNamespaceUri(qName.substring(0, index));
				header.setName(qName.substring(index+1));
			}
		}
		addHeader(header);
	}

	public CCValue getHeader (String qName) 
	{
		CCValue result = null; 
		if (headers != null)
			result = (CCValue) headers.get(qName);
		return result;
	}

	public CCValue[] getHeaders ()
	{
		int numHeaders = headers != null ? headers.size() : 0;
		CCValue[] headerList = new CCValue[numHeaders];
		if ( numHeaders > 0 )
		{
			Iterator headerIter = headerIterator();
			for (int i = 0; i < numHeaders; i++)
				headerList[i] = (CCValue) headerIter.next();
		}
    	return headerList;
    }

    public Iterator headerIterator()
	{
		if (headers == null)
			return new ArrayList().iterator();
		return headers.values().iterator();
    }

    public void clean()
    {
        super.clean();
        appName = null;
        wsCallParams = null;
        uri = null;
        encoding = null;
        callType = null;
        principal = null;
        headers = null;
        sessionID = null;
    }

    public Object clone()
    {
        CCCallRequestImpl clone = null;
        
        // shallow copy of the superclass state, then copies of the uri,
        // parameter list and header map
        clone = (CCCallRequestImpl) super.clone();
        if (uri != null)
            clone.uri = (CCCallUriImpl) uri.clone();
        if (wsCallParams != null)
        {
            clone.wsCallParams = new ArrayList();
            clone.wsCallParams.addAll(wsCallParams);
        }
        if (headers != null)
        {
            clone.headers = new HashMap();
            clone.headers.putAll(headers);
        }
        clone.principal = principal;
    	return clone;
    }


    /*** helpers *******************************************/

    protected Object getPrimitiveArgument(int index, Class cls)
    {
        try
        {
            return getParameter(index).getValueAs(cls);
        }
        catch (NullPointerException npe)
        {
            throw new IllegalArgumentException("primitive argument cannot be null");
        }
        catch (CCValueException cce)
        {
            throw new IllegalArgumentException("cannot convert argument to primitive");
        }
    }

    protected CCValueResolver getArgResolver()
    {
        if (argResolver == null)
        {
            argResolver = CCValueFactory.getResolver();
        }
        return argResolver;
    }

	public String toString()
	{
		StringBuffer buf = new StringBuffer(128);
	
		buf.append("WSCallRequest[ ");
		buf.append(getApplicationName()).append(":").append(getInterfaceName());
        buf.append(" ");
        buf.append(super.toString());
        buf.append(" ");
        int size = (wsCallParams == null) ? 0 : wsCallParams.size();
        String comma = "";
        for (int i = 0; i < size; i++)
        {  
            buf.append(comma);
            buf.append("paramValue(").append(i).append(")");
            buf.append("=[").append(getParameter(i)).append("]");
            comma = ",";
        }
		buf.append(" ]");
		return buf.toString();
    }
}
