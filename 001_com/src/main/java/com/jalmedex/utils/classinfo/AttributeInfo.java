/*
 * Reads one class-file attribute from a DataInput and returns a typed object for it. A static
 * table maps the attribute's name to a reader for that kind. The name is looked up in the constant
 * pool, so the pool must already be read before any attribute. Names not in the table become an
 * UnknownAttribute that keeps the raw bytes.
 */
package com.jalmedex.utils.classinfo;

import java.io.DataInput;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public abstract class AttributeInfo extends ConstantPoolUser {

	private interface AttributeReader {
		
		AttributeInfo read(DataInput in, ConstantPool constantPool) throws IOException;
	}
	
	/**
	 * Maps each attribute name string to its AttributeReader. It is filled once in the static
	 * block and only read afterwards; the raw Map means values need a cast.
	 */
	private static final Map ATTRIBUTE_READERS;

	static {
		ATTRIBUTE_READERS = new HashMap();
		ATTRIBUTE_READERS.put("Code", new AttributeReader() {
			public AttributeInfo read(DataInput in, ConstantPool constantPool) throws IOException {
				return Code.read(in, constantPool);
			}
		});
		ATTRIBUTE_READERS.put("ConstantValue", new AttributeReader() {
			public AttributeInfo read(DataInput in, ConstantPool constantPool) throws IOException {
				return ConstantValue.read(in, constantPool);
			}
		});
		ATTRIBUTE_READERS.put("Exceptions", new AttributeReader() {
			public AttributeInfo read(DataInput in, ConstantPool constantPool) throws IOException {
				return Exceptions.read(in, constantPool);
			}
		});
		ATTRIBUTE_READERS.put("InnerClasses", new AttributeReader() {
			public AttributeInfo read(DataInput in, ConstantPool constantPool) throws IOException {
				return InnerClasses.read(in, constantPool);
			}
		});
		ATTRIBUTE_READERS.put("LineNumberTable", new AttributeReader() {
			public AttributeInfo read(DataInput in, ConstantPool constantPool) throws IOException {
				return LineNumberTable.read(in, constantPool);
			}
		});
		ATTRIBUTE_READERS.put("SourceFile", new AttributeReader() {
			public AttributeInfo read(DataInput in, ConstantPool constantPool) throws IOException {
				return SourceFile.read(in, constantPool);
			}
		});
		ATTRIBUTE_READERS.put("Synthetic", new AttributeReader() {
			public AttributeInfo read(DataInput in, ConstantPool constantPool) throws IOException {
				return Synthetic.read(in, constantPool);
			}
		});
		ATTRIBUTE_READERS.put("LocalVariableTable", new AttributeReader() {
			public AttributeInfo read(DataInput in, ConstantPool constantPool) throws IOException {
				return LocalVariableTable.read(in, constantPool);
			}
		});
		// The full name points to this package's Deprecated class rather than the java.lang
		// annotation of the same simple name.
		ATTRIBUTE_READERS.put("Deprecated", new AttributeReader() {
			public AttributeInfo read(DataInput in, ConstantPool constantPool) throws IOException {
				return com.jalmedex.utils.classinfo.Deprecated.read(in,
						constantPool);
			}
		});
	}

	public AttributeInfo(ConstantPool constantPool) {
		super(constantPool);
	}

	public abstract String getAttributeName();

	/**
	 * Reads the two-byte name index and four-byte length header, then passes the stream to the
	 * matching reader, which must consume exactly its own body.
	 */
	public static AttributeInfo read(DataInput in, ConstantPool constantPool) throws IOException {
		int attributeNameIndex = in.readUnsignedShort();
		// Only the unknown-attribute branch uses the length. readInt is signed, so a length above
		// 2^31-1 comes back negative and new byte[] throws NegativeArraySizeException.
		int length = in.readInt();

		String name = constantPool.getConstant(attributeNameIndex).toString();
		AttributeReader reader = (AttributeReader) ATTRIBUTE_READERS.get(name);
		if (reader != null) {
			return reader.read(in, constantPool);
		} else {
			// For an unregistered name with length 12, exactly 12 bytes are read, so the stream
			// sits at the next attribute; readFully throws EOFException if fewer remain.
			byte[] info = new byte[length];
			in.readFully(info);
			return new UnknownAttribute(constantPool, name, info);
		}
	}
}
