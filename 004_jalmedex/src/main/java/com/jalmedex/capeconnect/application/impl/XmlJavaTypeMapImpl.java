package com.jalmedex.capeconnect.application.impl;

import com.jalmedex.capeconnect.application.metadata.XmlJavaTypeMap;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.serialization.CCTypeMapping;
import com.jalmedex.utils.I18NHelper;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.xml.namespace.QName;
import javax.xml.rpc.encoding.TypeMapping;

/**
 * XmlJavaTypeMapImpl class maps a QName to a given class. It is used to delegate 
 * getting the Java class for a given XML type (qname).
 */ 

public class XmlJavaTypeMapImpl implements XmlJavaTypeMap {
  
  /**
   * The logger is keyed on the interface class, not on this implementation.
   */
  private static final Logger logger = LogControl.getLogger(XmlJavaTypeMap.class);
  private static  final I18NHelper resources = I18NHelper.getInstance(XmlJavaTypeMapImpl.class);
  
  private CCTypeMapping registry;
  private Set failedLookups;
  
  public XmlJavaTypeMapImpl(TypeMapping aRegistry) {
    // Starts as the shared immutable empty set, so no HashSet is allocated unless a lookup fails.
    failedLookups = Collections.EMPTY_SET;
    // Throws ClassCastException if the registry is not a CCTypeMapping.
    registry = (CCTypeMapping)aRegistry;
  }

  /* (non-Javadoc)
   * @see com.jalmedex.capeconnect.application.metadata.XmlJavaTypeMap#getJavaType(javax.xml.namespace.QName)
   */
  public Class getJavaType(QName anXmlType) {
    CCTypeMapping.Entry entry = registry.getTypeEntry(anXmlType);
    if (entry == null) {
      // Unmapped XML types resolve to Object rather than null, so callers always get a class.
      Class answer = Object.class;
      if (logger.isDebugEnabled()) {
        logger.warning(resources.msg("typemap.warning.using_default_type_map", anXmlType, answer.getName()));
      }
      // Remember each unmapped type so it is only reported once
      if (!failedLookups.contains(anXmlType)) {
        if (logger.isDebugEnabled()) {
          logger.debug(resources.msg("typemap.warning.no_type_map", anXmlType));
        }
        // The empty set cannot be added to, so it is swapped for a HashSet on first use; the
        // identity check matches the constant set in the constructor.
        if (failedLookups == Collections.EMPTY_SET) {
          failedLookups = new HashSet();
        }
        failedLookups.add(anXmlType);
      }
      return answer;
    }
    else {
      return entry.getJavaClass();
    }
  }

}
