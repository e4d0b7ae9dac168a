package com.jalmedex.capeconnect.wsdl.generate;

/**
 * This is an abstract class that allows derived classes to provide
 * a series of common functionalities to components in general.
 */
public abstract class AbstractWebServiceComponent implements
	WebServiceComponent {
    
    private String _componentClass;
    private String _componentFile;
    private String _componentName;
    private String _componentSource;
    private String _componentLookupName;
    private WebServiceDefinition _wsd;
    

    public AbstractWebServiceComponent(WebServiceDefinition wsd) {
	_wsd = wsd;
    }

    /**
     * @see com.jalmedex.capeconnect.wsdl.generate.WebServiceComponent#getServiceDefinition()
     */
    public WebServiceDefinition getServiceDefinition() {
	return _wsd;
    }

    /**
     * @see com.jalmedex.capeconnect.wsdl.generate.WebServiceComponent#setComponentFile(java.lang.String)
     */
    public void setComponentFile(String cFile) {
	_componentFile = cFile;
    }

    /**
     * @see com.jalmedex.capeconnect.wsdl.generate.WebServiceComponent#getComponentFile()
     */
    public String getComponentFile() {
	return _componentFile;
    }
    
    /**
     * @see com.jalmedex.capeconnect.wsdl.generate.WebServiceComponent#setComponentClass(java.lang.String)
     */
    public void setComponentClass(String cClass) {
	_componentClass = cClass;
    }

    /**
     * @see com.jalmedex.capeconnect.wsdl.generate.WebServiceComponent#getComponentClass()
     */
    public String getComponentClass() {
	// fall back to the component name if the class name has not been set
	return (_componentClass == null ? _componentName : _componentClass);
    }

    /**
     * @see com.jalmedex.capeconnect.wsdl.generate.WebServiceComponent#setComponentName(java.lang.String)
     */
    public void setComponentName(String cName) {
	_componentName = cName;
    }

	/**
     * @see com.jalmedex.capeconnect.wsdl.generate.WebServiceComponent#getComponentName()
     */
    public String getComponentName() {
	// if there is a none-null _componentName, use that
	// else try class name in case classname has been set
	return (_componentName == null ? _componentClass : _componentName);
    }

    /**
     * @see com.jalmedex.capeconnect.wsdl.generate.WebServiceComponent#setComponentSource(java.lang.String)
     */
    public void setComponentSource(String cSource) {
	_componentSource = cSource;
    }

    /**
     * @see com.jalmedex.capeconnect.wsdl.generate.WebServiceComponent#getComponentSource()
     */
    public String getComponentSource() {
	return _componentSource;
    }
    
    
    /**
     * 
     * The attribute lookupName is used to associate a JNDI lookup
     * name with a given component.
     * 
     * If the value has not been set, {@link #getComponentLookupName()}
     * will return the component name.
     * 
     * @see com.jalmedex.capeconnect.wsdl.generate.WebServiceComponent#setComponentLookupName(java.lang.String)
     */
    
    public void setComponentLookupName(String cLookupName) {
	_componentLookupName = cLookupName;
    }
    
    public String getComponentLookupName() {
	// Falls back to the name field, not getComponentName(), so a component with only a class set
	// still returns null here.
	return (_componentLookupName == null ? _componentName : _componentLookupName);
    }

    /**
     * @see com.jalmedex.capeconnect.wsdl.generate.WebServiceComponent#getComponentGenerator()
     */
    public abstract ComponentGenerator getComponentGenerator();

}
