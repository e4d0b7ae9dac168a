package com.jalmedex.capeconnect.application.metadata;

import javax.xml.rpc.ParameterMode;

/** 
 * A base class that decorates MethodArg instances. For use as a base class for
 * anonymous implementations to over-ride one or two methods without having to 
 * implement every method in MethodArg. 
 */ 
public class MethodArgDecorator implements MethodArg 
{ 
    /** 
     * Instance to delegate to
     */ 
    MethodArg decorated;
    
    /**
     * Create a method argument that will decorate the parameterized MethodArg 
     * implementation.
     * @param aDecorated
     */
    public MethodArgDecorator(MethodArg aDecorated)
    {
        super();
        // Stored as given; a null delegate only fails, with NullPointerException, when a method is
        // first called.
        decorated = aDecorated;
    }
    
    /* (non-Javadoc)
     * @see com.jalmedex.capeconnect.application.metadata.MethodArg#getSignatureType()
     */
    public Class getSignatureType () 
    {
        // Every method forwards to the delegate unchanged; subclasses override only what they
        // need.
        return decorated.getSignatureType ();
    }

    /* (non-Javadoc)
     * @see com.jalmedex.capeconnect.application.metadata.MethodArg#getParameterMode()
     */
    public ParameterMode getParameterMode () 
    {
        return decorated.getParameterMode ();
    }

    /* (non-Javadoc)
     * @see com.jalmedex.capeconnect.application.metadata.MethodArg#getInvokeValue(java.lang.Object, java.lang.Class)
     */
    public Object getInvokeValue (Object aParameter, Class aClass) throws Exception 
    {
        // MethodArg names the first argument thisObject; it is passed through unchanged in the
        // same order.
        return decorated.getInvokeValue (aParameter, aClass);
    }

    /* (non-Javadoc)
     * @see com.jalmedex.capeconnect.application.metadata.MethodArg#getHeldValue(java.lang.Object)
     */
    public Object getHeldValue (Object aParameter) throws Exception 
    {
        return decorated.getHeldValue (aParameter);
    }

    /* (non-Javadoc)
     * @see com.jalmedex.capeconnect.application.metadata.MethodArg#getIndexAsInputPart()
     */
    public int getIndexAsInputPart () 
    {
        // Negative means the argument is not in the input message; the delegate's value is kept.
        return decorated.getIndexAsInputPart ();
    }

    /* (non-Javadoc)
     * @see com.jalmedex.capeconnect.application.metadata.MethodArg#getIndexAsOutputPart()
     */
    public int getIndexAsOutputPart () 
    {
        // Negative means the argument is not in the output message.
        return decorated.getIndexAsOutputPart ();
    }

    /* (non-Javadoc)
     * @see com.jalmedex.capeconnect.application.metadata.MethodArg#getPartName()
     */
    public String getPartName() 
    {
        // Part name used to find the argument in either message.
        return decorated.getPartName();
    }

    public void setProperty(String name, Object value)
    {
        decorated.setProperty(name, value);
    }

    public Object getProperty(String name)
    {
        return decorated.getProperty(name);
    }

    public void removeProperty(String name)
    {
        decorated.removeProperty(name);
    }

    public boolean containsProperty(String name)
    {
        return decorated.containsProperty(name);
    }

    public void removeAllProperties()
    {
        decorated.removeAllProperties();
    }

    public java.util.Iterator getPropertyNames()
    {
        return decorated.getPropertyNames();
    }
}
