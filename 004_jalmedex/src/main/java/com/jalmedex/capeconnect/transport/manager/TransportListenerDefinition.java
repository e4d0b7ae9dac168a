package com.jalmedex.capeconnect.transport.manager;

import com.jalmedex.utils.ArrayUtils;
import com.jalmedex.utils.StringNameValueMapAdapter;

import java.util.Map;

/**
 * Holder class for the definition of a transport listener.
 *
 */
public class TransportListenerDefinition
{
   private String name;
   private String description;
   private String type;
   private String listenerClass;
   private String handlerClass;
   private String processorModuleName;
   private Libraries libraries;
   private boolean useSecurityPolicy;
   private StringNameValueMapAdapter properties;
   private boolean enabled;
   private RequestHandlerRegistry requestHandlerRegistry;

   /**
    * Creates a new TransportListenerDefinition instance.
    */
   public TransportListenerDefinition()
   {
      // All strings start empty rather than null, and enabled starts true, so
      // TransportManager.loadTransport starts a listener from a definition that never called
      // setEnabled.
      name = "";
      description = "";
      type = "";
      listenerClass = "";
      handlerClass = "";
      processorModuleName = "";
      libraries = new Libraries();
      useSecurityPolicy = false;
      properties = new StringNameValueMapAdapter();
      enabled = true;
      requestHandlerRegistry = new RequestHandlerRegistry();
   }

   /**
    * Returns the name of the TransportListener.
    * @return name of the TransportListener.
    */
   public String getName()
   {
      return name;
   }

   /**
    * Sets the name of the TransportListener.
    * @param aName name of the TransportListener.
    */
   public void setName(String aName)
   {
      name = aName;
   }

   /**
    * Returns the description of the TransportListenerDefinition.
    * @return the description of the TransportListenerDefinition.
    */
   public String getDescription()
   {
      return description;
   }

   /**
    * Sets the description of the TransportListenerDefinition.
    * @param description the description of the TransportListenerDefinition.
    */
   public void setDescription(String description)
   {
      this.description = description;
   }

   /**
    * Returns true if the TransportListenerDefinition is enabled.
    * Otherwise returns false.
    * @return a boolean value of the TransportListenerDefinition.
    */
   public boolean isEnabled()
   {
      return enabled;
   }

   /**
    * Sets the enabled flag of the TransportListenerDefinition.
    * @param isEnabled enabled flag of the TransportListenerDefinition.
    */
   public void setEnabled(boolean isEnabled)
   {
      this.enabled = isEnabled;
   }

   /**
    * Returns the transport configuration type.
    */
   public String getType()
   {
      return type;
   }

   /**
    * Sets the transport configuration type.
    */
   public void setType(String type)
   {
      this.type = type;
   }

   /**
    * Returns a plugin Transport handler class' name,
    * empty if not used.
    */
   public String getHandlerClass()
   {
      return handlerClass;
   }

   /**
    * Sets a new plugin Transport handler class' name.
    * @param handlerClass the plugin handler class' name
    */
   public void setHandlerClass(String handlerClass)
   {
      // A null is stored as "", so getHandlerClass never returns null. TransportManager treats an
      // empty value as "use the built-in TransportHandlerImpl".
      this.handlerClass = (handlerClass == null)
         ? ""
         : handlerClass;
   }

   /**
    * Returns the name of the module to be used for 'non-raw'
    * transports to point at.
    * @return moduleClass
    */
   public String getProcessorModuleName()
   {
      return processorModuleName;
   }

   /**
    * Sets the name of the ModuleName to be used.
    * @param processorModuleName the WS-Container ModuleName to be used.
    */
   public void setProcessorModuleName(String processorModuleName)
   {
      // A null is stored as "", so getProcessorModuleName never returns null.
      this.processorModuleName = (processorModuleName == null)
         ? ""
         : processorModuleName;
   }

   /**
    * Returns the class name of the transport listener.
    * @return the listener class name
    */
   public String getListenerClassName()
   {
      return listenerClass;
   }

   /**
    * Sets the class name of the transport listener.
    * @param aListenerClass the listener class name
    */
   public void setListenerClassName(String aListenerClass)
   {
      // Unlike the handler class, the listener class name is stored as given, null included.
      this.listenerClass = aListenerClass;
   }

   /**
    * Returns the libraries to be used for the Module.
    * @return list of libraries to be used for the Module.
    */
   public String[] getLibraries()
   {
      // Falls back to Libraries.EMPTY when there is no holder. Otherwise the holder's own array is
      // returned, so changes made by the caller affect this definition.
      return (libraries == null)
         ? Libraries.EMPTY
         : libraries.library;
   }

   /**
    * Sets the libraries to be used for the Module.
    * @param theLibrary list of libraries for the Module.
    */
   public void setLibraries(String[] theLibrary)
   {
      // Writes into the existing holder rather than replacing it; a null array is stored as is.
      this.libraries.library = theLibrary;
   }

