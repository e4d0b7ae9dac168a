/*
 * Builtin simple type for binary content. It keeps the base class's string conversion, swaps in
 * BinaryLengthConstraint as the length facet check, and refuses bounds constraints.
 */
package com.jalmedex.serialization.schema.xsd;

import com.jalmedex.resource.ResourceKey;
import com.jalmedex.serialization.schema.SchemaException;
import com.jalmedex.serialization.schema.SchemaFacets;
import com.jalmedex.serialization.schema.SchemaRegistry;
import com.jalmedex.serialization.schema.constraints.BoundsConstraint;
import com.jalmedex.serialization.schema.constraints.LengthConstraint;
import com.jalmedex.serialization.types.TypesException;

import java.util.Map;

import javax.xml.namespace.QName;

public class BinarySimpleType extends BuiltinSchemaSimpleType
{
    //--------------------------------------------------------------------------
    // construction

    public BinarySimpleType(SchemaRegistry registry, QName name, Class objectClass, Map options, QName[] baseTypes)
        throws TypesException
    {
        super(registry, name, objectClass, options, baseTypes);
    }

    //--------------------------------------------------------------------------
    // access

    public SchemaFacets createFacets()
    {
        // Anonymous SchemaFacets subclass that replaces only the length constraint factory; the
        // other facets keep their default behaviour.
        return new SchemaFacets(this)
        {
            protected LengthConstraint createLengthConstraint()
            {
                return new BinaryLengthConstraint();
            }
        };
    }

    public BoundsConstraint createBoundsConstraint() throws SchemaException
    {
        // Always throws, with this type's XML name as the message parameter; binary values get no
        // bounds constraint.
        throw new SchemaException(new ResourceKey("serialization.bounds.binary"), new Object[] { getXmlType() });
    }
}
