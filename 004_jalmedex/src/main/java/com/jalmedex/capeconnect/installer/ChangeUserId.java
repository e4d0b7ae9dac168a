package com.jalmedex.capeconnect.installer;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/**
 * Runs CC_DIR/bin/change_owner.sh and reports any failure text through the CC_CHANGE_USER_ERROR
 * installer variable.
 */
public class ChangeUserId extends CustomCodeAction {

    public void install(InstallerProxy ip) throws InstallException
    {
        System.out.println("ChangeUserId started");

        String  capeHome = ip.substitute("$USER_INSTALL_DIR$");
        String  ccHome   = ip.substitute("$CC_DIR$");
        String  userHome = ip.substitute("$UNIX_USER_HOME$");
        String  ccOwner  = ip.substitute("$CC_OWNER_1$");

        // An unset or empty owner skips the script, and CC_CHANGE_USER_ERROR is left unchanged.
        if ((ccOwner == null) || (ccOwner.length() == 0)) {
            // Nothing to do.
            return;
        }

        // Check for the change_owner.sh script.
        String script = ccHome + "/bin/change_owner.sh";
        File   tmpFile = new File(script);
        if (!tmpFile.exists()) {
            // A missing script is reported in the same variable the script's own errors use, so
            // later steps check one place.
            ip.setVariable("CC_CHANGE_USER_ERROR",
                           "Missing script file: " + script);
            return;
        }

        System.out.println("CAPE_HOME=" + capeHome + ", CC_OWNER=" + ccOwner +
                           ", HOME="      + userHome +
                           ", script="    + script);

        // Construct an environment for the script.
        String[] env = new String[3];
        // With a non-null environment array, the process gets only these three variables and none
        // from the installer's own environment.
        env[0] = "CAPE_HOME=" + capeHome;
        env[1] = "CC_OWNER=" + ccOwner;
        env[2] = "HOME=" + userHome;

        // Save our stdout and stderr streams.
        BufferedReader  stdout     = null;
        BufferedReader  stderr     = null;
        StringBuffer    errorText  = new StringBuffer(); 

        // Start the change_owner.sh script.
        try {

            // Run the process.
            String[] cmdArgs = new String[1];
            // The path is passed as one array element, so a path with spaces is not split into
            // several arguments.
            cmdArgs[0] = script;
            Process        proc = Runtime.getRuntime().exec(cmdArgs, env);

            // Setup up for reading the output of the process.
            stdout = new BufferedReader(new InputStreamReader(proc.getInputStream()));
            stderr = new BufferedReader(new InputStreamReader(proc.getErrorStream()));

            // Read stderr on its own thread so that both streams are drained at the same time.
            final BufferedReader errReader  = stderr;
            final StringBuffer   errCollect = errorText;
            Thread errThread = new Thread() {
                public void run() {
                    try {
                        String errLine;
                        while ((errLine = errReader.readLine()) != null) {
                            // Write error text to stdout and collect it.
                            System.out.println("stderr: " + errLine);
                            // Lines are appended with no separator, so several stderr lines run
                            // together into one string.
                            errCollect.append(errLine);
                        }
                    }
                    catch(Exception exc) {
                        errCollect.append("Exception: " + exc);
                    }
                }
            };
            errThread.start();

            // Loop, getting the current stdout data.
            while (true) {

                // Fetch a line of stdout.
                String outLine = stdout.readLine();

                // Write output text to stdout.
                if (outLine != null) {
                    System.out.println("stdout: " + outLine);
                }

                // Break the loop when no data.
                if (outLine == null) {
                    break;
                }
            }

            // Wait until all stderr text has been collected.
            errThread.join();

            // Close our streams.
            try { stdout.close(); } catch(Exception exc) {}
            try { stderr.close(); } catch(Exception exc) {}
        }
        catch(Exception exc) {
            // Failures from exec or reading are recorded as text instead of thrown, so install()
            // does not fail here.
            errorText.append("Exception: " + exc);
        }

        String  errorStr = errorText.toString();
        errorStr = errorStr.replace('\n', '\r');
        // This is always set. An empty value means nothing was written to stderr and no exception
        // occurred.
        ip.setVariable("CC_CHANGE_USER_ERROR", errorStr);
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
