/*
 * Compiles parsed XML Schema declarations (simple and complex types, elements, attributes,
 * attribute groups, model groups and wildcards) into the serialization schema model held by a
 * SchemaRegistry. When a JavaType is supplied, it also binds each compiled component to a Java
 * class and to the fields that carry its particles and attributes. compileType picks the complex
 * or simple path. A complex type compiles its base, then either simple content or a model group.
 * Model groups walk their particles through compileParticle, which calls back into compileElement,
 * compileGroup, compileModelGroup or compileWildcard. Global types are cached in the registry and
 * anonymous complex types in an identity map; a FieldHelper pairs each particle with a Java field.
 */
package com.jalmedex.serialization.literal;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.resource.ResourceKey;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.generated.GeneratedCode;
import com.jalmedex.serialization.generated.GeneratedDelegatingType;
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
import com.jalmedex.utils.BasicLocation;
import com.jalmedex.utils.IdentityKey;
import com.jalmedex.utils.StringUtils;
import com.jalmedex.utils.collections.CollectionsFactory;
import com.jalmedex.xml.schema.SchemaConstants;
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
import com.jalmedex.xml.schema.types.Any;
import com.jalmedex.xml.schema.types.AnyAttribute;
import com.jalmedex.xml.utils.XmlUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPElement;

import org.w3c.dom.Element;

/**
 * An instance is stateful: it keeps the registry, the cache of anonymous complex types and the
 * debug indentation across calls. Reusing one instance therefore returns already compiled
 * components instead of rebuilding them.
 */
public class LiteralSchemaCompiler implements SchemaCompiler {

    /**
     * Qualified names in the WSDL and SOAP encoding namespaces that identify array type attributes
     * and the encoded Array type.
     */
    public static final QName QNAME_WSDL_ARRAYTYPE = new QName("http://schemas.xmlsoap.org/wsdl/",
        "arrayType");
    public static final QName QNAME_SOAPENC_ARRAY = new QName("http://schemas.xmlsoap.org/soap/encoding/",
        "Array");
    public static final QName QNAME_SOAPENC_ARRAYTYPE = new QName("http://schemas.xmlsoap.org/soap/encoding/",
        "arrayType");

    private static final Logger logger = LogControl.getLogger(LiteralSchemaCompiler.class);

    /**
     * Every component created here is given this registry. Global types are added to it and looked
     * up by QName, so a named type is compiled once and then returned from the registry.
     */
    private SchemaRegistry registry;
    /**
     * Maps IdentityKey of an anonymous XsdComplexType to its compiled SchemaComplexType. The key
     * is the declaration object itself, so two anonymous types with identical content stay
     * distinct, while the same declaration reached twice yields one compiled instance.
     */
    private Map anonComplexTypes = new HashMap();

    /**
     * Class names a Java field's component class must have for GeneratedCodeFieldHelper to accept
     * it for an xsd:any particle; array classes are unwrapped before the lookup.
     */
    private static final Set ANY_TYPES = new HashSet();
    static {
        ANY_TYPES.add(Any.class.getName());
        ANY_TYPES.add(Element.class.getName());
        ANY_TYPES.add("javax.xml.soap.SOAPElement");
    }

    /**
     * Markers passed to debugMsg: START deepens the debug indentation and END returns it to the
     * previous level.
     */
    static final int START = 0;
    static final int END = 1;

    /**
     * Debug tracing state shared by every compile call on this instance: current nesting depth, a
     * reused line buffer, and a stack of messages whose END has not yet been logged.
     */
    int indent;
    StringBuffer debugBuffer;
    List unfinished;
    String lastMsg;


    /**
     * Builds a new registry around the manager, so compilers created this way do not see each
     * other's compiled types.
     */
    public LiteralSchemaCompiler(SchemaManager schemaManager) {
        this(new SchemaRegistry(schemaManager));
    }

    /**
     * Shares the given registry; any type already registered in it is returned as is rather than
     * recompiled.
     */
    public LiteralSchemaCompiler(SchemaRegistry schemaRegistry) {
        this.registry = schemaRegistry;
    }

    public SchemaRegistry getSchemaRegistry() {
        return registry;
    }

    /**
     * Compiles the given simple type, returning the registered type when one already exists.
     */
    public synchronized SchemaSimpleType compileSimpleType(XsdSimpleType aSimpleType,
                                                           JavaType javaType)
        throws SerializationException, SchemaValidityException
    {
        // Only named types are looked up. An anonymous simple type has a null name and is compiled
        // afresh on every call.
        QName typeName = aSimpleType.getName();
        if (typeName != null) {
            SchemaType result = registry.getType(typeName);
            if (result != null) {
                return (SchemaSimpleType)result;
            }
        }
        // debugMsg stays null when debug logging is off, and debugMsg ignores a null message, so
        // the START and END calls below cost nothing in that case.
        String debugMsg = null;
        if (logger.isDebugEnabled()) {
            if (aSimpleType.isGlobal()) {
                debugMsg = "SIMPLETYPE: " + typeName;
            } else {
                debugMsg = "SIMPLETYPE: anon";
            }
            debugMsg(START, debugMsg);
        }
        // The list type is registered before its item type is compiled, so a lookup by this name
        // during that compile finds it. The item type receives the same JavaType that bindList
        // then puts on the list.
        if (aSimpleType.hasList()) {
            XsdList list = aSimpleType.getList();
            SchemaList result = createList(list, typeName);
            if (aSimpleType.isGlobal()) {
                registry.addType(result);
            }
            result.setExtraAttributes(aSimpleType.getOtherNSAttributeMap());
            processAppInfo(list, result);
            result.setListMemberType(compileSimpleType(list.getItemType(), javaType));
            bindList(result, javaType);
            debugMsg(END, debugMsg);
            return result;
        }
        if (aSimpleType.hasUnion()) {
            XsdUnion union = aSimpleType.getUnion();
            SchemaUnion result = createUnion(union, typeName);
            if (aSimpleType.isGlobal()) {
                registry.addType(result);
            }
            result.setExtraAttributes(aSimpleType.getOtherNSAttributeMap());
            processAppInfo(aSimpleType, result);
            List unionTypes = union.getTypeList();
            SchemaSimpleType[] fixedUnionTypes = new SchemaSimpleType[unionTypes.size()];
            Class[] unionClasses = null;
            if (javaType != null) {
                try {
                    // The union's Java class must declare a static field named _types holding one
                    // Class per member type, in member order. Any failure while reading it, such
                    // as a missing field, an instance field read with a null target or a value
                    // that is not a Class array, is rethrown as a SchemaException naming the
                    // class.
                    Field field = javaType.getJavaClass().getDeclaredField("_types");
                    field.setAccessible(true);
                    // Static field, so no instance is needed
                    unionClasses = (Class[])field.get(null);
                } catch (Throwable t) {
                    throw new SchemaException(
                        new ResourceKey("serialization.compiler.union.missingtypesfield"),
                        new Object[] { javaType.getJavaClass().getName() },
                        new BasicLocation(aSimpleType.getLocation()));
                }
                // The counts must match exactly. For example, a union with three member types
                // whose _types array holds two classes is rejected, and the message carries 2 and
                // 3.
                if (fixedUnionTypes.length != unionClasses.length) {
                    throw new SchemaException(
                        new ResourceKey("serialization.compiler.union.fieldcount"),
                        new Object[] { javaType.getJavaClass().getName(),
                            new Integer(unionClasses.length), new Integer(fixedUnionTypes.length) },
                        new BasicLocation(aSimpleType.getLocation()));
                }
            }
            // With no JavaType there is no factory, so every member type below is compiled without
            // a Java binding. With one, unionClasses is set, and index i gives the Java class for
            // member i.
            JavaTypeFactory factory = javaType == null ? null : javaType.getJavaTypeFactory();
            for (int i = 0; i < unionTypes.size(); i++) {
                XsdSimpleType xsdType = (XsdSimpleType)unionTypes.get(i);
                JavaType memberType = null;
                if (factory != null) {
                    try {
                        memberType = factory.getJavaType(unionClasses[i]);
                    } catch (TypesException e) {
                        throw new SchemaException(
                            new ResourceKey("serialization.compiler.union.membertype"),
                            new Object[] { unionClasses[i].getName(), e.getMessage() },
                            new BasicLocation(aSimpleType.getLocation()));
                    }
                }
                // Named member types already in the registry are returned from there. Anonymous
                // members are compiled here with the Java type resolved for their position.
                fixedUnionTypes[i] = compileSimpleType(xsdType, memberType);
            }
            bindUnion(result, fixedUnionTypes, javaType);
            debugMsg(END, debugMsg);
            return result;
        }
        // A simple type with neither list nor union is read as a restriction. A null derivation
        // produces a bare type with no base, no facets and no Java binding; because it is built
        // from a null definition, it carries no location either.
        XsdSimpleDerivation restriction = (XsdSimpleDerivation)aSimpleType.getDerivation();
        if (restriction == null) {
            // anytype support
            SchemaSimpleType result = createSimpleType(null, typeName);
            result.setExtraAttributes(aSimpleType.getOtherNSAttributeMap());
            processAppInfo(aSimpleType, result);
            if (aSimpleType.isGlobal()) {
                registry.addType(result);
            }
            debugMsg(END, debugMsg);
            return result;
        }
        XsdSimpleType baseType = (XsdSimpleType)restriction.getBaseType();
        // A base type that is already registered is reused. Otherwise it is compiled first, with
        // this type's JavaType, so the facets and Java binding it offers exist before this type
        // derives from them.
        SchemaSimpleType compiledBase = (SchemaSimpleType)registry.getType(baseType.getName());
        if (compiledBase == null) {
            compiledBase = compileSimpleType(baseType, javaType);
        }
        SchemaSimpleType result;
        // Without a JavaType there is no enumeration class, so the type is compiled as a plain
        // restriction; its enumeration facets still check the values.
        if (restriction.hasEnumeration() && javaType != null) {
            // The enumeration class is bound from the enumeration facets and the Java class. The
            // schema type's own Java binding comes from the compiled base; see bindEnumeration.
            result = createEnumeration(aSimpleType, typeName);
            result.setBaseType(compiledBase);
            processAppInfo(aSimpleType, result);
            bindEnumeration(result, restriction, javaType, compiledBase);
        } else {
            result = createSimpleType(aSimpleType, typeName);
            result.setBaseType(compiledBase);
            processAppInfo(aSimpleType, result);
            bindSimpleType(result, javaType);
        }
        // Global types are registered only after binding, unlike the list and union branches, so a
        // lookup by name during the base compile above does not yet find this type.
        if (aSimpleType.isGlobal()) {
            registry.addType(result);
        }
        // The chain of types this one derives from starts with the base's chain.
        result.addDerivedFromTypes(compiledBase.getDerivedFromTypes());
        // Inherit from base type and then add this type's data
        result.setExtraAttributes(CollectionsFactory.createMap(11,
            compiledBase.getExtraAttributes()));
        // This type's own foreign-namespace attributes are put after the inherited ones, so they
        // replace any base entry under the same key.
        result.getExtraAttributes().putAll(aSimpleType.getOtherNSAttributeMap());
        // Add facets
        addFacets(result, restriction.getFacetList(), compiledBase.getFacets());
        debugMsg(END, debugMsg);
        return result;
    }

