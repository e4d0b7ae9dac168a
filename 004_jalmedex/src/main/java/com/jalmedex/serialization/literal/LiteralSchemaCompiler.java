/*
 * Compiles schema object model declarations (simple and complex types, elements, attributes,
 * groups and wildcards) into registry-backed Schema* structures, and binds them to Java types and
 * fields when a JavaType is supplied. compileType is the entry point for a type: it returns a type
 * already in the SchemaRegistry under that name, or else hands off to compileComplexType or
 * compileSimpleType. Those methods recurse through base types, model groups, particles, elements
 * and attributes. Global types are added to the shared registry as they are built, and a complex
 * type is registered before its base is compiled, so a type that derives from itself finds the
 * partial result. The protected create* and bind* methods are hooks that decide which objects are
 * built and how Java types are attached; debug tracing keeps mutable indent and stack state on the
 * instance.
 */
package com.jalmedex.serialization.literal;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.schema.NamedSchemaParticle;
import com.jalmedex.serialization.schema.SchemaAll;
import com.jalmedex.serialization.schema.SchemaAny;
import com.jalmedex.serialization.schema.SchemaAnyAttribute;
import com.jalmedex.serialization.schema.SchemaAttribute;
import com.jalmedex.serialization.schema.SchemaAttributes;
import com.jalmedex.serialization.schema.SchemaChoice;
import com.jalmedex.serialization.schema.SchemaCompiler;
import com.jalmedex.serialization.schema.SchemaComplexType;
import com.jalmedex.serialization.schema.SchemaComponent;
import com.jalmedex.serialization.schema.SchemaElement;
import com.jalmedex.serialization.schema.SchemaEnumeration;
import com.jalmedex.serialization.schema.SchemaException;
import com.jalmedex.serialization.schema.SchemaFacets;
import com.jalmedex.serialization.schema.SchemaList;
import com.jalmedex.serialization.schema.SchemaModelGroup;
import com.jalmedex.serialization.schema.SchemaParticle;
import com.jalmedex.serialization.schema.SchemaRegistry;
import com.jalmedex.serialization.schema.SchemaSequence;
import com.jalmedex.serialization.schema.SchemaSimpleContent;
import com.jalmedex.serialization.schema.SchemaSimpleType;
import com.jalmedex.serialization.schema.SchemaType;
import com.jalmedex.serialization.schema.SchemaUnion;
import com.jalmedex.serialization.schema.SchemaWildcard;
import com.jalmedex.serialization.schema.SchemaWrappedArray;
import com.jalmedex.serialization.types.ArrayJavaType;
import com.jalmedex.serialization.types.ComplexJavaType;
import com.jalmedex.serialization.types.JavaField;
import com.jalmedex.serialization.types.JavaType;
import com.jalmedex.serialization.types.JavaTypeFactory;
import com.jalmedex.serialization.types.TypesException;
import com.jalmedex.serialization.types.builtin.GeneratedCodeJavaType;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.collections.CollectionsFactory;
import com.jalmedex.xml.schema.SchemaValidityException;
import com.jalmedex.xml.schema.som.Annotated;
import com.jalmedex.xml.schema.som.Capabilities;
import com.jalmedex.xml.schema.som.ContentModel;
import com.jalmedex.xml.schema.som.Derivation;
import com.jalmedex.xml.schema.som.NamedSchemaDecl;
import com.jalmedex.xml.schema.som.SchemaManager;
import com.jalmedex.xml.schema.som.SchemaUtils;
import com.jalmedex.xml.schema.som.WildcardDecl;
import com.jalmedex.xml.schema.som.XsdAnnotation;
import com.jalmedex.xml.schema.som.XsdAny;
import com.jalmedex.xml.schema.som.XsdAnyAttribute;
import com.jalmedex.xml.schema.som.XsdAttribute;
import com.jalmedex.xml.schema.som.XsdAttributeGroup;
import com.jalmedex.xml.schema.som.XsdComplexContent;
import com.jalmedex.xml.schema.som.XsdComplexDerivation;
import com.jalmedex.xml.schema.som.XsdComplexType;
import com.jalmedex.xml.schema.som.XsdElement;
import com.jalmedex.xml.schema.som.XsdFacet;
import com.jalmedex.xml.schema.som.XsdGroup;
import com.jalmedex.xml.schema.som.XsdList;
import com.jalmedex.xml.schema.som.XsdModelGroup;
import com.jalmedex.xml.schema.som.XsdParticle;
import com.jalmedex.xml.schema.som.XsdSchemaType;
import com.jalmedex.xml.schema.som.XsdSimpleContent;
import com.jalmedex.xml.schema.som.XsdSimpleDerivation;
import com.jalmedex.xml.schema.som.XsdSimpleType;
import com.jalmedex.xml.schema.som.XsdUnion;
import com.jalmedex.xml.utils.XmlUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.namespace.QName;

/** Takes a SOM (from the Xml Schema for Schemas) as provided by {@link SchemaManager}
 *  and compiles it to a form that the Literal (un)Marshaller can use
 */
public class LiteralSchemaCompiler implements SchemaCompiler
{
	/**
	 * Message lookup for every exception and warning text in this class. The constants class is
	 * resolved through loadClass on first use and cached in serializationConstantsClass; if it is
	 * missing, class initialization fails with NoClassDefFoundError.
	 */
	private static final I18NHelper resources = I18NHelper.getInstance(LiteralSchemaCompiler.serializationConstantsClass == null ? (LiteralSchemaCompiler.serializationConstantsClass = loadClass("com.jalmedex.serialization.SerializationConstants")) : LiteralSchemaCompiler.serializationConstantsClass);

	/**
	 * A complex type carrying this attribute from another namespace is compiled by
	 * createSoapEncArray instead of the normal complex type path.
	 */
	public static final QName QNAME_WSDL_ARRAYTYPE = new QName("http://schemas.xmlsoap.org/wsdl/", "arrayType");
	/**
	 * A complex type whose derivation base has this name is also routed to createSoapEncArray.
	 */
	public static final QName QNAME_SOAPENC_ARRAY = new QName("http://schemas.xmlsoap.org/soap/encoding/", "Array");
	public static final QName QNAME_SOAPENC_ARRAYTYPE = new QName("http://schemas.xmlsoap.org/soap/encoding/", "arrayType");

    private static final Logger logger = LogControl.getLogger(LiteralSchemaCompiler.literalSchemaCompilerClass == null ? (LiteralSchemaCompiler.literalSchemaCompilerClass = loadClass("com.jalmedex.serialization.literal.LiteralSchemaCompiler")) : LiteralSchemaCompiler.literalSchemaCompilerClass);

	/**
	 * Every Schema* object built by the factory methods receives this registry. The compile
	 * methods look names up here first, so a named global type that is already present is reused
	 * rather than rebuilt.
	 */
	private SchemaRegistry registry;

	public LiteralSchemaCompiler(SchemaManager schemaManager)
	{
		// Wraps the manager in a fresh registry, so compilers built this way do not share compiled
		// types with one another.
		this(new SchemaRegistry(schemaManager));
	}

	public LiteralSchemaCompiler(SchemaRegistry schemaRegistry)
	{
		registry = schemaRegistry;
	}

	public SchemaRegistry getSchemaRegistry()
	{
		return registry;
	}


