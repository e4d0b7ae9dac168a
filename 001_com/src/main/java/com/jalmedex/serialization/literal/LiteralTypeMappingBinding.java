package com.jalmedex.serialization.literal;

import com.jalmedex.resource.ResourceKey;
import com.jalmedex.serialization.CCSerializable;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.binding.CCTypeMappingBinding;
import com.jalmedex.serialization.types.JavaType;
import com.jalmedex.serialization.types.JavaTypeFactory;
import com.jalmedex.utils.StringUtils;
import com.jalmedex.xml.schema.SchemaValidityException;
import com.jalmedex.xml.schema.som.Schema;
import com.jalmedex.xml.schema.som.SchemaManager;
import com.jalmedex.xml.schema.som.XsdElement;
import com.jalmedex.xml.schema.som.XsdSchemaType;

import java.io.IOException;
import java.util.Map;

import javax.xml.namespace.QName;

/**
 * Binding for non mapped Java classes using literal mapping.
 *
 * Serializes Java to XML and back again to/from primitive types.
 *
 */
public class LiteralTypeMappingBinding implements CCTypeMappingBinding {

	// the schema used when creating mappers
	SchemaManager schemaManager;
	// properties used by this binding
	Map properties;

	// compiler used to generate mappers
	LiteralSchemaCompiler compiler;

	// java type factory, for bootstrapping stuff
	JavaTypeFactory javaTypeFactory;

	/**
	 * Creates an uninitialized binding; {@link #init} must be called before use.
	 */
	public LiteralTypeMappingBinding() {
	}

	/**
	 * Creates a binding for the read/writing of Java objects and XML elements of the specified types.
	 */
	public LiteralTypeMappingBinding(final SchemaManager aSchemaManager, JavaTypeFactory javaTypeFactory, final Map aContext) throws SerializationException {
		// init calls createCompiler, so a subclass override runs here before the subclass's own
		// field initializers have run.
		init(aSchemaManager, javaTypeFactory, aContext);
	}

	/**
	 * Create a serializable object which can convert XML of the specified xmlType and Java objects
	 * of the specified javaClass to/from each other.
     *
	 * @param aClass Class of objects that are serialized/deserialized.
	 * @param xmlType Type of the XML structure to serialize/deserialize.
	 * @return Serializable object mapping the marshaling specification.
	 */
	public CCSerializable getSerializable(final Class aClass, final QName xmlType) throws SerializationException {
		// Both arguments are checked before any lookup. From here on aClass and xmlType are
		// non-null, which the "failed" message at the end relies on.
		if (xmlType == null) {
			throw new SerializationException(new ResourceKey("serialization.binding.literal.xmltype"), new Object[] { aClass == null ? "(none)" : aClass.getName()});
		}
		if (aClass == null) {
			throw new SerializationException(new ResourceKey("serialization.binding.literal.class"), new Object[] { xmlType == null ? "(none)" : xmlType.toString()});
		}

		try {
			final XsdSchemaType type = findType(xmlType);
			if (type == null) {
				throw new SerializationException(new ResourceKey("serialization.binding.literal.xmltype.notfound"), new Object[] {xmlType});
			}

			final JavaType javaType = javaTypeFactory.getJavaType(aClass);
			return compiler.compileType(type, javaType);
		} catch (final SerializationException e) {
			throw e;
		} catch (final Exception e) {
			throw new SerializationException(new ResourceKey("serialization.binding.literal.failed"), new Object[] {aClass.getName(), xmlType.toString(), e.getMessage()});
		}
	}

	/**
	 * Initializes the binding.
	 */
	public void init(final SchemaManager aSchemaManager, final JavaTypeFactory aJavaTypeFactory, final Map aContext) throws SerializationException {
		schemaManager = aSchemaManager == null ? SchemaManager.getSystemInstance() : aSchemaManager;
		properties = aContext;
		javaTypeFactory = aJavaTypeFactory == null ? JavaTypeFactory.newInstance() : aJavaTypeFactory;

		// todo = load profile binding from aprofile file name

		compiler = createCompiler(schemaManager);
	}

	/**
	 * For subclasses to override and create compiler for the binding.
	 */
	protected LiteralSchemaCompiler createCompiler(final SchemaManager aSchemaManager) {
		// Called from init, and so from the constructor, when the binding is created that way.
		return new LiteralSchemaCompiler(aSchemaManager);
	}

	protected LiteralSchemaCompiler getCompiler() {
		return compiler;
	}

	/**
	 * Searches for global XSD simple type or root element type with matching QName.
	 */
	protected XsdSchemaType findType(final QName aTypeName) throws SchemaValidityException, IOException {
		// The lookup order is a global type with this name, then a global element with this name,
		// then an element named by the local part with "_AnonType" removed (e.g. "Order_AnonType"
		// looks up element "Order"). An element only counts if its type is not global. If the
		// namespace has no schema, the result is null.
		XsdSchemaType retval = null;

		// TODO search by expression
		final Schema schema = getSchemaManager().getSchema(aTypeName.getNamespaceURI());
		if (schema != null) {
			retval = schema.getType(aTypeName);
			if (retval != null) {
				return retval;
			}
			// try for element
			XsdElement element = schema.getElement(aTypeName);
			if ((element == null) && aTypeName.getLocalPart().endsWith("_AnonType")) {
				// check if look anonymous type, locate element
				final String elementName = StringUtils.replaceString(aTypeName.getLocalPart(), "_AnonType", "", true);
				final QName elementQName = new QName(aTypeName.getNamespaceURI(), elementName);
				element = schema.getElement(elementQName);
			}
			if ((element != null) && !element.getType().isGlobal()) {
				// we found the local scope xml type for the element
				retval = element.getType();
			}
		}

		return retval;
	}

	/**
	 * Returns the schema specified by this mapping.
	 */
	public SchemaManager getSchemaManager() {
		return schemaManager;
	}
}
