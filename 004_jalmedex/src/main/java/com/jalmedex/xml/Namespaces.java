package com.jalmedex.xml;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.StringUtils;
import com.jalmedex.utils.collections.CollectionsFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Maintains the prefix to namespace mappings in a document.
 * <p>
 * This class is <em>not</em> thread-safe.
 * </p>
 */
public class Namespaces implements NamespaceLookup, Cloneable
{
  /**
   * prefixMap and uriMap stay null until the first prefix is added and are then created together,
   * which is why some methods check only prefixMap before using both.
   */
  private static final I18NHelper resources = I18NHelper.getInstance( Namespaces.class );
  private static final Logger logger = LogControl.getLogger( Namespaces.class );

  /** base name for generated namespace prefixes; all generated namespaces have the form "cc[n]" */
  private static final String NAMESPACE_PREFIX = "cc";

  /** prefix to namespace definitions */
  private Map/*<String,String>*/ prefixMap;

  /** namespace to prefix definitions */
  private Map/*<String,String>*/ uriMap;

  /**
   * when adding new namespace prefixes, the existing hierarchy of namespaces
   * are used to resolve existing mappings. For example, if a prefix is
   * already registered for a namespace URI, then all new namespaces
   * at the current level <em>and below</em> will honour this fact.
   */
  protected Namespaces parent;

  /** counter used to generate unique namespace prefixes */
  private int nsNum = 1;


  /** default ctor */
  public Namespaces()
  {
  }


  /**
   * Constructs a Namespaces object with a default namespace URI.
   * @param nsUri default namespace URI.
   */
  public Namespaces(String nsUri)
  {
    setDefaultNamespaceURI(nsUri);
  }


  /**
   * Constructs a Namespaces object with a parent Namespaces object.
   */
  public Namespaces(Namespaces parent)
  {
    setParentNamespaces(parent);
  }


  /**
   * Removes all namespace prefixes from this object. If there is a parent set for this 
   * Namespaces object, then it will be removed.
   */
  public void clearNamespacePrefixes()
  {
    // Also drops the parent and restarts generated prefixes at cc1; maps that exist are emptied,
    // not released.
    parent = null;
    nsNum = 1;

    if(uriMap != null)
      uriMap.clear();

    if(prefixMap != null)
      prefixMap.clear();
  }


  /**
   * Registers a namespace prefix for a namespace. If the prefix is an empty String or null,
   * the default namespace is set. A mapping inherited from a parent namespace is overridden.
   * If the prefix is already registered at this level an IllegalArgumentException is thrown;
   * setNamespacePrefix() should be used instead to replace it.
   * @param prefix prefix of the namespace.
   * @param ns namespace for the prefix.
   */
  public void addNamespacePrefix(String prefix, String ns)
  {
    // A null prefix becomes "", the key for the default namespace.
    prefix = StringUtils.normalizeToEmpty(prefix, false);

    // On the first mapping at this level the maps are empty, so no duplicate check is needed; this
    // path returns before logging. Later, a prefixed mapping always takes over the URI's entry in
    // uriMap, while the default prefix gets it only if the URI has no entry yet.
    if(prefixMap == null) {
      initMaps();  // lazy init of maps
      // bootstrap namespace prefixes
      prefixMap.put(prefix, ns);
      uriMap.put(ns, prefix);
      return;
    } else {
      // disallow duplicate prefixes at the same level
      if(prefixMap.get(prefix) != null) {
        // This throws even when the URI is the same; setNamespacePrefix replaces a prefix instead.
        throw new IllegalArgumentException(resources.msg("xml.namespaces.dupprefix", prefix));
      } else {
        // update prefix->namespace mapping
        prefixMap.put(prefix, ns);

        // If prefix is not the empty string or there is no entry in the uri map
        // then update the URI map.
        if((!"".equals(prefix)) || uriMap.get(ns) == null)
          uriMap.put(ns, prefix);
      }
    }
    if(logger.isDebugEnabled())
      logger.debug("adding xmlns def: " + prefix + "=" + ns);
  }


  /**
   * Sets a namespace prefix for a namespace. Any existing mappings for the prefix
   * will be removed and replaced with the new one.
   * @param prefix prefix of the namespace.
   * @param ns namespace for the prefix.
   * @return namespace removed.
   */
  public String setNamespacePrefix(String prefix, String ns)
  {
    String result = null;
    prefix = StringUtils.normalizeToEmpty(prefix, false);

    // Only this level is searched, so a parent's mapping for the prefix is shadowed, not deleted.
    result = removeNamespacePrefix(prefix, false);

    // overwrite with delta mapping
    if(ns != null)
      addNamespacePrefix(prefix, ns);

    // Returns the URI removed from this level, or null. A null ns leaves the prefix unmapped here,
    // so lookups fall through to the parent.
    return result;
  }


