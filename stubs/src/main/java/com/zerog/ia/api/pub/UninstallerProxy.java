/*
 * Stand-in for com.zerog.ia.api.pub.UninstallerProxy, part of the installer SDK that hosts the custom
 * actions and panels of com.jalmedex.capeconnect.installer (a proprietary host program, served by
 * no registry). Only the members those classes call; the installer itself is not rebuilt.
 */
package com.zerog.ia.api.pub;

/** The uninstaller's variables; the actions' uninstall steps do nothing with it. */
public class UninstallerProxy extends InstallerProxy {
}
