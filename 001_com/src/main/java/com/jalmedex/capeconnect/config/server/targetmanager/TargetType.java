package com.jalmedex.capeconnect.config.server.targetmanager;

import com.jalmedex.capeconnect.config.server.library.LibraryChoiceType;
import com.jalmedex.serialization.config.impl.TypeMappingConfig;

import java.util.Properties;

/**
 * "Target" element of config.xml
 */
public class TargetType {
    /**
     * Holds one Target element's values; nothing is validated, so any object field may be null.
     */
    private String category;
    private String typeName;
    private String targetName;
    private String className;
    private String invokerClassName;
    private String description;
    private boolean useSecurityPolicy;
    private Properties properties;
    private LibraryChoiceType libraries;
    private TypeMappingConfig typeMappingConfig;

    public TargetType() {
    }

    /**
     * The Properties, libraries and type mapping arguments are stored by reference, so later
     * changes to them show through this instance.
     */
    public TargetType(final String category,
                      final String typeName,
                      final String targetName,
                      final String className,
                      final String invokerClassName,
                      final String description,
                      final boolean useSecurityPolicy,
                      final Properties properties,
                      final LibraryChoiceType libraries,
                      final TypeMappingConfig typeMappingConfig) {
        this.category = category;
        this.typeName = typeName;
        this.targetName = targetName;
        this.className = className;
        this.invokerClassName = invokerClassName;
        this.description = description;
        this.useSecurityPolicy = useSecurityPolicy;
        this.properties = properties;
        this.libraries = libraries;
        this.typeMappingConfig = typeMappingConfig;
    }

    /**
     * Gets the value of the category property.
     *
     * @return possible object is
     *         {@link String }
     */
    public String getCategory() {
        return category;
    }

    /**
     * Sets the value of the category property.
     *
     * @param category allowed object is
     *                 {@link String }
     */
    public void setCategory(final String category) {
        this.category = category;
    }

    /**
     * Gets the value of the typeName property.
     *
     * @return possible object is
     *         {@link String }
     */
    public String getTypeName() {
        return typeName;
    }

    /**
     * Sets the value of the typeName property.
     *
     * @param typeName allowed object is
     *                 {@link String }
     */
    public void setTypeName(final String typeName) {
        this.typeName = typeName;
    }

    /**
     * Gets the value of the targetName property.
     *
     * @return possible object is
     *         {@link String }
     */
    public String getTargetName() {
        return targetName;
    }

    /**
     * Sets the value of the targetName property.
     *
     * @param targetName allowed object is
     *                   {@link String }
     */
    public void setTargetName(final String targetName) {
        this.targetName = targetName;
    }

    /**
     * Gets the value of the className property.
     *
     * @return possible object is
     *         {@link String }
     */
    public String getClassName() {
        return className;
    }

    /**
     * Sets the value of the className property.
     *
     * @param className allowed object is
     *                  {@link String }
     */
    public void setClassName(final String className) {
        this.className = className;
    }

    /**
     * Gets the value of the invokerClassName property.
     *
     * @return possible object is
     *         {@link String }
     */
    public String getInvokerClassName() {
        return invokerClassName;
    }

    /**
     * Sets the value of the invokerClassName property.
     *
     * @param invokerClassName allowed object is
     *                         {@link String }
     */
    public void setInvokerClassName(final String invokerClassName) {
        this.invokerClassName = invokerClassName;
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
     * Gets the value of the useSecurityPolicy property.
     *
     * @return possible object is
     *         {@link boolean }
     */
    public boolean isUseSecurityPolicy() {
        return useSecurityPolicy;
    }

    /**
     * Sets the value of the useSecurityPolicy property.
     *
     * @param useSecurityPolicy allowed object is
     *                          {@link boolean }
     */
    public void setUseSecurityPolicy(final boolean useSecurityPolicy) {
        this.useSecurityPolicy = useSecurityPolicy;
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
     * Gets the value of the typeMappingConfig property.
     *
     * @return possible object is
     *         {@link TypeMappingConfig }
     */
    public TypeMappingConfig getTypeMappingConfig() {
        return typeMappingConfig;
    }

    /**
     * Sets the value of the typeMappingConfig property.
     *
     * @param typeMappingConfig allowed object is
     *                          {@link TypeMappingConfig }
     */
    public void setTypeMappingConfig(final TypeMappingConfig typeMappingConfig) {
        this.typeMappingConfig = typeMappingConfig;
    }

    /**
     * Equal when the flag and all nine object fields match, each pair equal or both null;
     * instanceof lets a subclass instance compare equal too.
     */
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof TargetType)) return false;

        final TargetType targetType = (TargetType) o;

        if (useSecurityPolicy != targetType.useSecurityPolicy) return false;
        if (category != null ? !category.equals(targetType.category) : targetType.category != null) return false;
        if (className != null ? !className.equals(targetType.className) : targetType.className != null) return false;
        if (description != null ? !description.equals(targetType.description) : targetType.description != null)
            return false;
        if (invokerClassName != null ? !invokerClassName.equals(targetType.invokerClassName) : targetType.invokerClassName != null)
            return false;
        // Libraries and the type mapping are compared with their own equals, so this result
        // depends on how those classes define equality.
        if (libraries != null ? !libraries.equals(targetType.libraries) : targetType.libraries != null) return false;
        // Properties compares by entries, so two targets with the same key/value pairs match even
        // when they hold separate Properties objects.
        if (properties != null ? !properties.equals(targetType.properties) : targetType.properties != null)
            return false;
        if (targetName != null ? !targetName.equals(targetType.targetName) : targetType.targetName != null)
            return false;
        if (typeMappingConfig != null ? !typeMappingConfig.equals(targetType.typeMappingConfig) : targetType.typeMappingConfig != null)
            return false;
        if (typeName != null ? !typeName.equals(targetType.typeName) : targetType.typeName != null) return false;

        return true;
    }

    /**
     * Built from the same ten fields as equals, in declaration order, multiplying by 29 at each
     * step; a null field adds 0. Any field hashed here must also be compared in equals, or equal
     * targets could hash differently. Overflow wraps around silently; the value only has to be the
     * same for equal objects.
     */
    public int hashCode() {
        int result;
        result = (category != null ? category.hashCode() : 0);
        result = 29 * result + (typeName != null ? typeName.hashCode() : 0);
        result = 29 * result + (targetName != null ? targetName.hashCode() : 0);
        result = 29 * result + (className != null ? className.hashCode() : 0);
        result = 29 * result + (invokerClassName != null ? invokerClassName.hashCode() : 0);
        result = 29 * result + (description != null ? description.hashCode() : 0);
        // The flag adds 1 or 0. Example: with every earlier field null the result is 0, and a true
        // flag makes it 29*0+1 = 1.
        result = 29 * result + (useSecurityPolicy ? 1 : 0);
        // Properties hashes from its entries, so changing the held Properties while this object is
        // a hash key or set member leaves it under the old hash.
        result = 29 * result + (properties != null ? properties.hashCode() : 0);
        result = 29 * result + (libraries != null ? libraries.hashCode() : 0);
        result = 29 * result + (typeMappingConfig != null ? typeMappingConfig.hashCode() : 0);
        return result;
    }
}
