/*
 * Models an identity-constraint field that holds an XPath expression under a parent keeping a
 * field list. Changing the expression clears the validated flag, so the next validate() checks
 * again: annotations first, then that an expression is present, and success is cached until the
 * next change. Peers come from the parent's field list.
 */
package com.jalmedex.xml.schema.som;

import com.jalmedex.resource.ResourceKey;
import com.jalmedex.utils.BasicLocation;
import com.jalmedex.xml.schema.SchemaConstants;
import com.jalmedex.xml.schema.SchemaValidityException;

import java.util.List;

/**
 * Implementation of the field constraint
 * <pre>
 * Synopsis:
 *  &lt;field xpath="{X-Path_Expr}" {any-Attributes}&gt;
 *  Content = (annotation?)
 *  &lt;/field&gt;
 * </pre>
 *
 */
public class XsdField
    extends Annotated
    implements Capabilities.XPathCapable {
  private String xpathExpr;

  protected XsdField(Schema schema, Capabilities.FieldListCapable parent, String xpath)
      throws SchemaValidityException {
    // The parent must also be a SchemaDeclBase, or this cast throws ClassCastException.
    super(schema, (SchemaDeclBase)parent);
    setXPath(xpath);
  }

  public void setXPath(String xpath)
      throws SchemaValidityException {
    xpathExpr = xpath;
    // Clearing the flag stops an earlier successful validate() from hiding a new or null
    // expression.
    setValidated(false);
  }

  public String getXPath() {
    return xpathExpr;
  }

  public boolean hasXPath() {
    return xpathExpr != null;
  }

  public long getAttributesAllowMask(boolean isMask) {
    long mask = super.getAttributesAllowMask(isMask);
    mask = SchemaUtils.setMaskBit(mask, isMask, hasXPath(), 31);
    return mask;
  }

  public long getContentAllowMask(boolean isValidation) {
    // Returns 8 only while no annotation exists, and 0 once one does.
    return hasAnnotation() ? 0 : 8L;
  }

  public void validate()
      throws SchemaValidityException {
    if (isValidated()) {
      return;
    }

    SchemaUtils.validateList(getAnnotationList());
    if (!hasXPath()) {
      throw new SchemaValidityException(
          new ResourceKey("xml.schema.som.field.xpathmissing"),
          new Object[] {
          SchemaUtils.getTargetNS(this)},
          new BasicLocation(getLocation()));
    }
    // Reached only when annotations are valid and an expression is set.
    setValidated(true);
  }

  public int getTypeIndex() {
    return SchemaConstants.INDEX_FIELD;
  }

  protected List getPeerList() {
    SchemaDeclBase sdb = getParent();
    // A parent that offers no field list yields null rather than an empty list.
    return (sdb instanceof Capabilities.FieldListCapable) ?
        ( (Capabilities.FieldListCapable) sdb).getFieldList() :
        null;
  }

  public void accept(XsdVisitor visitor) throws SchemaValidityException {
    visitor.visitXsdField(this);
  }
}
