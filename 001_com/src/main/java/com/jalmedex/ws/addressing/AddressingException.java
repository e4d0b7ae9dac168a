/*
 * Checked exception that addressing providers throw when reading, writing or building reply
 * addressing data fails.
 */
package com.jalmedex.ws.addressing;

public class AddressingException extends Exception
{
    public AddressingException()
    {
        super();
    }

    public AddressingException(Throwable throwable)
    {
        super(throwable);
    }

    public AddressingException(String detail)
    {
        super(detail);
    }

    public AddressingException(String detail, Throwable throwable)
    {
        super(detail, throwable);
    }
}
