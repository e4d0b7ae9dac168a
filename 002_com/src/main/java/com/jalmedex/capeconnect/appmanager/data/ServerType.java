package com.jalmedex.capeconnect.appmanager.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * String based server types for application managers, grouped into
 * ejb, corba and javaclass types.
 *
 */ 
public class ServerType {
  
  public static final String CORBA_NAMING_PROVIDER = "corba_naming_provider";
  public static final String ORCAS = "orcas";
  public static final String WEBLOGIC = "weblogic";
  public static final String WEBLOGIC51 = "weblogic51";
  public static final String WEBLOGIC60 = "weblogic60";
  public static final String WEBLOGIC61 = "weblogic61";
  public static final String GENERIC_J2EE = "j2ee";
  public static final String JAVACLASS = "javaclass";  
  public static final String NOPROXY_J2EE = "noproxyj2ee";
  public static final String DIRECT_J2EE = "directj2ee";
  public static final String WEBSPHERE = "websphere";
  public static final String IPLANET = "iplanet";
  
  /**
   * Not used by the lists or the checks in this class.
   */
  public static final String CLASS_SERVER_SUFFIX = "_class_server";
  
  
  private static List ejbServerTypes;
  private static List corbaServerTypes;
  private static List javaClassServerTypes;
  
  /**
   * Static initialiser.
   */ 
  static {
    // Only these six types count as ejb. WEBLOGIC, WEBLOGIC60, NOPROXY_J2EE and DIRECT_J2EE are in
    // none of the lists, so every isX check returns false for them.
    ejbServerTypes = new ArrayList(6);
    ejbServerTypes.add(ORCAS);
    ejbServerTypes.add(GENERIC_J2EE);
    ejbServerTypes.add(IPLANET);
    ejbServerTypes.add(WEBLOGIC51);
    ejbServerTypes.add(WEBLOGIC61);
    ejbServerTypes.add(WEBSPHERE);
    corbaServerTypes = new ArrayList(1);
    corbaServerTypes.add(CORBA_NAMING_PROVIDER);
    javaClassServerTypes = new ArrayList(1);
    javaClassServerTypes.add(JAVACLASS);
    // The lists are wrapped only after they are filled, because the unmodifiable view rejects add.
    // Callers get UnsupportedOperationException on any change to the returned lists.
    ejbServerTypes = Collections.unmodifiableList(ejbServerTypes);
    corbaServerTypes = Collections.unmodifiableList(corbaServerTypes);
    javaClassServerTypes = Collections.unmodifiableList(javaClassServerTypes);
  }
 

  /**
   * Get a list containing the ejb types.
   * @return List containing the ejb types.
   */ 
  public static List getEjbServerTypes() {
    return ejbServerTypes;
  }

  /**
   * Get a list containing the corba types.
   * @return List containing the corba types.
   */ 
  public static List getCorbaServerTypes() {
    return corbaServerTypes;
  }

  /**
   * Get a list containing the javaclass types.
   * @return List containing the javaclass types.
   */ 
  public static List getJavaClassServerTypes() {
    return javaClassServerTypes;
  }
  
  
  /**
   * Check if the specified type string is a known corba type.
   * @param aTypeString Type string to check if is a known corba type.
   * @return Whether the string is a known corba type.
   */ 
  public static boolean isCorba(String aTypeString) {
    // Uses an exact, case-sensitive match, and null returns false; the same holds for isEjb and
    // isJavaclass.
    return corbaServerTypes.contains(aTypeString);
  }
  
  /**
   * Check if the specified type string is a known ejb type.
   * @param aTypeString Type string to check if is a known ejb type.
   * @return Whether the string is a known ejb type.
   */ 
  public static boolean isEjb(String aTypeString) {
    return ejbServerTypes.contains(aTypeString);
  }
  
  /**
   * Check if the specified type string is a known javaclass type.
   * @param aTypeString Type string to check if is a known javaclass type.
   * @return Whether the string is a known javaclass type.
   */ 
  public static boolean isJavaclass(String aTypeString) {
    return javaClassServerTypes.contains(aTypeString);
  }
 
}
