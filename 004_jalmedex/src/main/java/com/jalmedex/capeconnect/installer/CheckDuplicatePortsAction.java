/*
 * Checks the five configured ports for repeated values and reports the result through installer
 * variables. The install step first clears the result variables, then compares every pair of ports
 * once. Each repeated value is recorded a single time, numbered from Duplicate_Port_1, and
 * DUPLICATES becomes "true" if any was found.
 */
package com.jalmedex.capeconnect.installer;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

public class CheckDuplicatePortsAction extends CustomCodeAction {
	private final static int MAX_NUMBER_PORTS = 5;
	
	public void install(InstallerProxy ip) throws InstallException {
                 ip.setVariable("Number_same_ports", "0");
		 ip.setVariable("DUPLICATES", "false");
		 		 
		// Clears Duplicate_Port_1 through Duplicate_Port_4, matching the four slots of
		// duplicatePorts, so values from an earlier run do not linger.
		for (int i = 0; i< (MAX_NUMBER_PORTS-1) ; i++) {
			ip.setVariable("Duplicate_Port_"+(i+1), "");
		}
		
		String httpPort = ip.substitute("$Port_2$");
		String httpsPort = ip.substitute("$Port_3$");
		String servletHttpPort = ip.substitute("$Port_4$");
		String servletHttpsPort = ip.substitute("$Port_5$");
		String mgtPort = ip.substitute("$Port_6$");
                
		String[] ports = new String[MAX_NUMBER_PORTS];
		ports[0] = httpPort;
		ports[1] = httpsPort;
		ports[2] = servletHttpPort;
		ports[3] = servletHttpsPort;
		ports[4] = mgtPort;
		
		
		String[] duplicatePorts = new String[MAX_NUMBER_PORTS-1];
		int duplicateCount=0;
		int previous, ii=0;
		boolean dupe;
		int j = 0, k=0,  portA = 0, portB = 0;
		for (k=0;k<MAX_NUMBER_PORTS;k++) {
		        j = 0;
			System.out.println("In for loop " + k);
			// Pairs port k with each later port, so every pair is compared once; for k=4 the body
			// does not run.
			while((j+k+1) < MAX_NUMBER_PORTS) {
	                     System.out.println("In while loop " + (j+k+1));
                             System.out.println("Comparing port["+k+"]="+ports[k]+" with port["+(j+k+1)+"]="+ports[j+k+1]);
			     // Port text that is not a number makes the Integer constructor throw
			     // NumberFormatException, which is not caught in this method.
			     portA = new Integer(ports[k]).intValue();
			     portB = new Integer(ports[j+k+1]).intValue();
			     dupe = false;
			    
			    // Skip ports that were already reported as duplicates.
			    for (ii=0;ii<duplicateCount;ii++) {
			    	System.out.println("In 2nd for loop : " + ii);
			    	previous = (new Integer(duplicatePorts[ii])).intValue();
			    	if(previous==portB) {
			    		dupe = true;
			    	}
			    }
			    		    	
				if ((portA==portB) && ((j+k+1)!=k) && !dupe) {
					System.out.println("Found a duplicate port: " + portA);
					duplicatePorts[duplicateCount] = ports[k];
					duplicateCount++;
					ip.setVariable("Duplicate_Port_"+duplicateCount,  ports[k]);
				}
				j++;
			}
		}

		if (duplicateCount!=0) {
			ip.setVariable("DUPLICATES", "true");
		}
		else {
			ip.setVariable("DUPLICATES", "false");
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
