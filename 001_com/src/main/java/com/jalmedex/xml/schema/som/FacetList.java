package com.jalmedex.xml.schema.som;

import com.jalmedex.resource.ResourceKey;
import com.jalmedex.utils.BasicLocation;
import com.jalmedex.xml.schema.SchemaConstants;
import com.jalmedex.xml.schema.SchemaValidityException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;

/**
 * This class manages the facets for simple types
 *
 */
public class FacetList extends SchemaDeclBase
	implements Capabilities.FacetCapable {

    /**
     * The sequential list of SimpleType facets
     */
    private List facetList = new ArrayList( 10 );

    /**
     * Mapping of name to SimpleType facet.
     */
    private Map facetMap = new HashMap();

    /**
     * Mapping of value to enumeration value for all the enumeration facets
     */
    private Map enumerationValues = Collections.EMPTY_MAP;

    /**
     * Mapping of pattern values to their Xsd object for the pattern facets
     */
    private Map patterns = Collections.EMPTY_MAP;

    /**
     * Bitmask of all the facet content types
     */
    public static final long MASK_ANYFACET = 70364449210368L;

    protected FacetList( Schema schema, SchemaDeclBase parent ) {

	super( schema, parent );
    }

    /**
     * Create a new Facet
     */
    public XsdFacet createFacet( String name, String value )
	throws SchemaValidityException {

        XsdFacet result;

        // The facet is parented to this list's parent, not to the list; removeFacet depends on
        // that.
        result = new XsdFacet( getOwningSchema(), getParent(), name, value );
        addFacet( result);

        return result;
    }

    /**
     * Add a new facet to the list of facets.
     *
     * @param facet The new facet to add to this simple type
     */
    public void addFacet( XsdFacet facet ) throws SchemaValidityException {

	// Null facets are ignored.
	if ( facet == null ) {
            return;
	}

	String name = facet.getName();
	String value = facet.getValue();

	// A null value is rejected before the name is even looked up.
	if ( value == null ) {
	    throw new SchemaValidityException(
		    new ResourceKey( "xml.schema.som.facets.invalidnull" ),
		    new Object[] {
			SchemaUtils.getTargetNS( this ),
			name,
			value },
		    new BasicLocation( getLocation() ) );
	}

	// The facet name maps to a bit index; names missing from SchemaConstants.facetMap are
	// rejected.
	Integer index = (Integer) SchemaConstants.facetMap.get( name );

	if ( index == null ) {
	    throw new SchemaValidityException(
		    new ResourceKey( "xml.schema.som.facets.unknown" ),
		    new Object[] {
			SchemaUtils.getTargetNS( this ),
			name },
		    new BasicLocation( getLocation() ) );
	}

	int i = index.intValue();

	// Bit i of the allow mask must be set. For example, i = 3 tests 1L << 3 = 8.
	long allowMask = getContentAllowMask( true);
	if ( (allowMask & (1L << i)) == 0 ) {
	    throw new SchemaValidityException(
		    new ResourceKey(
                            "xml.schema.som.facet.notallowed" ),
		    new Object[] {
			SchemaUtils.getTargetNS( this ),
			name,
			SchemaUtils.getListFromTagMask( allowMask, ", " ) },
		    new BasicLocation( getLocation() ) );
	}

	// Index 42 facets are keyed by value. A repeated value keeps the first facet in the map, yet
	// the new facet is still appended to facetList.
	if ( 42 == i ) {
	    checkEnumerationFacet( value );

	    if ( ! enumerationValues.containsKey( value ) ) {
		if ( enumerationValues == Collections.EMPTY_MAP ) {
		    enumerationValues = new HashMap();
		}

		enumerationValues.put( value, facet );
	    }
	} else if ( 36 == i ) {
	    // Index 36 facets are keyed by pattern text, and a repeated pattern replaces the earlier
	    // map entry.
	    checkPatternFacet( value );

	    if ( patterns == Collections.EMPTY_MAP ) {
		patterns = new HashMap();
	    }

	    patterns.put( value, facet );
	} else {
	    // Other facets are keyed by name, so facetMap holds the last one added per name, while
	    // facetList keeps every one.
	    checkSingleFacet( i, name, value );

	    facetMap.put( name, facet );
	}
	// facetList preserves add order for every accepted facet; getEnumerationFacetList relies on
	// that order.
	facetList.add( facet );
    }

    /**
     * Check to see if the facet can be added.
     * If it cannot be added a SchemaValidityException is thrown.
     *
     * @param index the index of the tag from XsdVisitable
     * @param name the name of the facet
     * @param value the value of the facet
     */
    protected void checkSingleFacet(
            int index, String name, String value )
            throws SchemaValidityException {

        String conflict = null;

        // Each of these four indexes is refused when its one listed counterpart is already in
        // facetMap; all other indexes pass unchecked.
        switch ( index ) {
            case SchemaConstants.INDEX_MININCLUSIVE:
                if ( facetMap.get( "minExclusive" ) != null ) {
                    conflict = "minExclusive";
                }
                break;
            case SchemaConstants.INDEX_MINEXCLUSIVE:
                if ( facetMap.get( "minInclusive" ) != null ) {
                    conflict = "minInclusive";
                }
                break;
            case SchemaConstants.INDEX_MAXINCLUSIVE:
                if ( facetMap.get( "maxExclusive" ) != null ) {
                    conflict = "maxExclusive";
                }
                break;
            case SchemaConstants.INDEX_MAXEXCLUSIVE:
                if ( facetMap.get( "maxInclusive" ) != null ) {
                    conflict = "maxInclusive";
                }
                break;
        }

        if ( conflict != null ) {
            // Conflict in facets
            throw new SchemaValidityException(
                    new ResourceKey(
                            "xml.schema.som.facet.mixture" ),
                    new Object[] {
                        SchemaUtils.getTargetNS( this ),
                        name,
                        conflict },
                    new BasicLocation( getLocation() ) );
        }
    }

    /**
     * Can be overriden to provide a user defined check for a facet being
     * added.
     *
     * @param value the value of the new Facet to be added
     */
    protected void checkEnumerationFacet( String value )
            throws SchemaValidityException {

        // Nothing, except allow this method to be overriden.
    }

    /**
     * Can be overriden to provide a user defined check for a facet being
     * added.
     *
     * @param pattern the value of the new Facet to be added
     */
    protected void checkPatternFacet( String pattern )
            throws SchemaValidityException {

        // Nothing, except allow this method to be overriden.
    }

    /**
     * Get the facet for the name.
     * Note: enumeration and pattern facets are not returned here.
     * Use getEnumerationValues or getPatterns.
     *
     * @param name The name of the facet
     */
    public XsdFacet getFacet( String name ) {

        // Only facets stored in facetMap are found here.
        return (XsdFacet) facetMap.get( name );
    }

    /**
     * Get the sorted list of facets
     */
    public List getFacetList() {

        return SchemaUtils.getReadOnlyList( facetList );
    }

    /**
     * Get the deterministically sorted list of enumeration facets
     */
    public List getEnumerationFacetList() {

        List result;

        // The size check uses enumerationValues, but the result is built by scanning facetList.
        // That gives add order rather than HashMap order, and facets with repeated values are
        // included.
        if ( enumerationValues.size() == 0 ) {
            result = Collections.EMPTY_LIST;
        } else {
            result = new ArrayList( enumerationValues.size() );

            int size = facetList.size();

            for ( int i = 0; i < size; i++ ) {
                XsdFacet item = (XsdFacet) facetList.get( i );

                if ( "enumeration".equals( item.getName() ) ) {
                    result.add( item );
                }
            }
        }

        return SchemaUtils.getReadOnlyList( result );
    }

    /**
     * Get the list of enumeration values for this type.
     *
     * @return A Set containing all the individual enumeration values
     * allowed for this simple type.
     */
    public Set getEnumerationValues() {

        // The shared empty map is compared by identity; callers get unmodifiable views of the
        // keys.
        return ( enumerationValues == Collections.EMPTY_MAP ) ?
                Collections.EMPTY_SET :
                Collections.unmodifiableSet( enumerationValues.keySet() );
    }

    /**
     * Get the list of pattern values for this type.
     *
     * @return A Set containing all the individual pattern matching for this
     * simple type.
     */
    public Set getPatterns() {

        return ( patterns == Collections.EMPTY_MAP ) ?
                Collections.EMPTY_SET :
                Collections.unmodifiableSet( patterns.keySet() );
    }

    /**
     * Remove the facet
     */
    public void removeFacet( XsdFacet facet ) {

        // Only facets whose parent matches this list's parent, as set by createFacet, are removed.
        if ( facet != null && facet.getParent() == getParent() ) {

            if ( this.facetList != Collections.EMPTY_LIST ) {
                if ( this.facetList.remove( facet ) ) {
                    if ( "enumeration".equals( facet.getName() ) ) {
                        // Enumeration and pattern entries are keyed by value, all others by name,
                        // matching how addFacet stored them.
                        enumerationValues.remove( facet.getValue() );
                        for ( int i = 0; i < this.facetList.size(); i++ ) {
                            XsdFacet item = (XsdFacet) this.facetList.get( i );
                            if ( item != facet && "enumeration".equals( item.getName() )
                                    && facet.getValue().equals( item.getValue() ) ) {
                                enumerationValues.put( item.getValue(), item );
                                break;
                            }
                        }
                    } else if ( "pattern".equals( facet.getName() ) ) {
                        patterns.remove( facet.getValue() );
                    } else {
                        facetMap.remove( facet.getName() );
                    }

                    while ( this.facetList.remove( facet ) ) ;
                    // The loop above drops any further copies of the same facet, so the facet is
                    // detached only once none remain.
                    facet.setParent( null );
                }
            }
        }
    }

    /**
     * Get the number of facets attached to this simple type
     */
    public int getFacetCount() {

        return facetList.size();
    }

    /**
     * Does this FacetList contain enumerations?
     */
    public boolean hasEnumeration() {

        return enumerationValues.size() > 0;
    }

    /**
     * void method.
     */
    void nameChanged( int typeIndex, QName oldName, QName newName )
            throws SchemaValidityException {
    }

    /**
     * void method.
     */
    void targetNamespaceChanged( String oldNS, String newNS ) {
    }

    /**
     * Get the bitmask showing the possible allowed content types.
     *
     * @param applyOrder not used by this implementation
     */
    public long getContentAllowMask( boolean applyOrder ) {

	long result = 0L;

	// applyOrder is ignored; every facet bit starts allowed.
	result = MASK_ANYFACET;
	// Once a length facet exists, the minLength and maxLength bits are cleared, so addFacet
	// rejects those facets.
	if ( facetMap.get( "length" ) != null ) {
	    result &= ~((1L << SchemaConstants.INDEX_MINLENGTH) | (1L << SchemaConstants.INDEX_MAXLENGTH));
	}

	return result;
    }

    /**
     * Validate that there are no illegal combinations of facets
     *
     * @exception SchemaValidityException
     */
    public void validate() throws SchemaValidityException {

        if ( isValidated() ) {
            return;
        }

        // Ensure processing of the facet list.
        List list = getFacetList();

        // Each facet is validated in add order; the first failure throws and leaves this list not
        // validated.
        Iterator iter = list.iterator();
        while ( iter.hasNext() ) {
            ((XsdFacet) iter.next()).validate();
        }

        // This is reached only if every facet validated.
        setValidated( true );
    }

    /**
     * This method is not implemented because it is not contained in a global
     * reference table (see xsd schema).
     * Indicator for this type of object
     */
    public int getTypeIndex() {

        return -1;
    }

    /**
     * Get the source location for this facet.
     */
    public String getLocation() {

        // The location is borrowed from the parent; it is null when the list is detached.
        return ( getParent() == null ) ? null : getParent().getLocation();
    }

    /**
     * Accept the visitor object
     * Calls visitFacetList
     */
    public void accept( XsdVisitor visitor ) throws SchemaValidityException {

	visitor.visitFacetList( this );
    }
}
