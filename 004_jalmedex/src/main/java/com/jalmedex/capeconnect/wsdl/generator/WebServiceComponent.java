package com.jalmedex.capeconnect.wsdl.generator;

/**
 * A web service component
 */
public interface WebServiceComponent
{
  /**
   * The component file, class, name, source and lookup name are separate values; setting one does
   * not derive or change any other.
   */
  void setComponentFile(String file);

  String getComponentFile();

  void setComponentClass(String classname);

  String getComponentClass();
  
  /**
   * Allows the Component name to be <em>different</em> from the component class.
   */
  void setComponentName(String name);
  
  /**
   * answers the component name
   */
  String getComponentName();

  void setComponentSource(String file);

  String getComponentSource();

  /**
   * The lookup name is kept apart from the component name and class.
   */
  void setComponentLookupName(String name);

  /**
   * answers the component lookup name
   */
  String getComponentLookupName();
  
  /**
   * answers the web service definition that is the container for the
   * component 
   */
  WebServiceDefinition getServiceDefinition();
  
  /**
   * Answers the component generator for this component
   */
  ComponentGenerator getComponentGenerator();

}
