package com.jalmedex.serialization.schema;

import com.jalmedex.resource.ResourceKey;
import com.jalmedex.serialization.CCDeserializer;
import com.jalmedex.serialization.CCSerializer;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.xml.XmlReader;
import com.jalmedex.serialization.xml.XmlWriter;
import com.jalmedex.utils.assertion.Assert;
import com.jalmedex.xml.utils.XmlUtils;

import javax.xml.namespace.QName;

/**
 * Abstract class for named schema particles, i.e. element and attribute within schema.
 */
public abstract class NamedSchemaParticle extends SchemaParticle {
	private String defaultValue;
	private String fixedValue;
	private boolean nillable;
	private boolean form;
	private boolean isAbstract;
	private SchemaType schemaType;
	private QName schemaTypeName;

	// cached serializers/deserializer (lazy initialized)
	private CCSerializer defaultSerializer;
	private CCDeserializer defaultDeserializer;

	// element name
	private QName name;
	private QName instanceName;

	// java name
	private String javaName;

	/**
	 * Init for element with specified registry and name.
	 *
	 * @param schemaRegistry Schema registry this particle belongs to.
	 * @param name Name of this element.
	 * @param minOccurs Minimum occurrances of this element within the parent.
	 * @param maxOccurs Maximum occurrances of this element within the parent.
	 */
	public NamedSchemaParticle(SchemaRegistry schemaRegistry, QName name, int minOccurs, int maxOccurs) {
		// Without a name, the precondition fails. If construction still proceeds, name, javaName
		// and instanceName stay null.
		super(schemaRegistry, 3, minOccurs, maxOccurs);

		Assert.PreCondition(name != null, "SchemaElement cannot be created without name");

		if (name != null) {
			this.name = name;

			javaName = XmlUtils.xmlToJavaName(name.getLocalPart(), Boolean.FALSE);

			// set to default
			instanceName = name;
		}
	}

	/**
	 * Returns the name of this schema particle when used in an XML instance.
	 */
	public QName getInstanceName() {
		return instanceName;
	}

	/**
	 * Returns the name to be used for the java field.
	 */
	public String getJavaName() {
		return javaName;
	}

	public QName getName() {
		return name;
	}

	/**
	 * Sets the name of this schema particle when used in an XML instance.
	 */
	public void setInstanceName(QName instanceName) {
		// A later setFormQualified call recomputes the instance name from name and discards this
		// value.
		this.instanceName = instanceName;
	}

