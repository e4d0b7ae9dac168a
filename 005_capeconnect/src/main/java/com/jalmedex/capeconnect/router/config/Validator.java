/*
 * Validates destination and route configuration entries against the loaded destination and
 * provider templates and against sets of already known destination and route names. A missing name
 * or a missing or unknown type throws a RouterConfigurationException at once. All later checks
 * append one line per problem to a shared StringBuffer report. If the report is non-empty when
 * checking ends, a single exception is thrown that carries the whole report. The two name sets are
 * only read here, so a route can only refer to destinations and routes that are already in them
 * when it is validated.
 */
package com.jalmedex.capeconnect.router.config;

import com.jalmedex.capeconnect.router.RouterConfigurationException;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.jaxen.JaxenException;
import org.jaxen.dom.DOMXPath;

public class Validator{
  /**
   * Used only to log XPath compile errors from clustering routes; every other problem goes only
   * into the report.
   */
  private static final Logger logger = LogControl.getLogger(Validator.class);
  private static final I18NHelper resources = I18NHelper.getInstance(Validator.class); 
  /**
   * Put in place of an empty name so the final error message still has a name to show.
   */
  private static final String UNSPECIFIED_NAME = "UNSPECIFIED NAME";
  
  private DestinationTemplates destinationTemplates;
  private ProviderTemplates providerTemplates;
  /**
   * Serves two purposes: a destination whose name is already here is reported as a duplicate, and
   * default and clustering routes may only refer to names found here.
   */
  private Set destinationNamesSet;
  /**
   * Holds known route names, used for duplicate route checks and for names that clustering and
   * routing providers refer to.
   */
  private Set routeNamesSet;
  /**
   * Read only to give the absolute path in the unknown destination type message.
   */
  private File destinationTemplatesFile;
  private File providerTemplatesFile;

  public Validator(DestinationTemplates destinationTemplates, 
                   ProviderTemplates providerTemplates, 
                   Set destinationNamesSet,
                   Set routeNamesSet,
                   File destinationTemplatesFile,
                   File providerTemplatesFile) {
    this.destinationTemplates = destinationTemplates;
    this.providerTemplates = providerTemplates;
    this.destinationNamesSet = destinationNamesSet;
    this.routeNamesSet = routeNamesSet;
    this.destinationTemplatesFile = destinationTemplatesFile;
    this.providerTemplatesFile = providerTemplatesFile;
  }

  public Set getDestinationNamesSet() {
    return destinationNamesSet;
  }

  public void setDestinationNamesSet(Set destinationNamesSet) {
    this.destinationNamesSet = destinationNamesSet;
  }

  public DestinationTemplates getDestinationTemplates() {
    return destinationTemplates;
  }

  public ProviderTemplates getProviderTemplates() {
    return providerTemplates;
  }

  /**
   * The name and type checks throw at once, because the endpoint and property checks need a known
   * type. The remaining checks all add to one report, so a single exception lists every problem
   * found.
   */
  public void validateDestination(DestinationConfig destConfig) throws RouterConfigurationException {
    Map destTypesMap = destinationTemplates.getDestinationTypes().getDestinationTypesMap();
    StringBuffer reportBuff = new StringBuffer();

    if(destConfig.getName() == null || destConfig.getName().length() < 1) {
      throw new RouterConfigurationException(resources.msg("missing.destination.name"));
    }

    // validate destination type
    if(destConfig.getType() == null || destConfig.getType().length() == 0) {
      // Joins the known type keys into a comma-separated list for the message, in the key set's
      // iteration order; keys JBOSS JMS and HTTP give "JBOSS JMS,HTTP".
      String[] types = (String[])destTypesMap.keySet().toArray(new String[destTypesMap.size()]);
      String typeString = "";
      for(int i=0; i<types.length-1; i++) {
        typeString += types[i] + ",";
      }      
      typeString += types[types.length-1];

      throw new RouterConfigurationException(resources.msg("missing.destination.type", typeString));
    } else if(!destTypesMap.containsKey(destConfig.getType())) {
      throw new RouterConfigurationException(resources.msg("unknown.destination.type", destConfig.getType(), destinationTemplatesFile.getAbsolutePath()));
    }

    // validate destination name
    validateDestinationName(reportBuff, destConfig.getName());

    // validate destination endpoint
    validateDestinationEndpoint(reportBuff, destConfig.getType(), destConfig.getEndpoint());

    // validate destination configured properties
    validateDestinationProperties(reportBuff, destConfig);

    if(reportBuff.length()>0) {
      if(destConfig.getName() == null || destConfig.getName().length() == 0) {
        destConfig.setName(UNSPECIFIED_NAME);
      }
      throw new RouterConfigurationException(resources.msg("invalid.destination", destConfig.getName(), "\n"+reportBuff.toString()));
    }
  }



