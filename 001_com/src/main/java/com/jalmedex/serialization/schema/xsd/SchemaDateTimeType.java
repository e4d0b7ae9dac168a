package com.jalmedex.serialization.schema.xsd;

import com.jalmedex.resource.ResourceKey;
import com.jalmedex.serialization.schema.SchemaException;
import com.jalmedex.serialization.schema.SchemaRegistry;
import com.jalmedex.serialization.schema.constraints.BoundsConstraint;
import com.jalmedex.serialization.types.TypesException;
import com.jalmedex.xml.schema.SchemaConstants;
import com.jalmedex.xml.schema.types.DateTime;

import java.util.Calendar;
import java.util.Map;

import javax.xml.namespace.QName;

/**
 * SchemaDateTimeType is the implementation of the datatype
 * for xs:dateTime
 */
public class SchemaDateTimeType extends BuiltinSchemaSimpleType {
	private static final long serialVersionUID = -7041640797988859991L;

	/**
	 * Constructs a new schema datetime type.
	 *
	 * @param	registry the associated registry.
	 * @param	options the options to use when creating this instance
	 * @param 	baseTypes The base types from which to derive this in restriction
	 *			This class is only concerned with facets.
	 *
	 * @throws  TypesException	if we fail to find the correct java class to represent
     *                          this type [indicative of an implementation problem].
	 */
	public SchemaDateTimeType (SchemaRegistry registry, Map options, QName[] baseTypes) throws TypesException {
		this(
	    	registry,
	    	SchemaConstants.TYPE_DATETIME,
	    	DateTime.class,
	    	options,
	    	baseTypes
        );
	}

	/**
	 * Constructs a new primitve schema simple type.
	 *
     * @param   qname QName of type
     * @param   javaClass  class used to represent value of type
	 * @param	registry the associated registry.
	 * @param	options the options to use when creating this instance
	 * @param 	baseTypes The base types from which to derive this in restriction
	 *
	 * @throws  TypesException	if we fail to find the correct java class to represent
     *                          this type [indicative of an implementation problem].
	 */
	protected SchemaDateTimeType (SchemaRegistry registry, QName qname, Class javaClass, Map options, QName[] baseTypes) throws TypesException {
		super (registry, qname, javaClass, options, baseTypes);
	}

	public BoundsConstraint createBoundsConstraint () throws SchemaException {
		// Both default bounds are null, so the constraint starts without a maxInclusive or
		// minInclusive value.
		return new CalendarBoundsConstraint (getXmlType(), null, null);
	}

	/**
	 * Provides custom <code>BoundsConstraint</code> for <code>SchemaDateTimeType</code>
	 * extends NumberBoundsConstraint
	 *
	 */
	class CalendarBoundsConstraint extends NumberBoundsConstraint {

		/**
		 * Constructor that defaults the bounding information.
		 *
		 * @param	type the type of associated schema element (useful for debugging only)
		 *
		 * @param 	maxVal maxInclusive default value
		 * @param 	minVal minInclusive default value
		 * 
		 */
		public CalendarBoundsConstraint (QName type, Calendar maxVal, Calendar minVal) {
			super (type, maxVal, minVal);
		}

		/**
		 * @returns the class of the parsed value. 
		 */
		public Class getParsedClass() {
			return Calendar.class;
		}

		/**
		 * Parses the value into our type.
		 *
		 * @param		valueStr the value in String expression
		 * @exception	SchemaException on parse error.
		 */
		public Object stepParseValue(String valueStr) throws SchemaException {
			try {
				// The converter is asked for a Calendar, so the cast holds for whatever fromString
				// returns. Any TypesException becomes a SchemaException carrying the raw string
				// and the type name, without the original exception.
				return (Calendar)SchemaDateTimeType.this.getSimpleJavaType().fromString (valueStr, Calendar.class);
			} catch (TypesException e) {
				throw new SchemaException(
					new ResourceKey ("serialization.xsd.datetime.invalid"),
					new Object[] { valueStr, getType() }
		        );
			}
		}

		/**
		 * implements lessThan operator for Calendar objects. 
		 *
		 * @param  lhs left hand side operand, should be correct type
		 * @param  rhs right hand side operand, should be correct type
		 *
		 * @returns result of <lhs> < <rhs>
		 */
		public boolean lessThan (Object lhs, Object rhs) {
			// Compares instants in epoch milliseconds, so the two calendars' time zones do not
			// matter. For example, 10:00Z and 11:00+01:00 are equal: lessThan gives false and
			// lessThanOrEqual gives true. A non-Calendar operand causes a ClassCastException.
			return ((Calendar)lhs).getTime().getTime() < ((Calendar)rhs).getTime().getTime();
		}


		/**
		 * implements lessThanOrEqual operator for Calendar objects. 
		 *
		 * @param  lhs left hand side operand, should be correct type
		 * @param  rhs right hand side operand, should be correct type
		 *
		 * @returns result of <lhs> =< <rhs>
		 */
		public boolean lessThanOrEqual (Object lhs, Object rhs) {
			return ((Calendar)lhs).getTime().getTime() <= ((Calendar)rhs).getTime().getTime();
		}

	}


}