   /**
    * Returns the flag to determine whether to use the security policy.
    */
   public boolean useSecurityPolicy()
   {
      return useSecurityPolicy;
   }

   /**
    * Sets the flag to determine whether to use the security policy.
    */
   public void setUseSecurityPolicy(boolean useSecurityPolicy)
   {
      this.useSecurityPolicy = useSecurityPolicy;
   }

   /**
    * Returns the map of properties
    * @return a map of transport properties
    */
   public Map getProperties()
   {
      return properties.getMap();
   }

   /**
    * @param aProperties a map containing properties for the transport
    */
   public void setProperties(Map aProperties)
   {
      properties.setMap(aProperties);
   }

   /**
    * @return the requestHandlerRegistry
    */
   public RequestHandlerRegistry getRequestHandlerRegistry()
   {
      return requestHandlerRegistry;
   }

   /**
	 * @param aRequestHandlerRegistry the requestHandlerRegistry list.
	 */
	public void setRequestHandlerRegistry(RequestHandlerRegistry aRequestHandlerRegistry)
	{
		requestHandlerRegistry = aRequestHandlerRegistry;
	}

   /**
    * @see java.lang.Object#equals(java.lang.Object)
    */
   public boolean equals(Object o)
   {
      // Compares every field; hashCode combines the same fields, so equal definitions always hash
      // equal.
      if(this == o)
         return true;
      if(!(o instanceof TransportListenerDefinition))
         return false;

      final TransportListenerDefinition definition = (TransportListenerDefinition)o;

      if(useSecurityPolicy != definition.useSecurityPolicy)
         return false;
      if(enabled != definition.enabled)
         return false;
      if(description != null
         ? !description.equals(definition.description)
         : definition.description != null)
         return false;
      if(libraries != null
         ? !libraries.equals(definition.libraries)
         : definition.libraries != null)
         return false;
      if(listenerClass != null
         ? !listenerClass.equals(definition.listenerClass)
         : definition.listenerClass != null)
         return false;
      if(handlerClass != null
         ? !handlerClass.equals(definition.handlerClass)
         : definition.handlerClass != null)
         return false;
      if(processorModuleName != null
         ? !processorModuleName.equals(definition.processorModuleName)
         : definition.processorModuleName != null)
         return false;
      if(name != null
         ? !name.equals(definition.name)
         : definition.name != null)
         return false;
      if(properties != null
         ? !properties.equals(definition.properties)
         : definition.properties != null)
         return false;
      if(type != null
         ? !type.equals(definition.type)
         : definition.type != null)
         return false;
      if(requestHandlerRegistry != null
         ? !requestHandlerRegistry.equals(definition.requestHandlerRegistry)
         : definition.requestHandlerRegistry != null)
         return false;

      return true;
   }

   /**
    * @see java.lang.Object#hashCode()
    */
   public int hashCode()
   {
      // Fields are folded in a fixed order as 29 * previous + field hash, with int overflow
      // wrapping. For example, name hash 1 then description hash 2 gives 29 * 1 + 2 = 31.
      // Reordering the steps changes the values.
      int _result;

      _result = (name != null ? name.hashCode() : 0);
      _result = 29 * _result + (description != null ? description.hashCode() : 0);
      _result = 29 * _result + (type != null ? type.hashCode() : 0);
      _result = 29 * _result + (listenerClass != null ? listenerClass.hashCode() : 0);
      _result = 29 * _result + (handlerClass != null ? handlerClass.hashCode() : 0);
      _result = 29 * _result + (processorModuleName != null ? processorModuleName.hashCode() : 0);
      _result = 29 * _result + (libraries != null ? libraries.hashCode() : 0);
      // Booleans contribute 1 for true and 0 for false.
      _result = 29 * _result + (useSecurityPolicy ? 1 : 0);
      _result = 29 * _result + (properties != null ? properties.hashCode() : 0);
      _result = 29 * _result + (enabled ? 1 : 0);
      _result = 29 * _result + (requestHandlerRegistry != null ? requestHandlerRegistry.hashCode() : 0);

      return _result;
   }


   /**
    * Holder class for libraries.
    */
   public static class Libraries
   {

      /** Empty String array */
      static final String[] EMPTY = new String[0];

      /** Libraries */
      String[] library = EMPTY;

      /**
       * Constructor.
       */
      public Libraries()
      {
      }

      /**
       * @see Object#equals(Object)
       */
      public boolean equals(Object o)
      {
         // Libraries compare by their arrays through ArrayUtils; any other type, null included, is
         // unequal.
         if(o instanceof Libraries)
            return ArrayUtils.equals(library, ((Libraries)o).library);
         else
            return false;
      }

      /**
       * @see Object#hashCode()
       */
      public int hashCode()
      {
         return ArrayUtils.hashCode(library);
      }
   }

}
