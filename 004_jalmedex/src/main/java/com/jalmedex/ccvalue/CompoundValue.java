package com.jalmedex.ccvalue;

import java.util.Iterator;

/** A CompoundValue is the representation for a document
 * or element consisting of individual members and/or references
 * to other CCValues.
*/

public interface CompoundValue extends CCValue {

  //--- representation management ---

  /** Add a new member value representation to the model, using the
      member name as its unique identifier.  Allows multiple
      occurences by leaving the name null.
      */
  void addMemberRepresentation(CCValue value)
    throws CCValueException;
  /** Add a new member value, using the
      member name as its unique identifier.
     */
  void addMemberValue(String name, Object value)
    throws CCValueException;

  /** Adds the specified named memebers representation.  Overwrites any existing
      value.
  */
  void setMemberRepresentation(CCValue value)
    throws CCValueException;
  /** Sets the member value, using the
      member name as its unique identifier.
  */
  void setMemberValue(String name, Object value)
    throws CCValueException;

  /** get the member representation, by name. */
  CCValue getMemberRepresentation(String name)
    throws CCValueException;
  /** get the member value, by name. */
  Object getMemberValue(String name)
    throws CCValueException;
  /** Returns the member as the specified type */
  Object getMemberValueAs(String name, Class type)
    throws CCValueException;


  /** tells me whether I have a retrievable member representation.  This generally
      should be true if the implementation is doing inline conversions to members,
      but this may not be true if the conversion was done in an external conversion.
  */
  boolean hasMember(String name);

  /** Returns an iterator which can support remove operations, returning CCValues - some members may be unnamed!
  */
  Iterator memberIterator();

  /** Returns the current number of members - could actually traverse to find all,
      but that is an expensive operation for nested compound values.  Should use with care.
  */
  int getMemberCount();


}
