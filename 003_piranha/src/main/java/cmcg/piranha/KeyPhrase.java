/*
 * Pairs a key phrase string with a Type string. The field KeyPhrase shares its name with the class
 * and with the constructor and setter parameters, so the this. prefix is what writes the field
 * rather than the parameter.
 */
package cmcg.piranha;

import java.io.Serializable;

public class KeyPhrase  implements Serializable {

	 // Fields    
     private String KeyPhrase;    
     private String Type;

    // Constructors

    /** default constructor */
    public KeyPhrase() {
    }

    
    /** full constructor */
    public KeyPhrase(String KeyPhrase, String Type) {
        this.KeyPhrase = KeyPhrase;    	
    	this.Type = Type;
    }

       
    public void setKeyPhrase(String KeyPhrase){
    	this.KeyPhrase=KeyPhrase;
    }
    public String getKeyPhrase(){
    	return KeyPhrase; 
    }
    public void setType(String Type){
    	this.Type=Type;
    }
    public String getType(){
    	return Type; 
    }
}