	/** Compiles the given XsdSimpleType into a SchemaSimpleType.
	 */
	public synchronized SchemaSimpleType compileSimpleType(XsdSimpleType aSimpleType, JavaType javaType) throws SchemaException, SerializationException
	{
		// Three shapes are handled in order: a list, a union, then a restriction (a missing
		// derivation is treated as anySimpleType). A named type found in the registry is returned
		// at once; the recursive calls for list items, union members and bases rely on this too.
		try
		{
			QName typeName = aSimpleType.getName();
			if    (typeName != null)
			{
				SchemaType result = registry.getType(typeName);
				if   (result != null)
				{
					// Casting assumes the registry holds a simple type under this name; a complex
					// type stored under the same QName would raise ClassCastException here.
					return (SchemaSimpleType)result;
				}
			}

			// debugMsg stays null unless debug logging is on, and debugMsg() returns immediately
			// on null, so the START/END calls below cost nothing otherwise.
			String debugMsg = null;
			if	(logger.isDebugEnabled())
			{
				if (aSimpleType.isGlobal())
				{
					debugMsg = new StringBuffer().append("SIMPLETYPE: ").append(typeName).toString();
				}
				else
				{
					debugMsg = "SIMPLETYPE: anon";
				}
				debugMsg(START, debugMsg);
			}

			if (aSimpleType.hasList())
			{
				XsdList list = aSimpleType.getList();
				SchemaList result = createList(list, typeName);
                if (aSimpleType.isGlobal())
                {
				    // The global list is registered before its item type is compiled, so a
				    // recursive lookup of the same name during item compilation finds this object.
				    registry.addType(result);
                }
				result.setExtraAttributes(aSimpleType.getOtherNSAttributeMap());
				processAppInfo(list, result);

				//compile the item type of the list
				result.setListMemberType(compileSimpleType((XsdSimpleType)list.getType(), javaType));

				bindList(result, javaType);

				debugMsg(END, debugMsg);
				return result;
			}
			else if (aSimpleType.hasUnion())
			{
				XsdUnion union = aSimpleType.getUnion();
				SchemaUnion result = createUnion(union, typeName);
                if (aSimpleType.isGlobal())
                {
				    registry.addType(result);
                }
				result.setExtraAttributes(aSimpleType.getOtherNSAttributeMap());
				processAppInfo(aSimpleType, result);

				// The order of the member types matters: member i is paired with unionClasses[i]
				// below.
				List unionTypes = union.getTypeList();

				SchemaSimpleType[] fixedUnionTypes = new SchemaSimpleType[unionTypes.size()];
				Class[] unionClasses = null;
				if   (javaType != null)
				{
					//find the list of types for this union
					try
					{
						// The union's Java class must declare a static field named _types holding
						// one Class per member type. field.get(null) reads it as a static field,
						// and any reflective failure, including a missing field or a wrong cast,
						// becomes a SchemaException.
						Field field = javaType.getJavaClass().getDeclaredField("_types");
						field.setAccessible(true);
						unionClasses = (Class[])field.get(null);
					}
					catch(Throwable t)
					{
						throw new SchemaException("failed to get field list from union class '"+javaType.getJavaClass().getName()+"' for "+aSimpleType.getLocation());
					}

					// Example: a union of three member types whose class lists two classes is
					// rejected, because the positional pairing would index past the array.
					if    (fixedUnionTypes.length != unionClasses.length)
					{
						throw new SchemaException("wrong number of fields ("+unionClasses.length+"), should equals number of member types (" +fixedUnionTypes.length +") for "+union.getLocation());
					}
				}

				try
				{
					JavaTypeFactory factory = javaType == null ? null : javaType.getJavaTypeFactory();
					for (int i = 0; i < unionTypes.size(); i++)
					{
						XsdSimpleType xsdType = (XsdSimpleType)unionTypes.get(i);
						// With no javaType, factory is null and every member compiles unbound.
						// Otherwise member i gets the JavaType for unionClasses[i].
						JavaType memberType = factory == null ? null : factory.getJavaType(unionClasses[i]);
						fixedUnionTypes[i] = compileSimpleType(xsdType, memberType);
					}
				}
				catch (TypesException e)
				{
					throw new SchemaException("failed to create JavaType for union "+union.getLocation(), e);
				}

				bindUnion(result, fixedUnionTypes, javaType);

				debugMsg(END, debugMsg);
				return result;
			}
			else
			{
				XsdSimpleDerivation restriction = (XsdSimpleDerivation)aSimpleType.getDerivation();
				if (restriction == null)
				{
	
					//Its anySimpleType
					SchemaSimpleType result = createSimpleType(null, typeName);
					result.setExtraAttributes(aSimpleType.getOtherNSAttributeMap());
					processAppInfo(aSimpleType, result);
					if (aSimpleType.isGlobal())
					{
					    registry.addType(result);
					}
					debugMsg(END, debugMsg);
					return result;
				}

				XsdSimpleType baseType = (XsdSimpleType)restriction.getBaseType();

				// A base that is already compiled is taken from the registry; otherwise it is
				// compiled recursively with the same javaType, which usually places it in the
				// registry as well.
				SchemaSimpleType compiledBase =
					(SchemaSimpleType)registry.getType(baseType.getName());

				if (compiledBase == null)
				{
					compiledBase = compileSimpleType(baseType, javaType);
				}

				if (compiledBase == null)
				{
					throw new SchemaException(resources.msg("serialization.literal.no.basetype", baseType.getName()));
				}

				SchemaSimpleType result;

				//enumerations are bound differently
				if (restriction.hasEnumeration() && javaType != null)
				{
					result = createEnumeration(aSimpleType, typeName);
					result.setBaseType(compiledBase);
					processAppInfo(aSimpleType, result);
					bindEnumeration(result, restriction, javaType, compiledBase);
				}
				else
				{
					result = createSimpleType(aSimpleType, typeName);
					result.setBaseType(compiledBase);
					processAppInfo(aSimpleType, result);
					bindSimpleType(result, javaType);
				}

				// Registration happens after binding but before the base's extra attributes and
				// facets are merged, so registry readers share the same object that is completed
				// below.
				if (aSimpleType.isGlobal())
				{
					registry.addType(result);
				}

				//inherit derivation and extra attributes from the base
				result.addDerivedFromTypes(compiledBase.getDerivedFromTypes());
				// The base's extra attributes are copied into a new map, and the type's own
				// attributes are put over them. Example: if the base and the type both carry the
				// same foreign QName, the type's value wins.
				result.setExtraAttributes(CollectionsFactory.createMap(11, compiledBase.getExtraAttributes()));
				result.getExtraAttributes().putAll(aSimpleType.getOtherNSAttributeMap());

				// Facets come last, once the base type and its facets are known.
				addFacets(result, restriction.getFacetList(), compiledBase.getFacets());

				debugMsg(END, debugMsg);
				return result;
			}
		}
		catch (SchemaValidityException e)
		{
			// Schema validity problems from the object model are rethrown as SchemaException with
			// a localized message and the original cause.
			throw new SchemaException(resources.msg("serialization.literal.compile.simpleType"), e);
		}
	}

