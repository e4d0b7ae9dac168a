package com.jalmedex.corbastubs.stubs;

import org.omg.CORBA.portable.Streamable;

/**
 * Facts about the IDL compiler's generated Holder classes: a Holder is a Streamable with a public
 * field "value" of the held type.
 */
public final class CorbaStubHolder {

    private CorbaStubHolder() {
    }

    /** @return whether the class is a generated Holder */
    public static boolean isHolder(Class cls) {
        if (!Streamable.class.isAssignableFrom(cls)) {
            return false;
        }
        try {
            cls.getField("value");
            return true;
        } catch (NoSuchFieldException e) {
            return false;
        }
    }

    /** @return the type a Holder holds */
    public static Class getValueType(Class holderClass) {
        try {
            return holderClass.getField("value").getType();
        } catch (NoSuchFieldException e) {
            throw new IllegalArgumentException(holderClass.getName() + " is not a Holder");
        }
    }

    /** @return the value a Holder holds */
    static Object getValue(Object holder) {
        try {
            return holder.getClass().getField("value").get(holder);
        } catch (Exception e) {
            throw new IllegalArgumentException(holder.getClass().getName() + " is not a Holder");
        }
    }

    /** Sets the value a Holder holds. */
    static void setValue(Object holder, Object value) {
        try {
            holder.getClass().getField("value").set(holder, value);
        } catch (Exception e) {
            throw new IllegalArgumentException(holder.getClass().getName() + " cannot hold " + value);
        }
    }
}
