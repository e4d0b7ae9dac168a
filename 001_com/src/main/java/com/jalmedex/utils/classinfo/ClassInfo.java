package com.jalmedex.utils.classinfo;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;

/**
 * The methods of a class file, read from the class's own bytes, so that parameter names can be
 * taken from the debug information.
 */
public class ClassInfo extends ConstantPoolUser {

    private final MethodInfo[] methodInfo;

    private ClassInfo(ConstantPool constantPool, MethodInfo[] methodInfo) {
        super(constantPool);
        this.methodInfo = methodInfo;
    }

    public MethodInfo[] getMethodInfo() {
        return methodInfo;
    }

    /** The entry with the method's name and descriptor, or null. */
    public MethodInfo getMethodInfo(Method method) {
        StringBuffer sig = new StringBuffer(64);
        Class[] parameters = method.getParameterTypes();
        sig.append('(');
        for (int i = 0; i < parameters.length; i++)
            sig.append(ClassInfoUtils.classToName(parameters[i]));
        sig.append(')').append(ClassInfoUtils.classToName(method.getReturnType()));
        String descriptor = sig.toString();
        for (int i = 0; i < methodInfo.length; i++) {
            if (method.getName().equals(methodInfo[i].getName()) && descriptor.equals(methodInfo[i].getDescriptor()))
                return methodInfo[i];
        }
        return null;
    }

    /** Reads the class file of cls through its class loader. */
    public static ClassInfo readClass(Class cls) throws IOException {
        String path = cls.getName().replace('.', '/') + ".class";
        ClassLoader loader = cls.getClassLoader();
        URL url = loader == null ? ClassLoader.getSystemResource(path) : loader.getResource(path);
        if (url == null)
            throw new IOException("failed to find class " + cls.getName() + " as resource");
        InputStream is = url.openStream();
        try {
            return readClass(is);
        } finally {
            is.close();
        }
    }

    public static ClassInfo readClass(InputStream is) throws IOException {
        return read(new DataInputStream(is));
    }

    static ClassInfo read(DataInput in) throws IOException {
        in.readInt();            // magic
        in.readUnsignedShort();  // minor version
        in.readUnsignedShort();  // major version
        ConstantPool constantPool = ConstantPool.read(in);
        in.readUnsignedShort();  // access flags
        in.readUnsignedShort();  // this class
        in.readUnsignedShort();  // super class
        int interfaceCount = in.readUnsignedShort();
        in.skipBytes(2 * interfaceCount);
        int fieldCount = in.readUnsignedShort();
        for (int i = 0; i < fieldCount; i++) {
            // a field has the same layout as a method; only the methods are kept
            MethodInfo.read(in, constantPool);
        }
        MethodInfo[] methodInfo = new MethodInfo[in.readUnsignedShort()];
        for (int i = 0; i < methodInfo.length; i++) {
            methodInfo[i] = MethodInfo.read(in, constantPool);
        }
        return new ClassInfo(constantPool, methodInfo);
    }
}
