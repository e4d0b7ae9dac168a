/*
 * Stand-in for com.zerog.ia.api.pub.CustomCodeConsoleProxy, part of the installer SDK that hosts the custom
 * actions and panels of com.jalmedex.capeconnect.installer (a proprietary host program, served by
 * no registry). Only the members those classes call; the installer itself is not rebuilt.
 */
package com.zerog.ia.api.pub;

/** The installer's variables and services as a console action sees them. */
public class CustomCodeConsoleProxy extends InstallerProxy {

    public CustomCodeConsoleProxy() {
    }

    public CustomCodeConsoleProxy(InstallerProxy sameInstaller) {
        super(sameInstaller);
    }
}
