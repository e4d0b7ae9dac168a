package com.jalmedex.capeconnect.security.session.impl;

import com.jalmedex.utils.StringUtils;

/**
 * Helper class to generate session tickets.
 *
 *
 */
public class SessionTicketGenerator
{
    /**
     * Each result becomes a key in the in-memory session table.
     */
    public String generateSessionTicket()
    {
        return StringUtils.generateRandomString();
    }
}
