/*
 * Creates a ModuleDef carrying only the module's name. visitModule does not visit child nodes, so
 * the module's contents are not processed here.
 */
package com.jalmedex.capeconnect.corba.idl.parser.semantics;

import com.jalmedex.capeconnect.corba.idl.parser.Module;
import com.jalmedex.capeconnect.corba.idl.parser.Visitor;
import com.jalmedex.capeconnect.corba.idl.parser.VisitorException;
import com.jalmedex.capeconnect.corba.idl.parser.common.Scope;
import com.jalmedex.capeconnect.corba.idl.parser.typedefs.ModuleDef;

public class ModuleVisitor extends Visitor {
    /**
     * Null until visitModule runs.
     */
    public ModuleDef defn = null;

    public ModuleVisitor(Scope s) {
        super(null);
    }

    public void visitModule(Module obj) throws VisitorException {
        defn = new ModuleDef(obj.name);
    }
}
