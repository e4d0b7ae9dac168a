/*
 * Maps XSD type QNames to SchemaType objects and keeps one shared global registry, which is filled
 * with the built-in XSD simple types when the class is first loaded. Other registries hold their
 * own types and fall back to the global one in getType when a name is missing locally, so a local
 * type shadows a built-in of the same name. Each registry also owns a SchemaManager, which is
 * created fresh when none is passed in. The static block relies on globalRegistry already being
 * assigned, so it must stay below that field's declaration.
 */
package com.jalmedex.serialization.schema;

import com.jalmedex.resource.ResourceKey;
import com.jalmedex.serialization.CCSerializerOutput;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.schema.constraints.BoundsConstraint;
import com.jalmedex.serialization.schema.xsd.BigDecimalBoundsConstraint;
import com.jalmedex.serialization.schema.xsd.BigIntegerBoundsConstraint;
import com.jalmedex.serialization.schema.xsd.BinarySimpleType;
import com.jalmedex.serialization.schema.xsd.BuiltinSchemaSimpleType;
import com.jalmedex.serialization.schema.xsd.DoubleBoundsConstraint;
import com.jalmedex.serialization.schema.xsd.NumericSchemaSimpleType;
import com.jalmedex.serialization.schema.xsd.QNameType;
import com.jalmedex.serialization.schema.xsd.SchemaAnySimpleType;
import com.jalmedex.serialization.schema.xsd.SchemaDateTimeType;
import com.jalmedex.serialization.xml.XmlWriter;
import com.jalmedex.utils.collections.CollectionsFactory;
import com.jalmedex.xml.schema.SchemaConstants;
import com.jalmedex.xml.schema.som.SchemaManager;
import com.jalmedex.xml.schema.types.Base64Binary;
import com.jalmedex.xml.schema.types.CCDate;
import com.jalmedex.xml.schema.types.CCTime;
import com.jalmedex.xml.schema.types.HexBinary;
import com.jalmedex.xml.utils.XmlUtils;

import java.math.BigInteger;
import java.util.Map;

import javax.xml.namespace.QName;

/**
 * Holds all the SchemaTypes. Provides methods to lookup types.
 * This can be also contain user definded types.
 */
public class SchemaRegistry {

  /**
   * Read once at class load through Boolean.getBoolean, so it is true only when the system
   * property serialize.string.cdata equals true (ignoring case) before this class loads. Later
   * changes to the property have no effect.
   */
  private static final boolean USE_CDATA = Boolean.getBoolean("serialize.string.cdata");

  /**
   * Built with a null SchemaManager, so the constructor gives it a new SchemaManager instance.
   * Static initializers run in textual order, which is why the registration block below sees this
   * field already set.
   */
  private static final SchemaRegistry globalRegistry = new SchemaRegistry(null);

  /**
   * Keyed by each type's QName from getName. addType replaces any earlier type stored under the
   * same name.
   */
  private Map schemaTypeMap = CollectionsFactory.createMap(89);

  private final SchemaManager schemaManager;

