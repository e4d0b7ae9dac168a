/*
 * Parses a set of IDL files and walks the resulting symbol table to register CORBA interfaces as
 * web service components and to emit schema types. addCorbaComponents runs the parser and creates
 * a CorbaTypeGenerator bound to the shared document and the definition's schema namespace. It then
 * hands the table to findCorbaComponent, which recurses through nested scopes. The type generator
 * is replaced on every call and exposed through getTypeGenerator, which returns null until
 * addCorbaComponents has created one.
 */
package com.jalmedex.capeconnect.wsdl.generate.corba;

import com.jalmedex.capeconnect.api.exception.CCErrorCodeManager;
import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.capeconnect.idlcommon.SymTab;
import com.jalmedex.capeconnect.idlcommon.Symbol;
import com.jalmedex.capeconnect.idlparser.ParseException;
import com.jalmedex.capeconnect.idlparser.VisitorException;
import com.jalmedex.capeconnect.idltypedefs.InterfaceDef;
import com.jalmedex.capeconnect.wsdl.generate.WebServiceComponent;
import com.jalmedex.capeconnect.wsdl.generate.WebServiceDefinition;
import com.jalmedex.capeconnect.wsdl.generate.corba.types.CorbaTypeGenerator;
import com.jalmedex.capeconnect.wsdl.generate.types.TypeGenerator;
import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.util.ArrayList;
import java.util.Enumeration;

import org.w3c.dom.Document;

public class CorbaComponentFinder {

  private Document _document;
  CorbaTypeGenerator _typeGenerator;
  private CorbaWebServiceComponent _component;
  private InterfaceDef _interface;
  private Symbol _symbol;

  public CorbaComponentFinder(Document document) {
    _document = document;
  }
  
  public boolean addCorbaComponents(WebServiceDefinition wsd, ArrayList files, ArrayList corbaFlags)
    throws CCException
  {
    // A null definition, a null or empty file list, or null flags return false before anything is
    // parsed.
    if (wsd == null)
       return false;
    if ((files == null) || (files.size() == 0))
       return false;
    if (corbaFlags == null)
       return false;

    ParseIDL parser = new ParseIDL();

    // Parser arguments: the flags first, then the IDL files.
    int flagSize = corbaFlags.size();
    int fileSize = files.size();
    // For example, flags [-I, inc] and files [a.idl] give [-I, inc, a.idl].
    String[] args = new String[flagSize + fileSize];

    int i=0;
    for (i=0; i<flagSize; i++)
       args[i] = (String)corbaFlags.get(i);

    i=0;
    for (i=0; i<fileSize; i++)
       args[flagSize + i] = (String)files.get(i);

    // Parser and visitor failures are rethrown as CCException with the general error code, keeping
    // the original exception as the cause.
    try {
      parser.generate(args);
    }
    catch (ParseException pex) {
      throw new CCException(CCErrorCodeManager.ERROR_GENERAL, pex.toString(), pex);
    }
    catch (VisitorException vex) {
      throw new CCException(CCErrorCodeManager.ERROR_GENERAL, vex.toString(), vex);
    }

    SymTab symbolTable = parser.getSymTab();
    _typeGenerator = new CorbaTypeGenerator(_document, wsd.getSchemaNamespace(), symbolTable);
    // The prefix from the parser must be set before the walk, because findCorbaComponent generates
    // types as it goes.
    _typeGenerator.setPrefix(parser.getPrefix());
    return findCorbaComponent(wsd, symbolTable, _typeGenerator);
  }

  /**
   *  Recurse through all the symbols and deeper nested scopes looking for interfaces
   *  to convert to WSDL bindings and services, generating schema types on the way.
   **/
  private boolean findCorbaComponent(WebServiceDefinition wsd, SymTab symbolTable, TypeGenerator typeGen) {
    // foundComponents records whether any interface was found here or in any nested scope and is
    // the return value; foundComponent holds only the latest result.
    boolean foundComponent = false, foundComponents = false;

    // Stop when we run out of definitions.
    if (wsd == null) return false;
    // Stop when we run out of symbol tables.
    else if (symbolTable == null)
      return false;

    Enumeration defs = symbolTable.getDefs();
    while (defs.hasMoreElements()) {
      Symbol sym = (Symbol)defs.nextElement();

      // Search nested scopes, except those of structs (7) and unions (8).
      if ((sym._scope != null) && (sym.type != 7) && (sym.type != 8))
      {
          // Interfaces found in a nested scope count toward this scope's result, and the same type
          // generator is used there.
          foundComponent = findCorbaComponent(wsd, sym._scope, typeGen);
          if (foundComponent)
             foundComponents = true;
      }
      
      // Interface
      if(sym.type == 3){
          foundComponent = true;
          foundComponents = true;
          String name = null;
          
          // A symbol without a scope uses its definition's name; otherwise a qualified name such
          // as /Bank/Account loses the leading slash and becomes Bank.Account.
          if(sym._scope == null)
              name = sym.defn.name();
          else {
              name = sym._scope.fullyQualifiedName(sym.name);
              if(name.charAt(0) == '/')
                  name = name.substring(1);
              name = name.replace('/', '.');

          }
          // Each interface becomes a component that shares this table and the type generator; wsd
          // gathers them across the whole recursion.
          WebServiceComponent comp = new CorbaWebServiceComponent(wsd, sym, symbolTable, typeGen);
          comp.setComponentName(name);
          wsd.addComponent(comp);

      }
      if(sym.type == 2){
          ;
      }
      // Types are generated through the _typeGenerator field, not the typeGen argument: type 9
      // goes to generateEnum, 7 to generateStruct, 8 to generateUnion and 6 to generateTypedef.
      if(sym.type == 9){
          _typeGenerator.generateEnum(sym);
      }
      if(sym.type == 7){
          _typeGenerator.generateStruct(sym);
      }
      if(sym.type == 8){
          _typeGenerator.generateUnion(sym);
      }
      if(sym.type == 6){
          _typeGenerator.generateTypedef(sym);
      }
      
    }
    return foundComponents;
  }
  
  public TypeGenerator getTypeGenerator(){
      return _typeGenerator;
  }
  
  public Document getDocument(){
      return _document;
  }

    private static String MODULE = "capeconnect.wsdl.generate.CorbaComponentFinder";
    private static final DebugFlag DEBUG = DebugControl.getDebugFlag(MODULE);
    protected final Logger logger = LogControl.getLogger(MODULE);

}
