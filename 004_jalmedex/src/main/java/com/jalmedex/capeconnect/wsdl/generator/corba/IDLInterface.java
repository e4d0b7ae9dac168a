package com.jalmedex.capeconnect.wsdl.generator.corba;

import com.jalmedex.capeconnect.corba.idl.parser.common.SymTab;
import com.jalmedex.capeconnect.corba.idl.parser.common.Symbol;
import com.jalmedex.capeconnect.corba.idl.parser.typedefs.AttributeDef;
import com.jalmedex.capeconnect.corba.idl.parser.typedefs.InterfaceDef;
import com.jalmedex.capeconnect.corba.idl.parser.typedefs.OperationDef;
import com.jalmedex.capeconnect.corba.idl.parser.typedefs.ParamDef;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * This class represents an idl interface.
 * 
 */

public class IDLInterface {
	private ArrayList _methodSigs;
	private Iterator _methIter;
	private ArrayList _attrSigs;
	private Iterator _attrIter;
	private String _name;
	private InterfaceDef _idef;
	private Symbol _sym;
	
	
	/**
	 * This constructor takes a Symbol that represents an interface.
	 * In general, this Symbol can be retrieved from the SymTab
	 * that is built from the IDL parser.
	 */
	public IDLInterface(Symbol sym) {
		_sym = sym;
		// sym.defn must be an InterfaceDef, or this cast throws ClassCastException before any
		// field past _sym is set.
		_idef = (InterfaceDef) sym.defn;
		_methodSigs = new ArrayList();
		_attrSigs = new ArrayList();

		// Must run after both lists are created, because handleMethods and handleAttributes append
		// to them.
		getInterfaceInfo();
	}
	
	/**
	 * Get the method signatures for this interface.  The method
	 * signature is just the methodname(paramaters).
	 */
	public String[] getMethodSignatures() {
		// Each call returns a new array in list order, so callers may change it without touching
		// the stored signatures.
		String[] methods = new String[_methodSigs.size()];
		int i = 0;

		for (_methIter = _methodSigs.iterator(); _methIter.hasNext();)
				methods[i++] = (String) _methIter.next();

		return methods;
	}

	/**
	 * Get the attribute signatures for this interface.  The attribute
	 * signature is just the attrname-type.
	 */
	public String[] getAttributeSignatures() {
		String[] attributes = new String[_attrSigs.size()];
		int i = 0;

		for (_attrIter = _attrSigs.iterator(); _attrIter.hasNext();)
				attributes[i++] = (String) _attrIter.next();
		
		return attributes;
	}


	/**
	 * Return the interface name
	 */
	public String getName() {
		return _name;
	}
	
	
	/**
	 * Return the fully qualified interface name
	 * 
	 * @return java.lang.String
	 */
	public String getFQName() {		
		// The name is qualified with the scope the symbol was declared in, not the global scope.
		SymTab scope = _sym._enclosing;
		return scope.fullyQualifiedName(getName());		
	}


	/**
	 * Returns the InterfaceDef for this IDLInterface
	 */
	public InterfaceDef getInterfaceDef() {
		return _idef;
	}

	/**
	 * Convenience method to get a representation of the methods
	 * and attributes for this interface as a String
	 */
	public String toString() {
		int i = 0;
		// The capacity is only an estimate and StringBuffer grows past it; e.g. a 5-character
		// name, 2 attributes and 3 methods give 5 + 30 + 45 + 40 = 120.
		StringBuffer toStr = new StringBuffer(getName().length()+
				_attrSigs.size()*15 +
				_methodSigs.size()*15+
				40);
				
		toStr.append("Interface - " + getName() + "\n" + "Methods" );
		
		String[] methods = getMethodSignatures();
		for (i = 0; i < methods.length; i++)
			toStr.append(methods[i] + "\n");
		
		toStr.append("Attributes\n");
		String[] attrs = getAttributeSignatures();
		for (i = 0; i < attrs.length; i++)
			toStr.append(attrs[i] + "\n");		
			
		return toStr.toString();
	}

	/**
	 * Gets all of the methods from the IDLInterface,
	 * and creates the method signatures.
	 */
	private void handleMethods() {
		// A null operations list leaves _methodSigs empty, so getMethodSignatures returns a
		// zero-length array.
		if (_idef._operations != null ) {
			for(Iterator opsIter = _idef._operations.iterator(); opsIter.hasNext();) {
				OperationDef op= (OperationDef)opsIter.next();
				
				// For operation add with params long a and long b this builds "add( long a, long
				// b".
				StringBuffer theOp = new StringBuffer(op.name() + "(");
				if (op._params != null) {
					ParamDef argumentDef = null;								
					for(Iterator argsIt = op._params.iterator(); argsIt.hasNext();) {
						argumentDef = (ParamDef)argsIt.next();					
						// Only parameters followed by another get a trailing comma.
						if (argsIt.hasNext()) {
							theOp.append(" " + argumentDef._typeSpec.name() +
								" " + argumentDef.name() + "," );
						} else {
							theOp.append(" " + argumentDef._typeSpec.name() +
								" " + argumentDef.name());								
						}																				
					}
				}
								
				_methodSigs.add(theOp.toString());				
			}		
		}
	}

	/**
	 * Gets all of the attributes from the IDLInterface,
	 * and creates the attribute signatures.
	 */
	private void handleAttributes() {
		// A null attributes list leaves _attrSigs empty.
		if (_idef._attributes != null) {
			for(Iterator attrIter = _idef._attributes.iterator(); attrIter.hasNext();) {
				AttributeDef attr = (AttributeDef)attrIter.next();
				// An attribute count of type long gives "count-long".
				String theAttr = new String(attr.name() + "-" +
					attr._typeSpec.name());
				_attrSigs.add(theAttr);				
			}						
		}		
	}	

	/**
	 * Sets the name of the interface
	 */
	private void setName(String name) {
		_name = name;
	}


	/**
	 * Gets the information from the AST and fills the internal
	 * fields of this object.
	 */
	private void getInterfaceInfo() {
		setName(_idef.name());
		handleMethods();
		handleAttributes();	
	}      
}
