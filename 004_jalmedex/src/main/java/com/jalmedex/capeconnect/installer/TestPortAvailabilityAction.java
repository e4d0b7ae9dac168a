package com.jalmedex.capeconnect.installer;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ServerSocket;

public class TestPortAvailabilityAction extends CustomCodeAction {

    /**
     * Install
     */
    public void install(InstallerProxy ip) throws InstallException {

        int i;
        // The count and all five slots are reset first so results from an earlier run do not
        // linger.
        ip.setVariable("Number_bad_xmlports", "0");
        for(i=0; i<5; i++)
          ip.setVariable("XMLEngine_bad_port_"+(i+1), "");

        String port2 = ip.substitute("$Port_2$"); // HTTP Port
        String port3 = ip.substitute("$Port_3$"); // HTTPS Port
        String port4 = ip.substitute("$Port_4$"); // Servlet HTTP
        String port5 = ip.substitute("$Port_5$"); // Servlet HTTPS
        String port6 = ip.substitute("$Port_6$"); // Management Port
        java.lang.String[] ports = new java.lang.String[5];
        ports[0] = port2;
        ports[1] = port3;
        ports[2] = port4;
        ports[3] = port5;
        ports[4] = port6;

        java.lang.String[] badports = new java.lang.String[5];

        int number_bad_ports = 0;
        ServerSocket testSocket = null;

        for (i=0; i<5; i++) {
            try {
                // A non-numeric port throws NumberFormatException, which is reported as a bad
                // port below.
                int port = (new Integer(ports[i])).intValue();
                // Binding throws an IOException if the port is already taken.
                testSocket = new ServerSocket(port,2); //2 is backlog
                testSocket.setSoTimeout(10);
                // With the 10 ms timeout, accept on a free port ends in SocketTimeoutException, an
                // InterruptedIOException, so it lands in the first catch. That catch must stay
                // before its superclass IOException.
                testSocket.accept();
                testSocket.close();
            } catch ( InterruptedIOException iioe ) { // No connection came in
                                                      // during the timeout
            } catch ( IOException ioe ) { // Port already in use if we get here
                System.out.println("Found a port in use: port["+i+"]="+ports[i]);
                // Bad ports fill slots from 1 in the order they are found, so slot numbers need
                // not match port positions.
                badports[number_bad_ports] = ports[i];
                ip.setVariable("XMLEngine_bad_port_"+(number_bad_ports+1), ports[i]);
                number_bad_ports++;
                ip.setVariable("Number_bad_xmlports", ""+number_bad_ports);
            } catch ( NumberFormatException nfe ) { // Port is empty or not a number
                System.out.println("Found an invalid port: port["+i+"]="+ports[i]);
                badports[number_bad_ports] = ports[i];
                ip.setVariable("XMLEngine_bad_port_"+(number_bad_ports+1), ports[i]);
                number_bad_ports++;
                ip.setVariable("Number_bad_xmlports", ""+number_bad_ports);
            } finally {
                // If the bind failed, testSocket still holds the previous, already closed socket,
                // and closing it again does nothing.
                try {
                    if ( testSocket != null )
                       testSocket.close();
                } catch ( IOException ioe ) {}
            }
        }

    }

    /**
     * Uninstall
     */
    public void uninstall(UninstallerProxy up){ }

    /**
     * Return a message indicating that the install completed sucessfully.
     */
    public String getInstallStatusMessage(){ return "Custom Action Completed!"; }

    /**
     * Return a message indicating that the uninstall completed sucessfully.
     */
    public String getUninstallStatusMessage(){ return "Custom Action Completed!"; }

}
