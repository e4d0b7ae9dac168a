package com.jalmedex.serialization.builtin.axis;

import com.jalmedex.serialization.builtin.javautil.MapSerializationFactory;

import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;

/**
 * An extension of {@link com.jalmedex.serialization.builtin.javautil.MapSerializationFactory} that deals with
 * the Java Map mapping used by the Apache Axis project.
 */
public class AxisMapSerializationFactory extends MapSerializationFactory {
    private static final long serialVersionUID = 1549790598925911262L;
    
    /**
     * The Axis map type.
     */
    public static final QName TYPE_AXISMAP = new QName(AxisInteropConstants.NS_AXIS, "Map");

    /**
     * The name of <em>key</em> elements in the Map representation.
     */
    public static final QName KEY_NAME = new QName("key");
    
    /**
     * The name of <em>value</em> elements in the Map representation.
     */
    public static final QName VALUE_NAME = new QName("value"); 
    
    /**
     * The name of the <em>item</em> elements.
     */
    public static final QName ITEM_NAME = new QName("item");
    
    /**
     * The default constructor.
     */
    public AxisMapSerializationFactory() {
        this(Map.class, HashMap.class, TYPE_AXISMAP);
    }

    /**
     * Install the serializable factory.
     * 
     * @param intf the interface implemented by the map classes
     * @param impl the implementation class for maps.
     * @param xmlType the xml type
     */
    public AxisMapSerializationFactory(Class intf, Class impl, QName xmlType) {
        // Items, keys and values all use the unqualified names item, key and value.
        super(intf, impl, xmlType, ITEM_NAME, KEY_NAME, VALUE_NAME);
    }  
}
