/*
 * Streamable wrapper carrying one NVP typed as NameValuePair; reading and writing match NVPHolder,
 * but _type reports the alias TypeCode from NameValuePairHelper.
 */
package org.omg.CosLifeCycle;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public final class NameValuePairHolder implements Streamable {
	public NVP value;

	public NameValuePairHolder() {
	}

	public NameValuePairHolder(NVP initial) {
		value = initial;
	}

	public TypeCode _type() {
		return NameValuePairHelper.type();
	}

	public void _read(InputStream in) {
		value = NameValuePairHelper.read(in);
	}

	public void _write(OutputStream out) {
		NameValuePairHelper.write(out, value);
	}
}
