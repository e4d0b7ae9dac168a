/*
 * Holds the parts of an XML Schema derivation step: one base type, plus attributes, attribute
 * groups and at most one any-attribute wildcard. The base type is given either as a name that is
 * resolved on demand through the owning schema or as an attached type object. Children are made
 * through the create methods, which attach them to this object, and are exposed only as read-only
 * lists. The boolean passed at construction fixes extension versus restriction, which in turn
 * picks the type index. validate() requires a resolvable base type before it validates the
 * children.
 */
package com.jalmedex.xml.schema.som;

import com.jalmedex.xml.schema.SchemaValidityException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.namespace.QName;

/**
 * Base class for deriving complex types, and simple content for complex types.
 */
public abstract class Derivation extends Annotated implements Capabilities.BaseTypeCapable,
                                                              Capabilities.AttributeListCapable,
                                                              Capabilities.AttributeGroupListCapable,
                                                              Capabilities.AnyAttributeCapable {
  /**
   * Values for the constructor flag, so callers can write RESTRICTION or EXTENSION instead of a
   * bare boolean.
   */
  public static final boolean                   RESTRICTION = false;
  public static final boolean                   EXTENSION   = true;

  private QName                                 baseTypeName;
  private XsdSchemaType                         baseType;
  private XsdAnyAttribute                       anyAttribute;
  /**
   * Both lists start as the shared immutable empty list and are swapped for an ArrayList on first
   * insertion; the create methods detect this by identity comparison with Collections.EMPTY_LIST.
   */
  private List                                  attributeGroupList = Collections.EMPTY_LIST;
  private List                                  attributeList      = Collections.EMPTY_LIST;
  private boolean                               isExtension;

  protected Derivation(Schema s, SchemaDeclBase p, boolean isExtension) {
    super(s, p);
    this.isExtension = isExtension;
  }

  public boolean isRestriction() {
    return !isExtension;
  }

  public boolean isExtension() {
    return isExtension;
  }

  /**
   * An attached type object takes precedence over a name. A name is looked up in the owning schema
   * on every call, so a type added to the schema later is still found. With neither set the result
   * is null, while a name that does not resolve throws.
   */
  public XsdSchemaType getBaseType() throws SchemaValidityException {
    XsdSchemaType result = null;
    if (baseType != null) result = baseType;
    else if (baseTypeName != null) {
      result = getOwningSchema().getType(baseTypeName);
      if (result == null) {
        throw new SchemaValidityException(resources.msg("xml.schema.som.derivation.basetype",baseTypeName));
      }
    }
    return result;
  }

  public boolean hasBaseType() {
    return baseType != null || baseTypeName != null;
  }

  /**
   * A name may replace an earlier name, but it is refused once a type object has been attached.
   */
  public void setBaseType(QName qname) throws SchemaValidityException {
    if (baseType != null) { throw new SchemaValidityException(resources.msg("xml.schema.som.derivation.anon")); }
    baseTypeName = qname;
  }

  /**
   * Accepts a type object only while no base of either kind is set, which keeps the two forms
   * mutually exclusive.
   */
  protected void setBaseType(XsdSchemaType newBase) throws SchemaValidityException {
    if (baseType != null) { throw new SchemaValidityException(resources.msg("xml.schema.som.derivation.anonbase")); }
    if (baseTypeName != null) { throw new SchemaValidityException(resources.msg("xml.schema.som.derivation.anonattr")); }
    baseType = newBase;
  }

  /**
   * Only one wildcard is allowed; a second call throws instead of replacing the first.
   */
  public XsdAnyAttribute createAnyAttribute() throws SchemaValidityException {
    if (anyAttribute != null) { throw new SchemaValidityException(resources.msg("xml.schema.som.dupanyattrib")); }
    anyAttribute = new XsdAnyAttribute(getOwningSchema(), this);
    return anyAttribute;
  }

  public XsdAnyAttribute getAnyAttribute() {
    return anyAttribute;
  }

  public void removeAnyAttribute() throws SchemaValidityException {
    anyAttribute = (XsdAnyAttribute) SchemaUtils.removeComponent(this,anyAttribute);
  }

  public boolean hasAnyAttribute() {
    return anyAttribute != null;
  }

  public XsdAttribute createAttribute(String name) throws SchemaValidityException {
    XsdAttribute attrib = new XsdAttribute(getOwningSchema(), this, name);
    if (attributeList == Collections.EMPTY_LIST) attributeList = new ArrayList();
    attributeList.add(attrib);
    return attrib;
  }

  public List getAttributeList() {
    return SchemaUtils.getReadOnlyList(attributeList);
  }

  public void removeAttribute(XsdAttribute attribute) throws SchemaValidityException {
    SchemaUtils.removeComponent(attribute,attributeList);
  }

  /**
   * Only unnamed groups are accepted: any name that is not null or blank is rejected, and the
   * message lists the tag this derivation stands for.
   */
  public XsdAttributeGroup createAttributeGroup(String name) throws SchemaValidityException {
    if ((name != null) && !"".equals(name.trim())) { throw new SchemaValidityException(resources.msg("xml.schema.som.attrgroupname", SchemaUtils.getListFromTagMask(getTypeIndex()))); }
    XsdAttributeGroup attribGroup = new XsdAttributeGroup(getOwningSchema(), this);
    if (attributeGroupList == Collections.EMPTY_LIST) attributeGroupList = new ArrayList();
    attributeGroupList.add(attribGroup);
    return attribGroup;
  }

  public List getAttributeGroupList() {
    return SchemaUtils.getReadOnlyList(attributeGroupList);
  }

  public void removeAttributeGroup(XsdAttributeGroup attribGroup) throws SchemaValidityException {
    SchemaUtils.removeComponent(attribGroup,attributeGroupList);
  }

  /**
   * Runs only while this object is not marked validated, and a missing base type is an error. Of
   * the base types, only one without a name is validated here. The children are validated
   * afterwards, and the size checks skip lists still at the shared empty list.
   */
  public void validate() throws SchemaValidityException {
    if (!isValidated()) {
      super.validate();
      XsdSchemaType type = getBaseType();
      if (type == null) { throw new SchemaValidityException(resources.msg("xml.schema.som.derivation.validation",SchemaUtils.getTagFromIndex(getTypeIndex()))); }
      if (type.getName() == null) type.validate();
      if (anyAttribute != null) anyAttribute.validate();
      if (attributeGroupList.size() > 0) SchemaUtils.validateList(attributeGroupList);
      if (attributeList.size() > 0) SchemaUtils.validateList(attributeList);
    }
  }

  /**
   * Extension and restriction map to different tag indices, which feed the error messages in this
   * class.
   */
  public int getTypeIndex() {
    return isExtension() ? 16 : 17;
  }
}
