/*
 * Describes one web-service application: a description, controller and context-init class names,
 * an enabled flag, its WSDL, init parameters, adapter parameters, serialization settings and
 * interceptors. The constructor fills every field with an empty string, true or a fresh default
 * object, so a new descriptor has no null fields. equals and hashCode compare and combine all nine
 * fields null-safely. READ_ONLY_DESCRIPTOR is a shared instance whose setters all throw.
 */
package com.jalmedex.capeconnect.application.config;

import com.jalmedex.utils.StringNameValueMapAdapter;

import java.io.Serializable;
import java.util.Map;

import javax.xml.namespace.QName;

public class ApplicationDescriptor implements Serializable {

  /**
   * Shared descriptor carrying the constructor defaults. Every setter is overridden here to throw
   * RuntimeException, so code that receives it cannot change these fields through setters.
   */
  public static final ApplicationDescriptor READ_ONLY_DESCRIPTOR = new ApplicationDescriptor(){
    public void setControllerClassName(String theClassName) {
      throw new RuntimeException("read-only descriptor");
    }
    public void setContextInitClassName(String theClassName) {
      throw new RuntimeException("read-only descriptor");
    }
    public void setDescription(String theDescription) {
      throw new RuntimeException("read-only descriptor");
    }
    public void setEnabled(boolean isEnabled) {
      throw new RuntimeException("read-only descriptor");
    }
    public void setWsdl(Wsdl aWsdl) {
      throw new RuntimeException("read-only descriptor");
    }
    public void setAdapterParams(AdapterInstanceParams anAdapterInstanceParams) {
      throw new RuntimeException("read-only descriptor");
    }
    public void setSerializationConfig(SerializationConfig aSerializationConfig) {
      throw new RuntimeException("read-only descriptor");
    }
    public void setInitParams(Map aInitParams) {
      throw new RuntimeException("read-only descriptor");
    }
    public void setInterceptors(InterceptorConfigs theInterceptors)
    {
      throw new RuntimeException("read-only descriptor");
    }
  };

  /**
   * Pairs this namespace with the local name CapeConnect. DeploymentDescriptor uses the same local
   * name in its own ws-deployment namespace.
   */
  public static final QName STORE_ROOT = new QName("http://www.jalmedex.com/capeconnect/40/ws-application", "CapeConnect");
  public static final String STORE_ID = "ws-application";

  private String description;
  private String controllerClassName;
  private String contextInitClassName;
  private boolean enabled;
  private Wsdl wsdl;
  /**
   * Kept as an adapter that is never replaced; getInitParams and setInitParams read and write its
   * map, so this field stays non-null.
   */
  private StringNameValueMapAdapter initParams;
  private AdapterInstanceParams adapter;
  private SerializationConfig serializationConfig;
  private InterceptorConfigs interceptors;


  public ApplicationDescriptor() {
    description = "";
    controllerClassName = "";
    contextInitClassName = "";
    initParams = new StringNameValueMapAdapter();
    enabled = true;
    wsdl = new Wsdl();
    adapter = new AdapterInstanceParams();
    serializationConfig = new SerializationConfig();
    // Defaults come from each nested type's no-argument constructor, for example an empty
    // interceptor array and the request activation policy inside the adapter parameters.
    interceptors = new InterceptorConfigs();
  }

  public String getControllerClassName() {
    return controllerClassName;
  }

  public void setControllerClassName(String theClassName) {
    controllerClassName = theClassName;
  }

  public String getContextInitClassName() {
    return contextInitClassName;
  }

  public void setContextInitClassName(String theClassName) {
    contextInitClassName = theClassName;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String theDescription) {
    description = theDescription;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean isEnabled) {
    enabled = isEnabled;
  }

  public Wsdl getWsdl() {
    return wsdl;
  }

  public void setWsdl(Wsdl aWsdl) {
    wsdl = aWsdl;
  }

  public AdapterInstanceParams getAdapterParams() {
    return adapter;
  }

  public void setAdapterParams(AdapterInstanceParams anAdapterInstanceParams) {
    // Stores the given object itself, so later changes made through the caller's reference show up
    // in this descriptor.
    adapter = anAdapterInstanceParams;
  }

  public SerializationConfig getSerializationConfig() {
    return serializationConfig;
  }

  public void setSerializationConfig(SerializationConfig aSerializationConfig) {
    serializationConfig = aSerializationConfig;
  }

  public Map getInitParams() {
    return initParams.getMap();
  }

  /**
   * Hands the map to the existing adapter instead of replacing a field, unlike the other setters,
   * which replace their field outright.
   */
  public void setInitParams(Map aInitParams) {
    initParams.setMap(aInitParams);
  }

  public InterceptorConfigs getInterceptors()
  {
    return interceptors;
  }
  
  public void setInterceptors(InterceptorConfigs theInterceptors)
  {
    interceptors = theInterceptors;    
  }
  
  /**
   * Each field is compared null-safely because every setter except setInitParams can store null.
   * For example, two descriptors that both had setWsdl(null) still compare equal on that field.
   */
  public boolean equals(Object o) {
    if (!(o instanceof ApplicationDescriptor)) {
      return false;
    }
    ApplicationDescriptor aApplicationDescriptor = (ApplicationDescriptor) o;
    if (isEnabled() != aApplicationDescriptor.isEnabled()) {
      return false;
    }
    if (description == null ? aApplicationDescriptor.description != null : !description.equals(aApplicationDescriptor.description)) {
      return false;
    }
    if (controllerClassName == null ? aApplicationDescriptor.controllerClassName != null : !controllerClassName.equals(aApplicationDescriptor.controllerClassName)) {
      return false;
    }
    if (contextInitClassName == null ? aApplicationDescriptor.contextInitClassName != null : !contextInitClassName.equals(aApplicationDescriptor.contextInitClassName)) {
      return false;
    }
    if (adapter == null ? aApplicationDescriptor.adapter != null : !adapter.equals(aApplicationDescriptor.adapter)) {
      return false;
    }
    if (initParams == null ? aApplicationDescriptor.initParams != null : !initParams.equals(aApplicationDescriptor.initParams)) {
      return false;
    }
    if (serializationConfig == null ? aApplicationDescriptor.serializationConfig != null : !serializationConfig.equals(aApplicationDescriptor.serializationConfig)) {
      return false;
    }
    if (wsdl == null ? aApplicationDescriptor.wsdl != null : !wsdl.equals(aApplicationDescriptor.wsdl)) {
      return false;
    }
    if (interceptors == null ? aApplicationDescriptor.interceptors != null : !interceptors.equals(aApplicationDescriptor.interceptors)) 
    {
      return false;
    }
    return true;
  }

  public int hashCode() {
    // XORs the nine field hashes, using 0 for a null field. The enabled flag contributes Boolean's
    // hash, 1231 for true and 1237 for false, so flipping enabled alone changes the result.
    return (description != null ? description.hashCode() : 0) ^ (controllerClassName != null ? controllerClassName.hashCode() : 0) ^ (contextInitClassName != null ? contextInitClassName.hashCode() : 0) ^ (new Boolean(isEnabled()).hashCode()) ^ (wsdl != null ? wsdl.hashCode() : 0) ^ (initParams != null ? initParams.hashCode() : 0) ^ (adapter != null ? adapter.hashCode() : 0) ^ (serializationConfig != null ? serializationConfig.hashCode() : 0) ^ (interceptors != null ? interceptors.hashCode() : 0);
  }

} // End of ApplicationDescriptor
