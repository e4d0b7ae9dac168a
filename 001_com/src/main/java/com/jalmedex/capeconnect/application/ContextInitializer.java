package com.jalmedex.capeconnect.application;

/**
 * Optional interface to initialize an <code>ApplicationContext</code>.
 * <p>
 * 
 *
 */
public interface ContextInitializer {
    
    /**
     * Initialize the provided context with any extra
     * parameters.
     * 
     * @param ctx  The context to be initialized.
     * @throws ApplicationInitException 
     */
    void initFromContext (ServerApplicationContext ctx) 
            throws ApplicationInitException;
}
