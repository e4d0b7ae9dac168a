/*
 * Decides how Java maps appear in the generated schema. mapType is the entry point. A map class
 * becomes an array of entry elements. A map-entry class becomes a class type whose key and value
 * fields are both Object. Any other class gives null. The protected constructor lets subclasses
 * put other interfaces in place of java.util.Map and Map.Entry.
 */
package com.jalmedex.capeconnect.wsdl.generator.types.identifiers;

import com.jalmedex.capeconnect.wsdl.generator.types.DataType;
import com.jalmedex.capeconnect.wsdl.generator.types.DataTypeFactory;
import com.jalmedex.capeconnect.wsdl.generator.types.DataTypeField;
import com.jalmedex.capeconnect.wsdl.generator.types.impl.ArrayDataType;
import com.jalmedex.capeconnect.wsdl.generator.types.impl.ClassDataType;
import com.jalmedex.capeconnect.wsdl.generator.types.impl.ClassDataTypeField;

public class MapDataTypeIdentifier
    extends AbstractDataTypeIdentifier
{
    private final Class mapClass;
    private final Class mapEntryClass;

    public MapDataTypeIdentifier() {
        this(java.util.Map.class,
             java.util.Map.Entry.class);
    }

    protected MapDataTypeIdentifier(Class mapClass, Class mapEntryClass)
    {
        this.mapClass = mapClass;
        this.mapEntryClass = mapEntryClass;
    }

    public DataType mapType(String schemaName, DataTypeFactory factory, Class cls)
    {
        DataType result = null;

        // The map test runs before the entry test, so a class that implements both interfaces is
        // treated as a map.
        if (mapClass.isAssignableFrom(cls))
        {
            result = getMapDataType(schemaName, factory, cls);
        }
        else if (mapEntryClass.isAssignableFrom(cls))
        {
            // The entry type is always named "MapEntry" and the schemaName argument is not passed
            // on, so every entry class gets the same schema name.
            result = getMapEntryDataType("MapEntry", factory);
        }

        return result;
    }

    protected DataType getMapDataType(String schemaName, DataTypeFactory factory, Class cls)
    {
        DataType result = null;

        // Only the exact map interface gets a new array type. An implementation such as HashMap
        // reuses whatever type the factory holds for mapClass instead of building its own.
        if (cls == mapClass)
        {
            // The element type of the array comes from the factory's type for the entry class, not
            // from a MapEntryDataType built here.
            DataType mapEntry = factory.getTypeByClass(mapEntryClass);

            result = new ArrayDataType(factory.getTargetNamespace(), schemaName, mapClass, null, mapEntry, false);
        }
        else
        {
            result = factory.getTypeByClass(mapClass);
        }
        return result;

    }

    protected DataType getMapEntryDataType(String schemaName, DataTypeFactory factory)
    {
        return new MapEntryDataType(this, schemaName, factory, mapEntryClass);
    }

    public static class MapEntryDataType
        extends ClassDataType
    {
        private DataTypeField[] fields;

        private final MapDataTypeIdentifier owner;

        public MapEntryDataType(MapDataTypeIdentifier owner, String schemaName, DataTypeFactory factory, Class entryClass)
        {
            super(factory.getTargetNamespace(), schemaName, entryClass, false);
            this.owner = owner;

            // Key and value are typed as Object because the map's generic parameters are not read.
            fields = new DataTypeField[] {
                new ClassDataTypeField(factory, "key", Object.class),
                new ClassDataTypeField(factory, "value", Object.class)
            };
        }

        /**
         * No inherited fields are added, so the declared fields and all fields are the same array.
         * It is returned directly, so changing its elements changes this type.
         */
        public DataTypeField[] getDeclaredFields() {
            return fields;
        }

        public DataTypeField[] getFields() {
            return fields;
        }

    }
}
