package com.jalmedex.capeconnect.wsdl.generator.model.impl;

import com.jalmedex.capeconnect.wsdl.generator.model.PortType;
import com.jalmedex.capeconnect.wsdl.generator.types.DataType;
import com.jalmedex.capeconnect.wsdl.generator.types.DataTypeFactory;
import com.jalmedex.capeconnect.wsdl.generator.types.identifiers.ExceptionDataTypeIdentifier;
import com.jalmedex.capeconnect.wsdl.generator.types.impl.CorbaDataType;

/**
 * FaultMessageImpl implementation.  It provides a single Part
 * that references a specific exception type.
 *
 */
public class FaultMessageImpl extends AbstractMessageImpl
{
    public FaultMessageImpl(Class cls, DataTypeFactory factory)
    {
        this(null, cls, factory);
    }

    public FaultMessageImpl(
        PortType porttype,
        Class cls,
        DataTypeFactory factory)
    {
        // Arguments are evaluated left to right, so the excluded-class check in getFaultName runs
        // before getTypes. Both helpers are static because they run before the superclass is
        // built.
        super(
            getFaultName(porttype, cls, factory),
            null,
            null,
            getTypes(new Class[] {cls}, factory));
    }
    
    public FaultMessageImpl(String exName, String opName, String targetNS){
    	// The operation name becomes the message name, with a single part called "exception".
    	super(opName, null, new String[] {"exception"}, 
                     new DataType[] { new CorbaDataType(targetNS,exName,null,false)});
    }

    /**
     * Generate the fault message name from the class.  If a port type
     * is given its name is used as a prefix.
     *
     * Excluded classes throw an IllegalArgumentException to prevent an
     * accidental use here.
     *
     * @return
     *      the name of the fault
     */
    private static String getFaultName(PortType porttype, Class cls, DataTypeFactory factory)
    {
        if (isExcludedClass(cls))
        {
            throw new IllegalArgumentException(cls+" should not be exposed as a message");
        }
        // Example: port type "Bank" and schema name "Overdrawn" give "BankOverdrawn".
        String name = factory.getTypeByClass(cls).getSchemaName();
        return (porttype==null)?name:(porttype.getName()+name);
    }


    //
    // excluded classes
    //

    static boolean isExcludedClass(Class cls){
        return ExceptionDataTypeIdentifier.isIgnorableExceptionClass(cls);
    }


}
