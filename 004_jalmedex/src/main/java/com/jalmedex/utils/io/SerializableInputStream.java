/*
 * Wraps a byte array as an input stream that can be serialized together with its read position:
 * writeExternal stores count, mark and pos and then the array, and readExternal reads them back in
 * that same order. The no-argument constructor, which Externalizable needs, starts empty until
 * readExternal fills it.
 */
package com.jalmedex.utils.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class SerializableInputStream extends ByteArrayInputStream implements
		Externalizable {
	public SerializableInputStream() {
		super(new byte[] {});
	}

	public SerializableInputStream(byte[] buf) {
		super(buf);
	}

	public SerializableInputStream(byte[] buf, int offset, int length) {
		super(buf, offset, length);
	}

	/**
	 * Reads the whole of the given stream into memory.
	 */
	public SerializableInputStream(InputStream is) throws IOException {
		this(getBytesFromStream(is));
	}

	/**
	 * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
	 */
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeInt(count);
		out.writeInt(mark);
		out.writeInt(pos);
		out.writeObject(buf); // bytes are serializable
	}

	/**
	 * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
	 */
	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException {
		count = in.readInt();
		mark = in.readInt();
		pos = in.readInt();
		buf = (byte[]) in.readObject();
	}

	public static final byte[] getBytesFromStream(InputStream is)
			throws IOException {
		byte[] result = null;
		if (is instanceof SerializableInputStream) {
			// The backing array of another instance is returned as is, not copied, including any
			// bytes outside its offset window.
			result = ((SerializableInputStream) is).buf;
		} else {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			byte buf[] = new byte[4096];
			int length = 0;
			// Length starts at zero, so the first write adds nothing; the loop ends when read
			// returns -1 at the end of the stream.
			while (length >= 0) {
				os.write(buf, 0, length);
				length = is.read(buf);
			}
			result = os.toByteArray();
		}
		return result;
	}
}