    /** Compiles an attribute.  If it has a ref it resolves the referenced
     *  XsdAttribute and uses its name and type.
     */
	public synchronized SchemaAttribute compileAttribute(XsdAttribute aAttribute, JavaType javaType) throws SchemaException, SerializationException
	{
		// For a ref, the name and type come from the referenced global declaration. The location
		// is still taken from the referencing declaration, through createAttribute.
		try
		{
			QName name = aAttribute.getName();
			String debugMsg = null;
			if	(logger.isDebugEnabled())
			{
				if (aAttribute.hasRef())
				{
					debugMsg = new StringBuffer().append("ATTRIBUTE(local): ref=").append(aAttribute.getRef()).toString();
				}
				else
				{
					debugMsg = new StringBuffer().append("ATTRIBUTE(").append(aAttribute.isGlobal() ? "global" : "local").append("): ").append(name).toString();
				}
				debugMsg(START, debugMsg);
			}

			XsdAttribute refed = null;
			if   (aAttribute.hasRef())
			{
				refed = (XsdAttribute)aAttribute.resolveReference();
				name = refed.getName();
			}

			SchemaAttribute result = createAttribute(aAttribute, name);

			XsdSchemaType type = refed == null ? aAttribute.getType() : refed.getType();

			// An anonymous type is compiled inline with the attribute's Java type. A global type
			// is recorded by name only and is not compiled here.
			if   (!type.isGlobal())
			{
				SchemaType compiledType = compileType(type, javaType);
				result.setSchemaType(compiledType);
			}
			else
			{
				result.setSchemaTypeName(type.getName());
			}
			result.setExtraAttributes(aAttribute.getOtherNSAttributeMap());
			processAppInfo(aAttribute, result);
			String use = aAttribute.getUse();

			// The three use values map to occurrence bounds: prohibited gives 0..0, optional 0..1,
			// required 1..1. Any other value, including none, leaves the defaults of
			// SchemaAttribute.
			if    ("prohibited".equals(use))
			{
				result.setMinOccurs(0);
				result.setMaxOccurs(0);
			}
			else if("optional".equals(use))
			{
				result.setMinOccurs(0);
				result.setMaxOccurs(1);
			}
			else if("required".equals(use))
			{
				result.setMinOccurs(1);
				result.setMaxOccurs(1);
			}

			// Nillable, form, default and fixed are applied after the occurrence bounds; see
			// doCommonAttributeElement.
			doCommonAttributeElement(result, aAttribute);

			debugMsg(END, debugMsg);
			return result;
		}
		catch (SchemaValidityException e)
		{
			throw new SchemaException(resources.msg("serialization.literal.compile.attribute"), e);
		}
	}

	/**
	 * Builds an attribute list from the group's own attributes, nested groups and anyAttribute.
	 * When the group is a reference (not global), the list built so far is replaced by a full
	 * compile of the resolved global group, which then supplies every attribute.
	 */
	protected synchronized SchemaAttributes compileAttributeGroup(XsdAttributeGroup aGroup, JavaType javaType) throws SchemaException, SerializationException
	{
		try
		{
			String debugMsg = null;
			if	(logger.isDebugEnabled())
			{
				if (aGroup.hasRef())
				{
					debugMsg = new StringBuffer().append("ATTRIBUTEGROUP(local): ref=").append(aGroup.getRef()).toString();
				}
				else
				{
					debugMsg = new StringBuffer().append("ATTRIBUTEGROUP(global): ").append(aGroup.getName()).toString();
				}
				debugMsg(START, debugMsg);
			}

			SchemaAttributes result = createSchemaAttributes();

			result.setExtraAttributes(aGroup.getOtherNSAttributeMap());
			processAppInfo(aGroup, result);

			addAttributes(result, aGroup, javaType);

			if   (!aGroup.isGlobal())
			{
				aGroup = (XsdAttributeGroup)aGroup.resolveReference();
				result = compileAttributeGroup(aGroup, javaType);
			}

			debugMsg(END, debugMsg);

			return result;
		}
		catch (SchemaValidityException e)
		{
			throw new SchemaException(resources.msg("serialization.literal.compile.attributeGroup"), e);
		}
	}

	/** Compile an xs:group using the {@link SchemaManager}.  If its a reference it resolves it and processes
	 *  the resulting XsdGroup.
	 */
	public synchronized SchemaModelGroup compileGroup(XsdGroup aGroup, JavaType javaType) throws SchemaException, SerializationException
	{

		// The original declaration is kept in group so its occurrence bounds can be combined after
		// aGroup has been replaced by the referenced definition.
		XsdGroup group = aGroup;
		try
		{
			SchemaModelGroup result = null;


			// A group must be bound to Java. Compiling one with no javaType is rejected before any
			// resolution takes place.
			if   (javaType == null)
			{
				throw new SchemaException(resources.msg("serialization.literal.group.javatype", aGroup.getRef()));
			}

			if   (aGroup.hasRef())
			{
				aGroup = (XsdGroup)aGroup.resolveReference();
			}
			String debugMsg = null;
			if	(logger.isDebugEnabled())
			{
				if (aGroup.hasRef())
				{
					debugMsg = new StringBuffer().append("GROUP(local): ref=").append(aGroup.getRef()).toString();
				}
				else
				{
					debugMsg = new StringBuffer().append("GROUP(global): ").append(aGroup.getName()).toString();
				}
				debugMsg(START, debugMsg);
			}

			// process the model group definition
			result = compileModelGroup(aGroup.getModelGroup(), javaType);


			// combine the minOccurs / maxOccurs settings of the
			// group reference with those of the resolved model group
			if   (group.hasRef())
			{
				// -1 stands for unbounded. Example: a reference with min 2 and max 3 to a sequence
				// with min 1 and max 2 gives min 2 and max 6. If either max is -1, the result is
				// -1.
				result.setMinOccurs(group.getMinOccurs() * result.getMinOccurs());
				if	(group.getMaxOccurs() == -1 || result.isUnbounded())
				{
					result.setMaxOccurs(-1);
				}
				else
				{
					result.setMaxOccurs(group.getMaxOccurs() * result.getMaxOccurs());
				}
			}

			debugMsg(END, debugMsg);

			return result;
		}
		catch (SchemaValidityException e)
		{
			throw new SchemaException(resources.msg("serialization.literal.compile.group"), e);
		}
	}

	/** Compiles an {@link XsdModelGroup} into a suitable {@link SchemaModelGroup}.
	 *  This involves converting the group itself, and compiling all the contained particles.
	 */
	public SchemaModelGroup compileModelGroup(XsdModelGroup aModelGroup, JavaType javaType) throws SchemaException, SerializationException
	{
		// Particles are bound to Java fields in one of two ways. For generated code classes and
		// arrays the binding is positional, taken from the type's particle field list. For other
		// complex types each element is matched by name, and wildcards by field type.
		SchemaModelGroup result = createModelGroup(aModelGroup);
		result.setExtraAttributes(aModelGroup.getOtherNSAttributeMap());
		processAppInfo(aModelGroup, result);
		result.setMinOccurs(aModelGroup.getMinOccurs());
		result.setMaxOccurs(aModelGroup.getMaxOccurs());

		List particleList = aModelGroup.getParticleList();
		int size = particleList.size();

		JavaField[] fields = null;
		if   (javaType != null)
		{
			Class javaClass = javaType.getJavaClass();
			if    (
				    (generatedCodeClass == null ? (generatedCodeClass = loadClass("com.jalmedex.serialization.generated.GeneratedCode")) : generatedCodeClass).isAssignableFrom(javaClass)
				    ||
				    javaClass.isArray()
				  )
			{
				if    (javaClass.isArray())
				{
					// An array Java type needs a repeating group. A maxOccurs of 0 or 1 is
					// rejected; otherwise the array's component type supplies the fields.
					if    (aModelGroup.getMaxOccurs() == 0 || aModelGroup.getMaxOccurs() == 1)
					{
						throw new SerializationException(resources.msg("serialization.literal.compile.mg.array", javaClass.getName()));
					}
					javaType = ((ArrayJavaType)javaType).getComponentType();
				}

				// The cast assumes every GeneratedCode class, or array component, is described by
				// a GeneratedCodeJavaType.
				GeneratedCodeJavaType complexJavaType = (GeneratedCodeJavaType)javaType;
				fields = complexJavaType.getParticleFields();

				// The positional binding requires exactly one field per particle. Example: 4
				// fields against 3 particles fails here.
				if    (fields.length != size)
				{
					throw new SerializationException(resources.msg("serialization.literal.compile.mg.sizemismatch", javaClass.getName(), new Integer(fields.length), new Integer(size)));
				}
			}
		}



		JavaField particleField;
		for (int i = 0; i < size; i++)
		{
			XsdParticle xsdParticle = (XsdParticle)particleList.get(i);

			particleField = null;
			if    (javaType != null)
			{
				if    (fields != null)
				{
					particleField = fields[i];
				}
				else if (xsdParticle instanceof WildcardDecl)
				{
					// A wildcard binds to a field of type Any, or failing that to a field of type
					// Any[]; if neither exists, the model group is rejected.
					particleField = getWildcardField(javaType, anyClass == null ? (anyClass = loadClass("com.jalmedex.xml.schema.types.Any")) : anyClass, anyArrayClass == null ? (anyArrayClass = loadClass("[Lcom.jalmedex.xml.schema.types.Any;")) : anyArrayClass);
					if    (particleField == null)
					{
						throw new SerializationException(resources.msg("serialization.literal.anytype.match", javaType.getJavaClass().getName()));
					}
				}
				else
				{
					//9 is the element type index
					if (xsdParticle.getTypeIndex() != 9)
					{
						//don't allow anything other than elements for complex types
						throw new SerializationException(resources.msg("serialization.literal.mg.mustbeelement", javaType.getJavaClass().getName(), SchemaUtils.getTagFromIndex(xsdParticle.getTypeIndex())));
					}
  
					QName name = xsdParticle.hasRef() ? xsdParticle.getRef() : xsdParticle.getName();
					// A ref is matched by the local part of the referenced name; the namespace
					// plays no part in finding the field.
					particleField = getFieldForName((ComplexJavaType)javaType, name.getLocalPart());
					if    (particleField == null)
					{
						throw new SerializationException(resources.msg("serialization.literal.element.fieldlist", name, javaType.getJavaClass().getName()));
					}
				}

			}

			try
			{
				// The particle is compiled against the field's own Java type. A TypesException
				// from resolving that type or from setJavaField is rethrown as
				// SerializationException.
				SchemaParticle particle = compileParticle(xsdParticle, particleField == null ? null : particleField.getJavaType());
				if    (particleField != null)
				{
					particle.setJavaField(particleField);
				}
				result.addParticle(particle);
			}
			catch      (TypesException e)
			{
				throw new SerializationException(e.getMessage(), e);
			}
		}

		return result;
	}

