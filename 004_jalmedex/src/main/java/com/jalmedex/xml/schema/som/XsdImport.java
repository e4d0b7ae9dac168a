/*
 * Models a schema import that ties a target namespace to an imported Schema and records both where
 * that schema was declared and where it was actually loaded from. The constructors take each of
 * these three values from the explicit argument when it is given, and otherwise from the supplied
 * schema, so a partly specified import can still be completed. setSchema can attach the schema
 * later: it checks that the namespaces match and fills only the locations that are still null.
 * validate fails until a schema is attached, and getPeerList returns the parent's import list when
 * the parent keeps one.
 */
package com.jalmedex.xml.schema.som;

import com.jalmedex.xml.schema.SchemaValidityException;

import java.util.List;

public class XsdImport
    extends Annotated
{
  protected XsdImport(Schema owningSchema, String targetNamespace, String schemaLocation)
  {
    this(owningSchema, targetNamespace, schemaLocation, null, null);
  }
  
  protected XsdImport(Schema owningSchema, String targetNamespace,
                      String schemaLocation, String loadLocation,
                      Schema schema)
  {
    // The owning schema is also passed as the parent, so an import sits directly under a schema.
    super(owningSchema, owningSchema);

    // An explicit namespace wins; a null one falls back to the given schema's target namespace,
    // and stays null when no schema is given either.
    if (targetNamespace == null) {
      this.namespace = schema == null ? null : schema.getTargetNamespaceUri();
    }
    else {
      this.namespace = targetNamespace;
    }
    
    if (schemaLocation == null) {
      this.schemaLocation = schema == null ? null : schema.getSchemaLocation();
    }
    else {
      this.schemaLocation = schemaLocation;
    }

    if (loadLocation == null) {
      this.loadedFromLocation = 
        (schema == null ? null : schema.getLoadedFromLocation());
    }
    else {
      this.loadedFromLocation = loadLocation;
    }
    
    this.schema = schema;
  }
  
  public String getNamespace()
  {
    return namespace;
  }
  
  public void setSchema(Schema s) throws SchemaValidityException
  {
    if (s == null) {
      throw new SchemaValidityException(resources.msg("xml.schema.som.import.null"));
    }

    String targetNS = s.getTargetNamespaceUri();
    // Identical references, including both null, pass at once; otherwise the strings must be
    // equal, so an import declared with namespace "a" rejects a schema whose target is "b" or
    // null.
    if (namespace != targetNS) {
      if (targetNS == null || !targetNS.equals(namespace)) {
        throw new SchemaValidityException(resources.msg("xml.schema.som.import.mismatch", namespace, targetNS));
      }
    }
    
    // Locations already recorded are kept; only missing ones are copied from the attached schema.
    if (this.schemaLocation == null) {
      this.schemaLocation = s.getSchemaLocation();
    }
    
    if (this.loadedFromLocation == null) {
      this.loadedFromLocation = s.getLoadedFromLocation();
    }
    
    this.schema = s;
  }
  
  public Schema getSchema()
  {
    return schema;
  }
  
  public String getSchemaLocation()
  {
    return schemaLocation;
  }
  
  public String getLoadedFromLocation()
  {
    return loadedFromLocation;
  }

  public long getAttributesAllowMask(boolean applyOrder)
  {
    long m = super.getAttributesAllowMask(applyOrder);
    
    m = SchemaUtils.setMaskBit(m, applyOrder, getNamespace() != null, 18);
    m = SchemaUtils.setMaskBit(m, applyOrder, getSchemaLocation() != null, 24);
    
    return m;
  }
  
  public long getContentAllowMask(boolean applyOrder)
  {
    return hasAnnotation() ? 0L : CONTENT_IMPORT;
  }
  
  public void validate() throws SchemaValidityException {
    if (!isValidated()) {
      SchemaUtils.validateList(getAnnotationList());
      if (getSchema() == null) {
        throw new SchemaValidityException(resources.msg("xml.schema.som.import.validate.1",namespace));
      }
      
      setValidated(true);
    }
  }
  
  public int getTypeIndex()
  {
    return 6;
  }
  
  protected List getPeerList()
  {
    List pl = null;
    SchemaDeclBase p = getParent();
    if (p instanceof Capabilities.ImportListCapable) {
      pl = ((Capabilities.ImportListCapable)p).getImportList();
    }
    return pl;
  }

  // -- Constants

  public static final long CONTENT_IMPORT = 8L;

  // -- Attributes

  private String namespace;
  private String schemaLocation;
  private String loadedFromLocation;
  private Schema schema;
}
