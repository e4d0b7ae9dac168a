package com.jalmedex.capeconnect.server;

import com.jalmedex.utils.ArrayUtils;

/**
 * Startup Class Params.
 *
 */
public class StartupClassesParams {

	private String[] startupClass;

	public String[] getStartupClasses() {
		return this.startupClass;
	}

	public void setStartupClasses(String[] theStartupClasses) {
		this.startupClass = theStartupClasses;
	}

    /**
     * Computes a hash code based on values in this object include elements of any array values.
     * @return a hash code value for this object.
     */
    public int hashCode() {
        return ArrayUtils.hashCode(startupClass);
    }

    /**
     * Compares this object to the given object.
     * @param obj the object to be compared.
     * @return  <code>true</code> if the objects are the same.
     */
    public boolean equals(Object obj) {
        if (obj instanceof StartupClassesParams) {

            // equals and hashCode both go through ArrayUtils on the same field, so equal objects
            // hash alike; change both together if a field is added.
            return ArrayUtils.equals(startupClass, ((StartupClassesParams)obj).startupClass);
        }
        return false;
    }

}