	public SchemaParticle compileParticle(XsdParticle aParticle, JavaType javaType)
		throws SchemaException,
			   SerializationException
	{
		// The switch dispatches on the object model's type index. The cases must agree with the
		// casts, since each index selects the matching declaration class.
		switch (aParticle.getTypeIndex())
		{
			case 12 : //all
			case 13 : //choice
			case 11 : //sequence
				return compileModelGroup((XsdModelGroup)aParticle, javaType);
			case 9 : //element
				return compileElement((XsdElement)aParticle, javaType);
			case 10 : //group
				return compileGroup((XsdGroup)aParticle, javaType);
			case 23 : //any
				return compileWildcard((WildcardDecl)aParticle, javaType);
			default : //should not happen
				throw new SchemaException("unknown particle type index " +
										   aParticle.getTypeIndex());
		}
	}

	/**
	 * Resolves the content model and derivation, handles the special anyType and SOAP-encoded
	 * array cases, compiles the base when one is needed, then builds either simple content with
	 * facets and attributes, or a model group with inherited particles and attributes.
	 */
	public synchronized SchemaType compileComplexType(XsdComplexType aComplexType, JavaType javaType)
			throws SchemaException, SerializationException
	{
		try
		{
			SchemaType result = null;
			QName name = aComplexType.getName();
			String debugMsg = null;
			if    (logger.isDebugEnabled())
			{
				if (aComplexType.isGlobal())
				{
					debugMsg = new StringBuffer().append("COMPLEXTYPE(global): ").append(name).toString();
				}
				else
				{
					debugMsg = "COMPLEXTYPE(local): anon";
				}
				debugMsg(START, debugMsg);
			}

			// Only global types are looked up in the registry; anonymous types are compiled anew
			// each time.
			if (aComplexType.isGlobal())
			{
				result = registry.getType(name);
				if (result != null)
				{
					debugMsg(END, debugMsg);
					return result;
				}
			}

			ContentModel contentModel;

			if (aComplexType.hasContentModel())
			{
				contentModel = aComplexType.getContentModel();
			}
			else
			{
				// Without an explicit content model, the parent of the implied content serves as
				// the content model.
				contentModel =
					(ContentModel)aComplexType.getImpliedContent().getParent();
			}

			Derivation derivation = contentModel.getDerivation();

			boolean isExtension = derivation.isExtension();
			//8 is the complexContent type index
			boolean isComplexContent = contentModel.getTypeIndex() == 8;

			//if     it is an extension or simple content, a base is required
			boolean needBase =
				isExtension ||
				!isComplexContent;

			XsdSchemaType xsdBaseType = derivation.getBaseType();

			// A derivation whose base is the type itself marks anyType, which createAnyType builds
			// and registers.
			if (xsdBaseType == aComplexType)
			{
				//The simplest case.  Its anytype
				debugMsg(END, debugMsg);
				return createAnyType(aComplexType);
			}
			if (aComplexType.getOtherNSAttribute(QNAME_WSDL_ARRAYTYPE) != null || QNAME_SOAPENC_ARRAY.equals(xsdBaseType.getName()))
			{
				// The wrapped array is returned without being added to the registry here.
				return createSoapEncArray(aComplexType, javaType);
			}

			SchemaType baseType = null;

			//reuse an already compiled global base type
			if (xsdBaseType.isGlobal())
			{
				baseType = registry.getType(xsdBaseType.getName());
			}

			SchemaComplexType complexResult = null;

			// The placeholder is registered before the base is compiled. If the base chain leads
			// back to this type by name, compileType finds the placeholder instead of recursing
			// without end.
			if (needBase && baseType == null)
			{
				//special case for a class deriving from itself
				if (aComplexType.isGlobal())
				{
					result = complexResult = createComplexType(aComplexType, name);
					registry.addType(complexResult);
				}
				try
				{
					// The base schema type is compiled against the Java base type of the complex
					// Java type, so the class hierarchy follows the schema derivation.
					baseType = compileType(xsdBaseType, javaType == null ? null : ((ComplexJavaType)javaType).getBaseType());
				}
				catch (TypesException e)
				{
					throw new SerializationException(e.getMessage(), e);
				}

			}

			// complexResult is already set only when the self-reference placeholder was made
			// above; that object is completed rather than replaced.
			if(complexResult == null)
			{
				//don't create an object if there is a self reference.  It was created earlier
				result = complexResult = createComplexType(aComplexType, name);
	            if (aComplexType.isGlobal())
	            {
				    registry.addType(complexResult);
	            }
			}

			//this will be common; sometimes empty

			SchemaAttributes attributes = createSchemaAttributes();
			SchemaComponent component;

			if (!isComplexContent)
			{
				//Its simple content

				//this is the underlying type of the simple content
				SchemaSimpleType simpleBase;

				// A complex base with simple content keeps its simple type as its component; that
				// simple type becomes the base of the new simple content.
				if   (baseType instanceof SchemaComplexType)
				{
					SchemaComplexType ct = (SchemaComplexType)baseType;
					simpleBase = (SchemaSimpleType)ct.getComponent();
				}
				else
				{
					simpleBase = (SchemaSimpleType)baseType;
				}

				//this is the simpleContent of the complexType (that has complexResult as its base)
				SchemaSimpleType simpleContent = createSimpleContent((XsdSimpleContent)contentModel, name);
				simpleContent.setBaseType(simpleBase);
				if (aComplexType.isGlobal())
				{
					// The simple content is registered under the complex type's name.
					registry.addType(simpleContent);
				}

				XsdSimpleDerivation simpleDerivation = (XsdSimpleDerivation)derivation;


				//17 is the restriction type index
				if (simpleDerivation.getTypeIndex() == 17)
				{
					addFacets(simpleContent, simpleDerivation.getFacetList(), simpleBase.getFacets());
				}

				addAttributes(attributes, simpleDerivation, javaType);

				component = simpleContent;
			}
			else
			{
				XsdComplexContent complexContent = (XsdComplexContent)contentModel;
				// A mixed flag on the complexContent element overrides the flag on the complexType
				// element.
				if (complexContent.hasMixed())
				{
					complexResult.setMixed(complexContent.isMixed());
				}
				else
				{
					complexResult.setMixed(aComplexType.isMixed());
				}

				complexResult.setAbstract(aComplexType.isAbstract());

				XsdComplexDerivation complexDerivation = (XsdComplexDerivation)derivation;

				//::TODO:: this only works for GeneratedDelegatingType.  !
				boolean isGenerated = javaType != null && (generatedDelegatingTypeClass == null ? (generatedDelegatingTypeClass = loadClass("com.jalmedex.serialization.generated.GeneratedDelegatingType")) : generatedDelegatingTypeClass).isAssignableFrom(javaType.getJavaClass());

				//the javaType for this complex type as provided.  May be changed
				JavaType contentJavaType = javaType;
				JavaField contentJavaField = null;

				if (isGenerated)
				{
					JavaField[] fields = ((GeneratedCodeJavaType)javaType).getDeclaredParticleFields();
					if (fields.length > 0)
					{
						contentJavaField = fields[0];
						try
						{
							contentJavaType = contentJavaField.getJavaType();
						}
						catch (TypesException e)
						{
							throw new SerializationException(e.getMessage(), e);
						}
					}
				}

				SchemaModelGroup modelGroup;
				if   (complexDerivation.hasGroup())
				{
					modelGroup = compileGroup(complexDerivation.getGroup(), contentJavaType);
				}
				else if (complexDerivation.hasModelGroup())
				{
					modelGroup = compileModelGroup(complexDerivation.getModelGroup(), contentJavaType);
				}
				else
				{
					// A derivation with no group or model group gets an empty sequence with no
					// location.
					modelGroup = createSequence(null);
				}


				if   (contentJavaField != null)
				{
					try
					{
						modelGroup.setJavaField(contentJavaField);
					}
					catch (TypesException e)
					{
						throw new SerializationException(e.getMessage(), e);
					}
				}

				if (baseType != null)
				{
					// Derived-from types are copied from the base, so the result reports the
					// base's whole ancestry as well.
					complexResult.setBaseType((SchemaComplexType)baseType);
					complexResult.addDerivedFromTypes(baseType.getDerivedFromTypes());
				}

				if (isExtension)
				{
					// An extension chains the base's model group and copies the base's attributes
					// first. The type's own attributes, added next, come after them.
					SchemaComplexType complexBase = (SchemaComplexType)baseType;
					modelGroup.setBaseModelGroup((SchemaModelGroup)complexBase.getComponent());

					//inherit all the base's attributes
					attributes.addAttributes(complexBase.getAttributes());
				}

				addAttributes(attributes, complexDerivation, javaType);

				component = modelGroup;
			}

			complexResult.setComponent(component);
			complexResult.setAttributes(attributes);
			complexResult.setExtraAttributes(aComplexType.getOtherNSAttributeMap());
			// Annotations from the type, content model and derivation are appended to one appInfo
			// list in that order.
			processAppInfo(aComplexType, result);
			processAppInfo(contentModel, result);
			processAppInfo(derivation, result);

			// Without a Java type, any binding already on complexResult is left untouched.
			if (javaType != null)
			{
				//don't set types that don't exist
				complexResult.setJavaType(javaType);
			}
			
			debugMsg(END, debugMsg);
			return complexResult;
		}
		catch (SchemaValidityException e)
		{
			throw new SchemaException(resources.msg("serialization.literal.compile.complexType"), e);
		}


	}

