/*
 * Describes Throwable classes to the serializer as complex types with three fields. The first is
 * the reflected message field exposed under the name message, the second is the same reflected
 * field through a plain ReflectionField, and the third is a read-only trace holding the printed
 * stack trace. The static initializer finds Throwable's private message field once for all
 * instances. The constructor rejects classes not derived from Throwable before the fields are set.
 */
package com.jalmedex.serialization.types.builtin;

import com.jalmedex.serialization.types.JavaField;
import com.jalmedex.serialization.types.JavaTypeFactory;
import com.jalmedex.serialization.types.TypesException;
import com.jalmedex.serialization.types.impl.AbstractJavaField;
import com.jalmedex.serialization.types.impl.ComplexJavaTypeImpl;
import com.jalmedex.serialization.types.reflection.ReflectionField;
import com.jalmedex.utils.assertion.Assert;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;

/**
 * A java-type for <code>java.lang.Throwable</code> and its descendants.
 */
public class ExceptionJavaType extends ComplexJavaTypeImpl {
    
    /**
     * Throwable's private message field, looked up once and shared by every instance.
     */
    private static Field messageField;
    
    static {
        try {
            messageField = Throwable.class.getDeclaredField("detailMessage");
        }
        catch (Throwable ex) {
            // fall back to the alternative field name
            try {
                // Used only when detailMessage is not declared. If neither name exists, class
                // initialization fails with InternalError, so no ExceptionJavaType can be created.
                messageField = Throwable.class.getDeclaredField("message");
            }
            catch (Throwable inner) {
                throw new InternalError(
                    "failed to get message field of Throwable.class: " 
                    + inner.getMessage());
            }
        }
    }
    
    // ------------------------------------------------------------
    
    public ExceptionJavaType(JavaTypeFactory factory, Class cls)
            throws TypesException {
        super(factory, cls, null);
        Assert.PreCondition(Throwable.class.isAssignableFrom(cls),
            "ExceptionJavaType can only handle classes derived from Throwable, "
            + "not " + ((cls == null) ? "null" : cls.getName()));
         
        setFields(new JavaField[] {
            getMessageField(),
            getDetailMessageField(),
            getTraceField()
        });
    }   

    // ------------------------------------------------------------
    
    private JavaField getMessageField() throws TypesException {
        // Overrides getName so this copy of the reflected field is exposed as message, whatever
        // name ReflectionField would report.
        return new ReflectionField(factory, cls, messageField) {
            public String getName() {
                return "message";
            }
        };    
    }
    
    private JavaField getDetailMessageField() throws TypesException {
        return new ReflectionField(factory, cls, messageField);
    }
    
    private JavaField getTraceField() {
        return new ExceptionTraceField(factory, cls);
    }
    
    // ------------------------------------------------------------

    /**
     * A JavaField that dynamically generates an exception stack trace.
     */
    public static final class ExceptionTraceField extends AbstractJavaField {

        protected ExceptionTraceField(JavaTypeFactory factory, Class clazz) {
            super(factory, "trace", clazz);
        }
        
        public Class getFieldClass() {
            return String.class;
        }

        /**
         * Builds the trace on every read by printing the throwable's stack into an in-memory
         * writer. obj must be a Throwable or the cast fails.
         */
        public Object get(Object obj) {
            StringWriter swriter = new StringWriter(2048);
            PrintWriter pwriter = new PrintWriter(swriter);
            ((Throwable)obj).printStackTrace(pwriter);
            String result = swriter.toString();
            pwriter.close();
            return result;
        }
        
        /**
         * Writes are dropped, so a deserialized throwable keeps whatever stack trace it got when
         * it was constructed rather than the serialized text.
         */
        public void set(
                    Object obj, Object val) {
            // writes are ignored
        }
        
    }
    
}
