/*
 * Command-line entry point for WSDL generation. It first scans the arguments for help or version
 * requests, and otherwise passes the whole argument array unchanged to WsdlGen.generate. It then
 * reports the result with a banner and the process exit status: 0 for usage, version or success,
 * and 1 for a reported failure or a CCException. Parsing of every other option is left to WsdlGen;
 * this class only recognises the help and version flags itself.
 */
package com.jalmedex.capeconnect.wsdl.generate;

import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.config.productinfo.ProductInfo;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

public class ConsoleWsdlGen {

    /**
     * Category name shared by the logger below, so every message from this class is filed under
     * one module.
     */
    private static String MODULE = "capeconnect.wsdl.generate.ConsoleWsdlGen";

    /**
     * Created once when the class loads and used only on the CCException path in main.
     */
    protected static final Logger logger = LogControl.getLogger(MODULE);

    /**
     * Generate WSDL from one or more JARs, EJBs, CORBA IDL or Java Classes
     * 
     * @param args
     *            command line options
     */
    public static void main(String[] args) {

        // Failure banner, printed to standard error both when generate returns false and when it
        // throws CCException.
        String notsuccessMessage = "\n--------------------------------------------------------\n" + "  Wsdl Generation Failed - Check failure messages above.\n"
                + "-------------------------------------------------------\n";

        // Printed to standard output only when generate returns true.
        String successMessage = "\n--------------------------------\n" + "  Wsdl Generation Successful\n" + "--------------------------------\n";

        // Built before the argument checks, but used only if neither a help nor a version flag
        // ends the run first.
        WsdlGen gen = new WsdlGen();

        // need at least one option
        if (args.length < 1) {
            printUsage();
            return;
        }

        // handle the -help and -version options
        for (int x = 0; x < args.length; x++) {

            // Matches are exact and case-sensitive, so "-HELP" is not caught here and is passed on
            // to WsdlGen.
            if (args[x].equals("-help") || args[x].equals("-h") || args[x].equals("-?")) {
                printUsage();
                System.exit(0);
            }

            // Exits with 0 even when the product details cannot be read; in that case the error
            // and its stack trace go to standard error instead.
            if (args[x].equals("-version")) {
                try {
                    System.out.println("\nWSDL Generator, " + ProductInfo.getProductDetails() + "\n");
                } catch (Exception exc) {
                    System.err.println("Version not available - possibly invalid or missing product information file");
                    exc.printStackTrace();
                }
                System.exit(0);
            }

        } // end for

        try {
            // A false return means generation reported its own failure; a CCException is handled
            // separately below, and any other exception leaves main uncaught.
            boolean success = gen.generate(args);
            if (!success) {
                System.err.println(notsuccessMessage);
                // A nonzero status lets calling scripts detect the failure.
                System.exit(1);
            } else {
                // The success path does not call System.exit, so main simply returns.
                System.out.println(successMessage);
            }

        } catch (CCException cce) {
            // The full stack trace is logged only at debug level; otherwise a one-line message
            // keeps console output short.
            if (logger.isDebugEnabled()) {
                logger.debug("Error generating WSDL - exiting", cce);
            } else {
                logger.error("Error generating WSDL - exiting :\n\t" + cce.getMessage());
            }
            System.err.println(notsuccessMessage);
            System.exit(1);
        }
    }

