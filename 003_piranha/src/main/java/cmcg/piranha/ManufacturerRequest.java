/*
 * Carries a manufacturer value together with page, mode, tag, type, devtag and version, each held
 * as a String. The seven-argument constructor or the individual setters store them, and the
 * getters hand them back unchanged. Nothing validates or converts any of them, so page is text and
 * unset fields stay null.
 */
package cmcg.piranha;

import java.io.Serializable;

public class ManufacturerRequest  implements Serializable {

    // Fields
     private String manufacturer;
     private String page;
     private String mode;
     private String tag;
     private String type;
     private String devtag;
     private String version;
     
    // Constructors

    /** default constructor */
    public ManufacturerRequest() {
    }

    
    /** full constructor */
    public ManufacturerRequest(String manufacturer, String page, String mode, String tag, 
    		   String type, String devtag, String version) {
    		
        // Parameters map to fields in declaration order. All seven are Strings, so arguments given
        // in the wrong order compile but fill the wrong fields.
        this.manufacturer = manufacturer;
    	this.page = page;    	
    	this.mode = mode;    	
    	this.tag = tag;
       	this.type = type;
       	this.devtag = devtag;
       	this.version = version;
   
    }

       
    /**
     * The lower-case accessor names give bean tools a property called manufacturer, which matches
     * the field.
     */
    public void setmanufacturer(String manufacturer){
    	this.manufacturer=manufacturer;
    }
    public String getmanufacturer(){
    	return manufacturer; 
    }
    public void setpage(String page){
    	this.page=page;
    }
    public String getpage(){
    	return page; 
    }
    public void setmode(String mode){
    	this.mode=mode;
    }
    public String getmode(){
    	return mode; 
    }
    public void settag(String tag){
    	this.tag=tag;
    }
    public String gettag(){
    	return tag; 
    }
    public void settype(String type){
    	this.type=type;
    }
    public String gettype(){
    	return type; 
    }
    public void setdevtag(String devtag){
    	this.devtag=devtag;
    }
    public String getdevtag(){
    	return devtag; 
    }
    public void setversion(String version){
    	this.version=version;
    }
    public String getversion(){
    	return version; 
    }
}
