package com.jalmedex.serialization.schema;

import com.jalmedex.serialization.CCDeserializerInput;
import com.jalmedex.serialization.CCSerializerOutput;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.utils.collections.CollectionsFactory;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

import javax.xml.namespace.QName;

/**
 * This class represents a schema 'any' element. It contains the common 
 * code for both the any and anyAttribute elements.
 * 
 */
public abstract class SchemaWildcard extends SchemaParticle
    implements Cloneable
{
    /** 
     * Process contents strict ie, validate X and process Y.
     */
    public static final int STRICT = 0;
    /** 
     * Process contents lax ie, validate X if possible, process Y if possible.
     */
    public static final int LAX = 1;    
    /** 
     * Process contents skip ie, don't validate X, don't process Y.
     */
    public static final int SKIP = 2;        

    /**
     * The shared immutable empty set is a sentinel. The add methods test for it by identity and
     * replace it with a real set before the first add, so nothing is ever added to it directly.
     */
    protected Set allowed = Collections.EMPTY_SET;
    protected Set disallowed = Collections.EMPTY_SET;
    protected boolean allowAny;   
    
    protected String targetNamespace;     
    /**
     * Defaults to 0, which is STRICT. setProcessContents does not check that a value is one of the
     * three constants.
     */
    protected int processContents;

    public SchemaWildcard(SchemaRegistry registry, String targetNamespace)
    {
        // defaults to mandatory and single use
        this(registry, targetNamespace, 1, 1);
    }

    public SchemaWildcard(SchemaRegistry registry, String targetNamespace, 
			  int minOccurs, int maxOccurs)
    {
        super(registry, 5, null, minOccurs, maxOccurs);
        this.targetNamespace = targetNamespace;
    }


    /**
     * Add the namespace to the allowed list.
     * The namespace is not recorded when any namespace is already allowed.
     *
     * @param namespace The namespace to add.
     * @preconditions namespace is not null
     */
    public void addAllowedNamespace(String namespace)
	throws SchemaException 
    {
        // Checked first so that a namespace can never end up in both sets.
        if (disallowed.contains(namespace)) {
            throw new SchemaException(resources.msg("serialization.schema.wildcard.mixed", namespace));
        }

        // Once any namespace is allowed, further allowed namespaces are silently dropped rather
        // than rejected.
        if (!allowAny) {
            if (allowed == Collections.EMPTY_SET) {
                allowed = CollectionsFactory.createSet(11);
            }
            allowed.add(namespace);
        }
    }

    /** 
     * Return the set of the contained allowed namespaces. 
     */
    public Set getAllowedNamespaces()
    {
        // Returns the live set, or the shared empty set; callers see later additions.
        return allowed;
    }
    
    /**
     * Add the namespace to the disallowed list.
     *
     * @param namespace The namespace to add.
     * @preconditions namespace is not null
     */
    public void addDisallowedNamespace(String namespace)
	throws SchemaException 
    {
        // allowAny and a disallowed list are mutually exclusive. setAllowAny rejects the opposite
        // order.
        if (allowAny) {
            throw new SchemaException(resources.msg("serialization.schema.wildcard.any"));
        }
        
        if (allowed.contains(namespace)) {
            // a namespace may not be both allowed and disallowed
            throw new SchemaException(resources.msg("serialization.schema.wildcard.mixed", namespace));
        }
        
        if (disallowed == Collections.EMPTY_SET) {
            disallowed = CollectionsFactory.createSet(11);
        }
        disallowed.add(namespace);
    }
    
    /** 
     * Return an unmodifiable set of the contained disallowed namespaces. 
     */
    public Set getDisallowedNamespaces()
    {
        // The shared empty set is already unmodifiable, so it needs no wrapper.
        return disallowed == Collections.EMPTY_SET  ? disallowed : Collections.unmodifiableSet(disallowed);
    }    

    /**
     * Precedence is explicit allow, then explicit disallow, then open if allowAny is set or no
     * allow list exists. For example, with allowed empty and disallowed {a}: "b" gives true and
     * "a" gives false. With allowed {a} and allowAny false, "b" gives false.
     */
    public boolean isAllowed(String namespace)
    {
        if (allowed.contains(namespace)) 
	    {
            return true;
        }
        if (disallowed.contains(namespace)) 
	    {
            return false;
        }
        if (allowAny || (allowed.size() == 0)) 
	    {
            return true; 
        }

        return false;
    }
   
    /**
     * Checks if an element qname conforms to the namespace rules as 
     * specified by the wildcard.
     *
     * @return True if the namespace associated with the qname is an 
     *    allowed namespace, or the any attribute is true.
     */
    public boolean isValidFirstElement(QName elementName)
    {
        // A null name is rejected instead of throwing.
        return elementName != null && isAllowed(elementName.getNamespaceURI());
    }
	
    public void setAllowAny() throws SchemaException
    {
        // Fails if any namespace has already been disallowed, keeping the rule enforced by
        // addDisallowedNamespace.
        if (disallowed.size() > 0) 
		{
            throw new SchemaException(resources.msg("serialization.schema.wildcard.exclude"));
        }
        this.allowAny = true;
    }

    public boolean isAllowAny()
    {
        return allowAny;
    }

    public int getProcessContents()
    {
        return processContents;
    }

    public void setProcessContents(int process)
    {
        processContents = process;
    }

    /**
     * Used instead of the isOptional method on SchemaParticle. We test if 
     * minOccurs is 0 (which would make this wildcard optional).  If it makes 
     * it mandatory's then the attributes or elements that are not matched by 
     * this will raise an error.
     *
     * @return  <b>TRUE</b> if the element is optional, <b>FALSE</b> otherwise.
     */
    public boolean isOptional()
    {
        // Optionality depends only on minOccurs; maxOccurs plays no part.
        return minOccurs == 0;
    }

    /**
     * Called by complex types to restrict/expand with appended derived 
     * wildcard even
     */
    public void mergeWildcard(SchemaWildcard other)
        throws SchemaException
    {
        // Snapshot for rollback. Copies are taken only for the sets the merge will change, because
        // the add methods mutate those sets in place. After a rollback, a set may be a new empty
        // set instead of the shared sentinel, which isAllowed treats the same way.
        Set savedAllowed = allowed;
        Set savedDisallowed = disallowed;
        boolean savedAllowAny = allowAny;
        
        try {
            // Applied in order: allowed, then disallowed, then allowAny. A conflict at any step
            // undoes every earlier step of this merge.
            if (other.allowed.size() > 0) {
                savedAllowed = CollectionsFactory.createSet(11);
                savedAllowed.addAll(allowed);
                for (Iterator iter = other.allowed.iterator(); iter.hasNext(); ) {
                    String namespace = (String)iter.next();
                    addAllowedNamespace(namespace);
                }
            }

            if (other.disallowed.size() > 0) {
                savedDisallowed = CollectionsFactory.createSet(11);
                savedDisallowed.addAll(disallowed);
                for (Iterator iter = other.disallowed.iterator(); iter.hasNext(); ) {
                    String namespace = (String)iter.next();
                    addDisallowedNamespace(namespace);
                }
            }
            
            if (other.allowAny) {
                setAllowAny();
            }
        }
        catch (Exception e) {
            // rollback 
            allowed = savedAllowed;
            disallowed = savedDisallowed;
            allowAny = savedAllowAny;
            
            if (e instanceof SchemaException) {
                throw (SchemaException)e;
            }
            // Any other failure is wrapped, so callers only need to handle SchemaException.
            throw new SchemaException(resources.msg("serialization.schema.wildcard.merge"), e);
        }
    }
    
    /** 
     * Validate that the element conforms to the namespace facet 
     * for the element and/or attribute and throw exception if it doesn't.
     * @param value Element or attribute is needed
     * @throws SerializationException if the namespace of the 
     *          value breaks the allowed and/or disallowed namespace rules
     * @preconditions value is not null
     */
    protected void validateWildcardValue(QName value)
    throws SerializationException
    {
        // value must not be null, since its namespace is read directly.
        if (isAllowed(value.getNamespaceURI())) {
            return;
        }
        else {
            StringBuffer buff = new StringBuffer();
            buff.append("The element ");
            buff.append(value.toString());
            buff.append(" violates the namespace facet for this any element." );
            if (allowed.size() > 0) {
                buff.append(" Allowed namespaces are : ");
                for (Iterator iter = allowed.iterator(); iter.hasNext(); ) {
                    buff.append(((String)iter.next()) + ",");
                }
                // Removes the trailing comma, so "a,b," becomes "a,b".
                buff.deleteCharAt(buff.length() - 1);                    
            }            
            if (disallowed.size() > 0) {
                buff.append(" , Disallowed namespaces are : ");                
                for (Iterator iter = disallowed.iterator(); iter.hasNext(); ) {
                    buff.append(((String)iter.next()) + ",");
                }
                buff.deleteCharAt(buff.length() - 1);            
            }
            throw new SerializationException(buff.toString());            
        }
    } 
    
    /**
     * Clone this wildcard.
     */
    public abstract Object clone();
            
    /**
     * Serialize the Extended Soap Element.
     */
    public abstract void serialize(Object value, CCSerializerOutput output)
        throws SerializationException;
        
    /**
     * Deserialize the Extended Soap Element.
     */
    public abstract Object deserialize(Object value, Class cls,
                CCDeserializerInput input)
                throws SerializationException;


    
}
