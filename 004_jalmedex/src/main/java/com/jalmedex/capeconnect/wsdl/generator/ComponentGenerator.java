package com.jalmedex.capeconnect.wsdl.generator;

import com.jalmedex.capeconnect.wsdl.generator.types.TypeGenerator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 *  A ComponentGenerator provides methods for returning the XML representation of WSDL elements
 *  which are related to a particular web service component.
 */
 public interface ComponentGenerator {

    /**
     * Sets the <code>WebServiceComponent</code> that describes the component for which WSDL is being generated.   
     * @param wsc - the <code>WebServiceComponent</code>.
     */     
    public void setWSComponent(WebServiceComponent wsc);
    
    /**
     *  Returns an array of Elements representing the WSDL message elements for the component.  
     */
    public Element[] getMessages();
    
    /**
     *  Returns the Element representing the WSDL portype for the component.  
     */
    public Element getPortType();
    
    /**
     *  Returns an array of Elements representing the WSDL type schemas for the component.  
     */
    public Element[] getTypes();

    /**
     *  Returns the Element representing the WDSL binding for the component.  
     */
    public Element getBinding();
    
    /**
     *  Returns the TypeGenerator which handles data type configuration and generation.
     */
    public TypeGenerator getTypeGenerator();
     
    /**
     *  Performs the data gathering required to generate WSDL for the component.
     *  @throws WsdlGenException if WSDL generation has failed.
     */
    public void build() throws WsdlGenException;

    /**
     *  Tells the writer to write out the WSDL for this component.
     *  @param doc - the document into which WSDL will be written
     *  @throws WsdlGenException if WSDL generation has failed.
     *  @return true if a WSDL was successfully written, false otherwise.
     */
    public boolean generateWsdl(Document doc) throws WsdlGenException;
}
