package com.jalmedex.xml.schema.som;

import com.jalmedex.xml.schema.SchemaConstants;
import com.jalmedex.xml.schema.SchemaValidityException;

import java.util.List;

/**
 * Implementation for the Key component.
 * <pre>
 * Synopsis:
 *  &lt;key name="{NCName}" {any-Attributes}&gt;
 *  Content: (xsd:annotation?, (xsd:selector, xsd:field+))
 *  &lt;/key&gt;
 * </pre>
 *
 */
public class XsdKey
    extends UniqueConstraintBase {

  /**
   * Content mask for annotation (8L) plus two further bits for key content.
   */
  public final static long CONTENT_KEY = 0x3000008L;

  protected XsdKey(Schema sch, Capabilities.KeyListCapable keyList, String name)
      throws SchemaValidityException {
    super(sch, keyList, name);
  }

  /**
   * Key comply w/ the existing validate requirements.
   *
   * @throws SchemaValidityException
   */
  public void validate() throws SchemaValidityException {
    if (isValidated()) {
      return;
    }
    // The validated flag is set only after the shared unique-constraint checks pass.
    super.validate();
    setValidated(true);
  }

  public int getTypeIndex() {
    return SchemaConstants.INDEX_KEY;
  }

  protected List getPeerList() {
    SchemaDeclBase sdb = getParent();
    // Null when the parent is not KeyListCapable.
    return (sdb instanceof Capabilities.KeyListCapable) ?
        ( (Capabilities.KeyListCapable) sdb).getKeyList() :
        null;
  }

  public void accept(XsdVisitor visitor) throws SchemaValidityException {
    visitor.visitXsdKey(this);
  }
}
