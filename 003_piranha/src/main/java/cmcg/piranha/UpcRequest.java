/*
 * Carries a upc value with mode, tag, type, devtag and version, all as Strings, and has no page
 * field. The six-argument constructor or the setters store them, and the getters return them
 * unchanged, with no validation. Fields that were never set remain null.
 */
package cmcg.piranha;

import java.io.Serializable;

public class UpcRequest  implements Serializable {

    // Fields
     private String upc;
     private String mode;
     private String tag;
     private String type;
     private String devtag;
     private String version;
     
    // Constructors

    /** default constructor */
    public UpcRequest() {
    }

    
    /** full constructor */
    public UpcRequest(String upc, String mode, String tag, 
    		   String type, String devtag, String version) {
    		
        // Parameters are taken in field order. Since all six are Strings, a swapped pair compiles
        // and stores values in the wrong fields.
        this.upc = upc;
    	this.mode = mode;    	
    	this.tag = tag;
       	this.type = type;
       	this.devtag = devtag;
       	this.version = version;
   
    }

       
    /**
     * The accessor names keep the field's lower-case spelling, so bean introspection reports a
     * property named upc.
     */
    public void setupc(String upc){
    	this.upc=upc;
    }
    public String getupc(){
    	return upc; 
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