	public SchemaType createSoapEncArray(XsdComplexType aComplexType, JavaType javaType)
		throws SchemaException, SerializationException
	{
		// name starts as the type name so that error messages can identify the array. It is
		// replaced by the element's name when the single particle is a reference.
		QName name = null;
		try
		{
			name = aComplexType.getName();
			XsdComplexDerivation restriction = (XsdComplexDerivation)aComplexType.getContentModel().getDerivation();

			XsdModelGroup modelGroup;

			// The content must be one model group, given inline or through a group whose model
			// group is taken directly.
			if    (restriction.hasModelGroup())
			{
				modelGroup = restriction.getModelGroup();
			}
			else
			{
				modelGroup = restriction.getGroup().getModelGroup();
			}

			List particleList = modelGroup.getParticleList();
			// A SOAP-encoded array here must have exactly one particle: zero or several are
			// rejected. That particle is cast to an element below.
			if (particleList.size() == 0)
			{
				throw new SchemaException(resources.msg("serialization.literal.soapencarray.element", name));
			}

			if (particleList.size() > 1)
			{
				throw new SchemaException(resources.msg("serialization.literal.soapencarray.multiple", name));
			}


			XsdElement xsdElement = (XsdElement)particleList.get(0);
			if (xsdElement.hasRef())
			{
				name = xsdElement.resolveReference().getName();
			}

			// The item element is compiled without a Java type; the wrapped array carries javaType
			// itself.
			SchemaElement element = compileElement(xsdElement, null);

			return new SchemaWrappedArray(registry, name, javaType, element);
		}
		catch (SchemaValidityException e)
		{
			throw new SchemaException(resources.msg("serialization.literal.soapencarray.failed", name), e);
		}
	}

	public SchemaType compileType(XsdSchemaType type, JavaType javaType) throws SchemaException, SerializationException
	{
		// An anonymous type has a null name and skips the registry lookup, so it is always
		// compiled fresh.
		SchemaType result = null;
		QName name = type.getName();
		if    (name != null)
		{
			result = getSchemaRegistry().getType(name);
		}
		if (result == null)
		{
			//5 is the complexType type index
			if (type.getTypeIndex() == 5)
			{
				result = compileComplexType((XsdComplexType)type, javaType);
			}
			else
			{
				result = compileSimpleType((XsdSimpleType)type, javaType);
			}
		}
		return result;
	}


    /** Compiles the given XsdElement using the {@link SchemaManager}.
     */
	public synchronized SchemaElement compileElement(XsdElement aElement, JavaType javaType) throws SchemaException, SerializationException
	{
		// For a ref, the name and type come from the referenced global element, while occurrence
		// bounds, location, extra attributes and annotations come from the referencing
		// declaration.
		try
		{
			QName name = aElement.getName();
			String debugMsg = null;
			if	(logger.isDebugEnabled())
			{
				if   (aElement.isGlobal())
				{
					debugMsg = new StringBuffer().append("ELEMENT(global): ").append(name).toString();
				}
				else if (aElement.hasRef())
				{
					debugMsg = new StringBuffer().append("ELEMENT(local): ref=").append(aElement.getRef()).toString();
				}
				else
				{
					debugMsg = new StringBuffer().append("ELEMENT(local): ").append(name).toString();
				}
				debugMsg(START, debugMsg);
			}

			XsdElement refed = null;
			if   (aElement.hasRef())
			{
				refed = (XsdElement)aElement.resolveReference();
				name = refed.getName();
			}



			SchemaElement result = createElement(aElement, name);
			result.setExtraAttributes(aElement.getOtherNSAttributeMap());
			processAppInfo(aElement, result);
			result.setMinOccurs(aElement.getMinOccurs());
			result.setMaxOccurs(aElement.getMaxOccurs());

			doCommonAttributeElement(result, aElement);


			XsdSchemaType schemaType;

			if   (refed != null)
			{
				schemaType = refed.getType();
			}
			else
			{
				schemaType = aElement.getType();
			}

			if   (schemaType == null)
			{
				throw new SerializationException("schemaType for element "+aElement.getName()+" null");
			}

			// For an anonymous type, an array Java type means a repeating element: the type is
			// compiled against the array's component type. Example: Foo[] with maxOccurs 5
			// compiles the element type against Foo; maxOccurs 1 is rejected.
			if   (!schemaType.isGlobal())
			{
				if    (javaType != null)
				{
					Class javaClass = javaType.getJavaClass();
					if    (javaClass.isArray())
					{
						if    (aElement.getMaxOccurs() == 0 || aElement.getMaxOccurs() == 1)
						{
							throw new SerializationException(resources.msg("serialization.literal.compile.element.array", name, javaClass.getComponentType().getName()));
						}
						javaType = ((ArrayJavaType)javaType).getComponentType();
					}
				}

				result.setSchemaType(compileType(schemaType, javaType));
			}
			else
			{
				// A global type is recorded by name only; the element Java type given here is not
				// applied to it.
				result.setSchemaTypeName(schemaType.getName());
			}

			debugMsg(END, debugMsg);
			return result;
		}
		catch (SchemaValidityException e)
		{
			throw new SchemaException(resources.msg("serialization.literal.compile.element"), e);
		}
	}

