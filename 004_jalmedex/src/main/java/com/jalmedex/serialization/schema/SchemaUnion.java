package com.jalmedex.serialization.schema;

import com.jalmedex.serialization.CCDeserializerInput;
import com.jalmedex.serialization.CCSerializerOutput;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.xml.XmlReader;
import com.jalmedex.utils.TypeUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;

import javax.xml.namespace.QName;

/**
 * This class represents an Object that implements an extended 
 * xs:union simple type. Extended here means that the union 
 * implementation may employ polymorphism when used in a fuller 
 * XML Object model to specify the contents of the union.
 * <P>
 * A Java representation that uses polymorphism to represent a 
 * union simple type must have:
 * <UL>
 *    <LI> A single constructor with no arguments. 
 *    <LI> A public method with signature <CODE>Object getValue()</CODE> that returns the 
 *            content of the union, always of one of the member types.
 *    <LI> Methods appropriately named to set the contents of each member type. 
 *            All methods must be of the form <CODE>public void setValue(Type)</CODE> where
 *            Type is the specific java type corresponding to the member type.
 * </UL>
 */
public class SchemaUnion extends SchemaSimpleType          
{   
    /**
     * Pairs the setValue method for one member class with the schema type that reads and writes
     * values of that class.
     */
    private static final class UnionMember {
        Method setMethod;
        SchemaSimpleType xmlType;
        
        public UnionMember(Method setMethod, SchemaSimpleType xmlType) {
            this.setMethod = setMethod;
            this.xmlType = xmlType;
        }
    }
    

    /**
     * Starts as an empty array so getUnionMemberTypes never returns null before the member types
     * are set.
     */
    private SchemaSimpleType[] unionMemberTypes = new SchemaSimpleType[0];
    
    /**
     * Taken from the union class's _types field. Index i must describe the same member as
     * unionMemberTypes[i], because both setup and deserialize pair the two arrays by position.
     */
    private Class[] memberClasses;
    
    // maps member classes onto their appropriate XML Type and setXXX method
    private HashMap unionMemberMap;
    
    // the getValue method of the union class
    private Method getValueMethod;

    /**
     * Creates a SchemaUnion object.
     * 
     * @param registry The registry that this SchemaUnion belongs to.
     * @param unionName The name of the new union type.
     * @throws SchemaException if the type name is invalid.
     */
    public SchemaUnion(SchemaRegistry registry, QName unionName)
    throws SchemaException
    {
        super(registry, unionName);
    }
    
    /**
     * This method is used by the xsd compiler to set the member types 
     * of this union. The compiler determines the name of the class 
     * that implements this union type and passes it in here along with 
     * an array of its member types.
     * @param types The new array of the member types.
     * @param unionClass The class that implements this union.
     * @throws SerializationException if it's not possible to get access to 
     *                  the members of the unionClass
     */
    public void setUnionMemberTypes(SchemaSimpleType[] types, Class unionClass)
        throws SerializationException
    {
        setUnionMemberTypes(types);
        unionMemberMap = new HashMap();
        
        //test for the correct getValue method 
        try {
            // getDeclaredMethod finds only methods declared on unionClass itself, not inherited
            // ones. A lookup failure leaves the field null, and the check below reports it.
            getValueMethod = unionClass.getDeclaredMethod("getValue", TypeUtils.EMPTY_CLASS_ARRAY);
        }
        catch (Exception nx) {
            // ignore
        }
        
        // getValue must be a public, non-static, non-abstract method, because serialize invokes it
        // on each union instance.
        if (getValueMethod == null || Modifier.isPublic(getValueMethod.getModifiers()) == false ||
            Modifier.isStatic(getValueMethod.getModifiers()) == true || Modifier.isAbstract(getValueMethod.getModifiers()) == true) {
            throw new SerializationException(resources.msg("serialization.schema.union.nogetvalue", unionClass.getName()));
        }
        
        try {
            // need to get the classes from the _types array
            Field field = unionClass.getDeclaredField("_types");
            field.setAccessible(true);
            // get(null) reads _types as a static field. If it is an instance field, or is not a
            // Class array, the call throws and the error is wrapped below.
            memberClasses = (Class [])field.get(null);
            for (int i=0; i<memberClasses.length; i++) {
                // Each member class needs a setValue taking exactly that class; one missing setter
                // fails the whole setup. If types is shorter than _types, the index runs out of
                // bounds and is wrapped as well.
                Method method = unionClass.getDeclaredMethod("setValue", new Class[] {memberClasses[i]});
                unionMemberMap.put(memberClasses[i], new UnionMember(method, unionMemberTypes[i]));
            }
        }
        catch (Exception e) {
            throw new SerializationException(new StringBuffer().append("failed to get fields for union type ").append(getLocation()).toString(), e);
        }
        
        // Reached when _types is an empty array, since the loop then adds nothing.
        if (unionMemberMap.size() == 0) {
            throw new SerializationException(resources.msg("serialization.schema.union.nosetvalue", unionClass.getName()));
        }
    }
    
