package com.jalmedex.serialization.builtin.javautil;

import com.jalmedex.serialization.CCDeserializerInput;
import com.jalmedex.serialization.CCSerializerOutput;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.serialization.impl.DefaultSerializableFactory;
import com.jalmedex.serialization.xml.XmlReader;
import com.jalmedex.serialization.xml.XmlWriter;
import com.jalmedex.utils.assertion.Assert;

import java.lang.reflect.Modifier;
import java.util.Iterator;

import javax.xml.namespace.QName;

/**
 * An abstract base class to simplify {@link java.util.Collection} marshalling/unmarshalling.
 * 
 */
public abstract class CollectionSerializationFactory extends DefaultSerializableFactory {
    /**
     * Element name written for every member; deserialize reads the children without checking their
     * names.
     */
    public static final QName QNAME_ITEM = new QName(null, "item");

    private final Class defaultClass;

    /**
     * Default constructor
     * @param aInterfaceClass the java.util.Collection who's interface can be used to instantiate an object [required]
     * @param aDefaultClass the java.util.Collection who instance should be used for the default implementation of the collection Java type [required]
     * @param aXmlType the XML definition (namespace and type) for this collection [required]
     */
    public CollectionSerializationFactory(Class aInterfaceClass, Class aDefaultClass, QName aXmlType) {
        Assert.PreCondition(aInterfaceClass!=null,"must define collection interface");
        Assert.PreCondition(aDefaultClass!=null,"must define collection default");
        Assert.PreCondition(aXmlType!=null,"must define collection xml type");
        // Used when the requested class is null, abstract, an interface, or cannot be created with
        // its no-argument constructor.
        defaultClass = aDefaultClass;
        init(aInterfaceClass,aXmlType,null);
    }

    /**
     * @see SerializableFactory#serialize(java.lang.Object,CCSerializerOutput)
     */
    public void serialize(Object obj, CCSerializerOutput output) throws SerializationException {
        XmlWriter writer = (XmlWriter)output;
        Iterator iter = getIterator(obj);
        while(iter.hasNext()) {
            // Items are written in the iterator's order; deserialize adds them back in document
            // order.
            writer.writeElement(QNAME_ITEM,iter.next());
        } // end of while
    }

    /**
     * @see SerializableFactory#deserialize(java.lang.Object,java.lang.Class,CCDeserializerInput)
     */
    public Object deserialize(Object result, Class requestedClass, CCDeserializerInput input) throws SerializationException {
        Object newObj = null;
        Class colClass = getJavaClass();
        // The requested class is only instantiated when it is a subtype of the handled interface.
        if(requestedClass!=null && colClass.isAssignableFrom(requestedClass)) {
            if((requestedClass.isInterface() )|| (Modifier.isAbstract(requestedClass.getModifiers()))) {
                // can't create an object
            } else {
                try {
                    // Any Throwable, including errors thrown by the constructor, is swallowed so
                    // the default class is tried.
                    newObj = requestedClass.newInstance();
                } catch(Throwable th) {
                    // fall back to the default class below
                } // end of try-catch
            } // end of if-else
        } // end of if

        if(newObj==null) {
            try {
                newObj = defaultClass.newInstance();
            } catch(Exception exc) {
                // The cause is not attached, so only the class name reaches the caller.
                throw new SerializationException("failed to create collection instance of "+defaultClass);
            } // end of try-catch
        } // end of if

        XmlReader reader = (XmlReader)input;
        // Each child is read as one item; a null name ends the loop and leaveElement then returns
        // to the parent level.
        for(QName subElementName=reader.enterElement();subElementName!=null;) {
            Object item = reader.readObject(null,null,null);
            addItem(newObj,item);
            subElementName = reader.nextSibling();
        } // end of for
        reader.leaveElement();

        return newObj;
    }

    /**
     * @see SerializableFactory#canHandleClass(Class)
     */
    public boolean canHandleClass(Class javaClass) {
        return javaClass!=null && getJavaClass().isAssignableFrom(javaClass);
    }

    /**
     * Obtain an iterator for the Collection instance.
     * @param obj the collection instance
     * @return a java style iterator ({@link java.util.Iterator}) on the collection instance
     */
    public abstract Iterator getIterator(Object obj);

    /**
     * Add a new item to the collection instance
     * @param collection the collection to which the item is to be added
     * @param item the new item
     */
    public abstract void addItem(Object collection, Object item);

}
