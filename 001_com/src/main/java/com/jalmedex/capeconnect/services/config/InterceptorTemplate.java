package com.jalmedex.capeconnect.services.config;

import com.jalmedex.capeconnect.application.config.InterceptorConfig;

/**
 * Represents a template definition from which interceptors can be instantiated.
 * Templates provide a default set of properties which can be modified by an
 * administrator to provide customized interceptors.
 */
public class InterceptorTemplate extends InterceptorConfig
{
 /**
  * Returns the description of the interceptor template.
  */
 public String getDescription()
 {
  return description;
 }

 /**
  * Sets the description for the interceptor template.
  */
 public void setDescription(String theDescription)
 {
  description = theDescription;
 }

 /**
  * Implements the standard Object.equals() method.
  */
 public boolean equals(Object o)
 {
  if (!(o instanceof InterceptorTemplate))
   return false;

  //--- Check if current object contains same member values
  InterceptorTemplate aInterceptorTemp = (InterceptorTemplate) o;
  if (this.description == null ? aInterceptorTemp.description != null
                               : !this.description.equals(aInterceptorTemp.description))
    return false;

  return super.equals(o);
 }

 /**
  * Implements the standard Object.hashCode() method.
  */
 public int hashCode()
 {
  return (super.hashCode() ^
          (this.description != null ? this.description.hashCode() : 0));
 }


 // PRIVATE VARIABLES

 private String description = "";
}
