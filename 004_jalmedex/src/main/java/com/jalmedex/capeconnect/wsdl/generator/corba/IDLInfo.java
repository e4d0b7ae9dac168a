package com.jalmedex.capeconnect.wsdl.generator.corba;

import com.jalmedex.capeconnect.corba.idl.parser.common.SymTab;
import com.jalmedex.capeconnect.corba.idl.parser.common.Symbol;
import com.jalmedex.capeconnect.wsdl.generator.corba.types.CorbaClassNameFinder;
import com.jalmedex.capeconnect.wsdl.generator.corba.types.CorbaTypeGenerator;
import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

/**
 * IDLInfo is the class that a SymTab from the IDL parser package
 * is wrapped by. Here we process the symbols and return lists of interface
 * information in an easy to walk over format.
 *
 *
 */
public class IDLInfo {

    /**
     * Constructor takes the compiled IDL symbol table.
     */
    public IDLInfo(SymTab symTab, String prefix) {
        // The lists and map must exist before processInterfaces, which fills them.
        _symTab = symTab;
        _interfaceList = new ArrayList();
        _symList = new ArrayList();
        _bindingMap = new HashMap();
        
        processInterfaces(symTab, prefix);
    }

    /**
     * getSymbolTable is an accessor method that returns the original
     * symbol table
     */
    public SymTab getSymbolTable () {
        return _symTab;
    }
    
    /**
     * getBindingMap is an accessor method that returns the binding map for
     * this symbol table
     */
    public Map getBindingMap() {
        return _bindingMap;
    }
    
    /**
     * getInterfaces is an accessor method that return an array of IDLInterface
     * objects from the symbol table
     */
    public IDLInterface[] getInterfaces() {
        // Built once from the list on first call. Interfaces added to the list later do not appear
        // in the returned array.
        if (_interfaces == null) {
            int size = _interfaceList.size();
            _interfaces = new IDLInterface[size];
            for (int i=0; i<size; i++) {
                _interfaces[i] = (IDLInterface) _interfaceList.get(i);
            }
        }

        return _interfaces;
    }

    /**
     * getInterfacesList is an accessor method that returns an ArrayList
     * representing the interfaces list
     */
    public ArrayList getInterfacesList() {
        return _interfaceList;
    }

    /**
     * getTypeSymbols is an accessor method that return a Symbol array
     * from the symbol table
     */
    public Symbol[] getTypeSymbols() {
        // Cached the same way as getInterfaces, so later additions to the list are not seen.
        if (_syms == null) {
            int size = _symList.size();
            _syms = new Symbol[size];
            for (int i=0; i<size; i++) {
                _syms[i] = (Symbol) _symList.get(i);
            }
        }

        return _syms;
    }

    /**
     * processInterfaces is called from the constructor to process the symbol
     * table and obtain the interfaces from it.
     */
    private void processInterfaces(SymTab symbols, String prefix) {

        // Walks depth first, descending into nested scopes before classifying the symbol itself,
        // so nested entries come before their container. Interface symbols become interfaces,
        // module symbols are dropped, and all others go to the symbol list.
        Enumeration defs = symbols.getDefs();

        while (defs.hasMoreElements()) {
            Symbol sym = (Symbol) defs.nextElement();

            // recurse into nested symtabs, except for structs and unions
            if (sym._scope != null && (sym.type != Symbol.STRUCT 
                                       && sym.type != Symbol.UNION)) {
                processInterfaces(sym._scope, prefix);
            }

            // here we build up an entry into the list of interfaces
            if (sym.type == Symbol.INTERFACE) {
                StringBuffer intName = new StringBuffer(100);
                if (sym._enclosing == null) {
                    intName.append(sym.name);
                } else {
                    intName.append(sym._enclosing.fullyQualifiedName(sym.name));
                }

                // A leading separator is removed, for example "/Bank/Account" becomes
                // "Bank/Account".
                if (intName.charAt(0) == '/')
                    intName = intName.deleteCharAt(0);

                addBinding(sym, intName, prefix);
                IDLInterface iFace = new IDLInterface(sym);
                _interfaceList.add(iFace);
            } else if (sym.type != Symbol.MODULE) {
                _symList.add(sym);
            }
        }
    }

    /**
     * The map key is the unprefixed name plus "Binding"; the prefix only affects the class lookup.
     * For example, with prefix "p/", the key is "Bank/AccountBinding" and the lookup uses
     * "p/Bank/Account".
     */
    private void addBinding(Symbol sym, StringBuffer intName, String prefix) {
        String bindingName = intName.toString() + "Binding";
        
        // This inserts into the caller's buffer, which the caller does not use afterwards.
        intName.insert(0, prefix);
        boolean nested = CorbaTypeGenerator.isNestedType(sym);
				String className = _cFinder.getClassName(intName.toString(), nested, 
						                                     false, '/');
				if (DEBUG.isActive())
            _logger.debug("Adding class " + className + 
                          " to interface map with key " + bindingName);

        // A later interface producing the same key replaces the earlier class name.
        _bindingMap.put(bindingName, className);
    }
    
    // DEBUG stuff
    private static String MODULE = "IDLInfo";
    private static final DebugFlag DEBUG = DebugControl.getDebugFlag(MODULE);
    protected static Logger _logger = LogControl.getLogger(MODULE);

		// class name finder for the interface binding entries
		private CorbaClassNameFinder _cFinder = new CorbaClassNameFinder();
		
    // _interfaces is an array representation of the symbol table's
    // interfaces
    private IDLInterface[] _interfaces;

    // list representation of the symbol table's interfaces
    private ArrayList _interfaceList;

    // symbols from the symbol table
    private Symbol[] _syms;

    // list representation of the symbols
    private ArrayList _symList;

    // the original symbol table
    private SymTab _symTab;
    
    // bindings for this symbol table
    private Map _bindingMap;
}
