package com.jalmedex.security.principal;

import java.io.Serializable;
import java.security.Principal;

/**
 * A caller identity taken over from somewhere else (the web tier, the call chain): it carries
 * the original principal and the name of the place it came from, and answers to the original
 * principal's name.
 */
public class ImportedCredentials implements Principal, Serializable {

    private final String source;
    private final String name;
    private final String credentialClassname;
    private final Principal credential;

    /**
     * @param source where the identity comes from, such as "webtier"
     * @param credential the original principal; kept itself only when it is serializable
     */
    public ImportedCredentials(String source, Principal credential) {
        this.source = source;
        this.name = (credential == null) ? null : credential.getName();
        this.credentialClassname = (credential == null) ? getClass().getName() : credential.getClass().getName();
        this.credential = (credential instanceof Serializable) ? credential : null;
    }

    public String getName() {
        return name;
    }

    public String getSource() {
        return source;
    }

    /** @return the class name of the original principal; with none, this class's name */
    public String getCredentialClassname() {
        return credentialClassname;
    }

    /** @return the original principal, or null when it could not be kept */
    public Principal getCredential() {
        return credential;
    }

    public boolean equals(Object o) {
        if (!(o instanceof ImportedCredentials)) {
            return false;
        }
        ImportedCredentials other = (ImportedCredentials) o;
        return String.valueOf(name).equals(String.valueOf(other.name))
            && String.valueOf(source).equals(String.valueOf(other.source));
    }

    public int hashCode() {
        return String.valueOf(name).hashCode();
    }

    public String toString() {
        return "ImportedCredentials[" + source + ":" + name + " (" + credentialClassname + ")]";
    }
}
