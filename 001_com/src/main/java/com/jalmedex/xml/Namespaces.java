package com.jalmedex.xml;

import java.util.Iterator;

/**
 * Provides methods for setting up a stack or hierarchy of namespace
 * prefix to uri mappings. It implements the standard methods of keeping
 * track of the parent hierarchy, using this mechanism you should be able
 * to implement a singular method for keeping track of namespaces and
 * provide an exposed interface for other clients to use - turning this
 * into a very efficient way of processing XML as it will get rid of the
 * need for developers to continually implement the algorithms to track
 * namespaces.
 */
public interface Namespaces extends NamespaceLookup {

	/** Clear all namespaces from the given context. This is not recursive. */
	public void clearNamespacePrefixes();

	/** Add a namespace prefix/uri pair to this object. */
	public void addNamespacePrefix(String prefix, String uri);

	/** Map the prefix to the namespace URI. */
	public String setNamespacePrefix(String prefix, String uri);

	/**
	 * Add a namespace prefix to this namespaces object. This will
	 * generate the prefix automatically.
	 *
	 * @param uri the namespace URI to add (creat)
	 * @return the newly generated prefix used
	 */
	public String addNamespacePrefix(String uri);

	/**
	 * Add a namespace prefix to this namespaces object. This will
	 * generate the prefix automatically. If an <code>xmlns</code> attribute
	 * is generated it will be appended (otherwise <code>null</code> should
	 * be passed as a second parameter).
	 *
	 * @param uri the namespace URI to add (creat)
	 * @return the newly generated prefix used
	 */
	public String addNamespacePrefix(String uri, StringBuffer out);

	/** Remove a prefix from this object, optionally searches parents. */
	public String removeNamespacePrefix(String prefix, boolean recurse);

	/**
	 * Given a namespace (URI), get the prefix currently associated with
	 * the uri or associate a newly generated prefix with it and return
	 * that.
	 */
	public String getNamespacePrefixOrAdd(String uri);

	/**
	 * Given a namespace (URI), get the prefix currently associated with
	 * the uri or associate a newly generated prefix with it and return
	 * that. If <code>allowDefaultNS</code> is false then the
	 * default namespace will not be returned. The default namespace should
	 * always be allowed, only use this method is there is a good reason
	 * for not doing so.
	 */
	public String getNamespacePrefixOrAdd(String uri, boolean allowDefaultNS);

	/**
	 * Given a namespace (URI), get the prefix currently associated with
	 * the uri or associate a newly generated prefix with it and return
	 * that. If a new namespace is added then the string value
	 * will be appended (if a non-<code>null</code> value is passed).
	 */
	public String getNamespacePrefixOrAdd(String uri, StringBuffer out);

	/**
	 * Given a namespace (URI), get the prefix currently associated with
	 * the uri or associate a newly generated prefix with it and return
	 * that. If a new namespace is added then the string value
	 * will be appended (if a non-<code>null</code> value is passed).
	 * If <code>allowDefaultNS</code> is false then the
	 * default namespace will not be returned. The default namespace should
	 * always be allowed, only use this method is there is a good reason
	 * for not doing so.
	 */
	public String getNamespacePrefixOrAdd(String uri, StringBuffer out, boolean allowDefaultNS);

	/**
	 * Used to get and set the default namespace for this context.
	 */
	public String getDefaultNamespaceURI();

	/**
	 * Used to get and set the default namespace for this context.
	 */
	public void setDefaultNamespaceURI(String uri);

	/**
	 * Gets the parent namepsace context.
	 *
	 * @return the parent namespace context or <code>null</code> if there is
	 * 	no parent
	 */
	public Namespaces getParentNamespaces();

	/**
	 * Get an iterator over the local namespace IDs.
	 */
	public Iterator getLocalNamespacePrefixes();

	/**
	 * Get an iterator over the namepsace prefixes including parent
	 * contexts.
	 */
	public Iterator getNamespacePrefixes();

	/**
	 * Get the local namespace count.
	 */
	public int getLocalNamespaceCount();
}
