package com.jalmedex.xml;

import com.jalmedex.utils.ClassUtils;
import com.jalmedex.utils.FilterIterator;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.xml.utils.XmlUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Implements those parts of the <code>Namespaces</code> interface that are
 * not dependent on a specific implementation approach - mainly to do with
 * filtering pass-through calls to <code>addNamespacePrefix</code> and forward
 * all calls to <code>getURIForPrefix</code> and
 * <code>getPrefixForURI</code> to the implementation for searching.
 */
public abstract class AbstractNamespaces implements Namespaces {
    private static final I18NHelper resources =
            I18NHelper.getInstance(AbstractNamespaces.class);
    private static final String NAMESPACE_PREFIX = "cc";
    /**
     * One map holds both directions, prefix to URI and URI to prefix, which works because none of
     * the prefixes equals any of the URIs. It is consulted only after the implementation lookup
     * returns null, so declared mappings take precedence over it.
     */
    private static final Map FIXED_MAPPINGS = new HashMap();
    /**
     * Per-instance counter for generated prefixes. It only ever increases, so a generated number
     * is not handed out again after its mapping is removed.
     */
    private int nsNum;
    private boolean searchParents;

    static {
        FIXED_MAPPINGS.put("xml", "http://www.w3.org/XML/1998/namespace");
        FIXED_MAPPINGS.put("http://www.w3.org/XML/1998/namespace", "xml");
        FIXED_MAPPINGS.put("xmlns", "http://www.w3.org/2000/xmlns/");
        FIXED_MAPPINGS.put("http://www.w3.org/2000/xmlns/", "xmlns");
    }

    /**
     * searchParents is fixed for the lifetime of the object and is used by all the public lookups
     * below.
     */
    protected AbstractNamespaces(boolean searchParents) {
        this.searchParents = searchParents;
    }

    protected abstract String getURIForPrefix(String prefix, boolean searchParents);

    protected abstract String getPrefixForURI(String uri, boolean searchParents,
                                              boolean allowDefault);

    /**
     * Add a namespace prefix to the namespace map or throw an exception if the
     * prefix is already registered to a different URI.
     *
     * @param prefix the prefix to add
     * @param uri    the namespace URI to associate with the prefix
     * @throws IllegalArgumentException if the prefix is already registered
     *                                  against a different URI
     */
    public void addNamespacePrefix(String prefix, String uri) {
        // Only the local level is checked, so a prefix bound by a parent may be rebound here to a
        // different URI. Adding the same pair again is a silent no-op.
        String old = getURIForPrefix(prefix, false);
        if (old != null) {
            if (!uri.equals(old))
                throw new IllegalArgumentException(resources.msg(
                        "xml.namespaces.dupprefix", prefix));
        } else {
            setNamespacePrefix(prefix, uri);
        }
    }

    public abstract String setNamespacePrefix(String prefix, String uri);

    public String addNamespacePrefix(String uri) {
        return addNamespacePrefix(uri, (StringBuffer) null);
    }

    /**
     * Get the URI mapped to the specified prefix.
     *
     * @param prefix the prefix to look up, an empty string meaning the default
     *               namespace
     * @return the associated URI or <code>null</code> if not found
     */
    public String getURIForPrefix(String prefix) {
        String result = getURIForPrefix(prefix, searchParents);
        if (result == null)
            result = (String) FIXED_MAPPINGS.get(prefix);
        return result;
    }

    /**
     * Return the prefix of the namespace id or <code>null</code> if not
     * found. Generally you should use
     * <code>getNonDefaultPrefixForURI</code>.
     *
     * @param uri the namespace URI to resolve to a prefix
     * @return the associated prefix, an empty string if the namespace is
     *         default, or <code>null</code> if not found
     * @see #getNonDefaultPrefixForURI
     */
    public String getPrefixForURI(String uri) {
        String result = getPrefixForURI(uri, searchParents, true);
        if (result == null)
            result = (String) FIXED_MAPPINGS.get(uri);
        return result;
    }

    /**
     * Return the prefix of the namespace id or <code>null</code> if not
     * found or the namespace is the default. Sometimes you need to create a
     * non-default namespace even if the namespaces are already mapped.
     *
     * @param uri the namespace URI to resolve to a prefix
     * @return the associated prefix or <code>null</code> if not found or
     *         the namespace is default
     */
    public String getNonDefaultPrefixForURI(String uri) {
        // Passing false asks the implementation not to report a default-namespace declaration as
        // the match.
        String result = getPrefixForURI(uri, searchParents, false);
        if (result == null)
            result = (String) FIXED_MAPPINGS.get(uri);
        return result;
    }

    /**
     * Add a namespace prefix to the namespace map and return the generated
     * prefix. If the <code>out</code> parameter is not <code>null</code> then
     * the string representation of the XML namespace mapping will be
     * appended. Could be useful for adding xmlns attributes.
     *
     * @param uri the namespace URI to generate a prefix for
     * @param out optional string to append the prefix and XML namespace
     *            declaration to
     * @return the generated prefix associated with the namespace
     */
    public String addNamespacePrefix(String uri, StringBuffer out) {
        // The prefix is chosen before it is mapped, and the declaration text is appended only
        // after the mapping is stored. Example: uri "urn:a" with the counter at 0 gives "cc1" and
        // appends xmlns:cc1="urn:a".
        String result = getUniqueNamespacePrefix();
        addNamespacePrefix(result, uri);
        if (out != null)
            out.append("xmlns:").append(result).append("=\"").append(XmlUtils.cleanString(uri))
                    .append("\"");
        return result;
    }

