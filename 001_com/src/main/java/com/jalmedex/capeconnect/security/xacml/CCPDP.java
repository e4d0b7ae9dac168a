/*
 * Builds a Sun XACML PDP from the XML policy files under one directory tree, and builds it again
 * whenever the directory scanner reports a new, changed or deleted file. createPDP walks the tree,
 * adds each .xml file to a fresh FilePolicyModule and pairs that module with an attribute finder
 * holding only the current-environment module. Rebuilding and evaluating are both synchronized on
 * the instance, so an evaluation waits for any rebuild in progress and then uses the newly
 * assigned PDP.
 */
package com.jalmedex.capeconnect.security.xacml;

import com.jalmedex.dynread.dirscan.DirScanEventListener;
import com.jalmedex.dynread.dirscan.DirScanner;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;
import com.sun.xacml.PDP;
import com.sun.xacml.PDPConfig;
import com.sun.xacml.ctx.RequestCtx;
import com.sun.xacml.ctx.ResponseCtx;
import com.sun.xacml.finder.AttributeFinder;
import com.sun.xacml.finder.PolicyFinder;
import com.sun.xacml.finder.impl.CurrentEnvModule;
import com.sun.xacml.finder.impl.FilePolicyModule;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.rpc.JAXRPCException;

/**
 * The CCPolicyDecisionPoint class
 *
 *
 */
public class CCPDP implements DirScanEventListener  {

    private static final Logger logger = LogControl.getLogger(CCPDP.class);
    private static final I18NHelper resources = I18NHelper.getInstance(CCPDP.class);
    private static final String CC_ROUTER_DIR = "cc-router";
    private PDP pdp;
    private FilePolicyModule policyModule;
    private String policiesDir;
    private DirScanner scanner;

    public CCPDP(String aPolicyDir) {
        policiesDir = aPolicyDir;
        createPDP();
        // The scanner starts only after the first PDP is built, so every scanner callback replaces
        // an existing pdp instead of racing the first build.
        scanner = new DirScanner(this, new File(policiesDir), 5, new String[]{"xml"}, true);
        scanner.start();
    }

    public synchronized void newFile(DirScanner dirScanner, File file) {
        createPDP();
    }
    public void changedFile(DirScanner dirScanner, File file) {
        createPDP();
    }
    public void deletedFile(DirScanner dirScanner, File file) {
        createPDP();
    }

    /**
     * A missing path or a non-directory path becomes a JAXRPCException before pdp is assigned, so
     * the previous PDP stays in use, although policyModule has already been replaced.
     */
    private synchronized void createPDP() throws JAXRPCException {
        policyModule = new FilePolicyModule();

        if (logger.isDebugEnabled()) {
            logger.debug("Creating a new PDP with directory " + policiesDir);
        }

        try {
            getApplicationFiles(policiesDir, policyModule);
        } catch (XACMLException e) {
            if (logger.isDebugEnabled()) {
                e.printStackTrace();
            }
            throw new JAXRPCException(e);
        }

        PolicyFinder policyFinder = new PolicyFinder();
        Set policyModules = new HashSet();
        policyModules.add(policyModule);
        policyFinder.setModules(policyModules);

        CurrentEnvModule envModule = new CurrentEnvModule();
        AttributeFinder attrFinder = new AttributeFinder();
        List attrModules = new ArrayList();
        attrModules.add(envModule);
        attrFinder.setModules(attrModules);

        // The PDP is built last and assigned in a single step, after the policy finder and
        // attribute finder are fully set up; the third config argument is null.
        pdp = new PDP(new PDPConfig(attrFinder, policyFinder, null));
    }

    private void getApplicationFiles(String policiesDir, FilePolicyModule policyModule) throws XACMLException {
        File policyDir = new File(policiesDir);
        if (!policyDir.exists()) {
            throw new XACMLException(resources.msg("policy.dir.no.exist.error")
                    + " - " + policyDir.getAbsolutePath());
        } else if (!policyDir.isDirectory()) {
            throw new XACMLException(resources.msg("policy.dir.no.dir.error")
                    + " - " + policyDir.getAbsolutePath());
        }
        File files[] = policyDir.listFiles();
        for (int i = 0; i < files.length; i++) {
            // is it a file
            String file;
            // Plain files are tested against the suffix, while subdirectories are searched
            // recursively at any depth.
            if (!files[i].isDirectory()) {
                // If is is not a directory then add it.
                file = files[i].getAbsolutePath();
                // The suffix check is case-sensitive, so a file named a.xml is added but a file
                // named A.XML is skipped.
                if (file.endsWith(".xml")) {
                    // only add files with .xml suffix to module
                    if (logger.isDebugEnabled()) {
                        logger.debug("Adding policy file " + file + " to PDP");
                    }
                    policyModule.addPolicy(file);
                }
            } else {
                // if is is directory then recurse
                // Check to see if current directory is cc-router
                if (!files[i].getName().equals(CC_ROUTER_DIR)) {
                    getApplicationFiles(files[i].getAbsolutePath(), policyModule);
                }
            }
        }
    }

    /**
     * The raw-stream overload hands an XML request straight to the PDP and returns the PDP's
     * encoded response.
     */
    public synchronized OutputStream evaluate(InputStream input) {
        return pdp.evaluate(input);
    }

    public synchronized ResponseCtx evaluate(RequestCtx request) {
        return pdp.evaluate(request);
    }

    public String toString() {
        return pdp.toString();
    }

}
