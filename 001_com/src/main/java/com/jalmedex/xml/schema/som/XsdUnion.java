package com.jalmedex.xml.schema.som;

import com.jalmedex.resource.ResourceKey;
import com.jalmedex.utils.BasicLocation;
import com.jalmedex.xml.schema.SchemaConstants;
import com.jalmedex.xml.schema.SchemaValidityException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.xml.namespace.QName;

/**
 * Represents the &lt;union> element in schema.
 * 
 */
public class XsdUnion extends Annotated
    implements Capabilities.TypeListCapable, Capabilities.SimpleTypeCapable
{
    /**
     * Both lists start as the shared immutable Collections.EMPTY_LIST. Mutators test for it by
     * identity and swap in an ArrayList before the first add, so a union that is never changed
     * allocates nothing.
     */
    private List memberTypeList = Collections.EMPTY_LIST;
    private List simpleTypeList = Collections.EMPTY_LIST;

//-----------------------------------------------------------------------------
// Bit mask constants for content allow method
//-----------------------------------------------------------------------------

    /** Content allow mask for &lt;union> */
    public static final long CONTENT_UNION = 24L;

//-----------------------------------------------------------------------------
// Constructors
//-----------------------------------------------------------------------------

    protected
    XsdUnion(Schema owningSchema, XsdSimpleType parent)
    {
        super(owningSchema, parent);
    }

//-----------------------------------------------------------------------------
// XsdSchemaComponent API
//-----------------------------------------------------------------------------

    public int
    getTypeIndex()
    {
        return SchemaConstants.INDEX_UNION;
    }

//-----------------------------------------------------------------------------
// TypeListCapable API
//-----------------------------------------------------------------------------

    /**
     * Get List of QNames for "memberTypes" attribute of &lt;union>.
     *
     * @return a List of QName (non-modifiable)
     */
    public List
    getMemberTypes()
    {
        return SchemaUtils.getReadOnlyList(memberTypeList);
    }

//-----------------------------------------------------------------------------
// SimpleTypeCapable API
//-----------------------------------------------------------------------------

    public List
    getSimpleTypes()
    {
        return SchemaUtils.getReadOnlyList(simpleTypeList);
    }

    /**
     * Null and already present QNames are ignored silently. Only a real addition clears the
     * validated flag, so that the next validate() resolves the names again.
     */
    public void
    addMemberType(QName type)
        throws SchemaValidityException
    {
        if ( type != null && memberTypeList.contains(type) == false )
        {
            if ( memberTypeList == Collections.EMPTY_LIST )
                memberTypeList = new ArrayList();
            memberTypeList.add(type);
            setValidated(false);
        }
    }

    /**
     * Remove the given QName from this union type.
     * 
     * @param type QName to remove from the union type.
     */
    public void
    removeMemberType(QName type)
    {
        // The early return keeps remove() off the immutable empty list. Otherwise the validated
        // flag is cleared even when the name was not present.
        if ( type == null || memberTypeList == Collections.EMPTY_LIST )
            return;

        memberTypeList.remove(type);
        setValidated(false);
    }
    
    public boolean
    hasMemberType(QName typeName)
    {
        // A null name yields false.
        return memberTypeList.contains(typeName);
    }

    /**
     * Create an anonymous simpleType in this union type.
     * 
     * @param typeName the name of the type (not used).
     * @return the newly created simpleType in this union.
     */
    public XsdSimpleType
    createSimpleType(String typeName)
        throws SchemaValidityException
    {
        // The typeName argument is ignored. The new simpleType is always anonymous (null name) and
        // is appended after any existing inline types.
        XsdSimpleType simple = new XsdSimpleType(getOwningSchema(), this, null);
        if ( simpleTypeList == Collections.EMPTY_LIST )
            simpleTypeList = new ArrayList();
        simpleTypeList.add(simple);
        return simple;
    }

    public void
    addType(XsdSchemaType type)
        throws SchemaValidityException
    {
        addType(type, Integer.MAX_VALUE);
    }

    /**
     * A null type is ignored. Only XsdSimpleType is accepted; anything else raises
     * SchemaValidityException naming the target namespace, the expected class and the actual
     * class.
     */
    public void
    addType(XsdSchemaType type, int index)
        throws SchemaValidityException
    {
        if (type == null) return;

        if (!(type instanceof XsdSimpleType))
        {
            throw new SchemaValidityException(
                new ResourceKey("xml.schema.som.union.invalidtype"),
                new Object [] {
                    SchemaUtils.getTargetNS(this),
                    XsdSimpleType.class.getName(),
                    type.getClass().getName()
                },
                new BasicLocation(getLocation()));
        }
        // A type keeps one parent, so it is detached from its current owner before being added
        // here. A parent that is not TypeCapable is cast to TypeListCapable.
        SchemaDeclBase parent =  type.getParent();
        if ( type.getParent() != null )
        {
            if ( parent instanceof Capabilities.TypeCapable )
                ((Capabilities.TypeCapable) parent).removeType();
            else 
                ((Capabilities.TypeListCapable) parent).removeType(type);
        }
        simpleTypeList = SchemaUtils.addToList(simpleTypeList, type, index);
    }

    /**
     * Named member types come first, in memberTypes order, followed by the inline simple types.
     * Every QName must resolve in the owning schema to an XsdSimpleType, or
     * SchemaValidityException is thrown. The result is a fresh unmodifiable list, so later changes
     * to this union do not show in it.
     */
    public List
    getTypeList()
        throws SchemaValidityException
    {
        List result = new ArrayList(memberTypeList.size() + simpleTypeList.size());
        Schema owner = getOwningSchema();
        for ( int i = 0; i < memberTypeList.size(); ++i )
        {
            QName typeName = (QName) memberTypeList.get(i);
            XsdSchemaType type = owner.getType(typeName);
  
            if ( type == null )
            {
                throw new SchemaValidityException(
                    new ResourceKey("xml.schema.som.union.unresolved"),
                    new Object [] { SchemaUtils.getTargetNS(this), typeName },
                    new BasicLocation(getLocation()));
            }
            if ( (type instanceof XsdSimpleType) == false )
            {
                throw new SchemaValidityException(
                    new ResourceKey("xml.schema.som.union.simple"),
                    new Object [] { SchemaUtils.getTargetNS(this), typeName },
                    new BasicLocation(getLocation()));
            }
            result.add(type);
        }
        result.addAll(simpleTypeList);
        return Collections.unmodifiableList(result);
    }

    public void
    removeType(XsdSchemaType type)
        throws SchemaValidityException
    {
        // Only inline simple types are removed here. Member QNames go through removeMemberType.
        SchemaUtils.removeComponent(type, simpleTypeList);
    }

//-----------------------------------------------------------------------------
// Package scope implementation methods
//-----------------------------------------------------------------------------

    void
    nameChanged(int type, QName oldName, QName newName)
        throws SchemaValidityException
    {
        // The base class is updated first. Member names are rewritten only for the kind codes 5
        // and 4. While the list is still the shared empty list the loop body never runs, so set()
        // is never called on it.
        super.nameChanged(type, oldName, newName);

        if ( type == 5 || type == 4 )
        {
            // check if old name was in our typename list
            for ( int i = memberTypeList.size(); --i >= 0; )
            {
                QName name = (QName) memberTypeList.get(i);
                name = SchemaUtils.changeName(name, oldName, newName);
                memberTypeList.set(i, name);
            }
        }
        if ( simpleTypeList != null )
            SchemaUtils.changeName(simpleTypeList, type, oldName, newName);
    }

    public void
    targetNamespaceChanged(String oldNS, String newNS)
    {
        super.targetNamespaceChanged(oldNS, newNS);
        // A new list is built in the same order rather than updating entries in place. The size
        // check leaves the shared empty list untouched.
        if ( memberTypeList.size() > 0 )
        {
            List result = new ArrayList(memberTypeList.size());
            for ( Iterator iter = memberTypeList.iterator(); iter.hasNext(); )
                result.add(changeTargetNamespace((QName) iter.next(), oldNS, newNS));
            memberTypeList = result;
        }
        changeTargetNamespace(simpleTypeList, oldNS, newNS);
    }

    /**
     * Get bitmask for legal attributes for given &lt;union> instance.
     * 
     * @param applyOrder passed on to the base class and the mask bit setter
     * @return allow mask
     */
    public long
    getAttributesAllowMask(boolean applyOrder)
    {
        // The memberTypes bit (34) is set only when at least one member QName exists.
        long result = super.getAttributesAllowMask(applyOrder);
        // memberTypes attribute
        result = SchemaUtils.setMaskBit(
            result, applyOrder, memberTypeList.size() > 0,
            34);
        return result;
    }

    /**
     * Get bitmask for legal content models for given &lt;union> instance.
     * 
     * @param applyOrder true to apply ordering rules to allow mask
     * @return allow mask
     */
    public long
    getContentAllowMask(boolean applyOrder)
    {
        long result = 16L;
        // annotation only while none is present and, under ordering rules,
        // only before any simpleType child
        if ( !hasAnnotation() && (!applyOrder || simpleTypeList.size() == 0) )
            result |= 8L;
        return result;
    }


    public void
    validate()
        throws SchemaValidityException
    {
        // The flag is set only after the base validation and member resolution both succeed. A
        // throw leaves it false, so the next call retries. getTypeList() is called only for its
        // exceptions.
        if ( isValidated() == false )
        {
            super.validate();
            // will have the effect of resolving member type QNames
            getTypeList();
            setValidated(true);
        }
    }

//-----------------------------------------------------------------------------
// Object API
//-----------------------------------------------------------------------------

    public String
    toString()
    {
        // Only member QNames are shown; inline simple types are not.
        return
            "XsdUnion[super=" + super.toString() + ", typeList=" + 
            memberTypeList + "]";
    }
   
    public void accept(XsdVisitor visitor) throws SchemaValidityException {
    	visitor.visitXsdUnion (this);
    }
}
