package com.jalmedex.capeconnect.cluster.member;

import com.jalmedex.capeconnect.cluster.member.component.ComponentException;
import com.jalmedex.resource.ResourceKey;
import com.jalmedex.utils.StringUtils;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * This is a utility class designed to make working with URIs easy. It provides static
 * methods to get member and component versions of the URI for a sending destination,
 * as well as method for determining information such as the cluster name from a URI.
 *
 */
public class ClusterUtils
{
    /**
     * Generate a URI representing the destination of a given componment, from the URI
     * of a sending component.
     * @param senderURI the URI of the sending componnet
     * @param receiverName the name of the component we want to send the message to.
     * @return the URI of the named component.
     */
    public static URI createComponentURI(URI senderURI, String receiverName)
            throws ComponentException
    {
        try
        {
            // Appends receiverName as one more path segment without escaping it. A character that
            // is illegal in a URI ends as ComponentException.
            return new URI(senderURI + "/" + receiverName);
        }
        catch (URISyntaxException e)
        {
            throw new ComponentException(
                new ResourceKey(
                    "capeconnect.cluster.member.error.gettingcomponenturi.baduri"),
                e);
        }
    }

    /**
     * Get a URI representing the destinatio of the member that holds a given component, from
     * a URI to that component.
     * @param componentURI the URI of the component
     * @return the URI of the member housing that component.
     */
    public static URI getMemberURI(URI componentURI) throws ComponentException
    {
        try
        {
            // Requires at least two path segments. With one segment slash is -1 and substring
            // throws StringIndexOutOfBoundsException, which is not caught here.
            String componentPath = componentURI.getPath();
            int slash = componentPath.indexOf('/', 1);
            // "/clusterA/compB" has its second slash at 9, giving "/clusterA".
            String memberPath = componentPath.substring(0, slash);
            // Keeps scheme, host and port only. User info, query and fragment are dropped.
            URI mem = new URI(componentURI.getScheme(), null,
                                     componentURI.getHost(), componentURI.getPort(),
                                     memberPath, null, null);
            return mem;
        }
        catch (URISyntaxException e)
        {
            throw new ComponentException(
                new ResourceKey(
                    "capeconnect.cluster.member.error.gettingmemberuri.baduri"),
                new Object[] { componentURI }, e);
        }
    }

    public static String getClusterName(URI uri)
    {
        // The raw path keeps percent escapes, so the returned name stays escaped.
        String path = uri.getRawPath();
        if (StringUtils.isNullOrEmpty(path, false))
        {
            return null;
        }
        // Drops the leading slash. "/" leaves an empty string and so returns null.
        String result = path.substring(1);
        if (result.length() == 0)
        {
            return null;
        }
        int slash = result.indexOf('/');
        if (slash == -1)
        {
            // "/clusterA" gives "clusterA". "/clusterA/compB" gives "clusterA" below.
            return result;
        }
        else
        {
            return result.substring(0, slash);
        }
    }

    public static String getComponentName(URI uri)
    {
        // The path must be non-empty, since substring(1) on an empty path throws.
        String path = uri.getRawPath().substring(1);
        // The fragment comes back decoded while the path stays raw. It is rejoined before
        // splitting, so "/c/comp#f" yields "comp#f".
        String fragment = uri.getFragment();
        if (fragment != null)
        {
            path += "#" + fragment;
        }
        int slash = path.indexOf('/');
        if (slash != -1)
        {
            // "clusterA/compB/x" becomes "compB/x" and then "compB".
            path = path.substring(slash + 1);
            slash = path.indexOf('/');
            if (slash != -1)
            {
                path = path.substring(0, slash);
            }
        }
        else
        {
            // A single segment has no component part.
            path = "";
        }
        return path;
    }

    public static boolean haveSameClusterName(URI uri1, URI uri2)
    {
        // uri1 must yield a cluster name. A null on the left side throws NullPointerException,
        // while a null on the right only gives false.
        return getClusterName(uri1).equals(getClusterName(uri2));
    }

    public static boolean haveSameComponentName(URI uri1, URI uri2)
    {
        // Both URIs need non-empty paths.
        return getComponentName(uri1).equals(getComponentName(uri2));
    }
}
