package com.jalmedex.ccvalue;

/** A reference definition for a {@link com.jalmedex.ccvalue.CCValue}.
    This is a good example of how a generic extension can achieve additional
    services by extending CCValue.
*/

public interface CCValueReference extends SimpleValue, CompoundValue, ArrayValue
{
  /** Sets the context resolver, used to resolve the reference.
      if not set, CompoundValue would use the resolver for the
      parent compound value.   If set, the resolver must be set
      before specifying the reference Id or resolution will not
      occur.
  */
  public void setResolver(CCValueResolver resolver);

  /** gets the context resolver for this reference value */
  public CCValueResolver getResolver();

  /** sets the id used to resolve the reference,
      id's must be prefixed with correct scoping
      eg: "#id1" or "body/#id1"
  */
  public void setReferenceId(String refId);

  /** gets the id used to resolve the reference value */
  public String getReferenceId();

  /** sets the referenced value - must not be null.
      Also sets the reference id to the resolvable id of reference.

      @throws NullPointerException if refCCValue is null

  */
  public void setReferencedValue(CCValue refCCValue);

  /** @see com.jalmedex.ccvalue.UnresolvedCCValueException */
  public CCValue getReferencedValue()
    throws UnresolvedCCValueException;

  /** Get the current referenced attributes of this value. The actual attributes
      are the union of referenced attributes, overriden by local attributes on the
      reference itself.
      @see UnresolvedCCValueException
  */
  public CCValueAttributeList getLocalAttributes();

}
