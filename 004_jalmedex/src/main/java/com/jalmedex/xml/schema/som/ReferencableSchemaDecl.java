/*
 * Lets a local declaration point at a global one through a QName reference instead of carrying its
 * own name. The reference and the name are mutually exclusive, and a reference is refused on a
 * global declaration. Each change to the reference calls the refChanged hook and resets
 * validation.
 */
package com.jalmedex.xml.schema.som;

import com.jalmedex.xml.schema.SchemaValidityException;

import javax.xml.namespace.QName;

/**
 * Base class for all local declarations that may refer to a global declaration.
 */
public abstract class ReferencableSchemaDecl extends NamedSchemaDecl implements Capabilities.RefCapable {
  private QName                                 ref;

  protected ReferencableSchemaDecl(Schema s, SchemaDeclBase p) {
    super(s, p);
  }

  /**
   * removeRef runs before the checks, so any existing reference is cleared even when the call then
   * throws, and oldRef is always null. If refChanged rejects the new value, the field falls back
   * to that null.
   */
  public void setRef(QName ref) throws SchemaValidityException {
    removeRef();
    if (getParent() == getOwningSchema()) { throw new SchemaValidityException(resources.msg("xml.schema.som.refglobal")); }
    if (getName() != null) { throw new SchemaValidityException(resources.msg("xml.schema.som.refandname")); }
    QName oldRef = this.ref;
    try {
      this.ref = ref;
      refChanged();
      setValidated(false);
    } catch (SchemaValidityException e) {
      // restore old value and rethrow
      this.ref = oldRef;
      throw e;
    }
  }

  public QName getRef() {
    return ref;
  }

  /**
   * A no-op when no reference is set, so refChanged only runs on a real change.
   */
  public void removeRef() throws SchemaValidityException {
    if (ref != null) {
      ref = null;
      refChanged();
      setValidated(false);
    }
  }

  public boolean hasRef() {
    return ref != null;
  }

  // called after a ref has changed - subclasses can do whatever they want
  public void refChanged() throws SchemaValidityException {
    // do nothing
  }

  /**
   * Refuses a non-null name while a reference is set; clearing the name with null is always passed
   * on.
   */
  public void setName(String name) throws SchemaValidityException {
    if ((name != null) && hasRef()) { throw new SchemaValidityException(resources.msg("xml.schema.som.refandname")); }

    super.setName(name);
  }

  /**
   * Sets bit 23 of the mask. For a global declaration both flags passed to setMaskBit are forced
   * true; otherwise they come from applyOrder and hasRef.
   */
  public long getAttributesAllowMask(boolean applyOrder) {
    long result = super.getAttributesAllowMask(applyOrder);
    result = SchemaUtils.setMaskBit(result, applyOrder || isGlobal(), hasRef() || isGlobal(), 23);
    return result;
  }
}
