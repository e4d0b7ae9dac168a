package com.jalmedex.serialization.binding;

import com.jalmedex.serialization.CCSerializable;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.types.JavaTypeFactory;
import com.jalmedex.xml.schema.som.SchemaManager;

import java.util.Map;

import javax.xml.namespace.QName;

/**
 * Implementations of this interface <I>must</I> have a default constructor to
 * be instantiated and setup by {@link CCTypeMappingBindingFactory}.
 */
public interface CCTypeMappingBinding {

    /**
     * Initialize this binding.  Set up the serializers and deserializers and
     * perhaps the type mappings.
     * <BR>
     * An implementation is expected to store this information so it may
     * return correct serializables in {@link #getSerializable} calls.
     * @param schemaManager     manages the structures and symbols of the
     *                          overall description.
     * @param factory           the base factory for instantiating of Java type
     *                          objects.
     * @param properties        implementation specific properties, may be
     *                          <CODE>null</CODE>
     */
    public void init(SchemaManager schemaManager,
                     JavaTypeFactory factory,
                     Map properties) throws SerializationException;

    /**
     * Get the serializable for the given type in this binding.
     * <BR>
     * @param type              the Java class describing the type to return.
     * @param xmlType           the XML type as a hint.  Depending on context,
     *                          this argument may be <CODE>null</CODE>.
     * @return the serializable, or <CODE>null</CODE> if not found.
     * @throws SerializationException if the serializable cannot be created.
     */
    public CCSerializable getSerializable(Class type, QName xmlType)
        throws SerializationException;

    /** @return the schema manager. */
    public SchemaManager getSchemaManager();

}
