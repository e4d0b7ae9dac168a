/*
 * Removes setup leftovers under the CC_DIR directory after installation: the files of its setup
 * folder, the folder itself, and the keystore and truststore files in conf/certificates. Deletion
 * results are not checked, so a file that cannot be removed is left in place without notice.
 */
package com.jalmedex.capeconnect.installer;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;

public class CleanUpAction extends CustomCodeAction {
	
	public void install(InstallerProxy ip) throws InstallException {
        String ccHome  = ip.substitute("$CC_DIR$");
        deleteSetupDirectory(ccHome);
    }
	
	/**
	 * The parameter receives CC_DIR from install, despite its name; every path is built from it
	 * with the platform separator.
	 */
	private void deleteSetupDirectory(String capeHome) {
		File _setupDir = new File(capeHome + File.separator + "setup");
		File _setupBat = new File(capeHome + File.separator + "setup" +	File.separator + "setup.bat");
		File _setupSh = new File(capeHome + File.separator + "setup" +	File.separator + "setup.sh");
		File _setupXml = new File(capeHome + File.separator + "setup" +	File.separator + "setup.xml");		
		File _tokensProperties = new File(capeHome + File.separator + "setup" + File.separator + "tokens.properties");
		File _tokenReplacementFile = new File(capeHome + File.separator + "setup" + File.separator + "tokenreplacementfiles.txt");
		File _ccbuildJar = new File(capeHome + File.separator + "setup" + File.separator + "ccbuild.jar");
		File _keystore = new File(capeHome + File.separator + "conf" + File.separator + "certificates" + File.separator + "keystore");
		File _truststore = new File(capeHome + File.separator + "conf" + File.separator + "certificates" + File.separator + "truststore");
		if (_setupBat.exists()) 
			_setupBat.delete();
		if (_setupSh.exists())
			_setupSh.delete();
		if (_setupXml.exists())
			_setupXml.delete();
		if (_tokensProperties.exists())
			_tokensProperties.delete();
		if (_tokenReplacementFile.exists())
			_tokenReplacementFile.delete();
		if (_ccbuildJar.exists()) 
			_ccbuildJar.delete();
		// The folder is deleted after its files because File.delete removes a directory only when
		// it is empty; any other file left in setup keeps the folder in place.
		if (_setupDir.exists())
			_setupDir.delete();
		if (_keystore.exists()) 
			_keystore.delete();
		if (_truststore.exists())
			_truststore.delete();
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
	 * Calls deleteSetupDirectory on a hard-coded path, so running it removes those files on the
	 * local machine.
	 */
	public static void main(String args[]) {
		CleanUpAction test=new CleanUpAction();
		test.deleteSetupDirectory("C://CC4//capeconnect");
	}
}
