package com.jalmedex.capeconnect.wsdl;

import com.ibm.wsdl.extensions.PopulatedExtensionRegistry;

import javax.wsdl.extensions.ExtensionDeserializer;
import javax.wsdl.extensions.ExtensionSerializer;
import javax.xml.namespace.QName;

/**
 * Subclass of com.ibm.wsdl.extensions.PopulatedExtensionRegistry
 * that ignores the xsd:schema registrations made while the superclass
 * constructor populates the registry, so that schema extensions can be
 * registered by others instead.
 */
public class NoSchemaPopulatedExtensionRegistry
        extends PopulatedExtensionRegistry
{

    private static final QName QNAME_SCHEMA = new QName("http://www.w3.org/2001/XMLSchema", "schema");

    // Set once the superclass constructor has finished registering its known extensions
    private boolean constructed = false;

    public void mapExtensionTypes(Class extensionType, QName elementType,
                                  Class extensionClass)
    {

        // During super() this field still holds its default false, whatever its initializer says,
        // so xsd:schema registrations made by the superclass constructor are dropped. Other names
        // always pass through.
        if (constructed || !QNAME_SCHEMA.equals(elementType)) {
            super.mapExtensionTypes(extensionType, elementType, extensionClass);
        }
    }

    public void registerSerializer(Class extensionType,
                                   QName elementType,
                                   ExtensionSerializer serializer)
    {

        if (constructed || !QNAME_SCHEMA.equals(elementType)) {
            super.registerSerializer(extensionType, elementType, serializer);
        }
    }


    public void registerDeserializer(Class extensionType, QName elementType,
                                     ExtensionDeserializer deserializer)
    {

        if (constructed || !QNAME_SCHEMA.equals(elementType)) {
            super.registerDeserializer(extensionType, elementType, deserializer);
        }
    }


    public NoSchemaPopulatedExtensionRegistry()
    {
        super();

        // From here on xsd:schema registrations are accepted, so others can register their own.
        constructed = true;
    }


}
