/*
 * Builds a lookup from element names to the particles of a SOAP-encoded model group and of every
 * group in its base chain, then fills a Java object from the child elements a reader presents, in
 * whatever order they come. Particles are registered through cacheParticle, for this group
 * directly and, when setBaseModelGroup is called, for each ancestor group. deserialize looks each
 * incoming element name up in that table, finds the object that owns the particle's field, and
 * stores the particle's deserialized value there.
 */
package com.jalmedex.capeconnect.soap.v11.encoding;

import com.jalmedex.capeconnect.CapeConnectException;
import com.jalmedex.resource.ResourceKey;
import com.jalmedex.serialization.CCDeserializerInput;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.schema.SchemaAll;
import com.jalmedex.serialization.schema.SchemaElement;
import com.jalmedex.serialization.schema.SchemaException;
import com.jalmedex.serialization.schema.SchemaModelGroup;
import com.jalmedex.serialization.schema.SchemaParticle;
import com.jalmedex.serialization.schema.SchemaRegistry;
import com.jalmedex.serialization.types.JavaField;
import com.jalmedex.serialization.types.TypesException;
import com.jalmedex.serialization.xml.XmlReader;
import com.jalmedex.utils.BasicLocation;
import com.jalmedex.utils.collections.CollectionsFactory;

import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

/**
 * CapeConnect.SOAP.v11.Encoding.SoapEncModelGroup
 * Compositor for mapping SOAP 1.1 Section 5 (Encoding) onto Java
 * 
 */
public class SoapEncModelGroup extends SchemaAll {

    /**
     * A Map element name->ParticleInfo
     */
    private final Map particleInfoMap;

    public SoapEncModelGroup(SchemaRegistry aRegistry) {
        super(aRegistry);
        // Filled by cacheParticle; each element can sit under two keys, its unqualified local name
        // and, when its instance name has a namespace, that qualified name, so both forms of an
        // incoming element reach the same entry.
        particleInfoMap = CollectionsFactory.createMap(11);
    }


    /**
     * @see com.jalmedex.serialization.schema.SchemaAll#setBaseModelGroup(com.jalmedex.serialization.schema.SchemaModelGroup)
     */
    public void setBaseModelGroup(SchemaModelGroup baseModelGroupArg) throws SchemaException {
        // A null base leaves both the table and the superclass untouched.
        if (baseModelGroupArg == null) {
            // nothing to do
            return;
        }

        // Walks the whole base chain, not just the direct base, and records each particle with the
        // group that declares it, so deserialize can later find the nested object holding that
        // particle's field; the superclass is told about the base only after this loop.
        for (SchemaModelGroup baseModelGroup = baseModelGroupArg; baseModelGroup != null; baseModelGroup = baseModelGroup
                .getBaseModelGroup()) {
            List baseParticles = baseModelGroup.getParticleList();
            int len = baseParticles.size();
            for (int i = 0; i < len; i++) {
                cacheParticle((SchemaParticle) baseParticles.get(i), baseModelGroup);
            }
        }
        super.setBaseModelGroup(baseModelGroupArg);
    }

    /**
     * @see com.jalmedex.serialization.schema.SchemaAll#cacheParticle(com.jalmedex.serialization.schema.SchemaParticle)
     */
    protected void cacheParticle(SchemaParticle aParticle) throws SchemaException {
        // Particles added to this group directly are recorded as belonging to this group itself.
        cacheParticle(aParticle, this);
    }

