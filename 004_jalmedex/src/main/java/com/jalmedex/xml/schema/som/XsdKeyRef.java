/*
 * Represents a keyref constraint that names the key it points at by QName; the key is not stored
 * but looked up in the owning schema each time it is needed.
 */
package com.jalmedex.xml.schema.som;

import com.jalmedex.xml.schema.SchemaValidityException;

import java.util.List;

import javax.xml.namespace.QName;

public class XsdKeyRef
    extends UniqueConstraintBase
    implements Capabilities.ReferCapable
{
  protected XsdKeyRef(Schema schema, Capabilities.KeyRefListCapable parent, String name) throws SchemaValidityException
  {
    super(schema, parent, name);
  }

  // -- Refer property
  
  public QName getRefer() {
    return this.refer;
  }

  public void setRefer(QName keyName)
  {
    this.refer = keyName;
    // Changing the target key clears the earlier result, so the next validate resolves it again.
    setValidated(false);
  }
  
  public XsdKey getReferencedKey() throws SchemaValidityException {
    XsdKey k = null;
    if (refer != null) {
      // Returns null when the owning schema has no key of that name; validate turns that into an
      // error.
      k = getOwningSchema().getKeyDecl(this.refer);
    }
    return k;
  }

  public boolean hasRefer()
  {
    return this.refer != null;
  }

  
  // -- Lifecycle logic
  
  public void validate() throws SchemaValidityException {
    if (!isValidated()) {
      // The base constraint checks run first; then the refer name must be set and must resolve to
      // a key declaration in the owning schema.
      super.validate();
      
      if (this.refer == null) {
        throw new SchemaValidityException(resources.msg("xml.schema.som.keyref.refer"));
      }
      else if (getReferencedKey() == null) {
        throw new SchemaValidityException(resources.msg("xml.schema.som.keyref.referresolve",this.refer));
      }
      
      setValidated(true);
    }
  }
  
  public int getTypeIndex()
  {
    return 22;
  }
  
  protected List getPeerList()
  {
    List pl = null;
    SchemaDeclBase p = getParent();
    if (p instanceof Capabilities.KeyRefListCapable) {
      pl = ((Capabilities.KeyRefListCapable)p).getKeyRefList();
    }
    return pl;
  }

  // -- Attributes

  private QName refer;

  // -- Constants

  public static final long CONTENT_KEYREF = 50331656L;
}
