package com.jalmedex.capeconnect.config.server.transportmanager;

import com.jalmedex.capeconnect.config.server.library.LibraryChoiceType;
import com.jalmedex.capeconnect.config.server.requesthandler.RequestHandlerChoiceType;

import java.util.Properties;

/**
 * "Transport" element configuration.
 */
public class TransportType {
    /**
     * Holds one Transport element's values; nothing is validated, so any object field may be null.
     */
    private String name;
    private String type;
    private String listenerClass;
    private boolean useSecurityPolicy;
    /**
     * Read and written through isProtected and setProtected.
     */
    private boolean isProtected;
    private String description;
    private LibraryChoiceType libraries;
    private Properties properties;
    private RequestHandlerChoiceType requestHandlers;

    public TransportType() {
    }

    /**
     * The libraries, Properties and request handler arguments are stored by reference, so later
     * changes to them show through this instance.
     */
    public TransportType(final String name,
                         final String type,
                         final String listenerClass,
                         final boolean useSecurityPolicy,
                         final boolean isProtected,
                         final String description,
                         final LibraryChoiceType libraries,
                         final Properties properties,
                         final RequestHandlerChoiceType requestHandlers) {
        this.name = name;
        this.type = type;
        this.listenerClass = listenerClass;
        this.useSecurityPolicy = useSecurityPolicy;
        this.isProtected = isProtected;
        this.description = description;
        this.libraries = libraries;
        this.properties = properties;
        this.requestHandlers = requestHandlers;
    }

    /**
     * Gets the value of the name property.
     *
     * @return possible object is
     *         {@link String }
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     *
     * @param name allowed object is
     *             {@link String }
     */
    public void setName(final String name) {
        this.name = name;
    }

    /**
     * Gets the value of the type property.
     *
     * @return possible object is
     *         {@link String }
     */
    public String getType() {
        return type;
    }

    /**
     * Sets the value of the type property.
     *
     * @param type allowed object is
     *             {@link String }
     */
    public void setType(final String type) {
        this.type = type;
    }

    /**
     * Gets the value of the listenerClass property.
     *
     * @return possible object is
     *         {@link String }
     */
    public String getListenerClass() {
        return listenerClass;
    }

    /**
     * Sets the value of the listenerClass property.
     *
     * @param listenerClass allowed object is
     *                      {@link String }
     */
    public void setListenerClass(final String listenerClass) {
        this.listenerClass = listenerClass;
    }

    /**
     * Gets the value of the useSecurityPolicy property.
     */
    public boolean isUseSecurityPolicy() {
        return useSecurityPolicy;
    }

    /**
     * Sets the value of the useSecurityPolicy property.
     */
    public void setUseSecurityPolicy(final boolean useSecurityPolicy) {
        this.useSecurityPolicy = useSecurityPolicy;
    }

    /**
     * Gets the value of the isProtected property.
     */
    public boolean isProtected() {
        return isProtected;
    }

    /**
     * Sets the value of the isProtected property.
     */
    public void setProtected(final boolean isProtected) {
        this.isProtected = isProtected;
    }

    /**
     * Gets the value of the description property.
     *
     * @return possible object is
     *         {@link String }
     */
    public String getDescription() {
        return description;
    }

    /**
     * Sets the value of the description property.
     *
     * @param description allowed object is
     *                    {@link String }
     */
    public void setDescription(final String description) {
        this.description = description;
    }

    /**
     * Gets the value of the libraries property.
     *
     * @return possible object is
     *         {@link LibraryChoiceType }
     */
    public LibraryChoiceType getLibraries() {
        return libraries;
    }

    /**
     * Sets the value of the libraries property.
     *
     * @param libraries allowed object is
     *                  {@link LibraryChoiceType }
     */
    public void setLibraries(final LibraryChoiceType libraries) {
        this.libraries = libraries;
    }

    /**
     * Gets the value of the properties property.
     *
     * @return possible object is
     *         {@link Properties }
     */
    public Properties getProperties() {
        return properties;
    }

    /**
     * Sets the value of the properties property.
     *
     * @param properties allowed object is
     *                   {@link Properties }
     */
    public void setProperties(final Properties properties) {
        this.properties = properties;
    }

    /**
     * Gets the value of the requestHandlers property.
     *
     * @return possible object is
     *         {@link RequestHandlerChoiceType }
     */
    public RequestHandlerChoiceType getRequestHandlers() {
        return requestHandlers;
    }

    /**
     * Sets the value of the requestHandlers property.
     *
     * @param requestHandlers allowed object is
     *                        {@link RequestHandlerChoiceType }
     */
    public void setRequestHandlers(final RequestHandlerChoiceType requestHandlers) {
        this.requestHandlers = requestHandlers;
    }

    /**
     * Equal when both flags and all seven object fields match, each pair equal or both null;
     * instanceof lets a subclass instance compare equal as well.
     */
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof TransportType)) return false;

        final TransportType transportType = (TransportType) o;

        if (isProtected != transportType.isProtected) return false;
        if (useSecurityPolicy != transportType.useSecurityPolicy) return false;
        if (description != null ? !description.equals(transportType.description) : transportType.description != null)
            return false;
        // Libraries and request handlers are compared with their own equals, so this result
        // depends on how those classes define equality.
        if (libraries != null ? !libraries.equals(transportType.libraries) : transportType.libraries != null)
            return false;
        if (listenerClass != null ? !listenerClass.equals(transportType.listenerClass) : transportType.listenerClass != null)
            return false;
        if (name != null ? !name.equals(transportType.name) : transportType.name != null) return false;
        // Properties compares by entries, so two transports with the same key/value pairs match
        // even when they hold separate Properties objects.
        if (properties != null ? !properties.equals(transportType.properties) : transportType.properties != null)
            return false;
        if (requestHandlers != null ? !requestHandlers.equals(transportType.requestHandlers) : transportType.requestHandlers != null)
            return false;
        if (type != null ? !type.equals(transportType.type) : transportType.type != null) return false;

        return true;
    }

    /**
     * Uses the same nine fields as equals, multiplying by 29 at each step; a null field adds 0.
     * Any field hashed here must also be compared in equals, or equal transports could hash
     * differently. Overflow wraps around silently.
     */
    public int hashCode() {
        int result;
        result = (name != null ? name.hashCode() : 0);
        result = 29 * result + (type != null ? type.hashCode() : 0);
        result = 29 * result + (listenerClass != null ? listenerClass.hashCode() : 0);
        // Each flag adds 1 or 0. Example: with name, type and listenerClass null the result is 0;
        // a true useSecurityPolicy makes it 1, and a true isProtected then makes it 29*1+1 = 30.
        result = 29 * result + (useSecurityPolicy ? 1 : 0);
        result = 29 * result + (isProtected ? 1 : 0);
        result = 29 * result + (description != null ? description.hashCode() : 0);
        result = 29 * result + (libraries != null ? libraries.hashCode() : 0);
        // Changing the held Properties while this object is a hash key or set member leaves it
        // under its old hash, so lookups may miss it.
        result = 29 * result + (properties != null ? properties.hashCode() : 0);
        result = 29 * result + (requestHandlers != null ? requestHandlers.hashCode() : 0);
        return result;
    }
}
