/*
 * Carries a director value together with page, mode, tag, type, devtag and version, all as
 * Strings. Values go in through the seven-argument constructor or the setters and come back
 * unchanged through the matching getters. Nothing checks or converts them, so page stays text and
 * any field that was never set stays null.
 */
package cmcg.piranha;

import java.io.Serializable;

public class DirectorRequest  implements Serializable {

    // Fields
     private String director;
     private String page;
     private String mode;
     private String tag;
     private String type;
     private String devtag;
     private String version;
     
    // Constructors

    /** default constructor */
    public DirectorRequest() {
    }

    
    /** full constructor */
    public DirectorRequest(String director, String page, String mode, String tag, 
    		   String type, String devtag, String version) {
    		
        // Parameters are taken in field order. All seven are Strings, so swapped arguments still
        // compile and end up in the wrong fields.
        this.director = director;
    	this.page = page;    	
    	this.mode = mode;    	
    	this.tag = tag;
       	this.type = type;
       	this.devtag = devtag;
       	this.version = version;
   
    }

       
    /**
     * The accessors keep the field's lower-case spelling, so bean introspection reports a property
     * named director, which matches the field.
     */
    public void setdirector(String director){
    	this.director=director;
    }
    public String getdirector(){
    	return director; 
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