  public void validateRoute(RouteConfig routeConfig) 
    throws RouterConfigurationException {
    // Follows the same order as destination validation: name and provider type problems throw at
    // once, and the other problems are collected into a report.
    Map provTypesMap = providerTemplates.getProviderTypes().getProviderTypesMap();

    if(routeConfig.getName() == null || routeConfig.getName().length() < 1) {
      throw new RouterConfigurationException(resources.msg("missing.route.name"));
    }

    // validate provider type
    if(routeConfig.getProvider().getType() == null || routeConfig.getProvider().getType().length() == 0) {
      // Builds the comma-separated list of known provider types in the same way as for destination
      // types.
      String[] types = (String[])provTypesMap.keySet().toArray(new String[provTypesMap.size()]);
      String typeString = "";
      for(int i=0; i<types.length-1; i++) {
        typeString += types[i] + ",";
      }      
      typeString += types[types.length-1];
      
      throw new RouterConfigurationException(resources.msg("missing.provider.type", typeString));
    } else if(!provTypesMap.containsKey(routeConfig.getProvider().getType())) {
      throw new RouterConfigurationException(resources.msg("unknown.provider.type", routeConfig.getProvider().getType(), providerTemplatesFile.getAbsolutePath()));
    }



    // The report is created only after the type checks, because those checks throw instead of
    // reporting.
    StringBuffer reportBuff = new StringBuffer();
    // validate route name
    validateRouteName(reportBuff, routeConfig.getName());

    // validate provider configured properties
    validateProviderProperties(reportBuff, routeConfig);

    if(reportBuff.length()>0) {
      if(routeConfig.getName() == null || routeConfig.getName().length() == 0) {
        routeConfig.setName(UNSPECIFIED_NAME);
      }
      throw new RouterConfigurationException(resources.msg("invalid.route", routeConfig.getName(), "\n"+reportBuff.toString()));
    }

  }



  private void validateDestinationName(StringBuffer report, String destName) {
    // Any name already in the set counts as a duplicate, so a name must be checked before it is
    // added to the set.
    if(destinationNamesSet.contains(destName)) {
      report.append(resources.msg("duplicate.destination.name", destName)+"\n");
    }
  }



  private void validateRouteName(StringBuffer report, String routeName) {
    if(routeNamesSet.contains(routeName)) {
      report.append(resources.msg("duplicate.route.name", routeName)+"\n");
    }
  }



  /**
   * Only JMS and HTTP types get a format check. Every other type only has to have a non-empty
   * endpoint.
   */
  private void validateDestinationEndpoint(StringBuffer report,
                                           String destType,
                                           String endpoint) {
    // check for null or empty
    if(endpoint==null || endpoint.length()==0) {
      report.append(resources.msg("missing.endpoint", endpoint)+"\n");
    } else if(destType.equals("JBOSS JMS") || destType.equals("IBMMQ JMS")) {
      // check JMS string format (jms:queue:{jndiname} or jms:topic:{jndiname})
      StringTokenizer st = new StringTokenizer(endpoint, ":");
      // Splits on colons, so "jms:queue:orders" gives the three tokens jms, queue and orders and
      // passes. "jms:queue" gives two tokens and is reported.
      if(st.countTokens() != 3) {
        report.append(resources.msg("invalid.jms.endpoint", endpoint)+"\n");
      } else {
        String prefix = st.nextToken();
        String queueOrTopic = st.nextToken();
        String jndiName = st.nextToken();
        if(!(prefix.equals("jms") && (queueOrTopic.equals("queue") || queueOrTopic.equals("topic")) 
             && jndiName.length()>0)) {
          report.append(resources.msg("invalid.jms.endpoint", endpoint)+"\n");
        }
      } 
    } else if(destType.equals("HTTP") || destType.equals("HTTPS")) {   
      // check URL format
      try {
        // Only checks that java.net.URL can parse the string. Nothing is contacted, and the scheme
        // is not matched against HTTP or HTTPS.
        new URL(endpoint);
      } catch(MalformedURLException e) {
        report.append(resources.msg("invalid.http.endpoint", endpoint)+"\n");
      }
    } 
  }
    
