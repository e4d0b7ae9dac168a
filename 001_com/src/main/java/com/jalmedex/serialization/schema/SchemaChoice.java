/*
 * Handles an xsd:choice whose Java side is a Choice object; the object's discriminator gives the
 * position of the chosen alternative in the particle list. Writing uses the discriminator to pick
 * the particle and the field to read. Reading uses the current element name to pick the first
 * particle that accepts it, then stores the decoded value in that particle's field. Particle
 * storage comes from SchemaSequence.
 */
package com.jalmedex.serialization.schema;

import com.jalmedex.resource.ResourceKey;
import com.jalmedex.serialization.CCSerializerOutput;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.generated.Choice;
import com.jalmedex.serialization.types.TypesException;
import com.jalmedex.serialization.xml.XmlReader;
import com.jalmedex.utils.BasicLocation;

import java.util.List;

import javax.xml.namespace.QName;

/**
 * A <code> SchemaChoice </code> represents <xsd:choice> in schema.
 * Example:
 <p>
 <xsd:choice maxOccurs='...' minOccurs='...'> 
 <xsd:element name='...' type='...'/> 
 ............... 
 </xsd:choice>
 </p>
 */
public class SchemaChoice extends SchemaSequence {
    /* ---------------------------------------------------------------
     *  Constructors
     * ---------------------------------------------------------------
     */

    public SchemaChoice(SchemaRegistry registry) {
        super(registry);
    }

    /* ---------------------------------------------------------------
     *  Class specific public API
     * ---------------------------------------------------------------
     */

    public void addParticle(SchemaParticle particle) throws SchemaException {
        super.addParticle(particle);
    }

    protected boolean isValidLocalFirstElement(QName elementName) {
        // A choice can start with any element that one of its alternatives can start with.
        return getParticleForElement(elementName) != null;
    }

    /* ---------------------------------------------------------------
     *  Overrides for SchemaSequence
     * ---------------------------------------------------------------
     */

    public void serializeSingleValue(Object value, CCSerializerOutput writer) throws SerializationException {
        // The discriminator selects the particle that holds the value
        int discriminant = (value == null) ? -1 : ((Choice) value).getDiscriminator();
        // A null value or a negative discriminator means no alternative is chosen. An optional
        // choice then writes nothing and a required one throws.
        if (discriminant < 0) {
            if (isOptional()) {
                return;
            } else {
                throw new SerializationException(new ResourceKey("serialization.schema.choice.novalue"),
                    new Object[] { getLocation(), getJavaField().getFieldClass().getName() });
            }
        }

        List particleList = getParticleList();
        // The discriminator is used directly as a list index; for example, 1 selects the second
        // particle added through addParticle.
        SchemaParticle particle = (SchemaParticle) particleList.get(discriminant);

        Object particleValue;
        try {
            // The chosen alternative's value is stored in a field of the Choice object and is read
            // through the particle's JavaField.
            particleValue = particle.getJavaField().get(value);
        } catch (TypesException e) {
            throw new SerializationException(new ResourceKey("serialization.schema.choice.get"),
                new Object[] { particle.getJavaField().getName(), value.getClass().getName(), e.getMessage()},
                new BasicLocation(particle.getLocation()));
        }

        particle.serialize(particleValue, writer);
    }

    protected Object doDeserializeSingleValue(Object previous, XmlReader reader) throws SerializationException {
        QName elementName = reader.getElementName();
        // The element name at the reader decides which alternative is being read.
        SchemaParticle particle = getParticleForElement(elementName);

        //target class is null, we must deserialize to previous
        Object value = particle.deserialize(previous, null, reader);
        try {
            // Setting the field stores the decoded value on the Choice object, and the value is
            // also returned to the caller.
            particle.getJavaField().set(previous, value);
            return value;
        } catch (TypesException e) {
            throw new SerializationException(new ResourceKey("serialization.schema.choice.set"),
                new Object[] { particle.getJavaField().getName(), previous.getClass().getName(), 
                    (value == null) ? "(null)" : value.getClass().getName(), e.getMessage()},
                new BasicLocation(particle.getLocation()));
        }
    }

    /* ---------------------------------------------------------------
     *  Implementation
     * ---------------------------------------------------------------
     */

    protected SchemaParticle getParticleForElement(QName elementName) {
        List particleList = getParticleList();
        // Particles are tried in the order they were added, and the first match wins. When two
        // alternatives accept the same first element, the earlier one is chosen. Null means no
        // alternative accepts the name.
        for (int i = 0, size = particleList.size(); i < size; i++) {
            SchemaParticle particle = (SchemaParticle) particleList.get(i);
            if (particle.isValidFirstElement(elementName)) {
                return particle;
            }
        }

        return null;
    }
}
