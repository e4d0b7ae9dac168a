/*
 * Describes one target provider: its category, type name, implementing class name, description,
 * library list, type mapping lists and a security policy flag, on top of the fields in
 * AbstractDefinition. Setters normalise some nulls to empty values, and equals and hashCode
 * compare every field by value, with arrays compared through ArrayUtils.
 */
package com.jalmedex.capeconnect.target;

import com.jalmedex.capeconnect.application.config.AbstractDefinition;
import com.jalmedex.capeconnect.application.config.TypeMappingConfigList;
import com.jalmedex.utils.ArrayUtils;

public class TargetProviderDefinition
extends AbstractDefinition
{
    /**
     * equals and hashCode call methods on these four strings, so they must stay non-null;
     * setCategory and setTypeName turn null into "", while setClassName and setDescription store
     * their argument as given.
     */
    private String                      category        = "";
    private String                      typeName        = "";
    private String                      className       = "";
    private String                      description     = "";
    private Libraries                   libraries        = new Libraries(); 
    private boolean                     useSecurityPolicy = false;
    
    private static final TypeMappingConfigList[] EMPTY_MAPPINGS = new TypeMappingConfigList[0];
    /**
     * Mappings start as the shared empty array, and both the setter and getter map null to it, so
     * callers never receive null.
     */
    private TypeMappingConfigList[]     mappings = EMPTY_MAPPINGS;

    public String getCategory()
    {
      return category;
    }

    public void setCategory(String theCategory)
    {
      category = (theCategory == null) ? "" : theCategory;
    }

    public String getTypeName()
    {
      return typeName;
    }

    public void setTypeName(String theTypeName)
    {
      typeName = (theTypeName == null) ? "" : theTypeName;
    }

    public String getClassName()
    {
      return className;
    }

    public void setClassName(String theClassName)
    {
      className = theClassName;
    }

    public String getDescription()
    {
      return description;
    }

    public void setDescription(String description)
    {
      this.description = description;
    }

    public String[] getLibraries()
    {
      // The null check guards the Libraries holder; the array returned is the holder's own, not a
      // copy.
      return (libraries == null) ? Libraries.EMPTY : libraries.library;
    }
    
    public void setLibraries(String[] theLibrary) {
      // Stores the array directly in the existing holder, so equality follows the new array's
      // contents.
      libraries.library = theLibrary;
    }
    
    public TypeMappingConfigList[] getMappings()
    {
      return (mappings == null) ? EMPTY_MAPPINGS : mappings;
    }

    public void setMappings(TypeMappingConfigList[] theMappings)
    {
      mappings = (theMappings == null) ? EMPTY_MAPPINGS : theMappings;
    }
    
    public boolean useSecurityPolicy() {
      return this.useSecurityPolicy;
    }
    
    public void setUseSecurityPolicy(boolean useSecurityPolicy) {
      this.useSecurityPolicy = useSecurityPolicy;
    }

    public boolean equals(Object anOther)
    {
      if (!(anOther instanceof TargetProviderDefinition)) return false;

      // Fields from AbstractDefinition are compared first, then this class's own fields.
      if (!super.equals(anOther)) return false;

      TargetProviderDefinition _otherATD = (TargetProviderDefinition) anOther;

      if (!typeName.equals(_otherATD.typeName)) return false;
      if (!category.equals(_otherATD.category)) return false;
      if (!className.equals(_otherATD.className)) return false;
      if (!description.equals(_otherATD.description)) return false;
      if (!libraries.equals(_otherATD.libraries)) return false;
      if (this.useSecurityPolicy != _otherATD.useSecurityPolicy) return false;
      // Compared by content, so two definitions with equal but separate mapping arrays are equal.
      if (!ArrayUtils.equals(getMappings(), _otherATD.getMappings())) return false;

      return true;
    }

    public int hashCode()
    {
      return (super.hashCode()
        ^ category.hashCode()
        ^ libraries.hashCode()
        ^ typeName.hashCode()
        ^ className.hashCode()
        ^ description.hashCode()
        ^ new Boolean(useSecurityPolicy).hashCode()
        ^ ArrayUtils.hashCode(getMappings()));
    }

    /**
     * Wraps the library array so it can be compared and hashed by content through ArrayUtils
     * instead of by array identity.
     */
    public static class Libraries {
      final static String[] EMPTY = new String[0];
      /**
       * Starts as the shared EMPTY array, so a new holder compares equal to any other holder with
       * no libraries.
       */
      String[] library = EMPTY;    
      
      public boolean equals (Object o) { 
        if (o instanceof Libraries) {
          return ArrayUtils.equals(library, ((Libraries)o).library); 
        } 
        return false;
      } 
      public int hashCode() {
        return ArrayUtils.hashCode(library);
      }
    }
    

}
