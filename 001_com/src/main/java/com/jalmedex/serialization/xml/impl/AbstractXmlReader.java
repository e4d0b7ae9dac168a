package com.jalmedex.serialization.xml.impl;

import com.jalmedex.resource.ResourceKey;
import com.jalmedex.serialization.CCDeserializationContext;
import com.jalmedex.serialization.CCDeserializer;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.xml.XmlReader;
import com.jalmedex.utils.BasicLocation;
import com.jalmedex.utils.StringUtils;
import com.jalmedex.utils.TypeUtils;
import com.jalmedex.utils.collections.CollectionsFactory;
import com.jalmedex.utils.exception.TypeConversionException;
import com.jalmedex.xml.schema.SchemaConstants;

import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.rpc.encoding.TypeMapping;

/**
 Means of reading the fragments of an XML document. This is a support class that implements the most common methods; subclasses implement the abstract <code>do...</code> methods.
 */
public abstract class AbstractXmlReader implements XmlReader
{
	/**
	 XML deserialization context.
	 */
	private CCDeserializationContext deserializationContext;
	
	/**
	 Qualified name of the <code>xsi:type</code> attribute if present at the current location; set by calling {@link #getAttributes()}.
	 */
	private QName xsiType;
	
	/**
	 True if the current location has the <code>xsi:nil</code> attribute set to <code>true</code>; set by calling {@link #getAttributes()}.
	 */
	private boolean xsiNil;
	
	/**
	 True if the attributes are up to date, false if an operation like {@link #nextSibling} has invalidated the attributes by moving to another element.
	 */
	private boolean haveAttributes;
	
	/**
	 Attribute value when processing an attribute.
	 */
	private String attributeValue;
	
	/**
	 Mapping of the attributes of the current element.
	 */
	private Map attributes = CollectionsFactory.createMap(19);

	    /**
     Construct the reader. The mapping is associated with a deserialization context ({@link com.jalmedex.serialization.CCDeserializationContext}), by calling the {@link #setupDeserializationContext} method. This method is overridden by subclasses to setup a deserialization context.
     @param typeMapping the serialization type mapping to use
     */
    public AbstractXmlReader( TypeMapping typeMapping )
    {
        // This is an overridable call from a constructor. Overrides run before the subclass's own
        // fields and constructor body are set, so they must not depend on them.
        setupDeserializationContext( typeMapping );
    }

	    public CCDeserializationContext getDeserializationContext( )
    {
        return deserializationContext;
    }


    /**
     * Sets up the deserialization context to use. This method is overridden by subclasses that need to change the serialization mechanism.
     * @param typeMapping the serialization type mapping to use
     * @see CCDeserializationContext#CCDeserializationContext(javax.xml.rpc.encoding.TypeMapping, java.lang.String)
     */
    protected void setupDeserializationContext( TypeMapping typeMapping )
    {
        deserializationContext = new CCDeserializationContext( typeMapping, "cc-dom-mech" );
    }
	/**
	 Enter the first child of the current element. The current position becomes that child.
	 @return The first child element or null if no child element can be found.
	 @exception SerializationException Some error occurred during serialization.
	 */
	public final QName enterElement () throws SerializationException
	{
		// A null name selects the first child element.
		return enterElement(null);
	}
	
	/**
	 Enter the element of the specified qualified name.
	 @param qname The qualified name of the element that is to be entered.
	 @return The element that has been entered or null if no element can be matched.
	 @exception SerializationException Some error occurred during serialization.
	 */
	public QName enterElement (QName qname) throws SerializationException
	{
		QName qnamei = doEnterElement( qname );
		// The attribute cache and any entered attribute are reset even when the enter fails.
		// Attribute queries therefore never describe the previous element.
		changeElement( );
		return qnamei;
	}
	
	protected abstract QName doEnterElement( QName qname ) throws SerializationException;
	
	/**
	 Move to the next sibling of the current element. The current position can be moved from the current element to the next element. This method will return null if there is no more elements at the current level.
	 @return The next element or null if this is the last element at this level.
	 @exception SerializationException Some error occurred during serialization.
	 */
	public QName nextSibling() throws SerializationException
	{
		QName qnamei = doNextSibling( );
		// The reset is needed because an exhausted walk moves back to the parent.
		changeElement( );
		return qnamei;
	}
	
