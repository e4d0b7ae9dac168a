package com.jalmedex.capeconnect.wscall;

/**
 * Response side of a WSCall; errorOccurred and getThrowable report a failure carried in the
 * response.
 */
public interface WSCallResponse extends WSCall {


    /**
     * <p>Returns the WSCallRequest that this is a response for.
     *
     * @return the WSCallRequest that this is a response for.
     */
    WSCallRequest getRequest() ;
    /**
     * Kept apart from the value, so no return value can be told from a null one.
     */
    boolean hasReturnValue();

    void setHasReturnValue(boolean hasReturnValue) ;

    /**
     * <p>Returns a boolean that indicates whether an error occurred during the WSCall or not
     *
     * @return true if an error has occurred; false otherwise
     */
    boolean errorOccurred() ;

    /**
     * <p>Sets the <code>Throwable</code> object representing the error that occurred.
     *
     * @param throwable the Throwable that represents the error
     */
    void setThrowable(Throwable throwable) ;

    /**
     * <p>Returns the Throwable object representing the error that occurred.
     *
     * @return the Throwable object representing the error that occurred.
     */
    Throwable getThrowable() ;

}
