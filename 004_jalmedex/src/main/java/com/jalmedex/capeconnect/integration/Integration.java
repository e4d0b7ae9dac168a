package com.jalmedex.capeconnect.integration;

import com.jalmedex.utils.ArrayUtils;

import java.io.File;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Holds the details for a particular integration library. An integration
 * library is a collection of JARS identified by a particular name which can
 * be referenced by an application so it can make use of the additional
 * libraries that may be shipped with the server.
 *
 */
public class Integration implements Comparable, Serializable {

    /**
     * The defaults are empty rather than null because hashCode, equals and toString call methods
     * on these fields and would fail on null.
     */
    private String name = "";

    private String description = "";

    private String homeDir = "";

    /**
     * An empty array means no libraries, so getResolvedLibraries returns an empty URL array.
     */
    private String[] libraries = new String[0];

    public Integration() {
    }

    public Integration(String aName, String aDesc, String aHomeDir,
            String[] aLibraries) {
        name = aName;
        description = aDesc;
        homeDir = aHomeDir;
        libraries = aLibraries;
    }

    public String getName() {
        return name;
    }

    public void setName(String aName) {
        name = aName;
    }

    public String getHomeDir() {
        return homeDir;
    }

    public void setHomeDir(String aHomeDir) {
        homeDir = aHomeDir;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String aDesc) {
        description = aDesc;
    }

    public String[] getLibraries() {
        return libraries;
    }

    public void setLibraries(String[] aLibraries) {
        libraries = aLibraries;
    }

    /**
     * Each library is resolved relative to homeDir, in array order; for example homeDir "/opt/x"
     * and library "a.jar" give a file URL for /opt/x/a.jar.
     */
    public URL[] getResolvedLibraries() throws MalformedURLException {
        URL[] _urls = new URL[libraries.length];
        for (int i = 0; i < _urls.length; i++) {
            _urls[i] = new File(homeDir, libraries[i]).toURL();
        }
        return _urls;
    }

    /**
     * Uses the same fields as equals so that the two stay consistent.
     */
    public int hashCode() {
        // This must use the same fields as equals, so equal integrations hash alike.
        return name.hashCode() ^ description.hashCode() ^ homeDir.hashCode()
                ^ ArrayUtils.hashCode(libraries);
    }

    /**
     * @param obj
     *            The reference object with which to compare.
     * @return True if this object is the same as the obj argument; false
     *         otherwise.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof Integration)) {
            return false;
        }
        Integration aIntegration = (Integration) obj;
        // Every field must match. Name alone is not enough, unlike compareTo.
        if (!name.equals(aIntegration.name)) {
            return false;
        }
        if (!description.equals(aIntegration.description)) {
            return false;
        }
        if (!homeDir.equals(aIntegration.homeDir)) {
            return false;
        }
        if (!ArrayUtils.equals(libraries, aIntegration.libraries)) {
            return false;
        }
        return true;
    }

    public String toString() {
        StringBuffer _sb = new StringBuffer();
        for (int i = 0; i < libraries.length; i++) {
            if (i > 0) {
                _sb.append(";");
            }
            _sb.append(libraries[i]);
        }
        return "Integration[name=" + name + ",desc=" + description
                + ",homeDir=" + homeDir + ",libraries=" + _sb.toString() + "]";
    }

    /**
     * Ordering is by name only, so two integrations with the same name compare as 0 even when
     * equals is false.
     */
    public int compareTo(Object obj) {
        if (!(obj instanceof Integration)) {
            // A non-Integration argument always sorts after this one.
            return -1;
        }
        Integration _integration = (Integration) obj;
        return name.compareTo(_integration.getName());
    }

    public Integration makeCopy() {
        // The new object shares the same libraries array reference.
        return new Integration(name, description, homeDir, libraries);
    }

}
