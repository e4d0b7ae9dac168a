/*
 * Builtin simple type for numbers that carries the type's own min and max limits and turns them
 * into a bounds constraint on request. Its facets start with whitespace collapse, and it offers a
 * plain DigitsConstraint for digit facets.
 */
package com.jalmedex.serialization.schema.xsd;

import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.schema.SchemaException;
import com.jalmedex.serialization.schema.SchemaRegistry;
import com.jalmedex.serialization.schema.constraints.BoundsConstraint;
import com.jalmedex.serialization.schema.constraints.DigitsConstraint;
import com.jalmedex.serialization.types.TypesException;

import java.util.Map;

import javax.xml.namespace.QName;

public class NumericSchemaSimpleType extends BuiltinSchemaSimpleType
{
    /**
     * Either bound may be null, and a null bound leaves that side unchecked in
     * NumberBoundsConstraint.
     */
    Object max;
    Object min;

    //--------------------------------------------------------------------------
    // construction

    public NumericSchemaSimpleType(SchemaRegistry registry, QName name, Class objectClass, Map options, Object min, Object max, QName[] baseTypes)
        throws SchemaException, TypesException, SerializationException
    {
        super(registry, name, objectClass, options, baseTypes);
        this.min = min;
        this.max = max;

        getFacets().addWhitespace("collapse");
    }

    //--------------------------------------------------------------------------
    // access

    public BoundsConstraint createBoundsConstraint() throws SchemaException
    {
        return createBoundsConstraint(getXmlType(), min, max);
    }

    /**
     * Subclasses can override this overload to choose the constraint class. The arguments stay in
     * min, max order to match the NumberBoundsConstraint constructor.
     */
    protected BoundsConstraint createBoundsConstraint(QName xmlType, Object min, Object max) throws SchemaException
    {
        return new NumberBoundsConstraint(xmlType, min, max);
    }

    public DigitsConstraint createDigitsConstraint() throws SchemaException
    {
        return new DigitsConstraint();
    }
}
