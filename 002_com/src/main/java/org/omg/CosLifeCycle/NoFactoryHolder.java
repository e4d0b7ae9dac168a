/*
 * Streamable wrapper carrying a NoFactory exception value; _type, _read and _write delegate to
 * NoFactoryHelper, so _read requires the repository id to lead the stream.
 */
package org.omg.CosLifeCycle;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public final class NoFactoryHolder implements Streamable {
	public NoFactory value;

	public NoFactoryHolder() {
	}

	public NoFactoryHolder(NoFactory initial) {
		value = initial;
	}

	public TypeCode _type() {
		return NoFactoryHelper.type();
	}

	public void _read(InputStream _in) {
		value = NoFactoryHelper.read(_in);
	}

	public void _write(OutputStream _out) {
		NoFactoryHelper.write(_out, value);
	}
}
