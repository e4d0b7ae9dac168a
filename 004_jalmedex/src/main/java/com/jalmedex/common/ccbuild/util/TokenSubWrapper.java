package com.jalmedex.common.ccbuild.util;

/**
 * This interface allows us to recieve error messages and debugging statements
 * in whatever class is running the tokensubber.
 *
 */
public interface TokenSubWrapper
{
    /**
     * Recieves a message
     *
     * @param message The message being logged
     * @param level   The level indicates what sort of message this is
     *                (ERROR/WARNING etc.)
     */
    public void logMessage(String message, int level);
}
