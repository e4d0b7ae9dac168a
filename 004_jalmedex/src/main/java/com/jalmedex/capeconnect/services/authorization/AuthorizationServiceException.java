package com.jalmedex.capeconnect.services.authorization;

/**
 * Signifies that the policy could not be accessed because something was
 * wrong.
 *
 */
public class AuthorizationServiceException extends Exception {

    public AuthorizationServiceException() {
        super();
    }

    /**
     * Carries either a localised message or the collected parser errors verbatim.
     */
    public AuthorizationServiceException(String message) {
        super(message);
    }

}
