package com.jalmedex.capeconnect.transport.manager;

/**
 * Holder class for the definition of a request handler.
 *
 */
public class RequestHandler
{
   /**
    * Both fields start empty rather than null, but the setters accept null, which hashCode and
    * equals both handle.
    */
   private String name = "";
   private String handlerClassName = "";

   /**
    * Constructor
    */
   public RequestHandler()
   {
   }

   /**
    * Returns the request handler's name.
    * @return the name of the request handler.
    */
   public String getName()
   {
      return name;
   }

   /**
    * Sets the request handler's name.
    * @param string the name of the request handler.
    */
   public void setName(String string)
   {
      name = string;
   }

   /**
    * @return the handler class' name
    */
   public String getHandlerClassName()
   {
      return handlerClassName;
   }

   /**
    * @param string the handler class name
    */
   public void setHandlerClassName(String string)
   {
      handlerClassName = string;
   }

   /**
    * @see Object#hashCode()
    */
   public int hashCode()
   {
      // XOR of the two field hashes; a null field counts as 0. Equal objects under equals always
      // get the same hash.
      return (name != null ? name.hashCode() : 0)
            ^ (handlerClassName != null ? handlerClassName.hashCode() : 0);
   }

   /**
    * @see Object#equals(Object)
    */
   public boolean equals(Object obj)
   {
      if (this == obj)
      {
         return true;
      }
      if (!(obj instanceof RequestHandler))
      {
         return false;
      }
      RequestHandler reqHandler = (RequestHandler)obj;

      // Null-safe comparison: two null names count as equal, a null and a non-null do not.
      if (name != null ? !name.equals(reqHandler.name) : reqHandler.name != null)
      {
         return false;
      }
      if (handlerClassName != null ? !handlerClassName.equals(reqHandler.handlerClassName) : reqHandler.handlerClassName != null)
      {
         return false;
      }
      return true;
   }

}