    public synchronized SchemaAttribute compileAttribute(XsdAttribute aAttribute, JavaType javaType)
        throws SerializationException, SchemaValidityException
    {
        // For a reference, the name used is the referenced declaration's name, and so is the type.
        // Use, default and fixed still come from the referencing declaration as handled below.
        QName name = aAttribute.getName();
        String debugMsg = null;
        if (logger.isDebugEnabled()) {
            if (aAttribute.hasRef()) {
                debugMsg = "ATTRIBUTE(local): ref=" + aAttribute.getRef();
            } else {
                debugMsg = "ATTRIBUTE(" + (aAttribute.isGlobal() ? "global" : "local") + "): " + name;
            }
            debugMsg(START, debugMsg);
        }
        XsdAttribute refed = null;
        if (aAttribute.hasRef()) {
            refed = (XsdAttribute)aAttribute.resolveReference();
            name = refed.getName();
        }
        SchemaAttribute result = createAttribute(aAttribute, name);
        XsdSchemaType type;
        if (refed == null) {
            type = aAttribute.getType();
        } else {
            type = refed.getType();
        }
        // Anonymous attribute types are compiled inline with the field's Java type. A global type
        // is only recorded by its QName on the attribute.
        if (!type.isGlobal()) {
            SchemaType compiledType = compileType(type, javaType);
            result.setSchemaType(compiledType);
        } else {
            result.setSchemaTypeName(type.getName());
        }
        // Take attributes
        result.setExtraAttributes(aAttribute.getOtherNSAttributeMap());
        processAppInfo(aAttribute, result);
        // Handle "use" for min/max occurs
        String use = aAttribute.getUse();
        if ("prohibited".equals(use)) {
            result.setMinOccurs(0);
            result.setMaxOccurs(0);
        } else if ("optional".equals(use)) {
            result.setMinOccurs(0);
            result.setMaxOccurs(1);
        } else if ("required".equals(use)) {
            result.setMinOccurs(1);
            result.setMaxOccurs(1);
        }
        // Applies nillable, form, default and fixed handling shared with elements; for references
        // it also pulls these from the referenced declaration.
        doCommonAttributeElement(result, aAttribute);
        debugMsg(END, debugMsg);
        return result;
    }

    protected synchronized SchemaAttributes compileAttributeGroup(XsdAttributeGroup aGroup,
                                                                  JavaType javaType)
        throws SerializationException, SchemaValidityException
    {
        String debugMsg = null;
        if (logger.isDebugEnabled()) {
            if (aGroup.hasRef()) {
                debugMsg = "ATTRIBUTEGROUP(local): ref=" + aGroup.getRef();
            } else {
                debugMsg = "ATTRIBUTEGROUP(global): " + aGroup.getName();
            }
            debugMsg(START, debugMsg);
        }
        // Attributes listed directly on this group declaration, including nested groups and
        // anyAttribute, are collected first.
        SchemaAttributes result = createSchemaAttributes();
        result.setExtraAttributes(aGroup.getOtherNSAttributeMap());
        processAppInfo(aGroup, result);
        addAttributes(result, aGroup, javaType);
        // For a reference declaration, the collection built above is replaced by the compiled
        // referenced group, so only the referenced group's attributes are returned.
        if (aGroup.isGlobal()) {
            // Do nothing
        } else {
            aGroup = (XsdAttributeGroup)aGroup.resolveReference();
            result = compileAttributeGroup(aGroup, javaType);
        }
        debugMsg(END, debugMsg);
        return result;
    }

    public synchronized SchemaModelGroup compileGroup(XsdGroup aGroup, JavaType javaType)
        throws SerializationException, SchemaValidityException
    {
        // Keeps the referencing declaration, because its minOccurs and maxOccurs are combined with
        // the referenced group's below after aGroup has been switched to the resolved group.
        XsdGroup group = aGroup;
        SchemaModelGroup result = null;
        if (aGroup.hasRef()) {
            // Get the group to reference
            aGroup = (XsdGroup)aGroup.resolveReference();
        }
        String debugMsg = null;
        if (logger.isDebugEnabled()) {
            if (aGroup.hasRef()) {
                debugMsg = "GROUP(local): ref=" + aGroup.getRef();
            } else {
                debugMsg = "GROUP(global): " + aGroup.getName();
            }
            debugMsg(START, debugMsg);
        }
        // compileModelGroup builds a new SchemaModelGroup on each call. Setting the occurrence
        // bounds below therefore affects only this reference's copy, never the global group or
        // other references to it.
        result = compileModelGroup(aGroup.getModelGroup(), javaType);
        if (group.hasRef()) {
            // Messy, but this will give the correct min/max occurs, so long
            // as the referred group does not scope child nodes.
            result.setMinOccurs(group.getMinOccurs() * result.getMinOccurs());
            if (group.getMaxOccurs() == -1 || result.isUnbounded()) {
                result.setMaxOccurs(-1);
            } else {
                result.setMaxOccurs(group.getMaxOccurs() * result.getMaxOccurs());
            }
        }
        debugMsg(END, debugMsg);
        return result;
    }

