/*
 * Serializable marker for generated types, with shared constants for the field names "_fields_"
 * and "_attributes_".
 */
package com.jalmedex.serialization.generated;

import java.io.Serializable;

public interface GeneratedCode extends Serializable {
	
	public static final String PARTICLES_FIELD_NAME = "_fields_";
	public static final String ATTRIBUTES_FIELD_NAME = "_attributes_";

}