	public void setJavaName(String javaName) {
		this.javaName = javaName;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public String getFixedValue() {
		return fixedValue;
	}

	public boolean isNillable() {
		return nillable;
	}

	public boolean isAbstract() {
		return isAbstract;
	}

	/**
	 * Gets this element's schema type.
	 */
	public SchemaType getSchemaType() {
		return schemaType;
	}

	/**
	 * Sets the default value for this element.
	 */
	public void setDefaultValue(String defaultValue) {
		// TODO add assertion here for element type
		this.defaultValue = defaultValue;
	}

	/**
	 * Sets the fixed value for this element.
	 */
	public void setFixedValue(String fixedValue) throws SerializationException {
		this.fixedValue = fixedValue;
	}

	/**
	 * Flag used to indicate whether this element is a form qualified element or not.
	 */
	public boolean isFormQualified() {
		return this.form;
	}

	/**
	 * Flag used to indicate whether this element is a form qualified element or not.
	 * <p>
	 * A qualified element uses its namespace-qualified name in instances; an unqualified one uses its local name only.
	 */
	public void setFormQualified(boolean isForm) {
		// update the instance name to base/not base namespace depending on flag
		if (name != null) {
			// calculate instance name
			this.instanceName = isForm ? name : new QName(null, name.getLocalPart());
		}

		// set form flag
		this.form = isForm;
	}

	/**
	 * Sets the abstract flag of this element.
	 */
	public void setAbstract(boolean isAbstract) {
		this.isAbstract = isAbstract;
	}

	/**
	 * Sets this element as nillable/not nillable.
	 */
	public void setNillable(boolean isNillable) {
		this.nillable = isNillable;
	}

	/**
	 * Sets this element's schema type.
	 */
	public void setSchemaType(SchemaType schemaType) {
		// The schema type is used as both the serializer and the deserializer. Passing null clears
		// both cached ones so they are looked up again, but it leaves schemaTypeName as it was.
		this.schemaType = schemaType;

		// cache corresponding serializer/deserializer for performance
		this.defaultSerializer = schemaType;
		this.defaultDeserializer = schemaType;

		// set types name
		if (schemaType != null) {
			schemaTypeName = schemaType.getName();
		}
	}

	/**
	 * Returns the XML type name of this element.
	 */
	public QName getSchemaTypeName() {
		return schemaTypeName;
	}

	/**
	 * Sets the XML type name of this element. The schema type of the element is accessed lazily.
	 */
	public void setSchemaTypeName(QName schemaTypeName) {
		// This does not clear a serializer or deserializer already cached from an earlier schema
		// type.
		this.schemaTypeName = schemaTypeName;
	}

	/**
	 * @see SchemaParticle#isValidFirstElement(QName)
	 */
	public boolean isValidFirstElement(QName elementName) {
		return isValidName(elementName);
	}

	/**
	 * Flag used to indicate whether the name of this element matches the specified name.
	 */
	public boolean isValidName(final QName elementName) {
		// The match is against the instance name. For example, an unqualified element named
		// {urn:a}item matches "item" with no namespace, but not {urn:a}item.
		return (elementName != null) && instanceName.equals(elementName);
	}

	/**
	 * Returns the appropriate <code>Serializer</code> object based on this element's schema type name and the specified java type of the element.
     *
	 * @param writer XML writer (for retrieving the serializer)
	 * @param javaType Class of the Java element to be serialized
	 * @return Serializer object for this element
	 */
	protected CCSerializer getSerializer(XmlWriter writer, final Class javaType) throws SerializationException {
		// Only the field-class lookup is cached. The fallbacks below are looked up again on every
		// call.
		if ((defaultSerializer == null) && (schemaTypeName != null)) {
			defaultSerializer = writer.getSerializer(getJavaField().getFieldClass(), schemaTypeName);
		}
		if (defaultSerializer != null) {
			if (javaType == null) {
				return defaultSerializer;
			} else if (defaultSerializer.canHandleClass(javaType)) {
				return defaultSerializer;
			}
		}

		// The fallback order is the given class with the schema type, then the schema type for any
		// class, then the class with no schema type.
		CCSerializer retval = null;
		// try to do better than the non-class type mapping?
		if (javaType != null) {
			retval = writer.getSerializer(javaType, schemaTypeName);
			if (retval != null) {
				return retval;
			}
		}

		// try to find type mapping without class restrictions (so can handle on classes at runtime)
		if (schemaTypeName != null) {
			retval = writer.getSerializer(null, schemaTypeName);
			if (retval != null) {
				return retval;
			}
		}

		if (javaType != null) {
			retval = writer.getSerializer(javaType, null);
			if (retval != null) {
				return retval;
			}
		}

		// didnt find one, so throw error
		throw new SerializationException(new ResourceKey("serialization.schema.element.noserializer"),
				new Object[] { schemaTypeName == null ? "(none)" : schemaTypeName.toString(), javaType == null ? "(none)" : javaType.getName() });
	}

	/**
	 * Returns the appropriate <code>Deserializer</code> object based on this element's schema type name and the specified java type of the element.
	 *
	 * @param reader XML reader (for retrieving the deserializer)
	 * @param xmlType XML simple type that the <code>Deserializer</code> will be dealing with
	 * @param javaType Class of the Java element to be serialized
	 * @return Deserializer object for this element
	 */
	protected CCDeserializer getDeserializer(XmlReader reader, final QName xmlType, final Class javaType) throws SerializationException {
		// lazy init default
		if (defaultDeserializer == null) {
			// Unlike the serializer, this lookup runs even when schemaTypeName is null. It is
			// retried on every call while it returns null.
			defaultDeserializer = reader.getDeserializer(getJavaClass(), schemaTypeName);
		}
		// use default if can
		if ((defaultDeserializer != null) && ((xmlType == null) || defaultDeserializer.canHandleXmlType(xmlType))
				&& ((javaType == null) || defaultDeserializer.canHandleClass(javaType))) {
			return defaultDeserializer;
		}

		// try to find best match
		CCDeserializer retval = (xmlType == null) ? null : reader.getDeserializer(javaType, xmlType);
		if (retval != null) {
			return retval;
		}

		// An xml type from the instance has already been tried with the caller's class, so the
		// schema type for any class comes only second; the class alone comes after it.
		retval = reader.getDeserializer(null, schemaTypeName);
		if (retval != null) {
			return retval;
		}

		// try non restrictive on java class
		if ((javaType != null) && (xmlType == null)) {
			retval = reader.getDeserializer(javaType, null);
			if (retval != null) {
				return retval;
			}
		}

		// try non restrictive on xml type
		if (xmlType != null) {
			retval = reader.getDeserializer(null, xmlType);
			if (retval != null) {
				return retval;
			}
		}

		// didnt find one, so throw error
		throw new SerializationException(new ResourceKey("serialization.schema.element.nodeserializer"), new Object[] {
				schemaTypeName == null ? "(none)" : schemaTypeName.toString(), javaType == null ? "(none)" : javaType.getName() });
	}
}