	protected abstract QName doNextSibling( ) throws SerializationException;
	
	/**
	 Find a deserializer for a Java class and/or an XML instance type. The method will try and find a deserializer that can handle both of the supplied types, and will fall back to searching for deserializers that handle just the XML instance type or just the Java class.
	 @param javaType The Java class to create or <code>null</code> if not known (e.g. used for <code>anyType</code> elements).
	 @param xmlType The XML instance type of the value to read, used for <code>xsi:type</code> processing.
	 @return the deserialiser to use to read that type, or null if none can be found
	 */
	public CCDeserializer getDeserializer( Class javaType, QName xmlType ) throws SerializationException
	{
		// Find the deserializer, otherwise return null if no match.
		CCDeserializer deserializer = (CCDeserializer)getDeserializationContext( ).getDeserializer( javaType, xmlType );

		// Lookup order is the exact (Java class, XML type) pair, then the XML type alone, then the
		// Java class alone. For example, with Integer and xsd:int and no exact pair, an xsd:int
		// deserializer is tried next, and then one for Integer.
		if ( deserializer == null )
		{
			// Fall back to looking for deserializers that handle an XML type, then a Java type
			if ( xmlType != null )
			{
				deserializer = (CCDeserializer)getDeserializationContext( ).getDeserializer( null, xmlType );
			}
			
			// Discard a deserializer for the XML type that cannot create the requested Java class
			if ( deserializer != null && javaType != null && ! deserializer.canHandleClass( javaType ) )
			{
				// A deserializer found for the XML type alone is kept only if it can produce the
				// requested class.
				deserializer = null;
			}

			if ( deserializer == null && javaType != null )
			{
				deserializer = (CCDeserializer)getDeserializationContext( ).getDeserializer( javaType, null );
			}
		}

		return deserializer;
	}


	/**
	 Register the value with its unique id. This reader does not register values.
	 @param object The deserialized object which is to be registered.
	 */
	public void registerValue(Object object)
	{
	}


    /**
     Read an object using the supplied deserializer, falling back to a lookup by type if the deserializer cannot handle the Java class or the <code>xsi:type</code> of the current location.
     */
    public Object readObject( Object id, Class javaType, CCDeserializer deserializer ) throws SerializationException
    {
        // A nil element is null whatever deserializer was supplied.
        if ( isNil( ) )
            return null;

        if ( deserializer == null )
            return readObject( id, (QName)null, javaType );

        // A deserializer that cannot build the requested class is replaced by a lookup from the
        // Java class and any xsi:type.
        if ( javaType != null && ! deserializer.canHandleClass( javaType ) )
            return readObject( id, (QName)null, javaType );

        QName xsi_type = getXsiType( );
        // An xsi:type the supplied deserializer does not accept sends the read to the lookup by
        // that type.
        if ( xsi_type != null && ! deserializer.canHandleXmlType( xsi_type ) )
            return readObject( id, xsi_type, javaType );

        return deserializer.deserialize( id, javaType, this );
    }
    
	/**
	 Read an object of the specified Java class from the stream. This method will determine the <code>xsi:type</code> attribute of the current location and select the deserializer to use; <code>xsi:type</code> takes precedence over the supplied XML type.
	 @param id Identifier value of the value to read.
	 @param xmlType The XML instance type of the value to read, used for <code>xsi:type</code> processing.
	 @param javaType The Java class to create or <code>null</code> if not known (e.g. used for <code>anyType</code> elements).
	 @return the deserialized object, or <code>null</code> if the element is nil.
	 @exception SerializationException Some error occurred during serialization, including no deserializer being found.
	 */

