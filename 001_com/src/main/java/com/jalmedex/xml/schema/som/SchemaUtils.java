package com.jalmedex.xml.schema.som;

import com.jalmedex.resource.ResourceKey;
import com.jalmedex.utils.StringUtils;
import com.jalmedex.utils.assertion.Assert;
import com.jalmedex.utils.net.NetUtils;
import com.jalmedex.xml.XmlConstants;
import com.jalmedex.xml.schema.SchemaConstants;
import com.jalmedex.xml.schema.SchemaValidityException;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.xml.namespace.QName;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Class containing static utility methods for use by other classes in the SOM package.
 */
public class SchemaUtils {

    // ---------------------------------------------------------------------
    // Private Fields
    // ---------------------------------------------------------------------

    private static final Set supportedSet = new HashSet();

    // ---------------------------------------------------------------------
    // Static Initializer
    // ---------------------------------------------------------------------
    static {
        // Hash set so isSchemaSupported is a lookup, not an array scan.
        for (int i = 0; i < SchemaConstants.supportedSchemaDefinitions.length; i++) {
            supportedSet.add(SchemaConstants.supportedSchemaDefinitions[i]);
        }
    }

    // ---------------------------------------------------------------------
    // Public Methods
    // ---------------------------------------------------------------------

    public static boolean isSchemaSupported(String uri) {
        return (uri != null && supportedSet.contains(uri));
    }

    /**
     * Takes a list of tag names separated by spaces and returns the equivalent mask
     * built from SchemaConstants.nameMap.  Used to determine derivations, forms, blocks etc.
     * @param tagList - List of tags
     * @param ignoreBits - mask of the tags allowed in the list; also the value
     *                     returned for "#all".
     * @return long - Mask value of the combined tags
     * @throws SchemaValidityException if an unknown or disallowed tag is present.
     */
    public static long getTagMaskFromList(String tagList, long ignoreBits) throws SchemaValidityException {
        // A null or blank list yields 0. StringTokenizer skips runs of whitespace, and a repeated
        // tag just sets its bit again.
        long result = 0;
        if (tagList != null) {
            StringTokenizer st = new StringTokenizer(tagList);
            while (st.hasMoreTokens()) {
                String token = st.nextToken();
                // Once "#all" is seen the result stays ignoreBits, since every accepted tag is
                // already a bit of it.
                if ("#all".equals(token)) {
                    result = ignoreBits;
                } else {
                    Integer value = (Integer) SchemaConstants.nameMap.get(token);
                    if (value == null) {
                        throw new SchemaValidityException(new ResourceKey("xml.schema.som.utils.invalidtag"), new Object[] { token, tagList });
                    }

                    // Bit indexes must be 0 to 63 because shift counts wrap modulo 64. Index 3
                    // gives mask 8.
                    long mask = (1L << value.intValue());

                    if ((ignoreBits & mask) == 0) {
                        throw new SchemaValidityException(new ResourceKey("xml.schema.som.utils.illegaltag"), new Object[] { token, getListFromTagMask(ignoreBits, ", ") });
                    }

                    result |= mask;
                }
            }
        }
        return result;
    }

    /**
     * Convert an index value to the friendly string name.
     * @param idx - index value to convert.
     * @return String - friendly name associated with value.
     */
    public static String getTagFromIndex(int idx) {
        // A single bit never equals the -1 "#all" mask. An index with no name gives "".
        return getListFromTagMask(1L << idx);
    }

    /**
     * Given a mask value, will return the tag names it represents.
     * @param mask - mask containing values.
     * @return String - space separated names
     */
    public static String getListFromTagMask(long mask) {
        return getListFromTagMask(mask, -1, " ");
    }

    /**
     * Given a mask value, will return the tag names it represents.
     * The separator is used as the delimiter between tags.
     * @param mask - mask value
     * @param separator - separator between tags
     * @return String - containing the tags.
     */
    public static String getListFromTagMask(long mask, String separator) {
        return getListFromTagMask(mask, -1, separator);
    }

    /**
     * Given a mask value, will return the tag names it represents.
     * @param mask - mask value
     * @param ignoreMask - mask to base value of #all on.
     * @return String - space separated list of tags.
     */
    public static String getListFromTagMask(long mask, long ignoreMask) {
        return getListFromTagMask(mask, ignoreMask, " ");
    }

