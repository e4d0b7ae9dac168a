/*
 * Derives six consecutive ports from the base port Port_1 and stores them as XML_BLOCK_1 to
 * XML_BLOCK_6.
 */
package com.jalmedex.capeconnect.installer;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

public class GeneratePortBlockAction extends CustomCodeAction {

    public void install(InstallerProxy ip) throws InstallException
    {
	int basePort = 0;
        String portField = ip.substitute("$Port_1$");
        try {
	    // Must catch exception here.
	    basePort       = Integer.parseInt(portField);
	    // XML_BLOCK_n is basePort + n - 1; e.g. 8000 gives 8000 through 8005. The values are not
	    // range-checked here.
	    ip.setVariable("XML_BLOCK_1", "" + (basePort));
	    ip.setVariable("XML_BLOCK_2", "" + (basePort+1)); 
	    ip.setVariable("XML_BLOCK_3", "" + (basePort+2));
	    ip.setVariable("XML_BLOCK_4", "" + (basePort+3));
	    ip.setVariable("XML_BLOCK_5", "" + (basePort+4));
	    ip.setVariable("XML_BLOCK_6", "" + (basePort+5));
            
        }
        catch (NumberFormatException nfe) {
            // A non-numeric base port leaves the XML_BLOCK variables unchanged and marks BASE_PORT
            // "invalid" instead.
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