  private void validateDestinationProperties(StringBuffer report,
                                             DestinationConfig dest) {
    if(dest.getType()==null || dest.getType().length()==0) {
      report.append(resources.msg("no.destination.type", dest.getName())+"\n");
    }  

    // The connection factory and JNDI properties are checked only for the two JMS destination
    // types.
    if(dest.getType().equals("JBOSS JMS") || dest.getType().equals("IBMMQ JMS")) { 
      // validate queueConnectionFactory or topicConnectionFactory
      StringTokenizer st = new StringTokenizer(dest.getEndpoint() == null ? "" : dest.getEndpoint(), ":");
      // a malformed endpoint has already been reported by the endpoint check
      if(st.countTokens() >= 2) {
        st.nextToken();
        // Any second token other than "queue", such as "topic" or a malformed value, leads to a
        // check of the topic factory property.
        boolean isQueueType = st.nextToken().equals("queue");
        if(isQueueType) {
          // Like every validateNonNullProperty check, this reports only when the key is present
          // with a blank value. An absent key passes.
          validateNonNullProperty(report, "capeconnect.jms.connection.queueConnectionFactory", dest.getProperties());
        } else {
          validateNonNullProperty(report, "capeconnect.jms.connection.topicConnectionFactory", dest.getProperties());
        }
      }

      // validate JNDI provider url
      validateNonNullProperty(report, "java.naming.provider.url", dest.getProperties());
      // validate jndiUrlPkg
      validateNonNullProperty(report, "java.naming.factory.url.pkgs", dest.getProperties());
      // validate jndiInit (java factory classname)
      validateNonNullProperty(report, "java.naming.factory.initial", dest.getProperties());
    }
  }

  private void validateProviderProperties(StringBuffer report, RouteConfig route) {
    String providerType = route.getProvider().getType();
    Map providerProps = route.getProvider().getProperties();

    // Provider types other than default, clustering and routing get no property checks.
    if(providerType.equals("default")) {
      String destName = (String)providerProps.get("name.of.destination");
      validateDefaultDestinationName(report, destName);
    } else if(providerType.equals("clustering")) {
      // The clustering value is a comma-separated list that may name destinations or routes.
      String destinations = (String)providerProps.get("name.of.destinations");
      validateClusteringDestinationsName(report, destinations);
      validateClusteringXPathExpressions(report, providerProps);
      validateClusteringNameSpace(report, providerProps);
      String seconds = "unavailable.destination.retry.seconds";
      validatePropertyNonZeroPositiveInteger(report, seconds, providerProps);
      seconds = "unreachable.destination.retry.seconds";
      validatePropertyNonZeroPositiveInteger(report, seconds, providerProps);
    } else if(providerType.equals("routing")) {
      validateRoutingDestinationsName(report, providerProps);

      String boolPropName = "route.hub.is.router";
      validateBooleanProperty(report, boolPropName, providerProps);

      String nonNullPropName = "route.message.originator.id";
      validateNonNullProperty(report, nonNullPropName, providerProps);

      nonNullPropName = "route.message.action";
      validateNonNullProperty(report, nonNullPropName, providerProps);
    }
  }


  /**
   * Unlike the generic property checks, a missing or blank name.of.destination is reported here,
   * because the default provider needs exactly one known destination.
   */
  private void validateDefaultDestinationName(StringBuffer report, String destName){
    if(destName==null || destName.length()==0) {
      report.append(resources.msg("missing.route.destination", "name.of.destination")+"\n");
    } else { // destination name must be a known destination
      if(!destinationNamesSet.contains(destName)) {
        report.append(resources.msg("bad.route.destination", "name.of.destination", destName)+"\n");
      }
    }
  }


  private void validateClusteringDestinationsName(StringBuffer report, String destNames){
    // A null list is treated as empty, so it gives zero tokens and is reported as too few.
    // StringTokenizer merges consecutive commas, so "a,,b" is read as the two names a and b.
    StringTokenizer st = new StringTokenizer(destNames == null ? "" : destNames, ",");
    // A clustering route needs at least two targets. "a" alone is reported, while "a,b" goes on to
    // check each name.
    if(st.countTokens() < 2) {
      report.append(resources.msg("require.more.clustering.destinations", "name.of.destinations")+"\n");
    } else {     
      while(st.hasMoreTokens()) {
        String name = st.nextToken();
        if(name==null || name.length()==0) {
          report.append(resources.msg("blank.comma.separated.value", "name.of.destinations")+"\n");
        } else {
          // each name must be a known destination or route
          if(!destinationNamesSet.contains(name) && !routeNamesSet.contains(name)) {
            report.append(resources.msg("bad.destination.or.route", "name.of.destinations", name)+"\n");
          }                          
        }
      }
    }
  }


