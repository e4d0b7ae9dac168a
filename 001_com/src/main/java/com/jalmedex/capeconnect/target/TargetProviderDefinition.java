/*
 * Holds the configuration of one target provider: its category, type name, implementing class
 * name, description, library list, security-policy flag and type mappings, on top of what
 * AbstractDefinition carries. The setters turn null strings into "" and null mappings into a
 * shared empty array, so equals and hashCode can call methods on these fields without null checks.
 * Two definitions are equal only when the superclass agrees and every field declared here matches.
 * Arrays are compared element by element through ArrayUtils.
 */
package com.jalmedex.capeconnect.target;

import com.jalmedex.capeconnect.application.config.AbstractDefinition;
import com.jalmedex.capeconnect.application.config.TypeMappingConfigList;
import com.jalmedex.utils.ArrayUtils;

public class TargetProviderDefinition extends AbstractDefinition {

  private String category = "";
  private String typeName = "";
  private String className = "";
  private String description = "";
  /**
   * The library array is wrapped in Libraries so that it gets element-wise equals and hashCode
   * rather than array identity.
   */
  private Libraries libraries = new Libraries();
  private boolean useSecurityPolicy = false;

  /**
   * One zero-length array is shared by all instances; since it has no elements, it cannot be
   * changed through any of them.
   */
  private static final TypeMappingConfigList[] EMPTY_MAPPINGS = new TypeMappingConfigList[0];
  private TypeMappingConfigList[] mappings = EMPTY_MAPPINGS;

  public TargetProviderDefinition() {
  }

  public String getCategory() {
    return category;
  }

  public void setCategory(String theCategory) {
    this.category = (theCategory == null) ? "" : theCategory;
  }

  public String getTypeName() {
    return typeName;
  }

  public void setTypeName(String theTypeName) {
    this.typeName = (theTypeName == null) ? "" : theTypeName;
  }

  public String getClassName() {
    return className;
  }

  public void setClassName(String theClassName) {
    this.className = (theClassName == null) ? "" : theClassName;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = (description == null) ? "" : description;
  }

  public String[] getLibraries() {
	// Returns the shared empty array when no list was set, so callers such as the factory can pass
	// the result on without a null check.
	return (libraries == null || libraries.library == null) ? Libraries.EMPTY : libraries.library;
  }

  public void setLibraries(String[] theLibrary) {
    // Writes straight into the wrapper's package-private field and replaces its current array; a
    // null argument is stored as is and is only hidden by getLibraries.
    this.libraries.library = theLibrary;
  }
  
  public TypeMappingConfigList[] getMappings() {
    return mappings == null ? EMPTY_MAPPINGS : mappings;
  }

  public void setMappings(TypeMappingConfigList[] theMappings) {
    this.mappings = (theMappings == null) ? EMPTY_MAPPINGS : theMappings;
  }

  public boolean useSecurityPolicy() {
    return useSecurityPolicy;
  }

  public void setUseSecurityPolicy(boolean useSecurityPolicy) {
	this.useSecurityPolicy = useSecurityPolicy;
  }
  
  public boolean equals(java.lang.Object anOther) {
    // The instanceof test comes before the cast and also returns false for a null argument.
    if (!(anOther instanceof TargetProviderDefinition)) {
      return false;
    }
    if (!super.equals(anOther)) {
      return false;
    }
    TargetProviderDefinition _otherATD = (TargetProviderDefinition) anOther;
    if (!this.typeName.equals(_otherATD.typeName)) {
      return false;
    }
    if (!this.category.equals(_otherATD.category)) {
      return false;
    }
    if (!this.className.equals(_otherATD.className)) {
      return false;
    }
    if (!this.description.equals(_otherATD.description)) {
      return false;
    }
    if (!this.libraries.equals(_otherATD.libraries)) {
      return false;
    }
    if (this.useSecurityPolicy != _otherATD.useSecurityPolicy) {
      return false;
    }
    // getMappings is used on both sides so that a null array compares like an empty one.
    if (!ArrayUtils.equals(this.getMappings(), _otherATD.getMappings())) {
      return false;
    }
    return true;
  }

  public int hashCode() {
    // Combines the same fields that equals compares, using XOR, so equal definitions get equal
    // codes; the flag contributes through Boolean's hash.
    return super.hashCode() ^
        this.category.hashCode() ^
        this.libraries.hashCode() ^
        this.typeName.hashCode() ^
        this.className.hashCode() ^
        this.description.hashCode() ^
        (new Boolean(this.useSecurityPolicy)).hashCode() ^
        ArrayUtils.hashCode(this.getMappings());
  }
  
  /**
   * Array holder whose equality follows the array contents as compared by ArrayUtils.
   */
  public static class Libraries {
	  
	static final String[] EMPTY = new String[0];
	
	String[] library = EMPTY;
		
	public boolean equals(Object o) {
	  if (o instanceof Libraries) {
	    return ArrayUtils.equals(this.library, ((Libraries)o).library);
	  } else {
	    return false;
	  }
	}
	
	public int hashCode() {
	  return ArrayUtils.hashCode(this.library);
	}

  }
  
	
}
