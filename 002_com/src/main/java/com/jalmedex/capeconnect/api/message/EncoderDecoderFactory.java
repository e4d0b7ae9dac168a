/*
 * Maps message format names to encoder and decoder instances, creating them lazily from class
 * names. Each of two static maps holds, per lowercased format, either a list of candidate class
 * names or an instance that has already been built. The static block seeds lists for "soap" and
 * "uddi". Getters build the first class on the list that instantiates, cache it in place of the
 * list, and return it only if it has the right type. Setters replace an entry with either an
 * instance or a new list.
 */
package com.jalmedex.capeconnect.api.message;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Get instances of encoders and decoders for different message formats.
 */
public final class EncoderDecoderFactory {
	/**
	 * Each value is a String[] of class names or a cached instance.
	 */
	private static final Map encoderMap = new HashMap();
	private static final Map decoderMap = new HashMap();
	private static final Logger logger = LogControl.getLogger(EncoderDecoderFactory.class);
	private static final String DEFAULT_ENCODER_FORMAT = "soap";
	private static final String DEFAULT_DECODER_FORMAT = "soap";

	private static final String[] defaultEncoderClasses = new String[] {
		"com.jalmedex.capeconnect.mime.encoding.MimeSoapMessageEncoder",
		"com.jalmedex.soap.encoding.CCValueSoapMessageEncoder",
	};
	/**
	 * This shares the array with the encoder map, but the two maps cache separately, so "soap"
	 * builds one instance per map.
	 */
	private static final String[] defaultDecoderClasses = defaultEncoderClasses;

	static {
		// Fill the defaults before other implementations, which may be overwritten.
		encoderMap.put(DEFAULT_ENCODER_FORMAT, defaultEncoderClasses);
		decoderMap.put(DEFAULT_DECODER_FORMAT, defaultDecoderClasses);

		encoderMap.put("uddi", new String[] {
				"com.jalmedex.uddi.servlet.UddiMessageEncoder",
				});
		// Like "soap", this list is shared between the maps, and each map loads its own instance.
		decoderMap.put("uddi", encoderMap.get("uddi"));
	}

	private EncoderDecoderFactory() {
		// not instantiable
	}

	public static CCMessageEncoder getEncoderForFormat(final String format) {
		final Object result = getEntry(encoderMap, format);
		// Returns null when the format is unknown, when no class loads, or when the cached object
		// does not implement the encoder interface.
		return result instanceof CCMessageEncoder
				? (CCMessageEncoder) result : null;
	}
	public static CCMessageDecoder getDecoderForFormat(final String format) {
		final Object result = getEntry(decoderMap, format);
		return result instanceof CCMessageDecoder
				? (CCMessageDecoder) result : null;
	}

	public static void setEncoderForFormat(final String format,
			final CCMessageEncoder encoder) {
		setEntry(encoderMap, format, encoder);
	}

	public static void setEncoderClassNameForFormat(final String format,
			final String encoderClassName) {
		// Replaces any cached instance with a one-name list, so the next get call creates a fresh
		// instance.
		setEncoderClassNameListForFormat(format, new String[] { encoderClassName });
	}


	public static void setEncoderClassNameListForFormat(final String format,
			final String[] encoderClassNameList) {
		// A null or empty list is ignored and the existing entry is kept.
		if (encoderClassNameList != null && encoderClassNameList.length > 0) {
			setEntry(encoderMap, format, encoderClassNameList);
		}
	}


	public static void setDecoderForFormat(final String format,
			final CCMessageDecoder decoder) {
		setEntry(decoderMap, format, decoder);
	}


	public static void setDecoderClassNameForFormat(final String format,
			final String decoderClassName) {
		setDecoderClassNameListForFormat(format, new String[] { decoderClassName });
	}


	public static void setDecoderClassNameListForFormat(final String format,
			final String[] decoderClassNameList) {
		if (decoderClassNameList != null && decoderClassNameList.length > 0) {
			setEntry(decoderMap, format, decoderClassNameList);
		}
	}


	private static Object getEntry(final Map map, final String format) {
		// Lowercasing makes "SOAP" and "soap" the same key; a null format looks up the null key,
		// which HashMap allows.
		Object result = map.get(format == null ? null : format.toLowerCase());
		if (result instanceof String[]) {
			final String[] names = (String[]) result;
			result = null;		// stays null if no class can be loaded
			// Tries names in order: for "soap", if MimeSoapMessageEncoder fails, a warning is
			// logged and CCValueSoapMessageEncoder is tried next.
			for (int i = 0; i < names.length; i++) {
				try {
					// newInstance needs an accessible no-argument constructor.
					result = Class.forName(names[i]).newInstance();
					// cache the loaded instance in place of the class name list
					setEntry(map, format, result);
					break;
				}
				catch (Throwable t) {
					// Catching Throwable also covers linkage errors from a missing class, so the
					// loop moves on.
					logger.warning("Unable to load decoder/encoder class", t);
				}
			}
		}
		return result;
	}


	private static void setEntry(final Map map, final String format, final Object value) {
		// Uses the same lowercasing as getEntry so that stores and lookups agree.
		map.put(format == null ? null : format.toLowerCase(), value);
	}

}