    public SchemaModelGroup compileModelGroup(XsdModelGroup aModelGroup, JavaType javaType)
        throws SerializationException, SchemaValidityException
    {
        // Every model group carries its own extra attributes, annotations and occurrence bounds,
        // copied straight from the declaration.
        SchemaModelGroup result = createModelGroup(aModelGroup);
        result.setExtraAttributes(aModelGroup.getOtherNSAttributeMap());
        processAppInfo(aModelGroup, result);
        result.setMinOccurs(aModelGroup.getMinOccurs());
        result.setMaxOccurs(aModelGroup.getMaxOccurs());
        List particleList = aModelGroup.getParticleList();
        int size = particleList.size();
        FieldHelper fieldHelper;
        // Chooses how particles map to Java fields. With no Java type, particles are left unbound.
        // A plain class that is neither generated nor an array gets fields matched by particle
        // name. Generated classes and arrays get fields taken in declaration order.
        if (javaType == null) {
            fieldHelper = new NullFieldHelper();
        } else {
            Class javaClass = javaType.getJavaClass();
            if (!GeneratedCode.class.isAssignableFrom(javaClass) && !javaClass.isArray()) {
                fieldHelper = new NamedFieldHelper();
            } else {
                if (javaClass.isArray()) {
                    // An array Java type is rejected for a group that occurs at most once, unless
                    // the group sits directly under a group reference. For example, a sequence
                    // with maxOccurs 1 bound to Item[] fails, while maxOccurs 3 proceeds.
                    if (aModelGroup.getMaxOccurs() == 0 || aModelGroup.getMaxOccurs() == 1) {
                        // 10 is a group reference
                        if (aModelGroup.getParent().getTypeIndex() != SchemaConstants.INDEX_GROUP) {
                            throw new SerializationException(
                                new ResourceKey("serialization.compiler.mg.array"),
                                new Object[] {
                                    StringUtils.normalizeToEmpty(aModelGroup.getTargetNamespaceUri(),
                                        false),
                                    SchemaUtils.getTagFromIndex(aModelGroup.getTypeIndex()),
                                    javaClass.getComponentType().getName() },
                                new BasicLocation(aModelGroup.getLocation()));
                        }
                    }
                    // From here on, fields are matched against the array's component class, such
                    // as Item for Item[].
                    javaType = ((ArrayJavaType)javaType).getComponentType();
                }
                fieldHelper = new GeneratedCodeFieldHelper();
            }
        }
        // init must run before the loop. Each nextField call consumes exactly one particle in
        // order, so it is called once per particle to keep the helper aligned with particleList.
        fieldHelper.init(particleList, javaType);
        for (int i = 0; i < size; i++) {
            XsdParticle xsdParticle = (XsdParticle)particleList.get(i);
            JavaField particleField = fieldHelper.nextField();
            try {
                // The particle is compiled against its field's Java type. The field itself is
                // attached only after compilation succeeds, and only when the helper produced one.
                SchemaParticle particle = compileParticle(xsdParticle,
                    particleField == null ? null : particleField.getJavaType());
                if (particleField != null) {
                    particle.setJavaField(particleField);
                }
                result.addParticle(particle);
            } catch (TypesException e) {
                throw new SerializationException(
                    new ResourceKey("serialization.compiler.mg.javatype"),
                    new Object[] { particleField.getFieldClass(),
                        SchemaUtils.getTagFromIndex(aModelGroup.getTypeIndex()), e.getMessage() },
                    new BasicLocation(aModelGroup.getLocation()));
            }
        }
        return result;
    }

    public SchemaParticle compileParticle(XsdParticle aParticle, JavaType javaType)
        throws SerializationException, SchemaValidityException
    {
        // Dispatches on the particle's kind. Element, group reference, sequence/all/choice and
        // any-element wildcards are handled; anyAttribute is compiled through addAttributes
        // instead, and every other kind raises a SchemaException.
        switch (aParticle.getTypeIndex()) {
            case SchemaConstants.INDEX_ELEMENT:
                return compileElement((XsdElement)aParticle, javaType);

            case SchemaConstants.INDEX_GROUP:
                return compileGroup((XsdGroup)aParticle, javaType);

            case SchemaConstants.INDEX_SEQUENCE:
            case SchemaConstants.INDEX_ALL:
            case SchemaConstants.INDEX_CHOICE:
                return compileModelGroup((XsdModelGroup)aParticle, javaType);

            case SchemaConstants.INDEX_ANY:
                return compileWildcard((WildcardDecl)aParticle, javaType);

            default:
                throw new SchemaException(
                    new ResourceKey("serialization.compiler.unknown.particle"),
                    new Object[] { StringUtils.normalizeToEmpty(aParticle.getTargetNamespaceUri(),
                        false), new Integer(aParticle.getTypeIndex()) },
                    new BasicLocation(aParticle.getLocation()));
        }
    }