	public Object readObject( Object id, QName xmlType, Class javaType) throws SerializationException
	{
		// A nil element is read as null.
		if ( isNil ( ) )
			return null;


        // java.lang.Object is treated like an unknown Java class
		if ( javaType == Object.class )
		{
			// java.lang.Object is treated as an unknown class. The choice then rests on the XML
			// type, and the class comes from the chosen deserializer.
			javaType = null;
		}


		CCDeserializer deserializer = null;
		
		// Give precedence to xsi:type if defined
		QName xsi_type = getXsiType( );
				
		if ( xsi_type != null )
		{
      // xsi:type on the element overrides the XML type given by the caller.
      xmlType = xsi_type;
		}
		
		// Check whether there is a deserializer for the XML instance type
		if ( xmlType != null || javaType != null )
		{
			// With neither type known, no lookup is made and the exception below is thrown.
			deserializer = getDeserializer( javaType, xmlType );
		}

		// We could not find a deserializer for either class type so give up.
		if ( deserializer == null )
			throw new SerializationException(new ResourceKey("serialization.xml.reader.nodeser"), new Object[]{javaType == null ? "(none)" : javaType.getName( ), xmlType == null ? "(none)" : xmlType.toString( ) } );


		// With no Java class requested, the deserializer's own class is used.
		Class javaTypei = ( javaType == null ) ? deserializer.getJavaClass( ) : javaType;

		// Read the object using the deserializer.
		return deserializer.deserialize( id, javaTypei, this );
	}
	
	/**
	 Get the attributes for the current element. The returned map contains the attributes of the current element. The map contains XML QName objects for the attribute names (including namespace URI) and String values for the attribute values. The <code>xsi:type</code> and <code>xsi:nil</code> attributes are removed from the map.
	 @return a Map containing the attributes of the current element.
	 */
	public Map getAttributes () throws SerializationException
	{
		// The map is built once per element and reused until changeElement clears haveAttributes.
		if ( ! haveAttributes )
		{
			// Use the lowlevel method to populate the map.
			attributes.clear( );
			// The map is shared and reused, so it must be emptied before it is refilled.
			doGetAttributes( attributes );

			// Resolve the "xsi:type" attribute to a QName
			String xsiTypeAttribute = (String)attributes.remove( SchemaConstants.ATTRIB_QNAME_XSITYPE );
			if ( xsiTypeAttribute != null )
				this.xsiType = getQNameFromString( xsiTypeAttribute );

			String xsiNullAttribute = (String)attributes.remove( SchemaConstants.ATTRIB_QNAME_XSINIL );
			// Without xsi:nil, xsiNil keeps the false set by changeElement. A value other than 1,
			// true, 0 or false is rejected and haveAttributes stays false.
			if ( xsiNullAttribute != null )
			{
				// xsi:nil accepts "1"/"true" or "0"/"false"
				if ( "1".equals( xsiNullAttribute ) || "true".equals ( xsiNullAttribute ) )
					this.xsiNil = true;
				else if ( "0".equals( xsiNullAttribute ) || "false".equals ( xsiNullAttribute ) )
					this.xsiNil = false;
				else throw new SerializationException(new ResourceKey("serialization.xml.reader.invalidnill"), new Object[] {xsiNullAttribute}, new BasicLocation(getLocation()));
			}
			
			// Indicate that the attributes have been processed.
			haveAttributes  = true;
		}
		// The live map is returned. Attributes consumed by enterAttribute are missing from it
		// until the element changes.
		return attributes;
	}

	/**
	 Fill the map with the attributes of the current element. The map contains XML QName objects for the attribute names (including namespace URI) and String values for the attribute values.
	 @param attributes The map to fill.
	 */
	protected abstract void doGetAttributes ( Map attributes ) throws SerializationException;


	/**
	 Get the value of the specified attribute. This method will return the value of the attribute, or null if the attribute cannot be found.
	 @param qname The qualified name of the attribute.
	 @return The value of the attribute or null if the attribute cannot be found.
	 */
	public String getAttributeValue (QName qname) throws SerializationException
	{
		// Get all the attributes and return the value for the specified name.
		return (String)getAttributes().get(qname);
	}

	/**
	 Leave the current position and move to the parent.
	 @exception SerializationException Some error occurred during serialization.
	 */
	public void leaveElement () throws SerializationException
	{
		doLeaveElement( );
		changeElement( );
	}

	protected abstract void doLeaveElement( ) throws SerializationException;