    /**
     * Lookup the namespace prefix associated with the named URI and return
     * it. If no matching prefix is found then generate a new one and return
     * that.
     *
     * @param uri the URI to get a namespace prefix for
     * @return either the prefix associated with the named URI or a new
     *         generated prefix associated with the URI
     */
    public String getNamespacePrefixOrAdd(String uri) {
        return getNamespacePrefixOrAdd(uri, true);
    }

    /**
     * Lookup the namespace prefix associated with the named URI and return
     * it. If no matching prefix is found then generate a new one and return
     * that.
     *
     * @param allowDefaultNS <code>true</code> to allow (reuse) of default
     *                       namespace
     * @param uri            the URI to get a namespace prefix for
     * @return either the prefix associated with the named URI or a new
     *         generated prefix associated with the URI
     */
    public String getNamespacePrefixOrAdd(String uri, boolean allowDefaultNS) {
        return getNamespacePrefixOrAdd(uri, null, allowDefaultNS);
    }

    /**
     * Lookup the namespace prefix associated with the named URI and return
     * it. If no matching prefix is found then generate a new one and return
     * that. If a new prefix is generated and the <code>out</code> param is
     * not <code>null</code> then the xmlns definition will be appended to
     * it.
     *
     * @param out the string to append to if a new prefix mapping is
     *            generated
     * @param uri the namespace URI (must not be <code>null</code>)
     * @return either the existing prefix, or the newly generated one
     */
    public String getNamespacePrefixOrAdd(String uri, StringBuffer out) {
        return getNamespacePrefixOrAdd(uri, out, true);
    }

    /**
     * Lookup the namespace prefix associated with the named URI and return
     * it. If no matching prefix is found then generate a new one and return
     * that. If a new prefix is generated and the <code>out</code> param is
     * not <code>null</code> then the xmlns definition will be appended to
     * it.
     *
     * @param out            the string to append to if a new prefix mapping is
     *                       generated
     * @param allowDefaultNS <code>true</code> to allow (reuse) of default
     *                       namespace
     * @param uri            the namespace URI (must not be <code>null</code>)
     * @return either the existing prefix, or the newly generated one
     */
    public String getNamespacePrefixOrAdd(String uri,
                                          StringBuffer out, boolean allowDefaultNS) {
        String result = getPrefixForURI(uri);
        // An empty result means the URI is the default namespace. When that is not acceptable, a
        // fresh prefixed mapping is added alongside the default rather than replacing it.
        if (result == null || (result.length() == 0 && !allowDefaultNS))
            result = addNamespacePrefix(uri, out);
        return result;
    }

    /**
     * Return a unique namespace id that can be immediately mapped to an URI.
     * It does a quick, probably reliable check to make sure the namespace is
     * not already mapped. Prepends "cc" to a number created from a counter
     * that is incremented for each call.
     */
    protected String getUniqueNamespacePrefix() {
        // The check uses the public lookup, which includes parents when searchParents is set and
        // also the fixed mappings, so a generated prefix does not shadow one visible from an
        // ancestor. Example: with "cc1" and "cc2" already bound and nsNum at 0, this returns "cc3"
        // and leaves nsNum at 3.
        String prefix;
        do
            prefix = NAMESPACE_PREFIX + ++nsNum;
        while (getURIForPrefix(prefix) != null);
        return prefix;
    }

    /**
     * Get the default namespace URL.
     */
    public String getDefaultNamespaceURI() {
        String result = getURIForPrefix("");
        // An empty value (xmlns="") undeclares the default namespace, so it is reported as having
        // no default.
        if ("".equals(result))
            result = null;
        return result;
    }

    /**
     * Set the default namespace URI - this is equivalent to calling
     * <code>addNamespacePrefix("", theURI);</code>.
     *
     * @param defaultNamespace the value for the default namespace
     */
    public void setDefaultNamespaceURI(String defaultNamespace) {
        // Unlike addNamespacePrefix, this replaces an existing default mapping instead of throwing
        // when the URI differs.
        setNamespacePrefix("", defaultNamespace);
    }

    /**
     * Provides an iterator over the namespace prefixes including those from
     * the parent element and context. Note the iterator may not complete if
     * the <code>remove</code> method is used!
     *
     * @return an iterator over the namespace prefixes (including parent and
     *         context).
     * @see Iterator#hasNext
     * @see Iterator#next
     */
    public Iterator getNamespacePrefixes() {
        if (getParentNamespaces() == null)
            return getLocalNamespacePrefixes();
        else {
            // Local prefixes come first, then the whole parent chain through the parent's own
            // getNamespacePrefixes. The filter drops repeats, so a prefix redeclared locally is
            // reported only once.
            Iterator first = getLocalNamespacePrefixes();
            Iterator second = getParentNamespaces().getNamespacePrefixes();
            return new FilterIterator(new ClassUtils.DuplexIterator(first, second)) {
                Set seen;

                public boolean accept(Object value) {
                    // The set is created on the first value. That value cannot be a repeat, so it
                    // is added without a check.
                    if (seen == null)
                        seen = new HashSet();
                    else {
                        if (seen.contains(value))
                            return false;
                    }
                    seen.add(value);
                    return true;
                }
            };
        }
    }
}