    /**
     * This method is used by the xsd compiler to set the member types 
     * of this union.
     * @param members The new array of the member types.
     */
    public void setUnionMemberTypes(SchemaSimpleType[] members)
    {
        this.unionMemberTypes = members;
    }

    /**
     * Gets the member types of this union
     * @return Array of member SchemaTypes.
     */
    public SchemaSimpleType[] getUnionMemberTypes()
    {
        return this.unionMemberTypes;
    }

    /**
     * Serializes the current value of the union using the member type
     * that matches the class of that value.
     */
    public void serialize(Object value, CCSerializerOutput output)
    throws SerializationException
    {
        if (value == null) {
            return;
        }
        Class valueClass = null;
        
        try 
        {        
            // A null argument array invokes getValue with no arguments.
            Object valueToBeSerialized = getValueMethod.invoke(value, null);
            if (valueToBeSerialized == null) {
                throw new SerializationException(new StringBuffer().append("null union value for ").append(getLocation()).toString());
            }
            
            valueClass = valueToBeSerialized.getClass();
            
            //test for assignability to member classes
            UnionMember member = (UnionMember)unionMemberMap.get(valueClass);
            // Fallback for subclasses of a member class: the first assignable class in _types
            // order wins. The result is cached under the concrete class, so the map grows with
            // each new value class seen.
            if (member == null) {
                for (int i = 0; i < memberClasses.length; i++) {
                    if (memberClasses[i].isAssignableFrom(valueClass)) {
                        member = (UnionMember)unionMemberMap.get(memberClasses[i]);
                        // make the reverse map for next time
                        unionMemberMap.put(valueClass, member);
                        break;
                    }
                }
            }
            if (member == null) {
                throw new SerializationException(new StringBuffer().append("no matching member type for union value of class '").append(
                    valueClass.getName()).append("' for ").append(getLocation()).toString());
            }
            
            member.xmlType.serialize(valueToBeSerialized, output);
        }
        catch (SerializationException e) {
            // Rethrown as is, so these messages are not wrapped again by the generic handler
            // below.
            throw e;        
        }
        catch (Exception e)
        {
            // valueClass is still null when getValue itself failed.
            throw new SerializationException(resources.msg("serialization.schema.union.ser.error", getName(), valueClass == null ? "(none)" : valueClass.getName(), e.getMessage()), e);
        }
    }

    /**
     * Tries each member type in turn and stores the first value that can be
     * deserialized and set on the union instance.
     */
    public Object deserialize(Object value, Class cls, CCDeserializerInput input)
    throws SerializationException
    {
        Object result = null;
        XmlReader reader = (XmlReader)input;
        
        if (value == null) {
            try {
                // With no existing instance, a fresh union object is created and registered with
                // the reader before its content is read.
                result = getJavaType().getJavaClass().newInstance();
                reader.registerValue(result);
            }
            catch (Exception e) {
                throw new SerializationException(resources.msg("serialization.schema.union.newinstance", getJavaType().getJavaClass().getName(), e.getMessage()), e);
            }
        }
        else {
            result = value;
        }
        
        // Member types are tried in declaration order, and the first one that both deserializes
        // and sets wins. Reordering the members can change which type a value is read as.
        for (int i=0; i<unionMemberTypes.length; i++) {
            try {
                // ugly, ugly, ugly ...        
                Object unionValue = unionMemberTypes[i].deserialize(result, null, input);
                UnionMember member = (UnionMember)unionMemberMap.get(memberClasses[i]);
                // Converted to the exact member class so it matches the setValue parameter type
                // found at setup.
                unionValue = TypeUtils.convertValue(unionValue, memberClasses[i]);
                try {
                    member.setMethod.invoke(result, unionValue);
                    return result;
                }
                catch (Exception e) {
                    // A setter failure moves on to the next member type instead of failing the
                    // whole union.
                    continue;
                }
            }
            catch (Exception e) {
                // there may not be any way to tell if this is a real error or 
                // the data isn't of the current type... ugly and brutal
            }
        }
        
        // Reached only when no member type accepted the content.
        throw new SerializationException(resources.msg("serialization.schema.union.deser.badtype", input.readString(), getName()));
    }

    public boolean canHandleClass(Class checkClass) {
        // Matches the exact union class only, not subclasses.
        return (checkClass == getJavaClass());
    }
    
    
}
