package com.jalmedex.xml;

import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.StringUtils;

import javax.xml.namespace.QName;

import org.w3c.dom.Node;

/**
 * Utility methods for working with {@link javax.xml.namespace.QName}.
 */
public class QNameUtils
{
    /**
     * Message texts for the exceptions below are looked up through this helper by key, with the
     * prefix or URI passed as an argument.
     */
    private static final I18NHelper resources = I18NHelper.getInstance(QNameUtils.class);

    /**
     * Creates a QName given a namespace prefix, a local name and a
     * {@link com.jalmedex.xml.NamespaceLookup namespace lookup}.
     * <br>For example: <b>soap</b> and <b>Body</b>.
     * <p>The namespace lookup may be <b>null</b> if <b>prefix</b> is <b>null</b>.
     *
     * @param prefix  the namespace prefix
     * @param local   the local name
     * @param nsLookup  a {@link com.jalmedex.xml.NamespaceLookup namespace lookup}
     *          used to resolve <b>prefix</b>;
     *         may be <b>null</b> if <b>prefix</b> is <b>null</b>
     * @return the namespace QName
     */
    public static QName createQName(String prefix, String local, NamespaceLookup nsLookup)
    {
        // Any non-null prefix needs a lookup, the empty string included, so ("", "Body", null) is
        // rejected as well.
        if( prefix != null && nsLookup == null )
            throw new IllegalArgumentException(resources.msg("xml.qname.nullns"));

        // check if the prefix has a uri assigned in the current scope
        String uri = (nsLookup == null)
            ? null
            : nsLookup.getURIForPrefix( StringUtils.normalizeToEmpty(prefix, false) );

        // throw an exception if uri is null, as this means the namespace is not
        // declared in the current scope
        if( uri == null && prefix != null && prefix.length() > 0 )
            throw new IllegalArgumentException(resources.msg("xml.qname.resolvens", prefix));

        // With no prefix, the name takes the lookup's default namespace (the one bound to ""), or
        // no namespace when there is no lookup; QName stores a null URI as "".
        return new QName( uri, local );
    }

    /**
     * Creates a QName from a name in the format [uri]:[local].
     * <p>The part before the last colon, if any, is used as the namespace URI
     * of the created QName.
     *
     * @param name  the name to process
     * @return the namespace QName;
     *         or <b>null</b> if <b>name</b> is empty
     */
    public static QName createQName(String name)
    {
        if( StringUtils.isNullOrEmpty(name, true) )
            return null;

        String prefix = null;
        String local  = null;

        int i = name.lastIndexOf(':');

        // A leading colon only ("" before it) is dropped, so ":Body" gives a name with no
        // namespace; a trailing colon gives an empty local part.
        if( i < 0 )
            local = name;
        else
        if( i == 0 )
            local = name.substring(1);
        else
        {
            prefix = name.substring(0, i);
            local  = name.substring( ++i );
        }

        return( new QName(prefix, local) );
    }

    /**
     * Creates a QName given the tag name (prefix:local) and a
     * {@link com.jalmedex.xml.NamespaceLookup namespace lookup}.
     * <br>For example: <b>soap:Body</b>.
     *
     * @param name    the tag name, which may contain a namespace prefix
     * @param namespaces  the {@link com.jalmedex.xml.NamespaceLookup namespace lookup}
     *          used to resolve <i>name</i> if it is in the format
     *          [prefix]:[local]; this can be <b>null</b> if
     *          <i>name</i> contains no namespace prefix
     * @return the QName, or <b>null</b> if <i>name</i> is empty
     */
    public static QName createQName(String name, NamespaceLookup namespaces)
    {
        if( StringUtils.isNullOrEmpty(name, false) )
            return( null );

        String uri    = null;
        String prefix = null;
        String local  = name;

        int i = name.lastIndexOf(':');

        // Unlike the single-argument variant, a name starting with a colon is rejected here rather
        // than trimmed.
        if( i == 0 )
            throw new IllegalArgumentException(resources.msg("xml.qname.colonchar", name));
        else
        if( i > 0 )
        {
            prefix = name.substring(0, i);
            local  = name.substring( ++i );

            // A prefixed name can only be resolved through a lookup, so a null lookup is an error
            // here and not a fallback to no namespace.
            if( namespaces == null )
                throw new IllegalArgumentException(resources.msg("xml.qname.resolvens", prefix));

            uri = namespaces.getURIForPrefix(prefix);

            if( uri == null )
                throw new IllegalArgumentException(resources.msg("xml.qname.resolvens", prefix));
        }
        else if( namespaces != null )
            uri = namespaces.getURIForPrefix("");


        return( new QName(uri, local) );
    }

    /**
     * Creates a QName given an XML node representing an element.
     *
     * @param node  the XML DOM node
     * @return the QName, or <b>null</b> if <i>node</i> is <b>null</b>
     */
    public static QName createQName(Node node)
    {
        // check arguments
        if( node == null )
            return( null );

        // Nodes created without namespace support report a null local name, which the QName
        // constructor rejects with IllegalArgumentException.
        return( new QName(node.getNamespaceURI(), node.getLocalName()) );
    }

