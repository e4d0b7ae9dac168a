package com.jalmedex.capeconnect.security.principal;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.security.Principal;

/**
 * An implementation of Principal which can be used to export/import
 * a Principal of another security domain. The credentials of the imported
 * security domain are kept in a serializable form together with the name
 * of the credential's class and the name of the provider which created
 * the credential.
 */
public class ImportedCredentials extends CallerIdentity {

    /**
     * Id of the unknown credential source.
     */
    public final static String SOURCE_UNKNOWN = "UNKNOWN";

    /**
     * The name of the credential source, used to identify the security
     * domain where the credentials were created.
     */
    private String credentialSource = SOURCE_UNKNOWN;

    /**
     * The name of the credential, used to remember the type of credential
     */
    private String credentialClassname;

    /**
     * The delegated credentials of the calling security mechanism,
     * kept in a serializable form.
     */
    private Principal serializablePrincipalData;

    /**
     * Default constructor for externalisation
     */
    public ImportedCredentials() {
        // Default for externalisation
    }

    /**
     * Creates imported credentials from the given source and principal
     *
     * @param source that provided the credential
     * @param credentials to store
     * @throws IllegalArgumentException if credentials do not implement the
     * {@link java.io.Serializable} interface
     */
    public ImportedCredentials(String source, Principal credentials) {
        // credentials must not be null and must have a non-empty name. Both are checked before the
        // serializability check.
        super(credentials.getName());
        // This throws IllegalArgumentException for non-serializable credentials, before the source
        // is assigned.
        setCredentialData(credentials);
        // A null source replaces SOURCE_UNKNOWN and then makes writeExternal throw, so callers
        // must pass a non-null source.
        credentialSource = source;
    }

    /**
     * Returns the credential source it was created in.
     *
     * @return source type used
     * @see #SOURCE_UNKNOWN
     */
    public String getCredentialSource() {
        return credentialSource;
    }

    /**
     * Return the fully qualified name of the credential class
     * for which this instance is a wrapper.
     *
     * @return fully qualified class name
     */
    public String getCredentialClassname() {
        return credentialClassname;
    }

    /**
     * Returns the credentials of the primary provider.
     *
     * @return a Serializable version of the credentials implemented
     * as a Principal
     */
    public Principal getCredentials() {
        return serializablePrincipalData;
    }

    /**
     * Hash on our fields, being source, classname and credential
     *
     * @return hashCode of this instance
     */
    public int hashCode() {
        // super.hashCode() hashes toString(), which is overridden below and already includes every
        // field. An int overflow in the sum just wraps.
        return super.hashCode() + (new StringBuffer()
                .append(serializablePrincipalData)
                .append(credentialClassname)
                .append(credentialSource)).toString().hashCode();
    }

    /**
     * Equality is decided on whether the two credentials are the same and the
     * same principal name.
     *
     * @see SimplePrincipal#equals(Object)
     */
    public boolean equals(Object another) {
        if (another instanceof ImportedCredentials) {
            ImportedCredentials other = (ImportedCredentials) another;

            // our name must be the same
            boolean isEqual = super.equals(another);

            // all other elements must be attests to equality
            if (isEqual) {
                // Fields are compared one at a time, and the checks stop after the first mismatch.
                isEqual = isEqual(credentialSource, other.credentialSource);
            }

            if (isEqual) {
                isEqual = isEqual(credentialClassname, other.credentialClassname);
            }

            if (isEqual) {
                isEqual = isEqual(serializablePrincipalData, other.serializablePrincipalData);
            }

            return isEqual;
        } else {
            return false;
        }
    } // equals

    /**
     * @see CallerIdentity#readExternal(ObjectInput)
     */
    public void readExternal(ObjectInput is) throws IOException, ClassNotFoundException {
        // Fields are read in the same order writeExternal writes them: name, source, classname,
        // then data.
        super.readExternal(is);
        credentialSource = is.readUTF();
        credentialClassname = is.readUTF();
        // A stream object that is not a Principal makes this cast throw ClassCastException.
        serializablePrincipalData = (Principal) is.readObject();
    } // readExternal

    /**
     * @see CallerIdentity#writeExternal(ObjectOutput)
     */
    public void writeExternal(ObjectOutput os) throws IOException {
        super.writeExternal(os);
        os.writeUTF(credentialSource);
        // Writing a default-constructed instance throws here, because the classname is still null.
        os.writeUTF(credentialClassname);
        os.writeObject(serializablePrincipalData);
    } // writeExternal

    /**
     * A simple human readable string representation of this instance
     *
     * @return identifying string
     */
    public String toString() {
        return new StringBuffer()
                .append("ImportedCredentials[ name=")
                .append(getName())
                .append(" source=")
                .append(credentialSource)
                .append(" type=")
                .append(credentialClassname)
                .append(" data=")
                .append(serializablePrincipalData)
                .append(" ]")
                .toString();
    } // toString

    /**
     * Records the classname of the passed-in credentials and keeps them
     * if they are serializable.
     *
     * @param credentials to set
     * @throws IllegalArgumentException if the credentials are not serializable
     */
    private void setCredentialData(Principal credentials) {
        // The classname is recorded first so the exception message below can name it.
        credentialClassname = credentials.getClass().getName();
        if (credentials instanceof Serializable) {
            // The caller's object is kept by reference, so later changes to it show through this
            // wrapper.
            serializablePrincipalData = credentials; // keep this version as is
        } else {
            throw new IllegalArgumentException(
                    new StringBuffer()
                    .append("Non-serializable credentials: class=")
                    .append(credentialClassname)
                    .append(" data=[")
                    .append(credentials)
                    .append("]")
                    .toString());
        }
    } // setCredentialData

    /**
     * Determine if two objects are the same. They
     * either must be equal or both be null.
     *
     * @param one to test
     * @param two to test
     * @return true if one and two are the same
     */
    private boolean isEqual(Object one, Object two) {
        // Null-safe: two nulls count as equal, but a null and a non-null value do not.
        if (one == null) {
            return two == null;
        } else {
            return one.equals(two);
        }
    } // isEqual
} // class ImportedCredentials
