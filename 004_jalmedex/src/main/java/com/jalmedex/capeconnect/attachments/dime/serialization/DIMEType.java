/*
 * Describes a DIME-bound value as a location string paired with its content as a DataHandler.
 */
package com.jalmedex.capeconnect.attachments.dime.serialization;

import javax.activation.DataHandler;

public interface DIMEType
{
  public void setLocation(String aLoc);

  public String getLocation();

  public void setContent(DataHandler aContent);

  public DataHandler getContent();
}
