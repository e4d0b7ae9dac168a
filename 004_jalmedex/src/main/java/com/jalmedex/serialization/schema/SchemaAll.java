/*
 * Deserializes an XSD "all" group, whose child elements may arrive in any order, each at most
 * once. Particles are added at either end of the inherited list. cacheParticle keeps three things
 * in step with that list: a name-to-slot map, a slot-to-position table and a bitmask of required
 * positions. doDeserialize uses them to route each incoming element to its particle and to reject
 * unknown, repeated or missing required elements. The masks hold one bit per list position, so
 * they cover up to 64 particles.
 */
package com.jalmedex.serialization.schema;

import com.jalmedex.serialization.CCDeserializerInput;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.types.TypesException;
import com.jalmedex.serialization.xml.XmlReader;
import com.jalmedex.utils.ArrayUtils;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.collections.CollectionsFactory;

import java.util.Map;

import javax.xml.namespace.QName;

/**
 * A SchemaParticle implementation representing the "all" model group 
 * (also known as the "all compositor").
 *
 */
public class SchemaAll extends SchemaSequence {

  private static final I18NHelper resources = I18NHelper.getInstance(SchemaAll.serializationConstantsClass == null
                                                                     ? (SchemaAll.serializationConstantsClass = classForName("com.jalmedex.serialization.SerializationConstants"))
                                                                     : SchemaAll.serializationConstantsClass);

  /**
   * Maps each element instance name to a slot, which is the list size after that particle was
   * added. Slots stay fixed while list positions shift.
   */
  protected final Map particleMap = CollectionsFactory.createMap(19);
  int requiredCount;
  long requiredMask;
  /**
   * Indexed by slot; each entry gives that particle's current position in particleList.
   */
  int[] vtable = new int[0];
    
  public SchemaAll(SchemaRegistry schemaRegistry) {
    super(schemaRegistry, 0);
  }

  protected Map getParticleMap() {
    return particleMap;
  }

  protected void addParticle(SchemaParticle particle, boolean append) throws SchemaException {
    if (append) {
      particleList.add(particle);
    } else {
      particleList.add(0, particle);
    }
        
    cacheParticle(particle, append);
    // The group counts as optional only while every particle added so far is optional.
    allParticlesOptional = allParticlesOptional && particle.isOptional();
  }

  protected void cacheParticle(SchemaParticle particle, boolean append) throws SchemaException {
        // Every particle of an all group must be a NamedSchemaParticle, or this cast fails.
        NamedSchemaParticle namedParticle = (NamedSchemaParticle)particle;
    QName name = namedParticle.getInstanceName();
    // The particle is already in the list, so this value is its slot.
    int currentIndex = particleList.size() - 1;
    
    if (append && namedParticle.getMinOccurs() > 0) {
      requiredMask |= 1L << currentIndex;
    }
    
    particleMap.put(name, new Integer(currentIndex));
    vtable = (int[])ArrayUtils.growArray(vtable, vtable.length + 1);
    
    if (append) {
      vtable[currentIndex] = currentIndex;
    } else {
      vtable[currentIndex] = 0;
      int i = currentIndex;
      while (--i >= 0) {
        vtable[i] += 1;
      }
      requiredMask <<= 1;
      if (namedParticle.getMinOccurs() > 0) {
        requiredMask |= 1L;
      }
    }
  }
  
  protected boolean isValidLocalFirstElement(QName firstElement) {
    if (particleMap.containsKey(firstElement)) {
      return true;
    }
        
    int particleCount = particleList.size();
    for (int i=0;i<particleCount;i++) {
      SchemaParticle particle = (SchemaParticle)particleList.get(i);
      if (particle.isValidFirstElement(firstElement)) {
        return true;
      }
    }
        
    return false;
  }
  
  public Object deserialize(Object parent, Class objectClass, CCDeserializerInput input) throws SerializationException {
    // Content of the base model group is read before this group's own elements.
    if (baseModelGroup != null) baseModelGroup.deserialize(parent, objectClass, input);
    
    return doDeserialize(parent, objectClass, input);
  }
  
  public Object doDeserialize(Object parent, Class objectClass, CCDeserializerInput input) throws SerializationException {
    XmlReader reader = (XmlReader)input;
    // Starts with one set bit per particle, so three particles give binary 111; a set bit means
    // that particle has not been seen yet.
    long validMask = -1L >>> (64 - particleList.size());
    
    // Reads sibling elements until the reader reports no further element name.
    for (QName nextName = reader.getElementName(); nextName != null; nextName = reader.getElementName()) {
      Integer index = (Integer)particleMap.get(nextName);
      if (index == null) {
        throw new SerializationException(resources.msg("serialization.schema.all.unexpected", nextName, ((XmlReader)input).getLocation()));
      }
      
      int i = vtable[index.intValue()];
      // an unchanged mask after clearing the bit means the element was already seen
      if (validMask == (validMask &= ~(1L << i))) {
        throw new SerializationException(resources.msg("serialization.schema.all.duplicate", nextName, ((XmlReader)input).getLocation()));
      }
      
      SchemaElement element = (SchemaElement)particleList.get(i);
      try {
        // The deserialized value is stored directly into the parent's field for that element.
        element.getJavaField().set(parent, element.deserialize(parent, null, input));
      } catch (TypesException e) {
        throw new SerializationException(e.getMessage(), e);
      }
    }
    
    // Bits still set now mark required particles that never appeared, and the lowest such position
    // is reported. Example: with A and C required and only B read, the result is binary 101, so A
    // is named.
    validMask = validMask & requiredMask;
    if (validMask != 0) {
      for (int i=0;i<64;i++) {
        if ((validMask & (1L << i)) != 0) {
          SchemaElement element = (SchemaElement)particleList.get(i);
          throw new SerializationException(resources.msg("serialization.schema.all.required", element.getName(), ((XmlReader)input).getLocation()));
        }
      }
    }
    
    return parent;
  }

  static Class serializationConstantsClass;

  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
