/*
 * Turns either the stateless session beans found in EJB jars or a comma-separated list of class
 * names into web-service components and adds them to a WebServiceDefinition. addJavaComponents is
 * the entry point. It first copies the definition's external descriptor path into _ddLocation. For
 * each input it then gets an iterator from getBeans, which delegates to getSessionBeans (loading a
 * descriptor through getDeploymentDescriptor) or to getServiceClasses. Each item becomes a
 * JCWebServiceComponent with a name, class and lookup name. Since _ddLocation is instance state
 * reset on every call, getDeploymentDescriptor depends on addJavaComponents having set it first.
 */
package com.jalmedex.capeconnect.wsdl.generate.javaclass;

import com.jalmedex.capeconnect.api.exception.CCErrorCodeManager;
import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.capeconnect.wsdl.generate.WebServiceComponent;
import com.jalmedex.capeconnect.wsdl.generate.WebServiceDefinition;
import com.jalmedex.capeconnect.wsdl.generate.doclets.ArgumentRetriever;
import com.jalmedex.capeconnect.wsdl.generate.types.TypeGenerator;
import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import org.appserver.descriptor.ejb.BeanDescriptor;
import org.appserver.descriptor.ejb.DeploymentDescriptor;
import org.appserver.descriptor.ejb.EjbXmlLoader;
import org.appserver.descriptor.ejb.SessionBeanDescriptor;

public class JavaComponentFinder {
  /**
   * When this flag is both explicitly set and active, component names keep their package prefix;
   * in every other case the prefix is stripped.
   */
  private static final DebugFlag featureQualifiedNames = DebugControl.getDebugFlag("feature/wsdlgen/qualifynames");

  /**
   * Returns false for a null definition or a null or empty file list. Throws CCException when an
   * input yields no items, and otherwise returns true. It still returns true if every bean was
   * later skipped for lacking a JNDI name. A serviceType other than 100 or 101 leaves the iterator
   * null and so throws.
   */
  public boolean addJavaComponents(WebServiceDefinition wsd, ArrayList files, String serviceClasses, int serviceType, ArgumentRetriever retriever, Map jndiMap, TypeGenerator typeGen)
    throws CCException {
    if (wsd == null)
      return false;

    if (files == null || files.size() == 0)
      return false;

    boolean foundComponent = false;
    // A non-blank path replaces every jar's embedded descriptor. Otherwise the field is cleared,
    // so the jars' embedded descriptors are read.
    if ((wsd.getDeploymentDescriptor() != null) && (wsd.getDeploymentDescriptor().trim().length() != 0)) {
      _ddLocation = wsd.getDeploymentDescriptor();
    } else {
      _ddLocation = null;
    }

    Iterator it;
    ArrayList iterators = new ArrayList();

    for (int x = 0; x < files.size(); x++) {
      if (DEBUG.isActive()) {
        logger.debug("***Iterator bean params***");
        logger.debug(new StringBuffer().append("file : ").append(files.get(x)).toString());
        logger.debug(new StringBuffer().append("serviceClasses : ").append(serviceClasses).toString());
        logger.debug(new StringBuffer().append("service type : ").append(serviceType).toString());
      }

      it = null;
      // Type 100 treats each file entry as a jar path. Type 101 ignores the entries and reads
      // serviceClasses once; setting x to files.size() ends the loop after that pass, but files
      // must still be non-empty to get here.
      if (serviceType == 100) {
        File jarFile = new File((String) files.get(x));
        it = getBeans(jarFile, null, serviceType);
      } else if (serviceType == 101) {
        it = getBeans(null, serviceClasses, serviceType);
        x = files.size();
      }

      // An empty iterator counts as failure too, e.g. a jar whose session beans are all stateful.
      if (it == null || it.hasNext() == false) {
        logger.error("Error getting Session Beans");
        throw new CCException(CCErrorCodeManager.ERROR_GENERAL, "Error getting Session Beans");
      }

      foundComponent = true;
      while (it.hasNext()) {
        String beanName = null;
        String jndiName = null;
        String className = null;

        if (serviceType == 100) {
          SessionBeanDescriptor sbd = (SessionBeanDescriptor) it.next();
          beanName = ((BeanDescriptor) sbd).getEjbName();
          className = ((BeanDescriptor) sbd).getRemoteName();
          // jndiMap must be non-null here. An empty map makes the EJB name the lookup name.
          // Otherwise the name is looked up by EJB name first, then by remote interface name.
          if (jndiMap.size() == 0) {
            jndiName = beanName;
          } else {
            jndiName = (String) jndiMap.get(beanName);
          }
          if (jndiName == null) {
            jndiName = (String) jndiMap.get(className);
          }

          if (jndiName == null) {
            // skip beans without a JNDI name
            continue;
          }
        } else if (serviceType == 101) {
          beanName = (String) it.next();
          className = beanName;

        } else {
          return false;
        }

        WebServiceComponent comp = new JCWebServiceComponent(wsd, retriever, typeGen);

        if (beanName == null)
          beanName = className;

        // strip the package prefix unless qualified names are explicitly enabled
        if (!(featureQualifiedNames.isExplicit() && featureQualifiedNames.isActive())) {
          int dotIndex = beanName.lastIndexOf('.');
          if (dotIndex > 0) {
            beanName = beanName.substring(dotIndex + 1);
          }
        }

        comp.setComponentName(beanName);
        comp.setComponentClass(className);
        comp.setComponentLookupName(jndiName);
        if (DEBUG.isActive()) {
          logger.debug(new StringBuffer().append("beanName : ").append(beanName).toString());
          logger.debug(new StringBuffer().append("class name : ").append(className).toString());
          logger.debug(new StringBuffer().append("jndi name : ").append(jndiName).append("\n").toString());
        }
        wsd.addComponent(comp);
      }
    }
    return foundComponent;
  }

