/*
 * Models an ordered schema model group whose particles are written and read in list order, after
 * any base group's content. Output starts at serialize, which lets the base group write first;
 * doSerialize then picks one of three cases: a generated wrapper object, an array of generated
 * values, or a plain object whose particles each read their own value through their javaField.
 * Input mirrors this: deserialize runs the base group, and doDeserialize either builds and assigns
 * a new instance, or an array of instances, for this group's javaField, or fills the given object
 * particle by particle. Particles can only be appended, so the list order is the document order
 * that the first-element checks rely on.
 */
package com.jalmedex.serialization.schema;

import com.jalmedex.serialization.CCDeserializerInput;
import com.jalmedex.serialization.CCSerializerOutput;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.generated.GeneratedDelegatingType;
import com.jalmedex.serialization.types.JavaField;
import com.jalmedex.serialization.types.TypesException;
import com.jalmedex.serialization.xml.XmlReader;
import com.jalmedex.utils.ArrayUtils;
import com.jalmedex.utils.I18NHelper;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

public class SchemaSequence extends SchemaModelGroup {
    /**
     * The message-constants class is loaded through classForName on first use and cached in
     * serializationConstantsClass.
     */
    private static final I18NHelper resources = I18NHelper.getInstance(SchemaSequence.serializationConstantsClass == null ? (SchemaSequence.serializationConstantsClass = SchemaSequence.classForName("com.jalmedex.serialization.SerializationConstants")) : SchemaSequence.serializationConstantsClass);
    static final QName NO_NAME;
    static Class serializationConstantsClass;
    static Class generatedCodeClass;

    public SchemaSequence(SchemaRegistry registry) {
        // Passes the fixed flavor 1 to the model group; subclasses choose their own flavor through
        // the protected constructor.
        super(registry, 1);
    }

    protected SchemaSequence(SchemaRegistry registry, int flavor) {
        super(registry, flavor);
    }

    /**
     * Only appending is allowed; any attempt to insert at the front fails with a SchemaException,
     * so particles always keep the order in which they were added.
     */
    protected void addParticle(SchemaParticle aParticle, boolean append) throws SchemaException {
        if (!append) {
            throw new SchemaException(resources.msg("serialization.schema.sequence.nofirst"));
        } else {
            super.addParticle(aParticle, append);
        }
    }

    /**
     * A null name, meaning no element is left, is accepted only if the whole sequence is optional.
     * A match in the base group wins. A required base group that does not match rules the name
     * out, because base content must come first. An optional base group lets the check fall
     * through to this group's own particles.
     */
    public boolean isValidFirstElement(QName name) {
        if (name == null) {
            return this.isOptional();
        } else {
            if (this.baseModelGroup != null) {
                if (this.baseModelGroup.isValidFirstElement(name)) {
                    return true;
                }

                if (!this.baseModelGroup.isOptional()) {
                    return false;
                }
            }

            return this.isValidLocalFirstElement(name);
        }
    }

    /**
     * The first particle that accepts the name makes it valid, and a required particle that
     * rejects it stops the search. For particles [a optional, b required, c], the name c gives
     * false because b must come before it. If all particles are optional and none match, the
     * result is still false.
     */
    protected boolean isValidLocalFirstElement(QName name) {
        int count = this.particleList.size();

        for (int i = 0; i < count; ++i) {
            SchemaParticle particle = (SchemaParticle) this.particleList.get(i);
            if (particle.isValidFirstElement(name)) {
                return true;
            }

            if (!particle.isOptional()) {
                return false;
            }
        }

        return false;
    }

    public void serialize(Object value, CCSerializerOutput output) throws SerializationException {
        // The base group writes the same value first, so its elements come before this sequence's
        // own.
        if (this.baseModelGroup != null) {
            this.baseModelGroup.serialize(value, output);
        }

        this.doSerialize(value, output);
    }

    protected void doSerialize(Object value, CCSerializerOutput output) throws SerializationException {
        // Checks run in this order: a generated wrapper with a bound field is unwrapped first; an
        // array whose component type is assignable to GeneratedCode is written one occurrence at a
        // time; anything else, including null, is treated as one object that holds every
        // particle's value.
        if (this.javaField != null && value instanceof GeneratedDelegatingType) {
            this.serializeGeneratedType(value, output);
        } else {
            if (value != null && value.getClass().isArray()) {
                Class compType = value.getClass().getComponentType();
                // The GeneratedCode class is looked up once and cached in generatedCodeClass.
                if (this.javaField != null && (generatedCodeClass == null ? (generatedCodeClass = classForName("com.jalmedex.serialization.generated.GeneratedCode")) : generatedCodeClass).isAssignableFrom(compType)) {
                    this.serializeMultiValue(value, output);
                    return;
                }
            }

            this.serializeSingleValue(value, output);
        }
    }

