/*
 * Holds one server container's settings: two directory strings, the names of protected apps and an
 * interceptors object, filled in by the full constructor or by setters. The getters for the app
 * list and the interceptors return shared empty defaults when the field is null, and equality
 * compares all four fields.
 */
package com.jalmedex.capeconnect.config.server.container;

import java.util.Arrays;

public class ContainerType {
    /**
     * One instance is handed to every ContainerType whose interceptors are unset or null.
     */
    private static final InterceptorsType NO_INTERCEPTORS = new InterceptorsType();

    private static final String[] NO_PROTECTEDAPPS = new String[0];

    private String webservicesDir;
    private String publicDir;

    private String[] protectedApps = NO_PROTECTEDAPPS;
    private InterceptorsType interceptors = NO_INTERCEPTORS;

    public ContainerType() {
    }

    public ContainerType(String webservicesDir, String publicDir, String[] protectedApps, InterceptorsType interceptors) {
        this.webservicesDir = webservicesDir;
        this.publicDir = publicDir;
        this.protectedApps = protectedApps;
        this.interceptors = interceptors;
    }

    public String getWebservicesDir() {
        return webservicesDir;
    }

    public void setWebservicesDir(String webservicesDir) {
        this.webservicesDir = webservicesDir;
    }

    public String getPublicDir() {
        return publicDir;
    }

    public void setPublicDir(String publicDir) {
        this.publicDir = publicDir;
    }

    public String[] getProtectedApps() {
        // Null, as after setProtectedApps(null), reads as an empty array, so callers can loop
        // without a null check; a non-null array is returned as stored.
        return (protectedApps == null) ? NO_PROTECTEDAPPS : protectedApps;
    }

    public void setProtectedApps(String[] protectedApps) {
        this.protectedApps = protectedApps;
    }

    public InterceptorsType getInterceptors() {
        return (interceptors == null) ? NO_INTERCEPTORS : interceptors;
    }

    public void setInterceptors(InterceptorsType interceptors) {
        this.interceptors = interceptors;
    }

    public boolean equals(Object object) {
        if (this == object) return true;
        if (!(object instanceof ContainerType)) return false;
        ContainerType containerType = (ContainerType) object;
        if (interceptors != null ? !interceptors.equals(containerType.interceptors) : containerType.interceptors != null)
            return false;
        // Arrays.equals matches element by element, so {"a","b"} equals another {"a","b"} array
        // but not {"b","a"}.
        if (!Arrays.equals(protectedApps, containerType.protectedApps)) return false;
        if (webservicesDir != null ? !webservicesDir.equals(containerType.webservicesDir) : containerType.webservicesDir != null) return false;
        if (publicDir != null ? !publicDir.equals(containerType.publicDir) : containerType.publicDir != null) return false;
        return true;
    }

    public int hashCode() {
        // Only interceptors feed the hash; this stays consistent with equals, since equal objects
        // have equal interceptors.
        return (interceptors != null ? interceptors.hashCode() : 0);
    }
}
