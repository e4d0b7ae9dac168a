/*
 * Checked BpelException subtype with four constructors, each passing its message and cause
 * straight to the superclass; it adds no state or behavior.
 */
package com.jalmedex.capeconnect.bpel;

public class BpelMismatchedAssignmentFailure extends BpelException
{

    public BpelMismatchedAssignmentFailure()
    {
        super();
    }

    public BpelMismatchedAssignmentFailure(String message)
    {
        super(message);
    }

    public BpelMismatchedAssignmentFailure(String message, Exception e)
    {
        super(message, e);
    }

    public BpelMismatchedAssignmentFailure(String message, Throwable e)
    {
        super(message, e);
    }
}