    /**
     * Print out usage statement for command line invocation.
     * 
     */
    private static void printUsage() {
        // Writes a fixed help text to standard output and keeps no state; main calls it when there
        // are no arguments and for each help flag.
        System.out.println("\ngen-wsdl - Generate WSDL from EJBs, Java Classes and CORBA IDL\n");

        System.out.println("\nUsage: gen-wsdl -help");
        System.out.println("       gen-wsdl -version");
        // Square brackets mark optional options, and braces list the accepted values of one
        // option.
        System.out.println("       gen-wsdl -appname ApplicationName"
                + " [-methodns MethodNamespace] [-configfile FileName] [-srcloc FileName] [-out Directory] [-uri BaseURI] [-serveruri ServerURI]"
                + " [-schemans SchemaNamespace] [-soapaction SOAPAction [-javabean|-reflection] [-flat] [-methodpolicy {all|javabean}]"
                + " [-c Comment] [-soaplocation SOAPLocation] [-dd DeploymentDescriptor] [-helpers HelperJARFile1 ... ] [-wsml]"
                + " [-class ImplementationClass] [-IDirectory] [-p Prefix] [-suppress_scoping_rules ] [-D Symbol=Value] [-U Symbol] [ IDLFile/JARFile ]\n");

        System.out.println("\t-help         print this usage statement");
        System.out.println("\t-version      WSDL Generator version information");
        System.out.println("\t-appname      service name used in WSDL");
        System.out.println("\t-configfile   WSDL generation configuration file");
        System.out.println("\t              This can be used instead of, or in conjunction with other command line options.");
        System.out.println("\t-srcloc       location of source code for the EJB Remote class");
        System.out.println("\t              if the location contains a space or there are multiple beans in the jar");
        System.out.println("\t              ensure that the entire parameter string is quoted and multiple files are");
        System.out.println("\t              separated with the ',' character");
        System.out.println("\t                e.g. ");
        System.out.println("\t                  -srcloc \"c:\\examples\\stockdemo\\src\\demo\\Stock.java\"");
        System.out.println("\t                or");
        System.out.println("\t                  -srcloc \"c:\\src\\bean\\Stock.java,c:\\src\\bean\\Trader.java\"");
        System.out.println("\t-out          output directory for WSDL files (default: current directory)");
        System.out.println("\t-uri          base URI for use in the WSDL (default: \"http://www.vendor.example\")");
        System.out.println("\t-serveruri    server URI for use in the WSDL (default: \"http://localhost:8000\")");
        // The substitution tokens listed below are replaced in the format string, so a format such
        // as "%B/%M" joins the base URI and the method name.
        System.out.println("\t-soapaction   SOAPAction format for use in the WSDL (default: \"capeconnect:AppName:EJBName#Method\")");
        System.out.println("\t              the following forward slash separated substitution tokens can be used: ");
        System.out.println("\t\t\t\t %B - base URI");
        System.out.println("\t\t\t\t %S - Service Name");
        System.out.println("\t\t\t\t %M - Method Name");
        System.out.println("\t                e.g. \"%B/%M\" would result in \"http://namespace.org/getPrice\"");
        System.out.println("\t-methodns     method Namespace format for use in the WSDL (default: capeconnect:AppName:EJBName)");
        System.out.println("\t              the same substitution tokens as for the SOAPAction format can be used.");
        System.out.println("\t-javabean     use JavaBean Introspection to get structure of all user-defined complex types.");
        System.out.println("\t-reflection   use Reflection to get structire of all user-defined complex types.");
        System.out.println("\t-flat         don't generate schema types using extension");
        // One multi-line string covering all three -methodpolicy settings: the default, all and
        // javabean.
        System.out.println("\t-methodpolicy default: same as all unless BeanInfo exists, then same as javabean.\n"
                + "\t              all: include all public methods from classes/interfaces \n" + "\t                   being exposed.\n"
                + "\t              javabean: use JavaBean Introspection to find methods to expose.");

        System.out.println("\t-c            comments to add to service documentation");
        System.out.println("\t-soaplocation SOAP location attribute in service element (default: XmlEngine URI - ccx/<serviceName>)");
        System.out.println("\t-dd           deployment descriptor (default: deployment descriptor from JAR)");
        System.out.println("\t-helpers      comma separated list of JARs upon which the main service jar depends");
        System.out.println("\t-wsml         generate WSML file for using complex types with Microsoft SOAP Toolkit");
        System.out.println("\t-class        generate WSDL file for Web Service implemented by a Class");
        System.out.println("\t-I            add directory to include path");
        System.out.println("\t-suppress_scoping_rules      don't enforce CORBA 2.3 IDL Scoping rules");
        System.out.println("\t-p            apply prefix to all names and packages in generated Java code");
        System.out.println("\t-D            define preprocessor symbol (e.g. -Dx=y define preprocessor symbol x with value y )");
        System.out.println("\t-U            undefine preprocessor symbol (e.g. -Ux undefine preprocessor symbol x )");

        System.out.println("\n\te.g. ");
        System.out.println("\t\tgen-wsdl.sh -configfile myconfig.xml ");
        System.out.println("\t\tgen-wsdl.sh -appname order -c \"My Order System\" order.idl ");
        System.out.println("\t\tgen-wsdl -configfile c:\\myconfig.xml -dd c:\\mydeployment-descriptor.xml\"");
    }

}
