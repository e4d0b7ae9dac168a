package com.jalmedex.utils;

public class StringNameValue extends Name {
  
  public StringNameValue() {
    super();
  }
  
  /**
   * @param name the name of this object
   * @param value of this object
   */
  public StringNameValue(String name, String value) {
    super(name);
    setValue(value);
  }
  
  /**
   * Sets the value of this object
   * @param value the value of this object
   */
  public void setValue(String value) {
    this.value = value;
  }
  
  /**
   * Gets the value of this object
   * @return the value of this object
   */
  public String getValue() {
    return this.value;
  }
  
  String value;
  
  /**
   * Equal when the Name part is equal and the values are equal, with two null values counting as
   * equal.
   */
  public boolean equals(Object o) {
    if (!(o instanceof StringNameValue)) {
      return false;
    }
    if (!super.equals(o)) {
      return false;
    }
    StringNameValue aStringNameValue = (StringNameValue)o;
    if (this.value == null? aStringNameValue.value != null: !this.value.equals(aStringNameValue.value)) {
      return false;
    }
    return true;
  }
  
  public int hashCode() {
    // A null value contributes 0. This matches equals, which treats two nulls as equal.
    return super.hashCode() ^ (this.value != null? this.value.hashCode(): 0); 
  }
  
  
}
