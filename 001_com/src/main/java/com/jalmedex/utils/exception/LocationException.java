package com.jalmedex.utils.exception;

import com.jalmedex.resource.CCResourceBundle;
import com.jalmedex.resource.ResourceKey;
import com.jalmedex.utils.Location;
import com.jalmedex.utils.StringUtils;

/**
 * This class represents an base exception for support for localization and location tracking.
 */
public abstract class LocationException extends CCException {

    /** Construct a new <code>LocationException</code> object. */
    public LocationException() { }

    /**
     * Create a new LocationException
     *
     * @param messageKey the identifier for the exception.
     */
    public LocationException(ResourceKey messageKey) {
        // The casts pick the (key, parameters, cause) overload, which passes straight to
        // CCException, so location stays null.
        this(messageKey, (Object[]) null, (Throwable) null);
    }

    /**
     * Create a new LocationException with the location of the exception source.
     *
     * @param messageKey the unique name identifying the error.
     * @param location the location of the exception in the source.
     *
     * @see Location
     */
    public LocationException(ResourceKey messageKey, Location location) {
        // Goes through the six-argument constructor with a null title and error number -1.
        this(messageKey, (Object[]) null, (Throwable) null, location);
    }

    /**
     * Create a new LocationException with the location of the exception source
     * where parameters may be substituted in the message according to the
     * <code>MessageFormat</code> parameter semantics.
     *
     * @param messageKey the unique name identifying the error.
     * @param messageParameters the array of objects used to format the message.
     * (Not used if message is null.)
     * @param location the location of the exception in the source.
     *
     * @see MessageFormat
     *
     * @see Location
     */
    public LocationException(ResourceKey messageKey, Object[] messageParameters, Location location) {
        // The Throwable cast selects the overload that carries a location, rather than the one
        // taking a cause third.
        this(messageKey, messageParameters, (Throwable) null, location);
    }

    /**
     * Create a new LocationException
     *
     * @param messageKey the identifier for the exception.
     * @param messageParameters the array of objects used to format the message.
     */
    public LocationException(ResourceKey messageKey, Object[] messageParameters) {
        // An explicit null location keeps this on the same chain as the located constructors, with
        // no title and no number.
        this(messageKey, messageParameters, (Throwable) null, (Location) null);
    }

    /**
     * Create a new LocationException using the specified ResourceBundle and the location of the exception source
     * where parameters may be substituted in the message according to the
     * <code>MessageFormat</code> parameter semantics.
     *
     * @param bundle the <code>CCResourceBundle</code> containing this exception's message.
     * @param messageKey the unique name identifying the error.
     * @param messageParameters the array of objects used to format the message.
     * (Not used if message is null.)
     * @param location the location of the exception in the source.
     *
     * @see MessageFormat
     *
     * @see Location
     */
    public LocationException(CCResourceBundle bundle, ResourceKey messageKey, Object[] messageParameters, Location location) {
        this(bundle, messageKey, messageParameters, (Throwable) null, location);
    }

    /**
     * Create a new LocationException with a nested exception.
     *
     * @param messageKey the identifier for the exception.
     * @param cause the nested exception
     */
    public LocationException(ResourceKey messageKey, Throwable cause) {
        // The untyped null becomes the parameter array, since only that three-argument overload
        // takes a Throwable third.
        this(messageKey, null, cause);
    }

    /**
     * Create a new LocationException with the location of the exception source and a nested exception.
     *
     * @param messageKey the unique name identifying the error.
     * @param cause the nested exception
     * @param location the location of the exception in the source.
     *
     * @see Location
     */
    public LocationException(ResourceKey messageKey, Throwable cause, Location location) {
        this(messageKey, (Object[]) null, cause, location);
    }

    /**
     * Create a new LocationException with a nested exception where parameters
     * may be substituted in the message according to the
     * <code>MessageFormat</code> parameter semantics.
     *
     * @param messageKey the unique name identifying the error.
     * @param messageParameters substitutable parameters for message
     * @param cause the nested exception
     */
    public LocationException(ResourceKey messageKey, Object[] messageParameters, Throwable cause) {
        // Constructors ending here never set location. It stays null, so addQualifiers adds only
        // the title and number.
        super(messageKey, messageParameters, cause);
    }

    /**
     * Create a new LocationException with a nested exception using the specified ResourceBundle where parameters
     * may be substituted in the message according to the
     * <code>MessageFormat</code> parameter semantics.
     *
     * @param bundle the <code>CCResourceBundle</code> containing this exception's message.
     * @param messageKey the unique name identifying the error.
     * @param messageParameters substitutable parameters for message
     * @param cause the nested exception
     */
    public LocationException(CCResourceBundle bundle, ResourceKey messageKey, Object[] messageParameters, Throwable cause) {
        // Same as above, but with the given bundle in place of the default one.
        super(bundle, messageKey, messageParameters, cause);
    }

