/*
 * Static helpers for the schema object model. Tag lists convert to and from long bit masks, where
 * each bit position is an index in SchemaConstants.nameMap, which maps names to Integer indices
 * and indices back to names. One shared counter produces anonymous component names, and a common
 * prefix lets those names be recognized later. Removal helpers clear a component's parent link
 * once it leaves a list, map or parent. Location strings join the parent's getLocation() result, a
 * namespace prefix, the tag name and, for repeated siblings of the same type, a 1-based position.
 */
package com.jalmedex.xml.schema.som;

import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.StringUtils;
import com.jalmedex.utils.assertion.Assert;
import com.jalmedex.xml.schema.SchemaConstants;
import com.jalmedex.xml.schema.SchemaValidityException;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import javax.xml.namespace.QName;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This class encapsulates useful static methods for
 * processing schema.
 *
 */
public class SchemaUtils {

	private static final I18NHelper resources = I18NHelper.getInstance(SchemaUtils.class);

    /**
     * Every specific anonymous prefix starts with this one, so isAnonymousName recognizes all of
     * them with a single startsWith.
     */
    static final String PREFIX_ANON = "__anon";

	private static final String PREFIX_ANON_ATTRIBUTE = PREFIX_ANON + "_attr";
	private static final String PREFIX_ANON_TYPE = PREFIX_ANON + "_type";
	private static final String PREFIX_ANON_GROUP = PREFIX_ANON + "_group";
	private static final String PREFIX_ANON_ELEMENT = PREFIX_ANON + "_elem";
	private static final String PREFIX_ANON_ATTRGROUP = PREFIX_ANON + "_attrgroup";

	/**
	 * One counter serves every type and is never reset, so an attribute followed by a type yields
	 * "__anon_attr0" and then "__anon_type1".
	 */
	private static int anonymousIndex = 0;
	
	/**
	 * Filled once by the static block below and only read afterwards.
	 */
	private static final Set supportedSet = new HashSet();
	
	static {
		for (int i = 0; i < SchemaConstants.supportedSchemaDefinitions.length; i++) {
			supportedSet.add(SchemaConstants.supportedSchemaDefinitions[i]);
		}
	}
	
	public static boolean isSchemaSupported(String namespaceHint) {
		// A null hint is reported as unsupported.
		return (namespaceHint != null) && supportedSet.contains(namespaceHint);
	}
	
	/**
	 * 
	 * @param attributeValue
	 * @param validMask
	 * @return
	 * @throws SchemaValidityException
	 */
	public static long getTagMaskFromList(String attributeValue, long validMask) throws SchemaValidityException {
		
		// A null attribute value yields 0, which means no tags.
		long resultMask = 0;

        if (attributeValue != null) {
        	
        	// Tokens are split on whitespace.
        	StringTokenizer tab = new StringTokenizer(attributeValue);
            while (tab.hasMoreTokens()) {
            	String token = tab.nextToken();
            	if ("#all".equals(token)) {
            		// "#all" replaces the whole result, so any tags listed before it are absorbed
            		// into validMask.
            		resultMask = validMask;
            	} else {
	                Integer key = (Integer)SchemaConstants.nameMap.get(token);
	                if (key != null) {
	                    // The tag's nameMap index gives the bit position, so index 3 gives mask 8.
	                    long mask = 1L<<key.intValue();
	                    // A known tag whose bit is outside validMask throws invalidtag, and an
	                    // unknown token throws invalidattr.
	                    if ((validMask & mask) != 0) {
	                        resultMask |= mask;
	                    } else {
			    // element tag is OK but not for this value
	                        throw new SchemaValidityException(resources.msg("xml.schema.som.utils.invalidtag", token));
	                    }
	                } else {
			    // element tag is not even valid
	                    throw new SchemaValidityException(resources.msg("xml.schema.som.utils.invalidattr", token, attributeValue));
	                }
            	}
            } // while
        }

        return resultMask;
	}
	
	public static String getTagFromIndex(int index) {
		// Passing -1 as maskcheck allows every bit, and a single bit never equals -1, so the
		// result is the tag name, or "" when the index has no name.
		return getListFromTagMask(1L << index);
	}
	
	public static String getListFromTagMask(long tagmask) {
		return getListFromTagMask(tagmask, -1L, " ");
	}
	
	public static String getListFromTagMask(long tagmask, String separator) {
		return getListFromTagMask(tagmask, -1L, separator);
	}
	
	public static String getListFromTagMask(long tagmask, long maskcheck) {
		return getListFromTagMask(tagmask, maskcheck, " ");
	}
	