    /**
     * Reads this group's value out of the wrapper through javaField. When the wrapper or the field
     * value is null, nothing is written if the group is optional, and an error is raised
     * otherwise. Nothing happens at all when javaField is null.
     */
    protected void serializeGeneratedType(Object value, CCSerializerOutput output) throws SerializationException {
        if (this.javaField != null) {
            Object sequenceValue = null;
            if (value != null) {
                try {
                    sequenceValue = this.javaField.get(value);
                } catch (TypesException e) {
                    throw new SerializationException(e.getMessage(), e);
                }
            }

            if (sequenceValue == null) {
                if (this.isOptional()) {
                    return;
                }

                throw new SerializationException(resources.msg("serialization.sequence.novalue"));
            }

            // With maxOccurs above 1 or unbounded, the field value is expected to be an array.
            boolean isMultiValue = this.maxOccurs > 1 || this.isUnbounded();
            if (isMultiValue) {
                this.serializeMultiValue(sequenceValue, output);
            } else {
                this.doSerialize(sequenceValue, output);
            }
        }

    }

    /**
     * The array length must lie between minOccurs and maxOccurs; the upper bound is ignored when
     * unbounded. For example, with minOccurs 1 and maxOccurs 3, a 4-element array raises the
     * occurs error naming 4, 1 and 3. An empty array with minOccurs 0 writes nothing. Each element
     * goes back through doSerialize, so nested wrappers or arrays are handled the same way.
     */
    protected void serializeMultiValue(Object sequenceValue, CCSerializerOutput output) throws SerializationException {
        Object[] valueArray = (Object[]) sequenceValue;
        int occurs = valueArray.length;
        if (occurs >= this.minOccurs && (occurs <= this.maxOccurs || this.isUnbounded())) {
            for (int occurance = 0; occurance < occurs; ++occurance) {
                Object sequence = valueArray[occurance];
                this.doSerialize(sequence, output);
            }
        } else {
            throw new SerializationException(resources.msg("serialization.sequence.occurs", new Integer(occurs), new Integer(this.minOccurs), this.isUnbounded() ? "unbounded" : String.valueOf(this.maxOccurs)));
        }
    }

    /**
     * Each particle, in list order, fetches its own field from value and serializes it. A
     * TypesException on any field read is wrapped, and output stops partway through.
     */
    protected void serializeSingleValue(Object value, CCSerializerOutput output) throws SerializationException {
        int particleCount = this.particleList.size();

        try {
            for (int i = 0; i < particleCount; ++i) {
                SchemaParticle particle = (SchemaParticle) this.particleList.get(i);
                Object fieldValue = particle.javaField.get(value);
                particle.serialize(fieldValue, output);
            }

        } catch (TypesException e) {
            throw new SerializationException(e.getMessage(), e);
        }
    }

    public Object deserialize(Object value, Class cls, CCDeserializerInput input) throws SerializationException {
        // The base group reads into the same value with no target class, and its return value is
        // discarded; the result comes from doDeserialize.
        if (this.baseModelGroup != null) {
            this.baseModelGroup.deserialize(value, null, input);
        }

        return this.doDeserialize(value, cls, input);
    }

    public Object doDeserialize(Object value, Class cls, CCDeserializerInput input) throws SerializationException {
        // With a javaField, the group owns a property of value that receives a new instance;
        // without one, the particles write straight into value. In both branches the input must be
        // an XmlReader.
        if (this.javaField != null) {
            return this.deserializeGeneratedType(value, cls, (XmlReader) input);
        } else {
            return this.deserializeSingleValue(value, (XmlReader) input);
        }
    }

