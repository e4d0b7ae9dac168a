/*
 * Stand-in for com.zerog.ia.api.priv.InstallConsole, part of the installer SDK that hosts the
 * custom actions and panels of com.jalmedex.capeconnect.installer (a proprietary host program,
 * served by no registry). Only the members those classes call; the installer itself is not rebuilt.
 */
package com.zerog.ia.api.priv;

import com.zerog.ia.api.pub.CustomCodeConsoleProxy;

/** The console installer; it sets cccp before it creates a console action. */
public class InstallConsole {

    public static CustomCodeConsoleProxy cccp;
}
