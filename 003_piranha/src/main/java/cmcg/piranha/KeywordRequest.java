/*
 * Carries a keyword together with page, mode, tag, type, devtag and version, all held as Strings.
 * The seven-argument constructor or the setters fill them and the getters return them unchanged.
 * Nothing validates or converts them, so page remains text and unset fields stay null.
 */
package cmcg.piranha;

import java.io.Serializable;

public class KeywordRequest  implements Serializable {

    // Fields
     private String keyword;
     private String page;
     private String mode;
     private String tag;
     private String type;
     private String devtag;
     private String version;
     
    // Constructors

    /** default constructor */
    public KeywordRequest() {
    }

    
    /** full constructor */
    public KeywordRequest(String keyword, String page, String mode, String tag, 
    		   String type, String devtag, String version) {
    		
        // Arguments follow field order. Since all seven are Strings, passing them in the wrong
        // order compiles but stores the values in the wrong fields.
        this.keyword = keyword;
    	this.page = page;    	
    	this.mode = mode;    	
    	this.tag = tag;
       	this.type = type;
       	this.devtag = devtag;
       	this.version = version;
   
    }

       
    /**
     * Accessor names use the field's lower-case spelling, so bean tools see a property called
     * keyword.
     */
    public void setkeyword(String keyword){
    	this.keyword=keyword;
    }
    public String getkeyword(){
    	return keyword; 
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
