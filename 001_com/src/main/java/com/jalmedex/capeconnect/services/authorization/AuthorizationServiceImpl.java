/*
 * Stores, lists, returns and deletes XACML policy files, kept in one subdirectory per application
 * under a policies directory that init sets from the "policies.dir" init parameter. addPolicy
 * passes each upload through readPolicy, where a schema-validating DocumentBuilder reports errors
 * back to this object's ErrorHandler methods, which collect them in a shared buffer; the parsed
 * DOM is then written to disk. getPolicy, addPolicy and removePolicy build paths from caller names
 * and check with isWithinPoliciesDir that they resolve canonically below the policies directory
 * before reading, writing or deleting. The service methods use policiesDir, which is null until
 * init sets it and again after destroy.
 */
package com.jalmedex.capeconnect.services.authorization;

import com.jalmedex.activation.DataHandlerFactory;
import com.jalmedex.capeconnect.application.ServerApplicationContext;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.FileUtils;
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
 * Implements the methods of AuthorizationService
 */

public class AuthorizationServiceImpl
  implements AuthorizationService, ServiceLifecycle, ErrorHandler
{

 private static final String PROP_POLICIES_DIRECTORY = "policies.dir";

 /**
  * Root of the per-application policy directories; stays null if the init parameter is missing.
  */
 private File policiesDir;

 //--- Used by SAX validation of XACML policies
 private StringBuffer parseErrorMessage;
 /**
  * Static, yet reconfigured by every constructor call; each instance's documentBuilder is created
  * from it at once, so a later reassignment leaves existing builders untouched.
  */
 private static DocumentBuilderFactory DOM_BUILDER_FACTORY;
 /**
  * Reports parse problems to this object; stays null if the factory cannot build a parser.
  */
 private DocumentBuilder documentBuilder;

 private static final String JAXP_SCHEMA_LANGUAGE =
                                     "http://java.sun.com/xml/jaxp/properties/schemaLanguage";
 private static final String JAXP_SCHEMA_SOURCE =
                                     "http://java.sun.com/xml/jaxp/properties/schemaSource";
 private static final String W3C_XML_SCHEMA =
                                     "http://www.w3.org/2001/XMLSchema";
 private static final String SCHEMA_SOURCE = "pub/schemas/cs-xacml-schema-policy-01.xsd";

 private static final Logger logger = LogControl.getLogger(com.jalmedex.capeconnect.services.authorization.AuthorizationService.class);
 private static final I18NHelper resources = I18NHelper.getInstance(com.jalmedex.capeconnect.services.authorization.AuthorizationService.class);

 public AuthorizationServiceImpl()
 {
  // Cleared at the start of each readPolicy call and filled by error and fatalError, so it only
  // holds messages from the current parse.
  parseErrorMessage = new StringBuffer();

  //--- Used by SAX validation of XACML policies
  DOM_BUILDER_FACTORY = DocumentBuilderFactory.newInstance();
  DOM_BUILDER_FACTORY.setNamespaceAware(true);
  DOM_BUILDER_FACTORY.setValidating(true);
  try
  {
   // Parsers that do not support the JAXP schema properties throw IllegalArgumentException; only a
   // warning is logged, and the factory is left validating without the XACML schema.
   DOM_BUILDER_FACTORY.setAttribute(JAXP_SCHEMA_LANGUAGE,
                                    W3C_XML_SCHEMA);
   DOM_BUILDER_FACTORY.setAttribute(JAXP_SCHEMA_SOURCE,
                             FileUtils.resolveRelativePath(SCHEMA_SOURCE));
  }
  catch (IllegalArgumentException exp)
  {
   logger.warning(resources.msg("authorization.error.noschemavalidation"), exp);
  }
  try
  {
   //--- Keep uploaded policies from pulling in external entities
   DOM_BUILDER_FACTORY.setFeature("http://xml.org/sax/features/external-general-entities", false);
   DOM_BUILDER_FACTORY.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
  }
  catch (ParserConfigurationException exp)
  {
   // parser does not support these features; its defaults stay in effect
  }
  try
  {
   documentBuilder = DOM_BUILDER_FACTORY.newDocumentBuilder();
   documentBuilder.setErrorHandler(this);
  }
  catch (ParserConfigurationException exp)
  {
   logger.warning(resources.msg("authorization.error.parserconfig",
                                exp.getMessage()), exp);
  }
 }

 /////////////////////////////////////////////////////////////////////////////
 // implement methods of AuthorizationService
 /////////////////////////////////////////////////////////////////////////////
 public DataHandler getPolicy(String applicationName, String policyName)
                   throws AuthorizationServiceException
 {
  // applicationName and policyName are joined with a separator, so either may climb out with "..",
  // e.g. policyName "../../x"; the check below rejects such paths.
  File policyFile = new File(policiesDir,
                             applicationName + File.separator + policyName);

  // A path outside the root and a missing file give the same "no such policy" error.
  if (!isWithinPoliciesDir(policyFile) || !policyFile.exists())
   throw new AuthorizationServiceException
                   (resources.msg("authorization.error.no_such_policy",
                                  policyName, applicationName));

  FileDataSource dataSource = new FileDataSource(policyFile);

  return DataHandlerFactory.createDataHandler(dataSource);

 }

 public String[] getPolicyNames(String applicationName)
                 throws AuthorizationServiceException
 {
  // Only the first top-level entry whose name equals applicationName exactly is used; with no
  // match the empty array is returned.
  File[] applications = policiesDir.listFiles();
  String[] names = new String[0];

  for (int i = 0; i < applications.length; i++)
  {
   File aFile = applications[i];
   if (aFile == null || aFile.getName() == null)
    continue;
   else if (aFile.getName().equals(applicationName))
   {
    // Lists every entry of the application directory, subdirectories included, and returns their
    // bare names.
    File[] policies = aFile.listFiles();
    names = new String[policies.length];
    for (int j = 0; j < policies.length; j++)
    {
     File policy = policies[j];
     names[j] = policy.getName();
    }
    break;
   }
  }
  return names;
 }

 public void addPolicy(String applicationName, DataHandler policy)
                 throws AuthorizationServiceException
 {
  // Checked before mkdir so no directory is created outside the root; mkdir creates one level and
  // its result is not checked.
  File applicationPoliciesDir = new File(policiesDir, applicationName);
  if (!isWithinPoliciesDir(applicationPoliciesDir))
   throw new AuthorizationServiceException(
           resources.msg("authorization.error.writing.policy",
                          applicationName, String.valueOf(policiesDir)));
  if (!applicationPoliciesDir.exists())
   applicationPoliciesDir.mkdir();

  // The name supplied by the DataHandler becomes the stored file name.
  String policyName = policy.getName();
  if (policyName == null || policyName.length() == 0)
   throw new AuthorizationServiceException
                  (resources.msg("authorization.error.no_policy", applicationName));

  File policyFile = new File(applicationPoliciesDir, policyName);
  // Checked again because policyName itself may contain separators or "..".
  if (!isWithinPoliciesDir(policyFile))
   throw new AuthorizationServiceException(
           resources.msg("authorization.error.writing.policy",
                          policyName, String.valueOf(policiesDir)));

  // Parsing and validation happen before the output file is opened, so an invalid upload throws
  // without creating or truncating a file.
  Document dom = readPolicy(policyName, policy);

  OutputStream oStream = null;
  try
  {
   // Opening the stream truncates any existing policy of the same name, so an upload replaces it.
   oStream = new FileOutputStream(policyFile);
  }
  catch (FileNotFoundException exp)
  {
   throw new AuthorizationServiceException(
           resources.msg("authorization.error.writing.policy",
                          policyFile.getName(), exp.getMessage()));
  }
  // The DOM is re-serialized in the platform default charset rather than copying the uploaded
  // bytes.
  Writer oStreamWriter = new OutputStreamWriter(oStream);

  Dom2Writer domWriter = new Dom2Writer();
  try
  {
   domWriter.print(dom, oStreamWriter);
   // Flushing inside the try lets write errors surface here and become
   // AuthorizationServiceException; errors while closing are ignored.
   oStreamWriter.flush();
  }
  catch (TransformerException exp)
  {
   throw new AuthorizationServiceException(
           resources.msg("authorization.error.writing.policy", policyName,
                          exp.getMessage()));
  }
  catch (IOException exp)
  {
   throw new AuthorizationServiceException(
           resources.msg("authorization.error.writing.policy", policyName,
                          exp.getMessage()));
  }
  finally
  {
   try
   {
    // Closing the writer also closes oStream, so the second close below has nothing left to do.
    oStreamWriter.close();
   }
   catch (IOException exp) {}
   try
   {
    oStream.close();
   }
   catch (IOException exp) {}
  }
 }

 public void removePolicy(String applicationName, String policyName)
                 throws AuthorizationServiceException
 {
  File policyFile = new File(policiesDir,
                             applicationName + File.separator + policyName);

  if (!isWithinPoliciesDir(policyFile) || !policyFile.exists())
   throw new AuthorizationServiceException
                   (resources.msg("authorization.error.no_such_policy",
                                  policyName, applicationName));

  // File.delete returns false rather than throwing, for example on a non-empty directory.
  boolean deleted = policyFile.delete();

  if (!deleted)
   throw new AuthorizationServiceException
                   (resources.msg("authorization.error.deleting.policy", policyName));
 }

 /////////////////////////////////////////////////////////////////////////////
 // implement methods of ServiceLifecycle
 /////////////////////////////////////////////////////////////////////////////
 public void init(Object ctx) throws ServiceException
 {
  // The context must be a ServerApplicationContext, or the cast throws ClassCastException.
  ServerApplicationContext context = (ServerApplicationContext)ctx;
  Map params = context.getInitParams();

  String serverDir = context.getModuleRegistry().getHomeDir();
  String policiesDirName = (String)params.get(PROP_POLICIES_DIRECTORY);
  // A missing parameter is only logged; policiesDir stays null and init still returns normally.
  if (policiesDirName == null)
   logger.warning(resources.msg("authorization.error.policies_dir_not_specified",
                                PROP_POLICIES_DIRECTORY));
  else
  {
   // Resolved against the module home directory, e.g. home "/srv/cc" with "policies" gives
   // "/srv/cc/policies"; mkdir creates only that last level, and failure is logged, not thrown.
   policiesDir = new File(serverDir, policiesDirName);
   if (!policiesDir.exists())
   {
    boolean created = policiesDir.mkdir();
    if (!created)
     logger.warning(resources.msg("authorization.error.invalid_policies_dir",
                                  policiesDirName));
   }
  }
 }

 public void destroy()
 {
  policiesDir = null;
 }

 /////////////////////////////////////////////////////////////////////////////
 // implement methods of ErrorHandler.
 /////////////////////////////////////////////////////////////////////////////
 public void warning(SAXParseException exception) throws SAXException
 {
 }
 /**
  * Returning without throwing lets the parser go on reporting, so every error message is gathered;
  * readPolicy turns a non-empty buffer into one exception.
  */
 public void error(SAXParseException exception) throws SAXException
 {
  parseErrorMessage.append(exception.getMessage()).append("\n");
 }
 public void fatalError(SAXParseException exception) throws SAXException
 {
  parseErrorMessage.append(exception.getMessage()).append("\n");
 }

 /**
  * Canonical paths resolve ".." and symbolic links before the prefix test; an IOException counts
  * as outside.
  */
 private boolean isWithinPoliciesDir(File file)
 {
  try
  {
   String base = policiesDir.getCanonicalPath();
   // The trailing separator keeps a sibling such as "/srv/policies2" from matching base
   // "/srv/policies"; it also means the root directory itself is not accepted.
   if (!base.endsWith(File.separator))
    base = base + File.separator;
   return file.getCanonicalPath().startsWith(base);
  }
  catch (IOException exp)
  {
   return false;
  }
 }

 private Document readPolicy(String policyName, DataHandler policy)
                 throws AuthorizationServiceException
 {
  InputStream iStream = null;

  try
  {
   iStream = policy.getInputStream();

   // Reset before parsing so errors from an earlier upload on this instance are not reported
   // again.
   parseErrorMessage.setLength(0);
   if (logger.isDebugEnabled())
    logger.debug("about to parse iStream");
   Document dom = documentBuilder.parse(iStream);
   // Validation errors reach error() instead of making parse throw, so they are checked here; the
   // message holds one line per collected error.
   if (parseErrorMessage.length() > 0)
    throw new AuthorizationServiceException(parseErrorMessage.toString());

   if (logger.isDebugEnabled())
    logger.debug("iStream parsed OK");

   return dom;
  }
  catch (SAXException exp)
  {
   throw new AuthorizationServiceException(
                            resources.msg("authorization.error.parse_error",
                                          policyName, exp.getMessage()));
  }
  catch (IOException exp)
  {
   throw new AuthorizationServiceException(
                            resources.msg("authorization.error.parse_error",
                                          policyName, exp.getMessage()));
  }
  finally
  {
   if (iStream != null)
   {
    // The input stream is closed on every path, and a failure to close is ignored.
    try { iStream.close(); } catch (IOException exp){}
   }
  }

 }

}
