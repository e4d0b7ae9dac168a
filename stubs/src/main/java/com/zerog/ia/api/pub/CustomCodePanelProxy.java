/*
 * Stand-in for com.zerog.ia.api.pub.CustomCodePanelProxy, part of the installer SDK that hosts the custom
 * actions and panels of com.jalmedex.capeconnect.installer (a proprietary host program, served by
 * no registry). Only the members those classes call; the installer itself is not rebuilt.
 */
package com.zerog.ia.api.pub;

/** The installer's variables and services as a custom panel sees them. */
public class CustomCodePanelProxy extends InstallerProxy {

    public CustomCodePanelProxy() {
    }

    public CustomCodePanelProxy(InstallerProxy sameInstaller) {
        super(sameInstaller);
    }
}
