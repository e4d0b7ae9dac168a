package com.jalmedex.serialization.builtin.javautil;

import com.jalmedex.resource.ResourceKey;
import com.jalmedex.serialization.CCDeserializerInput;
import com.jalmedex.serialization.CCSerializerOutput;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.impl.DefaultSerializableFactory;
import com.jalmedex.serialization.xml.XmlReader;
import com.jalmedex.serialization.xml.XmlWriter;
import com.jalmedex.utils.BasicLocation;
import com.jalmedex.utils.assertion.Assert;

import java.lang.reflect.Modifier;
import java.util.Iterator;

import javax.xml.namespace.QName;

/**
 * Serialization factory that handles {@link java.util.Collection} types
 * to/from XML elements.
 * <p>
 * This factory is an abstract class that should be extended by sub-classes
 * that create the actual implementation behaviour for a seperate collection
 * type.
 * <p>
 * Example XML Element:
 * <pre>
 * &lt;jalmedex:itemList jalmedex:type="jalmedex:List"&gt;
 * &nbsp;  &lt;item&gt;Alpha&lt;/item&gt;
 * &nbsp;  &lt;item&gt;Beta&lt;/item&gt;
 * &nbsp;  &lt;item&gt;Gamma&lt;/item&gt;
 * &lt;/jalmedex:itemList&gt;
 * </pre>
 *
 */
public abstract class CollectionSerializationFactory extends DefaultSerializableFactory {

    /**
     * Default qname for items within collections.
     */
    public static final QName QNAME_ITEM = new QName("item");

    /**
     * Created when the requested class is null, an interface, abstract, or fails to construct.
     */
    private final Class defaultClass;
    private final QName itemName;

    /**
     * Construct a factory instance that uses
     * the {@link #QNAME_ITEM} element name as
     * the item name of items within the collection.
     * @see     #CollectionSerializationFactory(Class, Class, QName, QName)
     * @param       aInterfaceClass The interface of the collection type this
     *                              factory will manage.
     * @param       aDefaultClass   The default implementation to use if
     *                              an implementation of the collection
     *                              is not explicitly declared.
     * @param       aXmlType        The schema QName that maps to this collection
     *                              type.  Note the specified QName will become
     *                              the type name in the schema, and that the items
     *                              within the collection will be given the default
     *                              QName {@link #QNAME_ITEM}.
     */
    public CollectionSerializationFactory(Class aInterfaceClass, Class aDefaultClass, QName aXmlType) {
        this(aInterfaceClass, aDefaultClass, aXmlType, QNAME_ITEM);
    }

    /**
     * Construct a factory instance that uses
     * the specified QName as the name
     * to use for items within the collection.
     * @param       aInterfaceClass     The interface of the collection type this
     *                                  factory will manage.
     * @param       aDefaultClass       The default implementation to use if
     *                                  an implementation of the collection
     *                                  is not explicitly declared.
     * @param       aXmlType            The schema QName that maps to this collection
     *                                  type.
     * @param       itemName            The QName of items within the collection.
     */
    public CollectionSerializationFactory(Class aInterfaceClass, Class aDefaultClass, QName aXmlType, QName itemName) {
        Assert.PreCondition(aInterfaceClass != null, "must define collection interface");
        Assert.PreCondition(aDefaultClass != null, "must define collection default");
        Assert.PreCondition(aXmlType != null, "must define collection xml type");
        Assert.PreCondition(itemName != null, "must define item name for collection schema type");

        defaultClass = aDefaultClass;
        this.itemName = itemName;
        // Registers the interface as the handled Java class, with aXmlType as its schema type.
        init(aInterfaceClass, aXmlType, null);
    }


    /**{@inheritDoc}
     */
    public void serialize(Object value, CCSerializerOutput output) throws SerializationException {
        XmlWriter writer = (XmlWriter) output;
        // getIterator must not return null; an empty collection writes no item elements.
        Iterator iter = getIterator(value);
        while (iter.hasNext()) {
            // Every item is written under the same itemName, in iterator order.
            writer.writeElement(itemName, iter.next());
        }
    }

    /* (non-Javadoc)
     * @see com.jalmedex.serialization.CCSerializableFactory#deserialize(java.lang.Object, java.lang.Class, com.jalmedex.serialization.CCDeserializerInput)
     */
    public Object deserialize(Object value, Class cls, CCDeserializerInput input) throws SerializationException {
        // Use the requested class if it is a concrete collection of the handled type.
        Object result = null;
        Class colClass = getJavaClass();
        // The requested class is used only when it is a concrete subtype of the handled interface.
        if (cls != null && colClass.isAssignableFrom(cls) && !cls.isInterface() && !Modifier.isAbstract(cls.getModifiers())) {
            try {
                // Throwable is caught, so even an Error from constructing cls falls back to
                // defaultClass.
                result = cls.newInstance();
            } catch (Throwable e) {
                //cls may not be instantiatable
            }
        }

        if (result == null) {
            try {
                // Unlike cls, failure to build the default class is fatal.
                result = defaultClass.newInstance();
            } catch (Exception e) {
                throw new SerializationException(
                        new ResourceKey("serialization.collection.instantiation"),
                        new Object[]{defaultClass, e.getMessage()},
                        new BasicLocation(((XmlReader)input).getLocation()));
            }
        }

        XmlReader reader = (XmlReader) input;
        // Child element names are not checked against itemName; every child is read as an item and
        // handed to addItem in document order.
        QName name = reader.enterElement();
        while (name != null) {
            Object item = reader.readObject(null, (Class) null, null);
            addItem(result, item);

            name = reader.nextSibling();
        }
        reader.leaveElement();
        return result;
    }

    /* (non-Javadoc)
     * @see com.jalmedex.serialization.CCSerializableFactory#canHandleClass(java.lang.Class)
     */
    public boolean canHandleClass(Class checkClass) {
        // Accepts the handled interface and every class that implements or extends it.
        return checkClass != null && getJavaClass().isAssignableFrom(checkClass);
    }

    /**
     * Add an item to the collection.
     *
     * @param       collection          The collection to add the item to.
     * @param       item                The item to add to the collection.
     */
    public abstract void addItem(Object collection, Object item);

    /**
     * Get an iterator over the collection.
     * <p>
     * WARNING: Note that a valid iterator should be returned
     * even if there are no items in the collection.
     * @param       value               The collection to retrieve
     *                                  the iterator for.
     * @return      An iterator over the collection.  Never null.
     */
    public abstract Iterator getIterator(Object value);
}
