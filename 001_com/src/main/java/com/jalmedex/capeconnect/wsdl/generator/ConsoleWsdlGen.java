/*
 * Runs the WSDL generator from the command line and turns its outcome into a process exit code.
 * Licenses are loaded first. Every argument is then scanned for help or version flags, which print
 * text and exit with 0. Only when neither flag is found is the whole argument array passed to
 * WsdlGen.generate. Success exits with 0. A false result, a WsdlGenException or a
 * NoClassDefFoundError exits with 1, and a LicensingException exits with 2, so callers can tell
 * licensing failures apart.
 */
package com.jalmedex.capeconnect.wsdl.generator;

import com.jalmedex.capeconnect.wsdl.generator.config.impl.GenerationPropertiesImpl;
import com.jalmedex.capeconnect.wsdl.generator.writers.DefinitionWriter;
import com.jalmedex.licensing.LicenseManager;
import com.jalmedex.licensing.LicensingException;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.exception.NestingException;

import java.io.File;

public class ConsoleWsdlGen {

    /**
     * Logger name for this class; it is read once, when the static logger field is set up.
     */
    private static String MODULE = "ConsoleWsdlGen";
    protected static final Logger logger = LogControl.getLogger(MODULE);

    /**
     * Main function for calling the Wsdl generator from the command line
     */
    public static void main(String[] args) {

        // Licenses are loaded before any argument is looked at, so even -help and -version load
        // them. If jalmedex.home is unset, the Licenses directory resolves against the working
        // directory.
        setLicenses();

        // Banners for the final outcome; the failure banner goes to standard error and the success
        // banner to standard output.
        String notsuccessMessage = "\n--------------------------------------------------------\n" +
                                   "  Wsdl Generation Failed - Check failure messages above.\n" +
                                   "-------------------------------------------------------\n";
        String successMessage = "\n--------------------------------\n" +
                                "  Wsdl Generation Successful\n" +
                                "--------------------------------\n";

        // A run with no arguments prints usage and exits with 0, not an error code, so a bare call
        // is treated as a request for help.
        if (args.length < 1) {
            printUsage();
            System.exit(0);
        }

        // Flags are checked anywhere in the list, not only in first position, so "-appname X
        // -version" prints the version and never generates. The first help or version flag in
        // argument order decides which text is printed. Matching is exact and case-sensitive, so
        // "-Help" is not recognised here.
        for (int x = 0; x < args.length; x++) {
            if (args[x].equals("-help") || args[x].equals("-h") || args[x].equals("-?")) {
                printUsage();
                System.exit(0);
            }
            if (args[x].equals("-version")) {
                // A failure to read the product name is reported with a stack trace, but the
                // process still exits with 0 below.
                try {
                    System.out.println("\n" +
                                       DefinitionWriter.getProductName() + "\n");
                }
                catch (Exception exc) {
                    System.err.println("Version not available - possibly invalid or missing product information file");
                    exc.printStackTrace();
                }
                System.exit(0);
            }
        }

        try {
            // The array is passed on unchanged. A false result exits with 1 and prints only the
            // banner; this class logs nothing for it, so any detail must come from the generator
            // itself.
            if (WsdlGen.generate(args))
            {
                System.out.println(successMessage);
                System.exit(0);
            }
            else
            {
                System.err.println(notsuccessMessage);
                System.exit(1);
            }
        }
        catch (WsdlGenException exc) {
            // With debug logging on, the full stack trace is logged. Otherwise a single error line
            // is logged, ending with the innermost cause found by getCause.
            if (logger.isDebugEnabled()) {
                logger.debug("Error generating WSDL - exiting", exc);
            }
            else {
                logger.error("Error generating WSDL - exiting :\n\t"
                        + exc.getMessage()
                        + " : " + getCause(exc));
            }

            System.err.println(notsuccessMessage);
            System.exit(1);
        }
        catch (LicensingException exc) {
            // Licensing failures log only the exception message, with no cause chain, and use exit
            // code 2 instead of 1.
            if (logger.isDebugEnabled()) {
                logger.debug("Error generating WSDL - exiting", exc);
            }
            else {
                logger.error("Error generating WSDL - exiting :\n\t"
                        + exc.getMessage());
            }

            System.err.println(notsuccessMessage);
            System.exit(2);
        }
        catch (NoClassDefFoundError err) {
            // This Error is caught separately, for example when a class needed during generation
            // cannot be loaded. Other runtime exceptions and errors are not caught in main and
            // propagate out of it.
            if (logger.isDebugEnabled()) {
                logger.debug("Error generating WSDL - exiting", err);
            }
            else {
                logger.error("Error generating WSDL - exiting :\n\t"
                        + err.getMessage()
                        + " : " + getCause(err).getMessage());
            }

            System.err.println(notsuccessMessage);
            System.exit(1);
        }
    }

    /**
     * Calls addLicenses with the Licenses directory whether or not that directory exists, and
     * returns no status, so main carries on whatever it finds.
     */
    private static void setLicenses() {
        String home = System.getProperty("jalmedex.home");
        File dir = new File(home, "Licenses");
        LicenseManager.getInstance().addLicenses(dir);
    }

