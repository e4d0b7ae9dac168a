package com.jalmedex.capeconnect.transport.manager;

import com.jalmedex.utils.ArrayUtils;

/**
 * RequestHandlerRegistry list to store the request handlers if needed
 */
public class RequestHandlerRegistry
{
   /**
    * Starts as an empty array, so getRequestHandler returns null only after
    * setRequestHandler(null).
    */
   private RequestHandler[] requestHandler = new RequestHandler[0];

   /**
    * Constructor
    */
   public RequestHandlerRegistry()
   {
   }

   /**
	 * @return an array with the request handlers loaded.
	 */
	public RequestHandler[] getRequestHandler()
	{
		return requestHandler;
	}

   /**
	 * Sets an array with the request handlers to be loaded.
	 */
	public void setRequestHandler(RequestHandler[] handlers)
	{
      requestHandler = handlers;
	}

   /**
    * @see Object#hashCode()
    */
   public int hashCode()
   {
      // Uses the same ArrayUtils helper as equals, which keeps hashCode consistent with equals.
      return ArrayUtils.hashCode(requestHandler);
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
      if (!(obj instanceof RequestHandlerRegistry))
      {
         return false;
      }
      RequestHandlerRegistry reqHandler = (RequestHandlerRegistry)obj;
      // Registries compare by their handler arrays through ArrayUtils, not by array identity.
      if (!ArrayUtils.equals(requestHandler, reqHandler.requestHandler))
      {
         return false;
      }
      return true;
   }
}
