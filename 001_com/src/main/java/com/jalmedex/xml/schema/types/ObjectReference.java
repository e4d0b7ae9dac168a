/*
 * A plain bean holding one URL string, set through the constructor or setUrl and returned
 * unchanged by getUrl.
 */
package com.jalmedex.xml.schema.types;

public class ObjectReference {
   /**
    * Stays null after the no-argument constructor until setUrl is called.
    */
   private String url;
   /** Default constructor for JAVA Bean */
   public ObjectReference() {
   }
   public ObjectReference(String aUrl) {
      this.url = aUrl;
   }


   public void setUrl(String aUrl) {
      this.url  = aUrl;
   }

   public String getUrl() {
      return url;
   }
}
