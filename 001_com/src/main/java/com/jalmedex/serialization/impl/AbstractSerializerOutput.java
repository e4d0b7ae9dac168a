/*
 * Base output that turns each primitive write into a writeString call on its text form, leaving
 * writeString and the two-argument writeObject to subclasses.
 */
package com.jalmedex.serialization.impl;

import com.jalmedex.serialization.CCSerializerOutput;
import com.jalmedex.serialization.SerializationException;

public abstract class AbstractSerializerOutput implements CCSerializerOutput {

	public void writeObject(Object obj) throws SerializationException {
		// Delegates with a null second argument, so one-argument writes go through the subclass's
		// two-argument form.
		this.writeObject(obj, null);
	}

	public void writeBoolean(boolean b) throws SerializationException {
		// Writes the literal "true" or "false".
		writeString(b ? "true" : "false");
	}

	public void writeByte(byte b) throws SerializationException {
		writeString(String.valueOf(b));
	}

	public void writeChar(char c) throws SerializationException {
		writeString(String.valueOf(c));
	}

	public void writeDouble(double d) throws SerializationException {
		writeString(String.valueOf(d));
	}

	public void writeFloat(float f) throws SerializationException {
		writeString(String.valueOf(f));
	}

	public void writeInt(int i) throws SerializationException {
		writeString(String.valueOf(i));
	}

	public void writeLong(long l) throws SerializationException {
		writeString(String.valueOf(l));
	}
	

}
