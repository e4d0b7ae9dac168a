/*
 * Reports a schema that breaks XML Schema rules, carrying a resource key, optional message
 * parameters, an optional cause and an optional Location. Each constructor passes its arguments
 * unchanged to the matching LocationException constructor. The parser code builds it with a key, a
 * parameter array and a BasicLocation holding the XPath of the offending element. BUNDLE, named
 * after this class, is the bundle it reports as its default.
 */
package com.jalmedex.xml.schema;

import com.jalmedex.resource.CCResourceBundle;
import com.jalmedex.resource.ResourceKey;
import com.jalmedex.utils.Location;
import com.jalmedex.utils.exception.CCException;
import com.jalmedex.utils.exception.LocationException;
import com.jalmedex.utils.resource.SimpleResourceBundle;

/**
 * Exception designed to be thrown when
 * creating a schema that breaks the rules
 * of XML Schema.  This is a sub-class of
 * LocationException, and as such uses
 * resource-key based reporting methods.
 *
 */
public class SchemaValidityException extends LocationException {
    /**
     * Built once when the class loads. The bundle name is the simple class name,
     * SchemaValidityException, and CCException.BUNDLE is passed as the second argument.
     */
    public static final CCResourceBundle BUNDLE = new SimpleResourceBundle(SchemaValidityException.class.getSimpleName(), CCException.BUNDLE);

  public SchemaValidityException() {
    super();
  }
         
  public SchemaValidityException(ResourceKey messageKey) {
    super(messageKey);
  }

  public SchemaValidityException(ResourceKey messageKey, Location location) {
    super(messageKey, location);
  }

  public SchemaValidityException(ResourceKey messageKey, Object messageParameters[]) {
    super(messageKey, messageParameters);
  }

  /**
   * The schema parser uses this form. For example, it passes key xml.schema.parser.context with
   * the target namespace, the tag's local name and the list of allowed tags, located at the
   * element's path.
   */
  public SchemaValidityException(ResourceKey messageKey, Object messageParameters[], Location location) {
    super(messageKey, messageParameters, location);
  }
    
  public SchemaValidityException(CCResourceBundle nlsBundle, ResourceKey messageKey, Object messageParameters[], Location location) {
    super(nlsBundle, messageKey, messageParameters, location);
  }

  public SchemaValidityException(CCResourceBundle nlsBundle, ResourceKey messageKey, Object messageParameters[]) {
    // The cast to Location is needed because a bare null would match both the Location and the
    // Throwable four-argument superclass constructors and fail to compile.
    super(nlsBundle, messageKey, messageParameters, (Location)null);
  }

  public SchemaValidityException(ResourceKey messageKey, Throwable cause) {
    super(messageKey, cause);
  }

  public SchemaValidityException(ResourceKey messageKey, Throwable cause, Location location) {
    super(messageKey, cause, location);
  }

  public SchemaValidityException(ResourceKey messageKey, Object messageParameters[], Throwable cause) {
    super(messageKey, messageParameters, cause);
  }
    
  public SchemaValidityException(CCResourceBundle nlsBundle, ResourceKey messageKey, Object messageParameters[], Throwable cause) {
    super(nlsBundle, messageKey, messageParameters, cause);
  }
 
  public SchemaValidityException(ResourceKey messageKey, Object messageParameters[], Throwable cause, Location location) {
    super(messageKey, messageParameters, cause, location);
  }

  public SchemaValidityException(CCResourceBundle nlsBundle, ResourceKey messageKey, Object messageParameters[], Throwable cause, Location location) {
    super(nlsBundle, messageKey, messageParameters, cause, location);
  }

  /**
   * overridePrefix and overrideCode are passed through as given, and this class never reads them.
   */
  public SchemaValidityException(ResourceKey messageKey, Object messageParameters[], Throwable cause, String overridePrefix, int overrideCode) {
    super(messageKey, messageParameters, cause, overridePrefix, overrideCode);
  }

  public SchemaValidityException(CCResourceBundle nlsBundle, ResourceKey messageKey, Object messageParameters[], Throwable cause, String overridePrefix, int overrideCode) {
    super(nlsBundle, messageKey, messageParameters, cause, overridePrefix, overrideCode);
  }
  
  public SchemaValidityException(ResourceKey messageKey, Object messageParameters[], Throwable cause, String overridePrefix, int overrideCode, Location location) {
    super(messageKey, messageParameters, cause, overridePrefix, overrideCode, location);
  }

  public SchemaValidityException(CCResourceBundle nlsBundle, ResourceKey messageKey, Object messageParameters[], Throwable cause, String overridePrefix, int overrideCode, Location location) {
    super(nlsBundle, messageKey, messageParameters, cause, overridePrefix, overrideCode, location);
  }
  
    /**
     * Returns the shared BUNDLE, so every instance reports the same default bundle whichever
     * constructor built it.
     */
    protected CCResourceBundle getDefaultResourceBundle() {
        return BUNDLE;
    }
}
