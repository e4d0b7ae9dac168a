/*
 * Represents a key constraint: construction and the constraint checks come from the
 * unique-constraint base, validate marks the object validated once the base passes, and
 * getPeerList returns the parent's key list when the parent keeps one.
 */
package com.jalmedex.xml.schema.som;

import com.jalmedex.xml.schema.SchemaValidityException;

import java.util.List;

public class XsdKey
    extends UniqueConstraintBase
{
  protected XsdKey(Schema owningSchema, Capabilities.KeyListCapable parent, String name) throws SchemaValidityException
  {
    super(owningSchema, parent, name);
  }
  
  public void validate() throws SchemaValidityException {
    if (!isValidated()) {
      super.validate();
      setValidated(true);
    }
  }
  
  public int getTypeIndex()
  {
    return 21;
  }
  
  protected List getPeerList()
  {
    List pl = null;
    SchemaDeclBase p = getParent();
    if (p instanceof Capabilities.KeyListCapable) {
      pl = ((Capabilities.KeyListCapable)p).getKeyList();
    }
    return pl;
  }

  // -- Constants

  public static final long CONTENT_KEY = 50331656L;
}