    public synchronized SchemaType compileComplexType(XsdComplexType aComplexType, JavaType javaType)
        throws SerializationException, SchemaValidityException
    {
        SchemaType result = null;
        QName name = aComplexType.getName();
        String debugMsg = null;
        if (logger.isDebugEnabled()) {
            if (aComplexType.isGlobal()) {
                debugMsg = "COMPLEXTYPE(global): " + name;
            } else {
                debugMsg = "COMPLEXTYPE(local): anon";
            }
            debugMsg(START, debugMsg);
        }
        // Global types are cached by QName in the registry, anonymous ones by identity in
        // anonComplexTypes. A second call for the same declaration returns the instance built by
        // the first.
        if (aComplexType.isGlobal()) {
            result = registry.getType(name);
        } else {
            result = (SchemaType)anonComplexTypes.get(new IdentityKey(aComplexType));
        }
        if (result != null) {
            debugMsg(END, debugMsg);
            return result;
        }
        ContentModel contentModel;
        // A type with no explicit content element uses the content model that encloses its implied
        // derivation.
        if (aComplexType.hasContentModel()) {
            contentModel = aComplexType.getContentModel();
        } else {
            contentModel = (ContentModel)aComplexType.getImpliedContent().getParent();
        }
        Derivation derivation = contentModel.getDerivation();
        boolean isExtension = derivation.isExtension();
        // 8 is complex content
        boolean isComplexContent = contentModel.getTypeIndex() == SchemaConstants.INDEX_COMPLEXCONTENT;
        // Only extensions and simple content need the compiled base. A complex content restriction
        // reuses its base only when that base is already compiled.
        boolean needBase = isExtension || !isComplexContent;
        XsdSchemaType xsdBaseType = derivation.getBaseType();
        // A derivation whose base is the type itself is compiled as the any-type: a sequence
        // holding one unrestricted wildcard.
        if (xsdBaseType == aComplexType) {
            // Anytype support
            debugMsg(END, debugMsg);
            return createAnyType(aComplexType);
        }
        // An array Java type switches to the wrapped-array form. That result is neither registered
        // nor cached, so each such call builds a new SchemaWrappedArray.
        if (javaType instanceof ArrayJavaType) {
            return createSoapEncArray(aComplexType, javaType);
        }
        SchemaType baseType = null;
        // Only a global base can be found by name. An anonymous base, or a global one not yet
        // compiled, is compiled below when needBase holds.
        if (xsdBaseType.isGlobal()) {
            baseType = registry.getType(xsdBaseType.getName());
        }
        SchemaComplexType complexResult;
        // The result is registered or cached before its base and content are compiled. A recursive
        // reference back to this type then finds this partially built instance instead of
        // compiling it again without end.
        result = complexResult = createComplexType(aComplexType, name);
        if (aComplexType.isGlobal()) {
            registry.addType(complexResult);
        } else {
            anonComplexTypes.put(new IdentityKey(aComplexType), complexResult);
        }
        // For a complex-content restriction whose base is not yet compiled, baseType stays null,
        // and no base type is set on the result.
        if (needBase && baseType == null) {
            try {
                JavaType baseJavaType = null;
                if (javaType != null) {
                    // The base Java type is the Java class's base type. For a simple-type base, it
                    // is instead the type of the class's field named simpleContent, which holds
                    // the text value.
                    baseJavaType = ((ComplexJavaType)javaType).getBaseType();
                    if (xsdBaseType instanceof XsdSimpleType) {
                        baseJavaType = ((ComplexJavaType)javaType).getField("simpleContent").getJavaType();
                    }
                }
                baseType = compileType(xsdBaseType, baseJavaType);
            } catch (TypesException e) {
                throw new SerializationException(
                    new ResourceKey("serialization.compiler.complextype.basetype"),
                    new Object[] { javaType.getJavaClass().getName(), xsdBaseType.getLocation(),
                        e.getMessage() }, new BasicLocation(aComplexType.getLocation()));
            }
        }
        SchemaAttributes attributes = createSchemaAttributes();
        SchemaComponent component;
        if (!isComplexContent) {
            // Simplecontent extension or restriction
            // Find the simpletype at the base of this hierarchy
            // so it can be used to add facets to the simpleContent object
            // which is used inside the same restriction as this complex one
            SchemaSimpleType simpleBase;
            // Finds the simple type underneath. A complex base contributes its simple component,
            // then the loop climbs past every SchemaSimpleContent layer. For example, if B extends
            // A by simple content and A extends xs:string, the walk stops at the compiled
            // xs:string.
            if (baseType instanceof SchemaComplexType) {
                SchemaComplexType ct = (SchemaComplexType)baseType;
                simpleBase = (SchemaSimpleType)ct.getComponent();
            } else {
                simpleBase = (SchemaSimpleType)baseType;
            }
            while (simpleBase instanceof SchemaSimpleContent) {
                simpleBase = simpleBase.getBaseType();
            }
            SchemaSimpleType simpleContent = createSimpleContent((XsdSimpleContent)contentModel,
                name);
            simpleContent.setBaseType(simpleBase);
            // The simple content is registered under the complex type's own QName when that type
            // is global.
            if (aComplexType.isGlobal()) {
                registry.addType(simpleContent);
            }
            XsdSimpleDerivation simpleDerivation = (XsdSimpleDerivation)derivation;
            // 17 is a simple content restriction
            if (simpleDerivation.getTypeIndex() == SchemaConstants.INDEX_RESTRICTION) {
                addFacets(simpleContent, simpleDerivation.getFacetList(), simpleBase.getFacets());
            }
            // Inherited attributes are added before this derivation's own, so they come first in
            // the collection.
            if (baseType instanceof SchemaComplexType) {
                attributes.addAttributes(((SchemaComplexType)baseType).getAttributes());
            }
            addAttributes(attributes, simpleDerivation, javaType);
            component = simpleContent;
        } else {
            // Complexcontent extension or restriction
            XsdComplexContent complexContent = (XsdComplexContent)contentModel;
            // A mixed flag on the complexContent element wins; otherwise the flag on the
            // complexType itself is used.
            if (complexContent.hasMixed()) {
                complexResult.setMixed(complexContent.isMixed());
            } else {
                complexResult.setMixed(aComplexType.isMixed());
            }
            complexResult.setAbstract(aComplexType.isAbstract());
            XsdComplexDerivation complexDerivation = (XsdComplexDerivation)derivation;
            // For a generated delegating class, the content model maps to the class's first
            // declared particle field. Its Java type is used for the model group, and the field is
            // attached to the group below. If the class declares no particle fields, the outer
            // Java type is used unchanged.
            boolean isGenerated = javaType != null
                && GeneratedDelegatingType.class.isAssignableFrom(javaType.getJavaClass());
            // Used to find the generated field inside the contentModel java class
            // supporting a GeneratedDelegatingType contentModel
            JavaType contentJavaType = javaType;
            JavaField contentJavaField = null;
            if (isGenerated) {
                JavaField[] fields = ((GeneratedCodeJavaType)javaType).getDeclaredParticleFields();
                if (fields.length > 0) {
                    contentJavaField = fields[0];
                    try {
                        contentJavaType = contentJavaField.getJavaType();
                    } catch (TypesException e) {
                        throw new SerializationException(
                            new ResourceKey("serialization.compiler.complextype.generatedfield"),
                            new Object[] { contentJavaField.getFieldClass().getName(),
                                e.getMessage() }, new BasicLocation(contentModel.getLocation()));
                    }
                }
            }
            // Get the ContentModel created for the restricted model
            SchemaModelGroup modelGroup;
            // A group reference goes through compileGroup so its occurrence bounds are combined.
            // An inline model group is compiled directly. A derivation with neither gets a new
            // empty sequence that has no location.
            if (complexDerivation.hasGroup()) {
                modelGroup = compileGroup(complexDerivation.getGroup(), contentJavaType);
            } else if (complexDerivation.hasModelGroup()) {
                modelGroup = compileModelGroup(complexDerivation.getModelGroup(), contentJavaType);
            } else {
                // No group or model group declared, so use an empty sequence
                modelGroup = createSequence(null);
            }
            if (contentJavaField != null) {
                try {
                    modelGroup.setJavaField(contentJavaField);
                } catch (TypesException e) {
                    throw new SerializationException(
                        new ResourceKey("serialization.compiler.complextype.setfield"),
                        new Object[] { contentJavaField.getFieldClass().getName(), e.getMessage() },
                        new BasicLocation(modelGroup.getLocation()));
                }
            }
            // A complex-content base is always cast to SchemaComplexType, and its derived-from
            // chain is inherited.
            if (baseType != null) {
                complexResult.setBaseType((SchemaComplexType)baseType);
                complexResult.addDerivedFromTypes(baseType.getDerivedFromTypes());
            }
            SchemaComplexType complexBase;
            // An extension chains its model group onto the base's model group and inherits the
            // base's attributes. A restriction keeps only the attributes it declares itself.
            if (isExtension) {
                // Use the compiled base ModelGroup as base
                complexBase = (SchemaComplexType)baseType;
                modelGroup.setBaseModelGroup((SchemaModelGroup)complexBase.getComponent());
                attributes.addAttributes(complexBase.getAttributes());
            }
            addAttributes(attributes, complexDerivation, javaType);
            component = modelGroup;
        }
        // Final assembly. Annotations are appended in the order complex type, content model,
        // derivation, and the Java type is set only when one was supplied.
        complexResult.setComponent(component);
        complexResult.setAttributes(attributes);
        complexResult.setExtraAttributes(aComplexType.getOtherNSAttributeMap());
        processAppInfo(aComplexType, result);
        processAppInfo(contentModel, result);
        processAppInfo(derivation, result);
        if (javaType != null) {
            complexResult.setJavaType(javaType);
        }
        debugMsg(END, debugMsg);
        return complexResult;
    }

    public SchemaType createSoapEncArray(XsdComplexType aComplexType, JavaType javaType)
        throws SerializationException, SchemaValidityException
    {
        QName name = aComplexType.getName();
        // The content is read from the explicit derivation, or from the implied content when the
        // type has no content element, and the model group from an inline group or a referenced
        // group.
        ContentModel content = aComplexType.getContentModel();
        XsdComplexDerivation restriction;
        XsdModelGroup modelGroup;
        if (content == null) {
            restriction = aComplexType.getImpliedContent();
        } else {
            restriction = (XsdComplexDerivation)aComplexType.getContentModel().getDerivation();
        }
        if (restriction.hasModelGroup()) {
            modelGroup = restriction.getModelGroup();
        } else {
            modelGroup = restriction.getGroup().getModelGroup();
        }
        List particleList = modelGroup.getParticleList();
        // The array content must hold exactly one particle. An empty group and a group with
        // several particles each raise their own SchemaException.
        if (particleList.size() == 0) {
            throw new SchemaException(new ResourceKey("serialization.compiler.soapencarray.element"),
                new Object[] {
                    StringUtils.normalizeToEmpty(modelGroup.getTargetNamespaceUri(), false),
                    SchemaUtils.getTagFromIndex(modelGroup.getTypeIndex()) },
                new BasicLocation(modelGroup.getLocation()));
        }
        if (particleList.size() > 1) {
            throw new SchemaException(
                new ResourceKey("serialization.compiler.soapencarray.multiple"),
                new Object[] {
                    StringUtils.normalizeToEmpty(modelGroup.getTargetNamespaceUri(), false),
                    SchemaUtils.getTagFromIndex(modelGroup.getTypeIndex()) },
                new BasicLocation(modelGroup.getLocation()));
        }
        // The single particle is taken as the array's item element. When it is a reference, the
        // wrapped array is named after the referenced element rather than after the complex type.
        XsdElement xsdElement = (XsdElement)particleList.get(0);
        if (xsdElement.hasRef()) {
            name = xsdElement.resolveReference().getName();
        }
        // The item element is compiled without a Java type; the array's JavaType is handed to
        // SchemaWrappedArray instead.
        SchemaElement element = compileElement(xsdElement, null);
        return new SchemaWrappedArray(registry, name, javaType, element);
    }

