package com.jalmedex.capeconnect.wsdl.generator.corba;

import com.jalmedex.capeconnect.corba.idl.parser.IDLParser;
import com.jalmedex.capeconnect.corba.idl.parser.Node;
import com.jalmedex.capeconnect.corba.idl.parser.ParseException;
import com.jalmedex.capeconnect.corba.idl.parser.VisitorException;
import com.jalmedex.capeconnect.corba.idl.parser.common.SymTab;
import com.jalmedex.capeconnect.corba.idl.parser.semantics.SemanticChecker;
import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

/**
 * This class is the main entry point from the command-line into the corba wsdl 
 * generator.  It also acts as the façade between the rest of the wsdl generator 
 * code and the IDL parser.  Note that when this class parses the IDL file(s), 
 * it also runs the semantic checking visitor which generates the symbol table.
 */
public class ParseIDL {
	private static String compname = "ParseIDL";
    private static final DebugFlag DEBUG = DebugControl.getDebugFlag(compname);
    protected static final Logger  logger = LogControl.getLogger(compname);

	private SymTab _symTab;

	public ParseIDL() {
		// The parser is driven through static methods, so it is reset here before this instance
		// adds search paths or defines.
		IDLParser.resetParser();
		// One symbol table is shared by every file processed, so later files are checked against
		// declarations from earlier ones.
		_symTab = new SymTab("");
	}

	public void generate(String [] args)
		throws VisitorException, ParseException {
		if (args == null || args.length == 0)
			return;
		
		processArguments(args);
	}

	public SymTab getSymTab() {
		return _symTab;
	}

	public String getPrefix() {
		return _prefix;
	}

	private void processArguments(String [] args)
		throws VisitorException, ParseException {
		if (args.length >= 1) {
			for (int i=0; i < args.length; ++i) {
				// Arguments are handled strictly in order, so -I, -D, -U and -p only affect files
				// named after them.
				if (args[i].startsWith("-I")) {
					IDLParser.addSearchPath(args[i].substring(2));
				} else if (args[i].startsWith("-D")) {
					IDLParser.define(args[i].substring(2));
				} else if (args[i].startsWith("-U")) {
					IDLParser.undefine(args[i].substring(2));
				} else if (args[i].equals("-p")) {
					// -p takes the following argument as its value, so it must not be the last
					// argument.
					_prefix = validatePrefix(args[++i]);
				} else if (args[i].equals("-suppress_scoping_rules")) {
					// accepted but ignored by the parser
				} else {
					processFile(args[i]);
				}
			}
		}
	}

	private void processFile(String filename)
		throws VisitorException, ParseException {
		
    	Node rootNode;
    	try {
            logger.info("<!-- Generator:  Reading from file " + filename + " ... -->");
    		rootNode = IDLParser.parseIDLFile(filename);

    		// The checker gets whatever prefix the most recent -p set, or "" if none came before
    		// this file.
    		SemanticChecker sv = new SemanticChecker(_symTab, getPrefix());
    		rootNode.accept(sv);
    	} catch (VisitorException vex) {
    		throw vex;
    	}
	}

	String validatePrefix(String prefix) throws ParseException {
		// An empty prefix or one ending in '.' is rejected; "org.example" becomes "org.example/".
		if (prefix == null || prefix.length() == 0 ||
				prefix.charAt(prefix.length()-1) == '.') {
			throw new ParseException("Invalid package prefix \"" +
					prefix + "\" specified with " +
					"-p" + " switch");
		}
		prefix = prefix + "/";
		
		return prefix;			
	}

	public static void main(String args[]) {
		// Failures are only printed; main always returns normally.
		try {
			ParseIDL pidl = new ParseIDL();
			pidl.generate(args);
		} catch (Exception ex) {
			ex.printStackTrace();				
		}
	}
	
	private String _prefix = "";
	

}