  private void validateClusteringXPathExpressions(StringBuffer report, Map properties) {
    // if xpaths are non-null, make sure they are valid xpath expressions
    for(int i=0; i<10; i++) {
      String xPathExpr = (String)properties.get("unavailable.xpath." + (i+1));
      if(xPathExpr != null && xPathExpr.length() > 0) {
        try {
          // Compiling with Jaxen's DOMXPath checks only the syntax. The expression is not run
          // against any document.
          new DOMXPath(xPathExpr);
        } catch(JaxenException e) {
          String msg = resources.msg("bad.clustering.xpath", ("unavailable.xpath." + (i+1)), xPathExpr, e.getMessage());
          logger.error(msg);
          report.append(msg+"\n");
        }
      } 
    }
  }


  /**
   * Expects comma-separated prefix:uri pairs, each split at its first colon. For example "p:urn:a"
   * gives the prefix p and the value urn:a.
   */
  private void validateClusteringNameSpace(StringBuffer report, Map properties) {
    String ns = (String)properties.get("unavailable.xpath.namespaces");
    if(ns != null && ns.length()>0) {
      try {      
        StringTokenizer st=new StringTokenizer(ns, ",");
        while(st.hasMoreElements()) {
          String str = st.nextToken();
          // An entry with no colon makes indexOf return -1, so substring throws. The catch below
          // turns that into the same report line.
          String prefix = str.substring(0, str.indexOf(':'));
          String value = str.substring(str.indexOf(':')+1, str.length());
          if(prefix.length()==0 || value.length()==0) {
            report.append(resources.msg("bad.clustering.xpath.ns", "unavailable.xpath.namespaces", ns)+"\n");
            // Stops at the first bad entry, so one message covers the whole namespace value.
            return;
          } 
        }
      } catch(Exception e) {
        report.append(resources.msg("bad.clustering.xpath.ns", "unavailable.xpath.namespaces", ns)+"\n");
      }  
    } 
  }


  /**
   * Unlike clustering, every hop in route.message.via must be a known route name, and at least two
   * are needed. A missing or empty value gives the same message as a single name.
   */
  private void validateRoutingDestinationsName(StringBuffer report, Map properties) {
    String routeNames = (String)properties.get("route.message.via");
    if(routeNames == null || routeNames.length()==0) {
      report.append(resources.msg("require.more.routing.destinations", "route.message.via")+"\n");
    } else {
      StringTokenizer st = new StringTokenizer(routeNames, ",");
      if(st.countTokens() < 2) {
        report.append(resources.msg("require.more.routing.destinations", "route.message.via")+"\n");
      } else {     
        while(st.hasMoreTokens()) {
          String name = st.nextToken();
          if(name==null || name.length()==0) {
            report.append(resources.msg("blank.comma.separated.value", "route.message.via")+"\n");
          } else {
            // each name must be a known route
            if(!routeNamesSet.contains(name)) {
              report.append(resources.msg("unknown.destination.route", "route.message.via", name)+"\n");
            }                    
          }
        }
      }
    }
  }
  

  /**
   * The property is optional: it is checked only when the key exists, and then its value must be
   * non-empty.
   */
  private void validateNonNullProperty(StringBuffer report, String propName, Map props) {
    if(!props.containsKey(propName)) {
      return;
    }
    
    String propValue = (String)props.get(propName);
    if(propValue==null || propValue.length()==0) {
      report.append(resources.msg("blank.property", propName)+"\n");
    }
  }    


  private void validateBooleanProperty(StringBuffer report, String propName, Map props) {
    if(!props.containsKey(propName)) {
      return;
    }

    String propValue = (String)props.get(propName);
    if(propValue == null || propValue.length()==0) {
      report.append(resources.msg("invalid.boolean.property.value", propName)+"\n");
    } else {
      // The match is exact and case-sensitive, so "TRUE" or "yes" is reported.
      if(!(propValue.equals("true") || propValue.equals("false"))) {
        report.append(resources.msg("invalid.boolean.property.value", propName)+"\n");
      }
    }
  } 

  /**
   * Parses the value as an int. "30" passes, while "0" and "-5" fail the sign check. "abc" and
   * values beyond the int range make parseInt throw, and the catch reports them with the same
   * message.
   */
  private void validatePropertyNonZeroPositiveInteger(StringBuffer report, String propName, Map props) {
    if(!props.containsKey(propName)) {
      return;
    }
    
    String propValue = (String)props.get(propName);
    if(propValue == null || propValue.length()==0) {
      // A blank value uses a different message key from a non-numeric or non-positive value.
      report.append(resources.msg("blank.route.property", propName)+"\n");
    } else {
      try {
        int intVal = Integer.parseInt(propValue);
        if(intVal <= 0) {
          report.append(resources.msg("expected.non.zero.positive.int", propName)+"\n");
        }
      } catch(Exception e) {
        report.append(resources.msg("expected.non.zero.positive.int", propName)+"\n");
      }
    }
  }

  
}
