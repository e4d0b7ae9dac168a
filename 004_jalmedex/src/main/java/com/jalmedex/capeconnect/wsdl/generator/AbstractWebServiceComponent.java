package com.jalmedex.capeconnect.wsdl.generator;

/**
 * A generic implementation of <code>WebServiceComponent</code>.
 */


public abstract class AbstractWebServiceComponent implements WebServiceComponent {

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
     * Gets the service definition.
     * @return the WebServiceDefinition that is associated with this WebServiceComponent.
     */
    public WebServiceDefinition getServiceDefinition() {
        return _wsd;
    }

    /**
     * Set path to file used to build this component.
     * @param cFile
     */
    public void setComponentFile(String cFile) {
        _componentFile = cFile;
    }

    /**
     * Gets the path to file used to build this component;
     */
    public String getComponentFile() {
        return _componentFile;
    }

    /**
     * Sets the component class.
     */
    public void setComponentClass(String cClass) {
        _componentClass = cClass;
    }

    /**
     * Gets the component class.
     */
    public String getComponentClass() {
        // Falls back to the component name when no class was set. Returns null only if neither was
        // set.
        return _componentClass == null ? _componentName : _componentClass;
    }
    /**
     * Sets the component name.
     */
    public void setComponentName(String cName) {
        _componentName = cName;
    }

    /**
     * Gets the component name.
     */
    public String getComponentName() {
        // Falls back to the component class when no name was set.
        return _componentName == null ? _componentClass : _componentName;
    }

    /**
     * Sets the component source name.
     * @param componentSource
     */
    public void setComponentSource(String componentSource) {
        _componentSource = componentSource;
    }

    /**
     * Gets the component source name.
     */
    public String getComponentSource() {
        return _componentSource;
    }

    public void setComponentLookupName(String cLookupName) {
        _componentLookupName = cLookupName;
    }

    public String getComponentLookupName() {
        // Falls back to the name field, not to getComponentName(). For example, if only the class
        // "a.B" is set, getComponentName() returns "a.B" but this returns null.
        return (_componentLookupName == null) ? _componentName : _componentLookupName;
    }
}
