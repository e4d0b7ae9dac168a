/*
 * Rejects the five port settings when any is not an integer or lies outside 1 to 65535, and flags
 * the problem through an installer variable.
 */
package com.jalmedex.capeconnect.installer;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

public class CheckPortRangeAction extends CustomCodeAction {

	private final int MAX_PORT_RANGE = 65535; 
	
    public void install(InstallerProxy ip) throws InstallException
    {
        try {
            // A port that is empty or not an integer throws NumberFormatException before any range
            // check runs, so port_info is set instead of port_range.
            int httpPort          = Integer.parseInt(ip.substitute("$Port_2$"));
            int httpsPort         = Integer.parseInt(ip.substitute("$Port_3$"));
            int servletHttpPort   = Integer.parseInt(ip.substitute("$Port_4$"));
            int servletHttpsPort  = Integer.parseInt(ip.substitute("$Port_5$"));
            int mgtPort           = Integer.parseInt(ip.substitute("$Port_6$"));
        	
        	int[] ports = {httpPort, httpsPort, servletHttpPort, servletHttpsPort, mgtPort};
        	
        	// Example: 65535 passes, while 0 or 65536 sets port_range.
        	for (int i =0;i<ports.length;i++) {
        		System.out.println("Check for range: " + ports[i]);
        		// Both bounds are checked. The first port below 1 or above 65535 sets port_range and
        		// ends the check.
        		if (ports[i] < 1 || ports[i] > MAX_PORT_RANGE) {
        			ip.setVariable("port_range","invalid");
        			return;
        		}
        	}
        }
        catch (NumberFormatException nfe) {
            // Valid ports set neither variable here, so port_range and port_info keep whatever
            // value they held before.
            ip.setVariable("port_info","invalid");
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
