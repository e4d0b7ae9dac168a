/*
 * Stand-in for com.zerog.ia.api.pub.GUIAccess, part of the installer SDK that hosts the custom
 * actions and panels of com.jalmedex.capeconnect.installer (a proprietary host program, served by
 * no registry). Only the members those classes call; the installer itself is not rebuilt.
 */
package com.zerog.ia.api.pub;

/** The installer window's buttons, as a service of the panel proxy. */
public class GUIAccess {

    /** Without a window, the change of the button is reported on standard output. */
    public void setNextButtonEnabled(boolean enabled) {
        System.out.println("[installer] Next button " + (enabled ? "enabled" : "disabled"));
    }
}
