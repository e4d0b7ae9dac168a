/*
 * Describes a generated class as a complex type by reading its static String arrays "_fields_" and
 * "_attributes_" and matching each listed name to a JavaBean property of the class. When the
 * superclass is itself a GeneratedCode type, its described type is fetched from the factory first,
 * and its fields are combined with this class's own. The constructor gives the parent no fields,
 * then init works out particle and attribute fields and installs them, particles first, through
 * setFields. A missing "_fields_" array is an error, while a missing "_attributes_" array just
 * means no attributes.
 */
package com.jalmedex.serialization.types.builtin;

import com.jalmedex.serialization.types.JavaField;
import com.jalmedex.serialization.types.JavaFieldExtractor;
import com.jalmedex.serialization.types.JavaTypeFactory;
import com.jalmedex.serialization.types.TypesException;
import com.jalmedex.serialization.types.impl.ComplexJavaTypeImpl;
import com.jalmedex.utils.ArrayUtils;
import com.jalmedex.utils.I18NHelper;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * The ComplexJavaType implementation for generated classes
 * that implement com.jalmedex.serialization.generated.GeneratedCode
 */


public class GeneratedCodeJavaType extends ComplexJavaTypeImpl {

  /**
   * Messages are looked up under the JavaTypeFactory class, so the message keys used below come
   * from that bundle.
   */
  private static final I18NHelper resources =
    I18NHelper.getInstance( GeneratedCodeJavaType.javaTypeFactoryClass == null ? (GeneratedCodeJavaType.javaTypeFactoryClass = loadClass("com.jalmedex.serialization.types.JavaTypeFactory")) : GeneratedCodeJavaType.javaTypeFactoryClass);
  
  private static final JavaField[] EMPTY_FIELDS = new JavaField[0];

  /**
   * Gives the parent constructor no fields, because the real field list is only known once init
   * has run.
   */
  private static final JavaFieldExtractor NULL_EXTRACTOR = new JavaFieldExtractor() {
      public JavaField[] extractFields(JavaTypeFactory factory, Class cls) throws TypesException {
          return EMPTY_FIELDS;
      }
  };

  private static final JavaFieldExtractor javaBeanExtractor =
      JavaTypeFactory.EXTRACTOR_JAVABEAN;

  private JavaField[] particleFields;
  private JavaField[] attributeFields;
  private JavaField[] declaredParticleFields;

  public GeneratedCodeJavaType(JavaTypeFactory factory, Class cls) throws TypesException {
     super( factory, cls, NULL_EXTRACTOR );
     // Runs after super so that cls and factory are already set when init reads them.
     init();
  }
  
  /**
   * Get an array of the particle fields.
   *
   * @return the particle fields
   */
  public JavaField[] getParticleFields() {
    // Holds the base type's particles followed by this class's declared ones, in list order.
    return particleFields;
  }
  
  /**
   * Get an array of the attribute fields.
   *
   * @return the attribute fields
   */
  public JavaField[] getAttributeFields() {
  	return attributeFields;
  }

  /**
   * Get an array of the declared particle fields.
   *
   * @return the declared particle fields
   */
  public JavaField[] getDeclaredParticleFields() {
    return declaredParticleFields;
  }

  
  /* PRIVATES */

  
  private void init() throws TypesException {
    GeneratedCodeJavaType baseType = null;
    Class baseClass = cls.getSuperclass();
    if (baseClass != null
          && ((generatedCodeClass == null ? (generatedCodeClass = loadClass("com.jalmedex.serialization.generated.GeneratedCode")) : generatedCodeClass) .isAssignableFrom(baseClass))) {
          // The factory builds or returns the base type, so its particle and attribute arrays are
          // complete before this class extends them.
          baseType = (GeneratedCodeJavaType) factory.getJavaType(baseClass);
      }
      
    extractParticleFields(baseType);
    extractAttributeFields(baseType);
      
    // the fields of the complex type are the particle fields followed by the attribute fields
    setFields((JavaField[]) ArrayUtils.concatArrays(particleFields, attributeFields));
    
  }
  
  
  private void extractParticleFields(GeneratedCodeJavaType baseType) throws TypesException {
    JavaField[] baseParticles = (baseType == null ? EMPTY_FIELDS : baseType.getParticleFields());
    // Passing true makes a missing "_fields_" array throw instead of yielding no particles.
    this.declaredParticleFields = extractFields("_fields_", true);
    this.particleFields = (JavaField[])ArrayUtils.concatArrays(baseParticles, declaredParticleFields);
  }

