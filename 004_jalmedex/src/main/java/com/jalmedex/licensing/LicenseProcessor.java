package com.jalmedex.licensing;

/**
* A Processor that understands how to process the data in a license.
*/
public interface LicenseProcessor {
    
    /**
     * Paired with finishProcessing around the processProperty calls for one license.
     */
    void startProcessing();
    
    /**
    * process the given  key value
    */
    void processProperty( String key, String value);
    
    void finishProcessing();

}
