/*
 * Carries an lm_id value with page, mode, tag, type, devtag and version, all as Strings. Values
 * come in through the seven-argument constructor or the setters and go out through the getters
 * without any checking or conversion. Page is therefore kept as text, and fields that were never
 * set remain null.
 */
package cmcg.piranha;

import java.io.Serializable;

public class ListManiaRequest  implements Serializable {

    // Fields
     private String lm_id;
     private String page;
     private String mode;
     private String tag;
     private String type;
     private String devtag;
     private String version;
     
    // Constructors

    /** default constructor */
    public ListManiaRequest() {
    }

    
    /** full constructor */
    public ListManiaRequest(String lm_id, String page, String mode, String tag, 
    		   String type, String devtag, String version) {
    		
        // The seven String parameters are assigned in field order, so a swapped pair still
        // compiles and misplaces both values.
        this.lm_id = lm_id;
    	this.page = page;    	
    	this.mode = mode;    	
    	this.tag = tag;
       	this.type = type;
       	this.devtag = devtag;
       	this.version = version;
   
    }

       
    /**
     * Because the accessors keep the exact field spelling, bean introspection names this property
     * lm_id, the same as the field.
     */
    public void setlm_id(String lm_id){
    	this.lm_id=lm_id;
    }
    public String getlm_id(){
    	return lm_id; 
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
