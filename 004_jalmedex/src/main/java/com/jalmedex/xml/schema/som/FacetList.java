/*
 * Holds the facets attached to one schema declaration and creates them by name. createFacet looks
 * the name up in SchemaConstants.facetMap, checks the index against the allow mask, then hands off
 * to one of three creators. Enumeration and pattern facets are keyed by value, so several can
 * coexist; any other facet is keyed by its name. Every created facet is also appended to
 * facetList, which keeps creation order for the list getters and the count.
 */
package com.jalmedex.xml.schema.som;

import com.jalmedex.xml.schema.SchemaConstants;
import com.jalmedex.xml.schema.SchemaValidityException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Base class for facet lists.
 */
public class FacetList extends SchemaDeclBase implements Capabilities.FacetCapable {
  /**
   * Every facet of any kind, in creation order; the maps below only index into it.
   */
  private List                                  facetList          = new ArrayList(10);
  /**
   * Indexes the non-enumeration, non-pattern facets by facet name, so getFacet finds only those.
   */
  private Map                                   facetMap           = new HashMap();
  /**
   * Keyed by enumeration value; stays the shared immutable empty map until the first enumeration
   * is added, and the getters test for that identity.
   */
  private Map                                   enumerationValues  = Collections.EMPTY_MAP;
  private Map                                   patterns           = Collections.EMPTY_MAP;
  public static final long                      MASK_ANYFACET      = 70364449210368L;

  protected FacetList(Schema s, SchemaDeclBase p) {
    super(s, p);
  }

  /**
   * Throws for a null name or value, for a name missing from SchemaConstants.facetMap, or when the
   * name's bit is clear in the allow mask; for example index 36 is accepted only if bit 1L << 36
   * is set.
   */
  public XsdFacet createFacet(String name, String value) throws SchemaValidityException {
    if ((name == null) || (value == null)) { throw new SchemaValidityException(resources.msg("xml.schema.som.facets.invalid", name, value)); }
    Integer index = (Integer) SchemaConstants.facetMap.get(name);
    if (index == null) { throw new SchemaValidityException(resources.msg("xml.schema.som.facets.unknown", name)); }
    int i = index.intValue();

    long allowMask = getContentAllowMask(false);
    if ((allowMask & (1L << i)) == 0) {
      throw new SchemaValidityException(resources.msg("xml.schema.som.facet.notallowed", name, SchemaUtils.getListFromTagMask(allowMask, "|")));
    }

    // 42 is the enumeration facet index, 36 the pattern facet index
    XsdFacet result = null;
    if (42 == i) result = createEnumerationFacet(value);
    else if (36 == i) result = createPatternFacet(value);
    else result = createSingleFacet(i, name, value);
    
    return result;
  }
  
  /**
   * Example: with minExclusive already present, a facet at index 33 is rejected with the pair of
   * names in the message; indexes outside 32 to 35 skip this check.
   */
  protected XsdFacet createSingleFacet(int index, String name, String value) throws SchemaValidityException {
    String conflict = null;
    // inclusive and exclusive bounds on the same side may not be combined
    switch (index) {
      case 32: if (facetMap.get("minExclusive") != null) conflict = "minExclusive"; break;
      case 33: if (facetMap.get("minInclusive") != null) conflict = "minInclusive"; break;
      case 34: if (facetMap.get("maxExclusive") != null) conflict = "maxExclusive"; break;
      case 35: if (facetMap.get("maxInclusive") != null) conflict = "maxInclusive"; break;
    }
    if (conflict != null) {
      throw new SchemaValidityException(resources.msg("xml.schema.som.facet.mixture", name, conflict));
    }
    
    // The new facet gets this list as parent, which also clears this list's validated flag.
    XsdFacet facet = new XsdFacet(getOwningSchema(), this, name, value);
    facetMap.put(name,facet);
    facetList.add(facet);
    return facet;
  }

  /**
   * A repeated value returns the existing facet, so facetList gains no duplicate enumeration
   * entry.
   */
  protected XsdFacet createEnumerationFacet(String value) throws SchemaValidityException {
    XsdFacet result= null;
    if (enumerationValues == Collections.EMPTY_MAP) enumerationValues = new HashMap();
    else if (enumerationValues.containsKey(value)) result = (XsdFacet)enumerationValues.get(value);
    if (result == null) {
      result = new XsdFacet(getOwningSchema(), this, "enumeration", value);
      enumerationValues.put(value,result);
      facetList.add(result);
    }
    return result;
  }
  
  /**
   * Mirrors createEnumerationFacet, except the empty map is replaced only once a new pattern is
   * about to be stored.
   */
  protected XsdFacet createPatternFacet(String pattern) throws SchemaValidityException {
    XsdFacet result= null;
    result = (XsdFacet)patterns.get(pattern);
    if (result == null) {
      result = new XsdFacet(getOwningSchema(), this, "pattern", pattern);
      if (patterns == Collections.EMPTY_MAP) patterns = new HashMap();
      patterns.put(pattern,result);
      facetList.add(result);
    }
    return result;
  }
  
  public XsdFacet getFacet(String name) {
    return (XsdFacet) facetMap.get(name);
  }

  public List getFacetList() {
    return SchemaUtils.getReadOnlyList(facetList);
  }

  /**
   * Scans facetList rather than the map so the enumeration facets come back in creation order, not
   * hash order.
   */
  public List getEnumerationFacetList() {
    List result;
    if (enumerationValues.size() == 0) result = Collections.EMPTY_LIST;
    else {
      result = new ArrayList(enumerationValues.size());
      int size = facetList.size();
      for (int i = 0; i < size; i++) {
        XsdFacet item = (XsdFacet)facetList.get(i);
        if ("enumeration".equals(item.getName())) result.add(item);
      }
    }
    return SchemaUtils.getReadOnlyList(result);
  }

  public Set getEnumerationValues() {
    return (enumerationValues == Collections.EMPTY_MAP)? Collections.EMPTY_SET : Collections.unmodifiableSet(enumerationValues.keySet());
  }

  public Set getPatterns() {
    return (patterns == Collections.EMPTY_MAP)? Collections.EMPTY_SET : Collections.unmodifiableSet(patterns.keySet());
  }
  
  /**
   * Ignores null and facets parented elsewhere; the name decides which index the facet is dropped
   * from, and clearing its parent marks this list and its ancestors unvalidated.
   */
  public void removeFacet(XsdFacet facet) {
    if ((facet != null) && (facet.getParent() == this)) {
      if ((facetList != Collections.EMPTY_LIST) && (facetList.remove(facet))) {
        if ("enumeration".equals(facet.getName())) enumerationValues.remove(facet.getValue());
        else if ("pattern".equals(facet.getName())) patterns.remove(facet.getValue());
        else facetMap.remove(facet.getName());
        facet.setParent(null);
      }
    }
  }
  
  public int getFacetCount() {
    return facetList.size();
  }
  

  public boolean hasEnumeration() {
    return enumerationValues.size() > 0;
  }

  /**
   * Returns MASK_ANYFACET whatever the argument.
   */
  public long getContentAllowMask(boolean omitSet) {
    long result = 0;
    result  = MASK_ANYFACET;
    return result;
  }
  
  /**
   * Only sets the flag; no facet is checked here.
   */
  public void validate() throws SchemaValidityException {
    if (!isValidated()) setValidated(true);
  }

  /**
   * Returns -1 rather than a tag index.
   */
  public int getTypeIndex() {
    return -1;
  }
}