    /**
     * Given a mask value, will return a list of tags separated by the value of
     * separator.
     * @param mask - mask containing values to convert
     * @param ignoreMask - mask that is reported as "#all"
     * @param separator - separator character between tags
     * @return String - list of tags associated with mask
     */
    public static String getListFromTagMask(long mask, long ignoreMask, String separator) {
        // Exact equality, not a subset test, so a mask holding only part of ignoreMask is listed
        // name by name.
        if (mask == ignoreMask) {
            return "#all";
        }
        return getListFromMask(SchemaConstants.nameMap, mask, separator);
    }

    /**
     * Will convert the mask into a list of tags found in the Map nameMap.
     * @param nameMap - Map from bit index to tag name
     * @param mask - mask to convert to list of tags
     * @param separator - which delimiter to use
     * @return String - list of the tags
     */
    public static String getListFromMask(Map nameMap, long mask, String separator) {
        String result;
        if (mask == 0) {
            result = "";
        } else {
            StringBuffer sb = new StringBuffer(64);
            String sep = "";
            // exclude shifts before use, so pass i clears bits 0..i, and a change means bit i was
            // set. Mask 10 (1010) reports index 1, then 3, and then mask is 0. Names come out in
            // ascending order and unnamed bits are skipped. After 64 shifts exclude is 0, so even
            // negative masks end.
            long exclude = -1;
            for (int i = 0; mask != 0; ++i) {
                long newmask = (mask & (exclude <<= 1));
                if (newmask != mask) {
                    String tag = (String) nameMap.get(new Integer(i));
                    if (tag != null) {
                        sb.append(sep).append(tag);
                        sep = separator;
                    }
                    mask = newmask;
                }
            }
            result = sb.toString();
        }
        return result;
    }

    /**
     * Obtains a list of valid contents for the contentMask.
     * @param contentMask - mask of valid values
     * @return String - delimited representation of the contentMask.
     */
    public static String expandContentMask(long contentMask) {
        StringBuffer sb = new StringBuffer(256);
        String delim = "";
        long mask = 1;
        int shift = 0;
        // Clears each visited bit and stops when none remain. Mask 5 yields the names of bits 0
        // and 2 joined by "|".
        while (contentMask != 0) {
            if ((contentMask & mask) != 0) {
                String value = (String) SchemaConstants.nameMap.get(new Integer(shift));
                if (value != null) {
                    sb.append(delim).append(value);
                    delim = "|";
                }
            }
            contentMask &= ~mask;
            ++shift;
            mask <<= 1;
        }
        return sb.toString();
    }

    /**
     * Converts form string to boolean isQualified.
     * @param form - either "qualified" or "unqualified"
     * @return boolean - true if qualified - false if unqualified
     * @throws SchemaValidityException - if form is not a valid enumerated value.
     */
    public static boolean isFormQualified(String form) throws SchemaValidityException {
        boolean result;
        if ("unqualified".equals(form)) {
            result = false;
        } else if ("qualified".equals(form)) {
            result = true;
        } else {
            throw new SchemaValidityException(new ResourceKey("xml.schema.som.utils.form"), new Object[] { form });
        }
        return result;
    }

