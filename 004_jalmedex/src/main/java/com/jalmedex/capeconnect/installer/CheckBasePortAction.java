/*
 * Reads the base port entry, logs it and records a BASE_PORT installer variable for later steps;
 * the action keeps no state of its own.
 */
package com.jalmedex.capeconnect.installer;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

public class CheckBasePortAction extends CustomCodeAction {

    public void install(InstallerProxy ip) throws InstallException
    {
        String portField = ip.substitute("$Port_1$");
        System.out.println("Base Port = " + portField);
        try {
            // Stores the token text "$Port_1$" itself, not the substituted portField, as
            // BASE_PORT.
            ip.setVariable("BASE_PORT", "$Port_1$");
        }
        catch (NumberFormatException nfe) {
            // Marks BASE_PORT as "invalid" if the try block throws NumberFormatException.
            ip.setVariable("BASE_PORT", "invalid");
        }
    }

    public void uninstall(UninstallerProxy up) {
    }

    public String getInstallStatusMessage() {
        return "Custom Action Completed!";
    }

    public String getUninstallStatusMessage() {
        return "Custom Action Completed!";
    }
}
