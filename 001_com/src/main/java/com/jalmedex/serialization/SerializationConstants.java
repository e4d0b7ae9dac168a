package com.jalmedex.serialization;

import java.util.Arrays;
import java.util.List;

import javax.xml.namespace.QName;

public interface SerializationConstants
{
  /**
   * Serialization mechanism type of the Cape Clear DOM serialization.
   */
  String CC_SERIALIZATION = "cc-dom-mech";

  /**
   * Arrays.asList returns a fixed-size list, so add or remove throws; CC_SERIALIZATION is its only
   * entry.
   */
  List DEFAULT_SUPPORTED_MECHTYPES = Arrays.asList(new String[] { CC_SERIALIZATION });

  /**
   * Namespace of schema the types are defined in.
   */
  String JALMEDEX_TYPES_SCHEMA_NAMESPACE = "http://schemas.capescience.com/ext-types/jalmedex-types.xsd";

  /**
   * Namespace for collection types schema, containing List, Set, Map.
   */
  String JALMEDEX_COLLECTION_TYPES_SCHEMA_NAMESPACE = "http://schemas.capescience.com/ext-types/jalmedex-collection-types.xsd";

  /**
   * Namespace for corba types schema.
   */
  String JALMEDEX_CORBA_TYPES_SCHEMA_NAMESPACE = "http://schemas.capescience.com/ext-types/jalmedex-corba-types.xsd";

  /**
   * The collection QNames share the collection namespace, while the char and DOM types use the
   * types namespace.
   */
  QName JALMEDEX_LIST_TYPE = new QName(JALMEDEX_COLLECTION_TYPES_SCHEMA_NAMESPACE, "List");

  QName JALMEDEX_SET_TYPE = new QName(JALMEDEX_COLLECTION_TYPES_SCHEMA_NAMESPACE, "Set");

  QName JALMEDEX_MAP_TYPE = new QName(JALMEDEX_COLLECTION_TYPES_SCHEMA_NAMESPACE, "Map");

  QName JALMEDEX_PROPERTIES_TYPE = new QName(JALMEDEX_COLLECTION_TYPES_SCHEMA_NAMESPACE, "Properties");

  QName JALMEDEX_CHAR_TYPE = new QName(JALMEDEX_TYPES_SCHEMA_NAMESPACE, "char");

  QName JALMEDEX_DOMDOCUMENT_TYPE = new QName(JALMEDEX_TYPES_SCHEMA_NAMESPACE, "DOMDocument");

  QName JALMEDEX_DOMELEMENT_TYPE = new QName(JALMEDEX_TYPES_SCHEMA_NAMESPACE, "DOMElement");

  /**
   * Appended by makeAnonTypeName, e.g. element "order" gives type "order_AnonType".
   */
  String ANON_TYPE_SUFFIX = "_AnonType";
}
