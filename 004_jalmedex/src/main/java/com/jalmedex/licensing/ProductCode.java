package com.jalmedex.licensing;

import java.util.StringTokenizer;

/**
* Provides means to create  and validate  product codes.  Product code are
* of the following form:
* <pre><Id>-<type>-<release number>
* SSIW-EVAL-0001
*
*        where 'SSIW' is a unique string that identifies the product			
*        where type  is the type of  license                             
* 		 'EVAL' is an evaluation license                    
*		 'DEPL' is a deployment license                     
*		 'DEVT' is development license                      
*        where release number is a string as it is intended to be 			
*        visually readable                                            
* </pre>			
*/
public final class ProductCode {
   
	protected static final String TYPE_EVALUATION = "EVAL";
	protected static final String TYPE_DEVELOPMENT = "DEVT";
	protected static final String TYPE_DEPLOYMENT = "DEPL";

	protected static final String DESC_EVALUATION = "Evaluation";
	protected static final String DESC_DEVELOPMENT = "Development";
	protected static final String DESC_DEPLOYMENT = "Deployment";

	private String productId = null;
	private String licenseType = null;
	private String releaseNumber = null;
	private int checkSum = -1;
		
	public ProductCode( int release, String type, String id) {
		create( release, type, id);
	}
	
	public ProductCode( String productCode) {
		// Only the first three "-" separated tokens are used, and extra tokens are ignored. With
		// fewer than three tokens the fields stay null and checkSum stays -1.
		String[] elements = new String[3];
		StringTokenizer tk = new StringTokenizer( productCode, "-");
		int i = 0;
		for(; i < 3 && tk.hasMoreTokens(); i++) {
			elements[i] = tk.nextToken();
		}
		
		if ( i == 3) {
			// A non-numeric release throws NumberFormatException. "0001" is read as 1 and padded
			// again by create.
			int release = new Integer( elements[2]).intValue();
			create( release, elements[1], elements[0]);
		}

	}
	
	private void create( int release, String type, String id) {
		productId = id;
		licenseType = type;
		releaseNumber = String.valueOf( release);
		// Pads to at least four digits: 7 becomes "0007". Releases of 10000 and above keep all
		// their digits.
		while ( releaseNumber.length() < 4) {
			releaseNumber = "0" + releaseNumber;
		}
		
		// generate checksum
		checkSum = Integer.valueOf( Integer.toString( ProductCode.this.toString().hashCode(), 9), 9).intValue();
	}

	public String getType() {
		// The type is matched case-sensitively against the four-letter codes. Anything else yields
		// "UNKNOWN".
		if ( isEvaluation()) {
			return DESC_EVALUATION;
		}
		else if ( isDeployment()) {
			return DESC_DEPLOYMENT;
		}
		else if ( isDevelopment()) {
			return DESC_DEVELOPMENT;
		}
		
		return "UNKNOWN";
	}

	public boolean isEvaluation() {
		return TYPE_EVALUATION.equals( licenseType);
	}
	
	public boolean isDeployment() {
		return TYPE_DEPLOYMENT.equals( licenseType);
	}

	public boolean isDevelopment() {
		return TYPE_DEVELOPMENT.equals( licenseType);
	}
	
	public boolean isValid() {
	    // A code is valid only if its checksum equals one of the entries in validCodes.
	    for (int i = 0; i < validCodes.length; i++) {
	        if (checkSum == validCodes[i]) {
	            return true;
	        }
	    }
		return false;
	}

	public String toString() {
		return  productId + "-" + licenseType + "-" + releaseNumber;
	}

	/**
	 * This overloads rather than overrides Object.equals, so it applies only when the argument's
	 * static type is ProductCode. Collections do not use it.
	 */
	public boolean equals( ProductCode other) {
		if (other == null)
			return false;
		
		return other.toString().equals( this.toString());
	}
	    
	/*
	* These are the check-sum values for the product codes supported by this product;
	* only the following values are supported.
	*/
	private static final int [] validCodes = {
			-110782128,
			775532261,
			-746569910,
		};
}
