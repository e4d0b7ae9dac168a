package com.jalmedex.capeconnect.security.principal;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * The caller identity of a granted authenticated subject.
 */
public class CallerIdentity extends SimplePrincipal implements Externalizable {
    /**
     * Default constructor for externalisation
     */
    public CallerIdentity() {
		// Default for externalisation
    }

    /**
     * Simple constructor with caller's identity used for authentication
     *
     * @param name Must not be null or the empty string
     */
    public CallerIdentity(String name) {
		// The superclass constructor throws IllegalArgumentException for a null or empty name.
		super(name);
    }

    /**
     * @see java.io.Externalizable#readExternal(ObjectInput)
     */
    public void readExternal(ObjectInput is) throws IOException, ClassNotFoundException {
        // This bypasses the constructor's name check. The read order must match writeExternal.
        name = is.readUTF();
    } // readExternal

    /**
     * @see java.io.Externalizable#writeExternal(ObjectOutput)
     */
    public void writeExternal(ObjectOutput os) throws IOException {
        // writeUTF throws for a null name, so an instance made with the no-arg constructor and
        // never read cannot be written.
        os.writeUTF(name);
    } // writeExternal

    /**
     * @see SimplePrincipal#toString()
     */
    public String toString() {
        // SimplePrincipal.hashCode uses toString, so this prefix is part of the hash. Equal names
        // still give equal hashes.
        return new StringBuffer().append("CallerIdentity:").append(name).toString();
    } // toString
} // class CallerIdentity
