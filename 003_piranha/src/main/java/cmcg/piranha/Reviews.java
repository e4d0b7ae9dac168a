/*
 * Groups an average customer rating, held as a String, with an array of CustomerReview entries.
 * Both are stored and returned by reference with no checks, and the no-argument constructor leaves
 * both null.
 */
package cmcg.piranha;

import java.io.Serializable;

public class Reviews  implements Serializable {

	 // Fields    
     private String AvgCustomerRating;    
     private CustomerReview [] CustomerReviews;

    // Constructors

    /** default constructor */
    public Reviews() {
    }

    
    /** full constructor */
    public Reviews(String AvgCustomerRating, CustomerReview [] CustomerReviews) {
        this.AvgCustomerRating = AvgCustomerRating;    	
        this.CustomerReviews = CustomerReviews;
    }

       
    public void setAvgCustomerRating(String AvgCustomerRating){
    	this.AvgCustomerRating=AvgCustomerRating;
    }
    public String getAvgCustomerRating(){
    	return AvgCustomerRating; 
    }
    /**
     * The caller's array is kept as is, not copied.
     */
    public void setCustomerReviews(CustomerReview [] CustomerReviews){
    	this.CustomerReviews= CustomerReviews;
    }
    public CustomerReview [] getCustomerReviews(){
    	return CustomerReviews; 
    }
}
