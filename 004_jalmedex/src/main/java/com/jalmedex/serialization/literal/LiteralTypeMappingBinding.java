/*
 * Resolves a Java class and an XML type name to a literal-style serializer: the name is looked up
 * as a schema type or as the anonymous type of an element, the class is wrapped by the type
 * factory, and the compiler builds the serializer from both. init must run, directly or through
 * the three-argument constructor, before getSerializable or findType, since it sets the schema
 * manager, type factory and compiler they use.
 */
package com.jalmedex.serialization.literal;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.serialization.CCSerializable;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.binding.CCTypeMappingBinding;
import com.jalmedex.serialization.types.JavaType;
import com.jalmedex.serialization.types.JavaTypeFactory;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.StringUtils;
import com.jalmedex.xml.schema.som.Schema;
import com.jalmedex.xml.schema.som.SchemaManager;
import com.jalmedex.xml.schema.som.XsdElement;
import com.jalmedex.xml.schema.som.XsdSchemaType;

import java.util.Map;

import javax.xml.namespace.QName;

/**
 * A com.jalmedex.serialization.binding.CCTypeMappingBinding implementation
 * for XML literal style serialization.
 *
 */
public class LiteralTypeMappingBinding implements CCTypeMappingBinding {

  /**
   * The class is looked up by name once and cached in the static field; if it cannot be found,
   * NoClassDefFoundError is thrown while this class initializes.
   */
  private static final I18NHelper resources = I18NHelper.getInstance(LiteralTypeMappingBinding.serializationConstantsClass == null
                                                                     ? (LiteralTypeMappingBinding.serializationConstantsClass = classForName("com.jalmedex.serialization.SerializationConstants"))
                                                                     : LiteralTypeMappingBinding.serializationConstantsClass);

  private static final Logger logger = LogControl.getLogger(LiteralTypeMappingBinding.literalTypeMappingBindingClass == null
                                                            ? (LiteralTypeMappingBinding.literalTypeMappingBindingClass = classForName("com.jalmedex.serialization.literal.LiteralTypeMappingBinding"))
                                                            : LiteralTypeMappingBinding.literalTypeMappingBindingClass);

  SchemaManager schemaManager;
  Map properties;
  LiteralSchemaCompiler compiler;
  JavaTypeFactory javaTypeFactory;

  public LiteralTypeMappingBinding() {
  }

  public LiteralTypeMappingBinding(SchemaManager schemaManager, JavaTypeFactory javaTypeFactory, Map properties) throws SerializationException {
    init(schemaManager, javaTypeFactory, properties);
  }

  /**
   * Both arguments are required, and the XML type is checked first. A null return, rather than an
   * exception, means the schema holds no usable type for xmlType. A SerializationException from
   * the factory or compiler passes through unchanged, while any other exception is wrapped with
   * the type name.
   */
  public CCSerializable getSerializable(Class javaClass, QName xmlType) throws SerializationException {
    if ( xmlType == null ) {
      // The message names the Java class, or gives the text "null" when the class is missing too.
      throw new SerializationException(resources.msg("serialization.literal.binding.xmltype",
                                       (javaClass == null) ? "null" : javaClass.getName()));
    }

    if (javaClass == null)
    {
      throw new SerializationException(resources.msg("serialization.literal.binding.class", xmlType));
    }

    XsdSchemaType schemaType = findType(xmlType);
    if ( schemaType == null ) {
      return null;   // there is no XSD type for this type so can't continue
    }

    try {
      JavaType javaType = javaTypeFactory.getJavaType(javaClass);
      return compiler.compileType(schemaType, javaType);
    } catch ( SerializationException e ) {
      throw e;
    } catch ( Exception e ) {
      throw new SerializationException(resources.msg("serialization.literal.binding.failed", xmlType), e);
    }
  }

  /**
   * A null schema manager falls back to the system-wide instance, and a null type factory falls
   * back to a new default one.
   */
  public void init(SchemaManager schemaManager, JavaTypeFactory javaTypeFactory, Map properties) throws SerializationException {
    this.schemaManager = (schemaManager == null) ? SchemaManager.getSystemInstance() : schemaManager;
    this.properties = properties;
    this.javaTypeFactory = (javaTypeFactory == null) ? JavaTypeFactory.newInstance() : javaTypeFactory;
    // This must follow the schema manager assignment so that the compiler receives the resolved
    // manager, not a possibly null argument.
    this.compiler = createCompiler(this.schemaManager);
  }

  /**
   * Subclasses can override this to supply a different compiler; init calls it once.
   */
  protected LiteralSchemaCompiler createCompiler(SchemaManager schemaManager) {
    return new LiteralSchemaCompiler(schemaManager);
  }

  protected LiteralSchemaCompiler getCompiler() {
    return compiler;
  }

  /**
   * The search looks first for a schema type with that name, then for an element with that name.
   * For a name ending in "_AnonType", it then tries the element named without the suffix, so
   * "Order_AnonType" finds element "Order". An element match yields its type only when that type
   * is not global. Any exception is logged as a warning and gives null.
   */
  protected XsdSchemaType findType(QName xmlType) {
    XsdSchemaType schemaType = null;

    try {
      Schema schema = getSchemaManager().getSchema(xmlType.getNamespaceURI());
      if ( schema == null ) {
        return schemaType;
      }

      schemaType = schema.getType(xmlType);
      if ( schemaType != null ) {
        return schemaType;
      }

      XsdElement element = schema.getElement(xmlType);
      if (element == null && xmlType.getLocalPart().endsWith("_AnonType")) {
        String newLocalPart = StringUtils.replaceString(xmlType.getLocalPart(), "_AnonType", "", true);
        element = schema.getElement(new QName(xmlType.getNamespaceURI(), newLocalPart));
      }
      if (element == null || element.getType().isGlobal()) {
        return null;
      }
      return element.getType();
    } catch(Exception e) {
      logger.warning(resources.msg("serialization.literal.binding.schema", xmlType.getNamespaceURI()),e);
      return schemaType;
    }
  }

  public SchemaManager getSchemaManager() {
    return schemaManager;
  }

  static Class serializationConstantsClass;

  static Class literalTypeMappingBindingClass;

  /**
   * Converts a missing class into NoClassDefFoundError, an unchecked error that a static
   * initializer may throw.
   */
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
