/*
 * Runs WSDL generation from the command line and turns the outcome into a process exit status.
 * main loads licenses first, prints usage or the product name when asked, and otherwise hands the
 * whole argument array to WsdlGen.generate without parsing it here. A true result exits 0 and
 * false exits 1. WsdlGenException and NoClassDefFoundError exit 1, and LicensingException exits 2.
 * Each failure logs the full throwable when debug logging is enabled and a one-line summary
 * otherwise, then prints the failure banner.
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

/**
 * Console Application for Generating Wsdl.
 */
public class ConsoleWsdlGen {

    // The name of the module for debugging and logging
    private static String MODULE = "ConsoleWsdlGen";

    // Used to log all information at runtime.
    protected static final Logger logger = LogControl.getLogger(MODULE);
    /**
     * Main Method
     */
    public static void main(String[] args) {
        // Licenses are loaded before any argument is read, so -help and -version load them too. If
        // jalmedex.home is unset, File treats the null parent as absent and "Licenses" resolves
        // against the working directory.
        setLicenses();
        // The failure banner is always written to System.err. The success banner below is written
        // to System.out, so scripts can tell them apart by stream as well as by exit code.
        String notsuccessMessage = 
            "\n--------------------------------------------------------\n  Wsdl Generation Failed - Check failure messages above."
          + "\n-------------------------------------------------------\n";
        String successMessage = 
            "\n--------------------------------\n  Wsdl Generation Successful\n--------------------------------\n";

        // Display the usage message if no arguments given
        if (args.length < 1) {

            // Running with no arguments counts as a request for help, so the exit status is 0, not
            // an error code.
            printUsage();
            System.exit(0);

        }
        
        // All arguments are scanned for help and version flags before any generation starts, so
        // such a flag anywhere on the line wins. For example, "-appname X -version" prints the
        // version and exits without generating. Whichever of the two flags comes first is the one
        // acted on.
        for (int x = 0; x < args.length; x++) {

            if (args[x].equals("-help") || args[x].equals("-h") || args[x].equals("-?")) {
                
                printUsage();
                System.exit(0);
            }
            else if (args[x].equals("-version")) { // print out the version  
                
                // A failure to read the product name is reported with its stack trace, but the
                // exit status below is still 0.
                try {
                    System.out.println(new StringBuffer().append('\n').append(DefinitionWriter.getProductName()).append('\n').toString());
                }
                catch (Exception exc) {
                   System.err.println("Version not available - possibly invalid or missing product information file");
                   exc.printStackTrace();
                }
                System.exit(0);
            }
        }
                
        try {
            // Every argument, including any flags already checked above, is passed unchanged to
            // WsdlGen, which does all option parsing and generation.
            if(WsdlGen.generate(args)) {
                System.out.println(successMessage);    
                System.exit(0);
            }
            else {
                System.err.println(notsuccessMessage);
                System.exit(1);
            }
        } //try
        catch (WsdlGenException exc) {
                                    
            // In debug mode the logger receives the exception itself, so its stack trace can be
            // logged. Otherwise only the message and the innermost cause found by getCause are
            // logged.
            if (logger.isDebugEnabled()) {
                logger.debug("Error generating WSDL - exiting", exc);
            }
            else{
                // Appending a Throwable uses its toString, so the summary shows the class name and
                // message of the deepest non-nesting cause. If getCause returns null, the text
                // "null" is appended instead.
                logger.error(new StringBuffer().append("Error generating WSDL - exiting :\n\t")
                    .append(exc.getMessage()).append(" : ").append(getCause(exc)).toString());
            }
            System.err.println(notsuccessMessage);
            System.exit(1);
        } //catch
        catch(LicensingException exc) {
            if (logger.isDebugEnabled()) {
                logger.debug("Error generating WSDL - exiting", exc);
            }
            else{
                logger.error(new StringBuffer().append("Error generating WSDL - exiting :\n\t")
                    .append(exc.getMessage()).toString());
            }
			System.err.println(notsuccessMessage);
			// Exit code 2 is reserved for licensing failures, so callers can tell them apart from
			// generation errors, which exit with 1.
			System.exit(2);
		}
        catch (NoClassDefFoundError err) {
                                    
            if (logger.isDebugEnabled()) {
                logger.debug("Error generating WSDL - exiting", err);
            }
            else{
                // Unlike the WsdlGenException branch, this appends the cause's message rather than
                // the cause itself. When err is not a NestingException, getCause returns err, so
                // its message appears twice.
                logger.error(new StringBuffer().append("Error generating WSDL - exiting :\n\t")
                    .append(err.getMessage()).append(" : ").append(getCause(err).getMessage()).toString());
            }
            System.err.println(notsuccessMessage);
            System.exit(1);
        } //catch
    } //main
    

    private static void setLicenses() {
        String home = System.getProperty("jalmedex.home");
        // The resulting path is handed to the LicenseManager singleton. No check is made here that
        // the directory exists.
        File dir = new File(home, "Licenses");
        LicenseManager.getInstance().addLicenses(dir);
    }

    /**
     * Traverses a <code>NestingException</code> hierachy
     * to find the leaf-node.
     *
     * @param exc the exception to probe.
     */
    private static Throwable getCause(Throwable exc) {
        // Follows getCause links for as long as each throwable is a NestingException and returns
        // the first one that is not. For example, nesting A wrapping nesting B wrapping an
        // IOException C yields C. A NestingException whose cause is null yields null.
        return (exc instanceof NestingException)
        ? getCause(((NestingException) exc).getCause())
        : exc;
    }
    