	/**
	 Enter the attribute of the specified qualified name. The entered attribute is removed from the attribute map. The value of the attribute can be read with {@link #readString()}.
	 @param qname The qualified name of the attribute that is to be entered, or null to enter the first attribute.
	 @return the qualified name of the attribute that has been entered or null if no attribute can be matched.
	 @exception SerializationException Some error occurred during serialization.
	 */
	public QName enterAttribute ( QName qname ) throws SerializationException
	{
		Map map = getAttributes( );
		
		if ( map.size( ) == 0 )
			return null;
			
		if ( qname == null )
			qname = (QName)map.keySet( ).iterator( ).next( );
		
		// Entering removes the attribute. Entering it again returns null, and repeated
		// enterAttribute(null) calls visit each attribute once.
		this.attributeValue = (String)map.remove( qname );

		return this.attributeValue != null ? qname : null;
	}
	
	/**
	 Leave the current attribute. Subsequent reads return to the current element.
	 @exception SerializationException Some error occurred during serialization.
	 */
	public void leaveAttribute () throws SerializationException
	{
		// The attribute will have been removed from the list of attributes now that it has been entered.
		this.attributeValue = null;
	}

	/**
	 Take a String, which is assumed to be a qualified XML name, and resolve it into a QName. If the namespace prefix cannot be resolved, then a SerialisationException is thrown.
	 @return The associated qualified name. If <code>qname</code> is an empty String, then <code>null</code> is returned.
	 @throws SerializationException If a syntactically corrent qname is not found, or if the namespace prefix cannot be resolved.
	 */
	public QName getQNameFromString (String qname) throws SerializationException
	{
		// Null or an empty String is the null value.
		if (StringUtils.isNullOrEmpty(qname, false))
			return null;
			
		int index;
		String prefix  = null;
		String newQname = qname;

		// The split is on the last colon. "xsd:int" gives prefix "xsd" and local name "int", and
		// ":int" is rejected. A name without a colon is resolved with a null prefix.
		if ( ( index = qname.lastIndexOf(':') ) == 0 )
		{
			throw new SerializationException ( new ResourceKey("serialization.xml.reader.invalidqname"), new Object[] { qname }, new BasicLocation ( getLocation() ) );
		}
		else if ( index > 0 )
		{
			// Split the prefix from the local name.
			prefix = qname.substring( 0, index );
			newQname = qname.substring( index + 1 );
		}
		return doResolveQName( prefix, newQname );
	}

	protected abstract QName doResolveQName ( String prefix, String localName ) throws SerializationException;

	/**
	 Read a String form the current position: the value of the entered attribute if any, otherwise the text of the current element.
	 @return The string that has been extracted.
	 @exception SerializationException Some error occurred during the read.
	 */
	public String readString () throws SerializationException
	{
		// While an attribute is entered, its value is read in place of the element text.
		return (attributeValue == null) ? doReadString( ) : attributeValue;
	}

	protected abstract String doReadString( ) throws SerializationException;


	/**
	 Returns the qualified name of the type of the element as specified in the <code>xsi:type</code> attribute. If that attribute is not present, the null is returned.
	 @return The associated qualified name, or <code>null</code> if no <code>xsi:type</code> attribute has been found.
	 */
	public QName getXsiType() throws SerializationException
	{
		if ( ! haveAttributes )
			getAttributes( );

		return xsiType;
	}

	/**
	 Determine whether the element is nil by looking at the <code>xsi:nil</code> attribute.
	 @return <code>True</code> if the <code>xsi:nil</code> attribute exists with a value of <code>1</code> or <code>true</code>; otherwise <code>false</code> is returned.
	 */
	public boolean isNil () throws SerializationException
	{
		if ( ! haveAttributes )
			getAttributes( );

		return xsiNil;
	}
	
	private void changeElement( )
	{
		// These resets clear everything cached for the previous element: attributes, entered
		// attribute, xsi:type and xsi:nil.
		haveAttributes  = false;
		this.attributeValue = null;
		
		// Also reset values as part of this container.
		this.xsiType    = null;
		this.xsiNil     = false;
	}
	
	
	/* ***************************************************************
	 ***************** Interpreting simple elements. ******************
	 **************************************************************** */
	
