/*
 * When visitModule runs, it builds a ModuleDef holding only the module node's name; callers read
 * it from defn, which otherwise stays null.
 */
package com.jalmedex.capeconnect.idlsemantics;

import com.jalmedex.capeconnect.idlcommon.Scope;
import com.jalmedex.capeconnect.idlparser.Module;
import com.jalmedex.capeconnect.idlparser.Visitor;
import com.jalmedex.capeconnect.idlparser.VisitorException;
import com.jalmedex.capeconnect.idltypedefs.ModuleDef;

public class ModuleVisitor extends Visitor
{
	public ModuleVisitor (Scope scope)
	{
		super(null);
	}

	public ModuleDef defn = null;

	public void visitModule (Module obj)
		throws VisitorException
	{
		defn = new ModuleDef(obj.name);
	}
}
