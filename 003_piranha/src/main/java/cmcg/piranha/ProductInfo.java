/*
 * Wraps an array of Details records. The setter stores, and the getter returns, that same array
 * without copying; after the no-argument constructor it is null.
 */
package cmcg.piranha;

import java.io.Serializable;

public class ProductInfo  implements Serializable {

	 // Fields    
     private Details [] Details;

    // Constructors

    /** default constructor */
    public ProductInfo() {
    }

    
    /** full constructor */
    public ProductInfo(Details [] Details) {
        this.Details = Details;    	
    }

       
    public void setDetails(Details [] Details){
    	this.Details=Details;
    }
    public Details [] getDetails(){
    	return Details; 
    }   
}