    public synchronized SchemaType compileType(XsdSchemaType type, JavaType javaType)
        throws SerializationException, SchemaValidityException
    {
        SchemaType result = null;
        QName name = type.getName();
        // Registered types are returned without recompiling. Otherwise the type index decides, and
        // anything that is not a complex type is compiled as a simple type.
        if (name != null) {
            result = getSchemaRegistry().getType(name);
        }
        if (result == null) {
            // 5 is a complex type
            if (type.getTypeIndex() == SchemaConstants.INDEX_COMPLEXTYPE) {
                result = compileComplexType((XsdComplexType)type, javaType);
            } else {
                result = compileSimpleType((XsdSimpleType)type, javaType);
            }
        }
        return result;
    }

    public synchronized SchemaElement compileElement(XsdElement aElement, JavaType javaType)
        throws SerializationException, SchemaValidityException
    {
        QName name = aElement.getName();
        String debugMsg = null;
        if (logger.isDebugEnabled()) {
            if (aElement.isGlobal()) {
                debugMsg = "ELEMENT(global): " + name;
            } else if (aElement.hasRef()) {
                debugMsg = "ELEMENT(local): ref=" + aElement.getRef();
            } else {
                debugMsg = "ELEMENT(local): " + name;
            }
            debugMsg(START, debugMsg);
        }
        XsdElement refed = null;
        // A reference takes its name and type from the referenced element. Its occurrence bounds
        // stay those of the referencing declaration, read below.
        if (aElement.hasRef()) {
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
        if (refed != null) {
            schemaType = refed.getType();
        } else {
            schemaType = aElement.getType();
        }
        // Anonymous types are compiled inline. An array Java type needs maxOccurs above 1 or
        // unbounded (-1): maxOccurs 1 with String[] is rejected, while maxOccurs 5 compiles the
        // type against String.
        if (!schemaType.isGlobal()) {
            if (javaType != null) {
                Class javaClass = javaType.getJavaClass();
                if (javaClass.isArray()) {
                    if (aElement.getMaxOccurs() == 0 || aElement.getMaxOccurs() == 1) {
                        throw new SerializationException(
                            new ResourceKey("serialization.compiler.element.array"),
                            new Object[] {
                                StringUtils.normalizeToEmpty(aElement.getTargetNamespaceUri(),
                                    false), javaClass.getComponentType().getName() },
                            new BasicLocation(aElement.getLocation()));
                    }
                    javaType = ((ArrayJavaType)javaType).getComponentType();
                }
            }
            result.setSchemaType(compileType(schemaType, javaType));
        } else {
            // A global type is recorded only by QName; it is not compiled here.
            result.setSchemaTypeName(schemaType.getName());
        }
        debugMsg(END, debugMsg);
        return result;
    }

    public SchemaWildcard compileWildcard(WildcardDecl aWildcard, JavaType javaType)
        throws SerializationException
    {
        if (logger.isDebugEnabled()) {
            logger.debug("WILDCARD: " + SchemaUtils.getTagFromIndex(aWildcard.getTypeIndex()));
        }
        String targetUri = aWildcard.getTargetNamespaceUri();
        SchemaWildcard result;
        // 23 is an any element wildcard
        if (aWildcard.getTypeIndex() == SchemaConstants.INDEX_ANY) {
            result = createAny((XsdAny)aWildcard);
            processAppInfo(aWildcard, result);
            result.setMinOccurs(aWildcard.getMinOccurs());
            result.setMaxOccurs(aWildcard.getMaxOccurs());
        } else {
            result = createAnyAttribute((XsdAnyAttribute)aWildcard);
            processAppInfo(aWildcard, result);
            JavaField field = null;
            if (javaType != null) {
                // The Java class must have a field of type AnyAttribute, tried first, or
                // AnyAttribute[]; with neither, compiling fails.
                field = ((ComplexJavaType)javaType).getField(AnyAttribute.class);
                if (field == null) {
                    field = ((ComplexJavaType)javaType).getField(AnyAttribute[].class);
                }
                if (field == null) {
                    throw new SerializationException(
                        new ResourceKey("serialization.compiler.anyattribute.match"),
                        new Object[] {
                            StringUtils
                                .normalizeToEmpty(aWildcard.getTargetNamespaceUri(), false),
                            javaType.getJavaClass().getName() },
                        new BasicLocation(aWildcard.getLocation()));
                }
                try {
                    result.setJavaField(field);
                } catch (TypesException e) {
                    throw new SerializationException(
                        new ResourceKey("serialization.compiler.anyattribute.setfield"),
                        new Object[] { field.getName(), field.getFieldClass().getName(),
                            e.getMessage() },
                        new BasicLocation(aWildcard.getLocation()));
                }
            }
        }
        result.setExtraAttributes(aWildcard.getOtherNSAttributeMap());
        // Namespace constraints are built from the declaration's flags: other disallows the target
        // namespace and the empty (no-namespace) URI, local allows the empty URI, explicit URIs
        // and target add allowed namespaces, and any lifts the restriction.
        result.setNamespaces(aWildcard.getNamespace());
        if (aWildcard.getOther()) {
            result.addDisallowedNamespace(targetUri);
            result.addDisallowedNamespace("");
        }
        if (aWildcard.getLocal()) {
            result.addAllowedNamespace("");
        }
        if (aWildcard.getAllowedNamespaces().size() > 0) {
            for (Iterator iter = aWildcard.getAllowedNamespaces().iterator(); iter.hasNext();) {
                result.addAllowedNamespace(((String)iter.next()));
            }
        }
        if (aWildcard.getTarget()) {
            result.addAllowedNamespace(targetUri);
        }
        if (aWildcard.getAny()) {
            result.setAllowAny();
        }
        // Any processContents value other than lax or skip, including null, falls to strict.
        String processContents = aWildcard.getProcessContents();
        // 0 = strict, 1 = lax, 2 = skip
        if (processContents == "lax") {
            result.setProcessContents(1);
        } else if (processContents == "skip") {
            result.setProcessContents(2);
        } else {
            result.setProcessContents(0);
        }
        return result;
    }

    protected void doCommonAttributeElement(NamedSchemaParticle aElement, NamedSchemaDecl aDecl)
        throws SchemaValidityException, SerializationException
    {
        QName name = aDecl.getName();
        // The declaration must also implement the ref, default, fixed and form capabilities,
        // because it is cast to each of them.
        Capabilities.RefCapable referencable = (Capabilities.RefCapable)aDecl;
        NamedSchemaDecl refed = null;
        // For a reference, nillable, default and fixed come from the referenced declaration. The
        // referencing declaration's own default and fixed are applied after this and win. For
        // example, a global default of "a" with a local default of "c" ends as "c".
        if (referencable.hasRef()) {
            refed = referencable.resolveReference();
            if (name == null) {
                name = refed.getName();
            }
            if (refed instanceof Capabilities.NillableCapable
                && ((Capabilities.NillableCapable)refed).hasNillable()) {
                aElement.setNillable(((Capabilities.NillableCapable)refed).isNillable());
            }
            if (((Capabilities.DefaultCapable)refed).hasDefault()) {
                aElement.setDefaultValue(((Capabilities.DefaultCapable)refed).getDefault());
            }
            if (((Capabilities.FixedCapable)refed).hasFixed()) {
                aElement.setFixedValue(((Capabilities.FixedCapable)refed).getFixed());
            }
        } else {
            // Form qualification is set only for non-reference declarations; a reference never
            // sets it here.
            aElement.setFormQualified(((Capabilities.FormCapable)aDecl).getFormQualified());
            if (aDecl instanceof Capabilities.NillableCapable
                && ((Capabilities.NillableCapable)aDecl).hasNillable()) {
                aElement.setNillable(((Capabilities.NillableCapable)aDecl).isNillable());
            }
        }
        // Copy default and fixed values
        if (((Capabilities.DefaultCapable)aDecl).hasDefault()) {
            aElement.setDefaultValue(((Capabilities.DefaultCapable)aDecl).getDefault());
        }
        if (((Capabilities.FixedCapable)aDecl).hasFixed()) {
            aElement.setFixedValue(((Capabilities.FixedCapable)aDecl).getFixed());
        }
    }

    protected void addAttributes(SchemaAttributes aList,
                                 Capabilities.AttributeListCapable aDecl,
                                 JavaType javaType)
        throws SerializationException, SchemaValidityException
    {
        // A null declaration, such as a missing derivation, adds nothing.
        if (aDecl == null) {
            return;
        }
        List xsdAttributes = aDecl.getAttributeList();
        int size = xsdAttributes.size();
        for (int i = 0; i < size; i++) {
            XsdAttribute xsdAttribute = (XsdAttribute)xsdAttributes.get(i);
            QName name = xsdAttribute.hasRef() ? xsdAttribute.getRef() : xsdAttribute.getName();
            JavaField field = null;
            // With a Java type, an attribute that matches no field only logs a warning and is left
            // out of the collection. Without a Java type, every attribute is compiled unbound.
            if (javaType != null
                && (field = getFieldForName(((ComplexJavaType)javaType), name.getLocalPart())) == null) {
                logger.warning(SerializationException.BUNDLE,
                    new ResourceKey("serialization.compiler.attribute.fieldmatch"), new Object[] {
                        StringUtils.normalizeToEmpty(xsdAttribute.getTargetNamespaceUri(), false),
                        name, javaType.getJavaClass().getName() });
            } else {
                try {
                    SchemaAttribute attribute = compileAttribute(xsdAttribute, field == null
                                                                                               ? null
                                                                                               : field.getJavaType());
                    aList.addAttribute(attribute);
                    if (field != null) {
                        attribute.setJavaField(field);
                    }
                } catch (TypesException e) {
                    throw new SerializationException(
                        new ResourceKey("serialization.compiler.attribute.setfield"),
                        new Object[] { field.getFieldClass().getName(), e.getMessage() },
                        new BasicLocation(xsdAttribute.getLocation()));
                }
            }
        }
        if (aDecl instanceof Capabilities.AttributeGroupListCapable) {
            Capabilities.AttributeGroupListCapable attrGroup = (Capabilities.AttributeGroupListCapable)aDecl;
            List xsdAttributeGroups = attrGroup.getAttributeGroupList();
            // Attribute groups are compiled and added from last to first.
            for (int i = xsdAttributeGroups.size(); --i >= 0;) {
                SchemaAttributes groupAttribs = compileAttributeGroup(
                    (XsdAttributeGroup)xsdAttributeGroups.get(i), javaType);
                aList.addAttributes(groupAttribs);
            }
        }
        if (aDecl instanceof Capabilities.AnyAttributeCapable) {
            Capabilities.AnyAttributeCapable anyCapable = (Capabilities.AnyAttributeCapable)aDecl;
            if (anyCapable.hasAnyAttribute()) {
                // The wildcard is compiled against the Java type. The field found here is also
                // attached directly once the wildcard is in the collection.
                JavaField field = javaType == null ? null
                    : getWildcardField(javaType, AnyAttribute.class, AnyAttribute[].class);
                SchemaAnyAttribute attrWildcard = (SchemaAnyAttribute)compileWildcard(
                    anyCapable.getAnyAttribute(), javaType);
                aList.addWildcard(attrWildcard);
                if (field != null) {
                    try {
                        attrWildcard.setJavaField(field);
                    } catch (TypesException e) {
                        throw new SerializationException(
                            new ResourceKey("serialization.compiler.anyattribute.setfield"),
                            new Object[] { field.getName(), field.getFieldClass().getName(),
                                e.getMessage() },
                            new BasicLocation(anyCapable.getAnyAttribute().getLocation()));
                    }
                }
            }
        }
    }

    protected void addFacets(SchemaSimpleType aSimpleType, List aFacets, SchemaFacets baseFacets)
        throws SchemaException
    {
        // With no facet list, the base's facets object itself becomes this type's facets.
        SchemaFacets resultFacets = baseFacets;
        if (aFacets != null) {
            SchemaFacets facets = aSimpleType.getFacets();
            int i = aFacets.size();
            // Facets are read from the list's end back to its start into this type's own facets,
            // which then restrict the base's. The restricted set replaces the type's facets. For
            // example, a maxLength facet here narrows the base's facets with that value.
            while (--i >= 0) {
                XsdFacet facet = (XsdFacet)aFacets.get(i);
                facets.addFacet(facet.getName(), facet.getValue());
            }
            resultFacets = baseFacets.restrict(facets);
        }
        aSimpleType.setFacets(resultFacets);
    }

    protected SchemaComplexType createAnyType(XsdComplexType aComplexType) throws SchemaException {
        // The same unrestricted wildcard is both the only particle of the sequence and the type's
        // attribute wildcard, so any child element and any attribute are accepted. The type is
        // always added to the registry.
        SchemaComplexType complexResult = createComplexType(aComplexType, aComplexType.getName());
        complexResult.setExtraAttributes(aComplexType.getOtherNSAttributeMap());
        complexResult.setComponent(createSequence(null));
        SchemaWildcard wildcard = createAny(null);
        wildcard.setAllowAny();
        ((SchemaModelGroup)complexResult.getComponent()).addParticle(wildcard);
        SchemaAttributes attributes = complexResult.getAttributes();
        attributes.addWildcard(wildcard);
        registry.addType(complexResult);
        return complexResult;
    }

    /**
     * Matching runs in order: exact name, then the converted Java name, then a case-insensitive
     * scan over the name, the Java name and both with a leading underscore. For example, XML name
     * Price finds a field named price, or one named _price, in that final scan.
     */
    protected JavaField getFieldForName(ComplexJavaType complexType, String name) {
        JavaField result = complexType.getField(name);
        if (result != null) {
            return result;
        }
        String javaName = XmlUtils.xmlToJavaName(name, Boolean.FALSE);
        result = complexType.getField(javaName);
        if (result != null) {
            return result;
        }
        String[] namesToTry = new String[] { name, javaName, "_" + name, "_" + javaName };
        JavaField[] fields = complexType.getFields();
        for (int i = 0; i < namesToTry.length; i++) {
            String current = namesToTry[i];
            for (int f = 0; f < fields.length; f++) {
                if (current.equalsIgnoreCase(fields[f].getName())) {
                    return fields[f];
                }
            }
        }
        return null;
    }

    protected void processAppInfo(Annotated decl, SchemaComponent compiled) {
        // Only the appinfo entries of each annotation are kept, appended to any list the component
        // already holds. Annotations without appinfo are skipped, and a declaration with no
        // annotations leaves the component untouched.
        List list = decl.getAnnotationList();
        int size = list.size();
        if (size == 0) {
            return;
        }
        List result = compiled.getAppInfoList();
        if (result == null) {
            result = new ArrayList();
        }
        for (int i = 0; i < size; i++) {
            XsdAnnotation annotation = (XsdAnnotation)list.get(i);
            List appInfoList = annotation.getAppInfoList();
            int appInfoCount = appInfoList.size();
            if (appInfoCount == 0)
                continue;
            result.addAll(appInfoList);
        }
        compiled.setAppInfoList(result);
    }

    private void debugMsg(int state, String msg) {
        if (msg == null)
            return;
        // The buffer and stack are allocated on first use and cleared for each later line.
        if (debugBuffer == null) {
            debugBuffer = new StringBuffer(100);
            unfinished = new ArrayList(200);
        } else
            debugBuffer.delete(0, debugBuffer.length());
        // START deepens the indent and pushes the message; END returns it to the previous level
        // and pops. END lines are prefixed with //. For example, an element inside a complex type
        // logs COMPLEXTYPE at 1 space, ELEMENT at 2, then //ELEMENT at 1.
        if (state == START) {
            indent++;
            unfinished.add(msg);
        } else {
            indent--;
            unfinished.remove(unfinished.size() - 1);
            if (msg == lastMsg)
                return;
        }
        if (state == END)
            debugBuffer.append("//");
        for (int i = 0; i < indent; i++)
            debugBuffer.append(' ');
        debugBuffer.append(msg);
        logger.debug(debugBuffer.toString());
    }

    protected JavaField getWildcardField(JavaType javaType, Class wcClass, Class wcArrayClass) {
        // A field of the single wildcard class is preferred; the array form is tried only when
        // none exists. Either may come back null.
        JavaField field = ((ComplexJavaType)javaType).getField(wcClass);
        if (field == null) {
            field = ((ComplexJavaType)javaType).getField(wcArrayClass);
        }
        return field;
    }

    /**
     * Creates a SchemaElement for the given XSD element definition
     * 
     * @param defn declaration of the element from which to create a SchemaElement
     * @param name QName of the element in which to store in the SchemaElement
     * 
     * @return SchemaElement for the XSD definition
     */
    protected SchemaElement createElement(XsdElement defn, QName name) throws SchemaException {
        SchemaElement result = new SchemaElement(registry, name);
        result.setLocation(defn.getLocation());
        return result;
    }

    /**
     * Creates a SchemaComplexType for the given XSD complextype definition
     * 
     * @param defn declaration of the complextype from which to create a SchemaComplexType
     * @param name QName of the complextype
     * 
     * @return SchemaComplexType for the XSD definition
     */
    protected SchemaComplexType createComplexType(XsdComplexType defn, QName name)
        throws SchemaException
    {
        SchemaComplexType result = new SchemaComplexType(registry, name);
        result.setLocation(defn.getLocation());
        return result;
    }

    /**
     * Creates a SchemaSimpleType for the given XSD simpletype definition
     * 
     * @param defn declaration of the simpletype from which to create a SchemaSimpleType, may be null
     * @param name QName of the simpletype
     * 
     * @return SchemaSimpleType for the XSD definition
     */
    protected SchemaSimpleType createSimpleType(XsdSimpleType defn, QName name)
        throws SchemaException
    {
        SchemaSimpleType result = new SchemaSimpleType(registry, name);
        if (defn != null) {
            result.setLocation(defn.getLocation());
        }
        return result;
    }

    /**
     * Creates a SchemaSimpleContent for the given XSD simplecontent definition
     * 
     * @param defn declaration of the simplecontent from which to create a SchemaSimpleContent
     * @param name QName of the simplecontent
     * 
     * @return SchemaSimpleContent for the XSD definition
     */
    protected SchemaSimpleType createSimpleContent(XsdSimpleContent defn, QName name)
        throws SchemaException
    {
        SchemaSimpleType result = new SchemaSimpleContent(registry, name);
        result.setLocation(defn.getLocation());
        return result;
    }

    /**
     * Creates a SchemaModelGroup for the given XSD all, sequence or choice definition
     * 
     * @param defn declaration of the all, sequence, or choice from which to create the SchemaModelGroup
     * 
     * @return SchemaModelGroup for the XSD definition
     */
    protected SchemaModelGroup createModelGroup(XsdModelGroup defn) throws SchemaException {
        SchemaModelGroup result = null;
        // Only sequence, all and choice produce a group; any other index returns null.
        switch (defn.getTypeIndex()) {
            case SchemaConstants.INDEX_SEQUENCE:
                result = createSequence(defn);
                break;
            case SchemaConstants.INDEX_ALL:
                result = createAll(defn);
                break;
            case SchemaConstants.INDEX_CHOICE:
                result = createChoice(defn);
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Creates a SchemaSequence for the given XSD sequence definition
     * 
     * @param defn declaration of the sequence from which to create a SchemaSequence, may be null
     * 
     * @return SchemaSequence for the XSD definition
     */
    protected SchemaSequence createSequence(XsdModelGroup defn) throws SchemaException {
        SchemaSequence result = new SchemaSequence(registry);
        if (defn != null) {
            result.setLocation(defn.getLocation());
        }
        return result;
    }

    /**
     * Creates a SchemaChoice for the given XSD choice definition
     * 
     * @param defn declaration of the choice from which to create a SchemaChoice
     * 
     * @return SchemaChoice for the XSD definition
     */
    protected SchemaChoice createChoice(XsdModelGroup defn) throws SchemaException {
        SchemaChoice result = new SchemaChoice(registry);
        result.setLocation(defn.getLocation());
        return result;
    }

    /**
     * Creates a SchemaAll for the given XSD all definition
     * 
     * @param defn declaration of the all from which to create a SchemaAll
     * 
     * @return SchemaAll for the XSD definition
     */
    protected SchemaAll createAll(XsdModelGroup defn) throws SchemaException {
        SchemaAll result = new SchemaAll(registry);
        result.setLocation(defn.getLocation());
        return result;
    }

    /**
     * Creates a SchemaAny for the given XSD Any definition
     * 
     * @param defn declaration of the any from which to create a SchemaAny, may be null
     * 
     * @return SchemaAny for the XSD definition
     */
    protected SchemaAny createAny(XsdAny defn) throws SchemaException {
        SchemaAny result = new SchemaAny(registry);
        if (defn != null) {
            result.setLocation(defn.getLocation());
        }
        return result;
    }

    /**
     * Creates a SchemaAnyAttribute for the given XSD AnyAttribute definition
     * 
     * @param defn declaration of the anyAttribute from which to create a SchemaAnyAttribute
     * 
     * @return SchemaAnyAttribute for the XSD definition
     */
    protected SchemaAnyAttribute createAnyAttribute(XsdAnyAttribute defn) throws SchemaException {
        SchemaAnyAttribute result = new SchemaAnyAttribute(registry);
        result.setLocation(defn.getLocation());
        return result;
    }

    /**
     * Creates a SchemaAttribute for the given XSD attribute type
     * 
     * @param defn declaration of the attribute from which to create a SchemaAttribute
     * @param name QName of the attribute in which to store in the SchemaAttribute
     * 
     * @return SchemaAttribute for the XSD definition
     */
    protected SchemaAttribute createAttribute(XsdAttribute defn, QName name)
        throws SchemaException
    {
        SchemaAttribute result = new SchemaAttribute(registry, name);
        result.setLocation(defn.getLocation());
        return result;
    }
    
    /**
     * Creates an empty SchemaAttributes collection
     */
    protected SchemaAttributes createSchemaAttributes() {
        return new SchemaAttributes(registry);
    }

    /**
     * Creates a SchemaEnumeration for the given XSD enumeration type
     * 
     * @param defn declaration of the enumeration from which to create a SchemaEnumeration
     * @param name QName of the enumeration in which to store in the SchemaEnumeration
     * 
     * @return SchemaEnumeration for the XSD definition
     */
    protected SchemaEnumeration createEnumeration(XsdSimpleType defn, QName name)
        throws SchemaException
    {
        SchemaEnumeration result = new SchemaEnumeration(registry, name);
        result.setLocation(defn.getLocation());
        return result;
    }

    /**
     * Creates a SchemaList for the given XSD list type
     * 
     * @param defn declaration of the list from which to create a SchemaList
     * @param name QName of the list in which to store in the SchemaList
     * 
     * @return SchemaList for the XSD definition
     */
    protected SchemaList createList(XsdList defn, QName name) throws SchemaException {
        SchemaList result = new SchemaList(registry, name);
        result.setLocation(defn.getLocation());
        return result;
    }

    /**
     * Creates a SchemaUnion for the given XSD union type
     * 
     * @param defn declaration of the union from which to create a SchemaUnion
     * @param name QName of the union in which to store in the SchemaUnion
     * 
     * @return SchemaUnion for the XSD definition
     */
    protected SchemaUnion createUnion(XsdUnion defn, QName name) throws SchemaException {
        SchemaUnion result = new SchemaUnion(registry, name);
        result.setLocation(defn.getLocation());
        return result;
    }

    /**
     * Binds the given simple schemaType to the given javaType
     * 
     * @param result SchemaSimpleType representing a generic SimpleType
     * @param javaType JavaType to bind the schemaType to
     */
    protected void bindSimpleType(SchemaSimpleType result, JavaType javaType)
        throws SerializationException
    {
        // When the base type has a Java binding other than Object, that binding wins and the
        // javaType argument is ignored. For example, a restriction of a type bound to int stays
        // bound to int.
        SchemaSimpleType baseType = result.getBaseType();
        JavaType baseJavaType = (baseType == null ? null : baseType.getJavaType());
        if (baseJavaType != null
            && baseJavaType.getJavaClass() != Object.class) {
            // Prefer the base type's binding unless it is only bound to Object
            result.setJavaType(baseJavaType);
        } else {
            result.setJavaType(javaType);
        }
    }

    /**
     * Binds the given enumeration schemaType to the given javaType
     * 
     * @param result SchemaEnumeration representing an Enumeration SimpleType
     * @param javaType JavaType to bind the schemaType to
     */
    protected void bindEnumeration(SchemaSimpleType result, XsdSimpleDerivation restriction,
                                   JavaType javaType, SchemaSimpleType compiledBase)
        throws SerializationException
    {
        ((SchemaEnumeration)result).setEnumerationClass(restriction.getEnumerationFacetList(),
            javaType.getJavaClass());
        // The Java class with its enumeration facets goes to the enumeration itself, while the
        // schema type's Java binding is the base's Java type.
        result.setJavaType(compiledBase.getJavaType());
    }

    /**
     * Binds the given Union schemaType to the given javaType
     * 
     * @param result SchemaUnion representing a Union SimpleType
     * @param fixedUnionTypes list of fixed union types, from the union
     * @param javaType JavaType to bind the schemaType to
     */
    protected void bindUnion(SchemaUnion result, SchemaSimpleType[] fixedUnionTypes,
                             JavaType javaType)
        throws SerializationException
    {
        // Member types are handed over along with the union's Java class, or null when there is
        // none, and the same JavaType becomes the union's binding.
        result.setUnionMemberTypes(fixedUnionTypes, javaType == null ? null : javaType.getJavaClass());
        result.setJavaType(javaType);
    }

    /**
     * Binds the given List schemaType to the given javaType
     */
    protected void bindList(SchemaList result, JavaType javaType) throws SerializationException {
        // The list is bound to the same JavaType its item type was compiled with.
        result.setJavaType(javaType);
    }
    
    /**
     * Inner helper that pairs model group particles with Java fields. init is called once with the
     * particle list and the class that owns the fields, then nextField once per particle in order.
     */
    abstract class FieldHelper {
        /** 
         *  Particles which are members of the current JavaClass. 
         */
        List particles;

        /**  
         *  The java class corresponding to the particles list. 
         */ 
        JavaType javaType;

        void init(List particles, JavaType javaType) {
            this.particles = particles;
            this.javaType = javaType;
        }

        abstract JavaField nextField() throws SerializationException, SchemaValidityException;
    }

    class NamedFieldHelper extends FieldHelper {
        /**
         * Index of the next particle to consume; it advances on every nextField call.
         */
        int pos;

        public JavaField nextField() throws SerializationException {
            XsdParticle xsdParticle = (XsdParticle)particles.get(pos++);
            JavaField particleField;

            // Wildcard particles take the first field typed as Any, then Element, then
            // SOAPElement, each trying the single form before the array form.
            if (xsdParticle instanceof WildcardDecl) {
                particleField = getWildcardField(javaType, Any.class, Any[].class);
                if (particleField == null) {
                    particleField = getWildcardField(javaType, Element.class, Element[].class);
                }
                if (particleField == null) {
                    particleField = getWildcardField(javaType, SOAPElement.class, SOAPElement[].class);
                }
                if (particleField == null) {
                    throw new SerializationException(
                        new ResourceKey("serialization.compiler.wildcard.match"),
                        new Object[] {
                            StringUtils.normalizeToEmpty(xsdParticle.getTargetNamespaceUri(), false),
                            javaType.getJavaClass().getName() },
                        new BasicLocation(xsdParticle.getLocation()));
                }
            } else if (xsdParticle.getTypeIndex() == SchemaConstants.INDEX_ELEMENT) {
                QName name = xsdParticle.hasRef() ? xsdParticle.getRef()
                                                  : xsdParticle.getName();
                particleField = getFieldForName(((ComplexJavaType)javaType), name.getLocalPart());
                if (particleField == null) {
                    throw new SerializationException(
                        new ResourceKey("serialization.compiler.element.fieldmatch"),
                        new Object[] {
                            StringUtils.normalizeToEmpty(xsdParticle.getTargetNamespaceUri(), false),
                            name, javaType.getJavaClass().getName() },
                        new BasicLocation(xsdParticle.getLocation()));
                }
            } else {
                throw new SerializationException(
                    new ResourceKey("serialization.compiler.mg.mustbeelement"),
                    new Object[] {
                        StringUtils.normalizeToEmpty(xsdParticle.getTargetNamespaceUri(), false),
                        SchemaUtils.getTagFromIndex(xsdParticle.getTypeIndex()) },
                    new BasicLocation(xsdParticle.getLocation()));
            }
            return particleField;
        }
    }

    class GeneratedCodeFieldHelper extends FieldHelper {
        /**
         * Number of fields that may still be passed over. It starts as the field count minus the
         * particle count.
         */
        int toSkip;
        int fieldPos;
        int particlePos;
        JavaField[] fields;

        void init(List particles, JavaType javaType) {
            super.init(particles, javaType);
            // Fields are taken in declaration order. Matching is positional, with a limited budget
            // of skips.
            fields = ((ComplexJavaType)javaType).getFields();
            // Fields beyond the particle count may be skipped when they don't match
            toSkip = fields.length - particles.size();
        }

        public JavaField nextField() throws SerializationException, SchemaValidityException {
            // Each call takes the next field and the next particle, then skips unsuitable fields
            // while budget remains. With fields [a, extra, b], particles [a, b] and a budget of 1,
            // the calls return a and then b, spending the skip on extra. Once the budget is 0, the
            // next field is returned unchecked.
            JavaField result = fields[fieldPos++];
            XsdParticle particle = (XsdParticle)particles.get(particlePos++);
            while (toSkip > 0 && !isSuitableField(particle, result)) {
                result = fields[fieldPos++];
                toSkip--;
            }
            return result;
        }

        boolean isSuitableField(XsdParticle particle, JavaField field)
            throws SchemaValidityException
        {
            Class cls = field.getFieldClass();
            // An element suits a field whose name matches its own or referenced name. A group
            // reference is resolved to its model group and then treated like one.
            if (particle instanceof XsdElement) {
                XsdElement element = (XsdElement)particle;
                QName name = element.hasRef() ? element.getRef() : element.getName();
                return isSuitableJavaName(name, field.getName());
            } else if (particle instanceof XsdGroup) {
                XsdGroup group = (XsdGroup)((XsdGroup)particle).resolveReference();
                particle = group.getModelGroup();
            }
            // A model group suits a field whose lowercased name ends with the tag string for the
            // group's kind. An xsd:any suits a field whose innermost component class is listed in
            // ANY_TYPES. Every other particle is unsuitable.
            if (particle instanceof XsdModelGroup) {
                String groupType = SchemaUtils.getTagFromIndex(particle.getTypeIndex());
                return field.getName().toLowerCase().endsWith(groupType);
            } else if (particle instanceof XsdAny) {
                Class compCls = cls;
                while (compCls.isArray()) {
                    compCls = compCls.getComponentType();
                }
                return ANY_TYPES.contains(compCls.getName());
            }
            return false;
        }

        boolean isSuitableJavaName(QName xmlName, String javaName) {
            // Compares case-insensitively against the converted XML name, either directly or with
            // a leading underscore on the field name.
            String xml = XmlUtils.xmlToJavaName(xmlName.getLocalPart(), null).toLowerCase();
            String java = javaName.toLowerCase();
            return xml.equals(java) || ('_' + xml).equals(java);
        }
    }

    /**
     * Supplies no field for any particle, so every particle compiles without a Java type or field.
     */
    class NullFieldHelper extends FieldHelper {
        public JavaField nextField() throws SerializationException {
            return null;
        }
    }
}
