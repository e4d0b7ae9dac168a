package com.jalmedex.capeconnect.wsdl.generator.types.identifiers;

import com.jalmedex.capeconnect.wsdl.generator.types.DataType;
import com.jalmedex.capeconnect.wsdl.generator.types.DataTypeFactory;

/**
 * Maps any implementation of a collection interface (ArrayList, a HashSet, ...) to the type the
 * factory holds for the interface itself ("List", "Set"). The default instance maps every other
 * java.util.Collection to the List type.
 */
public class CollectionDataTypeIdentifier
    extends AbstractDataTypeIdentifier
{
    /** The interface whose type is returned. */
    private final Class typeClass;

    /** The classes recognised: those assignable to this one. */
    private final Class collectionClass;

    public CollectionDataTypeIdentifier()
    {
        this(java.util.List.class,
             java.util.Collection.class);
    }

    protected CollectionDataTypeIdentifier(Class collectionClass)
    {
        this(collectionClass, collectionClass);
    }

    protected CollectionDataTypeIdentifier(Class typeClass, Class collectionClass)
    {
        this.typeClass = typeClass;
        this.collectionClass = collectionClass;
    }

    public DataType mapType(String schemaName, DataTypeFactory factory, Class cls)
    {
        // the interface itself is in the factory's type map; asking for it again would not end
        if (cls == typeClass || !collectionClass.isAssignableFrom(cls))
            return null;
        return factory.getTypeByClass(typeClass);
    }
}
