package com.jalmedex.capeconnect.api.exception;

/**
 * a simple code mapper. Implementations of this class should provide a quick way of taking
 * a CCErrorCode and returning an object - often another class of exception.
 */
public interface CCErrorCodeMapper
{
    /**
     * Adds an error mapping from a CCErrorCode to an object. This is generally to map a
     * <code>CCErrorCode</code> to some Exception class, or to a String
     *
     * @param errorCode the code to map to
     * @param o the object to map to
     */
    void addMapping(CCErrorCode errorCode, Object o);

    /**
     * gets the object that the given error code maps to
     *
     * @param errorCode the error code for which we want the correspondingly mapped obejct
     * @return the mapped object
     */
    Object getMappedCode(CCErrorCode errorCode);
}