    /**
     * Create a new LocationException with the location of the exception source and a nested exception where parameters
     * may be substituted in the message according to the
     * <code>MessageFormat</code> parameter semantics.
     *
     * @param messageKey the unique name identifying the error.
     * @param messageParameters substitutable parameters for message
     * @param cause the nested exception
     * @param location the location of the exception in the source.
     *
     * @see Location
     */
    public LocationException(ResourceKey messageKey, Object[] messageParameters, Throwable cause, Location location) {
        // A null title and -1 mean addQualifiers writes neither a title nor a number, only the
        // location if present.
        this(messageKey, messageParameters, cause, (String) null, -1, location);
    }

    /**
     * Create a new LocationException with the location of the exception source and a nested exception where parameters
     * may be substituted in the message according to the
     * <code>MessageFormat</code> parameter semantics.
     *
     * @param bundle the <code>CCResourceBundle</code> containing this exception's message.
     * @param messageKey the unique name identifying the error.
     * @param messageParameters substitutable parameters for message
     * @param cause the nested exception
     * @param location the location of the exception in the source.
     *
     * @see Location
     */
    public LocationException(CCResourceBundle bundle, ResourceKey messageKey, Object[] messageParameters, Throwable cause, Location location) {
        this(bundle, messageKey, messageParameters, cause, (String) null, -1, location);
    }

    /**
     * Create a new LocationException with a title and an error number.
     *
     * @param messageKey the unique name identifying the error.
     * @param messageParameters substitutable parameters for message
     * @param cause the nested exception
     * @param title localization for Title.
     * @param errorNumber the number identifying the error
     */
    public LocationException(ResourceKey messageKey, Object[] messageParameters, Throwable cause, String title, int errorNumber) {
        this(messageKey, messageParameters, cause, title, errorNumber, (Location) null);
    }

    /**
     * Create a new LocationException with a title and an error number using the specified ResourceBundle.
     *
     * @param bundle the <code>CCResourceBundle</code> containing this exception's message.
     * @param messageKey the unique name identifying the error.
     * @param messageParameters substitutable parameters for message
     * @param cause the nested exception
     * @param title localization for Title.
     * @param errorNumber the number identifying the error
     */
    public LocationException(CCResourceBundle bundle, ResourceKey messageKey, Object[] messageParameters, Throwable cause, String title, int errorNumber) {
        this(bundle, messageKey, messageParameters, cause, title, errorNumber, (Location) null);
    }

    /**
     * Create a new LocationException with the location of the exception source, a title, an error number.
     *
     * @param messageKey the unique name identifying the error.
     * @param messageParameters substitutable parameters for message
     * @param cause the nested exception
     * @param title localization for Title.
     * @param errorNumber the number identifying the error
     * @param location the location of the exception in the source.
     *
     * @see Location
     */
    public LocationException(ResourceKey messageKey, Object[] messageParameters, Throwable cause, String title, int errorNumber, Location location) {
        // Location is assigned after the superclass constructor returns. Nothing in that
        // constructor reads it.
        super(messageKey, messageParameters, cause, title, errorNumber);

        this.location = location;
    }

    /**
     * Create a new LocationException with the location of the exception source, a title, an error number using the specified ResourceBundle.
     *
     * @param bundle the <code>CCResourceBundle</code> containing this exception's message.
     * @param messageKey the unique name identifying the error.
     * @param messageParameters substitutable parameters for message
     * @param cause the nested exception
     * @param title localization for Title.
     * @param errorNumber the number identifying the error
     * @param location the location of the exception in the source.
     *
     * @see Location
     */
    public LocationException(CCResourceBundle bundle, ResourceKey messageKey, Object[] messageParameters, Throwable cause, String title, int errorNumber, Location location) {
        super(bundle, messageKey, messageParameters, cause, title, errorNumber);

        this.location = location;
    }

  /**
   * Null unless one of the two most complete constructors was given a location.
   */
  protected Location location;
  /** @return Returns the location. */
  public Location getLocation() {
    return location;
  }
  
  /**
   * Qualifiers come in order title, number, location. For example, if getLocation() returns "L",
   * the result is "Save : 42 [L] Disk full".
   */
  protected void addQualifiers(StringBuffer buf) {
    super.addQualifiers(buf);

    // adding location info
    if (location != null) {
      // A blank location string is skipped, so no empty "[] " appears in the message.
      if (!StringUtils.isNullOrEmpty(location.getLocation(), true)) {
      buf.append(ExceptionConstants.LOCATION_PREFIX+location.getLocation()+ExceptionConstants.LOCATION_SUFFIX);
      }
    }    
  }
  
}