    /**
     * While the current element can start the sequence, and up to maxOccurs (-1 means no limit),
     * this creates an instance of the field's array component type and fills it. For example, with
     * minOccurs 2 and a reader at a, a, x where a starts the sequence, two instances are
     * collected, x ends the loop, and an array of length 2 is stored in value's field and
     * returned.
     */
    protected Object deserializeMultiValue(Object value, Class cls, XmlReader reader) throws SerializationException {
        Class compClass = this.javaField.getFieldClass().getComponentType();
        List multiValues = new ArrayList(8);
        Object singleValue = null;
        int occurs = 0;
        QName elementName = reader.getElementName();

        while (elementName != null && (occurs < this.maxOccurs || this.maxOccurs == -1)) {
            if (this.isValidLocalFirstElement(elementName)) {
                try {
                    singleValue = compClass.newInstance();
                } catch (Exception e) {
                    throw new SerializationException(resources.msg("serialization.schema.sequence.newinstance", cls.getName()), e);
                }

                this.deserializeSingleValue(singleValue, reader);
                multiValues.add(singleValue);
                ++occurs;
                // Reads the current element again once this occurrence's particles have consumed
                // their input.
                elementName = reader.getElementName();
            } else {
                if (occurs < this.minOccurs) {
                    throw new SerializationException(resources.msg("serialization.schema.sequence.unexpected.element", elementName));
                }

                // Clearing the name only ends the loop; the element is left for whatever content
                // follows.
                elementName = null;
            }
        }

        // This also covers running out of elements before minOccurs is reached.
        if (occurs < this.minOccurs) {
            throw new SerializationException(resources.msg("serialization.sequence.occurs", new Integer(occurs), new Integer(this.minOccurs), this.isUnbounded() ? "unbounded" : String.valueOf(this.maxOccurs)));
        } else {
            Object result = ArrayUtils.listToArray(multiValues, compClass);

            try {
                this.javaField.set(value, result);
            } catch (TypesException e) {
                throw new SerializationException(e.getMessage(), e);
            }

            return result;
        }
    }

    /**
     * Handles a single occurrence. If no element is left and all particles are optional, the
     * result is null. A non-matching element also gives null when the group is optional, and an
     * error otherwise. Otherwise a new instance of the field's class is filled through
     * doDeserializeSingleValue, skipping the first-element check already made, and is assigned
     * into value. Without a javaField, value is returned unchanged.
     */
    protected Object deserializeGeneratedType(Object value, Class cls, XmlReader reader) throws SerializationException {
        if (this.javaField != null) {
            if (this.maxOccurs > 1 || this.isUnbounded()) {
                return this.deserializeMultiValue(value, cls, reader);
            }

            QName elementName = reader.getElementName();
            if (elementName == null && this.allParticlesOptional) {
                return null;
            }

            if (!this.isValidLocalFirstElement(elementName)) {
                if (this.isOptional()) {
                    return null;
                }

                throw new SerializationException(resources.msg("serialization.schema.sequence.unexpected.element", elementName));
            }

            Object singleValue;
            try {
                singleValue = this.javaField.getFieldClass().newInstance();
            } catch (Exception e) {
                throw new SerializationException(resources.msg("serialization.schema.sequence.newinstance", cls.getName()), e);
            }

            this.doDeserializeSingleValue(singleValue, reader);

            try {
                this.javaField.set(value, singleValue);
            } catch (TypesException e) {
                throw new SerializationException(e.getMessage(), e);
            }

            return singleValue;
        } else {
            return value;
        }
    }

    /**
     * If the current element cannot start this sequence, value comes back untouched. An error is
     * raised only when the group is required, has required particles, and minOccurs is nonzero;
     * relaxing any one of these lets the sequence be absent.
     */
    protected Object deserializeSingleValue(Object value, XmlReader reader) throws SerializationException {
        QName elementName = reader.getElementName();
        if (!this.isValidLocalFirstElement(elementName)) {
            if (!this.isOptional() && !this.allParticlesOptional && this.minOccurs != 0) {
                throw new SerializationException(resources.msg("serialization.schema.sequence.unexpected.element", elementName));
            }
            return value;
        }
        return this.doDeserializeSingleValue(value, reader);
    }

    /**
     * Particles are visited in order. Once elements run out, remaining optional particles are
     * skipped and the first required one raises an expected error. While an element remains, each
     * particle is called with no match check here. It deserializes into value using its field
     * class as the target, its result is assigned to its field, and the current name is read
     * again.
     */
    protected Object doDeserializeSingleValue(Object value, XmlReader reader) throws SerializationException {
        int particleCount = this.particleList.size();
        QName elementName = reader.getElementName();

        try {
            for (int i = 0; i < particleCount; ++i) {
                SchemaParticle particle = (SchemaParticle) this.particleList.get(i);
                if (elementName == null) {
                    if (!particle.isOptional()) {
                        // elementName is always null on this path, so the message shows "(empty)".
                        throw new SerializationException(resources.msg("serialization.schema.sequence.expected", particle.getName(), elementName == null ? "(empty)" : elementName.toString()));
                    }
                } else {
                    JavaField field = particle.getJavaField();
                    Object item = particle.deserialize(value, field == null ? null : field.getFieldClass(), reader);
                    particle.javaField.set(value, item);
                    elementName = reader.getElementName();
                }
            }

            return value;
        } catch (TypesException e) {
            throw new SerializationException(e.getMessage(), e);
        }
    }

    /**
     * A missing class becomes a NoClassDefFoundError, which is unchecked, so static initialisers
     * and lazy class lookups need no checked-exception handling.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static {
        NO_NAME = new QName("ssdsd", "aaccees");
    }
}