  /**
   * Generates a <em>new</em> namespace prefix for the namespace. 
   * @param ns namespace to associate prefix with.
   * @return namespace prefix.
   */
  public String addNamespacePrefix(String ns)
  {
    return addNamespacePrefix(ns, (StringBuffer) null);
  }


  /**
   * Generates a <em>new</em> namespace prefix for the namespace. 
   * @param ns namespace to associate prefix with.
   * @param xmlnsDecl xml namespace declaration that will point out the new prefix.
   * @return namespace prefix.
   */
  public String addNamespacePrefix(String ns, StringBuffer xmlnsDecl)
  {
    // Numbers come from the root of the parent chain, so they are unique across all levels that
    // share it; e.g. cc1 at the child, then cc2 at the parent.
    String prefix = getUniqueNamespacePrefix();
    addNamespacePrefix(prefix, ns);

    // Written with no leading space, e.g. xmlns:cc1="urn:a".
    if(xmlnsDecl != null)
      xmlnsDecl.append("xmlns:").append(prefix).append("=\"").append(ns).append("\"");

    return prefix;
  }


  /**
   * Removes the namespace prefix declaration for the prefix passed.
   * @param prefix namespace prefix that need to be removed.
   * @param recurse true to recurse to parents to remove prefix, false for first match.
   * @return namespace that was removed.
   */
  public String removeNamespacePrefix(String prefix, boolean recurse)
  {
    String result = null;

    if (prefixMap != null) {
      prefix = StringUtils.normalizeToEmpty(prefix, false);

      // find current mapping and remove
      result = (String) prefixMap.remove(prefix);

      if (result != null) {
        // update the uri map, ensuring that we maintain the non-empty prefix integrity
        Object actual = uriMap.remove(result);

        // If uriMap pointed to a different prefix, that prefix still owns the URI and its entry is
        // put back.
        if (!prefix.equals(actual))
          uriMap.put(result, actual);
        else if (!"".equals(prefix)) {
          // we need to walk the prefix map to find another result, if one exists
          String t, u;
          // When a non-empty prefix is removed, the first other prefix at this level mapped to the
          // same URI takes over, and this can be the default prefix.
          Iterator iter = prefixMap.keySet().iterator();
          while (iter.hasNext()) {
            t = (String) iter.next();
            u = (String) prefixMap.get(t);
            if (result.equals(u)) {
              uriMap.put(result, t);
              break;
            }
          }
        }
      }
    }

    // The search goes up only when nothing was removed here, so at most one level loses a mapping.
    if (result == null && recurse && parent != null) {
      // If namespace still null and recurse request to current ns 
      result = parent.removeNamespacePrefix(prefix, true);
    }

    return result;
  }


  /**
   * Gets the namespace URI for the prefix. If a namespace declaration for
   * the prefix could not be found, it queries its parent (if present) to
   * resolve the request.
   * @param prefix namespace prefix to retrieve URI for.
   * @return namespace URI for the prefix.
   */
  public String getNamespaceURI(String prefix)
  {
    return getURIForPrefix(prefix);
  }


  /**
   * Gets the namespace URI for the prefix. If a namespace declaration for
   * the prefix could not be found, it queries its parent (if present) to
   * resolve the request.
   * @param prefix namespace prefix to retrieve URI for.
   * @return namespace URI for the prefix.
   */
  public String getURIForPrefix(String prefix)
  {
    prefix = StringUtils.normalizeToEmpty(prefix, false);

    String ns = prefixMap == null ? null : (String) prefixMap.get(prefix);

    // The built-in xml and xmlns prefixes are used only at the root, after every level's map has
    // failed, so an explicit declaration wins.
    if(ns == null) {
      if(parent == null) {
        if("xml".equals(prefix)) {
          ns = "http://www.w3.org/XML/1998/namespace";
        } else if("xmlns".equals(prefix)) {
          ns = "http://www.w3.org/2000/xmlns/";
        }
      } else {
        ns = parent.getURIForPrefix(prefix);
      }
    }

    return ns;
  }


  /**
   * Gets the namespace prefix associated with the namespace URI. If NOT FOUND,
   * returns null. If a namespace declaration for the URI could not be found, it 
   * queries its parent (if present) to resolve the request. This method maps to 
   * namespace declarations, so the default namespace will be returned if it has 
   * mapped to the namespace URI argument.
   * @param ns namespace URI to retrieve prefix for.
   * @return namespace prefix for the URI.
   */
  public String getNamespacePrefix(String ns)
  {
    return getPrefixForURI(ns);
  }