  /**
   * Any type other than 101 is treated as a jar, so jarFile must then be non-null.
   */
  private Iterator getBeans(File jarFile, String classes, int serviceType) throws CCException {
    if (serviceType == 101) {
      return getServiceClasses(classes);
    } else {
      return getSessionBeans(jarFile);
    }
  }

  private Iterator getServiceClasses(String classes) {
    // "a.B, c.D" yields "a.B" and "c.D". StringTokenizer skips empty tokens between adjacent
    // commas, and a token made only of spaces is skipped as well.
    StringTokenizer st = new StringTokenizer(classes, ",");
    // countTokens only sizes the list; the stored count can be lower once blank tokens are
    // dropped.
    ArrayList serviceClasses = new ArrayList(st.countTokens());
    while (st.hasMoreTokens()) {
      String name = st.nextToken().trim();
      if (name.length() != 0) {
        serviceClasses.add(name);
      }
    }
    Iterator iter = serviceClasses.iterator();
    return iter;
  }

  /**
   * Only stateless session beans are returned. Any exception from loading the descriptor,
   * including a CCException, is wrapped in a new CCException.
   */
  private Iterator getSessionBeans(File jarFile) throws CCException {
    DeploymentDescriptor descriptorToProcess = null;
    ArrayList sessionDescriptors = new ArrayList();

    try {
      descriptorToProcess = getDeploymentDescriptor(jarFile);
    } catch (Exception e) {
      logger.error("Exception getting deployment descriptor", e);
      throw new CCException(CCErrorCodeManager.ERROR_GENERAL, "Exception getting deployment descriptor", e);
    }
    SessionBeanDescriptor[] list = descriptorToProcess.getSessionBeanDescriptorList();

    for (int i = 0; i < list.length; i++) {
      if (list[i].isStateless()) {
        sessionDescriptors.add(list[i]);
      }
    }
    Iterator iter = sessionDescriptors.iterator();
    return iter;
  }

