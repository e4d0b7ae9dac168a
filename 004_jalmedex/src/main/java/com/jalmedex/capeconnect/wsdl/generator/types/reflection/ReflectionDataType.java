package com.jalmedex.capeconnect.wsdl.generator.types.reflection;

import com.jalmedex.capeconnect.wsdl.generator.types.DataType;
import com.jalmedex.capeconnect.wsdl.generator.types.DataTypeFactory;
import com.jalmedex.capeconnect.wsdl.generator.types.DataTypeField;
import com.jalmedex.capeconnect.wsdl.generator.types.identifiers.ExceptionDataTypeIdentifier;
import com.jalmedex.capeconnect.wsdl.generator.types.impl.ClassDataType;
import com.jalmedex.capeconnect.wsdl.generator.types.impl.ClassDataTypeField;
import com.jalmedex.ccvalue.corehelpers.ReflectionHelper;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.ClassUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Data type whose fields are read from a Java class via reflection.
 */
public class ReflectionDataType extends ClassDataType
{
    private static String MODULE = "ReflectionDataType";
    private static final Logger logger = LogControl.getLogger(MODULE);
    
    private static ReflectionHelper reflectionHelper = new ReflectionHelper(); 
    
    //----------------------------------------------------------------------
    // constructors

    public ReflectionDataType(DataTypeFactory factory, String schemaName, Class cls,  boolean hasDeclaration)
    {
        this(factory, schemaName, cls, null, true, hasDeclaration, null);
    }
    
    /**
     * Initial the type.  Populate the lists immediately.
     */
    protected void init()
    {
        getDeclaredFields();
        getFields();
    }

    public ReflectionDataType(DataTypeFactory factory, String schemaName, Class cls, 
                            DataType superType, boolean nillable, boolean hasDeclaration,
                            DataType componentType)
    {
        super(factory.getTargetNamespace(), schemaName, cls, superType, nillable, hasDeclaration, componentType, null);    
        this.factory = factory;
    }

    private final DataTypeFactory factory;

    public DataTypeFactory getFactory()
    {
        return factory;
    }

    /**
     * The super type is resolved from the Java superclass on first use, as the runtime's
     * reflection serializer writes the superclass fields too. Throwable and Exception stay out,
     * as ExceptionDataTypeIdentifier leaves them out of the exception types.
     */
    public DataType getSuperType()
    {
        if (super.getSuperType() == null && getJavaType().getSuperclass() != null
            && !ExceptionDataTypeIdentifier.isIgnorableExceptionClass(getJavaType().getSuperclass()))
            setSuperType(factory.getTypeByClass(getJavaType().getSuperclass()));
        return super.getSuperType();
    }
    
	    /**
     * Get only fields declared in this class.  Some subclasses
     * may do limiting.
     *
     * A field whose name clashes with a super-class field is ignored,
     * so the super-class field wins.
     */
	public synchronized DataTypeField[] getDeclaredFields()
	{
		DataTypeField[] fields = super.getDeclaredFields();
		// An empty stored list means "not yet built"; array types never get declared fields.
		if (fields.length == 0 && !isArray())
		{
			Class cls                   = getJavaType();
			Field[] reflectFields       = cls.getDeclaredFields();
			// Normalised so the loop below needs no null check.
			if (reflectFields == null) 
			    reflectFields = new Field[0];
			DataType supertype          = getSuperType();
			// All supertype fields are checked, including ones the supertype inherits, so a clash
			// anywhere up the chain drops the local field.
			DataTypeField[] allfields   = (supertype == null) ?
			                              new DataTypeField[0] : supertype.getFields();
			DataTypeFactory factory     = getFactory();
			List list                   = new ArrayList(reflectFields.length);
	  
			for (int i=0; i<reflectFields.length; i++)
			{
				Field fld = reflectFields[i];
  
				// Static and transient fields are excluded by default. Subclasses can narrow this
				// by overriding includeField.
				if (!includeField(fld))
					continue;
  
				// The cleaned name is used both for the clash check and as the field name.
				String fieldName = ClassUtils.cleanFieldName(fld.getName());
				Class fieldType = fld.getType();
				
				boolean found = false;
			    // This is a linear scan per field, costing declared x supertype comparisons.
			    for (int j=0; j<allfields.length; j++)
			    {
			        if (fieldName.equals(allfields[j].getName()))
			        {
			            found = true;
			            logger.warning("Ignoring the field " + fld
			                    + " as it clashes with a field in its super-class [" 
			                    + allfields[j] + "]");
			            break;
			        }
			    }
			    if (found)
			        continue;
			    
			    list.add( new ClassDataTypeField(factory, fieldName, fieldType) );
			}
	
			fields = (DataTypeField[]) list.toArray( new DataTypeField[list.size()] );
			// Stored so later calls return this list instead of rebuilding it.
			setDeclaredFields(fields);
		}
		return fields;
	}

	/**
     * Get the super-class fields followed by the declared fields.
     */
	public DataTypeField[] getFields()
	{
		DataTypeField[] allFields = super.getFields();
		if (allFields.length == 0 && !isArray())
		{
			DataType supertype          = getSuperType();
			DataTypeField[] superfields = (supertype == null) ?
			                              new DataTypeField[0] : supertype.getFields();
			DataTypeField[] declfields  = getDeclaredFields();
 			// Supertype fields come first, e.g. 2 inherited + 3 declared gives 5 entries, with the
 			// declared ones at indexes 2 to 4.
 			allFields                   = new DataTypeField[superfields.length + declfields.length];
  
			System.arraycopy(superfields, 0, allFields, 0, superfields.length);
			System.arraycopy(declfields, 0, allFields, superfields.length, declfields.length);
		}
		return allFields;
	}
	  
	//----------------------------------------------------------------------
	// implementation methods

	/**
     * Return true to include a field in the list.
     */
    protected boolean includeField(Field fld)
    {
        int modifiers = fld.getModifiers();
        return !(Modifier.isStatic(modifiers) ||
                     Modifier.isTransient(modifiers));
    }

    public String getHelperName() {
        return null;        
    }
		    
}
