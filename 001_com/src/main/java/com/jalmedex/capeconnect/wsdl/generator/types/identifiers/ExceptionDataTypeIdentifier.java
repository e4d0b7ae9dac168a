package com.jalmedex.capeconnect.wsdl.generator.types.identifiers;

import com.jalmedex.capeconnect.wsdl.generator.types.DataType;
import com.jalmedex.capeconnect.wsdl.generator.types.DataTypeFactory;
import com.jalmedex.capeconnect.wsdl.generator.types.javabean.JavaBeanDataType;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Maps an application exception to a type holding its own bean properties; what Throwable and
 * the other base classes declare (message, cause, stack trace) is left out. The base classes,
 * unchecked exceptions and RemoteException are not exposed at all.
 */
public class ExceptionDataTypeIdentifier
    extends AbstractDataTypeIdentifier
{
    public DataType mapType(String schemaName, DataTypeFactory factory, Class cls)
    {
        if (!getThrowableClass().isAssignableFrom(cls) || isIgnorableExceptionClass(cls))
            return null;
        Class sup = cls.getSuperclass();
        DataType superType = isIgnorableExceptionClass(sup) ? null : factory.getTypeByClass(sup);
        return new ExceptionDataType(factory, schemaName, cls, superType);
    }

    /**
     * True for Throwable and Exception themselves, and for every RuntimeException, Error and
     * RemoteException: these are not faults of an operation.
     */
    public static boolean isIgnorableExceptionClass(Class cls)
    {
        if (cls == null)
            return true;
        if (cls == getThrowableClass()
            || cls == Exception.class)
            return true;
        return RuntimeException.class.isAssignableFrom(cls)
            || Error.class.isAssignableFrom(cls)
            || java.rmi.RemoteException.class.isAssignableFrom(cls);
    }

    private static Class getThrowableClass()
    {
        return Throwable.class;
    }

    /**
     * JavaBean type without the properties read through the base exception classes.
     */
    static class ExceptionDataType extends JavaBeanDataType
    {
        private PropertyDescriptor[] ownProps;

        ExceptionDataType(DataTypeFactory factory, String schemaName, Class cls, DataType superType)
        {
            super(factory, schemaName, cls, superType, true, false, null);
        }

        protected PropertyDescriptor[] getProperties(Class cls)
        {
            if (ownProps == null) {
                PropertyDescriptor[] all = super.getProperties(cls);
                List list = new ArrayList(all.length);
                for (int i = 0; i < all.length; i++) {
                    Method read = all[i].getReadMethod();
                    if (read != null && !isIgnorableExceptionClass(read.getDeclaringClass())
                        && read.getDeclaringClass() != Object.class)
                        list.add(all[i]);
                }
                ownProps = (PropertyDescriptor[]) list.toArray(new PropertyDescriptor[list.size()]);
            }
            return ownProps;
        }
    }
}
