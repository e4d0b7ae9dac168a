package com.jalmedex.serialization.types.reflection;

import com.jalmedex.serialization.types.ComplexJavaType;
import com.jalmedex.serialization.types.JavaField;
import com.jalmedex.serialization.types.JavaFieldExtractor;
import com.jalmedex.serialization.types.JavaType;
import com.jalmedex.serialization.types.JavaTypeFactory;
import com.jalmedex.serialization.types.TypesException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Java field information extractor using core reflection.
 */
public class ReflectionFieldExtractor implements JavaFieldExtractor
{
    /**
     * @see com.jalmedex.serialization.types.JavaFieldExtractor#extractFields(JavaTypeFactory, Class)
     */
    public JavaField[] extractFields(JavaTypeFactory factory, Class clazz) throws TypesException
    {
    	List fieldList = new ArrayList(15);
		
		// Superclass fields come first. They are taken from the factory's type for the superclass
		// and are only included when that type is a ComplexJavaType.
		Class superClass = clazz.getSuperclass();
		if (superClass != null)
		{
			JavaType superType = factory.getJavaType(superClass);
			if (superType instanceof ComplexJavaType)
			{
				JavaField fields[] = ((ComplexJavaType)superType).getFields();
				fieldList.addAll(Arrays.asList(fields));
			}
		}
		
	    // Only fields declared on clazz itself, at any access level. Final fields are kept here,
	    // unlike in the bean extractor.
	    Field fields[] = clazz.getDeclaredFields();
	    for (int i = 0; i < fields.length; i++)
	    {
	        Field field = fields[i];
	        int mods = field.getModifiers();

	        // don't serialize static fields or fields marked as transient.

	        if (Modifier.isStatic(mods) || Modifier.isTransient(mods))
	        {
	            continue;
	        }
	        
	        // a field of a class in a module closed to this code (e.g. a JDK class) cannot be
	        // made accessible, so it is not serialized
	        if (!Modifier.isPublic(mods) && !field.trySetAccessible())
	        {
	            continue;
	        }
	        
	        // clazz is passed as the declaring type for every field found here.
	        fieldList.add(new ReflectionField(factory, clazz, fields[i]));
	    }

	    return (JavaField[])fieldList.toArray(new JavaField[fieldList.size()]);
    }
}
