/*
 * Base for schema types that carry a final setting, stored as a mask in which -1 means unset and
 * the owning schema's mask is used instead. setFinalList parses a tag list against the allowed
 * mask, which subclasses may replace through setFinalAllMask.
 */
package com.jalmedex.xml.schema.som;

import com.jalmedex.xml.schema.SchemaValidityException;

public abstract class XsdSchemaType
    extends NamedSchemaDecl
    implements Capabilities.FinalCapable
{
  protected XsdSchemaType(Schema owningSchema, SchemaDeclBase parent)
  {
    super(owningSchema, parent);
  }
  
  public void setFinalList(String s) throws SchemaValidityException {
    if (s == null) {
      // Null clears the setting; an explicit list is allowed only on a global type.
      this.finalMask = -1;
    }
    else {
      if (!isGlobal()) {
        throw new SchemaValidityException(resources.msg("xml.schema.som.type.finallocal"));
      }
      
      this.finalMask = SchemaUtils.getTagMaskFromList(s, this.finalAllMask);
    }
    setValidated(false);
  }

  public long getFinalMask()
  {
    //--- If our final mask is -1 (not set) then we want the owning schema's
    //    final mask.
    return this.finalMask == -1 ? getOwningSchema().getFinalMask() : this.finalMask;
  }

  public String getFinalList()
  {
    // An unset value is listed from an empty mask, not from the inherited schema mask.
    return SchemaUtils.getListFromTagMask(this.finalMask == -1 ? 0L : this.finalMask, this.finalAllMask);
  }

  public boolean hasFinal() {
    return this.finalMask != -1;
  }

  protected void setFinalAllMask(long mask) {
    this.finalAllMask = mask;
  }
  
  public String toString() {
    return "XsdSchemaType[super=" + super.toString() + "," + "final='" + getFinalList() + "']";
  }

  // -- Attributes

  private long finalMask = -1;
  private long finalAllMask = 917504L;
}
