/*
 * Represents a type taken from the CORBA IDL parser, a TypeSpecDef, behind the same DataType
 * interface as ClassDataType. It reports no Java type, super type, component type or declaration,
 * and it classifies arrays and enums from the definition's type code. The isInterface flag marks a
 * standard CORBA type, which in turn makes isDefined true. The field arrays can be filled only
 * through the protected setters.
 */
package com.jalmedex.capeconnect.wsdl.generator.types.impl;

import com.jalmedex.capeconnect.corba.idl.parser.typedefs.TypeSpecDef;
import com.jalmedex.capeconnect.wsdl.generator.types.DataType;
import com.jalmedex.capeconnect.wsdl.generator.types.DataTypeFactory;
import com.jalmedex.capeconnect.wsdl.generator.types.DataTypeField;

public class CorbaDataType
    implements DataType
{
    private final String targetNamespace;
    private String schemaName;
    /**
     * Holds the parser definition rather than a Java class; it may be null, which isArray and
     * isEnum treat as neither.
     */
    private final TypeSpecDef cls;
    private DataTypeField[] allFields;
    private DataTypeField[] declaredFields;

    private DataType superType;
    private DataType componentType;
    private boolean nillable;
    /**
     * Drives isCCStandardCorbaType and, through it, isDefined.
     */
    private boolean _isInterface;
    private Class holder;

    public CorbaDataType(String targetNamespace, String schemaName, TypeSpecDef cls, boolean isInterface)
    {
        // Defaults to nillable with no super type.
        this(targetNamespace, schemaName, cls, null, true, isInterface);
    }

    public CorbaDataType(String targetNamespace, String schemaName, TypeSpecDef cls, DataType superType, boolean nillable, boolean isInterface)
    {
        this(targetNamespace, schemaName, cls, superType, nillable, null, isInterface);
    }

    public CorbaDataType(String targetNamespace, String schemaName, TypeSpecDef cls, DataType superType, boolean nillable, DataType componentType, boolean isInterface)
    {
        this.targetNamespace = targetNamespace;
        this.schemaName = schemaName;
        this.cls = cls;
        this.nillable = nillable;
        this.componentType = componentType;
        this._isInterface = isInterface;

        if (superType != null)
        {
            this.superType = superType;
        }

        if (componentType != null)
        {
            this.componentType = componentType;
        }

    }

    public Class getJavaType()
    {
        // Always null, since the type is described by an IDL definition rather than a Java class.
        return null;
    }

    /**
     * @see com.jalmedex.capeconnect.wsdl.generator.types.DataType#setJavaTypeHolder(java.lang.Class)
     */
    public void setJavaTypeHolder(Class holder) {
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
        return false;
    }

    public DataType getSuperType()
    {
        return null;
    }

    public String getTargetNamespace()
    {
        return targetNamespace;
    }

    public DataTypeFactory getFactory()
    {
        return DataTypeFactory.getInstance(getTargetNamespace());
    }

    public DataTypeField[] getDeclaredFields()
    {
        // Unlike ClassDataType, this returns null rather than an empty array until
        // setDeclaredFields is called; getFields behaves the same way.
        return declaredFields;
    }

    protected void setDeclaredFields(DataTypeField[] fields)
    {
        declaredFields = fields;
    }

    public DataTypeField[] getFields()
    {
        return allFields;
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
        return _isInterface;
    }

    public boolean isDefined()
    {
        // Adds the standard CORBA flag to the three checked by ClassDataType, so a type built with
        // isInterface true is defined even though the other flags are false.
        return isBuiltIn() || isCCStandardCollectionType() || isCCStandardType() || isCCStandardCorbaType();
    }

    public boolean isArray()
    {
        if(cls == null)
        {
            return false;
        }
        else
        {
            // Type codes 11 and 2 both count as arrays; a definition with type 11 reports true,
            // while a base type with code 1 reports false.
            return (cls.type == 11 || cls.type == 2);
        }
    }

    public boolean isMime()
    {
        return false;
    }
    public boolean isEnum()
    {
        if(cls == null)
        {
            return false;
        }
        else
        {
            // Only type code 9 counts as an enumeration.
            return (cls.type == 9);
        }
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

    public DataType getComponentDataType()
    {
        DataType result = null;
        return result;
    }

    public String toString()
    {
        // Same format as ClassDataType.toString, with the parser definition's own toString in
        // place of the Java class.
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
