/*
 * Holds the settings for generating one web service: its name, URIs, endpoint and format strings,
 * output options and the list of components to expose. The constructor stores the name and then
 * applies setDefaultValues, so fields start from known values and setters override them
 * afterwards. Target and schema namespaces are derived lazily from the base URI and name on first
 * read, and then cached.
 */
package com.jalmedex.capeconnect.wsdl.generator;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * This is the definition for a particular web service. This includes the name of the
 * web service, options like the baseUri, and a collection of components.
 *
 */
public class WebServiceDefinition
{
  /**
   * Values for the include-methods policy; setDefaultValues selects METHOD_DEFAULT.
   */
  public static final int METHOD_DEFAULT =  0;	
  public static final int METHOD_JAVABEAN = 1;
  public static final int METHOD_ALL =	  2;
  
  // default is to disallow duplicate names
  public static final boolean DEFAULT_DUPLICATE_NAMES = false;

  /**
   * The name must be set before setDefaultValues, because the default WSDL comment is copied from
   * getName(); the two assignments above are then overwritten with the same values by
   * setDefaultValues.
   */
  public WebServiceDefinition(String name, int type)
  {
    // defaults
    _polymorphismAllowed = true;
    _includeMethods =  0; // METHOD_DEFAULT

    setName(name);
    setDefaultValues();
    _components = new ArrayList(); // empty
    // The service type has no setter, so it keeps the value given here, stored without any range
    // check.
    _serviceType = type;
  }

  public void setName(String name)
  {
    _name = name;
  }

  public String getName()
  {
    return _name;
  }

  public int getServiceType() {
      return _serviceType;
  }
  
  public void setBaseUri(String uri)
  {
    _baseUri = uri;
  }

  public String getBaseUri()
  {
    return _baseUri;
  }
  
  public void setServerUri(String uri)
  {
    _serverUri = uri;
  }

  public String getServerUri()
  {
    return _serverUri;
  }

  public void setSoapEndPoint(String ep)
  {
    _SoapEndPoint = ep;
  }

  public String getSoapEndPoint()
  {
    return _SoapEndPoint;
  }

  public void setWsdlComment(String c)
  {
    _comment = c;
  }

  public String getWsdlComment()
  {
    return _comment;
  }

  protected void setSoapActionFormat(String format)
  {
    _SoapActionFormat = format;
  }
 
  public String getSoapActionFormat()
  {
    return _SoapActionFormat;
  }

  public void setMethodNamespaceFormat(String methodNamespaceFormat)
  {
    _methodNamespaceFormat = methodNamespaceFormat;
  }

  public String getMethodNamespaceFormat()
  {
    return _methodNamespaceFormat;
  }

  public void setMethodNamespace(String ns)
  {
    _methodNamespace = ns;
  }

  public String getMethodNamespace()
  {
    return _methodNamespace;
  }

  public void addComponent(WebServiceComponent wsc)
  {
    _components.add(wsc);
  }
  
  /**
   * Returns the list's own iterator, so calling remove() on it removes the component from this
   * definition.
   */
  public Iterator getComponentsIterator()
  {
    return _components.iterator();
  }

  public String getTargetNamespace()
  {
    if (_targetNamespace == null)
    {
      String baseUri = getBaseUri();

      _targetNamespace = baseUri +
        (baseUri.charAt(baseUri.length() - 1) == '/' ? "" : "/") +
        getName() + ".wsdl";
    }
 
    return _targetNamespace;
  }

  public void setTargetNamespace(String targetNS)
  {
    _targetNamespace = targetNS;
  }

  public String getSchemaNamespace()
  {
    if (_schemaNamespace == null)
    {
      String baseUri = getBaseUri();

      _schemaNamespace = baseUri +
        (baseUri.charAt(baseUri.length() - 1) == '/' ? "" : "/") +
        getName() + ".xsd";
    }

    return _schemaNamespace;
  }

  public void setSchemaNamespace(String schemaNS)
  {
    _schemaNamespace = schemaNS;
  }

  public String getOutputDir()
  {
    return _outDir;
  }

  public void setOutputDir(String dir)
  {
    _outDir = dir;
  }

  public boolean generateMap()
  {
    return _genMap;
  }

  public void setGenerateMap(boolean genMap)
  {
    _genMap = genMap;
  }

  public void setDeploymentDescriptor(String dd)
  {
    _dd = dd;
  }

  public String getDeploymentDescriptor()
  {
    return _dd;
  }

  public int getSerializationType()
  {
    return _serializationType;
  }

  public void setSerializationType(int type)
  {
    _serializationType = type;
  }

  public boolean isPolymorphismAllowed()
  {
    return _polymorphismAllowed;
  }

  public void setPolymorphismAllowed(boolean polymorphism)
  {
    _polymorphismAllowed = polymorphism;
  }

  public void setIncludeMethodsPolicy(int include)
  {
    _includeMethods = include;
  }

  public int getIncludeMethodsPolicy()
  {
    return _includeMethods;
  }

  public boolean getAllowDuplicateNames()
  {
	  return _allowDupNames;
  }

  public void setAllowDuplicateNames(boolean allow)
  {
	  _allowDupNames = allow;
  }

  /**
   * Resets the fields set below and clears both namespaces so they are derived again. The SOAP
   * action format, the method namespace and its format, the deployment descriptor, the components
   * and the service type keep their values.
   */
  public void setDefaultValues()
  {
    setBaseUri("http://www.jalmedex.com");
    setServerUri("http://localhost:8000");
    setWsdlComment(getName());
    setSoapEndPoint("ccx/%S");
    setOutputDir(".");
    setGenerateMap(false);
    setPolymorphismAllowed(true);
    setSerializationType(3);
    setIncludeMethodsPolicy(METHOD_DEFAULT);
    setAllowDuplicateNames(DEFAULT_DUPLICATE_NAMES);
    setSchemaNamespace(null);
    setTargetNamespace(null);
  }

  private String _name;

  private String _outDir;

  private String _baseUri;

  private String _serverUri;

  private String _SoapEndPoint;

  private String _SoapActionFormat;

  private String _comment;

  private String _methodNamespaceFormat;

  private String _methodNamespace;

  private String _schemaNamespace;
  
  private String _targetNamespace;
  
  private String _dd;
  
  private ArrayList _components;
  
  private int _serializationType;
  
  private boolean _polymorphismAllowed;

  private boolean _genMap;
  private int _includeMethods;
  private boolean _allowDupNames;
  private int _serviceType;
}