    /**
     * Follows a chain of NestingException wrappers and returns the first Throwable that is not a
     * NestingException. For example, NestingException(NestingException(IOException)) yields the
     * IOException, and a plain exception is returned as it is. If a NestingException in the chain
     * has a null cause, the result is null.
     */
    private static Throwable getCause(Throwable exc) {
        return (exc instanceof NestingException
                ? getCause(((NestingException) exc).getCause())
                : exc);
    }

    /**
     * Prints usage to standard output. The default base URI, server URI, SOAPAction format and
     * SOAP endpoint are read from GenerationPropertiesImpl when the text is printed, so the help
     * always shows the current defaults.
     */
    private static void printUsage() {
        System.out.println(
                "\ngenwsdl - Generate WSDL from Enterprise JavaBeans, Java Classes and CORBA IDL files\n");
        System.out.println(
                "\nUsage: genwsdl -help");
        System.out.println(
                "       genwsdl -version");
        System.out.println(
                "       genwsdl -appname ApplicationName [-methodns MethodNamespace] [-wsapplication ws-application file] [-out Directory] [-uri BaseURI] [-serveruri ServerURI] " +
                "[-soapaction format] [-javabean|-reflection] [-flat] [-dupopnames] [-oneway] [-operationpolicy {all|javabean}] [-c Comment] [-soapendpoint SOAPEndpoint] " +
                "[-helpers HelperJARFile1 ... ] [-class ImplementationClass] [-IDirectory] [-i2jpackage Prefix] [-suppress_scoping_rules ] " +
                "[-DSymbol=Value] [-USymbol] [-types Class,Class...] [ IDLFile/JARFile ]\n");
        System.out.println(
                "\t-help         print this usage statement");
        System.out.println(
                "\t-version      WSDL Generator version information");
        System.out.println(
                "\t-appname      service name used in WSDL");
        System.out.println(
                "\t-methodns          the format string used to generate operation namespaces");
        System.out.println(
                "\t-wsapplication          ws-application.xml file to be used instead of creating a new one");
        System.out.println(
                "\t-out          output directory for WSDL files (default: current directory)");
        System.out.println(
        	"\t-uri          base URI for use in the WSDL (default: \"" + GenerationPropertiesImpl.getDefaultBaseUri() + "\")");
        System.out.println(
                "\t-serveruri    server URI for use in the WSDL (default: \"" + GenerationPropertiesImpl.getDefaultServerUri() + "\")");
        System.out.println(
                "\t-soapaction   SOAPAction format for use in the WSDL (default: \"" + GenerationPropertiesImpl.getDefaultSoapActionFormat() + "\")");
        // The tokens are joined by forward slashes in the format string, and each one is replaced
        // by the matching value for each operation.
        System.out.println(
                "\t              the following forward slash separated substitution tokens can be used: ");
        System.out.println(
                "\t\t\t\t %B - base URI");
        System.out.println(
                "\t\t\t\t %S - Service Name");
        System.out.println(
                "\t\t\t\t %M - Operation Name");
        System.out.println(
                "\t                e.g. \"%B/%S\" would result in \"<base uri>/<service name>\"");
        System.out.println(
                "\t-javabean     use JavaBean Introspection to get structure of all user-defined complex types.");
        System.out.println(
                "\t-reflection   use Reflection to get structure of all user-defined complex types.");
        System.out.println(
                "\t-flat         don't generate schema types using extension");
        System.out.println(
                "\t-dupopnames         allows duplicate operation names to be generated");
        System.out.println(
                "\t-oneway         allows one-way operations to be generated");
      System.out.println(
                "\t-operationpolicy default: same as all unless BeanInfo exists, then same as javabean.\n" +
                "\t              all: include all public methods from classes/interfaces \n"+
                "\t                   being exposed.\n"+
                "\t              javabean: use JavaBean Introspection to find methods to expose.");
        System.out.println(
                "\t-c            comments to add to service documentation");
        System.out.println(
                "\t-soapendpoint part of WSDL endpoint URL in between the server URI and the service name  " +
                "(for example, \"ccx\" in \"http://localhost/ccx/myservice\" (default: \"" + GenerationPropertiesImpl.getDefaultSoapEndpoint() + "\")");
        System.out.println(
                "\t-helpers      comma separated list of JARs upon which the main service jar depends");
        System.out.println(
                "\t-class        generate WSDL file for Web Service implemented by a Class");
        System.out.println(
                "\t-I            add directory to include path");
        System.out.println(
                "\t-i2jpackage            apply prefix to all names and packages in generated Java code");
        System.out.println(
                "\t-suppress_scoping_rules      don't enforce CORBA 2.3 IDL Scoping rules");
        System.out.println(
                "\t-D            define preprocessor symbol (e.g. -Dx=y define preprocessor symbol x with value y )");
        System.out.println(
                "\t-U            undefine preprocessor symbol (e.g. -Ux undefine preprocessor symbol x )");
        System.out.println(
                "\t-types            additional classes to generate under the types element in the wsdl file.");
        System.out.println(
                "\n\te.g. ");
        System.out.println(
                "\t\tgenwsdl -appname CorbaService my_idl.idl ");
        System.out.println(
                "\t\tgenwsdl -appname EjbService my_ejb_jar.jar");
        System.out.println(
                "\t\tgenwsdl -appname JavaClassService -class my.package.ClassName my_jar.jar");
    }
}
