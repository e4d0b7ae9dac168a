package com.jalmedex.xml.schema.som;

import com.jalmedex.resource.ResourceKey;
import com.jalmedex.utils.BasicLocation;
import com.jalmedex.utils.StringUtils;
import com.jalmedex.utils.io.IOUtils;
import com.jalmedex.utils.net.NetUtils;
import com.jalmedex.xml.schema.SchemaValidityException;
import com.jalmedex.xml.schema.parser.SchemaParser;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.xml.sax.InputSource;

/**
 * <code>SchemaHolder</code> is an SOM object which requires
 * access to another Schema.
 */
public abstract class SchemaHolder extends Annotated
  implements Capabilities.SchemaLocationCapable {

  // Holds the definitions from the other Schema.
  Schema schema;

  // Whether the held schema is flushed when the schema location changes.
  private boolean reloadOnLocationChange;

  // Stores a <code>schemaLocation</code> attribute (if known at setup time).
  private String schemaLocation;

  /**
   * Creates a new holder with the specified <code>schemaLocation</code>
   * (URL resolution has not yet been carried out at this point; it
   * happens when the schema is loaded).
   */
  protected SchemaHolder(Schema schema, SchemaDeclBase parent,
                         String location) {
    super(schema, parent);
    this.schemaLocation = location;
  }

  /**
   * Creates a new holder containing the specified schema.
   */
  protected SchemaHolder(Schema schema, SchemaDeclBase parent,
                         Schema toHold) throws SchemaValidityException {
    super(schema, parent);
    // setSchema is used rather than the field, so that subclass overrides also see the initial
    // schema.
    setSchema(toHold);
  }

  /**
   * Gets the <code>schemaLocation</code> for this object-- this can
   * either be held by the attribute in the schema document for this
   * holder, or may be implied from the schema object held here.
   *
   * @return the schemaLocation
   */
  public String getSchemaLocation() {
    // Precedence: the held schema's location, then this holder's attribute; null when neither is
    // set.
    String result = null;

    // Prefer the schema's one over the one held in this
    // node.
    if (schema != null)
      result = schema.getSchemaLocation();

    if (result == null)
      result = schemaLocation;

    return result;
  }

  public void setSchemaLocation(String schemaLocation) {
    // Check to see if we need to flush the schema prematurely.
    if (getReloadOnLocationChange()) {
      // The held schema is dropped only when reloading is enabled and the location text actually
      // changes, so that ensureLoaded reloads it.
      if (!StringUtils.stringEquals(schemaLocation, this.schemaLocation))
        schema = null;
    }

    // Keep the held schema's location in step, because getSchemaLocation reads that one first.
    if (schema != null)
      schema.setSchemaLocation(schemaLocation);
    this.schemaLocation = schemaLocation;
  }

  public boolean hasSchemaLocation() {
    return getSchemaLocation() != null;
  }

  /**
   * Returns the referenced Schema object, resolved according to the current
   * <code>schemaLocation</code> attribute and <code>targetNamespace</code>, and
   * loading it if necessary.
   * <p>
   * <strong>POTENTIALLY THREAD NONSAFE</strong>
   */
  public Schema getSchema() throws SchemaValidityException {
    ensureLoaded();
    return schema;
  }

  public void setSchema(Schema schema) throws SchemaValidityException {
    this.schema = schema;
  }

  /**
   * Determines whether an attempt to load a schema should occur
   * every time the schema location changes. This is by default disabled,
   * but must be enabled if a SchemaHolder is going to be reused to load
   * more than one schema.
   */
  public void setReloadOnLocationChange(boolean flag) {
    this.reloadOnLocationChange = flag;
  }

  /**
   * Retrieves the status of the {@link #setReloadOnLocationChange} property.
   */
  public boolean getReloadOnLocationChange() {
    return this.reloadOnLocationChange;
  }

  /**
   * Returns <i>true</i> if the object has been validated previously,
   * and <i>false</i> if it must be re-validated.
   */
  public boolean isValidated() {
    // Always return false if we don't hold a schema
    // so that we are re-invoked to get the schema itself.
    if (schema == null)
      return false;

    // A held schema defers to the normal validation state.
    return super.isValidated();
  }


  protected void ensureLoaded() throws SchemaValidityException {
    // If the schema is already present but should not be reloaded at this
    // point, we just return.
    if ((schema != null) && !getReloadOnLocationChange())
      return;

    // Compute the possible locations for loading.
    URL loadLocation = getLocationFromSchemaLocation();
    URL urlLocation = getLocationFromNamespace();

    // At least one location must be non-null before loading, since loadSchema rethrows its saved
    // IO error when nothing opens.
    boolean haveLocation = (loadLocation != null) || (urlLocation != null);


    // If the schema is already present, then we do not need to
    // reload only if the location has remained the same; this saves
    // costly re-parsing of files in the presence of repeated validations.

    if (schema != null) {
      // If there is no schema location specified, then the current
      // one is OK.
      if (!haveLocation)
        return;

      // Reparsing is skipped when the schema already came from either candidate URL, compared by
      // external form.
      String loadedFrom = schema.getLoadedFromLocation();

      // The schema was already loaded from one of these locations.
      if (loadLocation != null)
        if (loadLocation.toExternalForm().equals(loadedFrom))
          return;

      if (urlLocation != null)
        if (urlLocation.toExternalForm().equals(loadedFrom))
          return;
    }


    // It is invalid if there is no location from which to load the schema.
    if (!haveLocation)
      throw new SchemaValidityException(
        new ResourceKey("xml.schema.som.schemaholder.nolocation"),
        new BasicLocation(getLocation())
      );

    // The held schema is saved first so that a failed load leaves the previous schema in place,
    // not whatever a partial load may have set.
    Schema savedSchema = schema;
    try {
      loadSchema(loadLocation, urlLocation);
    } catch (SchemaValidityException sve) {
      schema = savedSchema;
      throw sve;
    }
  }

  /**
   * Subclass override point for {@link #getSchema()}, allowing the subclass
   * to hook the loading of the schema itself.
   *
   * @param possibleLocation the default location, usually extracted from the
   * schemaLocation attribute of the schema already. If this is <i>null</i>,
   * no potential location was found.
   * @param namespaceLocation the location built from the namespace, tried
   * if the default location cannot be opened; may be <i>null</i>.
   */
  protected void loadSchema(URL possibleLocation, URL namespaceLocation)
    throws SchemaValidityException {

    SchemaParser parser = getOwningSchema().getSchemaManager()
      .getSchemaParser();

    InputStream is = null;

    URL loadLocation = null;

    IOException ioe = null;

    try {
      // Try schemaLocation first. If that fails, try the
      // namespace-building option.
      if (possibleLocation != null) {
        try {
          // The location is recorded before opening so that the error messages below can name the
          // URL that was tried.
          loadLocation = possibleLocation;
          is = possibleLocation.openStream();
        } catch (IOException e) {
          ioe = e;
        }
      }

      if ((is == null) && (namespaceLocation != null)) {
        try {
          loadLocation = namespaceLocation;
          is = namespaceLocation.openStream();
        } catch (IOException e) {
          // Keep the first failure, so an unreachable schemaLocation is reported ahead of a
          // namespace URL that also failed.
          if (ioe == null)
            ioe = e;
          else
            loadLocation = possibleLocation;
        }
      }

      // Reached only when every attempted open failed; the schemaLocation error is thrown in
      // preference to the namespace one.
      if (is == null)
        throw ioe;

      // Create input source
      InputSource src = new InputSource(is);

      // Try to load.
      setSchema(parser.parse(src, loadLocation.toExternalForm(),
                             false, true));
      // Copy the raw attribute onto the loaded schema, because getSchemaLocation prefers the
      // schema's value over this holder's.
      schema.setSchemaLocation(this.schemaLocation);
      // The base is the URL the document was actually loaded from.
      schema.setXmlBase(loadLocation);
    } catch (FileNotFoundException fnfe) {
      throw new SchemaValidityException(
        new ResourceKey("xml.schema.som.schemaholder.docio.notfound"),
        new Object[]{getTagName(), loadLocation.toExternalForm()},
        new BasicLocation(getLocation())
      );
    } catch (IOException ioe2) {
      throw new SchemaValidityException(
        new ResourceKey("xml.schema.som.schemaholder.docio"),
        new Object[]{getTagName(), loadLocation.toExternalForm(),
                       ioe2.getMessage()},
        new BasicLocation(getLocation())
      );
    } catch (SchemaValidityException sve) {
      // Parse failures are rewrapped with this holder's tag and the load URL so that the error
      // points at the referencing element.
      throw new SchemaValidityException(
        new ResourceKey("xml.schema.som.schemaholder.load"),
        new Object[]{getTagName(), loadLocation.toExternalForm(),
                       sve.getMessage()},
        new BasicLocation(getLocation())
      );
    } finally {
      // Close input stream.
      IOUtils.closeInputStream(is);
    }
  }

// Namespace resolution code.

  /**
   * Obtains the namespace from which this schema may be loaded.
   */
  protected abstract String getLoadNamespace();

  /**
   * Either retrieves the load namespace as an URL
   * instance or returns <i>null</i> if this is impossible.
   */
  private URL getLocationFromNamespace() {
    if (getLoadNamespace() != null) {
      try {
        // The namespace is tried as a URL directly; a namespace such as "urn:x" raises
        // MalformedURLException and yields null.
        return new URL(getLoadNamespace());
      } catch (MalformedURLException ignored) {
      }
    }

    return null;
  }

// Internal utility methods.


  /**
   * Determines the schema location.
   *
   * @return the location, or null if none could be determined.
   */
  private URL getLocationFromSchemaLocation()
    throws SchemaValidityException {

    
    if (schemaLocation == null)
      return null;

    URL xmlBase;

    try {
      xmlBase = SchemaUtils.getXMLBase(this);
    } catch (MalformedURLException mue) {
      throw new SchemaValidityException(
          new ResourceKey("xml.schema.som.schemaholder.xmlbase"),
          new Object[]{getTagName(), mue.getMessage()},
          new BasicLocation(getLocation())
        );
    }
    
    URL loadLocation;

    try {
      loadLocation = NetUtils.getURL(xmlBase, schemaLocation);

      return loadLocation;
    } catch (MalformedURLException mue) {
      throw new SchemaValidityException(
          new ResourceKey("xml.schema.som.schemaholder.badlocation"),
          new Object[]{ xmlBase == null ? "(none)" : xmlBase.toExternalForm(),
                          this.schemaLocation, mue.getMessage() },
          new BasicLocation(getLocation())
        );
    }
  }
}
