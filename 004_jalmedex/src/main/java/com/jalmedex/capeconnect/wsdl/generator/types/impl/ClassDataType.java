/*
 * Describes a Java class as a schema data type: namespace, schema name, Java class, optional
 * holder class, fields, super type and component type. It also has a set of kind flags that are
 * all false here and that subclasses override. When the super type or component type is not given,
 * it is looked up on demand through the DataTypeFactory instance for the target namespace. The
 * field getters return an empty array in place of null.
 */
package com.jalmedex.capeconnect.wsdl.generator.types.impl;

import com.jalmedex.capeconnect.wsdl.generator.types.DataType;
import com.jalmedex.capeconnect.wsdl.generator.types.DataTypeFactory;
import com.jalmedex.capeconnect.wsdl.generator.types.DataTypeField;

/**
 * Java type representation
 */
public class ClassDataType
    implements DataType
{
    private final String targetNamespace;
    private String schemaName;
    private final Class cls;
    private Class holder;

    private DataTypeField[] allFields;
    private DataTypeField[] declaredFields;

    private DataType superType;
    private DataType componentType;
    private boolean nillable;
    private boolean hasDeclaration;

    public ClassDataType(String targetNamespace, String schemaName, Class cls, boolean hasDeclaration)
    {
        // The short form passes no super type and no fields and always makes the type nillable.
        this(targetNamespace, schemaName, cls, null, true, hasDeclaration);
    }

    public ClassDataType(String targetNamespace, String schemaName, Class cls, DataType superType, boolean nillable, boolean hasDeclaration)
    {
        this(targetNamespace, schemaName, cls, superType, nillable, hasDeclaration, null, null);
    }

    public ClassDataType(String targetNamespace, String schemaName, Class cls, DataType superType, boolean nillable, boolean hasDeclaration, DataType componentType, DataTypeField[] fields)
    {
        this.targetNamespace = targetNamespace;
        this.schemaName = schemaName;
        this.cls = cls;
        this.nillable = nillable;
        this.hasDeclaration = hasDeclaration;
        this.componentType = componentType;

        // A null super type stays null here, so getSuperType derives one from the Java superclass
        // at call time.
        if (superType != null)
        {
            this.superType = superType;
        }

        if (componentType != null)
        {
            this.componentType = componentType;
        }

        // Fields given to the full constructor become the complete field list only. The declared
        // field list always starts null, so getDeclaredFields gives an empty array until a
        // subclass calls setDeclaredFields.
        setFields(fields);
        setDeclaredFields(null);

    }

    public Class getJavaType()
    {
        return cls;
    }

    /**
     * @see com.jalmedex.capeconnect.wsdl.generator.types.DataType#setJavaTypeHolder(java.lang.Class)
     */
    public void setJavaTypeHolder(Class holder) {
        // Once a non-null holder is set, hasJavaTypeHolder reports true.
        this.holder = holder;
    }

    public Class getJavaTypeHolder() {
        return holder;
    }

    public boolean hasJavaTypeHolder() {
        return getJavaTypeHolder() != null;
    }

    public String getSchemaName()
    {
        return schemaName;
    }

    public void setSchemaName(String name)
    {
        schemaName = name;
    }

    public boolean hasDeclaration()
    {
        return hasDeclaration;
    }

    /**
     * Returns the given super type, or else the factory's type for the
     * Java superclass of this type, if there is one.
     */
    public DataType getSuperType()
    {
        DataType result = superType;
        
        if (result == null)
        {
            // getSuperclass gives null for Object, interfaces, primitives and void, and such types
            // get no super type. Array classes give Object.
            Class type = getJavaType().getSuperclass();

            if (type != null)
            {
                DataTypeFactory factory = getFactory();

                // If getInstance returns null for this namespace, the result stays null rather
                // than failing.
                if (factory != null)
                {
                    result = factory.getTypeByClass(type);
                }
            }
        }

        return result;
    }

    public String getTargetNamespace()
    {
        return targetNamespace;
    }

    public DataTypeFactory getFactory()
    {
        // The factory is looked up again on every call and not cached in a field.
        return DataTypeFactory.getInstance(getTargetNamespace());
    }

    public DataTypeField[] getDeclaredFields()
    {
        // When no fields are set, each call returns a new empty array. Otherwise the stored array
        // itself is returned.
        return (declaredFields == null) ? new DataTypeField[0] : declaredFields;
    }

    protected void setDeclaredFields(DataTypeField[] fields)
    {
        declaredFields = fields;
    }

    public DataTypeField[] getFields()
    {
        return (allFields == null) ? new DataTypeField[0] : allFields;
    }

    protected void setFields(DataTypeField[] fields)
    {
        allFields = fields;
    }

    public boolean isBuiltIn()
    {
        return false;
    }

    public boolean isCCStandardType()
    {
        return false;
    }

    public boolean isCCStandardCollectionType()
    {
        return false;
    }

    public boolean isCCStandardCorbaType()
    {
        return false;
    }

    public boolean isDefined()
    {
        // Derived from three of the flags, so a subclass that overrides isBuiltIn or either
        // standard-type flag also changes this result. isCCStandardCorbaType is not part of it.
        return isBuiltIn() || isCCStandardCollectionType() || isCCStandardType();
    }

    public boolean isArray()
    {
        // True either when a component type was given or when the class is a Java array. For
        // example, String[] counts as an array even with no component type given.
        return (componentType != null || getJavaType().isArray());
    }

    public boolean isMime()
    {
        return false;
    }
    public boolean isEnum()
    {
        return false;
    }

    public boolean isChoice()
    {
        return false;
    }

    public boolean isSimpleContent()
    {
        return false;
    }

    public boolean isNillable()
    {
        return nillable;
    }

    public boolean isHolder()
    {
        return false;
    }

    public DataType getComponentDataType()
    {
        DataType result = componentType;

        // For a Java array with no explicit component type, the element class is resolved through
        // the factory. For example, String[] gives the factory's type for String.
        if (result == null && cls.isArray())
        {
            result = getFactory().getTypeByClass(cls.getComponentType());
        }

        return result;
    }

    public String toString()
    {
        // Starts from Object.toString, the class name and hash code, and then appends the schema
        // name and class.
        StringBuffer _sb = new StringBuffer(super.toString());
        _sb.append("[schemaName=");
        _sb.append(schemaName);
        _sb.append(", ");
        _sb.append("cls=");
        _sb.append(cls);
        _sb.append("]");
        return _sb.toString();
    }
}