	public SchemaWildcard compileWildcard(WildcardDecl aWildcard, JavaType javaType)
		throws SchemaException, SerializationException
	{
		// Wildcards are built as SchemaAny for index 23 or as SchemaAnyAttribute otherwise. Only
		// the attribute form binds its Java field here; for any elements, compileModelGroup binds
		// the field.
		if	(logger.isDebugEnabled())
		{
			logger.debug(new StringBuffer().append("WILDCARD: ").append(SchemaUtils.getTagFromIndex(aWildcard.getTypeIndex())).toString());
		}

		String targetUri = aWildcard.getTargetNamespaceUri();

		SchemaWildcard result;

		//23 is the any type index
		if (aWildcard.getTypeIndex() == 23)
		{
			result = createAny((XsdAny)aWildcard, targetUri);
			processAppInfo(aWildcard, result);
			// Occurrence bounds apply only to element wildcards. Attribute wildcards have none.
			result.setMinOccurs(aWildcard.getMinOccurs());
			result.setMaxOccurs(aWildcard.getMaxOccurs());
		}
		else
		{
			result = createAnyAttribute((XsdAnyAttribute)aWildcard, targetUri);
			processAppInfo(aWildcard, result);

			//for any attribute
			//::TODO:: may be multiple anyAttribute as base types; MUST work out how to set these
			JavaField field = null;
			if   (javaType != null)
			{
				// The attribute wildcard field is found by type: a single AnyAttribute first, then
				// an AnyAttribute array. With neither present, the type is rejected.
				field = ((ComplexJavaType)javaType).getField(anyAttributeClass == null ? (anyAttributeClass = loadClass("com.jalmedex.xml.schema.types.AnyAttribute")) : anyAttributeClass);
				if   (field == null)
				{
					field = ((ComplexJavaType)javaType).getField(anyAttributeArrayClass == null ? (anyAttributeArrayClass = loadClass("[Lcom.jalmedex.xml.schema.types.AnyAttribute;")) : anyAttributeArrayClass);
				}
				if   (field == null)
				{
					throw new SerializationException(resources.msg("serialization.literal.anytype.match", javaType.getJavaClass().getName()));
				}
	
				try
				{
					result.setJavaField(field);
				}
				catch      (TypesException e)
				{
					throw new SerializationException(e.getMessage(), e);
				}
			}
		}
		
		result.setExtraAttributes(aWildcard.getOtherNSAttributeMap());

		//add the allowed stuff
		if (aWildcard.getOther())
		{
			//anything but our namespace
			result.addDisallowedNamespace(targetUri);
		}
		if (aWildcard.getLocal())
		{
			//any unqualified stuff
			result.addAllowedNamespace("");
		}
		// Explicitly listed namespaces are copied one by one as strings.
		if (aWildcard.getAllowedNamespaces().size() > 0)
		{
			//extra namespaces
			Iterator iter = aWildcard.getAllowedNamespaces().iterator();
			while (iter.hasNext())
			{
				result.addAllowedNamespace((String)iter.next());
			}
		}
		if (aWildcard.getTarget())
		{
			//this namespace
			result.addAllowedNamespace(targetUri);
		}
		if (aWildcard.getAny())
		{
			//everything
			result.setAllowAny();
		}
		String processContents = aWildcard.getProcessContents();
		// The processing codes are 1 for lax, 2 for skip and 0 for strict, as the three branches
		// assign them.
		if (processContents == "lax")
		{
			result.setProcessContents(1);
		}
		else if (processContents == "skip")
		{
			result.setProcessContents(2);
		}
		else
		{
			//can only be strict
			result.setProcessContents(0);
		}

		return result;
	}


	//*** Private methods ***

	private void doCommonAttributeElement(NamedSchemaParticle aElement, NamedSchemaDecl aDecl)
			throws SchemaException
	{
		// The declaration must implement RefCapable, DefaultCapable and FixedCapable, and
		// FormCapable when it is not a reference; otherwise the casts throw ClassCastException.
		try
		{
			QName name = aDecl.getName();
			Capabilities.RefCapable referencable = (Capabilities.RefCapable)aDecl;

			NamedSchemaDecl refed = null;
			if    (referencable.hasRef())
			{
				//get the real attribute to pull out type and stuff
				refed = referencable.resolveReference();
				if    (name == null)
				{
					name = refed.getName();
				}

				//Make reference match the referenced attribute with respect to nillable, default and fixed
				if   (refed instanceof Capabilities.NillableCapable && ((Capabilities.NillableCapable)refed).hasNillable())
				{
					aElement.setNillable(((Capabilities.NillableCapable)refed).isNillable());
				}
				if   (((Capabilities.DefaultCapable)refed).hasDefault())
				{
					aElement.setDefaultValue(((Capabilities.DefaultCapable)refed).getDefault());
				}
				if   (((Capabilities.FixedCapable)refed).hasFixed())
				{
					aElement.setFixedValue(((Capabilities.FixedCapable)refed).getFixed());
				}

			}
			else
			{
				// Form qualification is set only for non-reference declarations.
				aElement.setFormQualified(((Capabilities.FormCapable)aDecl).getFormQualified());

				if   (aDecl instanceof Capabilities.NillableCapable && ((Capabilities.NillableCapable)aDecl).hasNillable())
				{
					aElement.setNillable(((Capabilities.NillableCapable)aDecl).isNillable());
				}
			}

			// These are applied after the reference branch, so the referencing declaration's own
			// default and fixed values, when present, are set last.
			if   (((Capabilities.DefaultCapable)aDecl).hasDefault())
			{
				aElement.setDefaultValue(((Capabilities.DefaultCapable)aDecl).getDefault());
			}
			if   (((Capabilities.FixedCapable)aDecl).hasFixed())
			{
				aElement.setFixedValue(((Capabilities.FixedCapable)aDecl).getFixed());
			}

		}
		catch (SchemaValidityException e)
		{
			throw new SchemaException("failed reading element", e);
		}

	}

