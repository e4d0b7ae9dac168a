/*
 * Stand-in for com.zerog.ia.api.pub.InstallException, part of the installer SDK that hosts the custom
 * actions and panels of com.jalmedex.capeconnect.installer (a proprietary host program, served by
 * no registry). Only the members those classes call; the installer itself is not rebuilt.
 */
package com.zerog.ia.api.pub;

/** Thrown by a custom action to make the installer report a failed step. */
public class InstallException extends Exception {

    public InstallException(String message) {
        super(message);
    }
}
