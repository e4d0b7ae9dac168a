package com.jalmedex.serialization.schema;

import com.jalmedex.resource.ResourceKey;
import com.jalmedex.serialization.CCDeserializerInput;
import com.jalmedex.serialization.CCSerializerOutput;
import com.jalmedex.serialization.SerializationException;
import com.jalmedex.utils.collections.CollectionsFactory;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

import javax.xml.namespace.QName;

/**
 * SchemaParticle implementation for a wildcard.
 *
 */

public abstract class SchemaWildcard extends SchemaParticle
      implements Cloneable
{
   /** if present, must strictly validate. */
   public static final int STRICT = 0;
   /** If present, maybe validate but if not, then skip. */
   public static final int LAX = 1;
   /** If present, must not validate at all */
   public static final int SKIP = 2;

   /**
    * Both sets start as the shared immutable empty set and are swapped for a mutable set on first
    * add; the identity checks against EMPTY_SET depend on this.
    */
   private Set allowed = Collections.EMPTY_SET;
   private Set disallowed = Collections.EMPTY_SET;
   private boolean allowAny;
   
   /**
    * Defaults to 0, which is STRICT; the setter does not check the range.
    */
   private int processContents;
   private String namespaces;

   public SchemaWildcard(SchemaRegistry registry)
   {
      // By default the wildcard occurs exactly once.
      this(registry, 1, 1);
   }

   public SchemaWildcard(SchemaRegistry registry, int minOccurs, int maxOccurs)
   {
      // 5 is the wildcard particle kind
      super(registry, 5, minOccurs, maxOccurs);
   }
   
   /**
    * Set the namespaces, an unparsed description (used for DTD support).
    * @param namespaces The namespace description or null.
    */
   public void setNamespaces(String namespaces)
   {
      this.namespaces = namespaces;
   }
   
   /**
    * Get the namespaces, an unparsed description (used for DTD support).
    * @return The namespace description or null.
    */
   public String getNamespaces()
   {
      return namespaces;
   }

   public void addAllowedNamespace(String uri)
         throws SchemaException
   {
      // A namespace cannot be both allowed and disallowed.
      if (disallowed.contains(uri))
      {
         throw new SchemaException( 
            new ResourceKey("serialization.schema.wildcard.allow"),
            new Object[] { uri, disallowed } );
      }

      // Under allowAny an explicit entry is silently dropped, since every namespace is accepted
      // anyway.
      if (!allowAny)
      {
         if (allowed == Collections.EMPTY_SET)
         {
            allowed = CollectionsFactory.createSet(11);
         }
         allowed.add(uri);
      }
   }
   
   public Set getAllowedNamespaces()
   {
      return allowed;
   }

   public void addDisallowedNamespace(String uri)
         throws SchemaException
   {
      // allowAny and exclusions are mutually exclusive, whichever is set first.
      if (allowAny)
      {
         throw new SchemaException(
            new ResourceKey("serialization.schema.wildcard.disallow.any"),
            new Object[] { uri } );
      }

      if (allowed.contains(uri))
      {
         throw new SchemaException(
            new ResourceKey("serialization.schema.wildcard.disallow"),
            new Object[] { uri, allowed } );
      }

      if (disallowed == Collections.EMPTY_SET)
      {
         disallowed = CollectionsFactory.createSet(11);
      }
      disallowed.add(uri);
   }

   public Set getDisallowedNamespaces()
   {
      // The disallowed set is returned read-only, while getAllowedNamespaces returns the live set.
      return (disallowed == Collections.EMPTY_SET)
            ? disallowed
            : Collections.unmodifiableSet(disallowed);
   }  

   public boolean isAllowed(String uri)
   {

      // An explicit allow wins, then an explicit disallow; others pass only under allowAny or when
      // there is no allowed list. With allowed {a}, b fails; with no allowed entries and
      // disallowed {c}, b passes and c fails.
      if (allowed.contains(uri))
      {
         return true;
      }
      else if (disallowed.contains(uri))
      {
         return false;
      }
      else
      {
         if (!allowAny && (allowed.size() != 0))
         {
            return false;
         }
      }
      return true;
   }

   public boolean isValidFirstElement(QName name)
   {
      // A null name is never a valid first element.
      return (name != null) && isAllowed(name.getNamespaceURI());
   }
   
   public void setAllowAny()
      throws SchemaException
   {
      if (disallowed.size() > 0)
      {
         // Cannot have exclude elements since the already defined namespaces would still be valid
         throw new SchemaException( 
            new ResourceKey("serialization.schema.wildcard.exclude"),
            new Object[] { disallowed } );
      }
      // Namespaces already allowed stay in the set but no longer narrow anything.
      allowAny = true;
   }

   public boolean isAllowAny()
   {
      return allowAny;
   }

   /**
    * The processContents attribute in the wildcard definition.
    * TODO: add method descriptions for serialization/deserialization of this.
    *
    * @return <code>STRICT</code>, <code>LAX</code> or <code>SKIP</code>
    */
   public int getProcessContents()
   {
      return processContents;
   }

   public void setProcessContents(int processContents)
   {
      this.processContents = processContents;
   }

   /**
    * All-or-nothing: on any failure this wildcard's three fields are restored to their values
    * before the merge.
    */
   public void mergeWildcard(SchemaWildcard other) throws SchemaException
   {
      Set savedAllowed = allowed;
      Set savedDisallowed = disallowed;
      boolean savedAllowAny = allowAny;
      try
      {
         if (other.allowed.size() > 0)
         {
            // The add methods change the live sets in place, so a copy is taken first for
            // rollback; a set the other wildcard does not touch needs no copy.
            savedAllowed = CollectionsFactory.createSet(11);
            savedAllowed.addAll(allowed);
            for (Iterator iter = other.allowed.iterator(); iter.hasNext();)
            {
   	         String uri = (String)iter.next();
               addAllowedNamespace(uri);
            }
         }
   
         if (other.disallowed.size() > 0)
         {
            savedDisallowed = CollectionsFactory.createSet(11);
            savedDisallowed.addAll(disallowed);
            for (Iterator iter = other.disallowed.iterator(); iter.hasNext();)
            {
   	         String uri = (String)iter.next();
               addDisallowedNamespace(uri);
            }
         }
   
         // Applied last, so it fails if either wildcard brought exclusions.
         if (other.allowAny)
         {
            // cannot exclude namespaces
            setAllowAny();
         }      
      }
      catch (Exception e)
      {
         // Undo any partial merge before rethrowing.
         allowed = savedAllowed;
         disallowed = savedDisallowed;
         allowAny = savedAllowAny;
         
         if (e instanceof SchemaException)
         {
            throw (SchemaException)e;
         }
         // Other failures, such as a non-String entry in the other wildcard's sets, are wrapped.
         throw new SchemaException( 
            new ResourceKey("serialization.schema.wildcard.merge"),
            new Object[] { e.getMessage() },
            e);
      }
   }
   
   protected void validateWildcardValue(QName wildcardValue) throws SerializationException
   {
      // wildcardValue must not be null.
      if (isAllowed(wildcardValue.getNamespaceURI()))
      {
         return;
      }

      throw new SerializationException(
         new ResourceKey("serialization.schema.wildcard.validate"),
         new Object[] { wildcardValue, getLocation(), allowed, disallowed } );
   }
   
   /**
    * Make a deep copy of this object.  The cloned object is a child of the same
    * complexType as this object.
    * @return A deep copy of this object.
    */
   public abstract Object clone();

   /**
    * Serialize the value.   This  includes the tag name if it is present.
    * 
    * @param output The output stream to use.
    * @param value The value to deserialize.
    * @throws SerializationException if there was an error writing the value.
    */
   public abstract void serialize ( Object value, 
                    CCSerializerOutput output )
      throws SerializationException;
     
   /**
    * Deserialize a value from the XML stream.
    * 
    * @param input The input stream to use.
    * @param value The existing value, or null if one should be constructed
    * @return The value deserialized
    * @throws SerializationException if there was an error reading the value.
    */
   // TODO: Why so many parameters?  There should be one object which allows getting content from the particle
   public abstract Object deserialize ( Object value, Class cls, CCDeserializerInput input)
         throws SerializationException;
}
