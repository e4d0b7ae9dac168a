/*
 * Builds the semantic definition of an IDL enum. visitEnumType registers the enum name in the
 * current scope and then visits its enumerators, each of which becomes an EnumeratorDef linked
 * back to the same EnumDef. No new scope is pushed, so enumerators are registered beside the enum
 * name itself and clash with any identifier the scope already knows.
 */
package com.jalmedex.capeconnect.corba.idl.parser.semantics;

import com.jalmedex.capeconnect.corba.idl.parser.EnumType;
import com.jalmedex.capeconnect.corba.idl.parser.Enumerator;
import com.jalmedex.capeconnect.corba.idl.parser.Visitor;
import com.jalmedex.capeconnect.corba.idl.parser.VisitorException;
import com.jalmedex.capeconnect.corba.idl.parser.common.Scope;
import com.jalmedex.capeconnect.corba.idl.parser.common.Symbol;
import com.jalmedex.capeconnect.corba.idl.parser.typedefs.EnumDef;
import com.jalmedex.capeconnect.corba.idl.parser.typedefs.EnumeratorDef;

public class EnumVisitor extends Visitor
{
	public EnumDef defn;
	public String name = null;

	public EnumVisitor (Scope scope)
	{
		super(scope);
		// The definition exists from construction, so every enumerator visited through this
		// instance attaches to it.
		defn = new EnumDef();
	}

	public void visitEnumType(EnumType obj) throws VisitorException
	{
		name = obj.name;
		defn.name(obj.name);
		Symbol sym = new Symbol(defn);
		_scope.put(name, sym);
		processChildren(obj);
	}

	public void visitEnumerator(Enumerator obj) throws VisitorException
	{
		EnumeratorDef ed = new EnumeratorDef();

		String fqn = _scope.fullyQualifiedName( obj.name );
		// A null qualified name is taken to mean the identifier is not yet defined; a non-null one
		// rejects the duplicate.
		if ( fqn == null ) {
		  ed.name(obj.name);
		  ed._enum = this.defn;
		  Symbol sym = new Symbol(ed);
		  _scope.put(ed.name(), sym);
		  defn.addEnumerator(ed);
		} else {
			throw new VisitorException(   "Identifier " + obj.name + " already defined\n" +
			                              "(Enums don't define new scopes in IDL) ");
		}
	}
}
