/*
 * Marks the chosen Java executable as unusable when its path runs through a jre directory, by
 * setting jre_path to "invalid"; GetErrorJDKPanel reads that variable to pick its message.
 */
package com.jalmedex.capeconnect.installer;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;

public class CheckJDKVersionAction extends CustomCodeAction {
	
	public void install(InstallerProxy ip) throws InstallException {		
        String javaPath = ip.substitute("$JAVA_EXECUTABLE$");
        
        System.out.println("path of java executable: " + javaPath);
        
        // Flag a Java executable that lies inside a jre directory.
        if ( isJrePath (javaPath) ) {
        	ip.setVariable("jre_path","invalid");
        }
     
    }
	
	/**
	 * Matches only a whole path segment named exactly jre, bounded by the platform separator on
	 * both sides; "JRE" or a path ending in a jre segment is not matched.
	 */
	private boolean isJrePath (String javaPath) {
		boolean b = false;
		if (javaPath.indexOf(File.separator+"jre"+File.separator)!=-1)
			b = true;
		return b;
	}
	
	public void uninstall(UninstallerProxy up) {
	}
	
	public String getInstallStatusMessage() {
		return "Custom Action Completed!";
	}

    
	public String getUninstallStatusMessage() {
		return "Custom Action Completed!";
	}
	
	/**
	 * Runs isJrePath on a fixed sample path and prints whether it matched.
	 */
	public static void main(String args[]) {
		CheckJDKVersionAction test=new CheckJDKVersionAction();
		if (test.isJrePath("C://j2sdk1.4.0_01//jre//bin//java.exe"))
	    	System.out.println("JRE Path found");
		else
			System.out.println("No JRE Path found");	
	}
}
