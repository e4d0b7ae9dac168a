package com.jalmedex.capeconnect.security;

import java.net.InetAddress;

/**
 * Returns fixed values and performs no authentication: login and logout both give the same ticket,
 * and sessionIsValid is always false.
 */
public class SecurityWSDL
{

    private String sessionTicket = "dummyTicket";

    /**
     * Used to login
     *
     *  @param  username The username
     *  @param  passphrase The users password
     *  @return String A session ticket to be used for the duration of
     *                 the session
     */
    public String login(String username, String passphrase)
    {
        return sessionTicket;
    }
    
    /**
     * Used to logout
     *
     * @return String Ticket
     */
    public String logout()
    {
        return sessionTicket;
    }

	public boolean sessionIsValid(String sessionTicket, InetAddress callersAddress)
	{
	    return false;
	}
}
