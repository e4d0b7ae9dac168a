package com.jalmedex.capeconnect.integration;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.AllPermission;
import java.security.CodeSource;
import java.security.PermissionCollection;
import java.security.Permissions;

/**
 * A ClassLoader that can determine the correct jars to load from the
 * integration registry.
 *
 */
public class IntegrationClassLoader extends URLClassLoader {

    private Permissions permissions;

    private boolean useSecurityPolicy;

    /**
     * Creates a ClassLoader from an array of filenames and a list of
     * integrations.
     *
     * @param aFileNameArray The filename array of libraries. If a filename
     * starts with the name of an integration then the filename will be
     * substituted for the home directory of that integration
     * @param aIntegrationList A list of integration libraries
     * @param aParent The parent ClassLoader to which this ClassLoader will
     * delegate to
     * @param aUseSecurityPolicy If set to false then ALL permissions will be
     * granted to the ClassLoader
     *
     * @throws MalformedURLException If one of the library paths cannot be
     * converted to a URL.
     */
    public static ClassLoader create(String[] aFileNameArray,
            Integration[] aIntegrationList, ClassLoader aParent,
            boolean aUseSecurityPolicy) throws MalformedURLException {

        /* if there are no files then just return the parent classloader */
        if (aFileNameArray == null || aFileNameArray.length == 0) {
            // No new loader is created when there are no files, so callers may get the parent
            // itself back.
            return aParent;
        }
        // aIntegrationList must be non-null here, even if it is empty.
        URL[] _urls = getLibraryUrls(aFileNameArray, aIntegrationList);
        return new IntegrationClassLoader(_urls, aParent, aUseSecurityPolicy);
    }

    /**
     * Grants ALL permissions unless the security policy is to be used.
     */
    public IntegrationClassLoader(URL[] urls, ClassLoader parent,
            boolean aUseSecurityPolicy) {
        // The order of the urls is the search order of this loader after delegation to the parent.
        super(urls, parent);
        useSecurityPolicy = aUseSecurityPolicy;
        if (!aUseSecurityPolicy) {
            // This one Permissions object, holding AllPermission, is shared by every code source
            // this loader defines.
            permissions = new Permissions();
            permissions.add(new AllPermission());
        }
    }

    /**
     * Only when the security policy is disabled does this bypass the normal policy lookup.
     */
    protected PermissionCollection getPermissions(CodeSource codeSource) {
        if (useSecurityPolicy) {
            return super.getPermissions(codeSource);
        }
        return permissions;
    }

    static URL[] getLibraryUrls(String[] aFileNameArray,
            Integration[] aIntegrationList) throws MalformedURLException {

        URL[] _url = new URL[aFileNameArray.length];
        for (int i = 0; i < _url.length; i++) {
            String _filename = aFileNameArray[i];
            // The first integration whose name is a prefix of the filename wins, so list order
            // matters.
            for (int j = 0; j < aIntegrationList.length; j++) {
                String _name = aIntegrationList[j].getName();
                int _length = _name.length();
                // For example, "$CC_HOME/lib/x.jar" with home "/srv/cc" becomes "/srv/cc" plus a
                // separator plus "/lib/x.jar". File collapses the repeated separator.
                if (_filename.startsWith(_name)) {
                    _filename = aIntegrationList[j].getHomeDir() + File.separator
                            + _filename.substring(_length);
                    break;
                }
            }
            // A filename that matches no integration is used as a path as it stands.
            _url[i] = new File(_filename).toURL();
        }
        return _url;
    }

}
