package com.jalmedex.capeconnect.installer;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.net.InetAddress;

/**
 * This class is a simple Custom Code action that allows retrieving the local
 * workstation's host name and IP address and setting these as system
 * variables that can be used during the install.
 *
 */
public class GetHostNameAction extends CustomCodeAction {

    /**
     * Standalone check that prints the local host name and address. Any lookup failure is silently
     * ignored.
     */
    public static void main(String[] args) {
        String getHost = "";
        String getIp = "";
        try {
            InetAddress addr = InetAddress.getLocalHost();
            if (getHost != null) {
                getHost = addr.getHostName();
                System.out.println("host: " + getHost + "\n");
            }
            if (getIp != null) {
                getIp = addr.getHostAddress();
                System.out.println("ipAddress: " + getIp + "\n");
            }
        } catch (Exception e) {
        }
    }

    public void install(InstallerProxy ip) throws InstallException {
        try {
            // If the local host cannot be resolved, the exception is swallowed and neither
            // variable is set.
            InetAddress addr = InetAddress.getLocalHost();
            String getHost = (String) ip.getVariable("host_name");
            String getIp = (String) ip.getVariable("ip_address");
            // HOST_NAME is written only when host_name already has a value, and the lookup result
            // is used instead of that value. IP_ADDRESS follows the same rule with ip_address.
            if (getHost != null) {
                // set to the local machines host_name
                getHost = addr.getHostName();
                ip.setVariable("HOST_NAME", getHost);
            }
            if (getIp != null) {
                // set to the local machines ip address
                getIp = addr.getHostAddress();
                ip.setVariable("IP_ADDRESS", getIp);
            }
        } catch (Exception e) {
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
