package com.jalmedex.xml;

import com.jalmedex.utils.StringUtils;
import com.jalmedex.utils.collections.CollectionsFactory;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

/**
 * Implementation of Namespaces that may be used to keep track of the namespace
 * context up and down a stack of XML elements or tags (or nodes in a tree).
 */
public class NamespaceContext
        extends AbstractNamespaces
        implements Cloneable
{
	/**
	 * Create an empty namespace context, no default namespace and no
	 * parent context.
	 */
	public NamespaceContext(){
		// No parent searching here, so a parent assigned later through setParentNamespaces is not
		// consulted by getURIForPrefix or getPrefixForURI.
		super(false);
	}

	/**
	 * Create an empty context with a default namespace. Generally most XML
	 * documents descend naturally from a root tag that defines the default
	 * namespace.
	 *
	 * @param defaultNamespace the value of the default namespace e.g.
	 *      "http://schemas.vendor.example/workflow"
	 */
	public NamespaceContext(String defaultNamespace){
		super(true);
		setDefaultNamespaceURI(defaultNamespace);
	}

	/**
	 * Create a context with the given parent namespaces.
	 */
	public NamespaceContext(Namespaces parent) {
		super(true);
		this.parent = parent;
 	}

	////////////////////////////////////////////////////////////////////////////

	// standard context for finding the namespace mapping
	private Map prefixMap;

	// reverse look up
	private Map uriMap;

	// context the namespace map belongs to
	protected Namespaces parent;

	////////////////////////////////////////////////////////////////////////////

	/**
	 * Clear all namespace prefixes and create this object as if it were a new
	 * object that had just been created using the default constructor. Note
	 * that this will also clear any parent information.
	 */
	public void clearNamespacePrefixes(){
		// The parent is dropped as well, so later lookups see only new local mappings and the
		// fixed xml and xmlns ones.
		parent = null;
		if(uriMap != null)
			uriMap.clear();
		if(prefixMap != null)
			prefixMap.clear();
	}

	/** Implementation that removes the namespace prefix from the current map. */
	public String removeNamespacePrefix(String prefix, boolean recurse){
		String result = null;
		if(prefixMap != null) {
			// Normalised the same way as in getURIForPrefix, so the key matches entries written
			// through either path.
			prefix = StringUtils.normalizeToEmpty(prefix, false);
			result = (String)prefixMap.remove(prefix);
			if(result != null) {
				// If this prefix was the only one mapped to the URI, now there
				// won't be a prefix and we need to set it to a different prefix
				Object actual = uriMap.remove(result);
				if(!prefix.equals(actual)) {
					uriMap.put(result, actual); // oops, not what we thought
				} else {
					// Search for another prefix
					for(Iterator iter = prefixMap.keySet().iterator();
					        iter.hasNext();)
					{
						String t = (String)iter.next();
						String u = (String)prefixMap.get(t);
						if(result.equals(u)) {
							uriMap.put(result, t);
							break;
						}
					}
				}
			}
		}
		// The parent is asked only when nothing was removed locally.
		if(result == null && recurse && parent != null) {
			result = parent.removeNamespacePrefix(prefix, true);
		}
		return result;
	}

	/** Implementation that adds the namespace prefix to the current map. */
	public String setNamespacePrefix(String prefix, String uri){
		// Both maps are created together, so uriMap is non-null whenever prefixMap is, and
		// removeNamespacePrefix relies on that.
		if(prefixMap == null) {
			initMaps();
		}
		if(prefix == null)
			prefix = "";
		String result = removeNamespacePrefix(prefix, false);
		prefixMap.put(prefix, uri);
		// The reverse map keeps the most recent prefix for a URI. Example: setting a and then b to
		// urn:x makes the reverse lookup of urn:x give b.
		uriMap.put(uri, prefix);
		return result;
	}

	/** Implementation that checks the namespace prefix map for the requested
	 * entry. */
	protected String getURIForPrefix(String prefix, boolean searchParents){
		prefix = StringUtils.normalizeToEmpty(prefix, false);
		String uri = (prefixMap == null) ? null
				: (String)prefixMap.get(prefix);
		if(uri == null && searchParents && parent != null) {
			// We assume that the method does not know about it's own default
			// namespace if it has one it encloses it
			uri = parent.getURIForPrefix(prefix);
		}
		return uri;
	}

	/** Implementation that checks the namespace prefix map for the requested
	 * entry. */

	protected String getPrefixForURI(
			String uri, boolean searchParents, boolean allowDefault)
	{
		String prefix = (uriMap == null) ? null : (String)uriMap.get(uri);
		// A default-namespace hit is discarded when allowDefault is false, and the lookup
		// continues as if nothing was found.
		if(prefix == null || (!allowDefault && "".equals(prefix))) {
			// The fixed xml and xmlns answers are given only by a root context. Nested contexts
			// reach them through their parent.
			if(parent == null) {
				if("http://www.w3.org/XML/1998/namespace".equals(uri)) {
					prefix = "xml";
				} else if("http://www.w3.org/2000/xmlns/".equals(uri)) {
					prefix = "xmlns";
				} else {
					prefix = null;
				}
			} else {
				prefix = null;
				if(searchParents) {
					// We assume that the method does not know about it's own
					// default namespace if it has one it encloses it
					prefix = allowDefault ? parent.getPrefixForURI(uri)
							: parent.getNonDefaultPrefixForURI(uri);
				}
			}
		}
		return prefix;
	}

	/**
	 * Returns a reference to the parent namespaces if there is one or
	 * <code>null</code> if there isn't one.
	 */
	public Namespaces getParentNamespaces()
	{
		return parent;
	}

	/**
	 * Allow clients to set the parent context in the namespace mapping,
	 * efficient way to look up parents without having to create a full
	 * hierarchy.
	 *
	 * @param parent the parent context
	 */
	public void setParentNamespaces(NamespaceContext parent)
	{
		this.parent = parent;
	}

	public Iterator getLocalNamespacePrefixes() {
		if(prefixMap == null)
			return Collections.EMPTY_LIST.iterator();
		else
			return prefixMap.keySet().iterator();
	}

	public int getLocalNamespaceCount()
	{
		return (prefixMap == null) ? 0 : prefixMap.size();
	}

	private void initMaps(){
		prefixMap = CollectionsFactory.createMap(11);
		uriMap = CollectionsFactory.createMap(11);
	}

	///////////////////////////////////////////////////////////////////////////

	/**
	 * Implementation of the clone method, needs to do a deep copy.
	 */
	public Object clone() {
        try {
            // Object.clone also copies searchParents and the prefix counter, so the clone
            // generates the same next prefix names as the original, but into its own maps.
            NamespaceContext clone = (NamespaceContext)super.clone();
			// Standard deep copy
			if(prefixMap != null)
				clone.prefixMap = CollectionsFactory.createMap(
						11, prefixMap);
			if(uriMap != null)
				clone.uriMap = CollectionsFactory.createMap(
						11, uriMap);
			// Shallow copy of parent because we don't want to make multiple
			// copies of all the parent contexts
			clone.parent = parent;
			return clone;
        } catch(CloneNotSupportedException e) {
            throw new InternalError("failed to clone Namespaces: " +
                    e.getMessage());
        }
	}
}
