/*
 * Builds WSDL type references for Java-mapped data types, keeping the document and target
 * namespace in the base TypeGenerator and a serialization type and polymorphism flag locally.
 * generatePartType qualifies a schema name by whether the type is built in, and reset returns the
 * map-entry flag to false.
 */
package com.jalmedex.capeconnect.wsdl.generator.types;

import com.jalmedex.capeconnect.wsdl.generator.WsdlGenException;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * JavaTypeGenerator is used to get all the Types associated with a Web Service as 'Types' XML elements. 
 *
 */public class JavaTypeGenerator extends TypeGenerator
{
    private static String               MODULE      = "JavaTypeGenerator";
    protected final Logger logger = 
        LogControl.getLogger(MODULE);
    private String                      _targetNamespace;
    private boolean                     _mapEntryCreated = false;
    private int                     serializationType;
    private boolean doPolymorphism;
    
    public JavaTypeGenerator(Document document, String targetNamespace, int serializationType, boolean allowPolymorphism)
    {
        super(document, targetNamespace);
        
        this.serializationType = serializationType;
        this.doPolymorphism = allowPolymorphism;
    }

    /**
     * Built-in types get the "xsd:" prefix and all others "xsd1:", so a built-in named "string"
     * yields "xsd:string" and a non-built-in named "Address" yields "xsd1:Address".
     */
    public String generatePartType(DataType dataType)
            throws WsdlGenException
    {
        final String schemaName = dataType.getSchemaName();
        return dataType.isBuiltIn() ? "xsd:" + schemaName : "xsd1:" + schemaName;
    }    
    
    public Element[] getTypes() throws WsdlGenException
    {
        throw new WsdlGenException("called JavaTypeGenerator.getTypes() which is no longer implemented");    
    }    
    
    public Map getTypesMap()
    {
      DataTypeFactory.createInstance(getTargetNamespace());
      throw new RuntimeException("called JavaTypeGenerator.getTypesMap() which is no longer implemented");      
    }    
    
    /**
     * Sets the map-entry flag back to false, its initial value.
     */
    public void reset()
    {
      _mapEntryCreated = false;
    }    
  
}