  /**
   * Utility method to retrieve the deployment descriptor from the specified
   * bean jar file.  This method handles the case of reading the
   * embedded descriptor file as well as reading the
   * deployment descriptor from an external file if the _ddLocation field is set.
   */
  private DeploymentDescriptor getDeploymentDescriptor(File beanJarFile) throws FileNotFoundException, CCException, Exception {
    File ddFile = null;
    // The application name comes from the jar's file name and is passed to the loader in both
    // modes, so the jar is needed even when an external descriptor is used.
    String appName = EjbXmlLoader.makeAppName(beanJarFile.getName());
    boolean error = false;
    // The external file is validated before the jar, so a missing descriptor is reported even if
    // the jar is also missing.
    if ((_ddLocation != null) && (_ddLocation.trim().length() != 0)) { //if a deployment descriptor was passed as argument, check it
      //make sure that passed descriptor file exists and is readable
      ddFile = new File(_ddLocation);
      if (ddFile.exists() == false) {
        logger.error(new StringBuffer().append("Deployment descriptor file ").append(ddFile.getAbsolutePath()).append(" does not exist").toString());
        throw new CCException(CCErrorCodeManager.ERROR_GENERAL, new StringBuffer().append("Deployment descriptor file ").append(ddFile.getAbsolutePath()).append(" does not exist").toString());
      }
      if (ddFile.canRead() == false) {
        logger.error(new StringBuffer().append("Cannot read deployment descriptor file ").append(ddFile.getAbsolutePath()).toString());
        throw new CCException(CCErrorCodeManager.ERROR_GENERAL, new StringBuffer().append("Cannot read deployment descriptor file ").append(ddFile.getAbsolutePath()).toString());
      }
      logger.info(new StringBuffer().append("Using deployment descriptor file: ").append(ddFile.getAbsolutePath()).toString());
    }
    // The jar must exist and be readable in both modes, since its name feeds appName and, in
    // embedded mode, its contents are read.
    if (beanJarFile.exists() == false) {
      logger.error(new StringBuffer().append("EJB archive ").append(beanJarFile.getAbsolutePath()).append(" does not exist").toString());
      throw new CCException(CCErrorCodeManager.ERROR_GENERAL, new StringBuffer().append("EJB archive ").append(beanJarFile.getAbsolutePath()).append(" does not exist").toString());
    }
    if (beanJarFile.canRead() == false) {
      logger.error(new StringBuffer().append("Cannot read EJB archive ").append(beanJarFile.getAbsolutePath()).toString());
      throw new CCException(CCErrorCodeManager.ERROR_GENERAL, new StringBuffer().append("Cannot read EJB archive ").append(beanJarFile.getAbsolutePath()).toString());
    }
    logger.info(new StringBuffer().append("Using EJB archive: ").append(beanJarFile.getAbsolutePath()).toString());

    logger.info(new StringBuffer().append("Reading: Bean jar file ").append(beanJarFile).append(" with ").append(_ddLocation == null ? "embedded descriptor" : new StringBuffer().append("descriptor file ").append(_ddLocation).toString()).toString());
    DeploymentDescriptor descriptor = null;
    // addJavaComponents stores null for a blank path, so this null test and the trimmed-length
    // test above pick the same mode.
    if (_ddLocation == null) { //read deployment descriptor embedded in EJB archive
      try {
        descriptor = EjbXmlLoader.readDDFromJar(appName, beanJarFile);
      } catch (Exception ex) {
        logger.error(new StringBuffer().append("Error initializing generator: ").append(ex.toString()).toString());
        throw new CCException(CCErrorCodeManager.ERROR_GENERAL, "Error initializing generator", ex);
      }
    } else { //read deployment descriptor from passed external descriptor file
      try {
        descriptor = EjbXmlLoader.readDDFromFile(appName, ddFile);
      } catch (Exception ex) {
        logger.error(new StringBuffer().append("Error initializing generator: ").append(ex.toString()).toString());
        throw new CCException(CCErrorCodeManager.ERROR_GENERAL, "Error initializing generator", ex);
      }
    }
    return descriptor;
  }

  /**
   * Written only by addJavaComponents and read by getDeploymentDescriptor; null means use each
   * jar's embedded descriptor. Being shared instance state, concurrent calls on one finder would
   * overwrite each other's value.
   */
  private  String _ddLocation = null;
  private static String MODULE = "capeconnect.wsdl.generate.JavaComponentFinder";
  /**
   * Gates the debug output in addJavaComponents; it is looked up under the same module name as the
   * logger.
   */
  private static final DebugFlag DEBUG = DebugControl.getDebugFlag(MODULE);
  protected final Logger logger = LogControl.getLogger(MODULE);

}
