/*
 * Maps an XML Schema sequence onto Java objects in both directions, always handling the base model
 * group before its own particles so that inherited content comes first. Serializing goes from
 * serialize to doSerialize, which picks one of three paths: a generated delegating object, an
 * array of generated values, or one value whose particles are written in order. Deserializing goes
 * from deserialize to doDeserialize, which either builds a new value for this sequence's Java
 * field (one occurrence or several) or fills the given object through its particles. Both
 * directions track the reader's current element and re-read it after each step.
 */
package com.jalmedex.serialization.schema;

import com.jalmedex.resource.ResourceKey;
import com.jalmedex.serialization.CCDeserializerInput;
import com.jalmedex.serialization.CCSerializerOutput;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.generated.GeneratedCode;
import com.jalmedex.serialization.generated.GeneratedDelegatingType;
import com.jalmedex.serialization.types.JavaField;
import com.jalmedex.serialization.types.TypesException;
import com.jalmedex.serialization.xml.XmlReader;
import com.jalmedex.utils.ArrayUtils;
import com.jalmedex.utils.BasicLocation;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

/**
 * Models an <code>xsd:sequence</code>
 */
public class SchemaSequence
  extends SchemaModelGroup {

  static final QName NO_NAME = new QName("ssdsd", "aaccees");
  
  public SchemaSequence(SchemaRegistry registry) {

    super(registry, 1);
  }


  /**
   * Lets subclasses pass their own model type to SchemaModelGroup; the public constructor always
   * passes 1.
   */
  protected SchemaSequence(SchemaRegistry registry, int MODEL_TYPE) {

    super(registry, MODEL_TYPE);
  }


  /**
   * A null element means nothing is left to read, so the answer depends only on whether this
   * sequence may be absent. When a base group exists it is tried first: a match there is enough,
   * and a required base that does not match rules this sequence out before its own particles are
   * checked.
   */
  public boolean isValidFirstElement(QName element) {
    
    if(element == null)
      return isOptional();
    
    // Complex Type base or Extension base
    SchemaModelGroup baseModelGroup = getBaseModelGroup();
    
    if(baseModelGroup != null) {
      
      if(baseModelGroup.isValidFirstElement(element))
        return true;
      
      if(!baseModelGroup.isOptional())
        return false;
    }
    
    return isValidLocalFirstElement(element);
  }

  /**
   * Walks the particles in declaration order and stops at the first required particle, since no
   * later particle can start the sequence before it. Example: with particles a (optional), b
   * (required), c, element c fails a, is allowed past it, then fails b, and the result is false
   * without ever testing c. If every particle is optional and none matches, the result is also
   * false.
   */
  protected boolean isValidLocalFirstElement(QName element) {

    List particles = getParticleList();
    int count = particles.size();
    
    for(int i = 0; i < count; i++) {
      
      SchemaParticle particle = (SchemaParticle)
                                particles.get(i);
      
      if(particle.isValidFirstElement(element))
        return true;

      if(!particle.isOptional())
        return false;
    }

    return false;
  }
  
  // ---------------------------------------------------------------------
  // Serializable implementation
  // ---------------------------------------------------------------------
  
  /**
   * Serializes the base model group, then this sequence.
   *
   * @throws SerializationException
   */
  public void serialize(Object obj, 
                        CCSerializerOutput output)
    throws SerializationException {
    // Complex Type base or Extension base
    SchemaModelGroup baseModelGroup = getBaseModelGroup();
    
    // Base content is written first so that output order matches the order in which deserialize
    // later reads it back.
    if(baseModelGroup != null)
      baseModelGroup.serialize(obj, output);
    
    doSerialize(obj, output);
  }
  
  protected void doSerialize(Object obj, 
                        CCSerializerOutput output)
    throws SerializationException {
    
    JavaField field = getJavaField();
    
    // A delegating object with a field set means the sequence's content lives in that field, not
    // in obj itself.
    if(field != null && obj instanceof GeneratedDelegatingType) {
      
      serializeGeneratedType(obj, output);
      
      return;
    }
    
    if(obj != null && obj.getClass().isArray()) {
      
      Class fieldComponentClass = obj.getClass().getComponentType();
      
      // An array whose component type is generated code is treated as several occurrences of this
      // sequence; any other array goes to serializeSingleValue as one value.
      if(field != null &&
         // Multi Declared
         GeneratedCode.class.isAssignableFrom(fieldComponentClass)) {
        
        serializeMultiValue(obj, output);
        
        return;
      }
      else {
        // Single Declared
        serializeSingleValue(obj, output);
        return;
      }
    }
    // single value
    serializeSingleValue(obj, output);
  }


  protected void serializeGeneratedType(Object obj, 
                                        CCSerializerOutput output)
    throws SerializationException {
    
    JavaField field = getJavaField();
    Object value = null;
    try {
      // Reads this sequence's value out of the owning object; a TypesException is rethrown with
      // the field name, the owner's class and the sequence's location.
      value = field.get(obj);
    }
    catch(TypesException e) {
      throw new SerializationException
      (new ResourceKey("serialization.schema.sequence.get"),
       new Object[] { field.getName(),
                      obj.getClass().getName(),
                      e.getMessage() },
       new BasicLocation(getLocation()));
    }
    
    // A missing value is only allowed for an optional sequence; otherwise it is reported as a
    // "novalue" error.
    if(value == null) {
      
      // Inline sequences
      if(isOptional())
        return;
      else
        throw new SerializationException
        (new ResourceKey("serialization.schema.sequence.novalue"),
         new Object[] { getLocation(),  obj.getClass().getName()});
    }

    // Several occurrences are expected when maxOccurs exceeds 1 or there is no upper bound.
    // serializeMultiValue then casts the value to Object[], so the field must hold an object array
    // in that case.
    boolean multi = (getMaxOccurs() > 1) || isUnbounded();
    
    if(multi)
      serializeMultiValue(value, output);
    else
      doSerialize(value, output);
  }


  protected void serializeMultiValue(Object value, 
                                     CCSerializerOutput output)
    throws SerializationException {
    
    Object[] array = (Object[]) value;
    int qty = array.length;

    // Example: with minOccurs 1 and maxOccurs 3, an empty array fails here, and an array of 4
    // fails the next check unless the sequence is unbounded.
    if(qty < getMinOccurs())
      throw new SerializationException
      (new ResourceKey("serialization.schema.sequence.ser.minoccurs"),
       new Object[] { getLocation(),
                      new Integer(qty),
                      new Integer(getMinOccurs()) });

    if(qty > getMaxOccurs() && !isUnbounded())
      throw new SerializationException
      (new ResourceKey("serialization.schema.sequence.ser.maxoccurs"),
       new Object[] { getLocation(),
                      new Integer(qty),
                      (isUnbounded()) ? "unbounded" : 
                                       String.valueOf(getMaxOccurs()) });

    for(int i = 0; i < qty; i++) {
      
      Object item = array[i];
      // Each item goes back through doSerialize, so an item can itself be a delegating object or
      // an array.
      doSerialize(item, output);
    }
  }


  protected void serializeSingleValue(Object obj, 
                                      CCSerializerOutput output)
    throws SerializationException {

    List particles = getParticleList();
    int count = particles.size();
    
    Object value;

    // Particles are written in declaration order. Each particle is expected to carry a Java field,
    // which supplies that particle's value from obj.
    for(int i = 0; i < count; i++) {

        SchemaParticle particle = (SchemaParticle)
                                  particles.get(i);

        try {
            
          value = particle.getJavaField().get(obj);
        }
        catch(TypesException e) {
          throw new SerializationException
          (new ResourceKey("serialization.schema.sequence.get"),
           new Object[] { particle.getJavaField().getName(),
                          obj.getClass().getName(),
                          e.getMessage() },
           new BasicLocation(particle.getLocation()));
        }

        particle.serialize(value, output);
     }
  }


  // ---------------------------------------------------------------------
  // Deserializable implementation
  // ---------------------------------------------------------------------

  /**
   * Deserializes the base model group, then this sequence.
   */
  public Object deserialize(Object obj,
                            Class javaType,
                            CCDeserializerInput input)
    throws SerializationException {
    
    SchemaModelGroup baseModelGroup = getBaseModelGroup();
    
    if(baseModelGroup != null)
     baseModelGroup.deserialize(obj, null, input);
    
    return doDeserialize(obj, javaType, input);
  }
  
  public Object doDeserialize(Object obj,
                                       Class javaType, 
                                       CCDeserializerInput input)
    throws SerializationException {
    
   JavaField field = getJavaField();
        
   // The input is cast to XmlReader on both paths, so deserialization here needs an XmlReader.
   // With a field, a new value is built for that field; without one, the particles write straight
   // into obj.
   if(field != null) {

    /* Generated types */
    return deserializeGeneratedType(obj, javaType, (XmlReader) input);
   }

    /* Local type */
    return deserializeSingleValue(obj, (XmlReader) input);
  }


  protected Object deserializeMultiValue(Object obj, 
                                         Class javaType, 
                                         XmlReader input)
    throws SerializationException {

    JavaField field = getJavaField();
    Class fieldComponentClass = field.getFieldClass().getComponentType();
    List list = new ArrayList(8);
    int count = 0;
    Object value = null;

    QName element = input.getElementName();
    
    // A value of -1 is treated as no upper limit in the loop below.
    int maxOccurs = getMaxOccurs();
    
    // Read occurrences while the next element can start this sequence
    while(element != null && isValidLocalFirstElement(element) &&
          (count < maxOccurs || maxOccurs == -1)) {

      try {

        // The array's component class must have an accessible no-argument constructor; any failure
        // is wrapped in a "newinstance" error that names javaType when one is given.
        value = fieldComponentClass.newInstance();
      }
      catch(Exception e) {
        throw new SerializationException
        (new ResourceKey("serialization.schema.sequence.deser.newinstance"),
         new Object[] { (javaType != null ? javaType : fieldComponentClass).getName(),
                        e.getMessage() },
         e,
         new BasicLocation(input.getLocation()));
      }              

      deserializeSingleValue(value, input);
      list.add(value);
      count++;
      
      // Particles advance the reader, so the current element is fetched again before the next loop
      // test.
      element = input.getElementName();
    }
    
    // The minimum is checked only after reading ends, so too few occurrences are caught only once
    // the input stops matching.
    if(count < getMinOccurs())
        throw new SerializationException
        (new ResourceKey("serialization.schema.sequence.deser.minoccurs"),
         new Object[] { getLocation(),
                        new Integer(count),
                        new Integer(getMinOccurs()) },
         new BasicLocation(input.getLocation()));
    

    // The collected occurrences become an array of the component type, which is stored on the
    // field and also returned.
    Object array = ArrayUtils.listToArray(list, fieldComponentClass);
    try {
     field.set(obj, array);
    }
    catch(TypesException e) {
         throw new SerializationException
         (new ResourceKey("serialization.schema.sequence.set"),
         new Object[] { field.getName(),
                        obj.getClass().getName(),
                        array.getClass().getName(),
                        e.getMessage() },
         new BasicLocation(getLocation()));
    }
    
    return array;
  }



  /**
   * This is the single-occurrence path. It returns the newly built field value, or null when the
   * sequence is skipped.
   */
  protected Object deserializeGeneratedType(Object obj, 
                                         Class javaType, 
                                         XmlReader input)
    throws SerializationException {
    
    JavaField field = getJavaField();
    if(field == null)
      return obj;
      
    // The single path is used only when maxOccurs is at most 1 and the sequence is bounded;
    // otherwise reading goes through deserializeMultiValue.
    if(getMaxOccurs() <= 1 && !isUnbounded()) {
      Object value = null;

      QName element = input.getElementName();
      
      // With no next element and all particles optional, nothing is read, the field is left
      // untouched and null is returned.
      if(element != null || !areAllParticlesOptional()) {
        
        // Only deserialize for elements defined for sequence
        if(!isValidLocalFirstElement(element)) {
          // Handling compositors
          if(isOptional()) {
            return null;
          }
          else {
            throw new SerializationException
              (new ResourceKey("serialization.schema.sequence.deser.unexpected"),
               new Object[] { getLocation(), element },
               new BasicLocation(input.getLocation()));
          }
        }
        
        try {
          // The field's class must have an accessible no-argument constructor.
          Class fieldClass = field.getFieldClass();
          value = fieldClass.newInstance();
        }
        catch(Exception e) {
        throw new SerializationException
          (new ResourceKey("serialization.schema.sequence.deser.newinstance"),
           new Object[] { (javaType != null ? javaType : field.getFieldClass()).getName(),
                          e.getMessage() },
           e,
           new BasicLocation(input.getLocation()));
        }
      
        // The first-element check has already passed, so the particles are read directly without
        // repeating it.
        doDeserializeSingleValue(value, input);
        
        try {
          field.set(obj, value);
        }
        catch(TypesException e) {
          throw new SerializationException
          (new ResourceKey("serialization.schema.sequence.set"),
           new Object[] { field.getName(),
                          obj.getClass().getName(),
                          value.getClass().getName(),
                          e.getMessage() },
           new BasicLocation(getLocation()));
        }
      }
      
      return value;
    }
    else
      return deserializeMultiValue(obj, javaType, input);
  }


  /**
   * Deserializes one occurrence of the sequence if its first element is present.
   */
  protected Object deserializeSingleValue(Object obj, 
                                          XmlReader input)
    throws SerializationException {

    // Unlike deserializeGeneratedType, this method leaves the given object unchanged and returns
    // it when the sequence is skipped, instead of returning null.
    QName element = input.getElementName();
    
    // Compositors can be empty
    if(!isValidLocalFirstElement(element)) {
      
      // If all particles are optional or minoccurs == 0 not throwing exception
      if(isOptional() || areAllParticlesOptional() ||
         (getMinOccurs() == 0)) {
        return obj;
      }
      else {
        throw new SerializationException
        (new ResourceKey("serialization.schema.sequence.deser.unexpected"),
         new Object[] { getLocation(), element },
         new BasicLocation(input.getLocation()));
      }
    }
    
    return doDeserializeSingleValue(obj, input);
  }
  
  protected Object doDeserializeSingleValue(Object obj, 
                                          XmlReader input)
    throws SerializationException {
    
    List particles = getParticleList();
    int count = particles.size();
    
    QName element = input.getElementName();

    for(int i=0; i < count; i++) {

      SchemaParticle particle = (SchemaParticle)
                                particles.get(i);

      // Once the input has no more elements, the remaining optional particles are skipped, and the
      // first required particle left raises an "expected" error at its own location.
      if(element == null) {
        // Optional particles can be missing
        if(particle.isOptional())
          continue;
        else
          throw new SerializationException
          (new ResourceKey("serialization.schema.sequence.deser.expected"),
           new Object[] { particle.getLocation() },
           new BasicLocation(input.getLocation()));
      }


      JavaField field = particle.getJavaField();
      // The particle returns its value typed to its field's class, and this method stores it on
      // obj; the particle does not set the field itself.
      Object value = particle.deserialize(obj, 
                                          field.getFieldClass(), 
                                          input);
      try {
        field.set(obj, value);
      }
      catch(TypesException e) {
        throw new SerializationException
        (new ResourceKey("serialization.schema.sequence.set"),
         new Object[] { field.getName(),
                        obj.getClass().getName(),
                        value.getClass().getName(),
                        e.getMessage() },
         new BasicLocation(getLocation()));
      }
      // The current element is read again after each particle, because that particle may have
      // consumed input.
      element = input.getElementName();
    }

    return obj;
  }

}
