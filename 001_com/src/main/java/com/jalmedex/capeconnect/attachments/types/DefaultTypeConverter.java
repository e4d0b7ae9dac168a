/*
 * Unwraps activation attachments before falling back to a wrapped converter: a DataSource becomes
 * a DataHandler, and a DataHandler is replaced by its content object, which is returned if it is
 * already an instance of the requested class. Otherwise the wrapped converter receives the
 * original value, not the unwrapped one; with none, the result is null.
 */
package com.jalmedex.capeconnect.attachments.types;

import com.jalmedex.activation.DataHandlerFactory;
import com.jalmedex.utils.TypeConverter;
import com.jalmedex.utils.exception.TypeConversionException;

import javax.activation.DataHandler;
import javax.activation.DataSource;

/**
 * Wraps around the original default TypeConverter to
 * correctly unwrap Attachment types, e.g. DataHandlers
 */
public class DefaultTypeConverter implements TypeConverter {

	private TypeConverter originalDefault;

	public DefaultTypeConverter() {
		this(null);
	}
	
	public DefaultTypeConverter(TypeConverter original) {
		this.originalDefault = original;
	}
	
	public Object convert(Object value, Class cls) throws TypeConversionException {
		Object origValue = value;
		
		if (value instanceof DataSource) {
			value = DataHandlerFactory.createDataHandler((DataSource)value);
		}
		
		if (value instanceof DataHandler) {
			try {
				// If the content cannot be obtained the DataHandler itself is kept, so a request
				// for DataHandler.class still succeeds at the check below.
				value = ((DataHandler)value).getContent();
			} catch (Exception ex) {
				// content not available; keep the DataHandler
			}
		}

		if (value != null) {
			if (cls.isAssignableFrom(value.getClass())) return value;
		}
		
		return (originalDefault == null ? null : originalDefault.convert(origValue, cls));
	}
}