  /**
   * Gets the namespace prefix associated with the namespace URI. If NOT FOUND,
   * returns null. If a namespace declaration for the URI could not be found, it 
   * queries its parent (if present) to resolve the request. This method maps to 
   * namespace declarations, so the default namespace will be returned if it has 
   * mapped to the namespace URI argument.
   * @param namespaceURI namespace URI to retrieve prefix for.
   * @return namespace prefix for the URI.
   */
  public String getPrefixForURI(String namespaceURI)
  {
    String prefix = uriMap == null ? null : (String) uriMap.get(namespaceURI);

    // This mirrors getURIForPrefix: the built-in URIs are answered only at the root, after every
    // level has missed.
    if(prefix == null) {
      if(parent == null) {
        if("http://www.w3.org/XML/1998/namespace".equals(namespaceURI)) {
          prefix = "xml";
        } else if("http://www.w3.org/2000/xmlns/".equals(namespaceURI)) {
          prefix = "xmlns";
        }
      } else {
        prefix = parent.getPrefixForURI(namespaceURI);
      }
    }

    return prefix;
  }


  /**
   * Gets the namespace prefix for the namespace, specifically targeting a 
   * non-default namespace. If the namespace can only be resolved as the 
   * default namespace (i.e - xmlns= declaration), <code>null</code> is
   * returned.
   * @param namespaceURI namespace URI to retrieve prefix for.
   * @return namespace prefix for the URI.
   */
  public String getNonDefaultPrefixForURI(String namespaceURI)
  {
    String result = uriMap == null ? null : (String)uriMap.get(namespaceURI);

    // An empty result means the URI is only the default namespace here, so the parent is asked for
    // a prefixed mapping. The built-in xml and xmlns mappings are never returned.
    if (StringUtils.isNullOrEmpty(result, false)) {
      if (parent != null)
        return parent.getNonDefaultPrefixForURI(namespaceURI);
      else
        return null;
    } else
      return result;
  }


  /**
   * Gets the prefix associated with the namespace, or generates a <em>new</em> prefix
   * and associates it with the namespace if a prefix cannot be found. 
   * @param ns namespace to lookup prefix for.
   * @return namespace prefix.
   */
  public String getNamespacePrefixOrAdd(String ns)
  {
    return getNamespacePrefixOrAdd(ns, true);
  }


  /**
   * Gets the prefix associated with the namespace, or generates a <em>new</em> prefix
   * and associates it with the namespace if a prefix cannot be found. 
   * @param ns namespace to lookup prefix for.
   * @param allowDefaultNS true to allow the search for the ns to pick the prefix
   * if the namespace is mapped to the default namespace.
   * @return namespace prefix.
   */
  public String getNamespacePrefixOrAdd(String ns, boolean allowDefaultNS)
  {
    return getNamespacePrefixOrAdd(ns, null, allowDefaultNS);
  }


  /**
   * Gets the prefix associated with the namespace, or generates a <em>new</em> prefix
   * and associates it with the namespace if a prefix cannot be found. 
   * @param ns namespace to lookup prefix for.
   * @param xmlnsDecl if not NULL, gets populated with the xmlns declaration that needs to be
   * written out with the prefix.
   * @return namespace prefix.
   */
  public String getNamespacePrefixOrAdd(String ns, StringBuffer xmlnsDecl)
  {
    return getNamespacePrefixOrAdd(ns, xmlnsDecl, true);
  }


  /**
   * Gets the prefix associated with the namespace, or generates a <em>new</em> prefix
   * and associates it with the namespace if a prefix cannot be found. 
   * @param ns namespace to lookup prefix for.
   * @param xmlnsDecl if not NULL, gets populated with the xmlns declaration that needs to be
   * written out with the prefix.
   * @param allowDefaultNS when <em>false</em> will force the method to return a non-default prefix.
   * @return namespace prefix.
   */
  public String getNamespacePrefixOrAdd(String ns, StringBuffer xmlnsDecl, boolean allowDefaultNS)
  {
    String prefix = getPrefixForURI(ns);

    // A default-namespace result "" counts as missing when allowDefaultNS is false. The new prefix
    // is added at this level.
    if(prefix == null || ((prefix.length() == 0) && !allowDefaultNS)) {
      prefix = addNamespacePrefix(ns, xmlnsDecl);
    }

    return prefix;
  }


