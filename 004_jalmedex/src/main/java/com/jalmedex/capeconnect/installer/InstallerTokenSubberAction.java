package com.jalmedex.capeconnect.installer;

import com.jalmedex.common.ccbuild.util.TokenSubWrapper;
import com.jalmedex.common.ccbuild.util.TokenSubber;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * This class is required in order to perform token substitution during installs.
 *
 * It uses the information stored in the file $CC_DIR/setup/tokens.properties to
 * store the names of token keys and the new values to be inserted in place of the
 * tokens wherever found in the list of files.
 *
 */
public class InstallerTokenSubberAction extends CustomCodeAction
                                        implements TokenSubWrapper {

    /**
     * The files used to supply the tokens.
     */
    private String tokensFile;
    /**
     * These paths are rebuilt from the install directories on each install call.
     */
    private String filelistFile;
    private String cs_tokensFile;
    private String cs_filelistFile;

    /**
     * When this action is run during an install, perform some logic
     * to determine what the values should be for the tokens to be
     * substituted by this action.
     *
     * @param ip                        The InstallerProxy instance is
     *                                  the hook into the install
     *                                  variables.  For example, the
     *                                  installation root directory
     *                                  can be retrieved from the
     *                                  "$CC_DIR$" variable and set
     *                                  using the "@CC_HOME@" token.
     *
     * @throws InstallException
     */
    public void install(InstallerProxy ip) throws InstallException {

        // Install variables containing values to substitute
        String ccHome =  ip.substitute("$CC_DIR$");
        String csHome =  ip.substitute("$CS_DIR$");          // Installer var
        String javaHome =   ip.substitute("$JAVA_HOME$");
        String httpPort = ip.substitute("$Port_2$");
        String httpsPort = ip.substitute("$Port_3$");
        String servletHttpPort = ip.substitute("$Port_4$");
        String servletHttpsPort = ip.substitute("$Port_5$");
        String mgtPort = ip.substitute("$Port_6$");
        String host =   ip.substitute("$hostname$");
        String install_set = ip.substitute("$CHOSEN_INSTALL_SET$");
        String windows = ip.substitute("$WIN_WINDOWS$");  // Installer Variable

        // these are not installer variables - they must be set here depending
        // on the value of the CHOSEN_INSTALL_SET
        windows=replaceDirSep(windows);
        // Both derived values depend only on whether the chosen install set is exactly "Deploym".
        String security_policy = setSecurityPolicy(install_set);
        String cc_mode = setMode(install_set);

        // CapeConnectStudio specific tokens
        csHome = insertSlashes(csHome);

        // Tokens CC
        Properties tokenProps = new Properties();
        Properties cs_tokenProps = new Properties();

        // Determine the location of the setup $CC_DIR$/setup/tokens.properties
        // The tokens files provide the names of the tokens to be substituted
        // and their current values
        tokensFile = new StringBuffer().append(ccHome)
                                                   .append("/setup/tokens.properties")
                                                   .toString();

        //setup CapeConnectStudio
        cs_tokensFile = new StringBuffer().append(csHome).append("/tokens.properties").toString();

        System.out.println(new StringBuffer().append("Token CapeConnect file is in").append(tokensFile).toString());
        // cs_tokensFile is built from csHome after insertSlashes, so any backslashes in it are
        // doubled.
        System.out.println(new StringBuffer().append("Token CapeConnectStudio file is in").append(cs_tokensFile).toString());

        // Load the file keyed by default on the values that currently exist
        // for the tokens listed in the tokens.properties file.
        try {

            // If the CC tokens file cannot be read, tokenProps stays empty and substitution still
            // runs with only the installer-supplied tokens below.
            FileInputStream tokensIn = new FileInputStream(new File(tokensFile));
            try {
                tokenProps.load(tokensIn);
            } finally {
                tokensIn.close();
            }

        } catch (Exception e) {

            System.out.println("Error loading tokens file: ");
            System.out.println(e);

        }

        // Load the Cape Connect Studio tokens.
        try {

            FileInputStream cs_tokensIn = new FileInputStream(new File(cs_tokensFile));
            try {
                cs_tokenProps.load(cs_tokensIn);
            } finally {
                cs_tokensIn.close();
            }

        } catch (Exception e) {

            System.out.println("Error loading Studio tokens file: ");
            System.out.println(e);

            // A null here leaves the Studio map empty. Whether Studio substitution runs is decided
            // later by the file list, not by this load.
            cs_tokenProps = null;

        }

        System.out.println("Using Installer Values: ");
        System.out.println(new StringBuffer().append("                       @CC_DIR@ ").append(ccHome).toString());
        System.out.println(new StringBuffer().append("                       @SECURITY_POLICY@ ").append(security_policy).toString());
        System.out.println(new StringBuffer().append("                       @CHOSEN_INSTALL_SET@ ").append(install_set).toString());
        System.out.println(new StringBuffer().append("                       @JAVA_HOME@ ").append(javaHome).toString());
        System.out.println(new StringBuffer().append("                       @HOST_NAME@ ").append(host).toString());
        System.out.println(new StringBuffer().append("                       @HTTP_PORT@ ").append(httpPort).toString());
        System.out.println(new StringBuffer().append("                       @HTTPS_PORT@ ").append(httpsPort).toString());
        System.out.println(new StringBuffer().append("                       @SERVLET_HTTP_PORT@ ").append(servletHttpPort).toString());
        System.out.println(new StringBuffer().append("                       @SERVLET_HTTPS_PORT@ ").append(servletHttpsPort).toString());
        System.out.println(new StringBuffer().append("                       @MGT_PORT@ ").append(mgtPort).toString());
        System.out.println(new StringBuffer().append("                       @CC_MODE@ ").append(cc_mode).toString());

        // First the properties/values read from the tokens file are read in a map
        Map tokenMap = new HashMap();
        // Installer values are put after putAll so they override any value from the tokens file.
        tokenMap.putAll(tokenProps);

        // We manually remove and add the values for those that were selected and
        // known during the install executions
        tokenMap.remove("@SECURITY_POLICY@");
        tokenMap.put("@SECURITY_POLICY@", security_policy);
        System.out.println("SECURITY_POLICY set");

        tokenMap.remove("@JAVA_HOME@");
        tokenMap.put("@JAVA_HOME@", javaHome);
        System.out.println("JAVA_HOME set");

        tokenMap.remove("@CC_HOME@");
        tokenMap.put("@CC_HOME@", ccHome);
        System.out.println("CC_HOME set");

        tokenMap.put("@HTTP_PORT@", httpPort);
        System.out.println("HTTP_PORT set");

        tokenMap.remove("@HTTPS_PORT@");
        tokenMap.put("@HTTPS_PORT@", httpsPort);
        System.out.println("HTTPS_PORT set");

        tokenMap.remove("@SERVLET_HTTP_PORT@");
        tokenMap.put("@SERVLET_HTTP_PORT@", servletHttpPort);
        System.out.println("SERVLET_HTTP_PORT set");

        tokenMap.remove("@SERVLET_HTTPS_PORT@");
        tokenMap.put("@SERVLET_HTTPS_PORT@", servletHttpsPort);
        System.out.println("SERVLET_HTTPS_PORT set");

        tokenMap.remove("@MGT_PORT@");
        tokenMap.put("@MGT_PORT@", mgtPort);
        System.out.println("MGT_PORT set");

        tokenMap.remove("@HOST_NAME@");
        tokenMap.put("@HOST_NAME@", host);
        System.out.println("HOST_NAME set");

        tokenMap.remove("@CC_MODE@");
        tokenMap.put("@CC_MODE@", cc_mode);
        System.out.println("CC_MODE set");

        // Each of the token values in this Map must be stripped of leading and trailing " (quotes)
        Iterator iter = tokenMap.keySet().iterator();
        // Calling put on a key already in the map only replaces its value, which is not a
        // structural change, so the keySet iterator stays valid. At most one quote is removed from
        // each end, so "8080" in quotes becomes 8080. Every value must be non-null, or startsWith
        // throws NullPointerException.
        String key=null;
        String value=null;
        while (iter.hasNext()) {
            key = (String) iter.next();
            value = (String) tokenMap.get(key);
            if (value.startsWith("\"")) {
                value = value.substring(1,value.length());
            }
            if (value.endsWith("\"")) {
                value = value.substring(0,value.length()-1);
            }
            tokenMap.put(key,value);
        }

        // Create tokens for studio if needed
        // First the properties/values read from the tokens file are read in a map
        Map cs_tokenMap = new HashMap();
        // The Studio tokens are only built when the Studio tokens file loaded.
        if(cs_tokenProps!=null) {

            cs_tokenMap.putAll(cs_tokenProps);

            // We manually remove and add the values for those that were selected and
            // known during the install executions
            cs_tokenMap.remove("@CAPE_STUDIO_INSTALL_DIR@");
            // csHome here is the doubled-backslash form produced by insertSlashes.
            cs_tokenMap.put("@CAPE_STUDIO_INSTALL_DIR@", csHome);
            System.out.println("CAPE_STUDIO_INSTALL_DIR set");

            cs_tokenMap.remove("@CAPE_CONNECT_INSTALL_DIR@");
            cs_tokenMap.put("@CAPE_CONNECT_INSTALL_DIR@", ccHome);
            System.out.println("CAPE_CONNECT_INSTALL_DIR set");

            cs_tokenMap.remove("@HOST_NAME@");
            cs_tokenMap.put("@HOST_NAME@", host);
            System.out.println("HOST_NAME set");

            cs_tokenMap.remove("@XME_HTTP_PORT@");
            cs_tokenMap.put("@XME_HTTP_PORT@", httpPort);
            System.out.println("XME_HTTP_PORT set");

            cs_tokenMap.remove("@XME_HTTPS_PORT@");
            cs_tokenMap.put("@XME_HTTPS_PORT@", httpsPort);
            System.out.println("XME_HTTPS_PORT set");

            cs_tokenMap.remove("@SERVLET_HTTP_PORT@");
            cs_tokenMap.put("@SERVLET_HTTP_PORT@", servletHttpPort);
            System.out.println("SERVLET_HTTP_PORT set");

            cs_tokenMap.remove("@SERVLET_HTTPS_PORT@");
            cs_tokenMap.put("@SERVLET_HTTPS_PORT@", servletHttpsPort);
            System.out.println("SERVLET_HTTPS_PORT set");

            cs_tokenMap.remove("@JAVA_HOME@");
            cs_tokenMap.put("@JAVA_HOME@", javaHome);
            System.out.println("JAVA_HOME set");

            // Each of the token values in this Map must be stripped of leading and trailing " (quotes)
            Iterator cs_iter = cs_tokenMap.keySet().iterator();
            String cs_key=null;
            String cs_value=null;
            while (cs_iter.hasNext()) {
                cs_key = (String) cs_iter.next();
                cs_value = (String) cs_tokenMap.get(cs_key);
                if (cs_value.startsWith("\"")) {
                    cs_value = cs_value.substring(1,cs_value.length());
                }
                if (cs_value.endsWith("\"")) {
                    cs_value = cs_value.substring(0,cs_value.length()-1);
                }
                cs_tokenMap.put(cs_key,cs_value);
            }

        }

        // We then retrieve a List of all the files in which the token values are to be substituted
        // This list is found by reading the contents of the $CC_DIR$/setup/tokenreplacementfiles.txt file.
        String memberfilename = null;
        // 60 is only the initial capacity; the list grows as needed.
        List fileList = new ArrayList(60);
        try {

            filelistFile = new StringBuffer().append(ccHome).append("/setup/tokenreplacementfiles.txt").toString();
            BufferedReader br = new BufferedReader(new FileReader(filelistFile));
            try {
            // Each line is a path relative to ccHome. If reading fails part way, the lines already
            // added are still processed. For example, ccHome /opt/cc and line conf/a.xml give
            // /opt/cc/conf/a.xml on Unix.
            while ( (memberfilename = br.readLine()) != null ) {

                fileList.add(new StringBuffer().append(ccHome).append(File.separator).append(memberfilename).toString());

            }
            } finally {
                br.close();
            }

        } catch (Exception e) {

            System.out.println("Exception reading tokenreplacementfiles.txt");
            System.out.println(e);

        }

        // Now for CC Studio - list of files where we perform token replacement
        // This list is found by reading the contents of the $CS_DIR$/tokenreplacementfiles.txt file.
        List cs_fileList = new ArrayList(60);
        try {

            // Studio file paths are built from the doubled-backslash csHome.
            cs_filelistFile = new StringBuffer().append(csHome).append("/tokenreplacementfiles.txt").toString();
            BufferedReader br = new BufferedReader(new FileReader(cs_filelistFile));
            try {
            while ( (memberfilename = br.readLine()) != null ) {

                cs_fileList.add(new StringBuffer().append(csHome).append(File.separator).append(memberfilename).toString());

            }
            } finally {
                br.close();
            }

        } catch (Exception e) {

            System.out.println("Exception reading Studio tokenreplacementfiles.txt");
            System.out.println(e);
            // Clearing cs_filelistFile is what skips the Studio substitution below.
            cs_filelistFile = null;

        }

        // Once the Map and files List are retrieved, create a new TokenSubber instance,
        // register this class as the one to use for logging purposes, and for the substitution
        // to be carried out.
        TokenSubber myTokenSubber = new TokenSubber();
        // Messages from TokenSubber come back through logMessage on this object.
        myTokenSubber.setMessageHandler(this);
        myTokenSubber.doSubstitution(tokenMap, fileList);

        // Invoke substitution for studio (cape connect doesnt know about studio)
        if(cs_filelistFile!=null) {
            // This runs whenever the Studio file list was read. If only the Studio tokens file
            // failed, cs_tokenMap is empty here.
            myTokenSubber.doSubstitution(cs_tokenMap, cs_fileList);
        }

        System.out.println("InstallerTokenSubberAction done");

    }

    /**
     * Method to determine which security policy file to use.  This is setup
     * during the CapeConnect installation steps
     *
     * @param chosenInstallSet      Dependnt on the install (Development or Server/Deployment)
     */
    private String setSecurityPolicy(String chosenInstallSet) {

        String sp = "development.policy";
        // The comparison is exact and case-sensitive. Any other set name, including an empty one,
        // gives development.policy, and null throws NullPointerException.
        if (chosenInstallSet.equals("Deploym")) {

            sp = "server.policy";

        }

        return sp;

    }

    /**
     * Method to set the CapeConnect mode of operation.  This variable
     * is used to substitute in the tokens.properties file for the
     * variable CC_MODE.  Its value is set to either
     *      1. development (default)
     *      2. standalone
     */
    private String setMode(String chosenInstallSet) {

       String sp = "development";
       // This uses the same test as setSecurityPolicy, so the policy and the mode always change
       // together.
       if (chosenInstallSet.equals("Deploym")) {

           sp = "standalone";

       }

       return sp;

   }

    /**
     * Change to using a consistent file separator in this String.
     */
    private String replaceDirSep(String dirPath) {

        // Every backslash is replaced with a forward slash, so C:\WINNT\ becomes C:/WINNT/. Each
        // pass searches again from the start, and replaced characters are never matched again.
        // Null input throws NullPointerException.
        String search = "\\";
        String sub = "/";
        String result = "";
        int i = dirPath.indexOf(search);
        if (i != -1) {

           do {

               result = dirPath.substring(0, i);
               result += sub;
               result += dirPath.substring(i + search.length());
               dirPath = result;
               i = dirPath.indexOf(search);

           } while (i != -1);

           return result;

       }

       return dirPath;

   }

    /**
     * Convert pathnames with single backslashes to double.
     */
    private String insertSlashes(String source) {

        // Each lone backslash is doubled and existing pairs are left alone: C:\Studio\bin becomes
        // C:\\Studio\\bin, while C:\\Studio stays unchanged. Searching from pos + 2 skips both
        // characters of the pair just made or found. The string must not end in a backslash, since
        // charAt(pos + 1) would then be out of range.
        int pos = source.indexOf('\\');
        while (pos != -1) {

            if (source.charAt(pos + 1) != '\\') {

                 StringBuffer sb = new StringBuffer(source);
                 sb.insert(pos, '\\');
                 source = sb.toString();

            }
            pos = source.indexOf('\\', pos + 2);

        }

        return source;

    }

    /**
     * Encode a filesystem directory pathname using UNIX path separator
     * conventions.  IE, replace backslash separator characters with "/".
     *
     * WARN: Correct behaviour is only guaranteed for well formed pathnames on
     * Microsoft Windows systems.
     *
     * @return The encoded form of a proposed directory pathname or null if the
     * input parameter is null.
     */
    private String encodeDirPathWithUnixPathSeps(String aDirPath) {

        return (aDirPath == null ? null : aDirPath.replace('\\', '/'));

    }

    public void uninstall(UninstallerProxy up) {
    }

    /* (non-Javadoc)
     * @see com.zerog.ia.api.pub.CustomCodeAction#getInstallStatusMessage()
     */
    public String getInstallStatusMessage() {

        return "Custom Action Completed!";

    }

    /* (non-Javadoc)
     * @see com.zerog.ia.api.pub.CustomCodeAction#getUninstallStatusMessage()
     */
    public String getUninstallStatusMessage() {

        return "Custom Action Completed!";

    }

    /* (non-Javadoc)
     * @see com.jalmedex.common.ccbuild.util.TokenSubWrapper#logMessage(java.lang.String, int)
     */
    public void logMessage(String message, int logLevel) {

        // logLevel is ignored; every message goes to standard output.
        System.out.println(message);

    }

}
