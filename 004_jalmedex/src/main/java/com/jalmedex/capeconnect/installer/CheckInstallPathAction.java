/*
 * Rejects install directories that contain a space or are 54 or more characters long by setting
 * PATH_VALID or PATH_LENGTH to "invalid"; it never sets them back to a valid value.
 */
package com.jalmedex.capeconnect.installer;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

public class CheckInstallPathAction extends CustomCodeAction {
	
	public void install(InstallerProxy ip) throws InstallException {
        String capeHome = ip.substitute("$USER_INSTALL_DIR$");
        // Using indexOf > 0 ignores a space at index 0, so only spaces after the first character
        // are flagged.
        if ( capeHome.indexOf(" ") > 0 ) {
        	ip.setVariable("PATH_VALID","invalid");
        }
        if (capeHome.length() >= 54) {
        	ip.setVariable("PATH_LENGTH","invalid");
        }
        
        System.out.println("length of installation directory is: " + capeHome.length());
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
