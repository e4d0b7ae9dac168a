package com.jalmedex.capeconnect.soap.v11.encoding;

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
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.collections.CollectionsFactory;

import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

/**
 * An implementation of {@link SchemaAll} that matches the necessary behaviour
 * for SOAP ENC.
 */
public class SoapEncModelGroup extends SchemaAll {

    /**
     * Cache for the SoapEncArray class, filled on first use by the initializer below.
     */
    static Class soapEncArrayClass;

    /**
     * Messages are looked up by the SoapEncArray class, the same key SoapEncXmlReaderImpl uses.
     */
    private static final I18NHelper resources =
        I18NHelper.getInstance(soapEncArrayClass != null? soapEncArrayClass:
                               (soapEncArrayClass =
                                classForName("com.jalmedex.capeconnect.soap.v11.encoding.SoapEncArray")));

    /**
     * Pairs an element particle with the model group that declares it, so deserialize knows which
     * object receives the value.
     */
    private static final class ParticleInfo {
        SchemaElement particle;
        SchemaModelGroup modelGroup;
    }

    /**
     * Keyed by QName: always by the unqualified local name, and also by the instance name when it
     * has a namespace. A later particle with the same key replaces the earlier entry.
     */
    private final Map particleInfoMap = CollectionsFactory.createMap(11);

    /**
     * Required class constructor.
     */
    public SoapEncModelGroup(SchemaRegistry registry) {
        super(registry);
    }

    /**
     * A null base is ignored. Base particles go only into particleInfoMap, under the base group,
     * so their values land on the base group's JavaField target and not in this group's particle
     * list.
     */
    public void setBaseModelGroup(SchemaModelGroup baseModelGroup) throws SchemaException {
        if (baseModelGroup == null) {
            return;
        }

        List baseParticles = baseModelGroup.getParticleList();
        int len = baseParticles.size();
        for (int i = 0; i < len; i++) {
            /**
             * Make sure the base particles are added to the Map.
             */
            cacheParticle((SchemaParticle)baseParticles.get(i), true, baseModelGroup);
        }
        super.setBaseModelGroup(baseModelGroup);
    }

    protected void cacheParticle(SchemaParticle aParticle, boolean append)
        throws SchemaException
    {
        cacheParticle(aParticle, append, this);
    }

    /**
     * Adds a mapping to the local in the synthesized QName that we use as a key
     * into the particle list, so that it can be located correctly during the
     * serialization process.
     * @param aParticle the particle to add.
     * @param append flag indicating if this particle is to be appended to any
     *        particles it already owns.
     * @param modelGroup the model group that declares the particle.
     */
    protected void cacheParticle(SchemaParticle aParticle, boolean append, SchemaModelGroup modelGroup)
        throws SchemaException
    {
        // this is another assumption check: only element particles (flavor 3) are allowed
        if (aParticle.getFlavor() != 3) {
            throw new SchemaException(resources.msg("soap.v11.encoding.elemloc"));
        }

        /**
         * We cache the declared particles
         */
        boolean isLocal = (modelGroup == this);
        if (isLocal) {
            // Only particles declared here are added to the inherited particle list. The index
            // stored below assumes this call left the particle as the last entry.
            super.cacheParticle(aParticle, append);
        }

        SchemaElement element = (SchemaElement)aParticle;
        QName formName = element.getInstanceName();
        ParticleInfo info = new ParticleInfo();
        info.particle = element;
        info.modelGroup = modelGroup;

        // register under the unqualified local name as well as the instance name
        particleInfoMap.put(new QName(element.getName().getLocalPart()), info);
        // A namespaced instance name also gets an unqualified particleMap entry at the same index,
        // e.g. "{urn:x}item" is also found as "item".
        if (!"".equals(formName.getNamespaceURI())) {
            if (isLocal) {
                particleMap.put(new QName("", formName.getLocalPart()), new Integer(particleList.size() - 1));
            }
            particleInfoMap.put(formName, info);
        }
    }

    /**
     * Deserializes content located in a SOAP ENC array.
     * <p>
     * Unknown elements are skipped; each known element is deserialized onto
     * the owner, or onto the value of its model group's {@link JavaField},
     * which is created if necessary.
     *
     * @returns a constructed instance of the owner.
     */
    public Object deserialize(Object value, Class cls, CCDeserializerInput input)
        throws SerializationException
    {
        // The input must be an XmlReader or the cast fails.
        XmlReader reader = (XmlReader)input;
        QName elementName = reader.getElementName();

        JavaField lastField = null;
        Object lastValue = null;

        // Ends when the reader reports no current element. Known elements are not advanced here,
        // so the particle's deserialize must move the reader on, or this loop does not end.
        while (elementName != null) {
            ParticleInfo info = (ParticleInfo)particleInfoMap.get(elementName);
            if (info == null) {
                elementName = reader.nextSibling();
                continue;
            }

            // target object for accessing
            Object mgValue = value;
            // Without a JavaField the particle is set directly on value.
            JavaField mgField = info.modelGroup.getJavaField();

            try {
                if (mgField != null) {
                    // try to hang on to last one used, since it is possible that the model
                    // group's java-field is reused over several particles
                    if (mgField == lastField) {
                        mgValue = lastValue;
                    }
                    else {
                        // get existing model group
                        mgValue = mgField.get(value);
                        if (mgValue == null) {
                            // create new model group value
                            try {
                                // The field class needs an accessible no-arg constructor. Any
                                // failure is reported with the class name.
                                mgValue = mgField.getFieldClass().newInstance();
                                mgField.set(value, mgValue);
                            }
                            catch (Exception e) {
                                throw new SerializationException(
                                    resources.msg("soap.v11.encoding.mg.create", mgField.getFieldClass().getName(), e.getMessage()),
                                    e
                                );
                            }
                        }

                        // keep last field & feature target object for next turn
                        lastField = mgField;
                        lastValue = mgValue;
                    }
                }

                // now deserialize particle onto target object
                Object fieldValue = info.particle.deserialize(mgValue, cls, input);
                info.particle.getJavaField().set(mgValue, fieldValue);
            }
            catch (TypesException e) {
                throw new SerializationException(e.getMessage(), e);
            }

            elementName = reader.getElementName();
        }

        // Returns the same value it was given, now filled in.
        return value;
    }

    /**
     * Turns a missing class into NoClassDefFoundError, since this runs during static
     * initialization.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
