/*
 * Carries an asin value with mode, tag, type, devtag and version, all as Strings, and unlike
 * several sibling request holders it has no page field. Values move through the six-argument
 * constructor, the setters and the getters unchanged, and fields that were never set stay null.
 */
package cmcg.piranha;

import java.io.Serializable;

public class SimilarityRequest  implements Serializable {

    // Fields
     private String asin;
     private String mode;
     private String tag;
     private String type;
     private String devtag;
     private String version;
     
    // Constructors

    /** default constructor */
    public SimilarityRequest() {
    }

    
    /** full constructor */
    public SimilarityRequest(String asin, String mode, String tag, 
    		   String type, String devtag, String version) {
    		
        // The six String parameters are assigned in field order, so swapped arguments compile but
        // land in the wrong fields.
        this.asin = asin;
    	this.mode = mode;    	
    	this.tag = tag;
       	this.type = type;
       	this.devtag = devtag;
       	this.version = version;
   
    }

       
    /**
     * Lower-case accessor names make bean tools report a property named asin.
     */
    public void setasin(String asin){
    	this.asin=asin;
    }
    public String getasin(){
    	return asin; 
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