  static {
    // Registers the built-in types into globalRegistry, and each type is also given globalRegistry
    // as its owner.
    try {

      globalRegistry.addType(new SchemaAnySimpleType(globalRegistry));
     
      globalRegistry.addType
        (new BuiltinSchemaSimpleType(globalRegistry, 
                                     SchemaConstants.TYPE_BOOLEAN,
                                     Boolean.class,
                                     null,
                                     null));
      // Byte values are bounded by the Long values -128 and 127. The trailing array lists the
      // wider types short, int, long, integer and decimal.
      globalRegistry.addType
        (new NumericSchemaSimpleType
         (globalRegistry, 
          SchemaConstants.TYPE_BYTE,
          java.lang.Byte.class,
          null,
          new java.lang.Long(java.lang.Byte.MIN_VALUE),
          new java.lang.Long(java.lang.Byte.MAX_VALUE),
          new QName[] { SchemaConstants.TYPE_SHORT,
                        SchemaConstants.TYPE_INT,
                        SchemaConstants.TYPE_LONG,
                        SchemaConstants.TYPE_INTEGER,
                        SchemaConstants.TYPE_DECIMAL }));
      globalRegistry.addType
        (new SchemaDateTimeType(globalRegistry,
                                null,
                                null));
      // The empty {} bodies here and for time create anonymous subclasses with no overrides. Date
      // maps to CCDate and time maps to CCTime.
      globalRegistry.addType
        (new SchemaDateTimeType(globalRegistry,
                                SchemaConstants.TYPE_DATE,
                                CCDate.class,
                                null,
                                null) {});
      globalRegistry.addType
        (new SchemaDateTimeType(globalRegistry,
                                SchemaConstants.TYPE_TIME,
                                CCTime.class,
                                null,
                                null) {});
      
      globalRegistry.addType
        (new NumericSchemaSimpleType
         (globalRegistry,
          SchemaConstants.TYPE_DECIMAL,
          java.math.BigDecimal.class,
          null,
          null,
          null,
          null) {
           // Overrides the no-argument form so that decimal gets a BigDecimalBoundsConstraint
           // whose minimum and maximum are both null.
           public BoundsConstraint createBoundsConstraint() {
             return  new BigDecimalBoundsConstraint(getXmlType(), null, null);
           }
         });
        // Bounds run from -Double.MAX_VALUE to Double.MAX_VALUE, the most negative and most
        // positive finite doubles. Double.MIN_VALUE is the smallest positive double, so it would
        // not work as the lower limit.
        globalRegistry.addType
        (new NumericSchemaSimpleType
         (globalRegistry, 
          SchemaConstants.TYPE_DOUBLE,
          java.lang.Double.class,
          null,
          new Double(-Double.MAX_VALUE),
          new Double(Double.MAX_VALUE),
          null) { 
                protected BoundsConstraint createBoundsConstraint
                  (QName xmlType, Object min, Object max) {
                  
                  // The casts succeed because the bounds passed to the constructor above are
                  // Double objects.
                  return new DoubleBoundsConstraint
                  (xmlType, (Double)min, (Double) max);
           }});


      // Float bounds are stored as Double values widened from Float.MAX_VALUE, so the same
      // DoubleBoundsConstraint and Double casts serve both float and double.
      globalRegistry.addType
        (new NumericSchemaSimpleType
         (globalRegistry, 
          SchemaConstants.TYPE_FLOAT,
          java.lang.Float.class,
          null,
          new Double(-Float.MAX_VALUE),
          new Double(Float.MAX_VALUE),
          null) { 
                protected BoundsConstraint createBoundsConstraint
                  (QName xmlType, Object min, Object max) {

          return new DoubleBoundsConstraint
            (xmlType, (Double)min, (Double) max);
        }});

      globalRegistry.addType
        (new NumericSchemaSimpleType
         (globalRegistry,
          SchemaConstants.TYPE_INTEGER,
          java.math.BigInteger.class,
          null,
          null,
          null,
          new QName[] { SchemaConstants.TYPE_DECIMAL }) {

            protected BoundsConstraint createBoundsConstraint
            (QName xmlType, Object min, Object max) {
             
              // Ignores the min and max arguments and passes null bounds, so xsd:integer is given
              // no minimum or maximum.
              return new BigIntegerBoundsConstraint(getXmlType(), null, null);
            }
          });

      // int, long and short follow the byte pattern: the Java class, a Long minimum and maximum
      // taken from the matching wrapper constants, then the list of wider types.
      globalRegistry.addType
        (new NumericSchemaSimpleType
         (globalRegistry, 
          SchemaConstants.TYPE_INT,
          java.lang.Integer.class,
          null,
          new java.lang.Long(java.lang.Integer.MIN_VALUE),
          new java.lang.Long(java.lang.Integer.MAX_VALUE),
          new QName[] { SchemaConstants.TYPE_LONG,
                        SchemaConstants.TYPE_INTEGER,
                        SchemaConstants.TYPE_DECIMAL }));
      globalRegistry.addType
        (new NumericSchemaSimpleType
         (globalRegistry, 
          SchemaConstants.TYPE_LONG,
          java.lang.Long.class,
          null,
          new Long(java.lang.Long.MIN_VALUE),
          new Long(java.lang.Long.MAX_VALUE),
          new QName[] { SchemaConstants.TYPE_INTEGER,
                        SchemaConstants.TYPE_DECIMAL }));
      globalRegistry.addType
        (new NumericSchemaSimpleType
         (globalRegistry, 
          SchemaConstants.TYPE_SHORT,
          java.lang.Short.class,
          null,
          new java.lang.Long(java.lang.Short.MIN_VALUE),
          new java.lang.Long(java.lang.Short.MAX_VALUE),
          new QName[] { SchemaConstants.TYPE_INT,
                        SchemaConstants.TYPE_LONG,
                        SchemaConstants.TYPE_INTEGER,
                        SchemaConstants.TYPE_DECIMAL }));
      globalRegistry.addType
        (new BuiltinSchemaSimpleType
         (globalRegistry, 
          SchemaConstants.TYPE_STRING,
          java.lang.String.class,
          null,
          null) {

        public void serialize(Object obj, CCSerializerOutput output)
          throws SerializationException {

          // With CDATA mode off, strings go through the normal built-in path.
          if(!USE_CDATA) {
            super.serialize(obj, output);
            return;
          }

          // obj must be non-null here, because toString is called on it.
          String str = obj.toString();
          String cleaned = XmlUtils.cleanString(str);
          
          // Only lengths are compared, so a cleaning that changes characters without changing the
          // count still goes through writeString. Example: a 5-character string that cleans to 5
          // characters is written normally, while one that cleans to 4 is wrapped in CDATA.
          if(cleaned.length() == str.length()) {
            output.writeString(str);
            return;
          }

          // Text that cleaning would change is written as a CDATA section
          XmlWriter writer = (XmlWriter) output;
          
          // The cast requires the output to be an XmlWriter, or a ClassCastException is thrown.
          // The original str, not the cleaned one, goes between the CDATA markers.
          writer.writeEscapedText("<![CDATA[" + str + "]]>");
        }
      });

      // unsignedByte uses Short because 0 to 255 (0xFF) does not fit a signed Java byte.
      // unsignedShort below uses Integer for 0 to 65535 for the same reason.
      globalRegistry.addType
        (new NumericSchemaSimpleType
         (globalRegistry, 
          SchemaConstants.TYPE_UNSIGNEDBYTE,
          java.lang.Short.class,
          null,
          new java.lang.Long(0),
          new java.lang.Long(0xFF),
          new QName[] { SchemaConstants.TYPE_UNSIGNEDSHORT,
                        SchemaConstants.TYPE_UNSIGNEDINT,
                        SchemaConstants.TYPE_UNSIGNEDLONG,
                        SchemaConstants.TYPE_NONNEGATIVEINTEGER,
                        SchemaConstants.TYPE_INTEGER,
                        SchemaConstants.TYPE_DECIMAL }));
      // The L suffix on 0xFFFFFFFFL is needed: without it the literal is the int -1, which would
      // put the maximum below the minimum. With it the limit is 4294967295, which needs a Long.
      globalRegistry.addType
        (new NumericSchemaSimpleType
         (globalRegistry,
          SchemaConstants.TYPE_UNSIGNEDINT,
          java.lang.Long.class,
          null,
          new java.lang.Long(0),
          new java.lang.Long(0xFFFFFFFFL),
          new QName[] { SchemaConstants.TYPE_UNSIGNEDLONG,
                        SchemaConstants.TYPE_NONNEGATIVEINTEGER,
                        SchemaConstants.TYPE_INTEGER,
                        SchemaConstants.TYPE_DECIMAL }));

      // 18446744073709551615 is 2^64 - 1, which is beyond Long.MAX_VALUE, so unsignedLong uses
      // BigInteger bounds and a BigIntegerBoundsConstraint. The casts depend on both bounds being
      // BigInteger.
      globalRegistry.addType
        (new NumericSchemaSimpleType
         (globalRegistry,
          SchemaConstants.TYPE_UNSIGNEDLONG,
          java.math.BigInteger.class,
          null,
          BigInteger.ZERO,
          new BigInteger("18446744073709551615"),
          new QName[] { SchemaConstants.TYPE_NONNEGATIVEINTEGER,
                        SchemaConstants.TYPE_INTEGER,
                        SchemaConstants.TYPE_DECIMAL }) {

                protected BoundsConstraint createBoundsConstraint
                  (QName xmlType, Object min, Object max) {

                  return new BigIntegerBoundsConstraint
                           (getXmlType(), (BigInteger) min, (BigInteger) max);
                }
              });
      globalRegistry.addType
        (new NumericSchemaSimpleType
         (globalRegistry,
          SchemaConstants.TYPE_UNSIGNEDSHORT,
          java.lang.Integer.class,
          null,
          new java.lang.Long(0),
          new java.lang.Long(0xFFFF),
          new QName[] { SchemaConstants.TYPE_UNSIGNEDINT,
                        SchemaConstants.TYPE_UNSIGNEDLONG,
                        SchemaConstants.TYPE_NONNEGATIVEINTEGER,
                        SchemaConstants.TYPE_INTEGER,
                        SchemaConstants.TYPE_DECIMAL }));

      globalRegistry.addType
        (new BinarySimpleType(globalRegistry,
                              SchemaConstants.TYPE_BASE64BINARY,
                              Base64Binary.class,
                              null,
                              null));
      globalRegistry.addType
        (new BinarySimpleType(globalRegistry,
                              SchemaConstants.TYPE_HEXBINARY,
                              HexBinary.class,
                              null,
                              null));
      globalRegistry.addType(new QNameType(globalRegistry));
    }
    catch(Exception e) {
      // Any failure aborts class initialization. The InternalError propagates out of the static
      // initializer, and later uses of SchemaRegistry in the same class loader fail with
      // NoClassDefFoundError.
      e.printStackTrace(System.err);
      throw new InternalError("failed registering XSD types");
    }
  }


  public SchemaRegistry(SchemaManager sm) {

    // A null argument gets a new SchemaManager, so callers need not supply one.
    schemaManager = (sm == null) ? SchemaManager.newInstance() : sm;
  }


  public SchemaManager getSchemaManager() {

    return schemaManager;
  }


  public static SchemaRegistry getGlobalRegistry() {

    return globalRegistry;
  }

  
  public SchemaType getType(QName name) {

    SchemaType type = (SchemaType) schemaTypeMap.get(name);

    // Looks in this registry first, then in the global one. The this != globalRegistry check stops
    // the global registry from calling itself endlessly. Returns null when neither registry has
    // the name.
    if(type == null && this != globalRegistry)
      type = getGlobalRegistry().getType(name);

    return type;
  }


  public void addType(SchemaType type)
    throws SchemaException {

    // Types without a name cannot be stored because the map is keyed by name, so they fail with a
    // SchemaException.
    if(type.getName() == null)
      throw new SchemaException
      (new ResourceKey("serialization.schema.registry.anon"));

    // A type added under an existing QName replaces the earlier entry in this registry only; other
    // registries are unaffected.
    schemaTypeMap.put(type.getName(), type);
  }
}
