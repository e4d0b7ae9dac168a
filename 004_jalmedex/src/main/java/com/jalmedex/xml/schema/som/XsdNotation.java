/*
 * Represents a notation declaration placed directly under the owning schema, with a required name
 * and public identifier and an optional system identifier. The constructor runs both checking
 * setters, so a notation cannot be built with a blank name or public value, while setSystem
 * accepts any value, null included. Each setter clears the validated flag, and validate checks the
 * annotations, the name and the public identifier again.
 */
package com.jalmedex.xml.schema.som;

import com.jalmedex.xml.schema.SchemaValidityException;

import java.util.List;

public class XsdNotation
    extends NamedSchemaDecl
    implements Capabilities.SystemCapable, Capabilities.PublicCapable
{
  public XsdNotation(Schema owningSchema, String name, String pub) throws SchemaValidityException
  {
    super(owningSchema, owningSchema);

    setName(name);
    setPublic(pub);
  }
  
  public void setName(String name) throws SchemaValidityException {
    // Whitespace-only names count as empty, so "  " is refused as well as null and "".
    if (name == null || "".equals(name.trim())) {
      throw new SchemaValidityException(resources.msg("xml.schema.som.notation.name"));
    }
    else {
      super.setName(name);
    }
  }
  
  public String getPublic()
  {
    return this.pub;
  }
  
  public void setPublic(String s) throws SchemaValidityException
  {
    // Same rule as for names: null, "" and whitespace-only values throw, which leaves pub non-null
    // once construction succeeds.
    if (s == null || "".equals(s.trim())) {
      throw new SchemaValidityException(resources.msg("xml.schema.som.notation.public"));
    }

    this.pub = s;
    setValidated(false);
  }
  
  public boolean hasPublic()
  {
    return this.pub != null;
  }
  
  public String getSystem()
  {
    return this.system;
  }
  
  public void setSystem(String s)
  {
    this.system = s;
    setValidated(false);
  }
  
  public boolean hasSystem()
  {
    return this.system != null;
  }
  
  public long getAttributesAllowMask(boolean applyOrder)
  {
    long m = super.getAttributesAllowMask(applyOrder);
    m = SchemaUtils.setMaskBit(m, applyOrder, hasPublic(), 22);
    m = SchemaUtils.setMaskBit(m, applyOrder, hasSystem(), 27);
    return m;
  }
  
  public long getContentAllowMask(boolean applyOrder) {
    return hasAnnotation() ? 0L : 8L;
  }
  
  public void validate() throws SchemaValidityException {
    if (!isValidated()) {
      SchemaUtils.validateList(getAnnotationList());
      if (!hasName()) {
        throw new SchemaValidityException(resources.msg("xml.schema.som.notation.validate.1"));
      }
      else if (!hasPublic()) {
        throw new SchemaValidityException(resources.msg("xml.schema.som.notation.validate.2"));
      }
      
      setValidated(true);
    }
  }
  
  public int getTypeIndex()
  {
    return 31;
  }
  
  protected List getPeerList()
  {
    List pl = null;
    SchemaDeclBase p = getParent();
    // Peers are the parent's notation list, or null when the parent keeps none.
    if (p instanceof Capabilities.NotationListCapable) {
      pl = ((Capabilities.NotationListCapable)p).getNotationList();
    }
    return pl;
  }

  private String pub;
  private String system;

  public static final long CONTENT_NOTATION = 8L;
}
