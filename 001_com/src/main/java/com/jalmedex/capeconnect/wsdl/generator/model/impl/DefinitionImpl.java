/*
 * Holds a WSDL definition's name, target namespace, schema namespace and sorted port types, and
 * sorts the data types its messages use into kinds. Setting port types sorts them and runs every
 * message data type through isDefinedType, which sets the uses* flags. The factory's type list is
 * fetched lazily on the first call to getDefinedTypes, getTypes or any uses* query, and the same
 * check then splits off the types the WSDL must define itself. getMessages gathers messages once
 * from operations with unique messages, drops duplicates and sorts them.
 */
package com.jalmedex.capeconnect.wsdl.generator.model.impl;

import com.jalmedex.capeconnect.wsdl.generator.config.GenerationProperties;
import com.jalmedex.capeconnect.wsdl.generator.model.Definition;
import com.jalmedex.capeconnect.wsdl.generator.model.Message;
import com.jalmedex.capeconnect.wsdl.generator.model.Operation;
import com.jalmedex.capeconnect.wsdl.generator.model.PortType;
import com.jalmedex.capeconnect.wsdl.generator.types.DataType;
import com.jalmedex.capeconnect.wsdl.generator.types.DataTypeFactory;
import com.jalmedex.utils.collections.CollectionsFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An abstract representation of the Definition of a WSDL document or schema.
 * In addition to some abstract definition information such as the namespace
 * this object will also store the information about datatypes used by the
 * WSDL and the "PortTypes" that the WSDL will define.
 */