    private static void printUsage() {    
            System.out.println("\ngenwsdl - Generate WSDL from Enterprise JavaBeans, Java Classes and CORBA IDL files\n");
            System.out.println("\nUsage: genwsdl -help");
            System.out.println("       genwsdl -version");
            System.out.println("       genwsdl -appname ApplicationName [-methodns MethodNamespace] " +
                "[-wsapplication ws-application file] " +
            "[-out Directory] [-uri BaseURI] [-serveruri ServerURI] [-soapaction format] [-javabean|-reflection] " +
            "[-flat] [-dupopnames] [-oneway] [-operationpolicy {all|javabean}] [-c Comment] [-soapendpoint SOAPEndpoint] " +
            "[-helpers HelperJARFile1 ... ] [-class ImplementationClass] [-IDirectory] [-p Prefix] " +
            "[-suppress_scoping_rules ] " +
            "[-DSymbol=Value] [-USymbol] [-types Class,Class...] [ IDLFile/JARFile ]\n");
            System.out.println("\t-help         print this usage statement");
            System.out.println("\t-version      WSDL Generator version information");
            System.out.println("\t-appname      service name used in WSDL");
            System.out.println("\t-methodns          the format string used to generate operation namespaces");
            System.out.println("\t-wsapplication          ws-application.xml file to be used instead of creating a " +
            "new one");
            System.out.println("\t-out          output directory for WSDL files (default: current directory)");
            // Default values are read from GenerationPropertiesImpl when usage is printed, so the
            // text always matches the defaults in use.
            System.out.println(new StringBuffer().append("\t-uri          base URI for use in the WSDL (default: \"").append(GenerationPropertiesImpl.getDefaultBaseUri()).append("\")").toString());
            System.out.println(new StringBuffer().append("\t-serveruri    server URI for use in the WSDL (default: \"").append(GenerationPropertiesImpl.getDefaultServerUri()).append("\")").toString());
            System.out.println(new StringBuffer().append("\t-soapaction   SOAPAction format for use in the WSDL (default: \"").append(GenerationPropertiesImpl.getDefaultSoapActionFormat()).append("\")").toString());
            // BindingGenerator expands these tokens by replacing the first occurrence of %B, then
            // %S, then %M in the format string. A token repeated later in the string is left as it
            // is.
            System.out.println("\t              the following forward slash separated substitution tokens can " +
            "be used: ");
            System.out.println("\t\t\t\t %B - base URI");
            System.out.println("\t\t\t\t %S - Service Name");
            System.out.println("\t\t\t\t %M - Operation Name");
            System.out.println("\t                e.g. \"%B/%S\" would result in \"<base uri>/" +
            "<service name>\"");
            System.out.println("\t-javabean     use JavaBean Introspection to get structure of all user-defined complex types.");
            System.out.println("\t-reflection   use Reflection to get structure of all user-defined complex types.");
            System.out.println("\t-flat         don't generate schema types using extension");
            System.out.println("\t-dupopnames         allows duplicate operation names to be generated");
            System.out.println("\t-oneway         allows one-way operations to be generated");
            System.out.println("\t-operationpolicy default: same as all unless BeanInfo exists, then " +
            "same as javabean.\n" +
            "\t              all: include all public methods from classes/interfaces \n"+
            "\t                   being exposed.\n" +
            "\t              javabean: use JavaBean Introspection to find methods to expose.");
            System.out.println("\t-c            comments to add to service documentation");
            // The default endpoint text is appended after the example URL, so both appear inside
            // one printed line.
            System.out.println(new StringBuffer().append("\t-soapendpoint part of WSDL endpoint URL in between the " +
            "server URI and the service name  (for example, \"ccx\" in \"")
                .append("http://localhost/ccx/myservice\" (default: \"").append(GenerationPropertiesImpl.getDefaultSoapEndpoint()).append("\")").toString());
            System.out.println("\t-helpers      comma separated list of JARs upon which the main service jar " +
            "depends");
            System.out.println("\t-class        generate WSDL file for Web Service implemented by a Class");
            System.out.println("\t-I            add directory to include path");
            System.out.println("\t-p            apply prefix to all names and packages in generated Java code");
            System.out.println("\t-suppress_scoping_rules      don't enforce CORBA 2.3 IDL Scoping rules");
            System.out.println("\t-D            define preprocessor symbol (e.g. -Dx=y define preprocessor " +
            "symbol x with value y )");
            System.out.println("\t-U            undefine preprocessor symbol (e.g. -Ux undefine preprocessor " +
            "symbol x )");
            System.out.println("\t-types            additional classes to generate under the types element in the wsdl file.");
            System.out.println("\n\te.g. ");
            // These examples show the three input kinds: an IDL file, an EJB JAR, and a plain
            // class named with -class together with the JAR that contains it.
            System.out.println("\t\tgenwsdl -appname CorbaService my_idl.idl ");
            System.out.println("\t\tgenwsdl -appname EjbService my_ejb_jar.jar");
            System.out.println("\t\tgenwsdl -appname JavaClassService -class my.package.ClassName my_jar.jar");
        }
}
