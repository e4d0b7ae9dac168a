package com.jalmedex.capeconnect.wsdl.generate.corba;

import com.jalmedex.capeconnect.idlcommon.SymTab;
import com.jalmedex.capeconnect.idlparser.IDLParser;
import com.jalmedex.capeconnect.idlparser.Node;
import com.jalmedex.capeconnect.idlparser.ParseException;
import com.jalmedex.capeconnect.idlparser.VisitorException;
import com.jalmedex.capeconnect.idlsemantics.SemanticChecker;
import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

/**
 * Java class for parsing an IDL file
 */
public class ParseIDL
{
    private static String MODULE = "capeconnect.wsdl.generate.parseIDL";
    private final static DebugFlag DEBUG = DebugControl.getDebugFlag(MODULE);
    protected final static Logger logger = LogControl.getLogger(MODULE);

    /**
     * Resets the IDL parser and creates an empty symbol table
     */
    public ParseIDL()
    {
        // IDLParser is used only through static calls, so it is reset before this instance parses
        // anything.
        IDLParser.resetParser();
        _symTab = new SymTab("");
    }

    /**
     * Processes the given command line arguments
     */
    public void generate(String [] args)
        throws VisitorException, ParseException
    {
        // With null or empty arguments nothing is parsed, and the symbol table stays empty.
        if ((args == null) || (args.length == 0))
            return;

        processArguments(args);
    }

    /**
     * Returns the symbol table built while parsing
     */
    public SymTab getSymTab()
    {
        return _symTab;
    }

    /**
     * Returns the prefix (or package name) that will be appended for the
     * generated java classes.
     * @return the prefix
     */
    public String getPrefix()
    {
        return _prefix;
    }

    /**
     * Process all the command line arguments.  Search paths and defines
     * are processed in order as they appear on the command line; every
     * argument that is not an option is parsed as an IDL file.
     */
    private void processArguments(String [] args)
        throws VisitorException, ParseException
    {
        if (args.length >= 1)
        {
            // Option values are attached without a space; for example, "-Iidl" adds search path
            // "idl".
            for (int i = 0; i < args.length; i++) {
                if (args[i].startsWith("-I"))
                {
                    IDLParser.addSearchPath(args[i].substring(2));
                }
                else if (args[i].startsWith("-D"))
                {
                    IDLParser.define(args[i].substring(2));
                }
                else if (args[i].startsWith("-U"))
                {
                    IDLParser.undefine(args[i].substring(2));
                }
                else if (args[i].equals("-p"))
                {
                    // "-p" takes the following argument as its value, so it must not be the last
                    // argument.
                    i++;
                    // The prefix applies only to files named after it, because processFile reads
                    // it at parse time.
                    _prefix = validatePrefix(i < args.length ? args[i] : null);
                } else if (args[i].equals("-suppress_scoping_rules")) {

                    // ignored
                }
                else
                    processFile(args[i]);
            }

        }
    }

    /**
     * Parses the IDL file passed in and runs the semantic checks on it.
     * All exceptions are just passed upwards for handling.
     */
    private void processFile(String filename)
        throws VisitorException, ParseException
    {
        try {

            logger.info("<!-- Generator:  Reading from file " + filename + " ... -->");
            Node rootNode = IDLParser.parseIDLFile(filename);
            // Every file is checked against the same symbol table, so definitions accumulate
            // across files.
            SemanticChecker sv = new SemanticChecker(_symTab, getPrefix());
            rootNode.accept(sv);
        }
        catch (VisitorException vex) {
            throw vex;
        }
    }

    /**
     * Appends a '/' to the package prefix, rejecting null, empty and
     * '.'-terminated prefixes.
     */
    String validatePrefix(String prefix)
        throws ParseException
    {
        if ((prefix == null) || (prefix.length() == 0) ||
            (prefix.charAt(prefix.length() - 1) == '.'))
        {
            throw new ParseException(
                                     "Invalid package prefix \"" + prefix + "\" specified with " + "-p" + " switch");
        }
        // For example, "org.example" becomes "org.example/". Null, empty and dot-terminated
        // prefixes such as "org." are rejected.
        return prefix + "/";
    }

    /**
     * Stays empty when no -p is given, so no prefix is applied.
     */
    private String _prefix = ""; // Prefix to add to package name
    private SymTab _symTab; // symbol table built when parsing
}
