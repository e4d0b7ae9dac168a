/*
 * Stores, lists, reads and deletes policy documents as files, with one subdirectory per
 * application under a policies directory set by init. Every ticket of getPolicy, addPolicy and
 * removePolicy passes its paths through isWithin, which compares canonical paths, so names cannot
 * reach outside the application's directory. addPolicy parses each upload with a namespace-aware,
 * schema-validating DOM builder before writing it. This object is the builder's error handler:
 * readPolicy clears parseErrorMessage, parses, and treats any message collected by error or
 * fatalError as a rejection. The same builder and buffer are reused for every upload.
 */
package com.jalmedex.capeconnect.services.authorization;

import com.jalmedex.capeconnect.application.ServerApplicationContext;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.xml.writer.Dom2Writer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Map;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.rpc.ServiceException;
import javax.xml.rpc.server.ServiceLifecycle;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Implementation of the AuthorizationService that reads and stores the
 * policies as files in a configurable directory.
 *
 */
public class AuthorizationServiceImpl implements AuthorizationService, ServiceLifecycle, ErrorHandler {

    /**
     * The name of the policies directory relative to the server home directory.
     */
    private static final String PROP_POLICIES_DIRECTORY = "policies.dir";

    /**
     * Null until init resolves it, and again after destroy; each child directory holds one
     * application's policy files.
     */
    private File policiesDir;

    /**
     * Cleared by readPolicy before each parse and filled by error and fatalError during it; any
     * content left afterwards rejects the policy.
     */
    private StringBuffer parseErrorMessage = new StringBuffer();
    private static DocumentBuilderFactory DOM_BUILDER_FACTORY;
    private DocumentBuilder documentBuilder;

    /**
     * Properties for documentBuilder parser to determine the schema type
     * and location that has been used.
     */
    private static final String JAXP_SCHEMA_LANGUAGE =
            "http://java.sun.com/xml/jaxp/properties/schemaLanguage";
    private static final String JAXP_SCHEMA_SOURCE =
            "http://java.sun.com/xml/jaxp/properties/schemaSource";

    /** W3C schema (1.0). */
    private static final String W3C_XML_SCHEMA =
            "http://www.w3.org/2001/XMLSchema";

    /**
     * A relative path, so File resolves it against the process working directory, not the server
     * home directory.
     */
    private static final String SCHEMA_SOURCE =
            "pub/schemas/cs-xacml-schema-policy-01.xsd";


    /**
     * Logger and messages are keyed on the interface class, so they share its resource names.
     */
    private static final Logger logger = LogControl.getLogger(AuthorizationService.class);
    private static final I18NHelper resources = I18NHelper.getInstance(AuthorizationService.class);

    public AuthorizationServiceImpl() {
        // Namespace awareness and validation must both be on for the JAXP schema attributes below
        // to take effect.
        DOM_BUILDER_FACTORY = DocumentBuilderFactory.newInstance();
        DOM_BUILDER_FACTORY.setNamespaceAware(true);
        DOM_BUILDER_FACTORY.setValidating(true);

        // uploaded policies must not pull in external entities
        try {
            DOM_BUILDER_FACTORY.setFeature(
                    "http://xml.org/sax/features/external-general-entities", false);
            DOM_BUILDER_FACTORY.setFeature(
                    "http://xml.org/sax/features/external-parameter-entities", false);
        }
        catch (ParserConfigurationException exp) {
            // parser does not support these features
        }

        // A parser that rejects the schema attributes only triggers a warning; construction
        // continues and the builder is still created.
        try {
            DOM_BUILDER_FACTORY.setAttribute(JAXP_SCHEMA_LANGUAGE,
                    W3C_XML_SCHEMA);

            DOM_BUILDER_FACTORY.setAttribute(JAXP_SCHEMA_SOURCE,
                    new File(SCHEMA_SOURCE));
        }
        catch (IllegalArgumentException exp) {
            logger.warning(resources.msg("authorization.error.noschemavalidation"), exp);
        }

        try {
            documentBuilder = DOM_BUILDER_FACTORY.newDocumentBuilder();
            // Registering this object routes parse and validation problems to error and
            // fatalError, which record them for readPolicy.
            documentBuilder.setErrorHandler(this);
        }
        catch (ParserConfigurationException exp) {
            logger.warning(resources.msg("authorization.error.parserconfig", exp.getMessage()), exp);
        }

    }

