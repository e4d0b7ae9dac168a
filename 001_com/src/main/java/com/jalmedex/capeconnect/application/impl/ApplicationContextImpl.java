package com.jalmedex.capeconnect.application.impl;

import com.jalmedex.capeconnect.application.ApplicationContext;
import com.jalmedex.capeconnect.application.config.ActivationConfig;
import com.jalmedex.capeconnect.application.config.AdapterInstanceParams;
import com.jalmedex.capeconnect.application.config.ApplicationDescriptor;
import com.jalmedex.capeconnect.application.metadata.ServiceInfo;
import com.jalmedex.utils.DefaultPropertySupport;
import com.jalmedex.utils.StringInternTable;
import com.jalmedex.utils.api.IDisposable;
import com.jalmedex.utils.collections.CollectionsFactory;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.rpc.Service;

/**
 * Provides all application-instance specific context information.
 * This class provides the details of the application object and
 * its context.
 *
 */
public class ApplicationContextImpl extends DefaultPropertySupport implements ApplicationContext {

  /**
   * The name is stored as given, and null is not rejected.
   */
  private String name;
  private ApplicationDescriptor applicationDescr;
  private Map initParams = CollectionsFactory.createMap(23);
  private URL baseURL;
  private Service service;
  private String appNamespace;
  private ServiceInfo serviceInfo;
  private StringInternTable internTable;
  private List/*<IDisposable>*/ disposables;

  public ApplicationContextImpl(String aName, ApplicationDescriptor aApplicationDescr, URL aBaseURL) {
    name = aName;
    applicationDescr = aApplicationDescr;
    // A null descriptor leaves initParams empty. The map is a copy, so later changes to the
    // descriptor's parameters are not seen here.
    if (aApplicationDescr != null)
      initParams.putAll(applicationDescr.getInitParams());

    // Each context gets its own intern table instead of sharing one.
    setStringInternTable(new StringInternTable(89));

    // Without a base URL, the process working directory is used, for example file:/opt/app/./ when
    // started in /opt/app.
    if (aBaseURL != null) {
      baseURL = aBaseURL;
    } else {
      try {
        baseURL = new File(".").toURL();
      } catch (MalformedURLException e) {
        // Failing to build a URL for the working directory is treated as unrecoverable, so it is
        // raised as an Error rather than a checked exception.
        throw new InternalError("failed to get URL for '.'");
      }
    }    
  }

  public ApplicationContextImpl(String aName) {
    // This creates an empty descriptor and uses the working-directory base URL.
    this(aName, new ApplicationDescriptor(), null);
  }

  /**
   * Set the target namespace for the application.
   *
   * @param aTargetNamespace the target namespace.  Can be <code>null</code>.
   */
  void setTargetNamespace(String aTargetNamespace) {
    appNamespace = aTargetNamespace;
  }

  /* (non-Javadoc)
   * @see com.jalmedex.capeconnect.application.ApplicationContext#getApplicationName()
   */
  public String getApplicationName() {
    return name;
  }

  /**
   * Returns the application initialization parameters.
   *
   * @return the initialization parameters
   */
  public Map getInitParams() {
    return initParams;
  }

  /**
   * Returns the application descriptor.
   *
   * @return the application descriptor
   */
  public ApplicationDescriptor getApplicationDescr() {
    return applicationDescr;
  }

  /**
   * Returns the target namespace for the application.
   *
   * @return the target namespace, or <code>null</code>
   */
  public String getTargetNamespace() {
    return appNamespace;
  }

  /**
   * Returns the service for this application.
   * @return the service
   */
  public Service getService() {
    return service;
  }

  void setService(Service service) {
    this.service = service;
  }

  /**
   * Returns the service info instance for this service.
   *
   * @return the service info
   */
  public ServiceInfo getServiceInfo() {
    return serviceInfo;
  }

  /**
   * Update the service info for this application.
   *
   * @param serviceInfo the service info
   */
  void setServiceInfo(ServiceInfo serviceInfo) {
    this.serviceInfo = serviceInfo;
  }

  /**
   * Returns the thread's context class loader, or the class loader
   * of this class if no context class loader is set.
   *
   * @return the class loader
   */
  public ClassLoader getClassLoader() {
    ClassLoader _cl = Thread.currentThread().getContextClassLoader();
    return (_cl != null) ? _cl : getClass().getClassLoader();
  }

  /**
   * Access the string intern table.
   *
   * @return the string intern table instance.
   */
  public StringInternTable getStringInternTable() {
    return internTable;
  }

  /**
   * Dispose of the currently stored disposables.
   *
   */
  public void dispose() {
    // Disposables run in reverse registration order. Each one is removed before its dispose call,
    // so the list ends up empty and a second dispose does nothing. A failure in one disposable
    // does not stop the rest.
    if (disposables != null) {
      for (int i = disposables.size(); --i >= 0;) {
        try {
          ((IDisposable)disposables.remove(i)).dispose();
        } catch (Throwable t) {          
        }
      }      
    }
  }

  public void addDisposable(IDisposable disposable) {
    // Null is ignored here, so the list never holds null entries.
    if (disposable == null)
      return;

    // The list is created on the first registration only. Registering the same object twice
    // disposes it twice.
    if (disposables == null)
      disposables = new ArrayList();
    disposables.add(disposable);
  }

  public URL getBaseURL() {
    return baseURL;
  }

  void setStringInternTable(StringInternTable aInternTable) {
    internTable = aInternTable;
  }

  /**
   * Answers the session timeout period in seconds.
   *
   * @return the session timeout in seconds
   */
  public int getSessionTimeoutSeconds() {
    // This requires a descriptor with adapter params and an activation config. Unlike
    // InvokerImpl.init, no default is substituted here, so a missing config raises
    // NullPointerException.
    AdapterInstanceParams _params = getApplicationDescr().getAdapterParams();
    ActivationConfig _activation = _params.getActivationConfig();
    return _activation.getTimeoutSeconds();
  }

  /**
   * Answers if this app context is in the server context.
   *
   * @return <code>true</code> for a server-side app context, or <code>false</code>
   *   for all other app contexts.
   */
  public boolean isServerContext() {
    // This implementation always answers false.
    return false;
  }
}
