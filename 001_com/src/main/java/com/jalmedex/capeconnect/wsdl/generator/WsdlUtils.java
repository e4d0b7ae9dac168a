/*
 * Static helpers for the generator: a BeanInfo check on classes, the prefixed schema type name of
 * a DataType, a depth-first walk over a DataType graph driven by a callback and safe against
 * cycles, and a search among a DOM element's children.
 */
package com.jalmedex.capeconnect.wsdl.generator;

import com.jalmedex.capeconnect.wsdl.generator.types.DataType;
import com.jalmedex.capeconnect.wsdl.generator.types.DataTypeField;
import com.jalmedex.xml.utils.DOMUtils;

import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.Element;

public class WsdlUtils {
    public static boolean isJavaBean(Class cls) {
        // getClassLoader returns null for bootstrap classes such as java.lang.String; the
        // NullPointerException that loadClass then throws is caught, so the result is false.
        ClassLoader cl = cls.getClassLoader();
        Class beanInfo = null;
        try {
            // The result is true only when a class named cls plus BeanInfo loads through the same
            // loader; any Throwable leaves beanInfo null.
            beanInfo = cl.loadClass(cls.getName() + "BeanInfo");
        } catch (Throwable t) {
            // just catch here...
        }
        return beanInfo != null;
    }

    /**
     * @return The schema datatype name (including namespace prefix) of the
     * given datatype.
     */
    public static String generatePartTypeName(DataType dataType, boolean wsiAttachmentAllowed) {
        String schemaName = dataType.getSchemaName();

        // This is checked first, so a MIME type gets swa:swaRef even if it is also built-in;
        // otherwise built-in int gives xsd:int, and a type matching no check gets xsd1:.
        if (wsiAttachmentAllowed && dataType.isMime()) {
            return WsdlGenConfig.SWAREF_TYPE_VALUE;
        }
        
        String xsdName = null;
        if ( dataType.isBuiltIn() ) {
            xsdName = WsdlGenConfig.XSD_IDENTIFIER + schemaName;
        } else if ( dataType.isCCStandardType() ) {
            xsdName = WsdlGenConfig.CC_STD_TYPES_IDENTIFIER + schemaName;
        } else if ( dataType.isCCStandardCollectionType() ) {
            xsdName = WsdlGenConfig.CC_COL_TYPES_IDENTIFIER + schemaName;
        } else {
            xsdName = WsdlGenConfig.XSD1_IDENTIFIER + schemaName;
        }
                
        return xsdName;
    }
   
    /**
     * Interface used by various
     * areas of the generator.
     */
    public static interface DataTypeCallback {
        
        /**
         * @return true to continue visiting (if any) fields
         * of this type, or false otherwise.
         */
        public boolean visitType( DataType type );
    }

    /**
     * Each call starts with a fresh seen set, and the walk's result is dropped.
     */
    public static void traverseType( DataType type, DataTypeCallback callback ) {
        traverseType( type, callback, new HashSet() );
    }
    
    private static boolean traverseType( DataType type, 
                                        DataTypeCallback callback,
                                        Set seen ) 
    {
        if ( type == null ) {
            return true;
        }
        
        // A type is marked before it is visited, so a type with a field of its own type is visited
        // once; what counts as the same type depends on DataType equals and hashCode.
        if ( seen.contains( type ) ) {
            return true;
        }
        seen.add( type );

        // A false from the callback goes back up through every recursive level, ending the whole
        // walk and not only this type's fields.
        if ( !callback.visitType( type ) ) {
            return false;
        }
        
        // For an array only the component type is walked, not the array's fields.
        if ( type.isArray() ) {
            return traverseType( type.getComponentDataType(), callback, seen );
        } else {
            DataTypeField[] fields = type.getFields();
            if ( fields != null && fields.length > 0 ) {
                for ( int i = 0; i < fields.length; ++i ) {
                    if ( !traverseType( fields[i].getType(), callback, seen ) ) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Check if the given parent element contains a child
     * element with the given name and optionally the given
     * attribute.
     */
    public static boolean containsElement( Element parent, String elementName, 
                                           String attrName, String attrValue ) 
    {
        if ( parent == null ) {
            return false;
        }
        Element elem = DOMUtils.getFirstChildElement( parent );
        while ( elem != null ) {
            // Only direct child elements are searched; a null elementName matches any child, a
            // null attrName skips the attribute test, and a null attrValue never matches.
            if ( elementName == null || elementName.equals( elem.getNodeName() ) ) {
                if (  attrName == null ) {
                    return true;
                } else {
                    if ( elem.getAttribute( attrName ).equals( attrValue ) ) {
                        return true;
                    }
                }
            }
            elem = DOMUtils.getNextSiblingElement( elem );
        }
        return false;
    }
}