    /**
     * @see com.jalmedex.capeconnect.services.authorization.AuthorizationService#getPolicy(java.lang.String, java.lang.String)
     *
     * @param applicationName The name of the application that the policy is
     * associated with.
     * @param policyName      The name of the policy to read.
     */
    public DataHandler getPolicy(String applicationName,
                                 String policyName)
            throws AuthorizationServiceException {
        // For example, applicationName "app" and policyName "../other/p.xml" give a canonical
        // policy path under policiesDir/other, which fails the second isWithin check.
        File applicationPoliciesDir = new File(policiesDir, applicationName);
        File policyFile =
                new File(policiesDir,
                        applicationName + File.separator + policyName);

        // A path that leaves its directory and a file that does not exist both produce the same
        // no_such_policy error.
        if (!isWithin(policiesDir, applicationPoliciesDir) ||
                !isWithin(applicationPoliciesDir, policyFile) ||
                !policyFile.exists()) {
            throw new AuthorizationServiceException(
                    resources.msg("authorization.error.no_such_policy",
                            policyName, applicationName));
        }

        // The file is not read here; the returned DataHandler reads it from the file when its
        // content is requested.
        FileDataSource ds = new FileDataSource(policyFile);
        return new DataHandler(ds);
    }

    /**
     * @see com.jalmedex.capeconnect.services.authorization.AuthorizationService#getPolicyNames(java.lang.String)
     *
     * @param applicationName The name of the application to get the policy
     * names for.
     */
    public String[] getPolicyNames(String applicationName)
            throws AuthorizationServiceException {
        File[] applications = policiesDir.listFiles();
        String[] names = new String[0];
        // Scans the direct children of policiesDir for the one whose name equals applicationName
        // exactly.
        for (int i = 0; i < applications.length; i++) {
            File applicationPolicies = applications[i];
            if (applicationPolicies == null ||
                    applicationPolicies.getName() == null ||
                    !applicationPolicies.getName().equals(applicationName)) {
                continue;
            }

            // Every entry in the application directory is listed, subdirectories included.
            File[] policies = applicationPolicies.listFiles();
            names = new String[policies.length];
            for (int j = 0; j < policies.length; j++) {
                File policy = policies[j];
                names[j] = policy.getName();
            }
            // Stops at the first match; with no match the empty array from above is returned.
            break;
        }

        return names;
    }

    /**
     * @see com.jalmedex.capeconnect.services.authorization.AuthorizationService#addPolicy(java.lang.String, javax.activation.DataHandler)
     *
     * @param applicationName The name of the application that the policy is
     * associated with.
     * @param policy          A DataHandler that can be used to read the
     * policy.
     */
    public void addPolicy(String applicationName,
                          DataHandler policy)
            throws AuthorizationServiceException {
        File applicationPoliciesDir = new File(policiesDir, applicationName);
        // An empty applicationName makes this directory equal policiesDir itself; isWithin rejects
        // that, because the base gains a trailing separator that the file path lacks.
        if (!isWithin(policiesDir, applicationPoliciesDir)) {
            throw new AuthorizationServiceException(
                    resources.msg("authorization.error.no_policy", applicationName));
        }
        if (!applicationPoliciesDir.exists()) {
            // mkdir creates a single level, which is enough because the parent is policiesDir.
            applicationPoliciesDir.mkdir();
        }
        // The policy's file name comes from the DataHandler's own name, not from a separate
        // argument.
        String policyName = policy.getName();
        if (policyName == null || policyName.length() == 0) {
            throw new AuthorizationServiceException(
                    resources.msg("authorization.error.no_policy", applicationName));
        }

        File policyFile = new File(applicationPoliciesDir, policyName);
        // A name such as "../p.xml" resolves into policiesDir itself, outside the application
        // directory, and is rejected before anything is parsed or written.
        if (!isWithin(applicationPoliciesDir, policyFile)) {
            throw new AuthorizationServiceException(
                    resources.msg("authorization.error.no_policy", applicationName));
        }

        // Parsing happens before the output stream is opened, because FileOutputStream truncates
        // an existing file on open; a policy that fails parsing or validation leaves the old file
        // intact.
        Document dom = readPolicy(policyName, policy);

        OutputStream oStream = null;
        try {
            // Opening replaces any existing policy of the same name, as the interface promises.
            oStream = new FileOutputStream(policyFile);
        }
        catch (FileNotFoundException exp) {
            throw new AuthorizationServiceException(
                    resources.msg("authorization.error.writing.policy",
                            policyFile.getName(), exp.getMessage()));
        }

        Writer oStreamWriter = new OutputStreamWriter(oStream);
        Dom2Writer domWriter = new Dom2Writer();
        try {
            // The parsed DOM is serialized again, so the stored file is the builder's view of the
            // upload, not its raw bytes.
            domWriter.print(dom, oStreamWriter);
        }
        catch (TransformerException exp) {
            throw new AuthorizationServiceException(
                    resources.msg("authorization.error.writing.policy",
                            policyName, exp.getMessage()));
        }
        finally {
            try {
                // Closing the writer first flushes its buffered characters; failures from either
                // close are ignored.
                oStreamWriter.close();
            } catch (IOException exp) {
            }
            try {
                oStream.close();
            } catch (IOException exp) {
            }
        }
    }
    /**
     * @see com.jalmedex.capeconnect.services.authorization.AuthorizationService#removePolicy(java.lang.String, java.lang.String)
     *
     * @param applicationName The name of the application that the policy is
     * associated with.
     * @param policyName      The name of the policy to remove.
     */
    public void removePolicy(String applicationName,
                             String policyName)
            throws AuthorizationServiceException {
        File applicationPoliciesDir = new File(policiesDir, applicationName);
        File policyFile = new File(
                policiesDir, applicationName + File.separator + policyName);
        if (!isWithin(policiesDir, applicationPoliciesDir) ||
                !isWithin(applicationPoliciesDir, policyFile) ||
                !policyFile.exists()) {
            throw new AuthorizationServiceException(
                    resources.msg("authorization.error.no_such_policy",
                            policyName, applicationName));
        }

        // File.delete reports failure by returning false, not by throwing, so the result is
        // checked.
        boolean deleted = policyFile.delete();
        if (!deleted) {
            throw new AuthorizationServiceException(
                    resources.msg("authorization.error.deleting.policy",
                            policyName));
        }
    }