    /**
     * @see com.jalmedex.serialization.schema.SchemaAll#cacheParticle(com.jalmedex.serialization.schema.SchemaParticle)
     */
    protected void cacheParticle(SchemaParticle aParticle, SchemaModelGroup modelGroup) throws SchemaException {
        // Only particles of flavor 3 are accepted; any other is rejected with the elemloc error at
        // the particle's location, and the cast to SchemaElement below depends on this check.
        if (aParticle.getFlavor() != 3) {
            // bad location
            throw new SchemaException(CapeConnectException.BUNDLE, new ResourceKey(
                    "capeconnect.soap.v11.encoding.elemloc"), null, new BasicLocation(aParticle.getLocation()));
        }
        // Superclass bookkeeping and the particle-index map change only for this group's own
        // particles; particles of base groups go into particleInfoMap alone.
        boolean handleChange = modelGroup == this;
        if (handleChange) {
            super.cacheParticle(aParticle);
        }

        SchemaElement element = (SchemaElement) aParticle;
        QName formName = element.getInstanceName();
        ParticleInfo info = new ParticleInfo();
        info.particle = element;
        info.modelGroup = modelGroup;
        // Example: an element whose instance name is {urn:x}price is stored under the plain name
        // price here and, by the branch below, under {urn:x}price too; a later element with the
        // same key replaces the earlier entry.
        particleInfoMap.put(new QName(element.getName().getLocalPart()), info);
        if ("".equals(formName.getNamespaceURI()) == false) {
            if (handleChange) {
                // Maps the unqualified local name to the index of the last particle in the list,
                // the one cached by the superclass call above.
                getParticleMap().put(new QName("", formName.getLocalPart()), new Integer(getParticleList().size() - 1));
            }
            particleInfoMap.put(formName, info);
        }
    }

    /**
     * Reads sibling elements from the reader's current one until it reports no name, and returns
     * the same aValue it was given, filled in place; names without an entry are skipped. The cast
     * requires the input to be an XmlReader.
     */
    public Object deserialize(Object aValue, Class aClass, CCDeserializerInput anInput) throws SerializationException {
        XmlReader reader = (XmlReader) anInput;
        QName name = reader.getElementName();
        JavaField lastField = null;
        Object lastValue = null;
        while (name != null) {
            ParticleInfo info = (ParticleInfo) particleInfoMap.get(name);
            if (info == null) {
                // try the next node
                name = reader.nextSibling();
            } else {
                Object value = aValue;

                // A non-null field means the particle's values live in a nested object reached
                // through that field of aValue; with no field the particle is set directly on
                // aValue.
                JavaField field = info.modelGroup.getJavaField();
                try {
                    if (field != null) {
                        // lastField and lastValue remember only the most recent nested object, so
                        // runs of elements from one base group skip the field read; switching
                        // groups reads the field again and gets the object created earlier.
                        if (field == lastField) {
                            value = lastValue;
                        } else {
                            // drill down into the nested model group's value, creating it if needed
                            value = field.get(aValue);
                            if (value == null) {
                                try {
                                    // A missing nested object is created with its class's
                                    // no-argument constructor and stored back into aValue; any
                                    // failure becomes an mg.create error naming that class.
                                    value = field.getFieldClass().newInstance();
                                    field.set(aValue, value);
                                } catch (Exception e) {
                                    throw new SerializationException(CapeConnectException.BUNDLE, new ResourceKey(
                                            "capeconnect.soap.v11.encoding.mg.create"), new Object[] {field
                                            .getFieldClass().getName()}, e, new BasicLocation(reader.getLocation()));
                                }
                            }
                            lastField = field;
                            lastValue = value;
                        }
                    }
                    // The particle reads its own element, and the result is set through the
                    // particle's own field on the target object; a TypesException from either step
                    // is reported as mg.set with the particle's name, location and field class.
                    Object fieldValue = info.particle.deserialize(value, aClass, anInput);
                    info.particle.getJavaField().set(value, fieldValue);
                } catch (TypesException e) {
                    throw new SerializationException(CapeConnectException.BUNDLE, new ResourceKey(
                            "capeconnect.soap.v11.encoding.mg.set"), new Object[] {
                            info.particle.getName(), info.particle.getLocation(),
                            info.particle.getJavaField().getFieldClass().getName()},
                            e, new BasicLocation(reader.getLocation()));
                }

                // The loop advances here only if the particle's deserialize has moved the reader
                // past its element.
                name = reader.getElementName();
            }
        }

        return aValue;
    }

    /**
     * Pairs a registered element with the model group that declared it, which decides where its
     * value is stored.
     */
    private static final class ParticleInfo {
        SchemaElement particle;

        SchemaModelGroup modelGroup;
    }
}
