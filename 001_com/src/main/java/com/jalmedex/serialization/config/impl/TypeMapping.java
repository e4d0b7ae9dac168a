/*
 * Holds one typemapping entry as five optional strings. SchemaConfigLoader registers this class in
 * its internal typemapping under the MappingType qname so that mapping files can be read into it.
 * Its registerMappings method then reads the getters to load classes and factories. Each setter
 * passes its value through StringUtils.normalizeToNull, and equals and hashCode cover all five
 * fields.
 */
package com.jalmedex.serialization.config.impl;

import com.jalmedex.utils.StringUtils;

import java.io.Serializable;

/**
 * Definition for a single typemaping in the XML deployment file.
 */
public class TypeMapping implements Serializable {

	/**
	 * Local name only; registerMappings pairs it with the target namespace of the enclosing set to
	 * build the QName.
	 */
	private String schemaType;
	/**
	 * Class name that registerMappings loads with ClassUtils.loadClass; if loading fails, the
	 * whole mapping is skipped.
	 */
	private String javaType;
	private String holder;
	/**
	 * If deserializerFactory names the same class, registerMappings casts this one instance for
	 * both roles instead of creating a second one.
	 */
	private String serializerFactory;
	private String deserializerFactory;

	public TypeMapping() {}
	
	/**
	 * Goes through the setters so the same normalization applies as when fields are set later.
	 */
	public TypeMapping(String schemaType, String javaType) {
		this.setSchemaType(schemaType);
		this.setJavaType(javaType);
	}
	
	
	public TypeMapping(String schemaType, String javaType, String holder, String serializerFactory, String deserializerFactory) {
		this(schemaType, javaType);
		this.setHolder(holder);
		this.setSerializerFactory(serializerFactory);
		this.setDeserializerFactory(deserializerFactory);
	}

	/**
	 * @return Returns the schemaType.
	 */
	public String getSchemaType() {
		return this.schemaType;
	}

	/**
	 * @param theSchematype The schemaType to set.
	 */
	public final void setSchemaType(String theSchematype) {
		// The constructors call this setter, so making it final keeps a subclass override from
		// running on a partly built object.
		this.schemaType = StringUtils.normalizeToNull(theSchematype, true);
	}

	/**
	 * @return Returns the javaType.
	 */
	public String getJavaType() {
		return this.javaType;
	}

	/**
	 * @param theJavaType The javaType to set.
	 */
	public final void setJavaType(String theJavaType) {
		this.javaType = StringUtils.normalizeToNull(theJavaType, true);
	}

	/**
	 * @return Returns the holder.
	 */
	public String getHolder() {
		return this.holder;
	}

	/**
	 * @param theHolder The holder to set.
	 */
	public final void setHolder(String theHolder) {
		this.holder = StringUtils.normalizeToNull(theHolder, true);
	}
	
	/**
	 * @return Returns the deserializerFactory.
	 */
	public String getDeserializerFactory() {
		return this.deserializerFactory;
	}
	/**
	 * @param deserializerFactory The deserializerFactory to set.
	 */
	public final void setDeserializerFactory(String deserializerFactory) {
		this.deserializerFactory = StringUtils.normalizeToNull(deserializerFactory, true);
	}
	/**
	 * @return Returns the serializerFactory.
	 */
	public String getSerializerFactory() {
		return this.serializerFactory;
	}
	/**
	 * @param serializerFactory The serializerFactory to set.
	 */
	public final void setSerializerFactory(String serializerFactory) {
		this.serializerFactory = StringUtils.normalizeToNull(serializerFactory, true);
	}
	
	public boolean equals(Object obj) {
		if (!(obj instanceof TypeMapping)) return false;
		
		TypeMapping aTypeMapping = (TypeMapping)obj;
		
		// Null-safe comparison in which two nulls count as equal; instanceof also accepts subclass
		// instances.
		if (this.holder == null ? aTypeMapping.holder != null : !this.holder.equals(aTypeMapping.holder)) return false;
		if (this.javaType == null ? aTypeMapping.javaType != null : !this.javaType.equals(aTypeMapping.javaType)) return false;
		if (this.schemaType == null ? aTypeMapping.schemaType != null : !this.schemaType.equals(aTypeMapping.schemaType)) return false;
		if (this.serializerFactory == null ? aTypeMapping.serializerFactory != null : !this.serializerFactory.equals(aTypeMapping.serializerFactory)) return false;		
		if (this.deserializerFactory == null ? aTypeMapping.deserializerFactory != null : !this.deserializerFactory.equals(aTypeMapping.deserializerFactory)) return false;

		return true;
	}
	
	public int hashCode() {
		// Sums the field hashes, with null counting as zero, over the same fields equals compares.
		// Swapping values between fields, such as schemaType "a" with javaType "b" against "b"
		// with "a", yields the same hash but unequal objects.
		return  (this.schemaType != null ? this.schemaType.hashCode() : 0) + 
				(this.javaType != null ? this.javaType.hashCode() : 0) + 
				(this.holder   != null ? this.holder.hashCode() : 0) + 
				(this.serializerFactory != null ? this.serializerFactory.hashCode() : 0) +				
				(this.deserializerFactory != null ? this.deserializerFactory.hashCode() : 0);
	}
	
}