	/**
	 * Appends to aList the compiled attributes of aDecl, then its attribute groups, then its
	 * attribute wildcard. A null declaration adds nothing.
	 */
	private void addAttributes(SchemaAttributes aList, Capabilities.AttributeListCapable aDecl, JavaType javaType) throws SchemaException, SerializationException
	{
		if(aDecl == null)
		{
			return;
		}
		List xsdAttributes = aDecl.getAttributeList();
		int size = xsdAttributes.size();
		
		for (int i = 0; i < size; i++)
		{
			XsdAttribute xsdAttribute = (XsdAttribute)xsdAttributes.get(i);

			//need to match it up to its corresponding java field thingy
			//here so that the compile of the attribute can take into account
			//info like prohibited or optional

			QName name = xsdAttribute.hasRef() ? xsdAttribute.getRef() : xsdAttribute.getName();

			JavaField field = null;
			// When a Java type is given but no field matches the attribute name, the attribute is
			// logged as a warning and left out of the list entirely. With no Java type, every
			// attribute is compiled unbound.
			if   (javaType != null && (field = getFieldForName((ComplexJavaType)javaType, name.getLocalPart())) == null)
			{
				logger.warning(resources.msg("serialization.literal.bind.attribute", name, javaType.getJavaClass().getName()));
			}
			else
			{
				try
				{
					// Binding happens after compilation and after adding to the list; the list
					// holds the same object that receives the field.
					SchemaAttribute attribute = compileAttribute(xsdAttribute, field == null ? null : field.getJavaType());
					aList.addAttribute(attribute);
					if (field != null)
					{
						attribute.setJavaField(field);
					}
				}
				catch (TypesException e)
				{
					throw new SerializationException(e.getMessage(), e);
				}
			}
		}

		if    (aDecl instanceof Capabilities.AttributeGroupListCapable)
		{
			Capabilities.AttributeGroupListCapable attrGroup = (Capabilities.AttributeGroupListCapable)aDecl;
			List xsdAttributeGroups = attrGroup.getAttributeGroupList();
			// The groups are walked from last to first, so their attributes are appended in
			// reverse declaration order.
			for   (int i = xsdAttributeGroups.size(); --i >= 0;)
			{
				//each attribute group is compiled anew
				SchemaAttributes groupAttribs = compileAttributeGroup((XsdAttributeGroup)xsdAttributeGroups.get(i), javaType);
				aList.addAttributes(groupAttribs);
			}

		}

		if   (aDecl instanceof Capabilities.AnyAttributeCapable)
		{
			Capabilities.AnyAttributeCapable any = (Capabilities.AnyAttributeCapable)aDecl;
			if    (any.hasAnyAttribute())
			{
				// The field is searched by type, AnyAttribute then AnyAttribute array. The result
				// is null when there is no Java type or no such field, and in that case the
				// wildcard keeps whatever compileWildcard bound.
				JavaField field = javaType == null ? null : getWildcardField(javaType, anyAttributeClass == null ? (anyAttributeClass = loadClass("com.jalmedex.xml.schema.types.AnyAttribute")) : anyAttributeClass, anyAttributeArrayClass == null ? (anyAttributeArrayClass = loadClass("[Lcom.jalmedex.xml.schema.types.AnyAttribute;")) : anyAttributeArrayClass);

				SchemaAnyAttribute attrWildcard = (SchemaAnyAttribute)compileWildcard(any.getAnyAttribute(), javaType);

				aList.addWildcard(attrWildcard);

				if   (field != null)
				{
					try
					{
						attrWildcard.setJavaField(field);
					}
					catch (TypesException e)
					{
						throw new SerializationException(e.getMessage(), e);
					}
				}
			}
		}
	}

	/**
	 * The merged facets replace the simple type's facets.
	 */
	private void addFacets(SchemaSimpleType aSimpleType, List aFacets, SchemaFacets baseFacets)
			throws SchemaException
	{
		//If it has facets build another set of facets ensuring that they
		//adhere to the rules of inheritance
		SchemaFacets resultFacets = baseFacets;

		// With no facet list, the type ends up sharing the base's SchemaFacets instance rather
		// than a copy.
		if (aFacets != null)
		{
			//If there are new facets specified, do restriction on them
			SchemaFacets facets = aSimpleType.getFacets();

			// The facets are added to the type's own facet set, walking the list from last to
			// first, before base.restrict combines them with the base facets.
			for (int i = aFacets.size(); --i >= 0;)
			{
				XsdFacet facet = (XsdFacet)aFacets.get(i);
				facets.addFacet(facet.getName(), facet.getValue());
			}

			resultFacets = baseFacets.restrict(facets);
		}

		aSimpleType.setFacets(resultFacets);
	}

	/**
	 * The one wildcard object serves both as the only particle of an empty sequence and as the
	 * attribute wildcard, so anyType accepts any child and any attribute. The type is registered
	 * here whether or not it is global.
	 */
	private SchemaComplexType createAnyType(XsdComplexType aComplexType) throws SchemaException
	{
		SchemaComplexType complexResult = createComplexType(aComplexType, aComplexType.getName());
		complexResult.setExtraAttributes(aComplexType.getOtherNSAttributeMap());
		complexResult.setComponent(createSequence(null));

		SchemaWildcard wildcard = createAny(null, aComplexType.getTargetNamespaceUri());
		wildcard.setAllowAny();
		((SchemaModelGroup)complexResult.getComponent()).addParticle(wildcard);

		SchemaAttributes attributes = complexResult.getAttributes();
		attributes.addWildcard(wildcard);

		registry.addType(complexResult);

		return complexResult;
	}

	/**
	 * Lookup order: the exact name, then the name converted by XmlUtils.xmlToJavaName, then a
	 * case-insensitive scan of four candidates. Example: an attribute named id finds a field _ID
	 * through the underscore-prefixed candidate. The first field in getFields order that matches
	 * wins.
	 */
	private JavaField getFieldForName(ComplexJavaType complexType, String name)
	{
		JavaField result = complexType.getField(name);
		if (result != null)
		{
			return result;
		}

		String javaName = XmlUtils.xmlToJavaName(name, Boolean.FALSE);
		result = complexType.getField(javaName);
		if   (result != null)
		{
			return result;
		}

		String[] namesToTry = new String[]
		{
			name,      //name as provided, no mods
			javaName,  //name modded for java
			"_"+name,      //name as provided, with underscore prefix
			"_"+javaName,  //name modded for java, with underscore prefix
		};

		//slow, case insensitive search
		JavaField[] fields = complexType.getFields();
		for (int i = 0; i < namesToTry.length; i++)
		{
			String current = namesToTry[i];
			for (int f = 0; f < fields.length; f++)
			{
				if    (current.equalsIgnoreCase(fields[f].getName()))
				{
					return fields[f];
				}
			}
		}
		return null;
	}

	/**
	 * Every call appends to the component's existing appInfo list, or to a new one, so calls for
	 * the type, content model and derivation all gather in one list. Annotations without appInfo
	 * entries add nothing.
	 */
	protected void processAppInfo(Annotated decl, SchemaComponent compiled)
	{
		//stick everything into appInfo list
		List list = decl.getAnnotationList();
		int size = list.size();
		// With no annotations, the component's list is left as it was, even when it is null.
		if    (size == 0)
		{
			return;
		}

		List result = compiled.getAppInfoList();
		if   (result == null)
		{
			result = new ArrayList();
		}

		for (int i = 0; i < size; i++)
		{
			XsdAnnotation annotation = (XsdAnnotation)list.get(i);
			List appInfoList = annotation.getAppInfoList();

			int appInfoCount = appInfoList.size();
			if   (appInfoCount == 0)
			{
				continue;
			}
			
			result.addAll(appInfoList);

		}
		compiled.setAppInfoList(result);
	}

	//status
	static final int START = 0;
	/**
	 * START pushes a message and deepens the indent; END pops it and writes the line with a
	 * leading //.
	 */
	static final int END = 1;

	/**
	 * Trace state shared by nested compile calls: indent is the nesting depth, and unfinished is a
	 * stack of messages whose compile has started but not yet ended.
	 */
	int indent;
	StringBuffer debugBuffer;
	List unfinished;
	String lastMsg;

