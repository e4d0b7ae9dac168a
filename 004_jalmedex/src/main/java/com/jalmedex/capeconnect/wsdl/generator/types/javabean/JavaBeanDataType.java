/*
 * Turns the readable properties of a JavaBean class into data-type fields for the WSDL generator.
 * getProperties looks up the bean's property descriptors once and keeps them in props, and both
 * field lists are built from that one array. getDeclaredFields keeps only properties whose getter
 * is declared in the bean class itself, while getFields keeps every property; each result is
 * stored through the ClassDataType setters and returned from there on later calls. init fills both
 * lists straight away, and array types get no fields from either method.
 */
package com.jalmedex.capeconnect.wsdl.generator.types.javabean;

import com.jalmedex.capeconnect.wsdl.generator.types.DataType;
import com.jalmedex.capeconnect.wsdl.generator.types.DataTypeFactory;
import com.jalmedex.capeconnect.wsdl.generator.types.DataTypeField;
import com.jalmedex.capeconnect.wsdl.generator.types.impl.ClassDataType;
import com.jalmedex.capeconnect.wsdl.generator.types.impl.ClassDataTypeField;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.serialization.types.TypesException;
import com.jalmedex.serialization.types.javabean.JavaBeanFieldExtractor;
import com.jalmedex.utils.ClassUtils;
import com.jalmedex.utils.TypeUtils;

import java.beans.IndexedPropertyDescriptor;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Data type whose fields are the properties of a JavaBean.
 */
public class JavaBeanDataType extends ClassDataType
{
    private static final String MODULE = "JavaBeanDataType";
    private static final Logger logger = LogControl.getLogger(MODULE);
    
    /**
     * Descriptor cache filled by getProperties: null until the first successful lookup, and an
     * empty array when the extractor finds nothing.
     */
    private PropertyDescriptor[] props;

    //----------------------------------------------------------------------
    // constructors

    public JavaBeanDataType(String targetNamespace, String schemaName, Class cls, boolean hasDeclaration)
    {
        // Short form: no super type, nillable, and no component type.
        this(targetNamespace, schemaName, cls, null, true, hasDeclaration, null);
    }

    public JavaBeanDataType(String targetNamespace, String schemaName, Class cls, 
                            DataType superType, boolean nillable, boolean hasDeclaration,
                            DataType componentType)
    {
        super(targetNamespace, schemaName, cls, superType, nillable, hasDeclaration, componentType, null);
    }

    /**
     * Initial the type.  Populate the lists immediately.
     */
    protected void init()
    {
        // Both lists are filled here, so later calls return the stored arrays without touching the
        // descriptors again.
        getDeclaredFields();
        getFields();
    }

    //----------------------------------------------------------------------
    // ClassDataType methods

    /**
     * Get the properties whose read method is declared in this class.
     */
    public synchronized DataTypeField[] getDeclaredFields()
    {
        // An empty stored array counts as not yet built, so a bean with no declared properties is
        // scanned again on each call; the descriptors themselves still come from the props cache.
        DataTypeField[] getFields = super.getDeclaredFields();
        if (getFields.length == 0 && !isArray())
        {
            PropertyDescriptor[] props = getProperties( getJavaType() );
            List list           = new ArrayList(props.length);
            Class javaType      = getJavaType();
            DataTypeFactory factory  = getFactory();
            
            for (int i=0; i<props.length; i++)
            {
                PropertyDescriptor pd   = props[i];
                Method method   = pd.getReadMethod();
                // A property with only an indexed getter has a null plain read method, so its
                // indexed getter decides where the property was declared.
                if (method == null) method = ((IndexedPropertyDescriptor)pd).getIndexedReadMethod();
                
                // The comparison is by class identity: if Child extends Parent and only Parent
                // declares getName, the name property is left out here but still appears in
                // getFields, whereas Child overriding getName makes it a declared property of
                // Child.
                if (method.getDeclaringClass() == javaType) 
                {
                    String cleanName;
                    Class propClass;
                    // The descriptor name is passed through cleanFieldName, as in
                    // getFields.
                    cleanName = ClassUtils.cleanFieldName(pd.getName());
                    propClass = pd.getPropertyType();
                    // getPropertyType is null for a property reachable only through indexed
                    // access, so the element type is passed to TypeUtils.componentToArrayClass to
                    // get the field's class.
                    if (propClass == null) { 
                        Class propCompClass;
                        propCompClass = ((IndexedPropertyDescriptor)pd).getIndexedPropertyType();
                        propClass = TypeUtils.componentToArrayClass(propCompClass);
                    }
                    list.add( new ClassDataTypeField(factory, cleanName, propClass) );
                }
            }

            getFields     = (DataTypeField[]) list.toArray(new DataTypeField[list.size()]);
            // Storing the list makes the next call return it from super.getDeclaredFields instead
            // of scanning again.
            super.setDeclaredFields( getFields );
        }
        return getFields;
    }

    /**
     * Get all fields.
     */
    public synchronized DataTypeField[] getFields()
    {
        DataTypeField[] getFields = super.getFields();
        if (getFields.length == 0 && !isArray())
        {
            PropertyDescriptor[] props = getProperties( getJavaType() );
            DataTypeFactory factory  = getFactory();
            
            // One field for each descriptor, in the same order as the descriptor array, inherited
            // properties included.
            getFields     = new DataTypeField[ props.length ];

            for (int i=0; i<props.length; i++)
            {
                PropertyDescriptor pd  = props[i];
                String cleanName;
                Class propClass;
                cleanName = ClassUtils.cleanFieldName(pd.getName());
                propClass = pd.getPropertyType();
                if (propClass == null) {
                    Class propCompClass;
                    propCompClass = ((IndexedPropertyDescriptor)pd).getIndexedPropertyType();
                    propClass = TypeUtils.componentToArrayClass(propCompClass);
                } 
                getFields[i] = new ClassDataTypeField(factory,
                                                      cleanName,
                                                      propClass);
            }
            // Stored so later calls, and the init call, reuse this array.
            super.setFields(getFields);
        }
        return getFields;
    }

    //----------------------------------------------------------------------
    // implementation methods

    protected PropertyDescriptor[] getProperties(Class cls)
    {
        // Lazy lookup: the cls argument is only used on the first successful call, and after that
        // the cached array is returned whatever class is passed.
        if( props == null ){
            try {
                props = JavaBeanFieldExtractor.getProperties(cls,  false) ;
                if( props == null ){
                    // A null result becomes an empty array so the callers can read its length
                    // without a null check.
                    props = new PropertyDescriptor[0];
                }
            } catch (TypesException e) {
                // On failure props stays null and an empty array is returned.
                logger.warning( "failed to get JavaBean properties for bean " + getJavaType().getName(), e );
                return new PropertyDescriptor[0];
            }
        } 
        return props;
    }

    /**
     * JavaBean types report no helper name.
     */
    public String getHelperName() {
        return null;        
    }    
}
