package com.jalmedex.utils.classinfo;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;

/**
 * In-memory form of a class file. Built only by read, which parses the file in order.
 */
public class ClassInfo extends ConstantPoolUser {

	/** Class access flags */
	public static final int	ACC_PUBLIC	  = 0x0001;
	public static final int	ACC_FINAL	  = 0x0010;
	public static final int	ACC_SUPER	  = 0x0020;
	public static final int	ACC_INTERFACE = 0x0200;
	public static final int	ACC_ABSTRACT  = 0x4000;

	/**
	 * Stored as read; read does not check the magic or version values.
	 */
	private int				magic;
	private int				minorVersion;
	private int				majorVersion;
	private int				accessFlags;
	private int				thisClass;
	private int				superClass;
        private int[]	                interfaces;
	private FieldInfo[]		fieldInfo;
	private MethodInfo[]	methodInfo;
	private AttributeInfo[]	attributeInfo;

	private ClassInfo(ConstantPool constantPool, int magic, int minorVersion, int majorVersion, int accessFlags, int thisClass, int superClass, int[] interfaces, FieldInfo[] fieldInfo, MethodInfo[] methodInfo, AttributeInfo[] attributeInfo) {
		super(constantPool);
		this.magic = magic;
		this.minorVersion = minorVersion;
		this.majorVersion = majorVersion;
		this.accessFlags = accessFlags;
		this.thisClass = thisClass;
		this.superClass = superClass;
		this.interfaces = interfaces;
		this.fieldInfo = fieldInfo;
		this.methodInfo = methodInfo;
		this.attributeInfo = attributeInfo;
	}
	
	public int getMagic() {
		return this.magic;
	}
	
	public int getMinorVersion() {
		return this.minorVersion;
	}

	public int getMajorVersion() {
		return this.majorVersion;
	}
	
	public int getAccessFlags() {
		return this.accessFlags;
	}

	public int getThisClass() {
		return this.thisClass;
	}
	
	public int getSuperClass() {
		return this.superClass;
	}

	public int[] getInterfaces() {
		return this.interfaces;
	}
	
	public FieldInfo[] getFieldInfo() {
		return this.fieldInfo;
	}

	public MethodInfo[] getMethodInfo() {
		return this.methodInfo;
	}

	public AttributeInfo[] getAttributeInfo() {
		return this.attributeInfo;
	}

	/**
	 * @return a <code>ClassInfo</code>
	 */
	public static final ClassInfo readClass(InputStream is) throws IOException {
		return read(new DataInputStream(is));
	}
	
	/**
	* This method tries to locate a method by its signature taking into account
	  * method name, number and types of parameters, and the return type. Therefore,
	  * this method can be used to retrieve overloaded methods. 
        */
        public MethodInfo getMethodInfo(Method method) {
             
           // Get a string representation of this method's signature.
           StringBuffer sig = new StringBuffer(64);
           Class[] parameters = method.getParameterTypes();
           // This must match the descriptor stored in the class file, so classToName has to yield
           // descriptor form. For example, void m(int, String) gives "(ILjava/lang/String;)V".
           sig.append('(');
           for(int i=0; i<parameters.length; i++)
                sig.append(ClassInfoUtils.classToName(parameters[i]));
           // The return type is included so that a bridge method sharing a name and parameters
           // with a covariant override is not matched instead.
           sig.append(')')
              .append(ClassInfoUtils.classToName(method.getReturnType()));
           String signatureString = sig.toString();
           String methodName = method.getName();

           // Find and return a MethodInfo object that stores data
           // on the matching method
           for(int i=0;i<methodInfo.length; i++) {
                MethodInfo current = methodInfo[i];
                String currentName = current.getName();
                String currentDescriptor = current.getDescriptor();
                if (methodName.equals(currentName) && 
                     signatureString.equals(currentDescriptor))
                   return current;
            }

           // If we reached this point then we didn't find the method we were
           // looking for
           return null;
        }
	
        /**
         * Retrieves classinfo for a Java class.
         * @param cls the Java class
         * @return the classinfo for the specified Java class
         * @throws IOException if the Java class or the classinfo cannot be
	 *         located
         */
        public static final ClassInfo readClass(Class cls) throws IOException {
            String  className = cls.getName();
            // getName already uses '$' for nested classes, so Outer$Inner maps to
            // Outer$Inner.class.
            String path = className.replace('.', '/') + ".class";
            // getClassLoader returns null for classes loaded by the bootstrap loader, so this
            // throws NullPointerException for them.
            URL url = cls.getClassLoader().getResource(path);
            if (url == null)
               throw new IOException("failed to find class "+className+
               " as resource");
            // The stream is closed in the finally block even when parsing throws.
            InputStream is = url.openStream();
            try {
                return readClass(is);
            } finally {
                try {
                    is.close();
                } catch (IOException e) {
                    // the class has already been read; a failed close is harmless
                }
            }
        }
	
        
	static ClassInfo read(DataInput in) throws IOException {
		// Each read consumes the stream in class-file layout order. Reordering any step misreads
		// everything after it.
		int magic = in.readInt();
		int minorVersion = in.readUnsignedShort();
		int majorVersion = in.readUnsignedShort();

		// The pool must be read before the fields, methods and attributes, which resolve names
		// through it.
		ConstantPool constantPool = ConstantPool.read(in);

		int accessFlags = in.readUnsignedShort();
		int thisClass = in.readUnsignedShort();
		int superClass = in.readUnsignedShort();
		
		// Counts are unsigned 16-bit, so each array holds 0 to 65535 entries.
		int interfaceCount = in.readUnsignedShort();
		int[] interfaces = new int[interfaceCount];
		for (int i = 0; i < interfaceCount; i++) {
			interfaces[i] = in.readUnsignedShort();
		}
		
		int fieldCount = in.readUnsignedShort();
		FieldInfo[] fieldInfo = new FieldInfo[fieldCount];
		for (int i = 0; i < fieldCount; i++) {
			fieldInfo[i] = FieldInfo.read(in, constantPool);
		}

		int methodCount = in.readUnsignedShort();
		MethodInfo[] methodInfo = new MethodInfo[methodCount];
		for (int i = 0; i < methodCount; i++) {
			methodInfo[i] = MethodInfo.read(in, constantPool);
		}

		// Class attributes come last. Any bytes after them are left unread and not checked.
		int attributeCount = in.readUnsignedShort();
		AttributeInfo[] attributeInfo = new AttributeInfo[attributeCount];
		for (int i = 0; i < attributeCount; i++) {
			attributeInfo[i] = AttributeInfo.read(in, constantPool);
		}
		
    	return new ClassInfo(constantPool, magic, minorVersion, majorVersion, accessFlags, thisClass, superClass, interfaces, fieldInfo, methodInfo, attributeInfo);
	}
}
