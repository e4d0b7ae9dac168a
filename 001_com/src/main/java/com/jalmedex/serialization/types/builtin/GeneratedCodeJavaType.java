/*
 * Builds type metadata for GeneratedCode subclasses from static name arrays rather than from
 * generic bean rules. The superclass is given an extractor that yields no fields. init then
 * resolves the base type through the factory, combines inherited and declared particle and
 * attribute fields, and installs particles followed by attributes as the type's fields. Particle
 * names come from a static "_fields_" array, which must exist, and attribute names from an
 * optional "_attributes_" array. Each name is matched to a JavaBean field of the class.
 */
package com.jalmedex.serialization.types.builtin;

import com.jalmedex.resource.ResourceKey;
import com.jalmedex.serialization.generated.GeneratedCode;
import com.jalmedex.serialization.types.JavaField;
import com.jalmedex.serialization.types.JavaFieldExtractor;
import com.jalmedex.serialization.types.JavaTypeFactory;
import com.jalmedex.serialization.types.TypesException;
import com.jalmedex.serialization.types.impl.ComplexJavaTypeImpl;
import com.jalmedex.serialization.types.javabean.JavaBeanFieldExtractor;
import com.jalmedex.utils.ArrayUtils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * This class represents the extra information about a type that is derived from the
 * advanced code generation APIs. This class is used only for representing
 * classes that extend <code>com.jalmedex.serialization.generated.GeneratedCode</code>.
 * This gives us more control over the serialization of the object
 * that can be achieved by generic Java and JavaBeans rules.
 */
public class GeneratedCodeJavaType extends ComplexJavaTypeImpl {
    private static final JavaField[] EMPTY_FIELDS = new JavaField[0];
    /**
     * Passed to the superclass constructor so it derives no fields itself; the real field list is
     * set afterwards by init.
     */
    private static final JavaFieldExtractor NULL_EXTRACTOR = new JavaFieldExtractor() {
        public JavaField[] extractFields(JavaTypeFactory factory,
                                         Class cls) {
            return EMPTY_FIELDS;
        }
    };

    /**
     * Shared by all instances, it supplies the candidate bean fields that the declared names are
     * matched against.
     */
    private static final JavaFieldExtractor fieldExtractor = new JavaBeanFieldExtractor();
    private JavaField[] particleFields;
    private JavaField[] attributeFields;
    /**
     * Kept apart from particleFields so callers can tell which particles this class adds beyond
     * its base.
     */
    private JavaField[] declaredParticleFields;

    public GeneratedCodeJavaType(JavaTypeFactory factory, Class cls) throws TypesException {
        super(factory, cls, NULL_EXTRACTOR);
        init();
    }

    /**
     * Get the particle fields of this type, including inherited ones (GeneratedCode descendants only).
     */
    public JavaField[] getParticleFields() {
        return particleFields;
    }

    public JavaField[] getAttributeFields() {
        return attributeFields;
    }

    /**
     * Get only the particle fields declared in this type (GeneratedCode descendants only).
     */
    public JavaField[] getDeclaredParticleFields() {
        return declaredParticleFields;
    }

    private void init() throws TypesException {
        GeneratedCodeJavaType baseType = null;
        // Only a GeneratedCode superclass contributes inherited fields. The factory must return a
        // GeneratedCodeJavaType for it, otherwise the cast fails.
        Class baseClass = cls.getSuperclass();
        if (baseClass != null && GeneratedCode.class.isAssignableFrom(baseClass)) {
            baseType = (GeneratedCodeJavaType)factory.getJavaType(baseClass);
        }

        // Particles are extracted before attributes, and the combined field list keeps that order.
        extractParticleFields(baseType);
        extractAttributeFields(baseType);
        setFields((JavaField[])ArrayUtils.concatArrays(particleFields, attributeFields));
    }

    private void extractParticleFields(GeneratedCodeJavaType baseType) throws TypesException {
        JavaField[] baseParticles = baseType == null ? EMPTY_FIELDS : baseType.getParticleFields();

        declaredParticleFields = extractFields("_fields_", true);
        // Inherited particles come first and this class's own follow, so the order follows the
        // class hierarchy from the top down.
        particleFields = (JavaField[])ArrayUtils.concatArrays(baseParticles, declaredParticleFields);
    }