	/**
	 Read a boolean value from the current element.
	 @return the boolean value 
	 @exception SerializationException Error occurred during the read
	 */
	public boolean readBoolean( ) throws SerializationException
	{
		String value = null;
		try
		{
			value = readString( );
			// A nil element converts null even if an attribute is entered.
			return TypeUtils.getboolean( this.xsiNil ? null : value );
		}
		catch ( SerializationException serialization )
		{
			// A SerializationException from readString is passed on unchanged. In the other
			// readers, any failure, including one from readString, is reported as a conversion
			// error for that type, with a null value.
			throw serialization;
		}
		catch ( TypeConversionException exception )
		{
			throw new SerializationException( new ResourceKey( "serialization.xml.reader.value" ), new Object[] { "boolean", value }, new BasicLocation( getLocation( ) ) );
		}
			
	}

	/**
	 Read a byte value from the current element.
	 @return the byte value 
	 @exception SerializationException Error occurred during the read
	 */
	public byte readByte( ) throws SerializationException
	{
		String value = null;
		try
		{
			value = readString( );
			return TypeUtils.getbyte( this.xsiNil ? null : value );
		}
		catch ( Exception exception )
		{
			throw new SerializationException( new ResourceKey( "serialization.xml.reader.value" ), new Object[] { "byte", value }, new BasicLocation( getLocation() ) );
		}
	}

	/**
	 Read a char value from the current element.
	 @return the char value 
	 @exception SerializationException Error occurred during the read
	 */
	public char readChar( ) throws SerializationException
	{
		String value = null;
		try
		{
			value = readString( );
			return TypeUtils.getchar( this.xsiNil ? null : value );
		}
		catch ( Exception exception )
		{
			throw new SerializationException( new ResourceKey( "serialization.xml.reader.value" ), new Object[] { "char", value }, new BasicLocation( getLocation() ) );
		}
	}

	/**
	 Read a double value from the current element.
	 @return the double value 
	 @exception SerializationException Error occurred during the read
	 */
	public double readDouble( ) throws SerializationException
	{
		String value = null;
		try
		{
			value = readString( );
			return TypeUtils.getdouble( this.xsiNil ? null : value );
		}
		catch ( Exception exception )
		{
			throw new SerializationException( new ResourceKey( "serialization.xml.reader.value" ), new Object[] { "double", value }, new BasicLocation( getLocation() ) );
		}
	}

	/**
	 Read a float value from the current element.
	 @return the float value 
	 @exception SerializationException Error occurred during the read
	 */
	public float readFloat( ) throws SerializationException
	{
		String value = null;
		try
		{
			value = readString( );
			return TypeUtils.getfloat( this.xsiNil ? null : value );
		}
		catch ( Exception exception )
		{
			throw new SerializationException( new ResourceKey( "serialization.xml.reader.value" ), new Object[] { "float", value }, new BasicLocation( getLocation( ) ) );
		}
	}

	/**
	 Read an int value from the current element.
	 @return the int value 
	 @exception SerializationException Error occurred during the read
	 */
	public int readInt( ) throws SerializationException
	{
		String value = null;
		try
		{
			value = readString( );
			return TypeUtils.getint( this.xsiNil ? null : value );
		}
		catch ( Exception exception )
		{
			throw new SerializationException( new ResourceKey( "serialization.xml.reader.value" ), new Object[] { "int", value }, new BasicLocation( getLocation( ) ) );
		}
	}

	/**
	 Read a long value from the current element.
	 @return the Long value 
	 @exception SerializationException Error occurred during the read
	 */
	public long readLong( ) throws SerializationException
	{
		String value = null;
		try
		{
			value = readString( );
			return TypeUtils.getlong( this.xsiNil ? null : value );
		}
		catch ( Exception exception )
		{
			throw new SerializationException( new ResourceKey( "serialization.xml.reader.value" ), new Object[] { "long", value }, new BasicLocation( getLocation( ) ) );
		}
	}

    public String getEncoding()
    {
        String[] encodings = getDeserializationContext().getTypeMapping().getSupportedEncodings();
        // The first supported encoding of the type mapping is returned, or "" if it lists none.
        return (encodings == null || encodings.length == 0 ? "" : encodings[0]);
    }
}