  /**
   * Gets the default namespace URI registered at this level (or above, if any).
   * @return default namespace or null if not present.
   */
  public String getDefaultNamespaceURI()
  {
    String ns = prefixMap == null ? null : (String) prefixMap.get("");

    // An empty default URI, from xmlns="", reports null and stops the search, so a child can
    // undeclare its parent's default namespace.
    if("".equals(ns)) {
      ns = null;
    } else if(ns == null && parent != null) {
      ns = parent.getDefaultNamespaceURI();
    }

    return ns;
  }


  /**
   * Sets the default namespace URI for these namespaces. If the argument
   * passed in is null, the default namespace is cleared.
   * @param nsUri default namespace URI.
   */
  public void setDefaultNamespaceURI(String nsUri)
  {
    // Null clears only this level's default; the parent's default then shows through again.
    setNamespacePrefix("", nsUri);
  }


  /**
   * Gets the parent Namespaces for this Namespaces. Note that there is 
   * NO default parent.
   * @return parent for this object, or null if not present.
   */
  public Namespaces getParentNamespaces()
  {
    return parent;
  }


  /**
   * Sets the parent Namespaces for this object. Note that there is NO 
   * default parent so a parent can be <em>explicitly<em> set.
   * @param parent namespace parent.
   */
  public void setParentNamespaces(Namespaces parent)
  {
    this.parent = parent;
  }


  /**
   * Returns an iterator over all the namespace prefixes visible at this point. The results includes
   * the prefixes registered at the current level, and all parents. This method will return an
   * empty iterator if no namespace prefixes are defined.
   * @return an iterator over all namespace prefixes visible at this point.
   */
  public Iterator getNamespacePrefixes()
  {
    return getNamespacePrefixes(true);
  }


  /**
   * Returns an iterator over all the namespace prefixes visible at this point. The results includes
   * the prefixes registered at the current level, and all parents. This method will return an
   * empty iterator if no namespace prefixes are defined.
   * @param includeParents true includes namespaces from parents, false does not.
   * @return an iterator over all namespace prefixes visible at this point.
   */
  public Iterator getNamespacePrefixes(boolean includeParents)
  {
    if(!includeParents || parent == null) {
      return prefixMap == null ? Collections.EMPTY_LIST.iterator() :
        prefixMap.keySet().iterator();
    }

    // otherwise search to the very top of the namespace stack and work down,
    // resolving to the most 'current' mapping of prefix->namespace mapping
    Map result    = new HashMap();
    List scopes   = new ArrayList();
    Namespaces ns = this;
    int i;

    // form list of namespace scopes
    do {
      scopes.add(ns);
    } while((ns = ns.getParentNamespaces()) != null);

    // iterate in order of highest namespace, to lowest, adding to map
    for(i = scopes.size(); --i >= 0;) {
      ns = (Namespaces) scopes.get(i);
      if(ns.prefixMap != null)
        result.putAll(ns.prefixMap);
    }

    return result.keySet().iterator();
  }


  /**
   * Gets the number of locally-set namespace prefixes.
   * @return namespace entries at this level.
   */
  public int getLocalNamespaceCount()
  {
    return prefixMap == null ? 0 : prefixMap.size();
  }


  /**
   * Generates a new *unique* prefix mapping for a namespace.
   * @see #NAMESPACE_PREFIX
   */
  protected String getUniqueNamespacePrefix()
  {
    // Only the root's counter advances, so nsNum on a non-root level stays unused. Prefixes already
    // visible at this level are skipped.
    String prefix;
    do {
      prefix = parent == null ? NAMESPACE_PREFIX + (nsNum++) : parent.getUniqueNamespacePrefix();
    } while(getURIForPrefix(prefix) != null);
    return prefix;
  }


  /** creates the maps */
  private void initMaps()
  {
    prefixMap = CollectionsFactory.createMap(11);
    uriMap = CollectionsFactory.createMap(11);
  }


  public Object clone()
  {
    try {
      // The maps are copied, so adding to the clone leaves this object unchanged. The parent is
      // shared, and nsNum is copied as it stands.
      Namespaces clone = (Namespaces) super.clone();

      // bootstrap namespace mappings
      if(prefixMap != null)
        clone.prefixMap = CollectionsFactory.createMap(11, prefixMap);

      if(uriMap != null)
        clone.uriMap = CollectionsFactory.createMap(11, uriMap);

      // reference parent
      clone.parent = parent;
      return clone;
    } catch(CloneNotSupportedException e) {
      // Cannot happen, since this class implements Cloneable.
      throw new InternalError("failed to clone Namespaces: " + e.getMessage());
    }
  }

}
