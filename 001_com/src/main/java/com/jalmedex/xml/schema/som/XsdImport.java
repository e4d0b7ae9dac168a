package com.jalmedex.xml.schema.som;

import com.jalmedex.resource.ResourceKey;
import com.jalmedex.utils.BasicLocation;
import com.jalmedex.utils.StringUtils;
import com.jalmedex.xml.schema.SchemaConstants;
import com.jalmedex.xml.schema.SchemaValidityException;

import java.util.List;

/**
 * Implementation of the Schema <code>import</code> element.
 * <pre>
 * Synopsis:
 *  &lt;import [namespace="uri"] [schemaLocation="uri"]
 *      {any-Attributes}&gt;
 *  Content: (annotation?)
 *  &lt;/import&gt;
 * </pre>
 *
 */
public class XsdImport
    extends SchemaHolder {
  /**
   * May be null until a schema is set; setSchema then takes it from that schema's target
   * namespace.
   */
  private String namespace;

  public final static long CONTENT_IMPORT = 8L;

  /**
   * Constructor used by the Schema's import component type.
   * Upon validation, the Loader will be invoked and attempted to
   * load the imported file by way of the supplied locations.
   *
   * @param schema the SOM schema
   * @param tNs target namespace
   * @param sLoc schema loc.
   */
  protected XsdImport(Schema schema, String tNs, String sLoc) {
    super(schema, schema, sLoc);
    namespace = tNs;
  }

  protected XsdImport(Schema schema, Schema importing)
      throws SchemaValidityException {
    super(schema, schema, importing);
    namespace = importing == null ? null : importing.getTargetNamespaceUri();
    this.schema = importing;
  }

  /**
   * Get the namespace for this <code>XsdImport</code>.
   *
   * @return a namespace URI.
   */
  public String getNamespace() {
    return namespace;
  }

  public void setSchema(Schema schema)
      throws SchemaValidityException {
    super.setSchema(schema);

    // Clearing the schema keeps the namespace already recorded.
    if (schema == null) {
      return;
    }
    if (namespace == null) {
      namespace = schema.getTargetNamespaceUri();
    } else {
      String tns = schema.getTargetNamespaceUri();
      // Once a namespace is known, a schema with a different target namespace is rejected.
      if (!StringUtils.stringEquals(tns, namespace)) {
        throw new SchemaValidityException(
            new ResourceKey("xml.schema.som.import.nsmismatch"),
            new Object[] {
            StringUtils.normalizeToEmpty(namespace, false),
            StringUtils.normalizeToEmpty(tns, false)},
            new BasicLocation(getLocation()));
      }
    }
  }

  /**
   * The import os a little different, because the namespace may be set by the
   * user.  This will help us to load the correct schema, if we've already
   * loaded that target namespace, use it.
   *
   * @throws SchemaValidityException
   */
  protected void ensureLoaded() throws SchemaValidityException {
    if (schema != null) {
      return;
    }

    // A schema the manager already holds for this namespace is reused before loading from the
    // location.
    Schema result =
        getOwningSchema().getSchemaManager().getSchema(namespace);
    if (result != null) {
      setSchema(result);
    } else {
      super.ensureLoaded();
    }
  }

  public long getAttributesAllowMask(boolean isValidation) {
    long allow = super.getAttributesAllowMask(isValidation);
    // Bits 18 and 24 track whether the namespace and schemaLocation attributes are present.
    allow = SchemaUtils.
        setMaskBit(allow, isValidation, getNamespace() != null, 18);
    allow = SchemaUtils.
        setMaskBit(allow, isValidation, getSchemaLocation() != null, 24);
    return allow;
  }

  public long getContentAllowMask(boolean isValidation) {
    return hasAnnotation() ? 0 : CONTENT_IMPORT;
  }

  public void validate()
      throws SchemaValidityException {
    if (isValidated()) {
      return;
    }

    SchemaUtils.validateList(getAnnotationList());
    // && binds tighter than ||, so this fails when all three are null, or whenever getSchema()
    // returns null.
    if (getSchemaLocation() == null &&
        getNamespace() == null && schema == null || getSchema() == null) {
      throw new SchemaValidityException(
          new ResourceKey("xml.schema.som.import.validate.1"),
          new Object[] {namespace},
          new BasicLocation(getLocation()));
    }
    // Marked validated before the imported schema is validated, so an import cycle leading back
    // here returns early. The flag is reset if that validation fails.
    setValidated(true);
    try {
      getSchema().validate();
    } catch (SchemaValidityException svx) {
      setValidated(false);
      throw svx;
    }

  }

  public int getTypeIndex() {
    return SchemaConstants.INDEX_IMPORT;
  }

  protected java.util.List getPeerList() {
    SchemaDeclBase sdb = getParent();
    return (sdb instanceof Capabilities.ImportListCapable) ?
        ( (Capabilities.ImportListCapable) sdb).getImportList() :
        null;
  }

  public void accept(XsdVisitor visitor) throws SchemaValidityException {
    visitor.visitXsdImport(this);
  }

  /**
   * If the namespace was set by user, then use it.
   *
   * @return Load namespace for resource loading.
   */
  protected String getLoadNamespace() {
    // Either the namespace given by the user or the one taken from the loaded schema.
    return namespace;
  }


}
