/*
 * Represents a list simple type whose item type is given either by a QName or by an anonymous
 * simple type created in place, never both at once. The name is resolved against the owning schema
 * only when getType or validate asks for it, and it must name a simple type. removeType clears
 * both forms and detaches the anonymous child, and setType calls it first, so one form replaces
 * the other without conflict.
 */
package com.jalmedex.xml.schema.som;

import com.jalmedex.xml.schema.SchemaValidityException;

import javax.xml.namespace.QName;

public class XsdList extends Annotated implements Capabilities.SimpleTypeCapable, Capabilities.TypeCapable
{
  protected XsdList(Schema owningSchema, XsdSimpleType parent)
  {
    super(owningSchema, parent);
  }
  
  // -- Item type management Logic
  
  public void setItemType(QName qn) throws SchemaValidityException {
    // A name cannot be set while an anonymous item type exists; call removeType first.
    if (this.itemType != null) {
      throw new SchemaValidityException(resources.msg("xml.schema.som.list.typeanon"));
    }

    this.itemTypeName = qn;
    setValidated(false);
  }
  
  public QName getItemType()
  {
    return this.itemTypeName;
  }

  public XsdSimpleType createSimpleType(String name) throws SchemaValidityException
  {
    if (this.itemType != null) {
      throw new SchemaValidityException(resources.msg("xml.schema.som.list.dupitemtype"));
    }

    // Either form already being present blocks creation, which keeps at most one item type.
    if (itemTypeName != null) {
      throw new SchemaValidityException(resources.msg("xml.schema.som.list.dupitemtype.1",itemTypeName));
    }
    
    this.itemType = new XsdSimpleType(getOwningSchema(), this, name);
    return this.itemType;
  }
  
  public XsdSchemaType getType() throws SchemaValidityException {
    // An anonymous type is returned as is; a name is resolved on every call, and null comes back
    // when neither is set.
    XsdSchemaType t = this.itemType;
    if (t == null) {
      if (this.itemTypeName != null) {
        t = getOwningSchema().getType(this.itemTypeName);
        if (t == null) {
          throw new SchemaValidityException(resources.msg("xml.schema.som.list.itemresolve",this.itemTypeName));
        }
        else if (!(t instanceof XsdSimpleType)) {
          throw new SchemaValidityException(resources.msg("xml.schema.som.list.type",this.itemTypeName));
        }
      }
    }
    
    return t;
  }
  
  public boolean hasType() {
    return this.itemType != null || this.itemTypeName != null;
  }

  public QName getTypeName() {
    return this.itemTypeName;
  }
  
  public void removeType() throws SchemaValidityException {
    if (this.itemType != null) {
      // Clearing the parent detaches the anonymous type from this list before the reference is
      // dropped.
      this.itemType.setParent(null);
      this.itemType = null;
    }

    if (this.itemTypeName != null) {
      this.itemTypeName = null;
    }
    
    setValidated(false);
  }
  
  public void setType(QName name) throws SchemaValidityException {
    removeType();
    this.itemTypeName = name;
  }

  // -- Peer operations
  
  public long getAttributesAllowMask(boolean applyOrder)
  {
    long m = super.getAttributesAllowMask(applyOrder);
    
    m = SchemaUtils.setMaskBit(m, applyOrder, hasType(), 13);
    
    return m;
  }
  
  public long getContentAllowMask(boolean applyOrder) {
    long m = 0L;
    boolean hasType = hasType();

    // 8 is added only while no annotation exists and, when applyOrder is set, only while no item
    // type is present; 0x10 is added while there is no item type. Example: no annotation, a named
    // item type and applyOrder true give 0; the same with applyOrder false give 8.
    if (!hasAnnotation()) {
      if (!applyOrder || !hasType()) {
        m |= 8L;
      }
    }
    if (!hasType) {
      m |= 0x10L;
    }
    return m;
  }

  public void validate() throws SchemaValidityException {
    if (!isValidated()) {
      SchemaUtils.validateList(getAnnotationList());
      if (this.itemType != null) {
        this.itemType.validate();
      }
      else if (this.itemTypeName != null) {
        // resolving the named item type checks that it exists and is simple
        getType();
      }
      
      setValidated(true);
    }
  }
  
  public int getTypeIndex()
  {
    return 18;
  }
  
  // -- Basic object operations

  public String toString()
  {
    return "XsdList[super=" + super.toString() + ", itemType=" + this.itemTypeName + "]";
  }
  
  // -- Constants
  
  public static final long MASK_CONTENT = 24L;

  // -- Attributes

  private QName itemTypeName;
  private XsdSimpleType itemType;
}
