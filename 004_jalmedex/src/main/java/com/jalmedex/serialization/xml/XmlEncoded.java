package com.jalmedex.serialization.xml;

/**
 * A mixin interface for XmlReaders and XmlWriters
 *
 */
public interface XmlEncoded {
	/**
	 * Returns a string naming the encoding used by the reader or writer instance.
	 * 
	 * Returns the empty string if no encoding is known.
	 * 
	 * @return encoding String for the XmlWriter/XmlReader
	 */
	public String getEncoding();
}
