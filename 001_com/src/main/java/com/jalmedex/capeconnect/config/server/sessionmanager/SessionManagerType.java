package com.jalmedex.capeconnect.config.server.sessionmanager;

import java.util.Properties;

/**
 * "SessionManagerType" config.xml element
 */
public class SessionManagerType {
    /**
     * Plain holder for the element's values; nothing is validated, so the object fields may be
     * null and the ints may be zero or negative.
     */
    private Properties properties;
    private int maxSessions;
    private int sessionTimeout;
    private String sessionStoreClass;

    public SessionManagerType() {
    }

    public SessionManagerType(final Properties properties,
                              final int maxSessions,
                              final int sessionTimeout,
                              final String sessionStoreClass) {
        // Properties is kept by reference, so later changes to the caller's Properties show
        // through this instance.
        this.properties = properties;
        this.maxSessions = maxSessions;
        this.sessionTimeout = sessionTimeout;
        this.sessionStoreClass = sessionStoreClass;
    }

    /**
     * Gets the value of the properties property.
     *
     * @return possible object is
     *         {@link Properties }
     */
    public Properties getProperties() {
        return properties;
    }

    /**
     * Sets the value of the properties property.
     *
     * @param properties allowed object is
     *                   {@link Properties }
     */
    public void setProperties(final Properties properties) {
        this.properties = properties;
    }

    /**
     * Gets the value of the maxSessions property.
     */
    public int getMaxSessions() {
        return maxSessions;
    }

    /**
     * Sets the value of the maxSessions property.
     */
    public void setMaxSessions(final int maxSessions) {
        this.maxSessions = maxSessions;
    }

    /**
     * Gets the value of the sessionTimeout property.
     */
    public int getSessionTimeout() {
        return sessionTimeout;
    }

    /**
     * Sets the value of the sessionTimeout property.
     */
    public void setSessionTimeout(final int sessionTimeout) {
        this.sessionTimeout = sessionTimeout;
    }

    /**
     * Gets the value of the sessionStoreClass property.
     *
     * @return possible object is
     *         {@link String }
     */
    public String getSessionStoreClass() {
        return sessionStoreClass;
    }

    /**
     * Sets the value of the sessionStoreClass property.
     *
     * @param sessionStoreClass allowed object is
     *                          {@link String }
     */
    public void setSessionStoreClass(final String sessionStoreClass) {
        this.sessionStoreClass = sessionStoreClass;
    }

    /**
     * Equal when both ints match and each object field is equal or both null; instanceof lets a
     * subclass instance compare equal as well.
     */
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof SessionManagerType)) return false;

        final SessionManagerType sessionManagerType = (SessionManagerType) o;

        if (maxSessions != sessionManagerType.maxSessions) return false;
        if (sessionTimeout != sessionManagerType.sessionTimeout) return false;
        // Properties compares by entries, so changing the held Properties also changes the result
        // of equals and hashCode.
        if (properties != null ? !properties.equals(sessionManagerType.properties) : sessionManagerType.properties != null)
            return false;
        if (sessionStoreClass != null ? !sessionStoreClass.equals(sessionManagerType.sessionStoreClass) : sessionManagerType.sessionStoreClass != null)
            return false;

        return true;
    }

    /**
     * Uses the same four fields as equals, multiplying by 29 at each step. Example: null
     * properties and class, maxSessions 10, sessionTimeout 30 gives 0, then 10, then 320, then
     * 9280.
     */
    public int hashCode() {
        int result;
        result = (properties != null ? properties.hashCode() : 0);
        result = 29 * result + maxSessions;
        result = 29 * result + sessionTimeout;
        result = 29 * result + (sessionStoreClass != null ? sessionStoreClass.hashCode() : 0);
        return result;
    }
}
