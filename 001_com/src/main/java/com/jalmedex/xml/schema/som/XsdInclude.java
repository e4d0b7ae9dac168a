package com.jalmedex.xml.schema.som;

import com.jalmedex.resource.ResourceKey;
import com.jalmedex.utils.BasicLocation;
import com.jalmedex.utils.StringUtils;
import com.jalmedex.xml.schema.SchemaConstants;
import com.jalmedex.xml.schema.SchemaValidityException;

import java.net.URL;

/**
 * Implementation of Schema <code>inlude</code> element.
 * <pre>
 * Synopsis:
 *  &lt;include schemaLocation="uri" {any-Attributes}&gt;
 *  Content: (annotation?)
 *  &lt;/include&gt;
 * </pre>
 */
public class XsdInclude
    extends SchemaHolder {

  /**
   * Constructs an Include to a <em>pre-loaded</em> Schema.
   *
   * @param parent
   * @param schema the Schema
   * @throws SchemaValidityException
   */
  public XsdInclude(Schema parent, Schema schema)
      throws SchemaValidityException {
    super(parent, parent, schema);
    // Automatic reload on location change is turned off only when a Schema object is supplied.
    if (schema != null) {
      setReloadOnLocationChange(false);
    }
    //don't reload if we're given a Schema object
  }

  public XsdInclude(Schema parent, String ref) {
    super(parent, parent, ref);
  }

  /**
   * Unlike xsd:import, the xsd:include requires that the
   * target namespace of the included schema be the *same*
   * as the parent schema, (unlike the import).  So, we throw
   * an exception if these namespaces do not match.
   * @param sch Schema
   * @throws SchemaValidityException
   */
  public void setSchema(Schema sch)
      throws SchemaValidityException {
    super.setSchema(sch);
    if (sch == null) {
      return;
    }
    String tns = getOwningSchema().getTargetNamespaceUri();
    String stns = sch.getTargetNamespaceUri();
    // When both namespaces are null there is nothing to check.
    if (tns != null || stns != null) {
      // An included schema with its own namespace must match the parent's, even when the parent
      // has none.
      if (stns != null && ! (stns.equals(tns))) {
        throw new SchemaValidityException(
            new ResourceKey("xml.schema.som.include.tns"),
            new Object[] {
       getSchemaLocation(), SchemaUtils.getTargetNS(sch), SchemaUtils.getTargetNS(getOwningSchema())
        });
      } else if (stns == null) {
        //given a null tns - this is how it must be.
        sch.setTargetNamespaceUri(tns);
      }
    }
  }

  public int getTypeIndex() {
    return SchemaConstants.INDEX_INCLUDE;
  }

  //propagate a targetnamespace change....
  public void targetNamespaceChanged(String from, String to) {
    // Only a loaded schema receives the namespace change.
    if (schema != null) {
      changeTargetNamespace(schema, from, to);
    }
  }

  public long getContentAllowMask(boolean isValidation) {
    return hasAnnotation() ?
        0 : 8L;
  }

  public void validate() throws SchemaValidityException {
    if (isValidated()) {
      return;
    }
    // Checks from the superclass run before this class adds its own.
    super.validate();

    // An include needs a non-empty schemaLocation, even when built from a Schema object.
    if (StringUtils.isNullOrEmpty(getSchemaLocation(), true)) {
      throw new SchemaValidityException(
          new ResourceKey("xml.schema.som.include.validate.1"),
          new BasicLocation(getLocation()));
    }
    getSchema().validate();
  }

  public void accept(XsdVisitor visitor) throws SchemaValidityException {
    visitor.visitXsdInclude(this);
  }

  protected void loadSchema(java.net.URL director, java.net.URL location)
      throws SchemaValidityException {
    super.loadSchema(director, location);
    // After loading, the included schema is told which schema includes it.
    schema.setIncludingSchema(getOwningSchema());
  }
  /**
   * We load include with no target namespace (since one is inherited).
   * @return a null string as the namespace to load.
   */
  protected String getLoadNamespace() {
    // Null, because an include inherits its namespace from the including schema.
    return null;
  }

}
