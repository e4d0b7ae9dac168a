package com.jalmedex.capeconnect.wsdl.generator.types.identifiers;

import com.jalmedex.capeconnect.wsdl.generator.types.DataType;
import com.jalmedex.capeconnect.wsdl.generator.types.DataTypeFactory;
import com.jalmedex.capeconnect.wsdl.generator.types.impl.MimeDataType;

/**
 * Maps subclasses and implementations of the attachment types (an InputStream subclass, a
 * DataSource, a DOM Element implementation, ...) to the MIME type of the base type. The base types
 * themselves are in the factory's type map.
 */
public class MimeDataTypeIdentifier
    extends AbstractDataTypeIdentifier
{
    private static final MimeDataType[] TYPES = {
        MimeDataType.DATA_HANDLER,
        MimeDataType.DATA_SOURCE,
        MimeDataType.INPUT_STREAM,
        MimeDataType.MULTIPART,
        MimeDataType.SOURCE,
        MimeDataType.IMAGE,
        MimeDataType.DOCUMENT,
        MimeDataType.ELEMENT
    };

    public DataType mapType(String schemaName, DataTypeFactory factory, Class cls)
    {
        for (int i = 0; i < TYPES.length; i++) {
            if (TYPES[i].getJavaType().isAssignableFrom(cls))
                return TYPES[i];
        }
        return null;
    }
}