	/**
	 * Each START must be matched by an END for the same nesting level, or the indent and stack
	 * drift. Example: a complex type that holds an element logs its START line with one space and
	 * the element's with two.
	 */
	private void debugMsg(int state, String msg)
	{
		if (msg == null)
		{
			return;
		}

		// The buffer and stack are created on first use and reused afterwards; the buffer is
		// cleared before each line is built.
		if    (debugBuffer == null)
		{
			debugBuffer = new StringBuffer(100);
			unfinished = new ArrayList(200); //largish
		}
		else
		{
			debugBuffer.delete(0, debugBuffer.length());
		}

		if    (state == START)
		{
			indent++;
			unfinished.add(msg);
		}
		else
		{
			indent--;
			unfinished.remove(unfinished.size() - 1);
			if (msg == lastMsg)
			{
				return;
			}
		}

		if (state == END)
		{
			debugBuffer.append("//");
		}
		for (int i = 0; i < indent; i++)
		{
		  debugBuffer.append(' ');
		}

		debugBuffer.append(msg);
		logger.debug(debugBuffer.toString());
	}

	/**
	 * A single-valued field of the wildcard class is preferred over the array form. The result is
	 * null when neither exists, and javaType must be a ComplexJavaType.
	 */
	private JavaField getWildcardField(JavaType javaType, Class wcClass, Class wcArrayClass)
	{
		JavaField field;
		field = ((ComplexJavaType)javaType).getField(wcClass);
		if   (field == null)
		{
			field = ((ComplexJavaType)javaType).getField(wcArrayClass);
		}
		return field;
	}

	//=================================================
	// factory methods
	//=================================================
	protected SchemaElement createElement(XsdElement defn, QName name) throws SchemaException
	{
		// Each factory builds the compiled object with the shared registry and copies the source
		// location.
		SchemaElement result = new SchemaElement(registry, name);
		result.setLocation(defn.getLocation());
		return result;
	}

	protected SchemaComplexType createComplexType(XsdComplexType defn, QName name) throws SchemaException
	{
		SchemaComplexType result = new SchemaComplexType(registry, name);
		result.setLocation(defn.getLocation());
		return result;
	}

	protected SchemaSimpleType createSimpleType(XsdSimpleType defn, QName name) throws SchemaException
	{
		SchemaSimpleType result = new SchemaSimpleType(registry, name);
		// A null definition, as used for anySimpleType, leaves the location unset.
		if (defn != null)
		{
			result.setLocation(defn.getLocation());
		}
		return result;
	}

	protected SchemaSimpleType createSimpleContent(XsdSimpleContent defn, QName name) throws SchemaException
	{
		SchemaSimpleType result = new SchemaSimpleContent(registry, name);
		result.setLocation(defn.getLocation());
		return result;
	}

	protected SchemaModelGroup createModelGroup(XsdModelGroup defn) throws SchemaException
	{
		SchemaModelGroup result = null;

		// Only sequence, all and choice indexes produce a group; any other index returns null.
		switch (defn.getTypeIndex())
		{
			case 11: //sequence
				result = createSequence(defn);
				break;
			case 12: //all
				result = createAll(defn);
				break;
			case 13: //choice
				result = createChoice(defn);
				break;
		  default:
		}
		return result;
	}

	protected SchemaSequence createSequence(XsdModelGroup defn) throws SchemaException
	{
		SchemaSequence result = new SchemaSequence(registry);
		// A null definition is allowed here for the empty sequences built for anyType and for
		// content without a model group.
		if (defn != null)
		{
			result.setLocation(defn.getLocation());
		}
		return result;
	}

	protected SchemaChoice createChoice(XsdModelGroup defn) throws SchemaException
	{
		SchemaChoice result = new SchemaChoice(registry);
		result.setLocation(defn.getLocation());
		return result;
	}

	protected SchemaAll createAll(XsdModelGroup defn) throws SchemaException
	{
		SchemaAll result = new SchemaAll(registry);
		result.setLocation(defn.getLocation());
		return result;
	}

	protected SchemaAny createAny(XsdAny defn, String targetNamespace) throws SchemaException
	{
		SchemaAny result = new SchemaAny(registry, targetNamespace);
		// A null definition is allowed here because createAnyType builds its wildcard without a
		// declaration.
		if (defn != null)
		{
			result.setLocation(defn.getLocation());
		}
		return result;
	}

	protected SchemaAnyAttribute createAnyAttribute(XsdAnyAttribute defn, String targetNamespace) throws SchemaException
	{
		SchemaAnyAttribute result = new SchemaAnyAttribute(registry, targetNamespace);
		result.setLocation(defn.getLocation());
		return result;
	}

	protected SchemaAttribute createAttribute(XsdAttribute defn, QName name) throws SchemaException
	{
		SchemaAttribute result = new SchemaAttribute(registry, name);
		result.setLocation(defn.getLocation());
		return result;
	}

	protected SchemaAttributes createSchemaAttributes()
	{
		return new SchemaAttributes(registry);
	}

	protected SchemaEnumeration createEnumeration(XsdSimpleType defn, QName name) throws SchemaException
	{
		SchemaEnumeration result = new SchemaEnumeration(registry, name);
		result.setLocation(defn.getLocation());
		return result;
	}

	protected SchemaList createList(XsdList defn, QName name) throws SchemaException
	{
		SchemaList result = new SchemaList(registry, name);
		result.setLocation(defn.getLocation());
		return result;
	}

	protected SchemaUnion createUnion(XsdUnion defn, QName name) throws SchemaException
	{
		SchemaUnion result = new SchemaUnion(registry, name);
		result.setLocation(defn.getLocation());
		return result;
	}

	//=================================================
	// bind methods
	//=================================================
	protected void bindSimpleType(SchemaSimpleType result, JavaType javaType) throws SerializationException
	{
		// A base with a real Java binding decides the type, and the supplied javaType is ignored.
		// Example: restricting a base bound to a concrete class keeps that class. Only a base with
		// no binding, or one bound to Object, lets javaType through.
		SchemaSimpleType baseType = result.getBaseType();
		JavaType baseJavaType = baseType == null ? null : baseType.getJavaType();
		//a base bound to java.lang.Object does not decide the java type
		if   (baseJavaType != null && baseJavaType.getJavaClass() != (objectClass == null ? (objectClass = loadClass("java.lang.Object")) : objectClass))
		{
			result.setJavaType(baseJavaType);
		}
		else
		{
			result.setJavaType(javaType);
		}
	}

	protected void bindEnumeration(SchemaSimpleType result, XsdSimpleDerivation restriction, JavaType javaType, SchemaSimpleType compiledBase) throws SerializationException
	{
		((SchemaEnumeration)result).setEnumerationClass(restriction.getEnumerationFacetList(), javaType.getJavaClass());
		result.setJavaType(compiledBase.getJavaType());
	}

	protected void bindUnion(SchemaUnion result, SchemaSimpleType[] fixedUnionTypes, JavaType javaType) throws SerializationException
	{
		// The member types are paired with the union's Java class, or with null when there is no
		// Java type.
		result.setUnionMemberTypes(fixedUnionTypes, javaType == null ? null : javaType.getJavaClass());
		result.setJavaType(javaType);
	}

	protected void bindList(SchemaList result, JavaType javaType) throws SerializationException
	{
		// A list is bound directly to the supplied Java type, which may be null.
		result.setJavaType(javaType);
	}


    /** Lazily loaded class references.
     */
   static Class serializationConstantsClass;
   /**
    * Each of these stays null until the first expression that reads it loads the class through
    * loadClass.
    */
   static Class literalSchemaCompilerClass;
   static Class generatedCodeClass;
   static Class anyClass;
   static Class anyArrayClass;
   static Class generatedDelegatingTypeClass;
   static Class anyAttributeClass;
   static Class anyAttributeArrayClass;
   static Class objectClass;

   
   /**
    * A missing class becomes NoClassDefFoundError, an Error, so the static initializers and
    * ternaries that call this need no checked exception handling.
    */
   static Class loadClass(String className)
   {
   	  try
   	  {
   	  	return Class.forName(className);
   	  }
   	  catch(ClassNotFoundException e)
   	  {
      	throw new NoClassDefFoundError(e.getMessage());
   	  }
   }
	
}
