package com.jalmedex.capeconnect.wsdl.generator.model;

import com.jalmedex.capeconnect.wsdl.generator.config.GenerationProperties;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * This interface represents the entire contents of the WSDL.
 * <p>
 * This is supposed to be an abstraction over Stand-alone
 * WSDL model and the CapeConnect WSDL model.
 * <p>
 */
public interface Definition extends Comparable{

    /**
     * @return The WSDL name as specified by the 'name' attribute
     * of the '<wsdl:definitions>' tag.
     */
    public String getName();

    public String getTargetNamespace();

    public String getSchemaTargetNamespace();

    /** returns a collection of the all data types defined by
     * the JavaToWSDL or WSDLToJava tools.
     */
    public Collection getDefinedTypes();

    /** returns a map of class name -> Class for the classes
     * that relate to getDefinedTypes(). */
    public Map getDefinedClasses();

    public Collection getTypes();

    /**
     * @return true if this definition uses any of the SOAP defined
     * types (e.g. SOAP-ENC:Array)
     */
    public boolean usesSoapEncTypes();

    /**
     * This is one of several separate flags, each naming a group of types the definition relies
     * on.
     */
    public boolean usesBuiltInTypes();

    public boolean usesMimeTypes();

    public boolean usesCCStandardTypes();

    public boolean usesCCCollectionTypes();

    public boolean usesCCJavaTypes();

    /**
     * This yields the messages of the whole definition, unlike Operation.getMessages, which is per
     * operation.
     */
    public Iterator getMessages();

    public Iterator getPortTypes();

    /**
     * This returns the count directly, so callers need not walk getPortTypes.
     */
    public int getPortTypesCount();

    /** returns the generator props with any custom types/msgs etc put in
     */
    public GenerationProperties getProperties();
}