  private void extractAttributeFields(GeneratedCodeJavaType baseType) throws TypesException {
      JavaField[] baseAttributes = (baseType == null ? EMPTY_FIELDS : baseType.getAttributeFields());
      JavaField[] declaredAttributes = this.extractFields("_attributes_", false);
      
      if (baseAttributes.length > 0) {
          // Keys are attribute names, so a declared attribute replaces a base attribute of the
          // same name. For example, base {a, b} and declared {b} give two fields, a and the
          // declared b.
          Map attribMap = new HashMap(11);
          for (int i = 0; i < baseAttributes.length; i++) {
              attribMap.put(baseAttributes[i].getName(), baseAttributes[i]);
          }
          
          for (int i = 0; i < declaredAttributes.length; i++) {
              attribMap.put(declaredAttributes[i].getName(), declaredAttributes[i]);
          }

          attributeFields = new JavaField[attribMap.size()];
          // The order comes from the HashMap, so merged attributes need not keep declaration
          // order.
          attributeFields = (JavaField[]) attribMap.values().toArray(attributeFields);          
      } else {
          attributeFields = declaredAttributes;     
      }

      return;
  } 
  
  private JavaField[] extractFields(String fieldName, boolean isParticleField) throws TypesException {
  	String[] declaredParticles;
  	    try {
  		Field particleField = cls.getDeclaredField(fieldName);
  		// The field is read with get(null), which requires a static field, and setAccessible
  		// allows it to be non-public.
  		particleField.setAccessible(true);
  		declaredParticles = (String[]) particleField.get(null);
  		
  		// A trailing null entry is dropped by resizing the array one element shorter.
  		if (declaredParticles.length > 0 && declaredParticles[declaredParticles.length-1] == null) {
  		      declaredParticles = (String[])
  		        ArrayUtils.growArray(declaredParticles, declaredParticles.length-1);
  			}
  	     } 
  	     catch (Exception e) {
  	     	// Attributes are optional, so any failure to read their array gives an empty result.
  	     	if (!isParticleField) {
  	     		return EMPTY_FIELDS;
  	     	}
  		     throw new TypesException(resources.msg("serialization.generated.missing.particles", fieldName), e);
  	     }
  	   
		JavaField[] beanFields = javaBeanExtractor.extractFields(factory, cls);
		JavaField[] result = new JavaField[declaredParticles.length];
	
	// put fields for declared particles in their right place
		for (int i = 0; i < declaredParticles.length; i++) {
		    String name = declaredParticles[i];
		    for (int n = 0; n < beanFields.length; n++) {
				// A matched bean field is nulled in this local array so that no two listed names
				// can claim it.
				if (beanFields[n] == null) continue; // field already matched
		        if (name.equals(beanFields[n].getName())) {
		        	result[i] = beanFields[n];
		        	beanFields[n] = null; // mark as matched
		            break;
		        }
		    }
		    // If no exact name match is found, a case-insensitive match is tried. For example, a
		    // listed "Name" still matches a bean property "name".
		    if (result[i] == null) {
		        // direct match failed, try case-insensitive match
		        for (int n = 0; n < beanFields.length; n++) {
				    if (beanFields[n] == null) continue; // field already matched
				    if (name.equalsIgnoreCase(beanFields[n].getName())) {
				        result[i] = beanFields[n];
				        beanFields[n] = null; // mark as matched
						break;
				    }
			    } 
			    if (result[i] == null) {
				    // Every listed name must find a bean property, otherwise the whole type fails.
				    throw new TypesException( resources.msg("serialization.generated.no.field", cls.getName(), name) );
			    }
			}
		}
	return result;
  }
  
  /**
   * These hold classes loaded lazily by loadClass on first use.
   */
  static Class javaTypeFactoryClass;
  static Class generatedCodeClass;

/*
 * Loads a class by name, as Class.forName() does.
 */

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // Turns the checked exception into an error, so the inline class-loading expressions
            // need no try block.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