public class DefinitionImpl
    implements Definition
{
    /**
     * The iterator has no state, so every instance shares it when there is nothing to iterate.
     */
    private static final Iterator EMPTY_ITERATOR = new EmptyIterator();


    // abstract definition details
    private String name;
    private String ns;
    /**
     * Copied from the type factory in setTypeFactory and left unchanged when the factory is null.
     */
    private String schemaNs;

    // data types used by the WSDL
    private DataTypeFactory factory;    // factory these were generated from
    /**
     * Stays null until the first getDefinedTypes call, so it is the flag every lazy accessor tests
     * before loading types.
     */
    private Collection definedTypes;    // types the factory knew about
    private Map definedClasses;         // classes the factory knew about
    /**
     * Only the factory types for which isDefinedType returned false, which are the types the WSDL
     * must declare itself.
     */
    private Collection types;           // types the WSDL actually defines

    // kinds of data types used by the WSDL
    private boolean usesSoapEncTypes;
    /**
     * isDefinedType sets these flags to true and nothing resets them, so each flag records whether
     * any type seen so far was of that kind.
     */
    private boolean usesBuiltInTypes;
    private boolean usesMimeTypes;
    private boolean usesCCStandardTypes;
    private boolean usesCCCollectionTypes;
    private boolean usesCCJavaTypes;

    // all the messages in the WSDL
    private List/*<Message>*/ messages;

    // all the port types in the WSDL
    private List/*<PortType>*/ porttypes;

    // Generation Properties
    private GenerationProperties properties;

    public DefinitionImpl()
    {
        this(null,null,null);
    }

    public DefinitionImpl(
        String name,
        String ns,
        GenerationProperties properties)
    {
        this(name,ns,null,null,properties);
    }

    public DefinitionImpl(
        String name,
        String ns,
        DataTypeFactory types,
        List/*PortType*/ porttypes,
        GenerationProperties properties)
    {
        // Properties must be set before port types, because setPortTypes calls isDefinedType,
        // which reads properties.getUse() when it meets an array type.
        setProperties(properties);
        setName(name);
        setTargetNamespace(ns);
        setTypeFactory(types);
        setPortTypes(porttypes);
    }

    protected void setName(String name)
    {
        this.name = name;
    }

    protected void setTargetNamespace(String ns)
    {
        this.ns = ns;
    }

    protected void setSchemaTargetNamespace(String ns)
    {
        this.schemaNs = ns;
    }

    protected void setTypeFactory(DataTypeFactory factory)
    {
        this.factory = factory;
        if (null != factory)
        {
            setSchemaTargetNamespace(factory.getTargetNamespace());
        }
    }

    protected void setPortTypes(List/*<PortType>*/ porttypes)
    {
        this.porttypes = porttypes;
        // Clearing the cached message list makes getMessages rebuild it from the new port types.
        this.messages = null;

        if (null != porttypes)
        {
            // Sorts the caller's list in place, so its PortType elements must be mutually
            // comparable, and getPortTypes then returns them in this order.
            Collections.sort(porttypes);

            // record which kinds of data types the messages use
            for (int i = 0; i < porttypes.size(); i++)
            {
                Operation[] ops = ((PortType)porttypes.get(i)).getOperations();
                if (null != ops)
                {
                    for (int j = 0; j < ops.length; j++)
                    {
                        Message[] msgs = ops[j].getMessages();
                        if (null != msgs)
                        {
                            for (int k = 0; k < msgs.length; k++)
                            {
                                DataType[] types = msgs[k].getDataTypes();
                                for (int l = 0; l < types.length; l++)
                                {
                                    // The result is ignored. The call only sets the uses* flags,
                                    // so they cover message types even before getDefinedTypes has
                                    // run.
                                    isDefinedType(types[l]);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    protected void setProperties(GenerationProperties properties)
    {
        this.properties = properties;
    }

    public String getName()
    {
        return name;
    }

    public String getTargetNamespace()
    {
        return ns;
    }

    public String getSchemaTargetNamespace()
    {
        return schemaNs;
    }

    public GenerationProperties getProperties(){
        return properties;
    }


    public Collection getDefinedTypes()
    {
        // On the first call this fetches the factory's types and filters them into types. The
        // method returns that filtered collection, the same one getTypes returns.
        if (definedTypes == null)
        {
            this.definedTypes = factory.getDefinedTypes();
            setTypes(definedTypes);
        }
        return types;
    }

    public Collection getTypes()
    {
        if (definedTypes == null)
        {
            getDefinedTypes();
        }
        return types;
    }

    public Map getDefinedClasses()
    {
        if (definedClasses == null)
        {
            // The map is built once, with only the classes whose DataType isDefinedType rejects.
            // Each check may also set uses* flags.
            definedClasses = CollectionsFactory.createMap(31);
            // fill it in
            Map map = factory.getDataTypeClassMap();
            for (Iterator iter = map.keySet().iterator(); iter.hasNext();)
            {
                Object cls = iter.next();
                DataType type = (DataType)map.get(cls);
                if (!isDefinedType(type))
                {
                    definedClasses.put(cls, type);
                }
            }
        }
        return definedClasses;
    }


    public boolean usesSoapEncTypes()
    {
        // Loading the factory types first makes each uses* flag reflect those types as well as the
        // message types.
        if (definedTypes == null) getDefinedTypes();
        return usesSoapEncTypes;
    }

    public boolean usesBuiltInTypes()
    {
        if (definedTypes == null) getDefinedTypes();
        return usesBuiltInTypes;
    }

    public boolean usesMimeTypes()
    {
        if (definedTypes == null) getDefinedTypes();
        return usesMimeTypes;
    }

    public boolean usesCCStandardTypes()
    {
        if (definedTypes == null) getDefinedTypes();
        return usesCCStandardTypes;
    }

    public boolean usesCCJavaTypes()
    {
        if (definedTypes == null) getDefinedTypes();
        return usesCCJavaTypes;
    }

    public boolean usesCCCollectionTypes()
    {
        if (definedTypes == null) getDefinedTypes();
        return usesCCCollectionTypes;
    }

    private void setTypes(Collection definedtypes)
    {
        // A null collection leaves types null, so getTypes returns null, and definedTypes stays
        // null, so the fetch is repeated on the next call.
        if (definedtypes == null) return; //early exit
        types = new ArrayList(definedtypes.size());
        for (Iterator definedlist = definedtypes.iterator();definedlist.hasNext();)
        {
            final DataType type = (DataType)definedlist.next();

            if (!isDefinedType(type))
            {
                types.add(type);
            }
        }
    }

    /**
     * Returns true for types the WSDL need not define: mime types, and defined types that are
     * built in, standard or standard collections. An array under encoded use sets usesSoapEncTypes
     * but still returns false unless another test matches.
     */
    private boolean isDefinedType(DataType type)
    {
        boolean istype = false;

        // Calling equals on the literal keeps a null use value from throwing.
        if (type.isArray() && "encoded".equals(properties.getUse()))
        {
            usesSoapEncTypes = true;
        }

        if (type.isMime())
        {
            usesMimeTypes = true;
            istype = true;
        }

        if (type.isDefined())
        {
            if (type.isBuiltIn())
            {
                usesBuiltInTypes = true;
                istype = true;
            }
            if (type.isCCStandardType())
            {
                usesCCStandardTypes = true;
                istype = true;
            }
            if (type.isCCStandardCollectionType())
            {
                usesCCCollectionTypes = true;
                istype = true;
            }
        }

        return istype;
    }

    public Iterator getMessages()
    {
        if (null == messages)
        {
            if (null==porttypes || porttypes.size()==0)
            {
                // This result is not cached, so later calls check the port types again.
                return EMPTY_ITERATOR;
            }

            // initial capacity sized from the number of port types
            Set/*<Message>*/ messageSet = new HashSet(porttypes.size() * 5 * 3);
            // With 4 port types, for example, the set starts with capacity 60.
            for (int i = 0; i < porttypes.size(); i++)
            {
                Operation[] ops = ((PortType)porttypes.get(i)).getOperations();
                for (int j = 0; null != ops && j < ops.length; j++)
                {
                    // Operations whose hasUniqueMessages is false add none of their messages, and
                    // the set keeps a message only once under Message equals and hashCode.
                    if (ops[j].hasUniqueMessages())
                    {
                        Message[] msgs = ops[j].getMessages();
                        for (int k = 0; null != msgs && k < msgs.length; k++)
                        {
                            messageSet.add(msgs[k]);
                        }
                    }
                }
            }
            messages = new ArrayList(messageSet);
            // Sorting needs Message to be Comparable and gives a fixed order that does not depend
            // on hash order.
            Collections.sort(messages);
        }
        return messages.iterator();
    }

    public Iterator getPortTypes()
    {
        // Null port types give the empty iterator, as getPortTypesCount gives 0.
        return porttypes == null? EMPTY_ITERATOR : porttypes.iterator();
    }

    public int getPortTypesCount()
    {
        return porttypes == null? 0 : porttypes.size();
    }

    public int compareTo(Object o)
    {
        // Both names must be non-null, or String.compareTo throws.
        return getName().compareTo(((Definition)o).getName());
    }



    // Empty Iterator Implementation

    private static class EmptyIterator implements Iterator
    {
        /**
         * Always false, so loops over getPortTypes or getMessages end at once when nothing is
         * stored.
         */
        public boolean hasNext()
        {
            return false;
        }
        public Object next()
        {
            return null;
        }
        public void remove()
        {
            throw new UnsupportedOperationException("remove is not supported");
        }
    }

}
