/*
 * Models a keyref constraint that names its target key by QName. Validation runs the base
 * constraint checks, then requires a refer name that the owning schema can resolve through
 * getKeyDecl. Success is cached in the validated flag, which setRefer clears, so resolution is
 * checked again after any change. Peers come from the parent's keyref list.
 */
package com.jalmedex.xml.schema.som;

import com.jalmedex.resource.ResourceKey;
import com.jalmedex.utils.BasicLocation;
import com.jalmedex.xml.schema.SchemaConstants;
import com.jalmedex.xml.schema.SchemaValidityException;

import java.util.List;

import javax.xml.namespace.QName;

/**
 * Implementation for the KeyReference component.
 * <pre>
 * Synopsis:
 *  &lt;keyref name="{NCName}" refer="{QName}" {any-Attributes}&gt;
 *  Content: (xsd:annotation?, (xsd:selector | xsd:field+))
 *  &lt;/keyref&gt;
 * </pre>
 *
 */
public class XsdKeyRef
    extends UniqueConstraintBase
    implements Capabilities.ReferCapable {
  private QName refer;

  public final static long CONTENT_KEYREF = 0x3000008L;

  protected XsdKeyRef(Schema sch, Capabilities.KeyRefListCapable keyRefList, String name)
      throws SchemaValidityException {
    super(sch, keyRefList, name);
  }

  public QName getRefer() {
    return refer;
  }

  public void setRefer(QName refer) {
    this.refer = refer;
    // Without this reset, a cached success would hide a refer that no longer resolves.
    setValidated(false);
  }

  public XsdKey getReferencedKey()
      throws SchemaValidityException {
    // With refer null this stays null, and getKeyDecl is not called.
    XsdKey result = null;
    if (refer != null) {
      result = getOwningSchema().getKeyDecl(refer);
    }
    return result;
  }

  public boolean hasRefer() {
    return refer != null;
  }

  public void validate()
      throws SchemaValidityException {
    if (isValidated()) {
      return;
    }

    // The base checks run first, so their errors are reported before any refer problem.
    super.validate();
    if (refer == null) {
      throw new SchemaValidityException(
          new ResourceKey("xml.schema.som.keyref.refer"),
          new Object[] {
          SchemaUtils.getTargetNS(this)},
          new BasicLocation(getLocation()));
    }
    // A missing refer and an unresolvable one raise different resource keys, with only the second
    // naming the QName.
    if (getReferencedKey() == null) {
      throw new SchemaValidityException(
          new ResourceKey("xml.schema.som.keyref.referresolve"),
          new Object[] {
          SchemaUtils.getTargetNS(this), refer},
          new BasicLocation(getLocation()));
    }
    // The flag is set only after both refer checks pass, so a failed validation is attempted again
    // on the next call.
    setValidated(true);
  }

  public int getTypeIndex() {
    return SchemaConstants.INDEX_KEYREF;
  }

  protected List getPeerList() {
    SchemaDeclBase sdb = getParent();
    // A parent that is not KeyRefListCapable yields null.
    return (sdb instanceof Capabilities.KeyRefListCapable) ?
        ( (Capabilities.KeyRefListCapable) sdb).getKeyRefList() :
        null;
  }

  public void accept(XsdVisitor visitor) throws SchemaValidityException {
    visitor.visitXsdKeyRef(this);
  }
}