	public static String getListFromTagMask(long tagmask, long maskcheck, String delimiter) {
		
		// every bit of tagmask must also be set in maskcheck
		if ((tagmask & maskcheck) == tagmask) {

			// An empty mask gives "" before the "#all" check, so 0 never becomes "#all".
			if (tagmask == 0) {
				return ("");
			} else if (tagmask == maskcheck) {	// all values are set, that is all bits are set
				return "#all";
			}
			
			StringBuffer stringbuff = new StringBuffer(64);
	
			// At step i the mask has bits 0..i cleared, so ANDing differs from tagmask exactly
			// when bit i is set. For tagmask 0b101: at i=0 it emits tag 0 and leaves 0b100; at i=1
			// nothing changes; at i=2 it emits tag 2 and leaves 0, which ends the loop.
			long mask = -2;	// all bits set, minus the low order bit
			String seperatorstring = "";
			for (int i = 0; tagmask != 0; i++) {
				long andresult = (tagmask & mask);
				if (andresult != tagmask) {
					/* get tag from the index */
					String tagname = (String)SchemaConstants.nameMap.get(new Integer(i));
					// Indices with no name are skipped without adding a separator.
					if (tagname != null) {
						stringbuff.append(seperatorstring).append(tagname);
						seperatorstring = delimiter;
					}
					tagmask = andresult;
				} else {
					tagmask = andresult;
				}
				mask <<= 1;
			}
			return (stringbuff.toString());
		} else {
			// Any tagmask bit that is not set in maskcheck is rejected.
			throw new IllegalArgumentException(resources.msg("xml.schema.som.utils.coverttag", new Long(tagmask), new Long(maskcheck)));
		}
	}
	
	/**
	 * Walks the bits like getListFromTagMask, but joins the names with "|" and has no subset check
	 * and no "#all" case.
	 */
	public static String expandContentMask(long contentmask) {
		StringBuffer stringbuff = new StringBuffer(256);
		
		String seperatorstring = "";
		for (int i = 0; contentmask != 0; i++) {
			long bitmask = 1L << i;
			if ((contentmask & bitmask) != 0) {
				/* get tag name */
				String tagname = (String)SchemaConstants.nameMap.get(new Integer(i));
				if (tagname != null) {
					stringbuff.append(seperatorstring).append(tagname);
					seperatorstring = "|";
				}
			}
			// Each visited bit is cleared, so the loop stops after the highest set bit; bit 63 is
			// reached through 1L<<63.
			contentmask &= ~(bitmask);
		}
		
		return (stringbuff.toString());
	}
	
	/**
	 * Only type codes 0, 1, 4, 5, 9 and 10 have prefixes, with 4 and 5 sharing the type prefix;
	 * any other code throws. Synchronization keeps the shared counter from handing out the same
	 * suffix twice.
	 */
	public synchronized static String createAnonymousName(int type) {
		String anonName = null;
		switch(type) {
			case 0:
				anonName = PREFIX_ANON_ATTRIBUTE;
				break;
			case 4:
			case 5:
				anonName = PREFIX_ANON_TYPE;
				break;
		    case 10:
		    	anonName = PREFIX_ANON_GROUP;
		    	break;
			case 9:
				anonName = PREFIX_ANON_ELEMENT;
				break;
			case 1:
				anonName = PREFIX_ANON_ATTRGROUP;
				break;
			default:
				throw new RuntimeException("internal error: tried to make anonymous name for type=" + type);
		}
		return anonName + (anonymousIndex++);
	}
	
	public static boolean isAnonymousName(String name) {
		// A null name also counts as anonymous.
		return (name == null) || (name.startsWith(PREFIX_ANON));
	}
	
	/**
	 * Only the exact strings "qualified" and "unqualified" are accepted; null and any other value
	 * throw.
	 */
	public static boolean isFormQualified(String qualifiedFormat) throws SchemaValidityException {
		if ("unqualified".equals(qualifiedFormat)) {
			return false;
		} else if ("qualified".equals(qualifiedFormat)) {
			return true;
		}
		throw new SchemaValidityException(resources.msg("xml.schema.som.utils.form", qualifiedFormat));
	}
	
	public static final NamedSchemaDecl getNamedFromList(QName name, List list) throws SchemaValidityException {
		NamedSchemaDecl named = null;
		if (list != null) {
			NamedSchemaDecl chk;
			// Scans from the end, so among duplicates the last match wins. A null list returns
			// null, and name must not be null.
			int i = list.size();
			while (--i >= 0) {
				chk = (NamedSchemaDecl)list.get(i);
				if (name.equals(chk.getName())) {
					named = chk;
					break;
				}
			}
		}
		return named;
	}
	
	/**
	 * Is this element a top level element.
	 * @return true if this element is a top level element (To be precise, a <b>global</b> element)
	 */
	public static boolean isTopLevelElement(Element element) {
		// Must be non-null
		if (element == null) return false;
		Node parentNode = element.getParentNode();
		// A child of the Document node, or a detached element, is not global. Only a parent whose
		// local name is "schema" counts, whatever its namespace.
		if (parentNode == null || parentNode.getNodeType() == Node.DOCUMENT_NODE) return false;
		return "schema".equals(parentNode.getLocalName());	
	}	
	
	public static List getReadOnlyList(List list) {
		List readonlyList = null;
		if (list == null) {
			readonlyList = Collections.EMPTY_LIST;
		} else if (list == Collections.EMPTY_LIST) {
			readonlyList = list;
		} else {
			readonlyList = Collections.unmodifiableList(list);
		}
		return readonlyList;
	}
	
