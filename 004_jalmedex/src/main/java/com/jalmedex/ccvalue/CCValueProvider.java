package com.jalmedex.ccvalue;

/** A provider implements the various "get..."
    methods, which may concievably be either static or dynamic.
<p><i><b>This is an internal interface not intended for public use - use at your own risk</b></i>
*/
public interface CCValueProvider {

  /** Get or create a SimpleValue */
  SimpleValue getSimpleValue();
  /** Get or create a CompoundValue */
  CompoundValue getCompoundValue();
  /** Get or create an ArrayValue */
  ArrayValue getArrayValue();
  /** Get or create a NullValue */
  NullValue getNullValue();

  /** Get an instance of CCValueAttributeList - only CCValue memebers of
      list need be implemented.
  */
  CCValueAttributeList getAttributeList();

  /** Get an instance of CCValueReference
       */
  CCValueReference getReferenceValue();


  /** get the resolver, which must not be null */
  CCValueResolver getResolver();


}
