package com.jalmedex.ccvalue;

/** Indicates the content has an id that is meaningful external to the
    content itself.  This differentiates id's that are internal to the
    referenced node (eg: a Resolver id), from Id's that are external to
    the content.
 */
public interface ExternalReference
{

  /** gets the id external to the content */
  String getExternalId();


}
