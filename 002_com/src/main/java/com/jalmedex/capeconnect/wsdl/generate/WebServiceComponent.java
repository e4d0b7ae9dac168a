/*
 * Describes one component exposed as a web service. Paired setters and getters hold its file,
 * class, name, source and lookup name. It also links the component to the WebServiceDefinition it
 * belongs to and to the ComponentGenerator that handles it.
 */
package com.jalmedex.capeconnect.wsdl.generate;

public abstract interface WebServiceComponent {
    public abstract void setComponentFile(String componentFile);

    public abstract String getComponentFile();

    public abstract void setComponentClass(String componentClass);

    public abstract String getComponentClass();

    public abstract void setComponentName(String componentName);

    public abstract String getComponentName();

    public abstract void setComponentSource(String componentSource);

    public abstract String getComponentSource();

    public abstract void setComponentLookupName(String componentLookupName);

    public abstract String getComponentLookupName();

    public abstract WebServiceDefinition getServiceDefinition();

    public abstract ComponentGenerator getComponentGenerator();
}
