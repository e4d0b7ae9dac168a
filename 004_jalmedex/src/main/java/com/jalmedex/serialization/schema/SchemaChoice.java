package com.jalmedex.serialization.schema;

import com.jalmedex.serialization.CCSerializerOutput;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.generated.Choice;
import com.jalmedex.serialization.types.TypesException;
import com.jalmedex.serialization.xml.XmlReader;
import com.jalmedex.utils.I18NHelper;

import javax.xml.namespace.QName;

/**
 * A schema model group constructed from a list of named particles
 * with each particle being emitted depending upon data state<br>
 */
public class SchemaChoice extends SchemaSequence {
    /** Internationalization helper */
    private final static I18NHelper resources =
        I18NHelper.getInstance(SchemaChoice.serializationConstantsClass == null ?
            (serializationConstantsClass = classForName("com.jalmedex.serialization.SerializationConstants")) : 
                SchemaChoice.serializationConstantsClass);
    /**
     * This field has no initializer. The value assigned while initializing resources above is
     * therefore not reset when this declaration is reached.
     */
    static Class serializationConstantsClass;
   
    /**
     * Create a new schema choice sequence
     */
    public SchemaChoice(SchemaRegistry registry) {
        super(registry);
    }
    /**
     * Overridden to always add particles with the flag set to true.
     */
    protected void addParticle(SchemaParticle particle, boolean append) throws SchemaException {
        // serializeSingleValue uses the discriminator as an index into particleList. Particles
        // must therefore keep the positions in which they were added.
        super.addParticle(particle, true);
    }
    /** @see com.jalmedex.serialization.schema.SchemaSequence#isValidLocalFirstElement(javax.xml.namespace.QName) */
    protected boolean isValidLocalFirstElement(QName qName) {
        // If we can find one that matches then we succeed
        return getParticleForElement(qName) != null;
    }
    /**
     * Serialize the particle selected by the choice discriminator
     * 
     * @param data the object data
     * @param writer the serialized output
     * @throws SerializationException if can't serialize
     */
    public void serializeSingleValue(Object data, CCSerializerOutput writer) throws SerializationException {
        // what is the discriminator value?
        int descr = (data == null) ? -1 : ((Choice)data).getDiscriminator();
        
        // check for empty data / or invalid discriminator
        if(descr < 0) {
            // A null value or a negative discriminator means no branch is selected. That is
            // allowed only when the choice is optional.
            if(isOptional())
                return;
            else
                throw new SerializationException(resources.msg(
                        "serialization.schema.choice.novalue", javaField.getFieldClass().getName()));
        }
        
        // get corresponding particle and use it to write the object
        SchemaParticle particle = (SchemaParticle)particleList.get(descr);        
        // Only the selected branch is written. For example, discriminator 2 writes
        // particleList.get(2) from that particle's own field of data.
        try {
            Object particleValue = particle.javaField.get(data);
            particle.serialize(particleValue, writer);
        }
        catch(TypesException e) {
            throw new SerializationException(e.getMessage(), e);
        }
    }
    /** @see com.jalmedex.serialization.schema.SchemaSequence#doDeserializeSingleValue(java.lang.Object, com.jalmedex.serialization.xml.XmlReader) */
    protected Object doDeserializeSingleValue(Object value, XmlReader reader) throws SerializationException {
        // get element name and find corresponding particle        
        QName qName = reader.getElementName();
        // The first particle that accepts the current element wins, so particle order decides
        // overlaps. The result is null when no particle accepts the name.
        SchemaParticle particle = getParticleForElement(qName);
        Object fieldValue = particle.deserialize(value, null, reader);
        try {
            // The value read is stored in the chosen particle's field and is also returned.
            particle.javaField.set(value, fieldValue);
            return fieldValue;
        }
        catch(TypesException e) {
            throw new SerializationException(e.getMessage(), e);
        }      
    }
   /**
    * Locate a particle that matches the first element of the specified name
    * 
    * @param qName the element to find a matching particle for
    * @return the matching particle (or null if none were found).
    */
   protected SchemaParticle getParticleForElement(QName qName) {
        for(int i = 0, size = particleList.size(); i < size; ++i) {
            SchemaParticle particle = (SchemaParticle)particleList.get(i);
            if(particle.isValidFirstElement(qName))
                return particle;        
        }
        return null;
    }
   
    static Class classForName(String className) {
    	try {
    		return Class.forName(className);
    	}
		catch(ClassNotFoundException ex) {
			// A missing class is rethrown as an Error, so it fails the static initializer that
			// asked for it.
			throw new NoClassDefFoundError(ex.getMessage());
		}  	
   }    
}
