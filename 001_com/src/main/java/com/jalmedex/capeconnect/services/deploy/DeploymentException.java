/*
 * Checked failure type for every deployment operation; the constructors hand a message and an
 * optional cause on to NestingException.
 */
package com.jalmedex.capeconnect.services.deploy;

import com.jalmedex.utils.exception.NestingException;

public class DeploymentException extends NestingException
{
  public DeploymentException()
  {
    super();
  }

  public DeploymentException( String msg )
  {
    super( msg );
  }

  public DeploymentException( String msg, Throwable error )
  {
    super( msg, error );
  }
}

/* end-of-file */
