package com.jalmedex.capeconnect.soap.v11.encoding;

import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.literal.LiteralSchemaCompiler;
import com.jalmedex.serialization.literal.LiteralTypeMappingBinding;
import com.jalmedex.serialization.types.JavaTypeFactory;
import com.jalmedex.xml.schema.som.SchemaManager;

import java.util.Map;

/**
 * An implementation of the TypeMappingBinding interface that extends the Literal
 * implementation in order to give additional support for SOAP 1.1 encoding.
 */
public class SoapEncTypeMappingBinding extends LiteralTypeMappingBinding {

    /**
     * Leaves all setup to the superclass defaults.
     */
    public SoapEncTypeMappingBinding() {
    }

    /**
     * Constructor that takes a filled in JavaTypeFactory instance.
     */
    public SoapEncTypeMappingBinding(
        SchemaManager schemaManager,
        JavaTypeFactory javaTypeFactory,
        Map properties) throws SerializationException
    {
        super(schemaManager, javaTypeFactory, properties);
    }

    /**
     * Subclassed to create an instance of the Soap Enc version of the
     * {@link LiteralSchemaCompiler}.
     */
    protected LiteralSchemaCompiler createCompiler(SchemaManager schemaManager) {
        // This is the only change from the literal binding. Model groups become SoapEncModelGroup,
        // and elements also accept unqualified names.
        return new SoapEncSchemaCompiler(schemaManager);
    }

}