    /**
     * Converts a QName specified as a string in the format "uri:name"
     * into a QName that looks like "prefix:name"
     *
     * @param uriQName  the QName to convert; if no "uri:" part is
     *          present, only the local name is returned
     * @param namespaces  the namespace lookup; this is <i>out</i> value
     *          will be modified accordingly to include <i>uriQName</i>
     * @param prefixBuf the values prefix and a colon is appended (optional)
     * @return the tag QName
     */
    public static final String getTagQNameFromUriQName(String uriQName, Namespaces namespaces, StringBuffer prefixBuf)
        throws IllegalArgumentException
    {
        // The namespaces instance may gain a new mapping for the URI as a side effect.
        return( convertName(uriQName, namespaces, true, prefixBuf) );
    }

    /**
     * Converts a QName specified as a string in the format "prefix:name"
     * into a QName that looks like "uri:name"
     *
     * @param tagQName  the QName to convert; if no prefix is specified,
     *          only the local name is returned
     * @param namespaces  the namespace lookup
     * @return the URI QName
     * @throws IllegalArgumentException if <i>tagQName</i> could not be resolved
     */
    public static final String getUriQNameFromTagQName(String tagQName, Namespaces namespaces)
        throws IllegalArgumentException
    {
       return( convertName(tagQName, namespaces, false, null) );
    }


    //----------------------------------------------------------
    // PRIVATE HELPER METHODS

    private static final String convertName(String name, Namespaces namespaces, boolean toTagName, StringBuffer prefixBuf)
        throws IllegalArgumentException
    {
        if( name == null || name.length() <= 0 )
            return( null );

        String uri    = null;
        String prefix = null;
        String local  = null;

        int i = name.lastIndexOf(':');

        // The split matches createQName(String): text before the last colon, a leading colon
        // dropped.
        if( i > 0 )
        {
            prefix = name.substring(0, i);
            local  = name.substring( ++i );
        }
        else
        if( i < 0 )
            local = name;
        else
            local  = name.substring(1);


        // The lookup is only used when there is a leading part, so namespaces may be null for
        // unqualified names.
        if( prefix != null )
        {
            // In the tag direction the leading part is a URI and the value returned replaces it
            // with a prefix; in the other direction a prefix is replaced with its URI.
            uri = ( toTagName )
                ?   namespaces.getNamespacePrefixOrAdd(prefix, prefixBuf)
                : namespaces.getURIForPrefix(prefix);

            if( uri == null )
                throw new IllegalArgumentException(resources.msg("xml.qname.resolvens", prefix));

            // Sized exactly: "soap" and "Body" give 4 + 1 + 4 = 9 characters.
            StringBuffer buf = new StringBuffer( uri.length() + 1 + local.length() );
            name = buf.append(uri).append(':').append(local).toString();
        }
        else
        // no prefix is assigned; just return the local part as the tag name
            name = local;

        return( name );
    }


    /**
     * Converts a QName into a "prefix:local" name, using an instance of
     * a {@link com.jalmedex.xml.Namespaces}.
     *
     * @param name  the name to be converted
     * @param stack  the Namespaces that holds the name to prefix
     *          mappings
     * @param addNamespace  a <b>true</b> value will add the namespace
     *              to the stack if the mapping is not known
     * @return the qualified name
     */
    public static String toString(QName name, Namespaces stack, boolean addNamespace)
    {
        return( toString(name, stack, addNamespace, null) );
    }

    /**
     * Converts a QName into a "prefix:local" name, using an instance of
     * a {@link com.jalmedex.xml.Namespaces}.
     *
     * @param name  the name to be converted
     * @param stack  the Namespaces that holds the name to prefix
     *          mappings
     * @param addNamespace  a <b>true</b> value will add the namespace
     *              to the stack if the mapping is not known
     * @param prefixBuf  the values prefix and a colon is appended (optional)
     * @return the qualified name
     */
    public static String toString(QName name, Namespaces stack, boolean addNamespace, StringBuffer prefixBuf)
    {
        String prefix = null;
        // The name must not be null; QName never returns a null URI, only "" for none.
        String uri    = name.getNamespaceURI();

        // look up the prefix for the uri
        if( !StringUtils.isNullOrEmpty(uri, false) )
        {
            prefix = (addNamespace)
                        ? stack.getNamespacePrefixOrAdd(uri, prefixBuf)
                        : stack.getPrefixForURI(uri);
            // throw an exception if we could not resolve the uri
            if( prefix == null )
                throw new IllegalArgumentException(resources.msg("xml.qname.resolveuri", uri));
        }

        // create the name prepended with the prefix if required
        uri = name.getLocalPart();

        // For prefix "soap" and local "Body" the capacity is 5 + 4 = 9, the length of "soap:Body".
        StringBuffer buf = new StringBuffer(((prefix == null) ? 0 : prefix.length() + 1) + uri.length());

        if( prefix != null )
            buf.append(prefix).append(":");

        buf.append(uri);

        return( buf.toString() );
    }

    /**
     * Check whether this QName corresponds to the DOM node (node does not need to be an element).
     *
     * @param name  the QName to match
     * @param node  the node to match against
     * @return <b>true</b> if this QName matches the DOM Node (excluding prefix part)
     */
    public static boolean isMatch(QName name, Node node)
    {
        // Two nulls match each other; a single null matches nothing.
        if (name == null || node == null)
            return (name == node);

        // A node with a null local name never matches, since a QName's local part is never null.
        if (!name.getLocalPart().equals(node.getLocalName()))
            return false;

        // an empty namespace URI matches a node without a namespace URI
        if ("".equals(name.getNamespaceURI()))
            return (node.getNamespaceURI() == null);

        return (name.getNamespaceURI().equals(node.getNamespaceURI()));
    }
}