    /**
     * Returns the named decl in the list with the given name, or null.
     * @param name - Name of declaration to look for.
     * @param list - list of options.
     * @return NamedSchemaDecl - last item in the list with the given name.
     */
    public static final NamedSchemaDecl getNamedFromList(QName name, List list) {
        NamedSchemaDecl result = null;
        if (list != null) {
            // Scans from the end, so the last match wins. name must be non-null once the list has
            // items.
            int i = list.size();
            while (--i >= 0) {
                NamedSchemaDecl decl = (NamedSchemaDecl) list.get(i);
                if (name.equals(decl.getName())) {
                    result = decl;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Determines if element passed in is a top level element.
     * @param ownerElement - element representing the declaration to check for "isTopLevel"
     * @return boolean - true if ownerElement is child of schema element.
     */
    public static boolean isTopLevelElement(Element ownerElement) {
        if (ownerElement == null) {
            return false;
        }
        Node parent = ownerElement.getParentNode();
        if (parent == null || parent.getNodeType() == Node.DOCUMENT_NODE) {
            return false;
        }
        // Only the local name is compared. The root, whose parent is the document, is never top
        // level.
        return "schema".equals(parent.getLocalName());
    }

    public static List getReadOnlyList(List list) {
        if (list == null) {
            return Collections.EMPTY_LIST;
        }
        // EMPTY_LIST is returned as-is so identity tests against it, as in changeName and
        // addToList, still work.
        if (list == Collections.EMPTY_LIST) {
            return list;
        } else {
            return Collections.unmodifiableList(list);
        }
    }

    public static List getReadOnlyList(Schema.OrderedSchemaMap map) {
        return (map == null ? Collections.EMPTY_LIST : map.getValueList());
    }

    public static long setMaskBit(long state, boolean readOnly, boolean hasValue, int bitNumber) {
        // Sets the bit unless a value is present and read-only. unsetMaskBit clears it in exactly
        // that case.
        if (!hasValue || !readOnly) {
            state = state | (1L << bitNumber);
        }
        return state;
    }

    public static long unsetMaskBit(long state, boolean readOnly, boolean hasValue, int bitNumber) {
        if (hasValue && readOnly) {
            state = state & ~(1L << bitNumber);
        }
        return state;
    }

    /**
     * Validates an entire list of declarations.
     * @param list - list of declarations to validate
     * @throws SchemaValidityException - if list is invalid.
     */
    public static void validateList(List list) throws SchemaValidityException {
        if (list != null) {
            int i = list.size();
            // Validates last to first, and the first failure stops the rest.
            while (--i >= 0) {
                SchemaDeclBase decl = (SchemaDeclBase) list.get(i);
                decl.validate();
            }
        }
    }

    /**
     * Removes the component from the List - uses object identity to remove object
     * not object equality.
     * @param d - decl to remove
     * @param list - list containing components
     */
    public static void removeComponent(SchemaDeclBase d, List list) {
        if (d != null && list != null) {
            int idx = list.size();
            // Compares by identity from the end, so only the last occurrence is removed and
            // detached.
            while (--idx >= 0) {
                Object o = list.get(idx);
                if (o == d) {
                    list.remove(idx);
                    d.setParent(null);
                    break;
                }
            }
        }
    }

    public static void removeComponent(NamedSchemaDecl d, Schema.OrderedSchemaMap map) {
        if (d != null) {
            map.remove(d);
            d.setParent(null);
        }
    }

    /**
     * Detaches the component from its parent - avoids lots of
     * tedious testing code with NPE guards.
     * @param decl - the component currently being accessed.
     * @param toRemove - the component that is to be removed.
     * @return always null, to be assigned to the field that held toRemove.
     */
    
    static SchemaDeclBase removeComponent(SchemaDeclBase decl, SchemaDeclBase toRemove) {
    	// Returns null so callers write field = removeComponent(this, field), clearing and
    	// detaching in one step.
    	Assert.PreCondition(decl != null, "parent schema item cannot be null");

        if (toRemove != null) {
            toRemove.setParent(null);
        }
        return null;
    }

    /**
     * Gets the basic location for a {@link SchemaDeclBase}, used for validation error
     * messages.
     * @param decl the declaration to generate the location for
     * @return the basic location string
     */
    public static String getSimpleLocation(SchemaDeclBase decl) {
    	SchemaDeclBase parent = decl.getParent();
    	String parentLoc = (parent == null ? "" : parent.getLocation());
        

        Schema schema = decl.getOwningSchema();
        String prefix = schema.getDefinedNamespaces().getPrefixForURI(schema.getSchemaNamespace());        

        // A parent at "/p:a", schema prefix "p" and tag "b" give "/p:a/p:b". A null or empty
        // prefix leaves the tag bare.
        return new StringBuffer()
        	.append(parentLoc)
        	.append("/")
        	.append(StringUtils.isNullOrEmpty(prefix, true) ? "" : new StringBuffer()
        		.append(prefix)
        		.append(":")
        		.toString()
        	).append(SchemaUtils.getTagFromIndex(decl.getTypeIndex()))        	
        	.toString();
    }
    
    /**
     * Calculates the location path for a given {@link SchemaDeclBase}, relative
     * to the other components a list.
     * @param decl the declaration to generate the location string for
     * @param list the list of other declarations
     * @return the location string, or "??" if decl is not in the list
     */
    public static String getLocationFromList(SchemaDeclBase decl, List list) {
    	String tmpLocation = "";
    	int myPos = 0;
    	int similarPos = 0;
    	// myPos is decl's 1-based position among same-type members. similarNamedPos counts
    	// same-type peers sharing its local name.
    	int similarNamedPos = 0;

    	String name = null;
    	if (decl instanceof NamedSchemaDecl) {
    		QName qname = ((NamedSchemaDecl) decl).getName();
    		if (qname != null)
    			name = qname.getLocalPart();
    	}

    	if (list != null) {
    		for (int i = 0; i < list.size(); i++) {
    			SchemaDeclBase dcl = (SchemaDeclBase) list.get(i);
    			// decl is matched by identity. The scan stops at the first same-type peer after
    			// decl, or at decl itself if one came before, and later peers are not counted.
    			if (decl == dcl) {
    				similarPos++;
    				myPos = similarPos;
    				if (similarPos > 1) {
    					break;
    				}
    			} else {
    				if (decl.getTypeIndex() == dcl.getTypeIndex()) {
    					if (name != null && dcl instanceof NamedSchemaDecl) {
    						QName qname = ((NamedSchemaDecl) dcl).getName();
    						if (qname != null && name.equals(qname.getLocalPart()))
    							similarNamedPos++;
    					}
    					similarPos++;
    					if (myPos > 0) {
    						break;
    					}
    				}
    			}
    		}

    		// An absent decl gives "??" without the simple location. The sole member of its type
    		// gets no suffix, and an unshared name gives [@name="x"]; otherwise the position is
    		// used. For [A type T "x", B type U, C type T "y"], C gives [@name="y"], or "[2]" if
    		// unnamed.
    		if (myPos == 0) {
    			return "??";
    		} else if (similarPos == 1) {
    			tmpLocation = "";
    		} else if (name != null && similarNamedPos == 0) {
    			tmpLocation = new StringBuffer().append("[@name=\"").append(name).append("\"]").toString();
    		} else if (similarPos > 1) {
    			tmpLocation = new StringBuffer().append("[").append(myPos).append("]").toString();
    		}
    	}

    	return new StringBuffer()
    		.append(getSimpleLocation(decl))
    		.append(tmpLocation)
    		.toString();
    }


    /**
     * Calculates the location path for a given {@link SchemaDeclBase} which is
     * not currently part of another composite. For example a newly created 
     * {@link XsdElement} or {@link XsdSimpleType}.
     * @param parentDecl the parent to this SchemaDeclBase
     * @param peers the list of peer declarations
     * @param decl the declaration to generate the location path for
     * @return the location string
     */
    public static String getLocationOfUnconnectedComponent(SchemaDeclBase parentDecl, List peers, final SchemaDeclBase decl) {
    	try {
    		List list = new ArrayList();
    		if (peers != null) {
    			list.addAll(peers);
    		}

    		// An anonymous decl under parentDecl with decl's type index, appended last, gets the
    		// location decl would have after its peers. It is not a NamedSchemaDecl, so it gets
    		// either no suffix or a position: two same-type peers give "[3]".
    		SchemaDeclBase dummy = new SchemaDeclBase(decl.getOwningSchema(), parentDecl) {
    			public int getTypeIndex() {
    				return decl.getTypeIndex();
    			}

    			public long getContentAllowMask(boolean hasDefaults) {
    				return decl.getContentAllowMask(hasDefaults);
    			}

    			public void validate() throws SchemaValidityException {
    				decl.validate();
    			}

    			public void accept(XsdVisitor visitor) throws SchemaValidityException {
    				decl.accept(visitor);
    			}

    			void nameChanged(int index, QName oldName, QName newName) { }

    			void targetNamespaceChanged(String oldNS, String newNS) { }
    		};

    		list.add(dummy);
    		return getLocationFromList(dummy, list);
    	} catch (Throwable t) {
    		throw sneakyThrow(t);
    	}
    }

    /**
     * Get the schema location from a schema.
     * @param schema the Schema
     * @return the schema location
     */
    public static String getSchemaLocation(Schema schema) {
    	return (schema == null || schema.getLoadedFromLocation() == null ? "(unknown)" : schema.getLoadedFromLocation());
    }

    public static String getTargetNS(SchemaDeclBase decl) {
    	if (decl == null)
    		return "";
    	return StringUtils.normalizeToEmpty(decl.getTargetNamespaceUri(), false);
    }

    /**
     * Determines the base {@link URL} of the current {@link SchemaDeclBase}.
     * The method searches up the tree of {@link SchemaDeclBase}s until it finds the parent
     * schema, applying any xml:base attributes on the way.
     * @param decl the declaration to find the base URL for
     * @return the base url, null if there is none.
     */
    public static URL getXMLBase(SchemaDeclBase decl) throws MalformedURLException {
    	if (decl == null)
    		return null;
    	URL url = null;
    	// 26 is the type index of the schema declaration
    	boolean isSchema = decl.getTypeIndex() == SchemaConstants.INDEX_SCHEMA;
    	// The parent's base comes first so this level's xml:base applies on top of it. Recursion
    	// stops at the schema, whose load location is the starting base.
    	if (!isSchema && decl.getParent() != null) {
    		url = getXMLBase(decl.getParent());
    	}
    	if (isSchema) {
    		Schema schema = (Schema) decl;
    		String loadedFrom = schema.getLoadedFromLocation();
    		if (loadedFrom != null) {
    			try {
    				// A load location that is not a URL leaves the base null, and xml:base is then
    				// resolved against null.
    				url = new URL(loadedFrom);
    			} catch (MalformedURLException e) {
    				// not a URL; leave the base unset
    			}
    		}
    	}
    	String xmlbase = decl.getOtherNSAttribute(XmlConstants.QNAME_XMLBASE);

    	if (xmlbase != null) {
    		url = NetUtils.getURL(url, xmlbase);
    	}
    	return url;
    }

    // ---------------------------------------------------------------------
    // Package Methods
    // ---------------------------------------------------------------------

    static void changeName(List list, int typeIndex, QName oldName, QName newName) throws SchemaValidityException {
        if (list == null || list == Collections.EMPTY_LIST) {
            return;
        }
        Iterator iter = list.iterator();
        while (iter.hasNext()) {
            SchemaDeclBase decl = (SchemaDeclBase) iter.next();
            decl.nameChanged(typeIndex, oldName, newName);
        }
    }

    static QName changeName(QName toChange, QName oldName, QName newName) {
        if (toChange == null) {
            return null;
        }
        // QName equality ignores the prefix.
        if (toChange.equals(oldName)) {
            return newName;
        }
        return toChange;
    }

    static List addToList(List l, Object item) {
        return addToList(l, item, Integer.MAX_VALUE);
    }

    static List addToList(List l, Object item, int position) {
        // The shared EMPTY_LIST cannot be added to, so it is swapped for a new ArrayList. Callers
        // must keep the returned list.
        l = (l == Collections.EMPTY_LIST ? new ArrayList() : l);
        // A negative position, or one at or past the end, appends, so Integer.MAX_VALUE always
        // appends.
        if (position < 0 || position >= l.size()) {
            l.add(item);
        } else {
            l.add(position, item);
        }
        return l;
    }

    // ---------------------------------------------------------------------
    // Package Fields
    // ---------------------------------------------------------------------

    /** The Static Prefix assigned to decl without names */
    static final String PREFIX_ANON = "__anon";

    // ---------------------------------------------------------------------
    // StaticMethods
    // ---------------------------------------------------------------------

    public static XsdElement getElementByName(SchemaManager manager, QName eltName)
    {
    	// Null input, a missing schema or element, and a SchemaValidityException all give null.
    	if ((manager == null) || (eltName == null)) return null;
    	
    	try
    	{
    	    Schema s = manager.getSchema(eltName.getNamespaceURI());
    	    if(s == null)
    	    {
    	        return null;
    	    }
    	    
    		return s.getElement(eltName.getLocalPart());
    	}
    	catch (SchemaValidityException e)
    	{
    		return null;
    	}    	
    }

    public static XsdSchemaType getElementType(SchemaManager manager, QName eltName)
    {
    	XsdElement elt = getElementByName(manager, eltName);
    	if (elt != null)
    	{    		
    		try
    		{
    			return elt.getType();
    		}
    		catch (SchemaValidityException e)
    		{
    		}    	
		}
		
		return null;
    }

    /**
     * Rethrows any throwable without wrapping it, even checked ones.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to T is erased, so the original throwable is thrown unchanged.
        // Callers infer an unchecked T and need no throws clause.
        throw (T) thrown;
    }
}