    private void extractAttributeFields(GeneratedCodeJavaType baseType) throws TypesException {
        JavaField[] baseAttributes = baseType == null ? EMPTY_FIELDS : baseType.getAttributeFields();
        JavaField[] declaredAttributes = extractFields("_attributes_", false);
        // Without inherited attributes, the declared ones keep their array order.
        if (baseAttributes.length == 0) {
            attributeFields = declaredAttributes;
            return;
        }

        // Merging by name lets a declared attribute replace an inherited one with the same name.
        // The result follows HashMap iteration order, not declaration order.
        Map attribMap = new HashMap(11);
        // add base class fields
        for (int i = 0; i < baseAttributes.length; i++) {
            attribMap.put(baseAttributes[i].getName(), baseAttributes[i]);
        }
        // add declared class fields overriding base class fields
        for (int i=0;i<declaredAttributes.length;i++) {
            attribMap.put(declaredAttributes[i].getName(), declaredAttributes[i]);
        }
        attributeFields = new JavaField[attribMap.size()];
        attributeFields = (JavaField[])attribMap.values().toArray(attributeFields);
    }

    private JavaField[] extractFields(String fieldName,
                                      boolean required) throws TypesException {
        Class fieldClass = cls;
        Field particleField = null;
        // Walks up from cls until the named field is found, so a class without its own array picks
        // up the nearest superclass's array.
        while (fieldClass != Object.class &&
               particleField == null) {
            try {
                particleField = fieldClass.getDeclaredField(fieldName);
            } catch (NoSuchFieldException e) {
                fieldClass = fieldClass.getSuperclass();
            }
        }

        if (particleField == null) {
            if (required)
                throw new TypesException(new ResourceKey("serialization.types.generated.missing"), //$NON-NLS-1$
										 new Object[] { fieldName, cls.getName(), cls.getName() });
            return EMPTY_FIELDS;
        }

        particleField.setAccessible(true);
        String[] declaredParticles;
        try {
            // Reading with a null target requires the field to be static. Its value is cast to an
            // array of names.
            declaredParticles = (String[])particleField.get(null);
        } catch (IllegalAccessException e) {
            throw new TypesException(new ResourceKey("serialization.types.generated.missing"), //$NON-NLS-1$
									 new Object[] { fieldName, cls.getName(), cls.getName() });
        }

        if (declaredParticles.length > 0 && declaredParticles[declaredParticles.length - 1] == null) {
            // a trailing null terminator may be present - trim it off.
            declaredParticles = (String[])ArrayUtils.growArray(declaredParticles, declaredParticles.length - 1);
        }

        // Look for the particle fields according to names matching field name or
        // field name prepended by underscore
        JavaField[] beanFields = fieldExtractor.extractFields(factory, cls);
        // Each result slot lines up with the declared name at the same index.
        JavaField[] result = new JavaField[declaredParticles.length];
        for (int i=0;i<declaredParticles.length;i++) {
            String name = declaredParticles[i];
            for (int n=0;n<beanFields.length;n++) {
                // Matched bean fields are set to null, so each bean field is claimed by at most
                // one name.
                if (beanFields[n] == null)
                    continue;
                // A declared "_count" matches a bean field named "count" as well as one named
                // "_count".
                if (name.equals(beanFields[n].getName()) || name.equals("_" + beanFields[n].getName())) { //$NON-NLS-1$
                    result[i] = beanFields[n];
                    beanFields[n] = null;
                    break;
                }
            }

            // The case-insensitive pass runs only for a name the exact pass missed, so "Count" can
            // still find "count".
            if (result[i] == null) {
                // Try again with case insensitive matching
                for (int n=0;n<beanFields.length;n++) {
                    if (beanFields[n] == null)
                        continue;
                    if (name.equalsIgnoreCase(beanFields[n].getName()) || name.equalsIgnoreCase("_" + beanFields[n].getName())) { //$NON-NLS-1$
                        result[i] = beanFields[n];
                        beanFields[n] = null;
                        break;
                    }
                }
            }


            // A name still unmatched after both passes raises an error naming it and the class.
            if (result[i] == null) {
                throw new TypesException(new ResourceKey("serialization.types.generated.nofield"), //$NON-NLS-1$
										 new Object[] { name, cls.getName() });
            }
        }
        return result;
    }
}
