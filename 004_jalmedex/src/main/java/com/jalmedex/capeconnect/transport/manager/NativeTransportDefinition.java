package com.jalmedex.capeconnect.transport.manager;

/**
 * Holder class for the definition of a transport provided by the hosting
 * environment (for example the servlet container the server runs in): its
 * type ("HTTP", "HTTPS", ...) and the base location under which applications
 * are reached.
 */
public class NativeTransportDefinition
{
   private String name;
   private String type;
   private String location;

   /**
    * Creates a new NativeTransportDefinition instance.
    */
   public NativeTransportDefinition()
   {
      // Strings start empty rather than null, as in TransportListenerDefinition.
      name = "";
      type = "";
      location = "";
   }

   public String getName()
   {
      return name;
   }

   public void setName(String aName)
   {
      name = aName;
   }

   /**
    * @return the transport type, e.g. "HTTP" or "HTTPS"
    */
   public String getType()
   {
      return type;
   }

   public void setType(String aType)
   {
      type = aType;
   }

   /**
    * @return the base URL under which the applications are reached
    */
   public String getLocation()
   {
      return location;
   }

   public void setLocation(String aLocation)
   {
      location = aLocation;
   }
}
