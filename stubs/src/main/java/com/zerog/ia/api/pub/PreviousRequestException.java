/*
 * Stand-in for com.zerog.ia.api.pub.PreviousRequestException, part of the installer SDK that hosts the custom
 * actions and panels of com.jalmedex.capeconnect.installer (a proprietary host program, served by
 * no registry). Only the members those classes call; the installer itself is not rebuilt.
 */
package com.zerog.ia.api.pub;

/** Thrown by a console action when the user asks to go back to the previous step. */
public class PreviousRequestException extends Exception {

    public PreviousRequestException() {
        super("previous");
    }
}
