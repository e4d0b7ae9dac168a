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
 * Parses IDL files into one shared symbol table for later WSDL generation.
 */
public class ParseIDL
{
  private static String MODULE = "ParseIDL";

  private static final DebugFlag DEBUG = DebugControl.getDebugFlag( MODULE);
  protected static final Logger logger = LogControl.getLogger( MODULE );

  // ~ Instance fields ////////////////////////////////////////////////////////

  /** The symbol table to use with this parser */
  private SymTab _symTab;

  /** The prefix of packages */
  private String _prefix = "";

  // ~ Constructors ///////////////////////////////////////////////////////////

  /**
   * Creates a new ParseIDL.
   */
  public ParseIDL()
  {
    // reset the parser
    IDLParser.resetParser();

    // create symbol table
    _symTab = new SymTab( "" );
  }

  // ~ Methods ////////////////////////////////////////////////////////////////

  /**
   * Parse the IDL files given in the arguments
   *
   * @param args the arguments for the program
   *
   * @throws VisitorException if there are problems visiting the parse
   *         tree
   * @throws ParseException if there are problems parsing the file
   */
  public void generate(String[] args)
    throws VisitorException, ParseException
  {
    // Null or empty arguments leave the symbol table untouched.
    if( (args == null) || (args.length == 0) )
      return;

    // Arguments are handled left to right, and each file is parsed as soon as it is reached. A -I,
    // -D, -U or -i2jpackage switch therefore affects only the files after it. When -i2jpackage is
    // the last argument, the missing prefix is rejected with a ParseException.
    processArguments( args );
  }

  /**
   * Get the symbol table that we are using
   */
  public SymTab getSymTab()
  {
    return _symTab;
  }

  /**
   * Get the package prefix
   */
  public String getPrefix()
  {
    return _prefix;
  }

  // ~ Private Methods ////////////////////////////////////////////////////////

  /**
   * Process the command line arguments, parsing each IDL file given
   *
   * @param args the arguments for the program
   *
   * @throws VisitorException if there are problems visiting the parse
   *         tree
   * @throws ParseException if there are problems parsing the file
   */
  private void processArguments(String[] args)
    throws VisitorException, ParseException
  {
    if(args.length < 1)
      return;

    // look for switches and files
    for(int i = 0; i < args.length; i++)
    {
      // looks for an include path
      if(args[i].startsWith("-I"))
        IDLParser.addSearchPath(args[i].substring(2));
      else if(args[i].startsWith("-D"))
        IDLParser.define(args[i].substring(2));
      else if(args[i].startsWith("-U"))
        IDLParser.undefine(args[i].substring(2));
      else if(args[i].equals("-i2jpackage"))
      {
        // the next is the prefix for the packages
        _prefix = validatePrefix(++i < args.length ? args[i] : null);
      }
      else if(args[i].equals("-suppress_scoping_rules"))
        ; //Ignore this switch
      else
        processFile(args[i]);
    }
  }

  /**
   * Process an IDL file
   *
   * @param filename the name of the IDL file to process
   *
   * @throws VisitorException if there are problems visiting the parse
   *         tree
   */
  private void processFile(String filename)
    throws VisitorException, ParseException
  {
    Node rootNode;
    
    try
    {
      logger.info( "<!-- Generator:  Reading from file " + filename + " ... -->");
      rootNode = IDLParser.parseIDLFile(filename);

      // The checker takes the prefix in force at this point. All files share _symTab, so their
      // definitions accumulate.
      SemanticChecker sv = new SemanticChecker(_symTab, getPrefix());
      rootNode.accept(sv);
    }

    catch(VisitorException vex)
    {
      // Rethrown unchanged. A ParseException passes straight out through the throws clause.
      throw vex;
    }
  }

  /**
   * Make sure that the prefix is valid
   */
  String validatePrefix(String prefix)
    throws ParseException
  {
    // The prefix must be non-empty and must not end in '.'. It is returned with '/' appended, so
    // "com.acme" becomes "com.acme/".
    if((prefix == null) || (prefix.length() == 0) ||
       (prefix.charAt(prefix.length() - 1) == '.'))
    {
      throw new ParseException("Invalid package prefix \"" +
                               prefix + "\" specified with " +
                               "-i2jpackage" + " switch");
    }

    return prefix + '/';
  }

  public static void main(String[] args)
  {
    try
    {
      ParseIDL pidl = new ParseIDL();
      pidl.generate(args);
    }
    catch(Exception ex)
    {
      // Errors are only printed, and the program still ends normally.
      ex.printStackTrace();
    }
  }
}
