/*
 * JavaBeanDataType describes a JavaBean class to the WSDL generator by turning its bean property
 * descriptors into data type fields. The descriptors are read once and cached, then used by both
 * field methods: getDeclaredFields keeps only properties whose read method the class itself
 * declares, while getFields keeps every property, inherited ones included. Each field method
 * builds its list only when the superclass holds none, then stores it through the superclass
 * setter. init calls both so the lists are filled up front, and getSuperType resolves the Java
 * superclass through the factory on first need.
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
 * The {@link DataType} implementation for JavaBeans.
 */
public class JavaBeanDataType extends ClassDataType {

    private static final String MODULE = "JavaBeanDataType";
    private static final Logger logger = LogControl.getLogger(MODULE);

    private PropertyDescriptor[] props;
    private DataTypeFactory factory;

    /**
     * Convenience form with no super type, no component type and nillable set to true.
     */
    public JavaBeanDataType(DataTypeFactory factory, String schemaName,
                            Class cls, boolean hasDeclaration) {
        this(factory, schemaName, cls, null, true, hasDeclaration, null);
    }

    public JavaBeanDataType(DataTypeFactory factory, String schemaName,
                            Class cls, DataType superType, boolean nillable,
                            boolean hasDeclaration, DataType componentType) {
        // The target namespace always comes from the factory, so every bean type it builds shares
        // that namespace.
        super(factory.getTargetNamespace(), schemaName, cls,
              superType, nillable, hasDeclaration, componentType, null);
        this.factory = factory;
    }

    protected void init() {
        getDeclaredFields();
        getFields();
    }

    public synchronized DataTypeField[] getDeclaredFields() {
        DataTypeField[] declaredFields = super.getDeclaredFields();
        // An empty stored result counts as not yet computed, so a bean that declares no properties
        // of its own is rebuilt on each call.
        if (declaredFields.length == 0 && !isArray()) {
            PropertyDescriptor[] props = getProperties(getJavaType());
            List list = new ArrayList(props.length);
            Class javaType = getJavaType();
            for (int i = 0; i < props.length; i++) {
                PropertyDescriptor pd = props[i];

                // A property without a plain read method is taken to be indexed, and its indexed
                // read method decides where it is declared.
                Method method = pd.getReadMethod();
                if (method == null) {
                    method = ((IndexedPropertyDescriptor) pd).getIndexedReadMethod();
                }
                // only properties declared by this class itself
                if (method.getDeclaringClass() == javaType) {
                    // The property name is cleaned here, as in getFields, so the two lists name
                    // the same property the same way.
                    String cleanName = ClassUtils.cleanFieldName(pd.getName());
                    // An indexed-only property has no plain property type, so its component type
                    // is passed to componentToArrayClass to get the field's class.
                    Class propClass = pd.getPropertyType();
                    if (propClass == null) {
                        Class propCompClass = ((IndexedPropertyDescriptor) pd).getIndexedPropertyType();
                        propClass = TypeUtils.componentToArrayClass (propCompClass);
                    }
                    list.add(new ClassDataTypeField(factory, cleanName,
                                                    propClass));
                }
            }
            declaredFields = (DataTypeField[]) list.toArray(
                    new DataTypeField[list.size()]);
            // Stored so later calls, and getFields through the superclass, see this list without
            // another scan.
            super.setDeclaredFields(declaredFields);
        }
        return declaredFields;
    }

    public synchronized DataTypeField[] getFields() {
        DataTypeField[] fields = super.getFields();
        if (fields.length == 0 && !isArray()) {
            PropertyDescriptor[] props = getProperties(getJavaType());
            // One field per descriptor in the same order, so fields[i] always matches props[i].
            fields = new DataTypeField[props.length];
            for (int i = 0; i < props.length; i++) {
                PropertyDescriptor pd = props[i];
                String cleanName = ClassUtils.cleanFieldName(pd.getName());
                Class propClass = pd.getPropertyType();
                if (propClass == null) {
                    Class propCompClass = ((IndexedPropertyDescriptor) pd).getIndexedPropertyType();
                    propClass = TypeUtils.componentToArrayClass(propCompClass);
                }

                fields[i] = new ClassDataTypeField(factory, cleanName, propClass);
            }
            super.setFields(fields);
        }
        return fields;
    }

    /**
     * The cls argument matters only on the first call; after that the cached descriptors are
     * returned whatever class is passed.
     */
    protected PropertyDescriptor[] getProperties(Class cls) {
        if (props == null) {
            try {
                props = JavaBeanFieldExtractor.getProperties (cls, false);
                if (props == null) {
                    props = new PropertyDescriptor[0];
                }
            } catch (TypesException e) {
                // Failure is logged and becomes an empty descriptor array, so the bean simply ends
                // up with no fields.
                logger.warning(
                        "failed to get JavaBean properties for bean "
                        +getJavaType().getName(), e);
                props = new PropertyDescriptor[0];
            }
        }
        return props;
    }

    public String getHelperName() {
        return null;
    }

    public DataType getSuperType() {
        DataType superType = super.getSuperType();
        if (null == superType) {
            Class superTypeClass = getJavaType().getSuperclass();
            if (null != superTypeClass) {
                // For a class whose superclass is null, such as Object or an interface, nothing is
                // set and the lookup repeats on each call.
                setSuperType(factory.getTypeByClass(superTypeClass));
                superType = super.getSuperType();
            }
        }
        return superType;
    }
}