	public static List getReadOnlyList(Schema.OrderedSchemaMap list) {
		List readonlyList = null;
		if (list == null) {
			readonlyList = Collections.EMPTY_LIST;
		} else {
			readonlyList = list.getValueList();
		}
		return readonlyList;
	}
	
	/**
	 * @return the OR of mask and (1 << bit) unless both test and omitBit are true, otherwise mask
	 */
	public static long setMaskBit(long mask, boolean omitBit, boolean test, int bit) {
		// For example, mask 0b0001 with bit 2 gives 0b0101, unless test and omitBit are both true.
		return ((test && omitBit) ? mask : (mask | (1L << bit)));
	}
	
	/**
	 * @return the AND of mask and ~(1 << bit) if test is true and (omitBit) true
	 */
	public static long unsetMaskBit(long mask, boolean omitBit, boolean test, int bit) {
		// For example, mask 0b0101 with bit 2 and both flags true gives 0b0001.
		return (test && omitBit) ? mask & ~(1L << bit) : mask; 
	}
	
	public static void validateList(List list) throws SchemaValidityException {
		if (list != null) {
			SchemaDeclBase chk;
			int i = list.size();
			// Validates from last to first, and the first failure stops the walk.
			while (--i >= 0) {
				chk = (SchemaDeclBase)list.get(i);
				chk.validate();
			}
		}
	}
	
	public static void removeComponent(SchemaDeclBase chk, List list) throws SchemaValidityException {
		if (chk != null) {
			// A component with no parent is rejected before the list is touched.
			if (chk.getParent() == null) {
				throw new IllegalArgumentException(resources.msg("xml.schema.som.utils.removenoparent"));
			}
			// If the component is not in the list it throws, naming both the child's and the
			// parent's tags, and the parent link stays set.
			if (!list.remove(chk)) {
				throw new SchemaValidityException(resources.msg("xml.schema.som.utils.removewrongparent",
                        SchemaUtils.getTagFromIndex(chk.getTypeIndex()),
                        SchemaUtils.getTagFromIndex(chk.getParent().getTypeIndex())));
			}
			// The link is cleared only after a successful removal.
			chk.setParent(null);
		}
	}
	
	public static void removeComponent(NamedSchemaDecl chk, Schema.OrderedSchemaMap map) throws SchemaValidityException {
		if (chk != null) {
			// The map's result is ignored, and the parent link is cleared either way.
			map.remove(chk);
			chk.setParent(null);
		}
	}
	
	public static SchemaDeclBase removeComponent(SchemaDeclBase parent, SchemaDeclBase chk) throws SchemaValidityException {
		Assert.PreCondition(parent != null, "parent schema item cannot be null");

		if (chk != null) {
			// Only the parent link is checked and cleared; no collection is changed. The null
			// result can be assigned to whatever field held chk.
			if (chk.getParent() != parent) {
				throw new SchemaValidityException(resources.msg("xml.schema.som.utils.wrongparent.1", 
						                        SchemaUtils.getTagFromIndex(chk.getTypeIndex())));
			}
			chk.setParent(null);
		}
		return null;
	}
	
	public static String getSimpleLocation(SchemaDeclBase docbase) {
		SchemaDeclBase parent = docbase.getParent();
		// A component with no parent gives a location that starts with "/".
		String location = ((parent == null) ? "" : parent.getLocation());
		Schema schema = docbase.getOwningSchema();
		String prefix = schema.getDefinedNamespaces().getPrefixForURI(schema.getSchemaNamespace());
		
		// A null or empty prefix leaves the tag unprefixed; with prefix "xs" and the tag "element"
		// the last step reads "/xs:element".
		return location + "/" + (StringUtils.isNullOrEmpty(prefix, true) ? ("") : (prefix + ":")) + getTagFromIndex(docbase.getTypeIndex());
	}
	
	/**
	 * getLocationFromList get current name from list
	 * @param current
	 * @param list
	 * @return the current location
	 */
	public static String getLocationFromList(SchemaDeclBase current, List list) {
		String position = "";
		
		// A null list gives the simple location with no position.
		if (list != null) {
			int count = 0;
			int index = 0;
			SchemaDeclBase chk = null;
			
			// count covers current and every entry with the same type index, and index is
			// current's 1-based rank among them. For [element A, attribute, element B] with
			// current B, count is 2 and index is 2, giving "[2]".
			for (int i = 0; i < list.size(); i++) {
				chk = (SchemaDeclBase)list.get(i);
				if (current == chk) {
					++count;
					index = count;
				} else if (current.getTypeIndex() == chk.getTypeIndex()) {
					++count;
				}
			}
			// If current is not in the list, "??" is returned instead of a path.
			if (index == 0) return "??";	// current is not in the list
			// A component with no same-type sibling gets no position suffix.
			if (count > 1) {
				position = "[" + index + "]";
			}
		}
		return getSimpleLocation(current) + position;
	}
}