    /**
     *
     * @param ctx The application's ServiceLifeCycle context
     * @throws javax.xml.rpc.ServiceException
     */
    public void init(Object ctx) throws ServiceException {
        ServerApplicationContext context = (ServerApplicationContext) ctx;
        Map params = context.getInitParams();

        // The policies directory is resolved relative to the module registry's home directory.
        String serverDir = context.getModuleRegistry().getHomeDir();
        String policiesDirName = (String) params.get(PROP_POLICIES_DIRECTORY);

        // A missing parameter only logs a warning; policiesDir then stays null.
        if (policiesDirName == null) {
            logger.warning(
                    resources.msg("authorization.error.policies_dir_not_specified",
                            PROP_POLICIES_DIRECTORY));
        }
        else {
            policiesDir = new File(serverDir, policiesDirName);
            if (!policiesDir.exists()) {
                // mkdir creates only the last path segment, so the parent must already exist; a
                // failure is logged, not thrown.
                boolean created = policiesDir.mkdir();
                if (!created) {
                    logger.warning(
                            resources.msg("authorization.error.invalid_policies_dir",
                                    policiesDirName));
                }
            }
        }
    }

    public void destroy() {
        policiesDir = null;
    }

    /**
     * Returns true if the file lies below the given base directory.
     */
    private static boolean isWithin(File base, File file) {
        try {
            // A null base is treated as the current working directory.
            String basePath = (base != null ? base : new File("")).getCanonicalPath();
            // The trailing separator stops a prefix match on a sibling: without it, base /data/app
            // would accept /data/app2/p.xml.
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            // getCanonicalPath collapses "." and ".." segments, so for example /data/app/../x.xml
            // is compared as /data/x.xml.
            return file.getCanonicalPath().startsWith(basePath);
        }
        catch (IOException exp) {
            // A path that cannot be made canonical counts as outside the base, so callers reject
            // it.
            return false;
        }
    }

    // SAX Parser Event handling methods

    /**
     * Receive notification of a warning.
     *
     * No action taken for warnings from the parser.
     */
    public void warning(org.xml.sax.SAXParseException exception)
            throws SAXException {
    }

    /**
     * Records the parse error message followed by a newline.
     */
    public void error(org.xml.sax.SAXParseException exception)
            throws SAXException {
        // Validation errors do not stop the parse, so they are only recorded here and checked
        // after parse returns.
        parseErrorMessage.append(exception.getMessage()).append("\n");
    }

    /**
     * Records the fatal error message followed by a newline.
     */
    public void fatalError(org.xml.sax.SAXParseException exception)
            throws SAXException {
        parseErrorMessage.append(exception.getMessage()).append("\n");
    }

    /**
     * Loads the file and creates the policy.
     *
     * @throws AuthorizationServiceException if the policy cannot be created.
     */
    private Document readPolicy(String policyName, DataHandler policy)
            throws AuthorizationServiceException {
        Document dom = null;

        InputStream iStream = null;
        try {
            iStream = policy.getInputStream();
            // Reset before each parse so that messages from an earlier upload do not reject this
            // one.
            parseErrorMessage.setLength(0);
            dom = documentBuilder.parse(iStream);
            // Parse can finish despite recorded validation errors; the thrown exception carries
            // only the collected parser messages, one per line.
            if (parseErrorMessage.length() > 0) {
                throw new AuthorizationServiceException(parseErrorMessage.toString());
            }
        }
        catch (SAXException exp) {
            // Fatal errors are recorded by fatalError and also end the parse with a SAXException,
            // which is reported here with the policy name.
            throw new AuthorizationServiceException(
                    resources.msg("authorization.error.parse_error",
                            policyName, exp.getMessage()));
        }
        catch (IOException exp) {
            throw new AuthorizationServiceException(
                    resources.msg("authorization.error.parse_error",
                            policyName, exp.getMessage()));
        }
        finally {
            try {
                if (iStream != null) {
                    // The stream is null if getInputStream failed, so it is closed only when it
                    // was opened.
                    iStream.close();
                }
            }
            catch (IOException exp) {

            }
        }

        return dom;
    }

}
